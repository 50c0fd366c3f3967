/*
 * Bottom bar that lists the filter choices from FilterItemMananger in a horizontal RecyclerView
 * through FilterAdapter, with a Back button and an apply-to-all-videos toggle that is hidden when
 * isOnePart is set. The code-side constructor stores its flags before initLayout. initLayout reads
 * them to preselect the entry whose GPU filter type matches thisFilterType and to show or hide the
 * toggle. Item clicks and Back clicks go to listeners set by the owner. Toggling reports the new
 * state and the selected position through SelectAllListener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.FilterItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.FilterAdapter;

/**
 * filter底部bar
 */
public class FilterBar extends FrameLayout {

    private FrameLayout btnBack;
    private RecyclerView filterList;
    private FilterAdapter adapter;
    private LinearLayout selectVideo;
    /**
     * Whether the filter goes to all videos; flipped by the toggle or set by setSelectAllVideo,
     * with the check icon kept in step.
     */
    private boolean isSelectAllVideo = false;
    private GPUFilterType thisFilterType;
    /**
     * When true, the toggle is hidden and setSelectAllVideo ignores calls.
     */
    private boolean isOnePart;
    private boolean isVignetting;

    /**
     * XML inflation leaves thisFilterType null and isOnePart false, so the toggle shows and only
     * an entry whose filter type is null would be preselected.
     */
    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public FilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public FilterBar(Context context, boolean isVignetting,boolean isSelectAllVideo,boolean isOnePart, GPUFilterType thisFilterType) {
        super(context);
        this.isOnePart = isOnePart;
        this.isVignetting = isVignetting;
        this.isSelectAllVideo = isSelectAllVideo;
        this.thisFilterType = thisFilterType;
        initLayout();
    }

    private void initLayout() {
        // Setting a null listener still marks the bar clickable, so taps on its empty areas are
        // taken by the bar.
        setOnClickListener(null);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_effect_filter_bar, this, true);

        btnBack = findViewById(R.id.btn_back);
        filterList = findViewById(R.id.filter_list);
        selectVideo = findViewById(R.id.select_all_video);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);

        adapter = new FilterAdapter(getContext(), isVignetting);
        // Scans every resource; if several share thisFilterType, the last match stays selected.
        for (int i = 0; i < FilterItemMananger.getInstance(getContext()).getCount(); i++) {
            FilterRes res = (FilterRes) FilterItemMananger.getInstance(getContext()).getRes(i);
            if (thisFilterType == res.getGpuFilterType()) {
                adapter.setSelectedPos(i);
            }
        }
        filterList.setAdapter(adapter);
        adapter.setShowSeekBarListener((show, position) -> {
        });

        if (isOnePart){
            selectVideo.setVisibility(GONE);
        }else {
            selectVideo.setVisibility(VISIBLE);
            selectVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, redraws the icon and reports the new state along with the
                    // adapter's current selection.
                    isSelectAllVideo = !isSelectAllVideo;
                    ((ImageView) findViewById(R.id.img_effect_filter_select))
                            .setImageResource(isSelectAllVideo ? R.mipmap.img_choose : R.mipmap.img_notchoose);
                    listener.onSelectAllListener(isSelectAllVideo, adapter.getSelectedPos());
                }
            });
            ((ImageView) findViewById(R.id.img_effect_filter_select))
                    .setImageResource(isSelectAllVideo ? R.mipmap.img_choose : R.mipmap.img_notchoose);
        }

    }

    /**
     * 是否选择应用到所有视频
     *
     * @return
     */
    public boolean isSelectAllVideo() {
        return isSelectAllVideo;
    }

    /**
     * 设置是否应用到所有视频
     */
    public void setSelectAllVideo(boolean selectAllVideo) {
        // Updates the flag and icon without calling SelectAllListener.
        if (isOnePart){
            return;
        }
        isSelectAllVideo = selectAllVideo;
        ((ImageView) findViewById(R.id.img_effect_filter_select))
                .setImageResource(isSelectAllVideo ? R.mipmap.img_choose : R.mipmap.img_notchoose);
    }

    /**
     * Select all listener.
     */
    public interface SelectAllListener {
        void onSelectAllListener(boolean select, int position);
    }

    private SelectAllListener listener;

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(SelectAllListener listener) {
        this.listener = listener;
    }

    /**
     * Sets back on click listener.
     *
     * @param listener the listener
     */
    public void setBackOnClickListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }

    /**
     * Sets filter on item click listener.
     *
     * @param listener the listener
     */
    public void setFilterOnItemClickListener(FilterAdapter.OnItemClickListener listener) {
        if (null != adapter) {
            adapter.setOnItemClickListener(listener);
        }
    }

    /**
     * Sets select pos.
     *
     * @param position the position
     */
    public void setSelectPos(int position) {
        // Marks the entry selected and scrolls the list until it is in view.
        if (null != adapter) {
            adapter.setSelectedPos(position);
            filterList.smoothScrollToPosition(position);
        }
    }
}
