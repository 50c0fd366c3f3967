/*
 * Draws four "mm:ss" labels for 0, one third, two thirds and all of totalTime, with a small dot
 * beside each. They are spread across the width that onSizeChanged records. setTotalTime redraws
 * the view.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class TickView2 extends View {

    private long totalTime;
    private SimpleDateFormat formatter;
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private Paint paint;

    public TickView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dip2px(context,1.0F);
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(DensityUtil.sp2px(context,9.0F));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i = 0; i < 4; i++ ){
            // The float is formatted as a Number, so fractional milliseconds are dropped, and the
            // UTC formatter reads the value as elapsed time.
            String time = formatter.format(totalTime/3f*i);
            // The first label is left-aligned at 0, the middle two are centered on their third,
            // and the last is right-aligned. Example: a width of 300 and a label width of 40 give
            // x values of 0, 80, 180 and 260.
            float x = i == 0 ? viewWidth/3f * i : i == 1 || i == 2 ? viewWidth / 3f*i - getTextWidth(time) / 2 : viewWidth/3f*i - getTextWidth(time);
            // The baseline sits at the label's own text height, which keeps the glyphs at the top
            // of the view.
            canvas.drawText(time,x,getTextHeight(time),paint);
            canvas.drawCircle(viewWidth/3f*i + (viewWidth / 3f)/2,getTextHeight(time)/2,radius,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    /**
     * Adds 5 px to the measured bounds, so the last label ends 5 px inside the right edge.
     */
    private int getTextWidth(String text){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.width()+5;
    }

    private int getTextHeight(String text){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.height();
    }
}
