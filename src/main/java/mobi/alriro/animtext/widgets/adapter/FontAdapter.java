/*
 * Lists every typeface of InstaTextView.getTfList() as a sample text item and keeps one selected
 * position. Both the item count and each item's typeface come from that static list, so position i
 * is font i. A tap stores the position through setSelection, which rebinds all items to move the
 * highlight, and then passes the position to the listener.
 */
package mobi.alriro.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.alriro.animtext.R;
import mobi.alriro.lib.instatextview.textview.InstaTextView;

/**
 * Grid of the fonts, in the order of InstaTextView.getTfList(), each shown as a sample in its own
 * typeface. A tap selects the font and reports its position in that list.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemPositionListener {
        void onItemPosition(int position);
    }

    private Context context;
    private OnItemPositionListener listener;
    /**
     * -1 leaves every item unselected until setSelection is called or an item is tapped.
     */
    private int selection = -1;

    public FontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView item = new TextView(context);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        item.setTextSize(18);
        item.setText(R.string.anim_font_sample);
        item.setBackgroundResource(R.drawable.anim_option_bg);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density));
        int margin = (int) (3 * density);
        params.setMargins(margin, margin, margin, margin);
        item.setLayoutParams(params);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to wrap
        // the item.
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        item.setTypeface(InstaTextView.getTfList().get(position));
        item.setSelected(position == selection);
        item.setOnClickListener(v -> {
            // The position is read from the holder when the tap happens, not from the position
            // given at bind time.
            int pos = holder.getAdapterPosition();
            setSelection(pos);
            if (listener != null) {
                listener.onItemPosition(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return InstaTextView.getTfList().size();
    }

    public void setOnItemPositionListener(OnItemPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds all items so the previously selected one loses its highlight.
     */
    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }
}
