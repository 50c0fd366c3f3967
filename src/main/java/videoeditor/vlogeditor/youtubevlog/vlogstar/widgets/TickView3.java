/*
 * Draws evenly spaced "mm:ss" labels across the view, one at each segment boundary, with a small
 * dot in the middle of each segment. onSizeChanged picks the segment count from the screen width
 * and stores the width of each segment. onDraw labels boundary i with i divided by number of
 * totalTime. setTotalTime redraws the view.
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

public class TickView3 extends View{

    /**
     * Segment count. It is at least 1 once a size is known, and 0 until onSizeChanged runs.
     */
    private int number;
    private long totalTime;
    private SimpleDateFormat formatter;
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private Paint paint;

    float itemWidth;

    public TickView3(Context context, @Nullable AttributeSet attrs) {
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
        for(int i = 0; i <= number; i++ ){
            // Example: totalTime 100000 ms and number 5 put labels at 0, 20000 and so on up to
            // 100000 ms, shown as 00:00 through 01:40.
            String time = formatter.format(totalTime/(float)number*i);
            float h = getTextHeight(time);
            float x = itemWidth * i;
            // The first label starts at its boundary, the last ends at the right edge, and the
            // others are centered on theirs. The measured widths include 5 px of padding.
            if (i != 0) {
                if (i == number){
                    x -= getTextWidth(time);
                } else {
                    x -= getTextWidth(time) / 2;
                }
            }

            canvas.drawText(time,x,h,paint);
            // The dot's y is half the text height, which puts it level with the middle of the
            // labels.
            canvas.drawCircle(itemWidth*i + itemWidth/2,h/2,radius,paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Example: a 1080 px screen and a 2700 px view give number 5 and itemWidth 540. A view
        // narrower than half the screen still gets one segment spanning the whole view.
        number = Math.max(1, viewWidth / (DensityUtil.getScreenWidth(getContext()) / 2));
        itemWidth = (float)viewWidth / number;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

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
