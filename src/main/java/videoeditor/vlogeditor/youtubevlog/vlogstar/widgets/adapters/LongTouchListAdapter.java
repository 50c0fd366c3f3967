/*
 * Shows effect resources from a WBManager as tiles and turns touches into press-and-hold gestures
 * reported through OnItemTouchListener. Each binding gets its own touch listener. A hold fires
 * itemLongClick and shows the selected overlay once an event arrives more than 200 ms after the
 * press. The held tile also claims longTouchHolder, which makes every other tile ignore touches
 * until the finger lifts. Lifting calls itemUp with the resource and hides the overlay, and a lift
 * before the hold fires flashes the remind icon for one second instead. holderList keeps every
 * created holder so release can pass their icons to BitmapUtils.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.OnItemTouchListener;

public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.MyHolder> {
    /**
     * Tile currently being held; while it is set, touches on any other tile return false and are
     * not handled here.
     */
    private MyHolder longTouchHolder;
    private Context mContext;
    private OnItemTouchListener touchListener;
    private WBManager itemMananger;
    /**
     * Every holder ever created, kept so release can reach their icons.
     */
    private List<MyHolder> holderList;

    private static final int EFFECTS_VIDED_MEIT_CODE = 12;
    private static final String EFFECTS_VIDED_MEIT_KEY = "new_effects_item_vidoe_meit";

    private static final int EFFECTS_VIDEO_DUOTONE_CODE = 15;
    private static final String EFFECTS_VIDEO_DUOTONE_KEY = "new_effects_item_video_duotone";

    private static final int EFFECTS_VIDEO_SCANLINES_CODE = 13;
    private static final String EFFECTS_VIDEO_SCANLINES_KEY = "new_effects_item_video_scanlines";

    private static final int EFFECTS_VIDEO_GLITCHER_CODE = 10;
    private static final String EFFECTS_VIDEO_GLITCHER_KEY = "new_effects_item_video_glitcher";

    private static final int EFFECTS_VIDEO_SHADER_CODE = 11;
    private static final String EFFECTS_VIDEO_SHADER_KEY = "new_effects_item_video_shader";

    private static final int EFFECTS_VIDEO_WOBBLE_CODE = 14;
    private static final String EFFECTS_VIDEO_WOBBLE_KEY = "new_effects_item_video_wobble";

    public LongTouchListAdapter(Context mContext, WBManager itemMananger) {
        this.mContext = mContext;
        this.itemMananger = itemMananger;
        holderList = new ArrayList<>();
    }

    @Override public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_effect_item, null, true);
        view.setLayoutParams(
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override public void onBindViewHolder(final MyHolder holder, final int position) {
        // Hands the tile's current icon to BitmapUtils before the recycled view shows a new
        // resource.
        BitmapUtils.recycleImageView(holder.item);
        final WBRes res = itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.itemView.setTag(res);
        holder.name.setText(res.getName());

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            // Per-binding gesture state: rebinding a tile installs a fresh listener, so the state
            // starts over.
            private long touhDownTime;
            private boolean isLongClicking = false;

            @Override public boolean onTouch(View v, MotionEvent event) {
                if (longTouchHolder == null || longTouchHolder == holder) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touhDownTime = System.currentTimeMillis();
                        isLongClicking = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction()
                            == MotionEvent.ACTION_CANCEL
                            && !isLongClicking)) {//非长按点击事件
                        longTouchHolder = null;
                        if (touchListener != null) {
                            touchListener.itemUp(res);
                            // Still true here means the hold threshold was never crossed, i.e. a
                            // short tap, which shows the remind icon for 1000 ms.
                            if (isLongClicking) {
                                holder.remind.setVisibility(View.VISIBLE);
                                // Handler made on the thread delivering touch events, so the hide
                                // runs on that same thread one second later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        holder.remind.setVisibility(View.INVISIBLE);
                                    }
                                }, 1000);
                                isLongClicking = false;
                            }
                            holder.selected.setVisibility(View.GONE);
                        }
                    }
                    // Checked on every event, including the DOWN itself; e.g. down at t and a move
                    // at t + 250 ms fires the hold on that move, while a release with no event in
                    // between counts as a tap.
                    if (isLongClicking && System.currentTimeMillis() - touhDownTime > 200) {
                        //这里处理长按事件
                        isLongClicking = false;
                        longTouchHolder = holder;
                        touchListener.itemLongClick(position);
                        holder.selected.setVisibility(View.VISIBLE);
                    }
                    // Consumes every event the active tile receives, so the view gets no click of
                    // its own.
                    return true;
                } else {
                    return false;
                }
            }
        });


        // Items with buy material show a badge, and isLook chooses between its two icons.
        if (res.getBuyMaterial() != null) {
            holder.adIcon.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()) {
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_icon01));
            } else {
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        } else {
            holder.adIcon.setVisibility(View.INVISIBLE);
        }

        if (res.getIsNewValue()) {
            holder.newItemView.setVisibility(View.VISIBLE);
        } else {
            holder.newItemView.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
        // Positions go to getRes unchanged; there is no header row.
        return itemMananger.getCount();
    }

    public void setOnItemTouchListener(OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private ImageView selected;
        private ImageView remind;
        private TextView name;
        private View textBgView;

        private ImageView adIcon;
        private View newItemView;

        public MyHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.effect_item);
            selected = itemView.findViewById(R.id.effect_selected);
            remind = itemView.findViewById(R.id.effect_remind);
            name = itemView.findViewById(R.id.effect_name);
            textBgView = itemView.findViewById(R.id.effect_item_title_bg);
            adIcon = itemView.findViewById(R.id.lock_effect_watch_ad);
            newItemView = itemView.findViewById(R.id.effect_red_dot_layout);
        }
    }

    /**
     * Passes the icons of all created holders to BitmapUtils and forgets them; holders created
     * afterwards are tracked again.
     */
    public void release() {
        for (MyHolder holder : holderList) {
            BitmapUtils.recycleImageView(holder.item);
        }
        holderList.clear();
    }
}
