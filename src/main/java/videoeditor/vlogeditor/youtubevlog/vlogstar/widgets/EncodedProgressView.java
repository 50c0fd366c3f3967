/*
 * Shows export progress as a white stroke that traces the view's border clockwise from the
 * top-left corner, with the traced length proportional to progress out of max. setProgress stores
 * the fraction and requests a redraw from whichever thread calls it. onDraw measures the rectangle
 * built in onSizeChanged and draws its leading segment. While the fraction is exactly 1, every
 * draw notifies the AnimationEndlistener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * 编码出去视频的进度
 */
public class EncodedProgressView extends View {
    private int strokeWidth;//轮廓的宽度，默认3dp
    private Paint progressPaint;
    /**
     * Progress units: 500 traces half of the perimeter.
     */
    private int max = 1000;//最大值
    private float length;
    private Path path;
    private PathMeasure pathMeasure;
    private AnimationEndlistener animationEndlistener;
    private int progress;
    private float value;
    /**
     * Lets onSizeChanged build the path only on the first size change; later resizes keep the
     * first rectangle.
     */
    private boolean isCreate = true;
    private Path mDestPath;

    public EncodedProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dip2px(context, 3.0F);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);
        progressPaint.setStrokeWidth(strokeWidth);
        path = new Path();
        mDestPath = new Path();
    }


    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(strokeWidth);
        // invalidate is used on the main thread and postInvalidate on any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
        // Example: a progress of 250 gives a value of 0.25.
        value = (float) progress / (float) max;
        Log.d("zzzz", "value:" + value);
    }

    public int getProgress() {
        return progress;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isCreate) {
            path.reset();
            // Every corner is inset by half the stroke width, so the stroke stays within the view
            // bounds.
            path.moveTo(strokeWidth / 2f, strokeWidth / 2f);
            path.lineTo(w - strokeWidth / 2f, strokeWidth / 2f);
            path.lineTo(w - strokeWidth / 2f, h - strokeWidth / 2f);
            path.lineTo(strokeWidth / 2f, h - strokeWidth / 2f);
            path.lineTo(strokeWidth / 2f, strokeWidth / 2f);
            path.close();
        }
        isCreate = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        pathMeasure = new PathMeasure(path, true);
        length = pathMeasure.getLength();
        Log.d("zzzz", "length:" + length);
        changeProgress(canvas);
    }

    private void changeProgress(Canvas canvas) {
        // Example: a value of 0.25 on a 400 px perimeter draws the first 100 px.
        float progress = value * length;
        mDestPath.reset();
        mDestPath.moveTo(strokeWidth / 2, strokeWidth / 2);
        mDestPath.lineTo(strokeWidth / 2, strokeWidth / 2);
        pathMeasure.getSegment(0f, progress, mDestPath, true);
        canvas.drawPath(mDestPath, progressPaint);
        // The comparison is exact, so only progress equal to max fires the listener, and it fires
        // again on each redraw at that value.
        if (value == 1.0f) {
            if (animationEndlistener != null) {
                animationEndlistener.onAnimationEnd();
            }
        }
    }

    public void setOnAnimationEndListener(AnimationEndlistener animationEndlistener) {
        this.animationEndlistener = animationEndlistener;
    }

    public interface AnimationEndlistener {
        void onAnimationEnd();
    }
}
