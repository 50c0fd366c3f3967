/*
 * Holds the drawing state of one glyph and draws it. The owner sets position and size, and two
 * lists of ValueAnimators move the offset, size, alpha and colour fields through the public
 * setters. playStartAnim and playEndAnim set those fields by seeking the animators to a time, so a
 * draw after them shows the glyph at that moment. draw reuses one Paint for an optional border
 * pass and then a fill pass, so it sets style, colour, alpha and shadow again before each pass.
 */
package mobi.alriro.animtext;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * One glyph with its own paint state. Its public setters are the targets of the ObjectAnimators
 * built by the AnimText subclasses ("offsetx", "offsety", "offsetSize", "skew", "scaleSize",
 * "alpha", "color"). scaleSize is only held here: ZoomAnimText applies it to the canvas.
 */
public class CharAnim {
    private CharSequence aChar;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * x and y are the baseline point passed to drawText. The offsets are added on top, so
     * animators can move the glyph without changing its laid-out place.
     */
    private float x, y, offsetx, offsety;
    /**
     * The drawn text size is size + offsetSize. An offsetSize of -size gives 0, and draw then
     * skips the glyph.
     */
    private float size, offsetSize, skew;
    private float scaleSize = 1f;
    /**
     * Replaces the alpha of the fill and border colours and scales the shadow's alpha. At 0 or
     * less, draw returns early.
     */
    private int alpha = 255;
    private int color = Color.WHITE;
    private int shadowColor = Color.WHITE;
    private float radiusShadow;
    /**
     * NONE, like null, turns the shadow off in draw.
     */
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private int borderColor = Color.WHITE;
    private boolean useBorder;
    private Typeface typeface;

    /**
     * Entry and exit animators of this glyph, seeked in list order by play. clearAnims empties
     * both lists.
     */
    private List<ValueAnimator> startAnims = new ArrayList<>();
    private List<ValueAnimator> endAnims = new ArrayList<>();
    /**
     * When this glyph's own entry or exit ends, in ms from the effect's start, as set by the
     * subclasses. For example, FaderAnimText gives the fourth char 100 * 3 + 500 = 800.
     */
    private long startAnimDuration;
    private long endAnimDuration;

    public CharAnim(CharSequence aChar, AnimText animText) {
        this.aChar = aChar;
    }

    public void draw(Canvas canvas) {
        float textSize = size + offsetSize;
        // Nothing is drawn at zero or negative size or at full transparency.
        if (textSize <= 0 || alpha <= 0) {
            return;
        }
        String s = aChar.toString();
        float px = x + offsetx;
        float py = y + offsety;
        // A null typeface makes the Paint use its default face.
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setTextSkewX(skew);
        // The shadow sits d = textSize / 15 away on each axis it leans toward. For example,
        // textSize 30 gives 2 px, so LEFT_TOP gives dx = -2 and dy = -2, while NONE leaves both at
        // 0.
        float dx = 0, dy = 0, d = textSize / 15f;
        if (shadowAlign == TextDrawer.SHADOWALIGN.LEFT_TOP || shadowAlign == TextDrawer.SHADOWALIGN.LEFT_BOTTOM) {
            dx = -d;
        } else if (shadowAlign == TextDrawer.SHADOWALIGN.RIGHT_TOP || shadowAlign == TextDrawer.SHADOWALIGN.RIGHT_BOTTOM) {
            dx = d;
        }
        if (shadowAlign == TextDrawer.SHADOWALIGN.LEFT_TOP || shadowAlign == TextDrawer.SHADOWALIGN.RIGHT_TOP) {
            dy = -d;
        } else if (shadowAlign == TextDrawer.SHADOWALIGN.LEFT_BOTTOM || shadowAlign == TextDrawer.SHADOWALIGN.RIGHT_BOTTOM) {
            dy = d;
        }
        // The shadow fades with the glyph because its own alpha is scaled by alpha / 255. For
        // example, shadow alpha 200 at glyph alpha 128 gives 200 * 128 / 255 = 100 in integer
        // maths.
        int shadow = Color.argb(Color.alpha(shadowColor) * alpha / 255, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
        // The shadow goes on the lowest layer only: the border when there is one, else the fill. A
        // radius of 0 would remove it, so it is drawn sharp instead.
        boolean hasShadow = shadowAlign != null && shadowAlign != TextDrawer.SHADOWALIGN.NONE;
        float radius = Math.max(radiusShadow, 0.001f);
        if (useBorder) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke width grows with the text: 40 px text gets a 5 px outline.
            paint.setStrokeWidth(textSize / 8f);
            paint.setColor(borderColor);
            // setColor also sets the paint alpha from the colour, so setAlpha must come after it
            // for the glyph's fade to apply.
            paint.setAlpha(alpha);
            if (hasShadow) {
                paint.setShadowLayer(radius, dx, dy, shadow);
            } else {
                paint.clearShadowLayer();
            }
            canvas.drawText(s, px, py, paint);
        }
        // The fill is drawn after the border so that it covers the inner half of the stroke.
        // Style, colour and alpha are set again because the border pass changed them.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);
        // The paint is shared, so clearShadowLayer stops a shadow from the border pass or an
        // earlier frame from carrying over.
        if (hasShadow && !useBorder) {
            paint.setShadowLayer(radius, dx, dy, shadow);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawText(s, px, py, paint);
    }

    /**
     * Seeks each animator to t minus its start delay, capped at its length. Animators still
     * waiting are put at their first value first, so the ones already playing win.
     */
    private static void play(List<ValueAnimator> anims, long t) {
        for (int i = anims.size() - 1; i >= 0; i--) {
            ValueAnimator a = anims.get(i);
            if (t < a.getStartDelay()) {
                a.setCurrentPlayTime(0);
            }
        }
        for (ValueAnimator a : anims) {
            if (t >= a.getStartDelay()) {
                // The cap keeps a finished animator at its end value. With delay 100 and length
                // 500, t = 350 seeks 250 and t = 900 seeks 500.
                a.setCurrentPlayTime(Math.min(t - a.getStartDelay(), a.getDuration()));
            }
        }
    }

    void playStartAnim(long t) {
        play(startAnims, t);
    }

    void playEndAnim(long t) {
        play(endAnims, t);
    }

    void clearAnims() {
        startAnims.clear();
        endAnims.clear();
        // Durations go back to 0 along with the lists, so a rebuilt effect does not keep the old
        // timing.
        startAnimDuration = 0;
        endAnimDuration = 0;
    }

    public void addStartAnim(ValueAnimator animator) {
        startAnims.add(animator);
    }

    public void addEndAnim(ValueAnimator animator) {
        endAnims.add(animator);
    }

    public void setStartAnimDuration(long startAnimDuration) {
        this.startAnimDuration = startAnimDuration;
    }

    public long getStartAnimDuration() {
        return startAnimDuration;
    }

    public void setEndAnimDuration(long endAnimDuration) {
        this.endAnimDuration = endAnimDuration;
    }

    public long getEndAnimDuration() {
        return endAnimDuration;
    }

    public CharSequence getaChar() {
        return aChar;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setOffsetx(float offsetx) {
        this.offsetx = offsetx;
    }

    public void setOffsety(float offsety) {
        this.offsety = offsety;
    }

    public void setOffsetSize(float offsetSize) {
        this.offsetSize = offsetSize;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setUseBorder(boolean useBorder) {
        this.useBorder = useBorder;
    }
}
