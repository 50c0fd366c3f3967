/*
 * Lists local media in a four-column grid and keeps a horizontal strip of picks that the user
 * builds by tapping cells. A single-thread executor does all slow work, the MediaStore query and
 * photo decoding, and posts results back through a main-thread Handler, so adapter lists and the
 * photo thumbnail map are only changed on the main thread. The strip adapter's list is the one
 * selection state, and every change to it is followed by onSelectionChanged, which refreshes the
 * count text, the Next button and the grid's per-cell pick badges. Those badges are recounted on
 * each bind by matching ids against the strip.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.framgent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.thumbnail.BitmapLoader;
import mobi.alriro.ffplayerlib.thumbnail.ThumbnailCache;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.CuttingVideoActivity;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.VideoActivity;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.GallerySeletedAdapter;

/**
 * Page 0 of the gallery: the device's videos and photos from MediaStore, newest first. A tap adds the item to the
 * selection strip; "Trim" on a video opens CuttingVideoActivity for result, and the trimmed video then replaces its
 * picks (or is added). "Next" hands the picks over in the "Tag" preferences (gallery_video_info_number_key and
 * gallery_select_video_info_key0..n-1, JSON VideoItemInfo) and opens the editor. With gallery_type_key 2 the page
 * lists videos only and one tap picks the video for the one-video tools (add_one_video_info_key, RESULT_OK).
 */
public class FindVideoFragment extends BaseFragment {
    /**
     * Request code for CuttingVideoActivity; onActivityResult ignores results with any other code,
     * so trims reach the strip only through this value.
     */
    public static final int REQUEST_CUTTING = 0x101;

    /**
     * Grid span and divisor for the cell size; a 1080 px wide screen gives 1080 / 4 = 270 px
     * square cells.
     */
    private static final int COLUMNS = 4;

