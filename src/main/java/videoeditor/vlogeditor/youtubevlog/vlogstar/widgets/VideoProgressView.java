/*
 * Implements a horizontal timeline strip for a ClipSequence, with one PartShowHandler per clip
 * shown as an item in a RecyclerView. It keeps a pixel offset of the playhead, nowMove, in step
 * with playback in both directions. When the user scrolls, onScrolled adds the scroll delta to
 * nowMove, and adjustNowPlayFrame turns that offset into a global frame number for the listener.
 * During playback, setProgress and alignmentProgress turn a play time back into a pixel target and
 * scroll the list to it. Add, split, delete and drag edits change the sequence and partShowList
 * together in the same index order, then recompute transition flags. initialize, setActivity and
 * setListener must run before scrolling or editing.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.VideoActivity;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.CustomRecyclerView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PartAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.layoutmanager.ScrollLinearLayoutManager;

public class VideoProgressView extends FrameLayout {
    private CustomRecyclerView recyclerView;
    /**
     * Single-thread executor shared by every PartShowHandler. It is created in iniView, then shut
     * down and set to null in release.
     */
    private ExecutorService executorService;
    /**
     * Sequence whose clip list is kept in the same order as partShowList, so index i refers to the
     * same clip in both.
     */
    private ClipSequence project;
    private PartAdapter partAdapter;
    private VideoActivity activity;
    private TextView nowTime;
    private TextView totalTime;
    /**
     * Cleared before programmatic scrolls so that onScrolled does not add their dx to nowMove a
     * second time. It is set again once the scroll state returns to idle.
     */
    private boolean isCanChangeNowMove = true;
    private ItemTouchHelper touchHelper;
    /**
     * One handler per clip. Each handler's width and transition width define the strip's pixel
     * geometry. The adapter holds this same list instance.
     */
    private List<PartShowHandler> partShowList;
    private VideoProgressListener listener;
    /**
     * Pixel distance of the playhead from the start of the strip. It is never negative after a
     * user scroll.
     */
    private int nowMove;//当前移动
    /**
     * Created when the view is constructed, and used to post adapter refreshes back onto that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Set only while addSplitVideoPart scrolls. While it is set, onScrolled still updates nowMove
     * but does not publish a frame.
     */
    private boolean skipAUTOMove;
    /**
     * Latest RecyclerView scroll state. setProgress ignores playback updates while this is
     * SETTLING.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public VideoProgressView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Adds up every dx reported to onScrolled, including scrolls that are not added to nowMove.
     */
    private int nowTirmMove;
    private ScrollLinearLayoutManager manager;
    /**
     * Margin in pixels at each clip edge, inside which cut and operate checks fail. It is replaced
     * by 8dp at the end of iniView.
     */
    private int moveLimi = 20;
    private boolean isSommthMove = false;
    /**
     * True from the start of delVideoPart until 800 ms later. During that time onScrolled ignores
     * scroll deltas.
     */
    private boolean delMoveFlag; //删除时屏蔽判断

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout makes the inflated children part of this view, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_video_progress, VideoProgressView.this, true);
        nowTime = findViewById(R.id.txt_now_time);
        totalTime = findViewById(R.id.txt_total_time);
        executorService = Executors.newSingleThreadExecutor();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setflingScale(0.5);
        manager = new ScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // While the player is not in preview mode, any touch republishes the frame for the current
        // nowMove. Returning false lets the RecyclerView still handle the scroll.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activity != null && activity.getPlayView() != null && !activity.getPlayView().isPreview()) {
                    adjustNowPlayFrame(nowMove);
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int by = dx;
                nowTirmMove += by;

                // Scroll deltas count toward nowMove only when the player is in preview, no delete
                // is in progress, and no programmatic scroll is running. Otherwise only
                // lastnowMove is refreshed.
                if (delMoveFlag||!activity.getPlayView().isPreview() || !isCanChangeNowMove) {
                    lastnowMove = nowMove;
                    return;
                }
                nowMove += by;
                if (nowMove < 0) {
                    nowMove = 0;
                }
                // Passes whenever the clock has moved on since the last pass. Several callbacks
                // within the same millisecond therefore produce one frame update.
                if (System.currentTimeMillis() - lsatTime > 0) {//控制Adapter的刷新频率
                    if (!skipAUTOMove) {
                        if (!delMoveFlag) {
                            int nowMoved = 0;
                            boolean isAutoMove = false;
                            // Walks the clips, adding up their widths, to test whether nowMove
                            // lies inside the selected clip. The test excludes the clip's
                            // transition area and a moveLimi margin at each end.
                            for (int k = 0; k < partShowList.size(); k++) {
                                PartShowHandler partShowHandler = partShowList.get(k);
                                if (partAdapter.getSelectPartPos() != -1 && partAdapter.getSelectPartPos() == k) {
                                    if (nowMove >= nowMoved + partShowHandler.getTransWidth() + moveLimi && nowMove <= nowMoved + partShowHandler.getWidth() - moveLimi) {
                                        isAutoMove = true;
                                        break;
                                    }
                                }
                                nowMoved += partShowHandler.getWidth();
                            }
                            if (!isAutoMove) {
                                partAdapter.getSelectPartPos();
                            }
                            // Turns the new offset into a global frame number and reports it to
                            // the listener.
                            adjustNowPlayFrame(nowMove);
                        }
                    }
                    lsatTime = System.currentTimeMillis();
                }
                lastnowMove = nowMove;
            }

            long lsatTime = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Idle is the only state that re-enables nowMove tracking after
                // selectPartAutoMove, alignmentProgress or movePosition cleared it.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    isCanChangeNowMove = true;
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setListener to have been called before the first click.
                listener.onClick();
            }
        });
        moveLimi = DensityUtil.dip2px(getContext(), 8);
    }

    /**
     * Resets nowMove to 0 and builds a handler for each clip. It then creates the adapter over
     * that list and attaches the drag and swipe helper. Calling it again replaces the list,
     * adapter and helper.
     */
    public void initialize(ClipSequence sequence) {
        this.project = sequence;
        nowMove = 0;
        partShowList = new ArrayList<>();
        for (int i = 0; i < sequence.getVideoPartSize(); i++) {
            MediaClip videoPart = sequence.getVideoPart(i);
            PartShowHandler partShowHandler = new PartShowHandler(getContext(), videoPart, executorService, loadListener);
            // A clip gets transition space when it and its predecessor are both at least 2000 ms
            // long with a GpuSource. For example, GPU clips of 3000, 1500 and 3000 ms give true,
            // false, false, because the third clip's predecessor is too short.
            if (videoPart.getLengthInTime() >= 2000 && videoPart.getVideoSource() instanceof GpuSource) {
                if (i == 0) {
                    partShowHandler.setTransition(true);
                } else {
                    MediaClip prev = partShowList.get(i - 1).getVideoPart();
                    if (prev.getLengthInTime() >= 2000 && prev.getVideoSource() instanceof GpuSource) {
                        partShowHandler.setTransition(true);
                    } else {
                        partShowHandler.setTransition(false);
                    }
                }
            } else {
                partShowHandler.setTransition(false);
            }
            // Overrides the rule above: clip 0 and any clip with a head or end transition always
            // get transition space.
            if(videoPart.getEndTransition()!=null || videoPart.getHeadTransition()!=null || i==0 ){
                partShowHandler.setTransition(true);
            }
            partShowList.add(partShowHandler);
        }
        partAdapter = new PartAdapter(getContext(), partShowList);
        setIsAudioOpen(project.isAudioOpen());
        recyclerView.setAdapter(partAdapter);
        partAdapter.setOnItemClickListener(listener);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Tapping an item scrolls the strip so that the tapped clip lands under the screen centre.
        partAdapter.setOnClickAutoMoveListener((videoPart, partHolder, position) -> selectPartAutoMove(videoPart, partHolder, position));
    }

    private void selectPartAutoMove(MediaClip videoPart, PartAdapter.PartHolder partHolder, int position) {
        View itemView = partHolder.itemView;
        int selectIndex = position;
        // Half the screen width, which is where the playhead line sits on screen.
        int width = DensityUtil.getScreenWidth(getContext()) / 2;
        int left = (int) itemView.getX();
        int right = left + itemView.getWidth();
        // If the centre already lies inside the item, at least 40dp past its left edge, no scroll
        // is needed.
        if (left + DensityUtil.dip2px(getContext(), 40) < width && width < right) {//中间部分
            return;
        }
        int by = 0;
        for (int i = 0; i < selectIndex; i++) {
            by += partShowList.get(i).getWidth();
            if (i == 0) {
                // For any clip after the first, the first clip's transition width is taken from
                // the centre. This matches the offset geometry used everywhere else.
                width -= partShowList.get(i).getTransWidth();
            }
        }
        isCanChangeNowMove = false;

        // Scrolls by left minus centre. For example, an item whose left edge is at 900 with a
        // centre of 540 scrolls 360 pixels forward.
        recyclerView.smoothScrollBy(-(width - left), 0);

        // Set directly because onScrolled will not count this smooth scroll. It is the sum of the
        // preceding clips' widths.
        nowMove = Math.round(by);

        int position1 = 0;
        for (MediaClip clip : project.getVideoParts()) {
            if (clip == videoPart) {
                break;
            }
            // Adds up the frame lengths of the clips before the tapped one, matched by identity,
            // to get its first global frame.
            position1 += clip.getFrameLength();
        }
        if (listener != null) {
            // Reports a frame 10 frames into the tapped clip rather than its first frame.
            listener.moveFrameNumber(position1 + 10);
        }
    }

    /**
     * Flips the tagged state of the clip matched by identity, redraws the strip and returns the
     * new state. It returns false when the clip is not found or initialize has not run.
     */
    public boolean refreshTagState(MediaClip videoPart) {
        if (partShowList == null) {
            return false;
        }
        for (int i = 0; i < partShowList.size(); i++) {
            if (partShowList.get(i).getVideoPart() == videoPart) {
                partShowList.get(i).getVideoPart().setTagged(!partShowList.get(i).getVideoPart().isTagged());
                partAdapter.notifyDataSetChanged();
                return partShowList.get(i).getVideoPart().isTagged();
            }
        }
        return false;
    }

    /**
     * Scrolls the strip back to 0 and removes the clip from both lists. It then recomputes
     * transitions from the removed clip's index onward. After 400 ms it scrolls to the start of
     * the clip that moved into the removed slot, or stays at 0 when the last clip was removed.
     */
    public void delVideoPart(MediaClip finalPart) {
        boolean isLast = false;
        delMoveFlag = true;
        // Read before removal, because the index no longer exists afterwards. Later it names the
        // clip that followed the removed one.
        int i = project.indexOfVideoPart(finalPart);//获取片段的顺序
        int lastIndex = project.getVideoPartSize() - 1;
        if (i == lastIndex) isLast = true;

        int totalMove = 0;
        if (partShowList.size() > 0) {
            recyclerView.scrollBy(-(nowMove), 0);//把移动位置复位0
        }
        project.removeVideoPart(finalPart);//在工程中去掉该片段
        PartShowHandler delHandler = null;
        int width = 0;
        int j = 0;
        // Adds up the widths before the removed clip, with the first clip shortened by its
        // transition width. For example, widths 300 (transition 40), 200 and 250 give a start of
        // 260 for index 1 and 460 for index 2.
        for (PartShowHandler partShowHandler : partShowList) {
            if (partShowHandler.getVideoPart() == finalPart) {
                delHandler = partShowHandler;
                break;
            }
            width += partShowHandler.getWidth();
            if (j == 0) {
                width -= partShowHandler.getTransWidth();
            }
            j++;
        }
        if (delHandler != null) {
            delHandler.release();
            partShowList.remove(delHandler);
        }
        // The clip now at index i has a new predecessor, so its flag and the next clip's flag are
        // recomputed.
        updatePartShowHandler(i);//移动后后面的缩略图处理
        if (!isLast) {
            totalMove = width;
        }
        partAdapter.notifyDataSetChanged();
        nowMove = totalMove;
        int finalTotalMove = totalMove;
        // The delay lets the adapter lay out the new widths before the strip scrolls to the saved
        // offset.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = finalTotalMove;
                if (nowMove != 0) {
                    recyclerView.scrollBy(nowMove, 0);
                }
                boolean isJumpPlayView = adjustNowPlayFrame(nowMove);

            }
        }, 400);

        // Runs after the 400 ms re-scroll, so onScrolled also ignores that re-scroll. nowMove is
        // set explicitly instead.
        getHandler().postDelayed(new Runnable() { //屏蔽因删除引起的变化
            @Override
            public void run() {
                delMoveFlag = false;
            }
        }, 800);
    }

    public void addVideoPart(int position, MediaClip videoPart) {
        if (videoPart == null) {
            return;
        }
        project.addVideoPart(position, videoPart);
        // The handler is inserted only when position lies within 0 to the list size. The clip is
        // added to the sequence in every case.
        if (partShowList.size() >= position && position != -1) {
            partShowList.add(position, new PartShowHandler(getContext(), videoPart, executorService, loadListener));
        }
        // The inserted clip and its successors depend on their predecessors, so flags are
        // recomputed at position and position + 1. Each call also refreshes the clip after it.
        updatePartShowHandler(position);
        updatePartShowHandler(position + 1);
        // Adapter positions are one higher than list indices, as onMove also assumes.
        partAdapter.notifyItemInserted(position + 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A full refresh after 400 ms redraws every item with the updated widths.
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Appends a handler for a clip at the end of the strip. The list must already hold at least
     * one handler, because the last entry's length is read.
     */
    public void addVideoPart(MediaClip videoPart) {
        if (videoPart == null || partShowList == null) {
            return;
        }
        PartShowHandler partShowHandler = new PartShowHandler(getContext(), videoPart, executorService, loadListener);
        // Unlike initialize, this test checks no GpuSource and uses a strict greater-than on the
        // previous clip's length. It grants transition space when the new clip is at least 2000 ms
        // and the last existing clip is longer than 2000 ms.
        if (videoPart.getLengthInTime() >= 2000 && partShowList.get(partShowList.size() - 1).getLengthInTime() > 2000) {
            partShowHandler.setTransition(true);
        } else {
            partShowHandler.setTransition(false);
        }
        if( videoPart.getEndTransition()!=null || videoPart.getHeadTransition()!=null  ){
            partShowHandler.setTransition(true);
        }
        partShowList.add(partShowList.size(), partShowHandler);
        print();
        partAdapter.notifyItemInserted(partShowList.size() + 1);
        handler.postDelayed(() -> partAdapter.notifyDataSetChanged(), 400);
    }

    /**
     * Called when a handler finishes loading. It reposts the adapter refresh onto handler so that
     * notifyDataSetChanged runs on the view's thread.
     */
    private PartShowHandler.LoadListener loadListener = new PartShowHandler.LoadListener() {
        @Override
        public void loadedFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Recomputes the transition flag for one clip using the same rule as initialize, then
     * refreshes that handler. Positions outside the list are ignored, so callers may pass -1 or
     * the list size.
     */
    public void updatePartShowHandler(final int position) {
        if (position >= 0 && position < partShowList.size()) {
            PartShowHandler partShowHandler = partShowList.get(position);
            MediaClip videoPart = partShowHandler.getVideoPart();
            if (videoPart.getLengthInTime() >= 2000 && videoPart.getVideoSource() instanceof GpuSource) {
                if (position == 0) {
                    partShowHandler.setTransition(true);
                } else {
                    MediaClip prev = partShowList.get(position - 1).getVideoPart();
                    if (prev.getLengthInTime() >= 2000 && prev.getVideoSource() instanceof GpuSource) {
                        partShowHandler.setTransition(true);
                    } else {
                        partShowHandler.setTransition(false);
                    }
                }
            } else {
                partShowHandler.setTransition(false);
            }
            if(videoPart.getEndTransition()!=null || videoPart.getHeadTransition()!=null ||position==0 ){
                partShowHandler.setTransition(true);
            }
            partShowHandler.update();
            // The next clip's flag depends on this one, so it is recomputed too.
            updateNextPartShowHandler(position + 1);
        }
    }

    /**
     * Same rule as updatePartShowHandler, but it does not cascade further. Only the immediate
     * successor reads the clip that changed.
     */
    private void updateNextPartShowHandler(final int position) {
        if (position >= 0 && position < partShowList.size()) {
            PartShowHandler partShowHandler = partShowList.get(position);
            MediaClip videoPart = partShowHandler.getVideoPart();
            if (videoPart.getLengthInTime() >= 2000 && videoPart.getVideoSource() instanceof GpuSource) {
                if (position == 0) {
                    partShowHandler.setTransition(true);
                } else {
                    MediaClip prev = partShowList.get(position - 1).getVideoPart();
                    if (prev.getLengthInTime() >= 2000 && prev.getVideoSource() instanceof GpuSource) {
                        partShowHandler.setTransition(true);
                    } else {
                        partShowHandler.setTransition(false);
                    }
                }
            } else {
                partShowHandler.setTransition(false);
            }
            if(videoPart.getEndTransition()!=null || videoPart.getHeadTransition()!=null ||position==0 ){
                partShowHandler.setTransition(true);
            }
            partShowHandler.update();
        }
    }

    /**
     * Inserts the second half of a split clip at position and moves the playhead to that clip's
     * start. Its frame is published once, after the scrolls.
     */
    public void addSplitVideoPart(int position, MediaClip videoPart) {
        if (videoPart == null) {
            return;
        }
        project.addVideoPart(position, videoPart);
        PartShowHandler partShowHandler = new PartShowHandler(getContext(), videoPart, executorService, loadListener);
        partShowList.add(position, partShowHandler);
        partAdapter.notifyDataSetChanged();
        // Local offset that shadows the field. Each preceding handler is refreshed before its
        // width is read. For example, preceding widths of 300 (transition 40) and 200 give 460.
        int nowMove = 0;
        for (int i = 0; i < position; i++) {
            PartShowHandler partShowHandler1 = partShowList.get(i);
            partShowHandler1.update();
            nowMove += partShowHandler1.getWidth();
            if (i == 0) {
                nowMove -= partShowHandler1.getTransWidth();
            }
        }
        updatePartShowHandler(position);
        notifyDataChanged();
        // The two scrolls reset the strip to 0 and then move it to the new offset. The flag stops
        // onScrolled from publishing frames at the intermediate positions.
        skipAUTOMove = true;
        recyclerView.scrollBy(-this.nowMove, 0);
        recyclerView.scrollBy(nowMove, 0);
        // Replaces whatever onScrolled added during the two scrolls with the exact computed
        // offset.
        this.nowMove = nowMove;
        adjustNowPlayFrame(nowMove);
        skipAUTOMove = false;
    }

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * Maps a play time within clip partOrder to a strip offset and scrolls the strip there. It
     * does nothing in preview mode, during fling settling, for an out-of-range clip, or when the
     * time exceeds the clip's length.
     */
    public void setProgress(double playTime,int partOrder) {
        if(partShowList==null){
            return;
        }
        if (activity==null || activity.getPlayView() == null) {
            return;
        }
        if (activity.getPlayView().isPreview()){
            return;
        }

        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {//惯性滚动时不改变画面移动的距离
            return;
        }
        if (partOrder>=partShowList.size()){
            return;
        }
        PartShowHandler partShowHandler = partShowList.get(partOrder);
        if (playTime > partShowHandler.getVideoPart().getLengthInTime()) {
            return;
        }
        long tranTime = partShowHandler.getTransTime();
        float mX = 0;
        // Time inside the transition maps linearly onto the transition width. Later time maps onto
        // the rest of the clip. For example, transition 1000 ms and 40 px, width 300, length 5000
        // ms and time 3000 give 40 + 0.5 × 260 = 170.
        if (playTime < tranTime) {
            mX = (float) partShowHandler.getTransWidth() * (float) ((playTime) / tranTime);
        } else {
            float v = (float) ((playTime - tranTime) / (partShowHandler.getLengthInTime() - tranTime));
            mX += partShowHandler.getTransWidth() + v * ((partShowHandler.getWidth() - partShowHandler.getTransWidth()));
        }

        for (int i = 0; i < partOrder; i++) {
            mX += partShowList.get(i).getWidth();
        }
        // Continuing the example, an earlier clip of width 300 gives 470, and subtracting the
        // transition width gives a target of 430.
        float by = mX - partShowHandler.getTransWidth();
        // Differences below one pixel are skipped to avoid repeated tiny scrolls.
        if (Math.abs(by - nowMove) < 1) {
            return;
        }
        by = Math.round(by - nowMove);

        if (tranTime == 0 && playTime < 500 ||Math.abs(by)>DensityUtil.dip2px(getContext(), 15)){
            recyclerView.scrollBy(Math.round(by), 0);
        }else {
            recyclerView.scrollBy(Math.round(by), 0);
        }
        // Outside preview, onScrolled ignores this scroll, so the offset is advanced here.
        this.nowMove += by;
        int position = 0;
        int width = 0;
        boolean isAutoMove = false;
        // Finds the clip whose interior holds the playhead. For the first clip only the moveLimi
        // margins are excluded; later clips also exclude their transition area. The result tells
        // the listener whether the cut line can show.
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler partShowHandler1 = partShowList.get(i);
            width += partShowHandler1.getWidth();
            if (i == 0){
                width -=partShowHandler1.getTransWidth();
            }
            if (nowMove <= width- moveLimi && nowMove >= width -  partShowHandler1.getWidth() + (i==0?moveLimi:partShowHandler1.getTransWidth()+ moveLimi)) {
                position = i;
                isAutoMove = true;
                break;
            }
        }
        listener.isCanOperate(isAutoMove, partAdapter.getSelectPartPos() == -1 ? false : true);
    }

    /**
     * Same time-to-offset mapping as setProgress, without the preview, settling and length checks.
     * It scrolls at once and stops onScrolled from counting the scroll until the list is idle
     * again.
     */
    public void alignmentProgress(double playTime, int partOrder) {
        if(partShowList==null){
            return;
        }
        if (activity==null||activity.getPlayView() == null) {
            return;
        }
        if (partOrder>=partShowList.size()){
            return;
        }
        if(partShowList==null){
            return;
        }
        if (activity==null||activity.getPlayView() == null) {
            return;
        }
        PartShowHandler partShowHandler = partShowList.get(partOrder);
        long tranTime = partShowHandler.getTransTime();
        float mX = 0;
        Log.e("TAG", " nowPartTime="+playTime+" transTime="+tranTime);
        if (playTime < tranTime) {
            mX = (float) partShowHandler.getTransWidth() * (float) ((playTime) / tranTime);
        } else {
            float v = (float) ((playTime - tranTime) / (partShowHandler.getLengthInTime() - tranTime));
            mX = mX + partShowHandler.getTransWidth() + v * ((partShowHandler.getWidth() - partShowHandler.getTransWidth()));
        }

        for (int i = 0; i < partOrder; i++) {
            mX +=  partShowList.get(i).getWidth();
        }
        float by = mX - partShowHandler.getTransWidth();
        Log.e("TAG", " by="+by+" nowMove="+nowMove+" partOrder="+partOrder);
        if (Math.abs(by - nowMove) < 1) {
            return;
        }
        float offset = by - nowMove;

        if (Math.abs(offset) >= 1) {
            int px = Math.round(offset);
            isCanChangeNowMove = false;
            recyclerView.scrollBy(px, 0);
            // Stored as the rounded target rather than accumulated, so repeated alignments do not
            // drift.
            nowMove = Math.round(by);
        }

    }

    /**
     * Smooth-scrolls to the start of the clip at position. That start is the sum of the widths
     * before it, with the first clip shortened by its transition width. position must not exceed
     * the list size.
     */
    public void movePosition(int position) {
        int realPosition = 0;
        for (int i = 0; i < position; i++) {
            PartShowHandler partShowHandler = partShowList.get(i);
            realPosition += partShowHandler.getWidth();
            if (i == 0) {
                realPosition -= partShowHandler.getTransWidth();
            }
        }
        float offset = (int) realPosition - nowMove;
        Log.e("TAG", "movePosition: offset=" + offset + " pos=" + position + " by=" + realPosition + " nowMove=" + nowMove);
        if (Math.abs(offset) < 1) {
            return;
        }
        int px = Math.round(offset);
        isCanChangeNowMove = false;
        recyclerView.smoothScrollBy(px, 0);
        // Set at once to the target. Tracking stays off until the smooth scroll reaches idle.
        nowMove = Math.round(realPosition);
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    public void moveToStart() {
        // Scrolls back by the tracked offset so that the strip and nowMove both return to 0.
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    public int getNowMove() {
        return nowMove;
    }

    public void movePart(PartAdapter.PartHolder partHolder) {
        // Long-press drag is disabled in the callback, so a drag starts only through this call.
        touchHelper.startDrag(partHolder);
    }

    public interface VideoProgressListener extends PartAdapter.OnItemClickListener {
        /**
         * Receives a global frame index counted across all clips in sequence order.
         */
        void moveFrameNumber(int frame);

        void isCanOperate(boolean canCutLineVisible, boolean canTrimLineVisible);
    }

    /**
     * Drag and swipe behaviour for clip items. Reorders change the sequence and partShowList with
     * the same swaps.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            return current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof PartAdapter.PartHolder) {
                PartAdapter.PartHolder partHolder = (PartAdapter.PartHolder) viewHolder;
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                // The first clip can only move right and the last only left. The check uses the
                // holder's stored position.
                if (partHolder.position == 0) {
                    dragFlags = ItemTouchHelper.RIGHT;
                } else if (partHolder.position == partShowList.size() - 1) {
                    dragFlags = ItemTouchHelper.LEFT;

                }
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                if (partHolder.position == 0) {
                    swipeFlags = ItemTouchHelper.END;
                } else if (partHolder.position == partShowList.size() - 1) {
                    swipeFlags = ItemTouchHelper.START;
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (partAdapter.getPartHolderList() == null || (partAdapter.getPartHolderList() != null && partAdapter.getPartHolderList().size() <= 1)) {
                return false;
            }
            if (partAdapter.getItemCount() <= 0) {
                return false;
            }

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Only adapter positions 1 to count - 2 hold clips, and each maps to list index
            // position - 1.
            if (fromPosition >= 1 && fromPosition <= partAdapter.getItemCount() - 2 && toPosition >= 1 && toPosition <= partAdapter.getItemCount() - 2) {
                int fromIndex = fromPosition - 1;
                int toIndex = toPosition - 1;
                if (fromIndex < partShowList.size() && toIndex < partShowList.size()) {
                    // Swapping both lists in the same way keeps the clips and handlers aligned by
                    // index.
                    Collections.swap(project.getVideoParts(), fromIndex, toIndex);
                    Collections.swap(partShowList, fromIndex, toIndex);
                    // Both clips have new predecessors, and each call also refreshes the clip
                    // after it.
                    updatePartShowHandler(fromIndex);
                    updatePartShowHandler(toIndex);
                    partAdapter.onItemMove(fromPosition, toPosition);
                    // Saves the reordered sequence to the draft after each swap.
                    ProjectDraftHolder.SaveMementosToDraft(project, null);
                }
                adjustNowPlayFrame(nowMove);
            }
            // Runs after every accepted move event, whether or not a swap happened.
            project.updateVideoParts();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            partAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Dragging shows the move overlay, and returning to idle hides it.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                partAdapter.showMovePart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                partAdapter.hideMovePart();
            }
        }
    };
    /**
     * nowMove as of the most recent onScrolled callback.
     */
    int lastnowMove = 0;

    /**
     * Makes two passes over the clips. The first reports whether the playhead sits inside a clip's
     * operable interior. The second converts the pixel offset into a global frame number and
     * reports it. It always returns false, and publishes no frame when the offset lies past the
     * end of the strip.
     */
    private boolean adjustNowPlayFrame(int nowMove) {
        int totalMove = 0;
        if (partShowList == null) {
            return false;
        }
        boolean isCanOperate = false;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler partShowHandler = partShowList.get(i);
            totalMove += partShowHandler.getWidth();
            if (i == 0) {
                // The first clip's transition area lies left of offset 0, so its span is
                // [-transWidth, width - transWidth].
                totalMove -= partShowHandler.getTransWidth();
            }
            if (nowMove <= totalMove - moveLimi && nowMove >= totalMove - partShowHandler.getWidth()  + (i==0?moveLimi:partShowHandler.getTransWidth() + moveLimi)) {
                isCanOperate = true;
                break;
            }
        }
        listener.isCanOperate(isCanOperate, partAdapter.getSelectPartPos() == -1 ? false : true);
        totalMove = 0;
        long frameNumber = 0;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler partShowHandler = partShowList.get(i);
            totalMove += partShowHandler.getWidth();
            if (i == 0) {
                totalMove -= partShowHandler.getTransWidth();
            }
            if (totalMove >= nowMove) {
                // Offset into the current clip. For example, with clip 0 of width 300, transition
                // 40 and 150 frames, an offset of 100 gives curmove 140.
                long curmove = nowMove - (totalMove - partShowHandler.getWidth());
                if (partShowHandler.getHeadTransition() == null) {
                    // Without a head transition, the transition area maps to the clip's frame 0.
                    // In the example, (140 - 40) / 260 × 150 rounds to frame 58.
                    if (curmove >= partShowHandler.getTransWidth()) {
                        float f = (float) (curmove - partShowHandler.getTransWidth()) / (partShowHandler.getWidth() - partShowHandler.getTransWidth());
                        frameNumber += Math.round(partShowHandler.getFrameLength() * f);
                    }
                } else {
                    // With a head transition, the transition time converted to frames is held
                    // throughout the transition area. The remaining width maps linearly onto the
                    // remaining frames.
                    long first = (int) Math.round(partShowHandler.getTransTime() / (partShowHandler.getVideoPart().getFrameTime()));
                    if (curmove < partShowHandler.getTransWidth()) {
                        frameNumber += first;
                    } else {
                        float f = (float) (curmove - partShowHandler.getTransWidth()) / (partShowHandler.getWidth() - partShowHandler.getTransWidth());
                        frameNumber += Math.round((partShowHandler.getFrameLength() - first) * f) + first;
                    }
                }
                if (frameNumber < 0) {
                    frameNumber = 0;
                }
                if (listener != null) {
                    listener.moveFrameNumber((int) (frameNumber));
                }
                return false;
            }
            // Each clip passed contributes its full frame length to the global frame count.
            frameNumber += partShowHandler.getFrameLength();
        }
        return false;
    }

    public void cancelSelectPart() {
        if (partAdapter != null) {
            partAdapter.hideSeletPart();
        }
    }

    public void notifyDataChanged() {
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged(int position) {
        if (partAdapter != null) {
            partAdapter.notifyItemChanged(position);
        }
    }

    public void cancelSelctTrans() {
        if (partAdapter != null) {
            partAdapter.cancelSelctTrans();
        }
    }

    /**
     * Releases the adapter and every handler, then shuts down the shared executor and sets it to
     * null. No clips can be added after this call.
     */
    public void release() {
        if (partAdapter != null) {
            partAdapter.release();
        }
        if (partShowList != null) {
            for (PartShowHandler partShowHandler : partShowList) {
                partShowHandler.release();
            }
            partShowList.clear();
        }
        executorService.shutdown();
        executorService = null;

    }

    public void setIsAudioOpen(boolean audio) {
        if (partAdapter != null) {
            partAdapter.setAudioOpen(audio);
        }
    }

    /**
     * Returns 0 when no adapter exists yet.
     */
    public int getSelectTransPos() {
        if (partAdapter != null) {
            return partAdapter.getSelectTransPos();
        }
        return 0;
    }
    public void setAutoPlay(boolean autoPlay) {
        if (partAdapter != null) {
            partAdapter.setAutoPlay(autoPlay);
        }
    }

    /**
     * Logs each handler's width, thumbnail count and clip length, together with the current
     * offset.
     */
    public void print() {
        for (int i = 0; i < partShowList.size(); i++) {
            Log.e("TAG", " i=" + i + " white=" + partShowList.get(i).getContentWidth() + " Count=" + partShowList.get(i).getThumbCount() + " stime=" + partShowList.get(i).getVideoPart().getLengthInTime() + " nowMove11=" + nowMove);
        }
    }

    /**
     * Last text passed to setNowTime. It is null until the first call.
     */
    private String nowTimeStr;

    public void setNowTime(String currTimeText) {
        nowTimeStr = currTimeText;
        nowTime.setText(nowTimeStr);
    }

    public void setTotalTime(String timeText) {
        totalTime.setText(timeText);
    }

    public String getNowTime() {
        return nowTimeStr;
    }
}
