/*
 * Draws a sticker's time range as a track with key frame dots. Each time maps to x by its share of
 * totalTime across viewWidth, shifted right by half a thumb so a point at time 0 still fits. The
 * track runs from startTime to endTime, and the span from the selected key frame to the next one
 * is drawn over it in a second color. Key frames are drawn as dots, the selected one in its own
 * color. The setters only store values, so callers must invalidate after changing them.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class StickerLocationControlView extends View {
    private long totalTime;
    private long startTime;
    private long endTime;

    private Paint topLinePaint;
    private Paint bgLinePaint;
    private Paint keyPaint;

    private int stickerWidth=2;
    /**
     * Sizes start as dp values and are converted to pixels in the constructor, where keyRadius is
     * replaced by half the converted thumb size.
     */
    private int keyRadius=4;

    private int keyColor= Color.parseColor("#ffcd00");
    private int keySelet= Color.parseColor("#ff3f80");

    /**
     * -1 means no key frame is selected.
     */
    private int keyPos=-1;
    private int thumbSize=12;
    private RectF eThumbRect;
    private RectF sThumbRect;

    private List<StickerShowState> locationList;

    public StickerLocationControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        stickerWidth=DensityUtil.dip2px(context,stickerWidth);
        thumbSize=DensityUtil.dip2px(context,thumbSize);
        keyRadius=thumbSize/2;
        bgLinePaint=new Paint();
        keyPaint=new Paint();
        topLinePaint=new Paint();

        bgLinePaint.setColor(Color.parseColor("#EFEFEF"));
        bgLinePaint.setStyle(Paint.Style.FILL);
        bgLinePaint.setStrokeWidth(stickerWidth);
        bgLinePaint.setStrokeCap(Paint.Cap.ROUND);

        topLinePaint.setColor(Color.parseColor("#FF3F80"));
        topLinePaint.setStrokeWidth(stickerWidth);
        topLinePaint.setStyle(Paint.Style.FILL);
        topLinePaint.setStrokeCap(Paint.Cap.ROUND);

        keyPaint.setStyle(Paint.Style.FILL);
        keyPaint.setColor(keyColor);

        sThumbRect=new RectF();
        eThumbRect=new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With totalTime 10000, viewWidth 600 and a 36 px thumb, startTime 2500 gives 150 + 18 =
        // 168.
        float start=(float) (startTime/(double)totalTime)*viewWidth+thumbSize/2f;
        float end=(float) (endTime/(double)totalTime)*viewWidth+thumbSize/2f;
        float y=thumbSize / 2;

        sThumbRect.set(start-thumbSize/2f,0,start+thumbSize/2f,thumbSize);
        eThumbRect.set(end-thumbSize/2,0,end+thumbSize/2f,thumbSize);

        canvas.drawLine(start,y,end,y,bgLinePaint);

        if (locationList!=null&&locationList.size()>0){
            float min=-1;
            float max=-1;
            // find the selected key frame and the one after it to highlight the span between them
            for (int i = 0; i < locationList.size(); i++) {
                StickerShowState sticker=locationList.get(i);
                float startX=(float)(((double) viewWidth*sticker.startTime)/totalTime+thumbSize/2f);
                if (keyPos==i){
                    min=startX;
                }
                if (keyPos+1==i){
                    max=startX;
                }
            }
            // With no key frame after the selected one, the highlight runs to the end of the
            // track.
            if (max==-1){
                max=end;
            }

            // min stays -1 when keyPos matches no entry, so nothing is highlighted. With keyPos
            // -1, the first entry sets max, but max is then not used.
            if (min!=-1){
                // A selected key frame before the track start is clamped to it, and one past the
                // end draws no highlight. A next key frame past the end is cut at the end.
                if (min<start){
                    min=start;
                }
                if (min<=end&&max<=end){
                    canvas.drawLine(min,y,max,y,topLinePaint);
                }else if (min<=end){
                    canvas.drawLine(min,y,end,y,topLinePaint);
                }

            }

            for (int i = 0; i < locationList.size(); i++) {
                StickerShowState sticker=locationList.get(i);
                float startX=(float)(((double) viewWidth*sticker.startTime)/totalTime+thumbSize/2f);
                if (keyPos == i) {
                    keyPaint.setColor(keySelet);
                } else {
                    keyPaint.setColor(keyColor);
                }
                // A dot is drawn only inside the track, except for entries flagged first, which
                // are always drawn.
                if (sticker.first || (startX<=end&&startX>=start)){
                    canvas.drawCircle(startX,y,keyRadius,keyPaint);
                }
            }
        }

    }

    public void setKeyPos(int keyPos) {
        this.keyPos = keyPos;
    }

    private int viewWidth;
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;

    }

    public void setStartTime(long startTime) {
        this.startTime=startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime=endTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getThumbSize(){
        return thumbSize;
    }

    public void setLocationList(List<StickerShowState> locationList) {
        this.locationList = locationList;
    }
}
