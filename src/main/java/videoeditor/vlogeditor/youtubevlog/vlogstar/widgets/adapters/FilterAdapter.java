/*
 * Shows the filters held by the FilterItemMananger singleton as icon-and-name cells, marking one
 * as selected with a check mark and an intensity control. A tap moves the selection through
 * setSelectedPos and then calls OnItemClickListener. Tapping the already selected filter, unless
 * it is at position 0, toggles a seek bar through OnShowSeekBarListener. selectedPos is static, so
 * every instance shares it; IniSelectedPos can set it without a redraw.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.FilterItemMananger;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;
    private OnShowSeekBarListener showSeekBarListener;
    private boolean seekBarIsOpen = false;
    private FilterItemMananger itemMananger;
    private Context mContext;
    /**
     * Static, so the value is shared by every FilterAdapter and outlives any single adapter; it
     * starts at 0.
     */
    private static int selectedPos;
    private boolean isCreate = true;
    private List<MyHolder> holderList;
    private boolean isVignetting;

    class MyHolder extends RecyclerView.ViewHolder {
        private View layout;
        private ImageView item;
        private ImageView selected;
        private FrameLayout titleBg;
        private TextView name;
        private View concentrationLayout;

        public MyHolder(View view) {
            super(view);
            layout = view;
            this.item = view.findViewById(R.id.effect_item);
            this.selected = view.findViewById(R.id.effect_selected);
            this.titleBg = view.findViewById(R.id.effect_item_title_bg);
            this.name = view.findViewById(R.id.effect_name);
            concentrationLayout = view.findViewById(R.id.concentration_regulation_layout);
        }
    }

    public FilterAdapter(Context context, boolean isVignetting) {
        mContext = context;
        itemMananger = FilterItemMananger.getInstance(context);
        holderList = new ArrayList<>();
        this.isVignetting = isVignetting;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect and no layout params come from the XML,
        // so they are set on the next line.
        view = mLayoutInflater.inflate(R.layout.layout_filter_item, null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        MyHolder myHolder = new MyHolder(view);
        holderList.add(myHolder);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final MyHolder itemHolder = ((MyHolder) holder);

        RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // The first two cells get a 20dp left margin and the rest get 10dp.
        if (pos <= 1) {
            param.leftMargin = DensityUtil.dpToPx(holder.itemView.getContext(), 20);
        } else {
            param.leftMargin = DensityUtil.dpToPx(holder.itemView.getContext(), 10);
        }
        itemHolder.layout.setLayoutParams(param);


        // Recycles the bitmap the reused image view was showing before the new icon is set.
        BitmapUtils.recycle(itemHolder.item);
        FilterRes res = (FilterRes) itemMananger.getRes(pos);
        itemHolder.item.setImageBitmap(res.getIconBitmap());
        itemHolder.name.setText(res.getName());
        // The FilterRes is stored on the view so that code holding only the view can tell which
        // filter it shows.
        itemHolder.itemView.setTag(res);

        // The listener is recreated on every bind and captures this bind's pos.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPos(pos);
                if (listener != null) {
                    listener.itemClick(holder.itemView, pos);
                }
            }
        });
        if (selectedPos == pos) {
            itemHolder.concentrationLayout.setVisibility(View.VISIBLE);
            itemHolder.selected.setVisibility(View.VISIBLE);
        } else {
            itemHolder.concentrationLayout.setVisibility(View.GONE);
            itemHolder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    public void setSelectedPos(int pos) {
        int temp = selectedPos;

        // tapping the selected filter again toggles the seek bar
        if (selectedPos == pos && selectedPos != 0) {
            if (showSeekBarListener != null) {
                seekBarIsOpen = !seekBarIsOpen;
                showSeekBarListener.onShow(seekBarIsOpen, pos);
            }
        } else {
            // seekBarIsOpen can only turn true through the branch above, which requires a
            // listener.
            if (seekBarIsOpen) {
                showSeekBarListener.onShow(false, pos);
            }
            seekBarIsOpen = false;
        }
        selectedPos = pos;
        // Redraws the new and old cells; when the same cell is tapped again, that index is
        // notified twice.
        notifyItemChanged(selectedPos);
        notifyItemChanged(temp);
    }

    public static int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Sets the selection without notifying the adapter, so only cells bound afterwards reflect it.
     */
    public static void IniSelectedPos(int pos) {
        selectedPos = pos;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public void setShowSeekBarListener(OnShowSeekBarListener listener) {
        this.showSeekBarListener = listener;
    }

    public interface OnShowSeekBarListener {
        void onShow(boolean isOpen, int pos);
    }

    public interface OnItemClickListener {
        void itemClick(View view, int pos);

        void onClickVignette(View view);
    }

}
