/*
 * Process-wide singleton that delivers video thumbnails to listeners on the handler's thread. With
 * caching on, loadThumbnail looks up a path-keyed bitmap map and posts a hit straight back. A miss
 * is rendered on a five-thread pool through VideoThumbnailer, then stored and posted with
 * fromcache false. With caching off, each request is rendered and never stored. The map has its
 * own lock, and once it holds more than bitmapMaxNumber entries it is emptied and its bitmaps are
 * recycled.
 */
package mobi.alriro.ffplayerlib.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class ThumbnailCache {
    public interface CropListener {
        /**
         * fromcache is true only for a bitmap taken from the map. The bitmap is null when
         * rendering produced no frame.
         */
        void onBitmapCropFinish(Bitmap bitmap, boolean fromcache);
    }

    private static ThumbnailCache instance;
    /**
     * Checked before each lookup: the first call that finds more than 256 entries clears the map.
     */
    private int bitmapMaxNumber = 256;
    private boolean cacheEnabled = true;
    private final LinkedHashMap<String, Bitmap> thumbnailsByPath = new LinkedHashMap<>();
    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so getInstance
     * must first run on a looper thread, normally the main thread. All listener callbacks land
     * there.
     */
    private Handler mainHandler = new Handler();
    private int thumbSize = computeThumbSize();
    private ExecutorService poolExecutor;

    private ThumbnailCache() {
        poolExecutor = Executors.newFixedThreadPool(5);
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public synchronized boolean loadThumbnail(final Context context,
                                              final String videoPath, final CropListener listener) {
        if (cacheEnabled) {
            final Bitmap bitmap;
            synchronized (thumbnailsByPath) {
                // Cache is full: recycle everything; no callback is made for this request
                if (thumbnailsByPath.size() > bitmapMaxNumber) {
                    clearCache();
                    return true;
                }
                // Only the lookup runs under the map lock. Posting and rendering happen outside
                // it, so slow work never holds the lock.
                bitmap = thumbnailsByPath.get(videoPath);
            }
            // A recycled entry counts as a miss and is rendered again, and the new bitmap replaces
            // it.
            if (bitmap != null && !bitmap.isRecycled()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBitmapCropFinish(bitmap, true);
                    }
                });
            } else if (poolExecutor != null) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The side is 180 px on screens wider than 540 px and 100 otherwise, e.g.
                        // width 720 gives 180.
                        int thumbsz = 100;
                        if (DensityUtil.getScreenWidth(context) > 540) {
                            thumbsz = 180;
                        }
                        final Bitmap bd = VideoThumbnailer.createThumbnail(videoPath, thumbsz, thumbsz);
                        synchronized (thumbnailsByPath) {
                            // A null result is stored as well, so a later lookup reads null and
                            // renders again.
                            thumbnailsByPath.put(videoPath, bd);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bd, false);
                            }
                        });
                    }
                });
            }
        } else {
            // Same rendering without storing, so the listener alone holds the bitmap.
            if (poolExecutor != null) {
                poolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int thumbsz = 100;
                        if (DensityUtil.getScreenWidth(context) > 540) {
                            thumbsz = 180;
                        }
                        final Bitmap bd = VideoThumbnailer.createThumbnail(videoPath, thumbsz, thumbsz);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onBitmapCropFinish(bd, false);
                            }
                        });
                    }
                });
            }
        }
        // False means a callback will follow when the pool exists. True is returned only after the
        // cache was just cleared.
        return false;
    }

    /**
     * Recycles every stored bitmap, so listeners must stop drawing cached bitmaps after this runs.
     */
    public void clearCache() {
        synchronized (thumbnailsByPath) {
            for (Bitmap bitmap : thumbnailsByPath.values()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            thumbnailsByPath.clear();
        }
    }

    private int computeThumbSize() {
        int swidth = DensityUtil.getScreenWidth(PlayerSettings.context);
        // Width is capped at 1080 before dividing, e.g. 1440 gives 180 and 720 gives 120.
        swidth = swidth > 1080 ? 1080 : swidth;
        return swidth / 6;
    }
}
