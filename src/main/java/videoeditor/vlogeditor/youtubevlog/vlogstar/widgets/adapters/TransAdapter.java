/*
 * Shows every transition resource held by the TransManager singleton as a row of icons and keeps
 * one selected position, highlighting it with the resource's selected icon. Group resources also
 * draw a row of dots, one per sub-transition, with the current one shown as a larger yellow dot.
 * Tapping the selected group again moves it to its next sub-transition. Every accepted tap
 * repaints the affected rows and passes the resource to the registered listener. A badge shows the
 * purchase state of resources that carry buy material.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.TransGroupRes;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.TransManager;

public class TransAdapter extends RecyclerView.Adapter{

    public interface TransAdapterListener{
        void onSelectTrans(TransRes transRes);
    }

    private TransManager transManager;
    private List<MyHolder> holderList;
    /**
     * Defaults to 0, so the first item is highlighted until setSelectedPos changes it; -1 means
     * nothing is selected.
     */
    private int selectedPos;
    private Context context;
    TransAdapterListener listener;
    /**
     * When false, taps are ignored but the current selection stays as it is.
     */
    private boolean isCanClick = true;

    public TransAdapter(Context context) {
        this.context=context;
        this.transManager=TransManager.getInstance(context);
        holderList=new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the RecyclerView layout params are set here explicitly:
        // wrap the width, fill the height.
        View v=inflater.inflate(R.layout.layout_trans_item,null,true);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        MyHolder holder = new MyHolder(v);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final  MyHolder h= (MyHolder)holder;
        // The holder is reused, so the previous bitmap in its icon is recycled before the new one
        // is set.
        BitmapUtils.recycleImageView(h.item);
        // The adapter position is used directly as the TransManager index.
        final TransRes res= (TransRes) transManager.getRes(position);
        if(selectedPos==position){
            h.item.setImageBitmap(res.getSelectedIcon());
        }else {
            h.item.setImageBitmap(res.getIconBitmap());
        }
        h.itemView.setTag(res);
        // Cleared on every bind because the holder is reused; otherwise dots from an earlier
        // binding would pile up.
        h.linearLayout.removeAllViews();
        if(res instanceof TransGroupRes){
            TransGroupRes groupRes= (TransGroupRes) res;
            TransRes now=groupRes.getNowRes();

            for (int i = 0; i < groupRes.getCount(); i++) {
                TransRes r=groupRes.getTransRes(i);
                FrameLayout frameLayout=new FrameLayout(context);
                FrameLayout.LayoutParams params;
                View view=new View(context);
                // Example: a selected group of 3 whose current item is index 1 gets dots of 4dp
                // white, 4dp yellow and 2dp white. The first dot is 4dp even when it is not
                // current.
                if(r==now && selectedPos==position){
                    view.setBackgroundResource(R.drawable.shape_dot_yellow);
                    int size=DensityUtil.dip2px(context,4);
                    params=new FrameLayout.LayoutParams(size,size);
                }else {
                    view.setBackgroundResource(R.drawable.shape_dot_white);
                    int size=DensityUtil.dip2px(context,2);
                    if(i==0){
                        size=DensityUtil.dip2px(context,4);
                    }
                    params=new FrameLayout.LayoutParams(size,size);
                }
                params.gravity= Gravity.CENTER;
                frameLayout.addView(view,params);
                int width=DensityUtil.dip2px(context,4);
                // Each dot is centred in its own 4dp by 4dp cell.
                h.linearLayout.addView(frameLayout,width,width);

                // A group that is not selected is reset to sub-transition 0, so selecting it later
                // starts from its first entry.
                if(selectedPos!=position){
                    groupRes.setNowRes(0);
                }
            }

        }

        // The lambda captures the position and resource from this binding.
        h.itemView.setOnClickListener((v)->{
                    if(listener==null){
                        return;
                    }

                    if(!isCanClick){
                        return;
                    }

                    int oldSelectPos=selectedPos;
                    selectedPos=position;
                    // Tapping the selected group again advances its sub-transition and wraps
                    // around. With count 3, index 2 gives newIndex 3, which equals count, so it
                    // becomes 0.
                    if(oldSelectPos==selectedPos){
                        if(res instanceof TransGroupRes){
                            TransGroupRes tmpGroup= (TransGroupRes) res;
                            int index=tmpGroup.indexOf(tmpGroup.getNowRes());
                            int count=tmpGroup.getCount();

                            int newIndex=index+1;
                            if(newIndex==count){
                                newIndex=0;
                            }
                            tmpGroup.setNowRes(newIndex);

                        }

                    }else {
                        // The old row needs repainting only when the selection moved to a
                        // different item.
                        notifyItemChanged(oldSelectPos);
                    }

                    notifyItemChanged(position);

                    // For a group, the listener receives the group itself, whose getNowRes already
                    // reflects the new index.
                    listener.onSelectTrans(res);

                });

        // Uses INVISIBLE rather than GONE when there is no buy material, so the badge keeps its
        // space. isLook picks which of the two icons is shown.
        if(res.getBuyMaterial() != null){
            h.vipp.setVisibility(View.VISIBLE);
            if(res.getBuyMaterial().isLook()){
                h.vipp.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            }else{
                h.vipp.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        }else{
            h.vipp.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return transManager.getCount();
    }

    public void setListener(TransAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The old position is always refreshed. Passing -1 clears the selection without notifying a
     * new row.
     */
    public void setSelectedPos(int selectedPos) {
        int oldSelectPos=this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(oldSelectPos);
        if(this.selectedPos!=-1){
            notifyItemChanged(selectedPos);
        }

    }

    public int getSelectedPos() {
        return selectedPos;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private LinearLayout linearLayout;
        private ImageView vipp;
        public MyHolder(View v) {
            super(v);
            item = v.findViewById(R.id.img_trans_icon);
            linearLayout=v.findViewById(R.id.trans_ll);
            vipp=v.findViewById(R.id.image_vipp);
        }
    }

    public void setCanClick(boolean canClick) {
        isCanClick = canClick;
    }

}
