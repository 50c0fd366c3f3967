/*
 * ImageView that can clip its drawing to a rounded rectangle with corner radius mRadius. Clipping
 * is off by default. The result is a circle only when the radius is at least half of both sides;
 * for example, a 100x100 view with radius 50. Any exception thrown while drawing is printed
 * instead of being passed on.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {

    // 半径
    private float mRadius;

    // 裁剪路径
    private Path mRevealPath;
    // 是否裁剪外环
    private boolean mClipOutlines;


    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRevealPath = new Path();
        mClipOutlines = false;
        // Draw must run even when no background is set, or the clipping in draw would not happen.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clipOutLines) {
        mClipOutlines = clipOutLines;
    }

    /**
     * Does not invalidate the view, so the new radius shows only on the next draw.
     */
    public void setClipRadius(float radius) {
        mRadius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Unclipped path: super.draw runs as usual, wrapped so a throw is only printed.
        if (!mClipOutlines) {
            try {
                super.draw(canvas);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return;
        }
        // Saving here and restoring after drawing keeps the clip from affecting whatever the
        // parent draws next.
        int checkPoint = canvas.save();
        // 重置路径
        mRevealPath.reset();
        int width = getWidth();
        int height = getHeight();
        // 添加裁剪区域
        mRevealPath.addRoundRect(
                new RectF(0,0,width,height),
                mRadius, mRadius,
                Path.Direction.CW);
        try {
            // If clipPath throws, the image is still drawn, just without clipping.
            canvas.clipPath(mRevealPath, Region.Op.INTERSECT);
        } catch (Exception t) {
            t.printStackTrace();
        }
        try {
            super.draw(canvas);
        } catch (Throwable t) {
            t.printStackTrace();
        }


        canvas.restoreToCount(checkPoint);

    }
}
