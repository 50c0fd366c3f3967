/*
 * Draws a time ruler: short ticks every tickWidth pixels across viewWidth, with a taller tick and
 * an "mm:ss" label on every fourth one. Label i shows i divided by the tick count of totalTime.
 * The width setters take pixels and do not redraw, and only setTotalTime calls invalidate(), so
 * set the widths first.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class TickView extends View {
    private int tickWidth = 30;
    private int smallTick = 3;
    private int bigTick = 10;
    private int strokeWidth = 1;
    private int textSize = 9;
    private int textBase = 8;
    private int textOutWidth = 36;
    private int textOffset = 3;
    private Paint paint;
    private int viewWidth;
    private long totalTime;
    private SimpleDateFormat formatter;
    private Paint textPaint;

    /**
     * Each size field starts as a dp value and is replaced here by its pixel size, so after
     * construction every size field holds pixels.
     */
    public TickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        tickWidth = DensityUtil.dip2px(getContext(), tickWidth);
        smallTick = DensityUtil.dip2px(getContext(), smallTick);
        bigTick = DensityUtil.dip2px(getContext(), bigTick);
        strokeWidth = DensityUtil.dip2px(getContext(), strokeWidth);
        textSize = DensityUtil.dip2px(getContext(), textSize);
        textBase = DensityUtil.dip2px(getContext(), textBase);
        textOutWidth = DensityUtil.dip2px(getContext(), textOutWidth);
        textOffset = DensityUtil.dip2px(getContext(), textOffset);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // The UTC time zone makes a millisecond count format as elapsed minutes and seconds. "mm"
        // is the minute within the hour, so 3,600,000 ms shows as 00:00.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This is integer division, so tickWidth must be non-zero. Example: viewWidth 300 and
        // tickWidth 30 give 10, so ticks fall at x 0 to 300, with big ones at i 0, 4 and 8.
        int withSize = viewWidth / tickWidth;
        for (int i = 0; i <= withSize; i++) {
            int x = tickWidth * i;
            if (i % 4 == 0) {
                canvas.drawLine(x, 0, x, bigTick, paint);
            } else {
                canvas.drawLine(x, 0, x, smallTick, paint);
            }
        }

        for (int i = 0; i <= withSize; i+=4) {
            int x = tickWidth * i + textOffset;
            // With totalTime 100000 ms and 10 ticks, i 4 gives 40000 ms, drawn as "00:40s".
            long muTime = (long) ((float) totalTime * i / withSize);
            canvas.drawText(formatter.format(muTime)+"s",x, textBase,textPaint);
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }

    public int getTextOutWidth() {
        return textOutWidth;
    }

    public void setTickWidth(int tickWidth) {
        this.tickWidth = tickWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }
}
