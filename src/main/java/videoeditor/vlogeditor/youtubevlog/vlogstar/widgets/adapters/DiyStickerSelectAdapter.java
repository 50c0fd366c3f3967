/*
 * Displays an add button followed by the user's DIY stickers from DiyStickerAssetsManager, so
 * adapter position p shows resource p - 1. Taps on a sticker, on its delete button or on the add
 * button go to OnItemClickListener with the adapter position. addData and removeData change the
 * manager first and then notify the RecyclerView. Sticker holders are recorded so clearAll can
 * recycle their icons.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.image.BorderImageView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.DiyStickerAssetsManager;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DiyStickerAssetsManager stickrAssetsManager;

    /**
     * View-type codes returned by getItemViewType; they are static but not final.
     */
    private static int SELECT_VIEW_HOLDER = 1;
    private static int ADD_BTN_HOLDER = 2;

    private OnItemClickListener listener;
    /**
     * 74 dp in pixels, used as the fixed row height for both holder types.
     */
    int actualHeight;

    /**
     * Only sticker holders are recorded here, because only they carry bitmaps for clearAll to
     * recycle.
     */
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager stickerAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickerAssetsManager;
        actualHeight=DensityUtil.dip2px(context,74f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type returns null; getItemViewType only ever yields these two.
        if (viewType == SELECT_VIEW_HOLDER) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(v);
            holderList.add(holder);
            return holder;
        } else if (viewType == ADD_BTN_HOLDER) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent, false);
            return new AddBtnHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectViewHolder) {
            SelectViewHolder selectViewHolder = (SelectViewHolder) holder;
            // Recycles the previous icon bitmap first, since the holder may be reused from another
            // position.
            BitmapUtils.recycleImageView(selectViewHolder.img_icon);
            // Shifts past the add button; for example, position 3 reads resource 2. The cast
            // throws ClassCastException if the manager returns any other type.
            ImgStickerRes res = (ImgStickerRes) stickrAssetsManager.getRes(position - 1);
            Bitmap iconBitmap = res.getDiyIconBitmap();
            selectViewHolder.img_icon.setImageBitmap(iconBitmap);
            // Handlers are attached only if a listener is already set at bind time, so set it
            // before the list is shown.
            if (listener != null){
                (selectViewHolder).fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the adapter position, not the resource index; removeData
                        // subtracts the one itself.
                        listener.onItemClick(position);
                    }
                });
                (selectViewHolder).delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        } else if (holder instanceof AddBtnHolder) {
            AddBtnHolder addBtnHolder = (AddBtnHolder) holder;
            // Unlike the sticker rows, the add button checks for a listener at tap time, so a
            // listener set later still works here.
            addBtnHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onItemAddClick();
                }
            });
        }
    }

    // Position 0 holds the add button; stickers follow it.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ADD_BTN_HOLDER;
        } else {
            return SELECT_VIEW_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 stickers give 5 items. Without a manager only the add button is listed.
        return stickrAssetsManager != null ? stickrAssetsManager.getCount() + 1 : 1;
    }

    /**
     * Sets holderList to null afterwards, and onCreateViewHolder adds to it, so call this only
     * once the list is done.
     */
    public void clearAll() {
        for(int i = 0; i < holderList.size(); i++) {
            BitmapUtils.recycleImageView(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView img_icon;
        public FrameLayout fl_icon;
        public FrameLayout delBtn;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = itemView.findViewById(R.id.fl_icon);
            img_icon = itemView.findViewById(R.id.img_icon);
            delBtn = itemView.findViewById(R.id.btn_del_item);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {

        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemAddClick();
        void onItemDelBtnClick(int position);
    }

    /**
     * Signals one insertion at position 1, the first sticker slot. It then rebinds every row from
     * 0 through the new count, so click handlers pick up the shifted positions. Example: after
     * adding a third sticker the range covers positions 0 to 3.
     */
    public void addData() {
        stickrAssetsManager.addRes();
        notifyItemInserted(1);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }

    /**
     * Takes an adapter position and removes resource position - 1; for example, position 2 removes
     * resource 1. The range change then rebinds the remaining rows with their new positions.
     */
    public void removeData(int position) {
        stickrAssetsManager.removeRes(position - 1);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
    }
}
