/*
 * Shows one page of stickers as a four-column grid and reports taps to an outside listener. The
 * host must call initData with a VideoStickerManager before the view is created, because
 * onCreateView hands that manager to the adapter. The tapped grid position is then resolved back
 * to a resource through the same manager. clearBitmapMemory runs on destroy and releases the
 * adapter and the recycler's views.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import mobi.alriro.lib.resource.WBRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.VideoStickerManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.StickerSelectAdapter;

public class StickerSelectGridFragment extends Fragment {
    private VideoStickerManager manager;
    private RecyclerView recyclerView;
    private OnStickerIconItemClickListener listener;

    private StickerSelectAdapter adapter;

    /**
     * Of these four callbacks, this fragment only ever invokes onTemplateIconItemClick. The others
     * are part of the contract for other implementers.
     */
    public interface OnStickerIconItemClickListener{
        void onTemplateIconItemClick(WBRes res);
        void onItemDelBtnClick(int location);
        void onItemAddClick();
        void onGiphySearchClick();
    }

    public void initData(VideoStickerManager manager){
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_grid_fragment,container,false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // This local GridLayoutManager shadows the field named manager, which is why the
        // constructor call below and the click handler refer to this.manager explicitly.
        GridLayoutManager manager = new GridLayoutManager(getContext(),4);
        recyclerView.setLayoutManager(manager);
        adapter = new StickerSelectAdapter(getContext(),this.manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener may be attached after the view exists, so it is checked at click
                // time. Taps before it is set are dropped.
                if(listener!=null){
                    // Relies on the adapter positions matching the manager's resource indexes one
                    // to one.
                    listener.onTemplateIconItemClick(StickerSelectGridFragment.this.manager.getRes(position));
                }
            }
        });
        return view;
    }

    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmapMemory();
    }

    /**
     * Can be called more than once: the adapter is nulled after clearAll, so a repeat call skips
     * it. Detaching the adapter before removeAllViews stops the recycler from rebinding views to
     * it.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }
}
