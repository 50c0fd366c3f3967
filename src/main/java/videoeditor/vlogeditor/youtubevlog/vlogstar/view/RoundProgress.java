/*
 * Draws a progress ring. setProgress clamps the value and redraws, and onDraw strokes a grey full
 * circle with a blue arc over it that starts at the top and grows clockwise in proportion to the
 * progress.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with progress 0..1000.
 */
public class RoundProgress extends View {
    /**
     * One paint serves both arcs. Its stroke style is set once in the constructor, and onDraw only
     * changes the width and colour.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within 0..360 degrees: 1200 becomes 1000 (a full ring) and -5
        // becomes 0 (no arc).
        this.progress = Math.max(0, Math.min(1000, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        paint.setStrokeWidth(stroke);
        // The arcs are inset by a full stroke while the stroke straddles the path, so half a
        // stroke of margin stays inside the view: width 120 gives stroke 10 and an oval from 10 to
        // 110.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xff555555);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xff3290ff);
        // In Android arc angles, 0 is three o'clock and positive is clockwise, so -90 starts at
        // the top. Progress 250 gives a 90-degree sweep from the top to the right.
        canvas.drawArc(oval, -90, progress * 360f / 1000f, false, paint);
    }
}
