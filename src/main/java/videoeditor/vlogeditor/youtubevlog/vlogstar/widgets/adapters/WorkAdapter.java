/*
 * Lists saved projects from StudioInfoProvider as thumbnails with a duration label, and supports
 * two selection modes. In normal mode, tapping an item marks it as the single selection, revealing
 * delete, share and a highlight overlay. In multi-select mode, tracked by the static
 * SysConfig.isWorkIsSelest and entered by a long press, each tap toggles the item in
 * selectProjectWork, and bulk delete works on that list. selectPos and lastPos follow the current
 * and previous taps, so that only the affected rows are rebound. Thumbnails load through
 * ThumbnailCache; a late callback finds the holder currently showing the position through the
 * layout manager and viewHolderList.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StudioInfoProvider;

public class WorkAdapter extends RecyclerView.Adapter {


    /**
     * Loaded by getData and shrunk in place by the delete methods.
     */
    private List<VideoItemInfo> videoItemInfos;
    private Context context;
    private int px35dp;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * Keeps every holder ever created. findHolderByPosition matches a visible item view against
     * this list.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    //选中工程
    private List<VideoItemInfo> selectProjectWork;
    //全选状态
    private boolean isAllSelect=false;

    /**
     * Position of the previous tap, used to rebind the old row when the selection moves; -1 when
     * none.
     */
    private int lastPos=-1;
    /**
     * Position of the current tap in normal mode; -1 means no row shows the delete and share
     * buttons.
     */
    private int selectPos=-1;
    private int px40dp;
    StudioInfoProvider studioInfoProvider;
    /**
     * getData runs before the list and layout manager fields are set, so it only loads the data.
     * The formatters use GMT so that a duration in milliseconds prints as elapsed time rather than
     * a clock time shifted by the local zone.
     */
    public WorkAdapter(Context context,LinearLayoutManager layoutManager) {

        this.context = context;
        px35dp = DensityUtil.dip2px(context, 35f);
        px40dp = DensityUtil.dip2px(context, 40f);

        //获取数据
        getData();

        viewHolderList = new ArrayList<>();
        //全选列表
        selectProjectWork=new ArrayList<>();

        this.layoutManager=layoutManager;
        // Example: 125000 ms formats as "02:05".
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.item_activity_home_draft, null);
        StudioHolder holder = new StudioHolder(view);
        viewHolderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final StudioHolder studioHolder = (StudioHolder) holder;

        // The click listeners are attached once in the holder constructor, so they read the bound
        // position back from these tags.
        studioHolder.delButton.setTag(R.id.tag_first_id,position);
        studioHolder.editButton.setTag(R.id.tag_first_id,position);
        studioHolder.layout.setTag(R.id.tag_first_id,position);
        studioHolder.imgShare.setTag(R.id.tag_first_id,position);

        studioHolder.layout.setPadding(0, 0, 0, 0);

        studioHolder.editButton.setVisibility(View.VISIBLE);

        //选中单个删除
        if(selectPos==position ){
            // The row selected in normal mode shows a 35dp delete button, the share button and the
            // selection overlay.
            studioHolder.delButton.setImageResource(R.mipmap.img_edit_del_yes);
            studioHolder.delButton.getLayoutParams().height=px35dp;
            studioHolder.delButton.getLayoutParams().width=px35dp;
            studioHolder.delButton.setVisibility(View.VISIBLE);
            studioHolder.imgShare.setVisibility(View.VISIBLE);
            studioHolder.viewSelect.setVisibility(View.VISIBLE);
        }else{
            studioHolder.delButton.setVisibility(View.GONE);
            studioHolder.imgShare.setVisibility(View.GONE);
            studioHolder.viewSelect.setVisibility(View.GONE);
        }

        //全选列表
        if(SysConfig.isWorkIsSelest){
            // In multi-select mode this block overrides the normal-mode result for every row:
            // share and edit are hidden, and the 40dp delete button serves as a checkbox.
            studioHolder.imgShare.setVisibility(View.GONE);
            studioHolder.editButton.setVisibility(View.GONE);

            studioHolder.delButton.getLayoutParams().height=px40dp;
            studioHolder.delButton.getLayoutParams().width=px40dp;
            studioHolder.delButton.setVisibility(View.VISIBLE);
            studioHolder.delButton.setImageResource(R.mipmap.ic_all_del_no);
            studioHolder.viewSelect.setVisibility(View.VISIBLE);

            // The checked icon is shown only when this exact object, compared by reference, is in
            // selectProjectWork.
            if(isExistence(videoItemInfos.get(position))){
                studioHolder.delButton.setImageResource(R.mipmap.ic_all_del_yes);
            }
        }
        final VideoItemInfo videoItemInfo = videoItemInfos.get(position);

        //null判断
        if(videoItemInfo == null){
            return;
        }


        // Example: 3725000 ms is over an hour and prints as "01:02:05"; 125000 ms prints as
        // "02:05".
        final long d = videoItemInfo.getDuration();
        if (d > 3600 * 1000) {
            studioHolder.time.setText(bigFormatter.format(d));
        } else {
            studioHolder.time.setText(formatter.format(d));
        }


        ThumbnailCache cache = ThumbnailCache.getInstance();

        // Blanked first so a reused holder does not show the previous project's thumbnail while
        // the new one loads.
        studioHolder.draftIcon.setImageResource(R.color.transparent);

        cache.loadThumbnail(PlayerSettings.context, videoItemInfo.getVideoSource(), new ThumbnailCache.CropListener() {

            @Override
            public void onBitmapCropFinish(Bitmap bitmap, boolean isOldRes) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    // For an isOldRes result, the bitmap goes straight onto the holder captured by
                    // this binding. Otherwise the holder now showing this position is looked up.
                    if (isOldRes) {
                        studioHolder.draftIcon.setImageBitmap(bitmap);
                    } else {
                        //1、如果耗时，holder和数据已经对应不上了，要获取当前holder
                        StudioHolder needHolder = findHolderByPosition();
                        if (needHolder != null) {
                            needHolder.draftIcon.setImageBitmap(bitmap);
                        } else {
                            //2、获取不到时，仅当老的holder仍对应当前位置才使用
                            if (studioHolder.getAdapterPosition() == position) {
                                studioHolder.draftIcon.setImageBitmap(bitmap);
                            }
                        }
                    }

                    //设置缓存
                    videoItemInfo.setThumbnailLoaded(true);
                } else {
                    videoItemInfo.setThumbnailLoaded(false);
                }
            }

            // Asks the layout manager for the view at the captured position, then finds the holder
            // whose itemView is that same view. Returns null if the position is out of range, no
            // view is laid out there, or the lookup throws.
            private StudioHolder findHolderByPosition() {
                StudioHolder needHolder = null;
                if (layoutManager != null && position >= 0 && position < getItemCount()) {
                    synchronized (layoutManager) {
                        try {
                            View view = layoutManager.findViewByPosition(position);
                            synchronized (viewHolderList) {
                                for (RecyclerView.ViewHolder holder : viewHolderList) {
                                    if (holder.itemView == view && holder instanceof StudioHolder) {
                                        needHolder = (StudioHolder) holder;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return needHolder;
            }

        });
    }

    /**
     * Supplied by the constructor and used only to find visible views by position.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public int getItemCount() {
        // Returns 0 while the list is still null.
        return videoItemInfos != null ? videoItemInfos.size() : 0;
    }

    private DraftAdapterListener draftAdapterListener;

    public void setDraftAdapterListener(DraftAdapterListener draftAdapterListener) {
        this.draftAdapterListener = draftAdapterListener;
    }

    /*
    获取选择的工程
     */
    public List<VideoItemInfo> getSelectProjectWork(){
        // Returns the live list, not a copy.
        return selectProjectWork;
    }

    //获取数据
    public void getData(){
        // A new provider is created on each call; later deletions go through whichever provider
        // was created most recently.
        studioInfoProvider=new StudioInfoProvider(context);
        videoItemInfos=studioInfoProvider.getList();
        notifyDataSetChanged();
    }


    /*
    判断集合是否存在对象
     */
    public boolean isExistence(VideoItemInfo videoItemInfo){
        // Membership is by reference, so an equal but different object counts as absent.
        boolean result=false;
        if(videoItemInfo != null && selectProjectWork != null){
            for (int i = 0; i < selectProjectWork.size(); i++) {
                if(selectProjectWork.get(i)==videoItemInfo){
                    result=true;
                }
            }
        }
        return result;
    }

    /*
    判断是否有选中的子项
     */
    public boolean checkCheckbox(){
        boolean result=false;

        if(selectProjectWork.size()>=1){
            result=true;
        }

        return result;
    }

    /*
    取消全选
     */
    public void cancelCheckbox(){
        // Clears the static mode flag as well as all selection state, then rebinds every row back
        // to normal mode.
        SysConfig.isWorkIsSelest=false;

        selectPos=-1;
        lastPos=-1;
        selectProjectWork.clear();
        notifyDataSetChanged();
    }

    /*
    判断是否全选
     */
    public boolean isSelectAll(){
        boolean result=false;
        // Only the sizes are compared, not the contents.
        if(selectProjectWork.size()==videoItemInfos.size()){
            result=true;
        }
        return result;
    }

    /*
      全选
     */
    public void selecAll(){
        // Fills the selection with every item but does not switch on multi-select mode.
        selectProjectWork.clear();
        for (int i = 0; i < videoItemInfos.size(); i++) {
            selectProjectWork.add(videoItemInfos.get(i));
        }
        notifyDataSetChanged();
    }

    /*
    单个删除
     */
    public void delProjectWorks(VideoItemInfo vitem,int pos) {
        // pos must be the index of vitem: the row is removed by index, while storage deletion uses
        // the object.
        videoItemInfos.remove(pos);
        studioInfoProvider.deleteVideoItemInfo(vitem);
        notifyDataSetChanged();
    }

    /*
    多个删除
     */
    public void delselectProjectWorks(){
        // For each selected item, scans the list by reference and deletes each match from storage
        // and from the list.
        for (int i = 0; i < selectProjectWork.size(); i++) {
            for (int j = 0; j < videoItemInfos.size(); j++) {
                if(videoItemInfos.get(j)==selectProjectWork.get(i)){
                    studioInfoProvider.deleteVideoItemInfo(videoItemInfos.get(j));
                    videoItemInfos.remove(j);
                }
            }
        }
        selectProjectWork.clear();
        notifyDataSetChanged();
    }

    /*
    判断是否有数据
     */
    public boolean isNoData(){
        boolean result=false;
        if(videoItemInfos.isEmpty()){
            result=true;
        }
        return result;
    }


    private class StudioHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon;
        View layout,viewSelect;
        ImageView imgShare;
        ImageView editButton;
        ImageView delButton;
        TextView time;

        /**
         * Listeners are attached once per holder and take their position from view tags at click
         * time. The row height is set to (screen width − 1.5 × 15dp) / 2. Example: a 1080 px
         * screen at density 3 gives 15dp = 45 px, so (1080 − 67.5) / 2 = 506 px.
         */
        public StudioHolder(View itemView) {
            super(itemView);
            draftIcon = (ImageView) findViewById(R.id.draft_icon);
            layout = (View)findViewById(R.id.layout);
            viewSelect = (View) findViewById(R.id.view_select);
            imgShare = (ImageView) findViewById(R.id.img_share);
            editButton = (ImageView) findViewById(R.id.btn_draft_edit);
            delButton = (ImageView) findViewById(R.id.img_del);
            time = (TextView) findViewById(R.id.draft_time_txt);

            //编辑
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draftAdapterListener == null) return;
                    int po=(int)v.getTag(R.id.tag_first_id);
                    draftAdapterListener.playVideo(videoItemInfos.get(po));
                }
            });

            //分享
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draftAdapterListener == null) return;
                    int po=(int)v.getTag(R.id.tag_first_id);
                    draftAdapterListener.shareVideo(videoItemInfos.get(po));
                }
            });

            //item条目点击
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //需要更新点击的item
                    selectPos=(int)v.getTag(R.id.tag_first_id);

                    if(SysConfig.isWorkIsSelest){
                        if(isExistence(videoItemInfos.get(selectPos))){
                            selectProjectWork.remove(videoItemInfos.get(selectPos));
                        }else{
                            selectProjectWork.add(videoItemInfos.get(selectPos));
                        }
                        int las=lastPos;
                        lastPos=selectPos;
                        notifyItemChanged(selectPos);
                        notifyItemChanged(las);

                    }else{
                        // In normal mode, tapping the same row twice clears the selection. Tap 3 →
                        // selectPos 3, lastPos 3. Tap 3 again → both become -1. Tapping 5 from
                        // lastPos 3 rebinds rows 5 and 3.
                        if (selectPos == lastPos) {
                            //如果当前选择的位置和上一个选中的位置一样，把两个位置的view之前的选中状态取消掉即可
                            int groupPosition1 = selectPos;
                            int groupPosition2 = lastPos;
                            selectPos = -1;
                            lastPos = -1;
                            notifyItemChanged(groupPosition1);
                            notifyItemChanged(groupPosition2);
                        } else {
                            int groupPosition1 = lastPos;
                            lastPos = selectPos;
                            notifyItemChanged(selectPos);
                            notifyItemChanged(groupPosition1);
                        }
                    }


                    // The listener receives null when the tap cleared the selection.
                    draftAdapterListener.onClickItem(selectPos == -1 ? null : videoItemInfos.get(selectPos));
                }
            });

            //长按触发删除效果
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the item and, on first use, turns on multi-select mode
                    // with a full rebind, so every row switches to its checkbox layout.
                    selectPos = (int)v.getTag(R.id.tag_first_id);

                    if(isExistence(videoItemInfos.get(selectPos))){
                        selectProjectWork.remove(videoItemInfos.get(selectPos));
                    }else{
                        selectProjectWork.add(videoItemInfos.get(selectPos));
                    }

                    if(SysConfig.isWorkIsSelest==false){
                        SysConfig.isWorkIsSelest=true;
                        notifyDataSetChanged();
                    }else{
                        notifyItemChanged(selectPos);
                        notifyItemChanged(lastPos);
                    }
                    lastPos=selectPos;

                    draftAdapterListener.onLongClickItem(videoItemInfos.get(selectPos));
                    return true;
                }
            });

            //删除
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In multi-select mode, the delete button acts as the checkbox, just like a
                    // row tap.
                    final int pos=(int)v.getTag(R.id.tag_first_id);

                    Log.e("TAG"," delButton="+selectPos+" pos="+pos);
                    selectPos=pos;

                    if(SysConfig.isWorkIsSelest){
                        if(isExistence(videoItemInfos.get(selectPos))){
                            selectProjectWork.remove(videoItemInfos.get(selectPos));
                        }else{
                            selectProjectWork.add(videoItemInfos.get(selectPos));
                        }

                        int las=lastPos;
                        lastPos=selectPos;
                        notifyItemChanged(selectPos);
                        notifyItemChanged(las);
                        draftAdapterListener.onClickItem(selectPos == -1 ? null : videoItemInfos.get(selectPos));
                    }else{
                        // In normal mode, the selection is cleared and the request is handed to
                        // the listener; this handler itself removes nothing from the list.
                        selectPos=-1;
                        lastPos=-1;
                        draftAdapterListener.delVideo(videoItemInfos.get(pos), pos);
                    }



                }
            });



            //设置条目的高度、
            layout.getLayoutParams().height= (int) (((DensityUtil.getScreenWidthPx(context)- DensityUtil.dip2px(context,15)/2f *3f)/2f));
            // Initial state only; onBindViewHolder decides the share button's visibility for each
            // row.
            imgShare.setVisibility(View.VISIBLE);
        }

        /**
         * Shorthand so the constructor can look up views inside this holder's itemView.
         */
        private View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }


    /**
     * Callbacks through which the hosting screen handles taps, long presses, edit, delete and
     * share.
     */
    public interface DraftAdapterListener {




        /**
         * * 监听每个item
         * @param videoItemInfo
         */
        void onClickItem(VideoItemInfo videoItemInfo);

        /**
         * * 长按监听
         * @param videoItemInfo
         */
        void onLongClickItem(VideoItemInfo videoItemInfo);

        void playVideo(VideoItemInfo videoItemInfo);

        /**
         * position is the row index at the time of the tap, in the form delProjectWorks expects.
         */
        void delVideo(VideoItemInfo videoItemInfo, int position);

        void shareVideo(VideoItemInfo videoItemInfo);
    }

}
