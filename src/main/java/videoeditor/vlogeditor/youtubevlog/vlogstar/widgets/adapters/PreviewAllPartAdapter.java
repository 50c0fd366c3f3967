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
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * Thumbnail strip of the whole sequence: a blank lead-in of getLeftFillWidth() px, thumbCount
 * thumbnails spread evenly over the sequence's time (grabbed off the main thread, each from the clip
 * playing at that time), and a blank half screen, so that scroll offset 0 puts time 0 at the
 * screen centre and the strip can scroll to its end.
 */
public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ClipSequence sequence;
    private final int thumbSize;
    private final int fillWidth;
    private final Handler handler = new Handler();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Bitmap[] thumbs = new Bitmap[0];

    public PreviewAllPartAdapter(Context context, ClipSequence sequence) {
        this.context = context;
        this.sequence = sequence;
        thumbSize = DensityUtil.dip2px(context, 40);
        fillWidth = DensityUtil.getScreenWidth(context) / 2;
        setThumbCount(8);
    }

    public void setThumbCount(int count) {
        final Bitmap[] strip = new Bitmap[Math.max(1, count)];
        thumbs = strip;
        executor.execute(() -> grab(strip));
        notifyDataSetChanged();
    }

    private void grab(final Bitmap[] strip) {
        long total = sequence.getDuration();
        for (int i = 0; i < strip.length && !executor.isShutdown(); i++) {
            long time = Math.round(total * (i + 0.5) / strip.length);
            MediaClip clip = clipAt(time);
            if (clip == null || clip.getSource() == null) continue;
            VideoGrabber grabber = clip.getSource().getVideoGrabber();
            if (grabber == null || grabber.getWidth() <= 0 || grabber.getHeight() <= 0) continue;
            int w = grabber.getWidth(), h = grabber.getHeight();
            byte[] data = new byte[w * h * 2];
            double inClip = (time - clip.getStartTime()) / (double) Math.max(1, clip.getEndTime() - clip.getStartTime());
            synchronized (grabber) {
                grabber.seekFrame(clip.getStartFrame() + (int) (clip.getFrameCount() * Math.min(inClip, 0.999)));
                grabber.readFrame(data);
            }
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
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
            frame.recycle();
            final int index = i;
            handler.post(() -> {
                strip[index] = thumb;
                if (strip == thumbs) notifyItemChanged(index + 1);
            });
        }
    }

    private MediaClip clipAt(long time) {
        for (MediaClip clip : sequence.getClips()) {
            if (time < clip.getEndTime()) return clip;
        }
        return sequence.getClip(sequence.getClipCount() - 1);
    }

    /** Width of the thumbnails in px (the sequence's length on screen). */
    public int getShowPartWidth() {
        return thumbs.length * thumbSize;
    }

    /** Width of the blank lead-in before the thumbnails, px. */
    public int getLeftFillWidth() {
        return fillWidth;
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
