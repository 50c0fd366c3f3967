/*
 * A horizontal trim bar for choosing a sticker's time range inside a clip. Callers set totalTime,
 * startTime, endTime and viewWidth. onDraw maps those times to pixels as start * viewWidth /
 * totalTime. It draws a filled band between two thumb bitmaps and prints the selected duration
 * centred in it. Dragging a thumb converts the finger's pixel movement back into time and clamps
 * it. The new bound is reported through StickerControlListener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class StickerTimeControlView extends View {
    private Paint linePaint;
    private int bgColor = Color.parseColor("#33000000");//进度方块的背景
    private int lifeColor = Color.parseColor("#593290FF");//中间的小方块
    private StickerControlListener listener;
    /**
     * All three share one time unit. getTimeToStr treats their difference as milliseconds.
     */
    private long totalTime, startTime, endTime;
    /**
     * Pixel width used for the time-to-pixel mapping. It comes from setViewWidth, not from the
     * measured width.
     */
    private int viewWidth;//进度条整个长度
    private int thumbHeight = 50;
    private int thumbWidth = 12;
    private int chumbWidth = 15;
    private long  minimumTime=500l;//最小时间限制
    private boolean touchFlag;//按住flag
    private float touchX;//按住的位置
    private int moveThumb;//1左 2右 3整体移动
    private RectF sThumbRect, eThumbRect, cThumbRect;
    private Bitmap sThumbBitmap,eThumbBitmap;//左右图片

    public StickerTimeControlView(Context context) {
        super(context);
        iniView();
    }

    public StickerTimeControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * The dp sizes are converted to pixels once, here. Calling this twice would scale them twice.
     */
    private void iniView() {
        thumbWidth= DensityUtil.dip2px(getContext(),thumbWidth);
        thumbHeight= DensityUtil.dip2px(getContext(),thumbHeight);
        chumbWidth=DensityUtil.dip2px(getContext(),chumbWidth);
        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);
        linePaint.setStrokeWidth(thumbHeight);
        sThumbRect=new RectF();
        eThumbRect=new RectF();
        cThumbRect=new RectF();
        sThumbBitmap= BitmapUtils.loadResourceBitmap(getResources(),R.mipmap.img_choice_left);
        eThumbBitmap=BitmapUtils.loadResourceBitmap(getResources(),R.mipmap.img_choice_right);
        mLinearPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint.setStrokeWidth(DensityUtil.dip2px(getContext(),2));
        mLinearPaint.setColor(Color.WHITE);
        mLinearPaint.setTextSize(DensityUtil.sp2px(getContext(),12));
        circularWidth=DensityUtil.sp2px(getContext(),4);
    }

    private int circularWidth;
    private Paint mLinearPaint;
    Rect rect;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // Example: totalTime 10000, startTime 2500, endTime 7500 and viewWidth 800 give start 200,
        // end 600 and cx 400. totalTime must be non-zero before the first draw.
        float start=(float)((double)startTime/(double) totalTime)*viewWidth;
        float end=(float)((double)endTime/(double) totalTime)*viewWidth;
        float cy=thumbHeight/2f;
        final float cx = (start + end) / 2f;
        //画范围控制框
        sThumbRect.set(start,0,start+thumbWidth,thumbHeight);
        eThumbRect.set(end-thumbWidth,0,end,thumbHeight);
        cThumbRect.set(cx-chumbWidth/2f,0,cx+chumbWidth/2f,thumbHeight);
        //画线
        canvas.drawLine(start,cy,end,cy,linePaint);
        //画头
        canvas.drawBitmap(sThumbBitmap,new Rect(0,0,sThumbBitmap.getWidth(),sThumbBitmap.getHeight()),sThumbRect,null);
        canvas.drawBitmap(eThumbBitmap,new Rect(0,0,eThumbBitmap.getWidth(),eThumbBitmap.getHeight()),eThumbRect,null);
        //画线条
        canvas.drawLine(start + circularWidth,0,end - circularWidth,0, mLinearPaint);
        canvas.drawLine(start + circularWidth,getHeight(),end - circularWidth,getHeight(), mLinearPaint);
        String str = getTimeToStr(endTime - startTime);

        // The width left for the label is the band minus one thumb bitmap's width.
        float rectW = end - start - sThumbBitmap.getWidth();

        // Drops one leading character per pass while the label is too wide, at most once per
        // original character. Example: if "00:05" is too wide it becomes "0:05", then ":05". It
        // can end up empty.
        for (int i = 0, n = str.length(); i < n; i++) {
            if (mLinearPaint.measureText(str) > rectW) {
                str = str.substring(1, str.length());
            }
        }
        //画时间
        canvas.drawText(str, cx - mLinearPaint.measureText(str)/ 2f, getHeight()/ 2f + getTextheight(str) / 2, mLinearPaint);
        //画中间一条线
        Paint linePaint=new Paint();
        linePaint.setColor(0);
        canvas.drawRect(cThumbRect,linePaint);
    }

    private int getTextheight(String str) {
        rect = new Rect();
        mLinearPaint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only while a thumb is held. A DOWN that misses both thumbs returns false,
        // so the rest of that gesture is not delivered here.
        touchFlag=false;
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            // Each thumb's hit area is widened by 3 dp on both sides. The end thumb is tested
            // first, so where the two areas overlap the end thumb wins.
            int left=DensityUtil.dip2px(getContext(),3);
            RectF sClickRect=new RectF(sThumbRect);
            sClickRect.left-=left;
            sClickRect.right+=left;
            RectF eClickRect=new RectF(eThumbRect);
            eClickRect.left-=left;
            eClickRect.right+=left;
            if(eClickRect.contains(event.getX(),event.getY())){
                touchFlag=true;
                touchX=event.getX();
                moveThumb=2;
            }else if(sClickRect.contains(event.getX(),event.getY())){
                touchFlag=true;
                touchX=event.getX();
                moveThumb=1;
            }else {
                touchFlag=false;
            }
        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            touchFlag=true;
            // Converts pixel movement to time. Example: 40 px on an 800 px bar with totalTime
            // 10000 gives 500. touchX is updated only when a move is applied, so rejected movement
            // builds up until it becomes valid.
            double move=((event.getX()-touchX)/viewWidth)*totalTime;
            if(moveThumb==1){
                // The new start must stay in [0, endTime). It is then pushed back so the range is
                // at least minimumTime long.
                if(0<=startTime+move&&startTime+move<endTime){
                    long oStime=startTime;
                    startTime= (long) (startTime+move);
                    if(endTime-startTime< minimumTime){
                        startTime=endTime-minimumTime;
                    }
                    touchX=event.getX();
                    if(listener!=null){
                        listener.onChangeStart(startTime);
                    }
                }
            }else if(moveThumb==2){
                // The new end must stay in (startTime, totalTime]. It is then extended to at least
                // startTime + minimumTime.
                if(totalTime>=endTime + move&&endTime+move>startTime){
                    long oEtime=endTime;
                    endTime= (long) (endTime+move);
                    if(endTime-startTime< minimumTime){
                        endTime=startTime+ minimumTime;
                    }
                    touchX=event.getX();
                    if(listener!=null){
                        listener.onChangeEnd(endTime);
                    }
                }
            }else if(moveThumb==3){
                startTime= (long) (startTime+move);
                endTime= (long) (endTime+move);
                touchX=event.getX();
            }
            invalidate();
        }else if(event.getAction()==MotionEvent.ACTION_UP){
            // onMoveTime is reported only on release and only for whole-range moves. Thumb moves
            // are reported during the drag.
            if(moveThumb==3&&listener!=null){
                listener.onMoveTime(startTime,endTime);
            }
            touchFlag=false;
        }
        return touchFlag;
    }

    public void setListener(StickerControlListener listener) {
        this.listener = listener;
    }

    /**
     * None of these setters calls invalidate, so the caller must trigger a redraw.
     */
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    SimpleDateFormat sdf;

    /**
     * Under 60 minutes the format is mm:ss, otherwise HH:mm:ss. Example: 65000 ms gives "01:05".
     */
    public String getTimeToStr(long msec) {
        if (msec / 1000 / 60 < 60) {
            sdf = new SimpleDateFormat("mm:ss");
        } else {
            sdf = new SimpleDateFormat("HH:mm:ss");
        }
        // the value is a duration, so it is formatted without the local time zone offset
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(msec);
        return sdf.format(date);
    }

    public interface StickerControlListener{
        void onChangeStart(long time);
        void onChangeEnd(long time);
        void onMoveTime(long stime,long etime);
    }

}
