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
    private final int fillWidth;
    private final Handler handler = new Handler();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Bitmap[] thumbs = new Bitmap[0];

    public PreviewAdapter(Context context, MediaClip clip, VideoGrabber grabber) {
        this.context = context;
        this.clip = clip;
        this.grabber = grabber;
        thumbSize = DensityUtil.dip2px(context, 50);
        fillWidth = DensityUtil.getScreenWidth(context) / 2;
        setThumbCount(6);
    }

    public void setThumbCount(int count) {
        final Bitmap[] strip = new Bitmap[count];
        thumbs = strip;
        executor.execute(() -> grab(strip));
        notifyDataSetChanged();
    }

    private void grab(final Bitmap[] strip) {
        if (grabber == null || grabber.getWidth() <= 0 || grabber.getHeight() <= 0) return;
        int w = grabber.getWidth(), h = grabber.getHeight();
        byte[] data = new byte[w * h * 2];
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for (int i = 0; i < strip.length && !executor.isShutdown(); i++) {
            synchronized (grabber) {
                grabber.seekFrame(clip.getStartFrame() + clip.getFrameCount() * i / strip.length);
                grabber.readFrame(data);
            }
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(data));
            Bitmap thumb = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.RGB_565);
            int rotate = grabber.getRotate();
            boolean turned = rotate == 90 || rotate == 270;
            float scale = Math.max(thumbSize / (float) (turned ? h : w), thumbSize / (float) (turned ? w : h));
            Matrix matrix = new Matrix();
            matrix.postTranslate(-w / 2f, -h / 2f);
            matrix.postRotate(rotate);
            matrix.postScale(scale, scale);
            matrix.postTranslate(thumbSize / 2f, thumbSize / 2f);
            new Canvas(thumb).drawBitmap(frame, matrix, null);
            final int index = i;
            handler.post(() -> {
                strip[index] = thumb;
                if (strip == thumbs) notifyItemChanged(index + 1);
            });
        }
        frame.recycle();
    }

    /** Width of the thumbnails in px (the clip's length on screen). */
    public int getShowPartWidth() {
        return thumbs.length * thumbSize;
    }

    @Override
    public int getItemCount() {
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
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(fill ? fillWidth : thumbSize, thumbSize));
        holder.itemView.setVisibility(fill ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) holder.itemView).setImageBitmap(fill ? null : thumbs[position - 1]);
    }

    public void release() {
        executor.shutdownNow();
    }
}
