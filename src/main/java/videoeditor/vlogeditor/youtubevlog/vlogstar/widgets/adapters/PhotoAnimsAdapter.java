/*
 * Shows the animation choices held by the PhotoAnimManager singleton as square cells one sixth of
 * the screen wide, for example 180px on a 1080px screen. Each cell shows the selected or normal
 * icon of its VideoAnimRes, plus a badge when the resource has a buy material. A tap moves
 * selectedPos, redraws the old and new cells and hands the resource to the listener.
 * setSelectedPos lets the caller move or clear the highlight.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.bitmap.BitmapUtils;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.PhotoAnimManager;

public class PhotoAnimsAdapter extends RecyclerView.Adapter {
    private Context context;
    private PhotoAnimManager animsManager;
    PhotoAnimsAdapterListener listener;
    private List<MyHolder> holderList;

    private int itemSize;

    /**
     * Starts at 0, so the first item is drawn as selected until setSelectedPos changes it.
     */
    private int selectedPos;

    public PhotoAnimsAdapter(Context context) {
        this.context = context;
        animsManager = PhotoAnimManager.getInstance(context);

        holderList = new ArrayList<>();
        itemSize = DensityUtil.getScreenWidth(context) / 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_trans_item, null, true);
        v.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        MyHolder holder = new MyHolder(v);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MyHolder myHolder = (MyHolder) holder;
        // Frees the bitmap from the holder's previous binding before the icon for position i is
        // set.
        BitmapUtils.recycleImageView(myHolder.item);
        VideoAnimRes res = (VideoAnimRes) animsManager.getRes(i);
        if (selectedPos == i) {
            myHolder.item.setImageBitmap(res.getSelectedIcon());
        } else {
            myHolder.item.setImageBitmap(res.getIconBitmap());
        }
        myHolder.itemView.setTag(res);
        myHolder.linearLayout.removeAllViews();
        myHolder.itemView.setOnClickListener(v -> {
            // Without a listener a tap does nothing, not even moving the highlight.
            if (listener != null) {
                int tempP = selectedPos;
                selectedPos = i;
                notifyItemChanged(tempP);
                notifyItemChanged(i);
                listener.onSelectAnim(res);
            }
        });

        // The badge icon depends on the buy material's isLook flag; resources without one hide the
        // badge but keep its space.
        if (res.getBuyMaterial() != null) {
            myHolder.vipp.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()) {
                myHolder.vipp.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            } else {
                myHolder.vipp.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        } else {
            myHolder.vipp.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return animsManager.getCount();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private LinearLayout linearLayout;
        private ImageView vipp;

        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.img_trans_icon);
            linearLayout = itemView.findViewById(R.id.trans_ll);
            vipp = itemView.findViewById(R.id.image_vipp);
        }
    }

    public interface PhotoAnimsAdapterListener {
        void onSelectAnim(VideoAnimRes res);
    }

    public void setListener(PhotoAnimsAdapterListener listener) {
        this.listener = listener;
    }

    public void setSelectedPos(int selectedPos) {
        int tempP = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(tempP);
        // Passing -1 clears the highlight, and then only the old cell is redrawn.
        if (this.selectedPos != -1) {
            notifyItemChanged(selectedPos);
        }
    }
}
