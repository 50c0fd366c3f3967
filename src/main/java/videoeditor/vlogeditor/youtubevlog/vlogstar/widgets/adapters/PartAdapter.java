/*
 * Feeds a RecyclerView strip of video clips: adapter position 0 is a blank spacer, positions 1 to
 * n show the clips of partShowList (list index = position - 1), position n+1 holds the add-video
 * button and n+2 is a closing spacer. Clip selection, the selected transition, the clip being
 * dragged, the first clip's audio state and an auto-play lock are kept in adapter fields.
 * onBindViewHolder reads those fields to draw each clip, and taps and long presses change them and
 * report to OnItemClickListener and OnClickAutoMoveListener. Every clip holder created is kept in
 * partHolderList, so the selection helpers and release() can reach the views directly.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PartShowHandler;

public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bound to the thread that builds the adapter; it is used only to post the delayed full
     * refresh in onItemMove.
     */
    private Handler handler = new Handler();

    private List<PartShowHandler> partShowList;
    /**
     * Every PartHolder made by onCreateViewHolder, in creation order; only release() removes
     * entries.
     */
    private List<PartHolder> partHolderList;
    private Context context;
    /**
     * Holder of the selected clip, or null; hideSeletPart() resets selectPartPos but leaves this
     * field set.
     */
    private PartHolder seletHolder;

    /**
     * List index (not adapter position) of the selected clip; -1 means none.
     */
    private int selectPartPos = -1;
    /**
     * Widths of the leading and trailing spacer items, set once in the constructor.
     */
    private int handPadding;
    private int endPadding;

    private OnItemClickListener onItemClickListener;
    private OnClickAutoMoveListener onClickAutoMoveListener;

    private static int PART_HOLDER = 1;
    private static int ADD_PART_HOLDER = 2;
    private static int FILL_HOLDER = 4;

    private SimpleDateFormat formatter;

    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        // Both spacers start from half the screen width, and endPadding subtracts its 50dp before
        // handPadding subtracts 40dp. For example, a 1080px screen at density 3 gives endPadding
        // 540-150=390px and handPadding 540-120=420px.
        this.handPadding = DensityUtil.getScreenWidth(context) / 2;
        this.endPadding = handPadding - DensityUtil.dip2px(context, 50);
        this.handPadding = handPadding - DensityUtil.dip2px(context, 40);
        this.partShowList = partShowList;
        // Formats clip lengths in milliseconds as minutes:seconds, and GMT keeps the local offset
        // out, so 75000 ms shows 01:15. There is no hour field, so an hour or more wraps:
        // 3,700,000 ms shows 01:40.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        partHolderList = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only clip holders are recorded in partHolderList; an unknown view type returns null.
        if (viewType == PART_HOLDER) {
            View view = View.inflate(context, R.layout.item_video_part_list, null);
            PartHolder partHolder = new PartHolder(view);
            partHolderList.add(partHolder);
            return partHolder;
        } else if (viewType == ADD_PART_HOLDER) {
            View view = View.inflate(context, R.layout.item_add_part_list, null);
            return new AddPartHolder(view);
        } else if (viewType == FILL_HOLDER) {
            View view = new View(context);
            return new FillHolder(view);
        } else {
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        if (holder instanceof PartHolder) {
            PartHolder myHolder = (PartHolder) holder;
            // Shifts past the leading spacer; the listeners below capture this index, so they act
            // on the clip bound at this moment.
            int index = postion - 1;
            myHolder.position = index;
            PartShowHandler item = partShowList.get(index);
            MediaClip videoPart = item.getVideoPart();
            Transition trans = videoPart.getTransition();

            if (item.isTransition()) {
                // On the first clip this button toggles audio. On other clips, a clip shorter than
                // 2000 ms refuses a transition with a toast.
                myHolder.transButton.setOnClickListener(v -> {
                    if (isAutoPlay) {
                        return;
                    }
                    if (index == 0) {
                        onItemClickListener.onClickAudio(v);
                    } else {

                        if (videoPart.getDuration() < 2 * 1000) {

                            Toast.makeText(context, context.getResources().getString(R.string.video_short_not_transition), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Tapping the already selected transition deselects it; the full refresh
                        // redraws the old and new icons.
                        if (selectTransPos == index) {
                            selectTransPos = -1;
                        } else {
                            selectTransPos = index;
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onClickTransition(v, videoPart);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) myHolder.imgTag.getLayoutParams();
                lp.leftMargin = DensityUtil.dip2px(context, 3);
                myHolder.imgTag.setLayoutParams(lp);
                myHolder.transButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAutoPlay) {
                            return;
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.video_short_not_transition), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // This runs after the branch above for every clip, so imgTag ends with a 43dp left
            // margin in both cases.
            int imgMargin = DensityUtil.dip2px(context, 43);

            RelativeLayout.LayoutParams imagLp = (RelativeLayout.LayoutParams) myHolder.imgTag.getLayoutParams();
            imagLp.leftMargin = imgMargin;
            myHolder.imgTag.setLayoutParams(imagLp);

            // A real transition shows its own icon, highlighted when selected; otherwise the
            // generic transitions icon is shown.
            if (null != trans && trans.getTransType() != Transition.TransType.NONE) {
                if (selectTransPos == index) {
                    myHolder.transImage.setImageBitmap(trans.getSelectedIconBitmap(context));
                } else {
                    myHolder.transImage.setImageBitmap(trans.getIconBitmap(context));
                }
            } else {
                myHolder.transImage.setImageResource(R.mipmap.img_top_transitions);
            }

            // The first clip's button shows the audio state instead, replacing any transition icon
            // set above.
            if (index == 0) {
                if (isAudioOpen) {
                    myHolder.transImage.setImageResource(R.mipmap.img_top_mute);
                } else {
                    myHolder.transImage.setImageResource(R.mipmap.img_top_mute_pressed);
                }
            }

            if (selectTransPos == index) {
                int padding = DensityUtil.dip2px(context, 2.5f);
                myHolder.transImage.setPadding(padding, padding, padding, padding);
            } else {
                myHolder.transImage.setPadding(0, 0, 0, 0);
            }

            if (selectPartPos == index) {
                myHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
                myHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            } else {
                myHolder.select.setBackground(null);
                myHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            }

            // While a clip is being dragged (movePos set by showMovePart), its cell shows the
            // shadow and hides the selection frame and mask.
            if (movePos == index) {
                myHolder.shadow.setVisibility(View.VISIBLE);
                myHolder.select.setVisibility(View.GONE);
                myHolder.mask.setVisibility(View.GONE);
            } else {
                myHolder.shadow.setVisibility(View.GONE);
                myHolder.select.setVisibility(View.VISIBLE);
                myHolder.mask.setVisibility(View.VISIBLE);
            }

            MediaClip mediaClip = item.getVideoPart();
            if (mediaClip.hasFilter() && mediaClip.getFilter().getFilterType() != null) {
                myHolder.filterTag.setVisibility(View.VISIBLE);
            } else {
                myHolder.filterTag.setVisibility(View.GONE);
            }

            // Frees the bitmap left from this holder's previous binding before a new rounded copy
            // of the thumbnail is set.
            BitmapUtils.recycleImageView(myHolder.image);
            myHolder.image.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(item.getThumbBitmap(), DensityUtil.dip2px(context, 2), 15));
            myHolder.timeText.setText(formatter.format(item.getLengthInTime()));

            DensityUtil.dip2px(context, 6);
            // Each clip cell takes its width from its PartShowHandler and fills the parent's
            // height.
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            myHolder.itemView.setLayoutParams(lp);
            myHolder.image.setOnClickListener(v -> {
                if (isAutoPlay) {
                    return;
                }
                // Tapping the selected clip clears the selection and reports false. Tapping
                // another clip moves the selection, reports true and redraws both cells.
                if (selectPartPos == index) {
                    seletHolder.isSelect = false;
                    hideSeletPart();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(myHolder, item.getVideoPart(), index, false);
                    }
                } else {
                    int oldPartPos = selectPartPos;
                    if (seletHolder != null) {
                        hideSeletPart();
                    }
                    seletHolder = myHolder;
                    seletHolder.isSelect = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(myHolder, item.getVideoPart(), index, true);
                    }
                    if (onClickAutoMoveListener != null) {
                        onClickAutoMoveListener.onSelect(item.getVideoPart(), myHolder, index);
                    }

                    // Adapter positions are list index + 1; with no prior selection oldPartPos is
                    // -1, so this refreshes position 0, the spacer.
                    notifyItemChanged(oldPartPos + 1);
                    notifyItemChanged(index + 1);
                    // This is set after the notify calls, and the rebinds run on a later layout
                    // pass, so they see the new value.
                    selectPartPos = index;
                    showSeletPart();
                }
                // Any clip tap also drops the transition selection.
                cancelSelctTrans();
            });
            myHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isAutoPlay) {
                        return false;
                    }
                    // Clears both selections and marks this holder selected without setting
                    // selectPartPos, then vibrates for 100 ms.
                    hideSeletPart();
                    cancelSelctTrans();
                    seletHolder = myHolder;
                    seletHolder.isSelect = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(myHolder, item.getVideoPart(), index);
                    }
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    return false;
                }
            });

            myHolder.imgTag.setVisibility(item.getVideoPart().isTagVisible() ? View.VISIBLE : View.GONE);
        } else if (holder instanceof AddPartHolder) {
            // The add-video cell is a fixed 50dp wide.
            int width = DensityUtil.dip2px(context, 50);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(lp);
            ((AddPartHolder) holder).btnAddVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like every click handler here, it does nothing while auto-play is on.
                    if (isAutoPlay) {
                        return;
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddVideoClick();
                    }
                }
            });

        } else if (holder instanceof FillHolder) {
            // Spacers are 50dp tall; position 0 takes the handPadding width and the trailing
            // spacer takes endPadding.
            int padding = DensityUtil.dip2px(context, 50);
            if (postion == 0) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(handPadding, padding);
                holder.itemView.setLayoutParams(lp);
            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(endPadding, padding);
                holder.itemView.setLayoutParams(lp);
            }
        }
    }

    // First and last items are padding fillers, the one before last is the add button.
    @Override
    public int getItemViewType(int position) {
        // With three clips the count is 6: positions 0 and 5 are spacers, 4 is the add button and
        // 1 to 3 are clips. An empty list yields spacer, add button, spacer.
        if (position == 0 || position == (getItemCount() - 1)) {
            return FILL_HOLDER;
        } else if (position == (getItemCount() - 2)) {
            return ADD_PART_HOLDER;
        } else {
            return PART_HOLDER;
        }
    }

    @Override
    public int getItemCount() {
        // Adds three items to the clips: two spacers and the add button.
        return partShowList.size() + 3;
    }

    /**
     * Takes an adapter position and removes list entry position - 1.
     */
    public void onItemDismiss(int position) {
        partShowList.remove(position - 1);
        notifyItemRemoved(position);
    }

    /**
     * Only animates the cell move; partShowList is not reordered here. The full refresh one second
     * later rebinds every cell, so the indices captured by the click listeners are recomputed.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 1000);
    }

    /**
     * Views of one clip cell, plus the clip's list index and a selection flag.
     */
    public static class PartHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView timeText;
        public View select;
        public View mask;
        public View shadow;
        public View filterTag;
        public View transButton;
        public ImageView transImage;
        public ImageView imgTag;
        public RelativeLayout layout;
        /**
         * List index of the bound clip (adapter position - 1), written by onBindViewHolder.
         */
        public int position;
        /**
         * Set true by a tap that selects or by a long press, and false by a tap that deselects.
         */
        public boolean isSelect = false;

        public PartHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.part_img);
            timeText = itemView.findViewById(R.id.part_time);
            select = itemView.findViewById(R.id.item_select);
            mask = itemView.findViewById(R.id.item_mask);
            shadow = itemView.findViewById(R.id.item_shadow);
            filterTag = itemView.findViewById(R.id.filter_tag);
            transButton = itemView.findViewById(R.id.item_trans);
            transImage = itemView.findViewById(R.id.image_trans);
            imgTag = itemView.findViewById(R.id.img_tag);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {

        private ImageView btnAddVideo;

        public AddPartHolder(View itemView) {
            super(itemView);
            btnAddVideo = itemView.findViewById(R.id.btn_add_video);
        }
    }

    public static class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Callbacks for the strip; clip indexes passed here are list indexes, not adapter positions.
     */
    public interface OnItemClickListener {
        void onItemClick(PartHolder holder, MediaClip videoPart, int index, boolean isSelect);

        void onAddVideoClick();

        void onClickAudio(View itemView);

        void onClickTransition(View itemView, MediaClip clip);

        void onItemLongClick(PartHolder holder, MediaClip item, int index);

        void onClick();
    }

    /**
     * Needs seletHolder to be set; it redraws only that holder and leaves selectPartPos unchanged.
     */
    public void showSeletPart() {
        seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
        seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
    }

    /**
     * index counts holders in the order onCreateViewHolder made them, not clip positions.
     */
    public void showSeletPart(int index) {
        if (partHolderList != null) {
            partHolderList.get(index).select.setBackgroundResource(R.drawable.shape_part_select_bg);
            partHolderList.get(index).mask.setBackgroundResource(R.drawable.shape_part_no_bg);
        }
    }

    /**
     * Always resets selectPartPos, even when no holder is remembered.
     */
    public void hideSeletPart() {
        selectPartPos = -1;
        if (seletHolder != null) {
            seletHolder.select.setBackground(null);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
        }
    }

    private int movePos = -1;

    /**
     * Marks the selected clip as the one being moved; the view changes show at once, and
     * onBindViewHolder repeats them through movePos if the cell is rebound. INVISIBLE keeps the
     * transition button's space in the layout.
     */
    public void showMovePart() {
        movePos = selectPartPos;
        if (seletHolder != null) {
            seletHolder.shadow.setVisibility(View.VISIBLE);
            seletHolder.select.setVisibility(View.GONE);
            seletHolder.mask.setVisibility(View.GONE);
            seletHolder.transButton.setVisibility(View.INVISIBLE);
        }
    }

    private int selectTransPos = -1;

    /**
     * With nothing selected tempP is -1, so position 0, the leading spacer, is refreshed.
     */
    public void cancelSelctTrans() {
        int tempP = selectTransPos;
        selectTransPos = -1;
        notifyItemChanged(tempP + 1);
    }

    public int getSelectTransPos() {
        return selectTransPos;
    }


    /**
     * Undoes showMovePart on the remembered holder and clears movePos so later binds draw
     * normally.
     */
    public void hideMovePart() {
        movePos = -1;
        if (seletHolder != null) {
            seletHolder.shadow.setVisibility(View.GONE);
            seletHolder.select.setVisibility(View.VISIBLE);
            seletHolder.mask.setVisibility(View.VISIBLE);
            seletHolder.transButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the clip at list index pos by finding its on-screen view at adapter position pos + 1
     * and matching it to a recorded holder. It returns null when that position is not laid out.
     */
    public PartHolder clickPart(RecyclerView.LayoutManager lm, int pos) {
        View view = lm.findViewByPosition(pos + 1);
        PartHolder pp = null;
        for (PartHolder p :
                partHolderList) {
            if (p.itemView == view) {
                pp = p;
                break;
            }
        }
        if (pp != null) {
            seletHolder = pp;
            this.selectPartPos = pos;
            seletHolder.select.setBackgroundResource(R.drawable.shape_part_select_bg);
            seletHolder.mask.setBackgroundResource(R.drawable.shape_part_no_bg);
            return seletHolder;
        }
        return null;
    }

    /**
     * Frees every recorded holder's image and empties the list; holders created afterwards are
     * recorded again.
     */
    public synchronized void release() {
        for (PartHolder item : partHolderList) {
            BitmapUtils.recycleImageView(item.image);
        }
        partHolderList.clear();
    }


    public interface OnClickAutoMoveListener {
        void onSelect(MediaClip clip, PartHolder holder, int pos);
    }

    public void setOnClickAutoMoveListener(OnClickAutoMoveListener onClickAutoMoveListener) {
        this.onClickAutoMoveListener = onClickAutoMoveListener;
    }

    public int getSelectPartPos() {
        return selectPartPos;
    }


    /**
     * Read only when binding the first clip, to choose between the two mute icons.
     */
    private boolean isAudioOpen = true;

    public void setAudioOpen(boolean audioOpen) {
        isAudioOpen = audioOpen;
        notifyDataSetChanged();
    }

    private boolean isAutoPlay = false;

    /**
     * Only gates the click handlers, so no refresh is needed.
     */
    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public List<PartHolder> getPartHolderList() {
        return partHolderList;
    }
}
