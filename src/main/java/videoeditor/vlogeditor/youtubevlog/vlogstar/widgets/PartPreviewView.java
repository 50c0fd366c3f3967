/*
 * Shows a horizontally scrolling thumbnail strip for one clip and turns the strip's pixel offset
 * into a position inside that clip. setData binds the clip and its project and builds a
 * PreviewAdapter, and every other method after it relies on that adapter and clip. User scrolls
 * update the shared offset nowMove, derive nowFrameNumber from it, and report both a project-wide
 * frame and a clip-relative time string to PartPreviewListener. The tick view is shifted by the
 * same dx so it stays aligned with the thumbnails. The dial seek bar changes the thumbnail count
 * and re-scrolls so the same frame stays under the marker.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PreviewAdapter;

public class PartPreviewView extends FrameLayout {
    private ClipSequence videoProject;
    private MediaClip videoPart;
    private MediaSource videoSource;
    private RecyclerView recyclerView;
    private PreviewAdapter previewAdapter;
    private Handler handler=new Handler();
    private PartPreviewListener listener;

    private int state;
    /**
     * Pixel offset of the strip from its start. onScrolled adds to it only during user drags and
     * flings, so every method that calls scrollBy itself must keep it in step.
     */
    private int nowMove;
    /**
     * Frame index relative to the start of videoPart, not of the project; split cuts the clip
     * here.
     */
    private int nowFrameNumber;
    private SimpleDateFormat formatter;
    private DialSeekBar1 dialSeekBar;
    private TickView3 tickView;

    public PartPreviewView(@NonNull Context context) {
        super(context);
        iniView();
    }


    private void iniView(){
        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_part_preview,this,true);
        //返回按钮
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
        findViewById(R.id.btn_tram).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.tram();
            }
        });

        recyclerView=findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        tickView=findViewById(R.id.tick_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state=newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Programmatic scrollBy calls also arrive here. The state check lets only
                // user-driven scrolling change nowMove, while the tick view below still moves on
                // every scroll.
                if (state != recyclerView.SCROLL_STATE_IDLE && videoPart != null && videoProject != null) {
                    nowMove += dx;
                    // Example: with nowMove 300 and a strip width of 600, per is 0.5, so a
                    // 300-frame clip gives frame 150. A value at or past the end is clamped to
                    // frameLength - 1.
                    float per = (float) nowMove / previewAdapter.getShowPartWidth();
                    float frameNumber = videoPart.getFrameLength() * per;
                    if (frameNumber >= videoPart.getFrameLength()) {
                        frameNumber = videoPart.getFrameLength() - 1;
                    }
                    nowFrameNumber = (int) frameNumber;
                    int start = 0;
                    // Sums the frame lengths of the clips before this one, matched by identity, so
                    // the reported frame is a project position. For instance, 450 earlier frames
                    // turn clip frame 150 into 600.
                    for (MediaClip part : videoProject.getVideoParts()) {
                        if (part == videoPart) {
                            break;
                        }
                        start += part.getFrameLength();
                    }
                    frameNumber += start;
                    if (listener != null) {
                        listener.moveFrameNumber((int) (frameNumber));
                        // Uses the unclamped per, so the time string is clip-relative while
                        // moveFrameNumber receives the project-wide frame.
                        double nowTime=per*videoPart.getLengthInTime();
                        String s=formatter.format(nowTime);
                        listener.moveNowTime(s);
                    }
                }
                // Moves the tick view's margin opposite to the scroll so its ticks travel with the
                // thumbnails.
                LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin-=dx;
                tickView.setLayoutParams(layoutParams);
            }
        });

        dialSeekBar=findViewById(R.id.dial_seek_bar);
        dialSeekBar.setNowPosition(0);
        dialSeekBar.setListener(new DialSeekBar.onSeekBarListener() {
            @Override
            public void onChanged(int position) {
                // nowPosition starts at 0 to match setNowPosition(0), so only a real change
                // rebuilds the strip. Position 0 maps to 6 thumbnails and position 2 maps to 18.
                if (nowPosition!=position) {
                    setThumbCount((position + 1) * 6);
                    nowPosition=position;
                    if (listener!=null) {
                        listener.adjustDialSeek();
                    }
                }
            }
        });
        // SimpleDateFormat formats a number as milliseconds since the epoch. Pinning the zone to
        // GMT keeps 65250 ms as "01:05.250" whatever the device zone is; hours are not shown.
        formatter = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Must run before setThumbCount, setProgress, formatTime(int), release or a size change, since
     * all of them read previewAdapter or videoPart.
     */
    public void setData(ClipSequence videoProject,MediaClip videoPart,int nowFrameNumber){
        this.videoProject=videoProject;
        this.videoPart=videoPart;
        this.nowFrameNumber=nowFrameNumber;
        videoSource=videoPart.getVideoSource();
        previewAdapter=new PreviewAdapter(getContext(),videoPart,videoSource.getVideoGrabber());
        recyclerView.setAdapter(previewAdapter);

        // Example: frame 75 of a 300-frame clip gives nowPer 0.25, and with a strip width of 800
        // the strip is scrolled 200 px.
        float nowPer=this.nowFrameNumber/(float)videoPart.getFrameLength();
        nowMove=Math.round((nowPer*previewAdapter.getShowPartWidth()));
        // Posted so the scroll runs after the new adapter has been attached and laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove,0);
            }
        });
        tickView.setTotalTime((long) videoPart.getLengthInTime());
    }

    private int nowPosition;
    /**
     * Rebinds the adapter with the new count. nowMove is then recomputed from nowFrameNumber
     * against the new strip width so the same frame returns under the marker.
     */
    public void setThumbCount(int count){
        previewAdapter.setThumbCount(count);
        recyclerView.setAdapter(previewAdapter);

        float nowPer=this.nowFrameNumber/(float)videoPart.getFrameLength();
        nowMove=Math.round((nowPer*previewAdapter.getShowPartWidth()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove,0);
                iniTickView();
            }
        });
    }

    public void setListener(PartPreviewListener listener) {
        this.listener = listener;
    }

    public MediaClip split(){
        if (videoPart==null){
            return null;
        }
        return videoPart.split(nowFrameNumber);
    }

    public MediaClip getVideoPart() {
        return videoPart;
    }

    /**
     * time is in the same unit as getLengthInTime. Example: 2500 of 10000 is a per of 0.25, which
     * is 200 px of an 800 px strip; with nowMove at 150 the strip scrolls 50. Only forward gaps of
     * at least 1 px scroll, but nowFrameNumber is always updated.
     */
    public void setProgress(double time){
        float per=(float)(time/videoPart.getLengthInTime());
        float dis=per*previewAdapter.getShowPartWidth();
        nowFrameNumber= (int) (per*videoPart.getFrameLength());
        if (((float)dis-nowMove)>=1){
            int move=Math.round(((float)dis-nowMove));
            recyclerView.scrollBy(move,0);
            nowMove+=move;
        }
    }

    /**
     * Converts a clip-relative frame to a time string. Example: frame 150 of 300 in a 10000 ms
     * clip gives "00:05.000".
     */
    public String formatTime(int frameNumber){
        float per=frameNumber/(float)videoPart.getFrameLength();
        double nowTime=per*videoPart.getLengthInTime();
        return formatter.format(nowTime);
    }

    public String formatTime(double time){
       return formatter.format(time);
    }

    /**
     * Undoes the whole accumulated offset and resets it to zero.
     */
    public void moveToStart(){
        recyclerView.scrollBy(-nowMove,0);
        nowMove=0;
    }

    public void release(){
        previewAdapter.release();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the tick view is measured against the new size after layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    private void iniTickView(){
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) tickView.getLayoutParams();
        params.width=previewAdapter.getShowPartWidth();
        int width=DensityUtil.getScreenWidth(getContext());
        // Places the tick origin at the screen's horizontal centre, shifted left by the current
        // offset. For example, a 1080 px screen with nowMove 200 gives a margin of 340.
        params.leftMargin=width/2-nowMove;
        tickView.setLayoutParams(params);
    }

    public interface PartPreviewListener{
        void tram();
        void close();
        /**
         * Receives a frame counted from the start of the project. moveNowTime, by contrast,
         * receives a time measured from the start of the clip.
         */
        void moveFrameNumber(int frameNumber);
        void moveNowTime(String time);
        void adjustDialSeek();

    }
}
