/*
 * Lists canvas shape choices in a RecyclerView, with each item sized from its CanvasScale width
 * and height. The constructor finds the tallest scale, and every item is that tall, with its frame
 * pinned to the bottom centre so icons of different shapes line up along their bottoms. Selection
 * is one static index shared by all instances. A tap with a listener set moves it through
 * setSeletPos, which redraws the old and new items, and then reports the scale and position.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoCanvasView;

public class CanvasAdapter extends RecyclerView.Adapter<CanvasAdapter.ItemHolder> {

    private Context context;
    private static int seletPos=0;
    public List<VideoCanvasView.CanvasScale> scales;
    /**
     * Height of the tallest scale passed to the constructor; it stays 0 for an empty list and is
     * not recomputed if the public scales list changes later.
     */
    private int maxHeight;
    private OnItemClickListener listener;

    public CanvasAdapter(Context context, List<VideoCanvasView.CanvasScale>scales){
        this.context=context;
        this.scales=scales;
        // Example: heights 100, 160 and 120 leave maxHeight at 160.
        for (VideoCanvasView.CanvasScale scale:scales){
            if(scale.height>maxHeight){
                maxHeight=scale.height;
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(context, R.layout.item_video_canvas,null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final VideoCanvasView.CanvasScale canvasScale=scales.get(position);
        ImageView image=holder.image;
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    setSeletPos(position);
                    listener.onItemClick(canvasScale,position);
                }
            }
        });
        // Video scales show a bitmap and caption. Resource icons clear the text so a reused holder
        // keeps no stale caption.
        if(canvasScale.isVideoScale){
            image.setImageBitmap(canvasScale.videoIcon);
            holder.text.setText(canvasScale.showText);
        }else {
            image.setImageResource(canvasScale.iconSrc);
            holder.text.setText(null);
        }
        // The selected item is marked by the mask overlay for a video scale and by the image's
        // selected state otherwise; unselected items clear both marks.
        if(position==seletPos){
            if(canvasScale.isVideoScale){
                holder.mask.setVisibility(View.VISIBLE);
                holder.image.setSelected(false);
            }else {
                holder.image.setSelected(true);
                holder.mask.setVisibility(View.GONE);
            }
        }else {
            holder.mask.setVisibility(View.GONE);
            holder.image.setSelected(false);
        }
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(canvasScale.width,canvasScale.height);
        lp.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        holder.layout.setLayoutParams(lp);
        // The item's width is the frame width plus 15 dp of spacing, and its height is maxHeight,
        // so shorter frames sit at the bottom of equal-height items.
        RecyclerView.LayoutParams itemParams=new RecyclerView.LayoutParams(canvasScale.width+ DensityUtil.dip2px(context,15f),maxHeight);
        holder.itemView.setLayoutParams(itemParams);
    }

    @Override
    public int getItemCount() {
        return scales.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        ImageView image;
        TextView text;
        View mask;
        View layout;
        public ItemHolder(View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);
            text=itemView.findViewById(R.id.text);
            mask=itemView.findViewById(R.id.mask);
            layout=itemView.findViewById(R.id.layout);

        }
    }

    public interface OnItemClickListener{
        void onItemClick(VideoCanvasView.CanvasScale scale, int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSeletPos(int selectPosition) {
        int lastPos=this.seletPos;
        this.seletPos = selectPosition;
        // The old index is checked against the count because the static value may come from an
        // instance with more items. The new index is notified without a check, so it must lie in
        // range.
        if(lastPos<getItemCount()){
            notifyItemChanged(lastPos);
        }
        notifyItemChanged(seletPos);
    }
}
