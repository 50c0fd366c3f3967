/*
 * Shows the background choices from BgImageManager as a list of tiles, one per resource index, and
 * marks one tile as selected. onCreateViewHolder inflates and pads a tile and records the holder.
 * onBindViewHolder fetches the resource at that position, rounds its icon and shows it either in
 * the circular view with its two overlay images or in the plain image view. A tap on either image
 * moves the selection, passes the resource to the listener, redraws the old and new tiles and logs
 * an analytics event. release recycles the recorded holders' images.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgImageManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CircleImageView;

public class BgColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GALLERY_VIEWTYPE=0;
    private Context context;
    /**
     * Screen width in pixels, read once in the constructor; it only chooses the padding scheme for
     * new tiles.
     */
    private int width;
    private int left;
    /**
     * Index of the selected tile. It is static, so every BgColorAdapter instance shares it and it
     * outlives any one adapter. Its start value of 0 marks the first resource as selected before
     * any tap.
     */
    private static int seletPos=0;
    private BgImageManager bgManager;
    private OnClickResListener bgListener;
    /**
     * Every holder created so far, kept so release can recycle their images.
     */
    private List<ItemHolder> holderList;
    public BgColorAdapter(Context context){
        this.context=context;
        bgManager=BgImageManager.getInstance(context);
        holderList=new ArrayList<>();
        width= DensityUtil.getScreenWidth(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(context,R.layout.item_bg_list,null);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Screens narrower than 1080 px get 5 dp, converted to pixels, on each side; wider screens
        // get a fixed 30 px.
        if(width<1080){
            int bh=DensityUtil.dip2px(context,5f);
            view.setPadding(bh,bh,bh,bh);
        }else {
            view.setPadding(30,30,30,30);
        }
        ItemHolder itemHolder=new ItemHolder(view);
        holderList.add(itemHolder);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder= (ItemHolder) holder;
        final WBRes res=bgManager.getRes(position);
        // Recycles the bitmap the plain image view showed before, since a reused holder may still
        // hold another position's icon.
        BitmapUtils.recycleImageView(itemHolder.iconimage);
        // Corners are rounded by 2 dp in pixels, and the single result feeds whichever view is
        // made visible below.
        Bitmap resBitmap=BitmapUtils.getRoundedBitmap(res.getIconBitmap(),DensityUtil.dip2px(context,2f));

        // Circle resources show the circular view and both overlay images; the others hide those
        // and show the plain view.
        if(res.isCircle()){
            itemHolder.circleImageView.setImageBitmap(resBitmap);
            itemHolder.iconimage.setVisibility(View.GONE);
            itemHolder.circleImageView.setVisibility(View.VISIBLE);
            itemHolder.imgIn.setVisibility(View.VISIBLE);
            itemHolder.imgOut.setVisibility(View.VISIBLE);
        }else {
            itemHolder.iconimage.setImageBitmap(resBitmap);
            itemHolder.circleImageView.setVisibility(View.GONE);
            itemHolder.iconimage.setVisibility(View.VISIBLE);
            itemHolder.imgIn.setVisibility(View.GONE);
            itemHolder.imgOut.setVisibility(View.GONE);
        }
        // Handlers are set again on every bind so they capture this bind's position and resource.
        itemHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bgListener!=null){
                    // The old index is saved before it is overwritten so both the previous and the
                    // new tile are redrawn, and onBindViewHolder then shows the mask on the new
                    // one only. With no listener set, a tap changes nothing, selection included.
                    int lastPos=seletPos;
                    seletPos = position;
                    bgListener.onClick(res);
                    notifyItemChanged(lastPos);
                    notifyItemChanged(position);
                    Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("background", res.getName()));
                }
            }
        });

        // Same selection steps as the circular view's handler, for tiles shown in the plain image
        // view.
        itemHolder.iconimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bgListener!=null){
                    int lastPos=seletPos;
                    seletPos = position;
                    bgListener.onClick(res);
                    notifyItemChanged(lastPos);
                    notifyItemChanged(position);
                    Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("background", res.getName()));
                }
            }
        });
        if(position==seletPos){
            itemHolder.selectImage.setVisibility(View.VISIBLE);
        }else {
           // INVISIBLE rather than GONE keeps the mask's layout space, so tiles keep their size
           // whether selected or not.
           itemHolder. selectImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        ImageView iconimage;
        ImageView selectImage;
        FrameLayout flBgItem;
        CircleImageView circleImageView;
        ImageView imgIn, imgOut;
        public ItemHolder(final View itemView) {
            super(itemView);
            iconimage=itemView.findViewById(R.id.icon_img);
            selectImage=itemView.findViewById(R.id.mask_img);
            flBgItem=itemView.findViewById(R.id.fl_bg);
            circleImageView = itemView.findViewById(R.id.icon_img_circle);
            circleImageView.setClipOutLines(true);
            circleImageView.setClipRadius(DensityUtil.dip2px(context, 50));
            imgIn = itemView.findViewById(R.id.icon_img_in);
            imgOut = itemView.findViewById(R.id.icon_img_out);
        }
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    /**
     * Recycles only the plain image view of each recorded holder, then sets the list to null.
     * onCreateViewHolder appends to that list, so call this only once no more tiles will be
     * created.
     */
    public void release(){
        if(holderList!=null){
            for (ItemHolder iconHolder:holderList){
                BitmapUtils.recycleImageView(iconHolder.iconimage);
            }
            holderList.clear();
        }
        holderList=null;
    }

}
