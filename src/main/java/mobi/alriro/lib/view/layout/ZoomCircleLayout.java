/*
 * Clips the layout and its children to a circle while clipping is switched on. Each setter stores
 * its value and calls invalidate. draw then rebuilds the circular path from the current center and
 * radius on every pass, so animating the radius only needs repeated setClipRadius calls.
 */
package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only inside a circle of the given center and radius, for
 * circular reveal and hide animations. Clipping is on while setClipOutLines(true).
 */
public class ZoomCircleLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private boolean clipOutLines;
    private int clipX;
    private int clipY;
    private int clipRadius;

    public ZoomCircleLayout(Context context) {
        this(context, null);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup that does no drawing of its own may skip draw() and go straight to its
        // children, which would bypass the clip below.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    public void setClipCenter(int x, int y) {
        clipX = x;
        clipY = y;
        invalidate();
    }

    public void setClipRadius(int radius) {
        clipRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }
        // Saving first and restoring to the returned count removes the clip again, so later
        // drawing on the same canvas is not limited to the circle.
        int count = canvas.save();
        clipPath.reset();
        clipPath.addCircle(clipX, clipY, clipRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
