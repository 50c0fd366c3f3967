/*
 * Shows the selected videos as a row of fixed-size thumbnail cells, each with a delete button,
 * with a blank spacer cell before and after them. Adapter positions are shifted by one. Position 0
 * is the head spacer (type 3), positions 1..n show seletItems[position - 1] (type 1), and position
 * n + 1 is the end spacer (type 2). Thumbnails load asynchronously through ThumbnailCache, and the
 * image view's tag ties each load to the item that started it. A tap on delete is only reported to
 * OnItemDelClikListener as a list index, while additions and replacements go through the add
 * methods, each of which refreshes the whole list.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CircleImageView;

public class GallerySeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Index i of this list is drawn at adapter position i + 1, and getSeletItems hands out this
     * same list.
     */
    private List<VideoItemInfo> seletItems;

    /**
     * Set through setDelClikListener; a delete tap calls it without a null check, so it must be
     * set before any delete button can be pressed.
     */
    private OnItemDelClikListener delClikListener;
    private List<Map<Integer, Bitmap>> bitmapList;

    public GallerySeletedAdapter(Context context) {
        this.context = context;
        seletItems = new ArrayList<>();
        bitmapList = new ArrayList<>();
    }

    /**
     * Maps the types from getItemViewType: 1 is a video cell, 2 is the end spacer and 3 is the
     * head spacer.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View seletMyHolder = View.inflate(context, R.layout.item_gallery_seleted, null);
            // Video cell is 66dp wide (46 + 20) and 80dp tall, converted to pixels for the current
            // density.
            seletMyHolder.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 46 + 20), DensityUtil.dip2px(context, 80)));
            return new MyHolder(seletMyHolder);
        } else if (viewType == 2) {
            View endView = new View(context);
            return new EndHolder(endView);
        } else if (viewType == 3) {
            View endView = new View(context);
            return new HeadHolder(endView);
        }
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Turns the adapter position into a list index, e.g. position 3 reads seletItems[2];
        // spacers are not MyHolder, so their index (-1 for the head) is never used.
        final int pos = position - 1;
        if (holder instanceof MyHolder) {
            final VideoItemInfo item = seletItems.get(pos);

            final MyHolder myHolder = (MyHolder) holder;
            if (item != null) {
                // Clears the old bitmap so a recycled cell does not show the previous video while
                // the new thumbnail loads, and tags the view with the item being loaded.
                myHolder.icon.setImageBitmap(null);
                myHolder.icon.setTag(item);
                ThumbnailCache.getInstance()
                        .loadThumbnail(PlayerSettings.context, item.getPath(), (bitmap, fromCache) -> {
                            if (bitmap == null || bitmap.isRecycled()) return;
                            // The holder may have been rebound to another item since the load began.
                            if (myHolder.icon.getTag() != item) return;
                            myHolder.icon.setImageBitmap(bitmap);
                        });

                myHolder.btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the list index captured when this cell was bound, not the adapter
                        // position.
                        GallerySeletedAdapter.this.delClikListener.onItemDelListener(pos);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//第一个
            return 3;
        } else if (position - 1 >= seletItems.size()) {//到最后一个的时候显示
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the head and end spacers, so an empty list still yields 2.
        return seletItems.size() + 2;
    }

    /**
     * Returns a new ARGB_4444 bitmap of the same size with corners rounded by roundPx. It first
     * draws an opaque rounded rectangle as a mask, then SRC_IN keeps the source pixels only where
     * that mask is.
     */
    private Bitmap bimapRound(Bitmap bitmap, float roundPx) {
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(roundBitmap);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        // Starts fully transparent so pixels outside the rounded rectangle stay transparent after
        // the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    public void addVideoItemInfo(VideoItemInfo videoItemInfo) {
        seletItems.add(videoItemInfo);
        notifyDataSetChanged();
    }

    /**
     * Replaces every entry whose id equals the given item's id, including duplicates; when nothing
     * matches the list is unchanged but still redrawn.
     */
    public void addIndexVideoItemInfo(VideoItemInfo videoItemInfo) {
        if (seletItems != null && seletItems.size() > 0) {
            for (int i = 0; i < seletItems.size(); i++) {
                if (seletItems.get(i).getId() == videoItemInfo.getId()) {
                    seletItems.set(i, videoItemInfo);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<VideoItemInfo> getSeletItems() {
        return seletItems;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public View btnDel;

        public MyHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            btnDel = itemView.findViewById(R.id.btn_seleted_del);
            icon.setClipOutLines(true);
            // Clips the thumbnail to 3dp rounded corners.
            icon.setClipRadius(DensityUtil.dip2px(context, 3));
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {
        public EndHolder(View itemView) {
            super(itemView);
            // End spacer is 86dp wide (56 + 20 + 10) and matches the 80dp cell height.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 56 + 20 + 10), DensityUtil.dip2px(context, 80)));
        }
    }

    public class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
            // Head spacer is 27dp wide (17 + 10).
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(context, 17 + 10), DensityUtil.dip2px(context, 80)));
        }
    }

    public void setDelClikListener(OnItemDelClikListener delClikListener) {
        this.delClikListener = delClikListener;
    }

    public interface OnItemDelClikListener {
        /**
         * Receives a seletItems index, not an adapter position.
         */
        void onItemDelListener(int id);
    }
}
