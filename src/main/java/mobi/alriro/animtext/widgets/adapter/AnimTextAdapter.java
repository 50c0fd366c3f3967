/*
 * Shows each AnimTextManager entry in a RecyclerView as a small column with its icon and name, and
 * tracks one selected position. Each icon is read from its AnimTextRes once per position and kept
 * in a map, so rebinding does not reload it; release recycles these bitmaps. A tap stores the
 * tapped position and rebinds the whole list to move the highlight. It then reports the entry, and
 * whether that position differed from the previous selection.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;

/**
 * Horizontal list of the animation styles (icon and name) with one selected entry. A tap selects
 * the entry and reports it, with toNext true when the selection changed.
 */
public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.Holder> {

    public interface OnClickAnimTextListener {
        void onClickItem(AnimTextRes animTextRes, boolean toNext);
    }

    private Context context;
    private AnimTextManager manager;
    private OnClickAnimTextListener listener;
    /**
     * -1 means nothing is selected, so the first tap always reports toNext as true.
     */
    private int selectPos = -1;
    /**
     * Icon bitmaps keyed by adapter position, filled lazily in onBindViewHolder and emptied by
     * release.
     */
    private Map<Integer, Bitmap> icons = new HashMap<>();

    public AnimTextAdapter(Context context, AnimTextManager manager) {
        this.context = context;
        this.manager = manager;
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(LinearLayout item, ImageView icon, TextView name) {
            super(item);
            this.icon = icon;
            this.name = name;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (4 * density);
        item.setPadding(pad, pad, pad, pad);
        item.setBackgroundResource(R.drawable.anim_option_bg);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(icon, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(10);
        name.setGravity(Gravity.CENTER);
        item.addView(name);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams((int) (64 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, pad, pad, pad);
        item.setLayoutParams(params);
        return new Holder(item, icon, name);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The manager's entry is cast to AnimTextRes, so every entry the manager returns has to be
        // one.
        final AnimTextRes res = (AnimTextRes) manager.getRes(position);
        Bitmap icon = icons.get(position);
        // The icon is reloaded when the cached one is missing or was recycled, for example after
        // release(), so a bind after freeing still shows an icon.
        if (icon == null || icon.isRecycled()) {
            icon = res.getIconBitmap();
            icons.put(position, icon);
        }
        holder.icon.setImageBitmap(icon);
        holder.name.setText(res.getName());
        holder.itemView.setSelected(position == selectPos);
        holder.itemView.setOnClickListener(v -> {
            // The position is read from the holder at tap time; changed compares it with the
            // selection before setSelectPos overwrites it.
            int pos = holder.getAdapterPosition();
            boolean changed = pos != selectPos;
            setSelectPos(pos);
            // Rebinding every item clears the old highlight and sets the new one through
            // setSelected in onBindViewHolder.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onClickItem((AnimTextRes) manager.getRes(pos), changed);
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    /**
     * Only stores the position; a caller outside the click handler has to refresh the list for the
     * highlight to move.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    public void setListener(OnClickAnimTextListener listener) {
        this.listener = listener;
    }

    /**
     * Frees the icon bitmaps loaded for the list.
     */
    public void release() {
        // Bitmaps that are already recycled are skipped; after the map is cleared, any later bind
        // loads the icons again.
        for (Bitmap bitmap : icons.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        icons.clear();
    }
}
