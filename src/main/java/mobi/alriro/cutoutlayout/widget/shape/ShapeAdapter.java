/*
 * Shows the shape icons from ShapeResLoader in a RecyclerView and keeps one item marked as
 * selected. Each bound row takes its icon and its tag from the loader's resource at that position.
 * A click reports the position and resource to the registered ItemClickListener, then moves the
 * selection, which rebinds only the old and new rows. The item count follows the loader's count.
 */
package mobi.alriro.cutoutlayout.widget.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.resource.ShapeResLoader;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;
    /**
     * Starts at 0, so the first item shows as selected before any click.
     */
    private int selectedIndex = 0;
    private ShapeResLoader resLoader;

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ShapeAdapter(Context context) {
        this.context = context;
        this.resLoader = ShapeResLoader.getInstance(context);
    }

    public ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the next line sets the layout params by hand: 80 dp wide
        // and the full height of the list.
        View view = inflater.inflate(R.layout.item_shape, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(context, 80), RecyclerView.LayoutParams.MATCH_PARENT));

        return new ShapeViewHolder(view);
    }

    public void bindHolder(final ShapeViewHolder holder, final int position) {
        WBRes res = resLoader.getRes(position);
        Bitmap bitmap = res.getIconBitmap();
        holder.image.setImageBitmap(bitmap);
        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected rows
        // stay the same size.
        holder.selectView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setTag(res);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the selection moves, and it gets the resource fetched
                // again from the loader for the position captured at bind time.
                listener.itemClick(holder.itemView, position, resLoader.getRes(position));
                setSelectedPosition(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return resLoader.getCount();
    }

    /**
     * Notifies both the previous and the new index so both rows rebind; when they are equal, the
     * same row is notified twice.
     */
    public void setSelectedPosition(int position) {
        int old = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(old);
        notifyItemChanged(selectedIndex);
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView selectView;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_res);
            selectView = itemView.findViewById(R.id.img_select);
        }
    }

    private ItemClickListener listener;

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void itemClick(View view, int position, WBRes res);
    }
}
