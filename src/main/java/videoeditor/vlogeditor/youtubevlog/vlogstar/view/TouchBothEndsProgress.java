/*
 * Draws a horizontal range selector: a thin track inset by padding on each side, with two round
 * handles whose positions are progress values from 0 to maxProgress. onSizeChanged derives the
 * track geometry and the minimum gap between handles. Touch events turn the finger's x into a
 * progress value and pass it through the setters. Each setter compares the new value with the
 * other handle's current value, clamps it, recomputes that handle's drawn and touchable
 * rectangles, and requests a redraw.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchBothEndsProgress extends View {
    private float progressHeight;
    private Paint progressPaint;
    private RectF progressRect;
    private RectF leftRect;
    private RectF leftRectTouch;
    private RectF rightRect;
    private RectF rightRectTouch;
    private int viewWhite;
    private int viewHeight;
    /**
     * Handle positions in progress units (0..maxProgress), not pixels; rightProgress starts at
     * maxProgress so the whole track is selected.
     */
    private int leftProgress;
    private int rightProgress;
    private int maxProgress;
    /**
     * Pixel inset applied on both sides of the track; touch x is measured from this offset, so a
     * touch at x = padding maps to progress 0.
     */
    private int padding=100;
    private int controlPoinDiameter;
    /**
     * Which handle the current gesture drags: -1 none, 0 left, 1 right, 2 a touch that hit
     * neither, which move and up events ignore.
     */
    private int pos = -1;

    /**
     * Last raw (unclamped) value computed from touch x; a setter call is skipped while the finger
     * stays within the same progress step.
     */
    private int lastLeftProgress=-1;
    private int lastRightProgress=-1;


    /**
     * Stays 0 until onSizeChanged runs, so before layout the setters only prevent the handles from
     * crossing.
     */
    private int minimumProgress;
    public TouchBothEndsProgress(Context context) {
        super(context);
        initView();
    }
    public TouchBothEndsProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public TouchBothEndsProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TouchBothEndsProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    private void initView(){
        progressHeight=8;
        maxProgress = 1000;

        progressRect=new RectF();
        progressPaint=new Paint();
        progressPaint.setColor(0xFF272727);
        leftProgress = 0;
        leftRect = new RectF();
        leftRectTouch = new RectF();

        rightProgress = maxProgress;
        rightRect = new RectF();
        rightRectTouch = new RectF();

        // 8 * 3 = 24 px handle diameter, also used as the padding around each handle's hit area.
        controlPoinDiameter = (int)(progressHeight*3);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track is drawn first so both handles, in the same paint colour, cover its ends.
        canvas.drawRect(progressRect,progressPaint);

        canvas.drawOval(leftRect,progressPaint);
        canvas.drawOval(rightRect,progressPaint);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下

            // The left hit area is tested first, so where the two enlarged areas overlap the left
            // handle wins.
            if (leftRectTouch.contains(event.getX(), event.getY())) {
                pos = 0;
            } else if (rightRectTouch.contains(event.getX(), event.getY())) {
                pos = 1;
            } else {
                pos = 2;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 滑动
            if(pos == 0) {
                // Pixel to progress: track width 2000 and x 500 past the padding give 500 / 2.0 = 250.
                int leftOld = (int)((event.getX() - padding) /(  (float) (viewWhite - 2 * padding)/maxProgress));
                if(lastLeftProgress != leftOld) {
                    setLeftProgress(leftOld);
                }
                lastLeftProgress = leftOld;
            } else if(pos == 1) {
                int rightOld = (int)((event.getX() - padding) /(  (float) (viewWhite - 2 * padding)/maxProgress));
                if(lastRightProgress != rightOld) {
                    setRightProgress(rightOld);
                }
                lastRightProgress = rightOld;
            }

        }else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开

            if(pos == 0) {

                int leftOld = (int)((event.getX() - padding) /(  (float) (viewWhite - 2 * padding)/maxProgress));
                if(lastLeftProgress != leftOld) {
                    setLeftProgress(leftOld);
                }
                lastLeftProgress = leftOld;
            } else if(pos == 1) {

                int rightOld = (int)((event.getX() - padding) /(  (float) (viewWhite - 2 * padding)/maxProgress));
                if(lastRightProgress != rightOld) {
                    setRightProgress(rightOld);
                }
                lastRightProgress = rightOld;
            }

            // Clearing the drag target here means a new gesture must start on a handle before
            // moves have any effect.
            pos = -1;
        }

        // Returning true for every event, including a down that hit neither handle, keeps this
        // view receiving the rest of the gesture.
        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWhite=w;
        viewHeight=h;

        // With h = 200 the track spans y 96 to 104, and x from padding to width minus padding.
        progressRect.set(0+padding,viewHeight/2 - progressHeight/2f,viewWhite - padding,viewHeight/2+progressHeight/2f);
        // Minimum gap in progress units, equal to one handle diameter: track width 1200 gives
        // 24 / 1.2 = 20. A width of 0 makes the quotient infinite, and the int cast yields
        // Integer.MAX_VALUE.
        minimumProgress = (int)(controlPoinDiameter/( (double)(viewWhite - 2 * padding)/maxProgress));
        Log.e("TAG", " (double)="+minimumProgress);
        // Both handle rectangles depend on the width, so they are rebuilt for the new size.
        computationalLeftProgress();
        computationalRightProgress();


    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int leftProgress) {
        int offset = rightProgress-leftProgress;
        Log.e("TAG", " offset="+offset);
        // With rightProgress 1000 and minimumProgress 20, a request of 990 gives offset 10, so
        // left becomes 980; a request of -30 gives offset 1030 and is clamped to 0.
        if(offset<=minimumProgress) {
            this.leftProgress = rightProgress - minimumProgress;
        }
        else {
            if(leftProgress<0) {
                this.leftProgress = 0;
            } else if (leftProgress>maxProgress)
                this.leftProgress = maxProgress;
            else
                this.leftProgress = leftProgress;
        }
        computationalLeftProgress();
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int rightProgress) {
        // With leftProgress 0 and minimumProgress 20, a request of 10 is pushed to 20; a request
        // of 1200 passes the gap test and is clamped to 1000.
        if(rightProgress-leftProgress<=minimumProgress) {
            this.rightProgress = leftProgress + minimumProgress;
        } else {
            if(rightProgress<0)
                this.rightProgress = 0;
            else if(rightProgress > maxProgress) {
                this.rightProgress = maxProgress;
            } else
                this.rightProgress = rightProgress;

        }
        computationalRightProgress();
        invalidate();
    }

    private void computationalLeftProgress() {
        Log.e("TAG", "right leftProgress="+leftProgress);
        // Pixels per progress unit: a 1200 px track gives 1.2, so progress 500 sits 600 px right
        // of the padding.
        float boldProgress = ((float) (viewWhite - 2 * padding)/maxProgress);
        // The handle is centred at padding + progress * track width / maxProgress on the vertical
        // middle. controlPoinDiameter / 2 is integer division (12).
        leftRect.set(padding+(boldProgress*leftProgress-controlPoinDiameter/2),viewHeight/2 - controlPoinDiameter/2,padding+(boldProgress*leftProgress+controlPoinDiameter/2),viewHeight/2+controlPoinDiameter/2);

        // Touch area extends one diameter beyond each side of the handle, so a 24 px handle is
        // grabbable within a 72 px square.
        leftRectTouch.set(
                leftRect.left - controlPoinDiameter,
                leftRect.top - controlPoinDiameter,
                leftRect.right + controlPoinDiameter,
                leftRect.bottom + controlPoinDiameter);
    }

    /**
     * Same geometry as the left handle, applied to rightProgress.
     */
    private void computationalRightProgress() {
        Log.e("TAG", "right rightProgress="+rightProgress);
        float boldProgress = ((float) (viewWhite - 2 * padding)/maxProgress);
        rightRect.set(padding+(boldProgress*rightProgress-controlPoinDiameter/2),viewHeight/2 - controlPoinDiameter/2,padding+(boldProgress*rightProgress+controlPoinDiameter/2),viewHeight/2+controlPoinDiameter/2);
        rightRectTouch.set(rightRect.left-controlPoinDiameter,rightRect.top-controlPoinDiameter,rightRect.right+controlPoinDiameter,rightRect.bottom+controlPoinDiameter);
    }


}
