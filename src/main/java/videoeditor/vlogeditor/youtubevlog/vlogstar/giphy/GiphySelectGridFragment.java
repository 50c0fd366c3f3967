/*
 * Shows Giphy stickers from a GiphyAssetsManager in a five-column grid and forwards taps,
 * deletions and search requests to an outside listener. initData must supply the manager before
 * onCreateView, because the adapter is bound to it there. At creation and after each delete or
 * search callback, a hint text and logo are shown only when the adapter holds at most one item.
 * clearBitmapMemory releases the adapter and detaches it from the grid, after which
 * removeDataGiphySticker does nothing.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.giphy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.giphy.resources.GiphyAssetsManager;
import com.fentalix.giphy.widgets.adpter.GiphyStickerSelectAdapter;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerSelectGridFragment;

public class GiphySelectGridFragment extends Fragment {

    private RecyclerView recyclerView ;
    private GiphyStickerSelectAdapter adapter;
    private TextView diy_txt;
    private ImageView giphy_logo;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private GiphyAssetsManager manager;

    public void initData(GiphyAssetsManager manager) {
        this.manager = manager;
        // The manager must not be null, since getCount is called on it right away.
        Log.i("manager", "initData: " + manager.getCount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.giphy_sticker_grid_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        diy_txt = rootView.findViewById(R.id.giphy_txt);
        giphy_logo = rootView.findViewById(R.id.giphy_logo);



        // This local shadows the manager field, which is why the field is reached through
        // this.manager in the rest of the method.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 5);

        recyclerView.setLayoutManager(manager);


        adapter = new GiphyStickerSelectAdapter(getContext());
        // Binds the adapter to the manager given to initData; if initData has not run yet, the
        // adapter gets null.
        adapter.setSelectViewHolder(this.manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(int position) {
                if(listener != null){
                    // Adapter positions are one ahead of the manager's resources, so position 1
                    // maps to resource 0.
                    listener.onTemplateIconItemClick(GiphySelectGridFragment.this.manager.getRes(position-1));
                }
            }

            @Override
            public void onItemDelBtnClick(int position){
                if(listener != null){
                    listener.onItemDelBtnClick(position);
                }
                // Visibility is rechecked after the listener call; an adapter with one item or
                // fewer counts as empty.
                if(adapter.getItemCount() > 1){
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGiphySearchClick(){
                if(listener != null){
                    listener.onGiphySearchClick();
                }

                if(adapter.getItemCount() > 1){
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }
        });



        if(adapter.getItemCount() > 1){
            diy_txt.setVisibility(View.GONE);
            giphy_logo.setVisibility(View.GONE);
        }else{
            diy_txt.setVisibility(View.VISIBLE);
            giphy_logo.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * The listener may be left null; every callback checks before forwarding.
     */
    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
        this.listener = listener;
    }



    public enum MusicType{
        GIPHY,
    }


    public void removeDataGiphySticker(int position) {
        if(adapter != null){
            adapter.removeData(position);
        }
    }

    /**
     * adapter is nulled after clearing, so later removeDataGiphySticker calls are skipped, and a
     * new onCreateView is needed to show stickers again.
     */
    public void clearBitmapMemory(){
        if(adapter != null){
            adapter.clearAll();
        }
        adapter = null;

        if(recyclerView != null){
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }
}
