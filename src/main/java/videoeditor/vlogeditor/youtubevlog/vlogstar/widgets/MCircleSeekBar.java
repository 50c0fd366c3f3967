/*
 * Draws one round adjustment icon. A paired init method sets the letter and whether the icon is
 * bright, setAngle sets the arc's sweep, and each of these calls invalidate. onDraw then paints a
 * faint full ring, an arc from the top sweeping by the angle, and the centred letter, choosing
 * bright or dim colours for all three from the selected flag.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round icon of one colour adjustment: a ring whose arc shows the value (angle -180..180 from the
 * top, 0 = neutral) around the adjustment's letter. Selected icons are drawn bright, the others dim.
 */
public class MCircleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Passed unchanged to drawArc as the sweep in degrees and not clamped here. A negative value
     * sweeps counterclockwise from the top.
     */
    private int angle;
    private String label = "";
    private boolean selected;

    public MCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Every public init method goes through here, so the label and the bright/dim state always
     * change together in one redraw.
     */
    private void init(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
        invalidate();
    }

    /**
     * Each adjustment has a pair of methods with the same letter: the plain one draws the icon
     * bright, the "Un" one draws it dim.
     */
    public void initBrightness() { init("B", true); }
    public void initUnBrightness() { init("B", false); }
    public void initContrast() { init("C", true); }
    public void initUnContrast() { init("C", false); }
    public void initSaburation() { init("S", true); }
    public void initUnSaburation() { init("S", false); }
    public void initExposure() { init("E", true); }
    public void initUnExposure() { init("E", false); }
    public void initBalance() { init("W", true); }
    public void initUnBalance() { init("W", false); }
    public void initSharpen() { init("SH", true); }
    public void initUnSharpen() { init("SH", false); }
    public void initVignette() { init("V", true); }
    public void initUnVignette() { init("V", false); }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a fourteenth of the width and the oval is inset by it. Width 140 gives
        // stroke 10 and an oval from 10 to 130.
        float stroke = getWidth() / 14f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(selected ? 0x66ffffff : 0x33ffffff);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(selected ? 0xffffcd00 : 0x88ffffff);
        // The arc starts at the top (-90). An angle of 90 sweeps a quarter clockwise to the right,
        // and -90 sweeps a quarter counterclockwise to the left.
        canvas.drawArc(oval, -90, angle, false, paint);
        // The shared paint must switch to fill so the letter is solid rather than outlined. The
        // next onDraw sets STROKE again before the rings.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 3f);
        paint.setColor(selected ? 0xffffffff : 0x88ffffff);
        // drawText places its baseline at y, so adding a third of the text size lowers the glyphs
        // to sit about the middle. Height 90 gives text size 30 and baseline 45 + 10 = 55.
        canvas.drawText(label, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}
