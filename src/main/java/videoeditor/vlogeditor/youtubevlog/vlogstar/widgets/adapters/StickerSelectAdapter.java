/*
 * Shows the icons of one VideoStickerManager in fixed-height cells and reports taps through an
 * AdapterView.OnItemClickListener. Every holder created is kept in holders so clearAll can free
 * its icon. Each bind first passes the holder's previous icon to BitmapUtils.recycleImageView and
 * then sets the new one.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.VideoStickerManager;

/**
 * Icons of one sticker group; a tap reports the position (= the manager's index).
 */
public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.IconHolder> {
    private final Context context;
    private final VideoStickerManager manager;
    private final int itemHeight;
    /**
     * Grows by one for each holder the RecyclerView creates, and is emptied only by clearAll.
     */
    private final List<IconHolder> holders = new ArrayList<>();
    private AdapterView.OnItemClickListener listener;

    public StickerSelectAdapter(Context context, VideoStickerManager manager) {
        this.context = context;
        this.manager = manager;
        itemHeight = DensityUtil.dip2px(context, 74f);
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sticker_icon_item, parent, false);
        // The inflated params are replaced: full width and a fixed 74dp height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        IconHolder holder = new IconHolder(view);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final IconHolder holder, int position) {
        // A reused holder still shows the icon it was last bound to, which goes to
        // recycleImageView before the new icon is set.
        BitmapUtils.recycleImageView(holder.icon);
        holder.icon.setImageBitmap(manager.getRes(position).getIconBitmap());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not when the item was bound. It
                    // is passed as both position and id, with a null parent. It can be
                    // RecyclerView.NO_POSITION (-1) while the item is being removed.
                    int pos = holder.getAdapterPosition();
                    listener.onItemClick(null, v, pos, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Without a manager the list is empty.
        return manager == null ? 0 : manager.getCount();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Frees the icons of every holder made. */
    public void clearAll() {
        for (IconHolder holder : holders) {
            BitmapUtils.recycleImageView(holder.icon);
        }
        // Holders still attached to the RecyclerView are no longer tracked after this, so a later
        // clearAll reaches only holders created afterwards.
        holders.clear();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
        }
    }
}
