/*
 * Fills the studio grid from a list of objects: a VideoItemInfo entry becomes a video cell and any
 * other entry an empty FrameLayout cell, both squares of cellSize. Binding a video cell sets its
 * duration text, routes the play, share and delete buttons to StudioAdapterListener, and loads the
 * thumbnail through ThumbnailCache. The ImageView is tagged with the video's path so that a late
 * result for a reused cell is dropped. The list is held by reference, so its changes show once the
 * caller notifies the adapter.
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
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * The studio grid: one square cell per saved video (thumbnail, length, play/share/delete). The list
 * may also hold Integer markers, which take a cell for an ad.
 */
public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIDEO_HOLDER = 1;
    private static final int AD_HOLDER = 2;

    private Context context;
    /**
     * The caller's list itself, not a copy, so the caller must call the notify methods after
     * changing it.
     */
    private List<Object> objectList;
    private StudioAdapterListener listener;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    private int cellSize;

    public StudioAdapter(Context context, List<Object> objectList) {
        this.context = context;
        this.objectList = objectList;
        // Formatting in GMT makes a millisecond duration print as elapsed time rather than as a
        // local clock time: 83000 gives "01:23".
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Used for durations over an hour: 5400000 gives "01:30:00".
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // two columns with 10dp around and between them, as StudioActivity spaces the grid
        cellSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30.0f)) / 2;
    }

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a VideoItemInfo gets the ad cell type.
        return objectList.get(position) instanceof VideoItemInfo ? VIDEO_HOLDER : AD_HOLDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIDEO_HOLDER) {
            // Inflated with no parent; the square layout params are set just below.
            view = View.inflate(context, R.layout.item_studio, null);
        } else {
            view = new FrameLayout(context);
        }
        // Both cell types share the same square size, so the grid stays even whichever cells are
        // ads.
        view.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        return viewType == VIDEO_HOLDER ? new StudioHolder(view) : new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad cells are left as the empty frame they were created with.
        if (!(holder instanceof StudioHolder)) {
            return;
        }
        final StudioHolder studioHolder = (StudioHolder) holder;
        final VideoItemInfo info = (VideoItemInfo) objectList.get(position);
        long time = info.getDuration();
        // Durations strictly over 3600000 ms use the hour format; all others use minutes and
        // seconds.
        studioHolder.time.setText(time > 1000 * 60 * 60 ? bigFormatter.format(time) : formatter.format(time));
        studioHolder.playButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlayBtnClick(info);
            }
        });
        studioHolder.shareButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShareBtnClick(info);
            }
        });
        studioHolder.delButton.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it reflects earlier removals; it may be
                // RecyclerView.NO_POSITION (-1) if the cell is being removed.
                listener.onDelBtnClick(info, studioHolder.getAdapterPosition());
            }
        });
        // Clears the image a reused cell last showed, so no earlier video's thumbnail appears
        // while this one loads.
        studioHolder.icon.setImageBitmap(null);
        // The tag records which video this cell shows now; the callback below compares it before
        // setting the bitmap.
        studioHolder.icon.setTag(info.getPath());
        ThumbnailCache.getInstance().loadThumbnail(context, info.getPath(), new ThumbnailCache.CropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap, boolean fromcache) {
                // the holder may show another video by now
                if (bitmap != null && !bitmap.isRecycled() && info.getPath().equals(studioHolder.icon.getTag())) {
                    studioHolder.icon.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts ad entries as well as videos.
        return objectList.size();
    }

    /**
     * The studio plays its videos through ACTION_VIEW, so the adapter runs no music service: nothing to stop.
     */
    public void stopMusicPlayService() {
    }

    private static class StudioHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView time;
        View playButton;
        View shareButton;
        View delButton;

        StudioHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.draft_icon);
            time = itemView.findViewById(R.id.item_draft_time);
            playButton = itemView.findViewById(R.id.item_studio_s_play);
            shareButton = itemView.findViewById(R.id.item_studio_s_share);
            delButton = itemView.findViewById(R.id.item_studio_s_del);
        }
    }

    /**
     * Callbacks for the three buttons of a video cell. The delete position is the adapter position
     * at tap time.
     */
    public interface StudioAdapterListener {
        void onPlayBtnClick(VideoItemInfo videoItemBean);

        void onDelBtnClick(VideoItemInfo videoItemBean, int position);

        void onShareBtnClick(VideoItemInfo videoItemBean);
    }
}
