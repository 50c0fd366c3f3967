/*
 * Shows one thumbnail for each style resource in the BgStyleManager singleton. A click stores the
 * position in the static seletPos and marks the style list as the active one. It then passes the
 * resource to the listener, rebinds the old and new rows, and logs a "home" event with the style
 * name. Unlike the colour list, the click handler is attached in onCreateViewHolder and the holder
 * is static. The hidden mask keeps its space, and some icons get rounded corners at bind time.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgStyleManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.VlogUConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CircleImageView;

/**
 * Style thumbnails from BgStyleManager. This adapter writes 2 to VlogUConfig.BACKGROUND_SELECT,
 * the flag shared with BackgroundColorAdapter.
 */
public class BackgroundStyleAdapter extends RecyclerView.Adapter<BackgroundStyleAdapter.MyHolder> {

    /**
     * Static, so the chosen style position is shared across instances and persists; it starts at
     * 0.
     */
    public static int seletPos;
    private BgStyleManager bgManager;
    private Context mContext;
    private OnClickResListener bgListener;

    public BackgroundStyleAdapter(Context context) {
        this.mContext = context;
        bgManager = BgStyleManager.getInstance(mContext);
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(
                R.layout.layout_background_style_item, null, true);
        // Needed because the view is inflated without a parent, so no params come from XML.
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(convertView);
        // Attached once per created holder. The row is read from the tag set in onBindViewHolder,
        // so recycled holders report the right position.
        holder.imgStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgListener != null) {
                    int pos = (int) v.getTag(R.id.tag_first_id);

                    int old = seletPos;
                    // Writing 2 makes the colour adapter hide its mask the next time its rows
                    // bind.
                    VlogUConfig.BACKGROUND_SELECT = 2;
                    seletPos = pos;
                    bgListener.onClick(bgManager.getRes(pos));
                    // Rebinding the old and new rows moves the mask without refreshing the whole
                    // list.
                    notifyItemChanged(old);
                    notifyItemChanged(pos);
                    Answers.getInstance().logCustom(new CustomEvent("home")

                            .putCustomAttribute("background", bgManager.getRes(pos).getName()));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        holder.imgStyle.setTag(R.id.tag_first_id, position);
        // Set on every bind, since a recycled view may carry settings from any row.
        holder.imgStyle.setClipRadius(DensityUtil.dip2px(mContext, 14));
        // The first row gets 20dp on the left, the last row 20dp on both sides, and the rest 18dp
        // on the left. Margins are rewritten every bind so recycled rows drop stale values.
        if (position == 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            lp.leftMargin = DensityUtil.dip2px(mContext, 20);
            lp.rightMargin = 0;

        } else if (position == getItemCount() - 1) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            lp.rightMargin = DensityUtil.dip2px(mContext, 20);
            lp.leftMargin = DensityUtil.dip2px(mContext, 20);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.rootLoayout.getLayoutParams();
            lp.leftMargin = DensityUtil.dip2px(mContext, 18);
            lp.rightMargin = 0;
        }
        // The mask shows only on seletPos while the flag is 2. INVISIBLE keeps its layout space,
        // so the row size does not change.
        if (VlogUConfig.BACKGROUND_SELECT == 2) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.maskImg.setVisibility(View.INVISIBLE);
        }
        WBRes res = bgManager.getRes(position);
        BitmapUtils.recycleImageView(holder.imgStyle);

        Bitmap bit = res.getIconBitmap();
        // The icon at position 5 gets corners rounded by 3dp, and positions 6 onward by 6dp.
        // Positions 0 to 4 keep the icon as loaded.
        if (position == 5) {
            bit = BitmapUtils.getRoundedCornerBitmap(bit, DensityUtil.dip2px(mContext, 3));
            holder.imgStyle.setImageBitmap(bit);
        } else if (position >= 6) {
            bit = BitmapUtils.getRoundedCornerBitmap(bit, DensityUtil.dip2px(mContext, 6));
            holder.imgStyle.setImageBitmap(bit);
        } else {
            holder.imgStyle.setImageBitmap(bit);
        }
    }


    /**
     * Static, so the holder keeps no reference to the adapter; that is why the click handler is
     * set in onCreateViewHolder instead.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {

        private CircleImageView imgStyle;
        private ImageView maskImg;
        private View rootLoayout;

        public MyHolder(View itemView) {
            super(itemView);
            rootLoayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_style);
            maskImg = itemView.findViewById(R.id.mask_img);
        }
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }


    /**
     * Rebinds every row, which redraws all masks after the shared flag or seletPos changes.
     */
    public void updata() {
        notifyDataSetChanged();


    }
}
