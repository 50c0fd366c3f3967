/*
 * Shows a grid of canvas background colors, eight to a row, and passes color picks through the
 * adapter to an OnClickResListener. A separate back button takes its own click listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.BgColorAdapter;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.OnClickResListener;

/**
 * 画布颜色
 */

public class VideoBgViiew extends FrameLayout {
    private RecyclerView recyclerView;
    private BgColorAdapter bgAdapter;
    private OnClickResListener resListener;
    private FrameLayout back;

    public VideoBgViiew(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bg,this,true);
        recyclerView = findViewById(R.id.recycler_view);
        back = findViewById(R.id.btn_back);
        // Must run during construction, because setBgListener hands the listener to the adapter
        // created here.
        buildBgView();
    }


    /**
     * Passing null stores null here but leaves any listener already on the adapter in place.
     */
    public void setBgListener(OnClickResListener resListener) {
        this.resListener = resListener;
        if (this.resListener != null) {
            bgAdapter.setBgListener(this.resListener);
        }
    }

    private void buildBgView(){
        GridLayoutManager layoutManager =new GridLayoutManager(getContext(),8);
        recyclerView.setLayoutManager(layoutManager);
        bgAdapter =new BgColorAdapter(getContext());

        recyclerView.setAdapter(bgAdapter);
    }

    /**
     * back comes from btn_back in the inflated layout, so this works at any time after
     * construction.
     */
    public void setBackOnClickListener(OnClickListener backOnClickListener) {
        back.setOnClickListener(backOnClickListener);
    }
}
