/*
 * Lays out a horizontal thumbnail strip and fills it in the background. setThumbCount makes a
 * fresh bitmap array and queues a job on a single worker. The job seeks and reads one frame per
 * slot, scales it into a square thumbnail and posts it to the main thread, which stores it and
 * refreshes that item only while the array is still current. clipOf, frameOf and grabberOf choose
 * the clip, frame and grabber for each slot and are meant for subclasses; release stops the
 * worker.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * Thumbnail strip of one clip: a blank half screen, thumbCount square thumbnails evenly spread
 * over the clip (grabbed off the main thread), and a blank half screen, so that scroll offset 0
 * puts the clip start at the screen centre.
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final MediaClip clip;
    private final VideoGrabber grabber;
    private final int thumbSize;
    /**
     * Half the screen width. It sizes the first and last items, so scroll offset 0 lines the first
     * thumbnail up with the screen centre.
     */
    protected final int fillWidth;
    /**
     * The no-argument Handler binds to the creating thread's looper, so the adapter must be built
     * on the main thread for the posted updates to land there.
     */
    private final Handler handler = new Handler();
    /**
     * A single worker runs the strips one after another, in the order setThumbCount queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts empty, so until a count is set there are only the two blank fill items.
     */
    private Bitmap[] thumbs = new Bitmap[0];

    public PreviewAdapter(Context context, MediaClip clip, VideoGrabber grabber) {
        this(context, clip, grabber, 50);
        setThumbCount(6);
    }

    /** The caller starts the strip with setThumbCount once it is ready to answer clipOf/frameOf. */
    protected PreviewAdapter(Context context, MediaClip clip, VideoGrabber grabber, int thumbDp) {
        this.context = context;
        this.clip = clip;
        this.grabber = grabber;
        thumbSize = DensityUtil.dip2px(context, thumbDp);
        fillWidth = DensityUtil.getScreenWidth(context) / 2;
    }

    public void setThumbCount(int count) {
        // Each call gets a new array. An older job keeps filling its own array, and the identity
        // check in grab keeps its results off screen.
        final Bitmap[] strip = new Bitmap[count];
        thumbs = strip;
        executor.execute(() -> grab(strip));
        notifyDataSetChanged();
    }

    /** The clip that thumbnail i of count shows, or null for none. */
    protected MediaClip clipOf(int i, int count) {
        return clip;
    }

    /** The source frame of that clip that thumbnail i of count shows. */
    protected int frameOf(MediaClip clip, int i, int count) {
        // Spreads the frames evenly from the clip start. With start 100, 300 frames and count 6,
        // slot 2 gives 100 + 600 / 6 = 200.
        return clip.getStartFrame() + clip.getFrameCount() * i / count;
    }

    protected VideoGrabber grabberOf(MediaClip clip) {
        return grabber;
    }

    private void grab(final Bitmap[] strip) {
        // Checking isShutdown lets release end the loop between frames.
        for (int i = 0; i < strip.length && !executor.isShutdown(); i++) {
            MediaClip shown = clipOf(i, strip.length);
            VideoGrabber grabber = shown == null ? null : grabberOf(shown);
            // A slot with no clip, no grabber or a zero-sized frame is skipped and stays null,
            // which binds as an empty image.
            if (grabber == null || grabber.getWidth() <= 0 || grabber.getHeight() <= 0) continue;
            int w = grabber.getWidth(), h = grabber.getHeight();
            // Two bytes per pixel, which matches the RGB_565 bitmap the bytes are copied into.
            byte[] data = new byte[w * h * 2];
            // The lock is held across the seek and the read so that no other code synchronising on
            // this grabber can move it between them.
            synchronized (grabber) {
                grabber.seekFrame(frameOf(shown, i, strip.length));
                grabber.readFrame(data);
            }
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            Bitmap thumb = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
            int rotate = grabber.getRotate();
            boolean turned = rotate == 90 || rotate == 270;
            // Takes the larger ratio so the frame covers the square and is cropped. At 90 or 270
            // degrees, width and height swap on screen. A 1920x1080 frame with thumbnail 150
            // scales by max(0.078, 0.139) = 0.139, giving about 267x150 with the sides cut off.
            float scale = Math.max(thumbSize / (float) (turned ? h : w), thumbSize / (float) (turned ? w : h));
            Matrix matrix = new Matrix();
            // The frame is moved so its centre is at the origin, then rotated, scaled, and moved
            // to the thumbnail's centre; this order keeps the rotation about the frame's middle.
            matrix.postTranslate(-w / 2f, -h / 2f);
            matrix.postRotate(rotate);
            matrix.postScale(scale, scale);
            matrix.postTranslate(thumbSize / 2f, thumbSize / 2f);
            new Canvas(thumb).drawBitmap(frame, matrix, null);
            frame.recycle();
            final int index = i;
            handler.post(() -> {
                strip[index] = thumb;
                // Item 0 is the left fill, so slot index is shown at item index + 1.
                if (strip == thumbs) notifyItemChanged(index + 1);
            });
        }
    }

    /** Width of the thumbnails in px (the clip's length on screen). */
    public int getShowPartWidth() {
        // For example, 6 thumbnails of 50dp make a strip 300dp wide.
        return thumbs.length * thumbSize;
    }

    @Override
    public int getItemCount() {
        // The two extra items are the blank fills at each end.
        return thumbs.length + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(0xff333333);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean fill = position == 0 || position == getItemCount() - 1;
        // One view type serves both fills and thumbnails, so the size is set again on every bind.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(fill ? fillWidth : thumbSize, thumbSize));
        // The fills are hidden but still take up their width. A thumbnail slot may still be null
        // while it waits for its frame.
        holder.itemView.setVisibility(fill ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) holder.itemView).setImageBitmap(fill ? null : thumbs[position - 1]);
    }

    public void release() {
        // shutdownNow stops queued jobs and makes the running loop exit at its next check. Updates
        // already posted still run, but they only store into their own array.
        executor.shutdownNow();
    }
}
