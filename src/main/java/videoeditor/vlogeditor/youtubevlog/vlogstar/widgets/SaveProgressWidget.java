/*
 * Draws a progress arc that spins. start launches a background thread that posts a step to the
 * view's handler about every 20 ms; each step turns the rotation angle by 2 degrees and
 * invalidates. onDraw rotates the canvas by that angle and draws an arc whose sweep follows
 * progress, and stop ends the loop.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class SaveProgressWidget extends View {
    private float canvasAngle;
    private Paint paint;
    private int strokeWidth;
    /**
     * The handler is bound to the looper of the thread that builds the view, so spin steps and
     * their invalidate calls run there.
     */
    private Handler handler = new Handler();
    private boolean isRun;
    private int progress;

    public SaveProgressWidget(Context context) {
        super(context);
        iniView();
    }

    public SaveProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        strokeWidth = DensityUtil.dip2px(getContext(), 3);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#3290FF"));
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.rotate(canvasAngle, getWidth() / 2, getHeight() / 2);
        // Progress is read on a 1000 scale: 250 gives round(0.25 * 360) = 90 degrees, and 1000
        // gives a full circle.
        int sweep = Math.round(progress/1000F*360);
        // Insetting by the stroke width on each side keeps the stroke inside the view bounds.
        canvas.drawArc(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth), 0F, sweep, false, paint);
    }

    public void start() {
        isRun = true;
        new Thread() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            canvasAngle += 2;
                            // The angle climbs 0, 2, ... 360; the next step's 362 resets it to 0.
                            if (canvasAngle > 360) {
                                canvasAngle = 0;
                            }
                            invalidate();
                        }
                    });
                }

            }
        }.start();
    }

    public void stop() {
        isRun = false;
    }

    /**
     * No redraw is requested here. The new sweep appears at the next invalidate, such as a spin
     * step.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
