/*
 * Feeds a RecyclerView with one search-button row at position 0, followed by one row per sticker
 * held by a GiphyAssetsManager. Rows read their bitmaps from the manager through getRes, and
 * clicks reach the OnItemClickListener as adapter positions, not manager indexes. Sticker holders
 * are recorded when they are created, so clearAll can recycle their images. removeData deletes
 * through the manager and then notifies the list.
 */
package com.fentalix.giphy.widgets.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentalix.giphy.resources.GiphyAssetsManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * Position 0 is the search button; saved GIF stickers follow it, so adapter position p maps to
 * manager index p - 1. Same layout as DiyStickerSelectAdapter.
 */
public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of sticker rows; getItemViewType gives it to every position except 0.
     */
    private static final int SELECT_VIEW_HOLDER = 1;
    private static final int SEARCH_BTN_HOLDER = 2;

    private Context context;
    private GiphyAssetsManager manager;
    private OnItemClickListener listener;
    /**
     * Row height is 74dp converted to pixels, and both row types use it.
     */
    private int actualHeight;
    /**
     * Only sticker holders are stored here; the list grows with each created holder until clearAll
     * empties it.
     */
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
        actualHeight = DensityUtil.dip2px(context, 74f);
    }

    /**
     * Supplies the manager that rows read from; until it is set, getItemCount counts only the
     * search row.
     */
    public void setSelectViewHolder(GiphyAssetsManager manager) {
        this.manager = manager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SELECT_VIEW_HOLDER) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_giphy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(v);
            // The holder is kept so clearAll can later free its bitmap.
            holderList.add(holder);
            return holder;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.view_giphy_search_icon_item, parent, false);
        return new SearchBtnHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectViewHolder) {
            SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
            // A reused holder may still show an older sticker, so that bitmap is recycled before
            // the new one is set.
            BitmapUtils.recycleImageView(selectViewHolder.img_icon);
            // Adapter position 1 reads manager index 0, which is the newest sticker after a
            // rescan.
            ImgStickerRes res = (ImgStickerRes) manager.getRes(position - 1);
            selectViewHolder.img_icon.setImageBitmap(res.getDiyIconBitmap());
            selectViewHolder.fl_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The listener receives the adapter position captured at bind time, not
                        // the manager index.
                        listener.onItemClick(position);
                    }
                }
            });
            selectViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemDelBtnClick(position);
                    }
                }
            });
        } else if (holder instanceof SearchBtnHolder) {
            ((SearchBtnHolder) holder).searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGiphySearchClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the search button.
        return position == 0 ? SEARCH_BTN_HOLDER : SELECT_VIEW_HOLDER;
    }

    @Override
    public int getItemCount() {
        // One extra row for the search button, so 3 stickers give 4 rows.
        return manager != null ? manager.getCount() + 1 : 1;
    }

    /**
     * position is an adapter position: removing position 3 removes manager index 2.
     */
    public void removeData(int position) {
        // The manager shrinks first, so the count used below already leaves out the removed
        // sticker.
        manager.removeRes(position - 1);
        notifyItemRemoved(position);
        // Rows after the removed one shift down, and their click listeners hold bind-time
        // positions, so every row is rebound.
        notifyItemRangeChanged(0, manager.getCount() + 1);
    }

    public void clearAll() {
        for (SelectViewHolder holder : holderList) {
            BitmapUtils.recycleImageView(holder.img_icon);
        }
        // Holders are dropped after their images are recycled, so a second call has nothing to
        // free.
        holderList.clear();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDelBtnClick(int position);

        void onGiphySearchClick();
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        ImageView img_icon;
        FrameLayout fl_icon;
        View delBtn;

        SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = itemView.findViewById(R.id.fl_icon);
            img_icon = itemView.findViewById(R.id.img_icon);
            delBtn = itemView.findViewById(R.id.btn_del_item);
            // Each sticker row spans the list width at the fixed height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    class SearchBtnHolder extends RecyclerView.ViewHolder {
        View searchBtn;

        SearchBtnHolder(View itemView) {
            super(itemView);
            // The whole row acts as the search button.
            searchBtn = itemView;
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }
}
