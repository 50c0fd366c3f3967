/*
 * Shows one clipped swatch for each colour resource in the BgColorManager singleton. A click
 * stores the position in the static seletPos and marks the colour list as the active one. It then
 * passes the resource to the listener, rebinds the old and new rows so the mask moves, and logs a
 * "home" event with the colour name. Clicks do nothing until setBgListener has supplied a
 * listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgColorImageRes;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgColorManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.VlogUConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CircleImageView;

/**
 * Colour swatches from BgColorManager. This adapter shares the selection flag
 * VlogUConfig.BACKGROUND_SELECT with BackgroundStyleAdapter: 1 means a colour here is chosen. The
 * mask shows only while the flag is 1.
 */
public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.MyHolder> {

    /**
     * Static, so the chosen position is shared by every instance and survives re-creating the
     * adapter; it starts at 0.
     */
    public static int seletPos;
    private BgColorManager bgManager;
    private Context mContext;
    private OnClickResListener bgListener;

    public BackgroundColorAdapter(Context context) {
        this.mContext = context;
        bgManager = BgColorManager.getInstance(mContext);
    }


    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(
                R.layout.layout_background_color_item, null, true);
        // The inflate call has no parent, so RecyclerView params are set here: wrap width, fill
        // height.
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        // The position is stored on the view so the click handler, created once per holder, reads
        // the row currently bound.
        holder.imgStyle.setTag(R.id.tag_first_id, position);
        // Margins are reset on every bind because recycled holders keep old values. The first row
        // gets 20dp on the left, the last row 8dp left and 20dp right, and the rest 8dp left. A
        // single row takes the first branch.
        if (position == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            lp.leftMargin = DensityUtil.dip2px(mContext, 20);
            lp.rightMargin = 0;

        } else if (position == getItemCount() - 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            lp.leftMargin = DensityUtil.dip2px(mContext, 8);
            lp.rightMargin = DensityUtil.dip2px(mContext, 20);

        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            lp.leftMargin = DensityUtil.dip2px(mContext, 8);
            lp.rightMargin = 0;
        }
        // The mask shows only on the seletPos row, and only while the flag is 1. GONE removes it
        // from layout.
        if (VlogUConfig.BACKGROUND_SELECT == 1) {
            holder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.GONE);
        } else {
            holder.maskImg.setVisibility(View.GONE);
        }

        BgColorImageRes res = (BgColorImageRes) bgManager.getColorRes(position);
        BitmapUtils.recycleImageView(holder.imgStyle);
        // The swatch is a flat ColorDrawable of the resource colour, shaped by the clip settings
        // set on the holder.
        ColorDrawable drawable = new ColorDrawable(res.getColor());
        holder.imgStyle.setImageDrawable(drawable);

    }


    public class MyHolder extends RecyclerView.ViewHolder{

        private CircleImageView imgStyle;
        private ImageView maskImg;
        private View rootLayout;
        private View itemView;

        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rootLayout = itemView.findViewById(R.id.root_layout);
            imgStyle = itemView.findViewById(R.id.img_color);
            maskImg = itemView.findViewById(R.id.mask_img);

            // The holder is an inner class, so this handler can reach the adapter's listener,
            // manager and notify methods.
            imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bgListener != null) {
                        int pos = (int) v.getTag(R.id.tag_first_id);
                        int old = seletPos;
                        VlogUConfig.BACKGROUND_SELECT = 1;
                        seletPos = pos;
                        bgListener.onClick(bgManager.getColorRes(pos));
                        // Both rows are rebound, so the old mask hides and the new one shows; when
                        // old equals pos, the same row is notified twice.
                        notifyItemChanged(old);
                        notifyItemChanged(pos);
                        Answers.getInstance().logCustom(new CustomEvent("home")

                                .putCustomAttribute("background", bgManager.getColorRes(pos).getName()));
                    }
                }
            });
            // Clip settings are applied once per holder, not per bind.
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(DensityUtil.dip2px(mContext, 3));
        }
    }

    public void setBgListener(OnClickResListener bgListener) {
        this.bgListener = bgListener;
    }

    @Override
    public int getItemCount() {
        return bgManager.getColorCount();
    }


    /**
     * Rebinds only the seletPos row, for example so its mask hides after the style list has set
     * the flag to 2.
     */
    public void updata() {
        notifyItemChanged(seletPos);
    }
}