    private int galleryType;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private TextView countText;
    private TextView nextButton;
    private MediaAdapter mediaAdapter;
    private GallerySeletedAdapter seletedAdapter;
    private RecyclerView seletedRecycler;
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so MediaStore reloads and photo decodes run one at a time in submission order.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_video, container, false);
        // Without arguments, or without the key, the type is 0, which lists photos and videos with
        // multi-pick.
        galleryType = getArguments() != null ? getArguments().getInt("gallery_type_key", 0) : 0;
        recyclerView = root.findViewById(R.id.gallery_recycler);
        emptyText = root.findViewById(R.id.gallery_empty);
        countText = root.findViewById(R.id.gallery_picked_count);
        nextButton = root.findViewById(R.id.btn_gallery_next);
        seletedRecycler = root.findViewById(R.id.gallery_selected_recycler);

        mediaAdapter = new MediaAdapter(DensityUtil.getScreenWidth(getContext()) / COLUMNS);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        recyclerView.setAdapter(mediaAdapter);

        if (isSinglePick()) {
            ((TextView) root.findViewById(R.id.gallery_hint)).setText(R.string.gallery_pick_one);
            // Only the strip's layout is hidden; its adapter is still built below because
            // onSelectionChanged reads it in every mode.
            root.findViewById(R.id.gallery_selected_layout).setVisibility(View.GONE);
        }
        seletedAdapter = new GallerySeletedAdapter(getContext());
        seletedRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        seletedRecycler.setAdapter(seletedAdapter);
        seletedAdapter.setDelClikListener(new GallerySeletedAdapter.OnItemDelClikListener() {
            @Override
            public void onItemDelListener(int id) {
                // The value is passed to List.remove(int), so it is used as a position in the
                // strip, not as a media id.
                seletedAdapter.getSeletItems().remove(id);
                seletedAdapter.notifyDataSetChanged();
                onSelectionChanged();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handOverToEditor();
            }
        });
        // Runs once at creation so the count reads zero and Next starts disabled before anything
        // is picked.
        onSelectionChanged();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host also calls this directly when a tab is chosen; the list is read again each time so files
        // added meanwhile show up.
        if (recyclerView != null) {
            loadMedia();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a query or decode in progress; tasks that still finish post to
        // the handler, where the view checks below stop them touching views.
        loader.shutdownNow();
    }

    private boolean isSinglePick() {
        return galleryType == 2;
    }

    /** Reads the device's videos (and photos, unless picking one video) from MediaStore off the main thread. */
    private void loadMedia() {
        // The context is read here on the main thread, and the application context stays valid
        // while the task runs after the fragment is gone.
        final Context context = getContext().getApplicationContext();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaItem> items = new ArrayList<>();
                // Single-pick mode restricts the query to video rows; otherwise images and videos
                // are both returned.
                String selection = isSinglePick()
                        ? MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        : MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
                // Column indices 0 to 4 used below follow this projection order. Sorting by _ID
                // after DATE_ADDED keeps rows added in the same second in a fixed newest-first
                // order.
                Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Files.FileColumns.MIME_TYPE},
                        selection, null,
                        MediaStore.Files.FileColumns.DATE_ADDED + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MediaItem item = new MediaItem();
                        item.info = new VideoItemInfo();
                        item.info.setId(cursor.getLong(0));
                        item.info.setPath(cursor.getString(1));
                        item.photo = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                        // Photos get duration 0 because the duration column is read only for
                        // videos.
                        item.info.setDuration(item.photo ? 0 : cursor.getLong(3));
                        // a video row is listed only with a video's MIME type (an exported MP3 is stored there too)
                        if (item.info.isAvailable() && (item.photo || String.valueOf(cursor.getString(4)).startsWith("video/"))) {
                            items.add(item);
                        }
                    }
                    cursor.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed by the time this runs; returning early avoids
                        // updating detached adapters and text views.
                        if (getView() == null) return;
                        mediaAdapter.setItems(items);
                        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    private void onItemClick(MediaItem item) {
        if (isSinglePick()) {
            // The one-video tools read this entry (SpeedActivity as SelectedVideo, VideoToMP3Activity as
            // VideoItemInfo); HomeActivity starts the tool on RESULT_OK.
            PreferencesUtil.putString(getContext(), "Tag", "add_one_video_info_key", gson.toJson(item.info));
            // Single pick ends the page at once; the strip and Next are never used in this mode.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return;
        }
        // A copy is added so each strip entry is a distinct object from the grid's item and from
        // other picks of the same file. Picking the same video twice then gives two entries and a
        // badge of 2.
        seletedAdapter.addVideoItemInfo(copy(item.info));
        seletedRecycler.scrollToPosition(seletedAdapter.getItemCount() - 1);
        onSelectionChanged();
    }

    private void onTrimClick(MediaItem item) {
        Intent intent = new Intent(getActivity(), CuttingVideoActivity.class);
        // The whole item travels as JSON, and the result comes back under the same key.
        intent.putExtra("gallery_select_video_info_key", gson.toJson(item.info));
        // Started from the activity: VideoManageAty forwards every result to this page.
        getActivity().startActivityForResult(intent, REQUEST_CUTTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CUTTING || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String json = data.getStringExtra("gallery_select_video_info_key");
        // A result without the extra, or one that Gson parses to null, is dropped, and the strip
        // stays as it was.
        VideoItemInfo trimmed = json == null ? null : gson.fromJson(json, VideoItemInfo.class);
        if (trimmed == null) {
            return;
        }
        boolean picked = false;
        // Matching is by MediaStore id, not by path or trim range, so any earlier pick of the same
        // source counts.
        for (VideoItemInfo info : seletedAdapter.getSeletItems()) {
            if (info.getId() == trimmed.getId()) {
                picked = true;
            }
        }
        // The trimmed video replaces every pick of it, or is added when it was not picked yet.
        if (picked) {
            seletedAdapter.addIndexVideoItemInfo(trimmed);
        } else {
            seletedAdapter.addVideoItemInfo(trimmed);
        }
        // Refreshes the count and the grid badges after the strip changed.
        onSelectionChanged();
    }

    /**
     * Writes the picks for the editor: their number and one JSON VideoItemInfo each, in strip order (start and
     * end time are source frames of a trim, both 0 when untrimmed; photos have duration 0).
     */
    private void handOverToEditor() {
        List<VideoItemInfo> picks = seletedAdapter.getSeletItems();
        // Guards the Next path when nothing is picked, although the button is disabled then.
        if (picks.isEmpty()) {
            return;
        }
        // For three picks this writes 3 here and then keys gallery_select_video_info_key0, 1 and
        // 2.
        PreferencesUtil.putInt(getContext(), "Tag", "gallery_video_info_number_key", picks.size());
        for (int i = 0; i < picks.size(); i++) {
            PreferencesUtil.putString(getContext(), "Tag", "gallery_select_video_info_key" + i, gson.toJson(picks.get(i)));
        }
        // This page finishes after starting the editor, which reads the picks from preferences
        // rather than from the intent.
        startActivity(new Intent(getActivity(), VideoActivity.class));
        getActivity().finish();
    }

    /**
     * Central refresh after any strip change. A full grid rebind is needed because any cell's
     * badge may have changed.
     */
    private void onSelectionChanged() {
        int n = seletedAdapter.getSeletItems().size();
        countText.setText(getString(R.string.gallery_picked, n));
        nextButton.setEnabled(n > 0);
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts strip entries with the same id as the given item. The value is shown in the cell
     * badge, so duplicates and trimmed copies each add one.
     */
    private int pickCount(VideoItemInfo info) {
        int n = 0;
        for (VideoItemInfo picked : seletedAdapter.getSeletItems()) {
            if (picked.getId() == info.getId()) n++;
        }
        return n;
    }

    private VideoItemInfo copy(VideoItemInfo info) {
        // Gson round-trip builds a new VideoItemInfo from the fields Gson serializes.
        return gson.fromJson(gson.toJson(info), VideoItemInfo.class);
    }

    /**
     * Grid row: the media info plus whether MediaStore reported it as an image.
     */
    private static class MediaItem {
        VideoItemInfo info;
        boolean photo;
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {
        private final int cellSize;
        private final List<MediaItem> items = new ArrayList<>();
        /**
         * Keyed by file path and only touched on the main thread; entries are never removed, so
         * decoded photos stay for the adapter's life.
         */
        private final Map<String, Bitmap> photoThumbs = new HashMap<>();
        private final SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.US);
        private final SimpleDateFormat hourFormatter = new SimpleDateFormat("H:mm:ss", Locale.US);

        MediaAdapter(int cellSize) {
            this.cellSize = cellSize;
            // Durations are milliseconds treated as an instant from the epoch, so formatting in
            // GMT keeps the local zone offset out of the displayed minutes and hours.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            hourFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }

        void setItems(List<MediaItem> list) {
            items.clear();
            items.addAll(list);
            // Full refresh, since the reloaded list can differ anywhere after files are added or
            // removed.
            notifyDataSetChanged();
        }

        /** 1 = photo cell (no trim button), 0 = video cell. */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).photo ? 1 : 0;
        }

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type picks the layout; the photo layout has no trim view, which is why
            // MediaHolder.trim can be null.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == 1 ? R.layout.item_gallery_photo : R.layout.item_gallery_media, parent, false);
            // Width comes from the four-column grid, and forcing the height to cellSize makes each
            // cell square.
            view.getLayoutParams().height = cellSize;
            return new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MediaHolder holder, int position) {
            final MediaItem item = items.get(position);
            final String path = item.info.getPath();
            // The tag records which path this holder now shows. Async thumbnail callbacks compare
            // against it so a late result for a recycled holder is dropped.
            holder.itemView.setTag(path);
            // Clears the previous item's picture so a recycled cell does not show the wrong
            // thumbnail while loading.
            holder.icon.setImageBitmap(null);
            holder.time.setText(item.photo ? getString(R.string.gallery_photo)
                    : (item.info.getDuration() >= 3600000L ? hourFormatter : formatter).format(item.info.getDuration()));
            if (holder.trim != null) {
                holder.trim.setVisibility(isSinglePick() ? View.GONE : View.VISIBLE);
                // Listeners are set on every bind so they always refer to the item now bound, not
                // one from before recycling.
                holder.trim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTrimClick(item);
                    }
                });
            }
            int n = pickCount(item.info);
            holder.count.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
            holder.count.setText(String.valueOf(n));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            if (item.photo) {
                loadPhotoThumb(holder, path);
            } else {
                // Video thumbnails go through the shared ThumbnailCache; the callback checks that
                // the bitmap is usable and that the holder still shows this path.
                ThumbnailCache.getInstance().loadThumbnail(PlayerSettings.context, path, new ThumbnailCache.CropListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap, boolean fromcache) {
                        if (bitmap != null && !bitmap.isRecycled() && path.equals(holder.itemView.getTag())) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

        /** Photos are decoded (EXIF-turned) down to the cell size on the loader thread and kept for the page's life. */
        private void loadPhotoThumb(final MediaHolder holder, final String path) {
            // A cache hit is shown synchronously and no task is queued.
            Bitmap cached = photoThumbs.get(path);
            if (cached != null) {
                holder.icon.setImageBitmap(cached);
                return;
            }
            loader.execute(new Runnable() {
                @Override
                public void run() {
                    // The cell size is passed as the decode target, and extractThumbnail then
                    // center-crops to a cellSize square and recycles the larger bitmap.
                    Bitmap full = BitmapLoader.decodeBitmap(PlayerSettings.context, Uri.fromFile(new File(path)), cellSize);
                    final Bitmap thumb = full == null ? null
                            : ThumbnailUtils.extractThumbnail(full, cellSize, cellSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed decode is not cached, so the next bind of that cell tries
                            // again.
                            if (thumb == null) return;
                            photoThumbs.put(path, thumb);
                            // The bitmap is cached even when the holder has moved on, so scrolling
                            // back shows it at once.
                            if (path.equals(holder.itemView.getTag())) {
                                holder.icon.setImageBitmap(thumb);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Views of one grid cell, found once per inflated layout.
     */
    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView time;
        /** Null in photo cells. */
        final TextView trim;
        /**
         * Pick badge, shown only when the cell's item is in the strip at least once.
         */
        final TextView count;

        MediaHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gallery_item_icon);
            time = itemView.findViewById(R.id.gallery_item_time);
            trim = itemView.findViewById(R.id.gallery_item_trim);
            count = itemView.findViewById(R.id.gallery_item_count);
        }
    }
}
