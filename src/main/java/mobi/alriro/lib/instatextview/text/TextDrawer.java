/*
 * Splits the text into lines, measures them with one anti-aliased Paint and places each code
 * point, so a caller can draw or hit-test single chars. Every setter that changes text, size,
 * typeface or alignment reruns the whole layout, rebuilding both rect arrays with matching
 * indices.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out multi-line text and gives, for every visible char (newlines excluded, in order), its
 * drawn box in content coordinates and its paint bounds, so (draw - bounds) is the char origin.
 */
public class TextDrawer {

    public enum TEXTALIGN {LEFT, CENTER, RIGHT}

    public enum SHADOWALIGN {NONE, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM}

    private String text;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TEXTALIGN textAlign = TEXTALIGN.CENTER;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;

    private Rect contentRect = new Rect();
    private Rect[] drawTextRects = new Rect[0];
    private Rect[] boundsTextRects = new Rect[0];

    public TextDrawer(Context context, String text) {
        this.text = text;
        layout();
    }

    /**
     * One entry per code point, so a surrogate pair stays one char.
     */
    public static CharSequence[] StringToArray(String s) {
        // Example: for "a" followed by one char stored as a surrogate pair (three UTF-16 units),
        // the loop steps 1 then 2 and yields two entries.
        List<CharSequence> list = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            int n = Character.charCount(s.codePointAt(i));
            list.add(s.substring(i, i + n));
            i += n;
        }
        return list.toArray(new CharSequence[0]);
    }

    private void layout() {
        // split drops trailing empty strings, so "a\n\n" is laid out as a single line.
        String[] lines = text.split("\n");
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so this is the full line height; the baseline below puts the top of
        // line l at l * lineHeight, with the first line's top at 0.
        int lineHeight = fm.descent - fm.ascent;
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        List<Rect> draws = new ArrayList<>();
        List<Rect> bounds = new ArrayList<>();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            float lineWidth = paint.measureText(line);
            float x = 0;
            // Example: a block width of 100 and a line width of 60 give x = 20 for CENTER and 40
            // for RIGHT, while LEFT keeps 0.
            if (textAlign == TEXTALIGN.CENTER) {
                x = (width - lineWidth) / 2f;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                x = width - lineWidth;
            }
            int baseline = l * lineHeight - fm.ascent;
            for (CharSequence ch : StringToArray(line)) {
                String c = ch.toString();
                Rect b = new Rect();
                paint.getTextBounds(c, 0, c.length(), b);
                int ox = Math.round(x);
                bounds.add(b);
                // getTextBounds gives the ink box relative to the char origin, so shifting it by
                // the rounded pen x and the baseline puts the box in content coordinates.
                draws.add(new Rect(ox + b.left, baseline + b.top, ox + b.right, baseline + b.bottom));
                x += paint.measureText(c);
            }
        }
        contentRect.set(0, 0, width, lineHeight * lines.length);
        drawTextRects = draws.toArray(new Rect[0]);
        boundsTextRects = bounds.toArray(new Rect[0]);
    }

    public void setText(String text) {
        this.text = text;
        layout();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        layout();
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout();
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        this.textAlign = textAlign;
        layout();
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    /**
     * Each layout updates this same Rect in place, while the arrays from the two getters below are
     * replaced, so an array held by a caller keeps the old layout.
     */
    public Rect getContentRect() {
        return contentRect;
    }

    public Rect[] getDrawTextRects() {
        return drawTextRects;
    }

    public Rect[] getBoundsTextRects() {
        return boundsTextRects;
    }
}
