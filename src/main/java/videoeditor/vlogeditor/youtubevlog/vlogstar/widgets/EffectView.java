/*
 * Effect-editing panel. It inflates a layout with a horizontal list of effect items and a
 * horizontal strip of clip thumbnails, with a tick ruler and a part-time bar laid over the strip,
 * plus confirm, undo and redo buttons that report straight to an EffectViewListener. The strip's
 * scroll position is kept in nowMove, a pixel offset that maps linearly onto the sequence's total
 * time through the preview adapter's show-part width. User drags turn that offset into a time, a
 * frame number and a formatted string for the listener, while setProgress pushes playback time
 * back into the offset. setData must run before getThisTime or release, because both read
 * videoProject or previewAdapter without checks.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.ffplayerlib.core.ClipPart;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.EffectItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.LockLinearLayoutManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.LongTouchListAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PreviewAllPartAdapter;

public class EffectView extends FrameLayout {
    private RecyclerView recyclerView;//视频图标的
    /**
     * Pixel offset of the thumbnail strip from its start: 0 is time 0 and
     * previewAdapter.getShowPartWidth() is the sequence's total time.
     */
    private int nowMove;
    private TickView3 tickView;
    private ShowPartTimeView partTimeView;
    private RecyclerView effectList;

    /**
     * Layout manager of the effect list; setScrollEnabled locks or unlocks that list's scrolling
     * through it.
     */
    private LockLinearLayoutManager lockLinearLayoutManager;

    private LongTouchListAdapter adapter;
    private ClipSequence videoProject;
    private EffectViewListener listener;
    /**
     * Last time derived from, or given for, the scroll position; setThumbCount converts it back
     * into an offset.
     */
    private long nowTime;
    /**
     * Defers scrolls and overlay sizing to a later message on the thread that built the view.
     */
    private Handler handler = new Handler();
    /**
     * Latest scroll state of the thumbnail strip; onScrolled reports times only while it is not
     * idle.
     */
    private int state;
    private ImageView undoButton;//undo按钮
    private ImageView reUndoButton;//reUndo按钮
    private PreviewAllPartAdapter previewAdapter;

    public EffectView(@NonNull Context context) {
        super(context);
        iniView();
    }

    /**
     * The click handlers call listener without a null check, so setListener must be called before
     * the user can tap the buttons.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_effect, EffectView.this, true);
        findViewById(R.id.btn_effect_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.back();
            }
        });

        partTimeView = findViewById(R.id.show_part_time_view);
        undoButton = findViewById(R.id.img_undo);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.undo();
            }
        });
        reUndoButton = findViewById(R.id.img_reundo);
        reUndoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reundo();
            }
        });
        reUndoButton = findViewById(R.id.img_reundo);
        effectList = findViewById(R.id.effect_list);
        lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
        lockLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(lockLinearLayoutManager);
        // Effect items come from the EffectItemMananger instance for this context.
        adapter = new LongTouchListAdapter(getContext(), EffectItemMananger.getInstance(getContext()));
        effectList.setAdapter(adapter);

        recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tickView = findViewById(R.id.tick_view);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (state != RecyclerView.SCROLL_STATE_IDLE) {
                    if (videoProject != null) {
                        // Adding each dx keeps nowMove an absolute offset; programmatic scrolls
                        // elsewhere update nowMove themselves.
                        nowMove += dx;

                        // Example: with a show-part width of 2000 px and nowMove at 500, percent
                        // is 0.25, so a total time of 8000 gives a time of 2000.
                        float percent = ((float) nowMove / (float) previewAdapter.getShowPartWidth());

                        double time = videoProject.getTotalTime() * percent;
                        // This clamps a scroll to the very end to the last valid time, so a total
                        // of 8000 reports 7999.
                        if (time >= videoProject.getTotalTime()) {
                            time = videoProject.getTotalTime() - 1;
                        }
                        nowTime = (int) time;
                        if (listener != null) {
                            int f = videoProject.getFrameNumber(nowTime);
                            listener.moveFrameNumber(f);
                            String tm = videoProject.formatTime((double)nowTime);
                            listener.moveNowTime(tm);
                        }
                    }
                }
                // The tick ruler and part-time bar sit outside the list, so shifting their left
                // margins by -dx keeps them aligned with the thumbnails on every scroll, idle or
                // not.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tickView.getLayoutParams();
                layoutParams.leftMargin -= dx;
                tickView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) partTimeView.getLayoutParams();
                layoutParams1.leftMargin -= dx;
                partTimeView.setLayoutParams(layoutParams1);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }
        });
    }

    /**
     * Recomputes the time from nowMove with the same formula and clamp as onScrolled, and stores
     * it in nowTime.
     */
    public long getThisTime() {
        float percent = ((float) nowMove / (float) previewAdapter.getShowPartWidth());
        double time = videoProject.getTotalTime() * percent;
        if (time >= videoProject.getTotalTime()) {
            time = videoProject.getTotalTime() - 1;
        }
        nowTime = (int) time;
        return nowTime;
    }


    /**
     * Binds the sequence, rebuilds the thumbnail strip and the overlays, and positions everything
     * at the given time.
     */
    public void setData(ClipSequence videoProject, long time, final int count) {
        this.videoProject = videoProject;
        this.nowTime = time;
        previewAdapter = new PreviewAllPartAdapter(getContext(), videoProject);
        recyclerView.setAdapter(previewAdapter);

        // This inverts the scroll mapping: time 2000 of 8000 on a 2000 px strip gives nowMove 500.
        // The scroll itself is posted so that it runs after the new adapter is attached.
        float percent = (float) time / (float) videoProject.getTotalTime();
        nowMove = Math.round(previewAdapter.getShowPartWidth() * percent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime(videoProject.getTotalTime());

        partTimeView.setTotalTime(Math.round(videoProject.getTotalTime()));

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Eight thumbnails per clip count; setThumbCount recomputes the offset and resizes
                // the overlays.
                setThumbCount(count * 8);
            }
        });
        // Parts later added to or deleted from the sequence are mirrored into the part-time bar.
        videoProject.setPartChangeListener(new ClipSequence.PartChangeListener() {
            @Override
            public void onAddPart(ClipPart part) {
                partTimeView.addPart(part);
            }

            @Override
            public void onDelPart(ClipPart part) {
                partTimeView.delPart(part);

            }
        });
        // The bar is seeded from existing effects and image parts only while it is empty, so
        // calling setData again does not add them twice.
        if (partTimeView.getPartListSize() == 0 && (videoProject.getEffects().size() > 0 || videoProject.getImagePartCount() > 0)) {
            for (Effect part : videoProject.getEffects()) {
                partTimeView.addPart(part);
            }
            for (ClipPart part : videoProject.getImageParts()) {
                partTimeView.addPart(part);
            }
        }
        updataUR();
        // nowMove already matches time here, so this call updates the bar's play time without
        // scrolling further.
        setProgress(time);
    }

    /**
     * Moves the strip forward to match playback. It scrolls only when the target is at least 1 px
     * beyond nowMove, so earlier times update just the part-time bar. Example: width 2000, total
     * 8000, time 2010 gives move 502.5, s = 3, and nowMove becomes 503.
     */
    public void setProgress(double time) {
        if (previewAdapter == null) {
            return;
        }
        float percent = (float) (time / videoProject.getTotalTime());
        partTimeView.setPlayTime((long)time);
        float move = previewAdapter.getShowPartWidth() * percent;
        if (move - nowMove >= 1) {
            int s = Math.round(move - nowMove);
            recyclerView.scrollBy(s, 0);
            nowMove += s;
        }
    }

    public void setListener(EffectViewListener listener) {
        this.listener = listener;
    }

    public interface EffectViewListener {
        void back();

        void moveFrameNumber(int frameNumber);

        void moveNowTime(String str);

        void undo();

        void reundo();
    }

    /**
     * Scrolls back by the whole accumulated offset so that the strip returns to time 0.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public void release() {
        previewAdapter.release();
        adapter.release();
    }

    public void setFilterOnItemTouchListener(OnItemTouchListener listener) {
        if (adapter != null) {
            adapter.setOnItemTouchListener(listener);
        }
    }

    public void setScrollEnabled(boolean enable) {
        lockLinearLayoutManager.setScrollEnabled(enable);
    }

    /**
     * Overlay sizes depend on the view's size, so they are recomputed on a posted message after
     * each size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    /**
     * Gives the preview adapter a new thumbnail count and reattaches it. nowMove is recomputed
     * from nowTime against the adapter's current show-part width, and a posted message applies the
     * scroll and resizes the overlays.
     */
    public void setThumbCount(final int count) {
        if (previewAdapter == null) return;
        previewAdapter.setThumbCount(count);
        recyclerView.setAdapter(previewAdapter);

        float percent = (float) nowTime / (float) videoProject.getTotalTime();
        nowMove = Math.round(previewAdapter.getShowPartWidth() * percent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                iniTickView();
            }
        });
    }

    /**
     * Sizes both overlays to the show-part width and places their left edge at the strip's left
     * fill minus the offset. Example: left fill 540 and nowMove 500 give a margin of 40.
     */
    private void iniTickView() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tickView.getLayoutParams();
        if (previewAdapter == null) return;
        layoutParams.width = previewAdapter.getShowPartWidth() ;
        layoutParams.leftMargin = previewAdapter.getLeftFillWidth() - nowMove;
        tickView.setLayoutParams(layoutParams);


        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) partTimeView.getLayoutParams();
        layoutParams1.width = previewAdapter.getShowPartWidth() ;
        layoutParams1.leftMargin = previewAdapter.getLeftFillWidth() - nowMove;
        // The part-time bar also receives the width directly, besides its layout width.
        partTimeView.setViewWidth(previewAdapter.getShowPartWidth());
        partTimeView.setLayoutParams(layoutParams1);
    }

    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setDelBtnVisible() {
    }

    public void setDelBtnGone() {
    }

    /**
     * Returns the part selected in the part-time bar, cast to ClipPart.
     */
    public ClipPart getSeletDelPart() {
        return (ClipPart) partTimeView.getSelectPart();
    }

    /**
     * Redrawing the panel also redraws the part-time bar.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        partTimeView.invalidate();
    }

    /**
     * Clears the part-time bar, refills it from the sequence's effects and image parts, and
     * redraws it.
     */
    public void updataView() {
        partTimeView.ClearPartList();
        if (partTimeView.getPartListSize() == 0 && (videoProject.getEffects().size() > 0 || videoProject.getImagePartCount() > 0)) {
            for (Effect part : videoProject.getEffects()) {
                Log.e("TAG", " FSDAAFSDFSDFSD0");

                partTimeView.addPart(part);
            }
            for (ClipPart part : videoProject.getImageParts()) {
                partTimeView.addPart(part);
                Log.e("TAG", " FSDAAFSDFSDFSD1");

            }
        }
        partTimeView.invalidate();
    }

    /**
     * Sets undo and redo from the current draft, whose index counts from 1. Example: with 3
     * drafts, index 2 enables both buttons, while index 3 disables redo. With no draft, the
     * buttons are left as they are.
     */
    public void updataUR() {
        ProjectDraft projectDraft = ProjectDraftHolder.GetProjectDraft();
        if (projectDraft != null) {
            if (projectDraft.getNowDraftIndex() == 1) {
                undoButton.setEnabled(false);
                undoButton.setImageResource(R.mipmap.img_top_undo_no);
            } else {
                undoButton.setEnabled(true);
                undoButton.setImageResource(R.drawable.btn_undo_operation_selector);
            }
            if (projectDraft.getDraftCount()== 1) {
                reUndoButton.setEnabled(false);
                reUndoButton.setImageResource(R.mipmap.img_top_redo_no);
            } else  if (projectDraft.getNowDraftIndex() < projectDraft.getDraftCount()) {
                reUndoButton.setEnabled(true);
                reUndoButton.setImageResource(R.drawable.btn_reundo_operation_selector);
            } else if (projectDraft.getNowDraftIndex() == projectDraft.getDraftCount()) {
                reUndoButton.setEnabled(false);
                reUndoButton.setImageResource(R.mipmap.img_top_redo_no);
            }
        }
    }
}
