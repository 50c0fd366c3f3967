/*
 * Draws one sprite at a given time. draw returns early for times outside startTime..endTime.
 * Otherwise it seeks each animator to the time since the sprite's start, and those animators
 * update the fields through the setters. onDraw then draws the bitmap chosen by bmpIndex using the
 * current position, width, alpha, rotation, scale and colour filter. Subclasses can replace onDraw
 * to draw something other than a bitmap. Nothing animates without animators, and nothing is drawn
 * without images.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * One sprite of a touch animation, shown from startTime to endTime (ms from the part's start).
 * Its animators are seeked to the time drawn, through the public setters ("x", "y", "showWidth",
 * "alpha", "rotate", "xScale", "yScale", "bmpIndex", "brightness"). x/y is the top-left corner;
 * the height follows the bitmap's aspect.
 */
public class AnimImage {
    protected Context context;
    /**
     * Reused on every draw, so onDraw sets the alpha and colour filter each time instead of
     * keeping them from the last frame.
     */
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private List<Bitmap> images;
    private List<ValueAnimator> animators;
    private int bmpIndex;
    private long startTime;
    private long endTime;
    private float x, y;
    private float showWidth;
    private float rotate;
    private float xScale = 1f, yScale = 1f;
    private int alpha = 255;
    /**
     * 0 means no change; it is added to each colour channel in the colour matrix.
     */
    private int brightness;
    private float red = 1f, green = 1f, blue = 1f;

    public AnimImage(Context context) {
        this.context = context;
    }

    public void draw(Canvas canvas, long time) {
        // Both bounds are inclusive: with start 500 and end 1500, times 500 and 1500 draw and 1501
        // does not.
        if (time < startTime || time > endTime) {
            return;
        }
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Animator time is relative to the sprite's own start: drawn at part time 800 with
                // startTime 500, each animator goes to 300.
                animator.setCurrentPlayTime(time - startTime);
            }
        }
        onDraw(canvas);
    }

    protected void onDraw(Canvas canvas) {
        if (images == null || images.isEmpty()) {
            return;
        }
        // bmpIndex is clamped into the list. An animator overshooting to 7 with 5 images shows the
        // last one, and a negative index shows the first.
        Bitmap bmp = images.get(Math.max(0, Math.min(bmpIndex, images.size() - 1)));
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        float w = showWidth;
        // Height comes from the width and the first image's aspect: 200 wide over a 400x200 image
        // gives 100.
        float h = showWidth / getWhScale();
        paint.setAlpha(alpha);
        // A filter is built only when some colour setting differs from neutral. Otherwise it is
        // cleared, because the paint is reused.
        if (brightness != 0 || red != 1f || green != 1f || blue != 1f) {
            // Each RGB channel is multiplied by its factor and then has brightness added, while
            // alpha is kept. For example, red 0.5 with brightness 20 turns red 200 into 120.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    red, 0, 0, 0, brightness,
                    0, green, 0, 0, brightness,
                    0, 0, blue, 0, brightness,
                    0, 0, 0, 1, 0})));
        } else {
            paint.setColorFilter(null);
        }
        int save = canvas.save();
        // Moves the origin to the sprite's centre so rotation and scale pivot there; the target
        // rect is then centred on that origin.
        canvas.translate(x + w / 2f, y + h / 2f);
        canvas.rotate(rotate);
        canvas.scale(xScale, yScale);
        canvas.drawBitmap(bmp, null, new RectF(-w / 2f, -h / 2f, w / 2f, h / 2f), paint);
        canvas.restoreToCount(save);
    }

    /**
     * Width over height of the first image, 1 when there is none.
     */
    public float getWhScale() {
        if (images == null || images.isEmpty() || images.get(0) == null) {
            return 1f;
        }
        // Float division: a 300x150 image gives 2.
        return images.get(0).getWidth() / (float) images.get(0).getHeight();
    }

    public void setImages(List<Bitmap> images) {
        this.images = images;
    }

    public void setAnimators(List<ValueAnimator> animators) {
        this.animators = animators;
    }

    public void setBmpIndex(int bmpIndex) {
        this.bmpIndex = bmpIndex;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(float showWidth) {
        this.showWidth = showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Added to each colour channel (0..255 scale).
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Multiplies the red, green and blue channels (0..1 each).
     */
    public void setRGB(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
