/*
 * Builds and caches a strip bitmap of thumbnails for one clip, and gives layout sizes for showing
 * that clip in a timeline. The constructor turns dp sizes into pixels and calls update. update
 * picks the thumbnail count from the clip length and draws the strip on the supplied executor. The
 * finished bitmap is stored in BitmapCache under a key built from the clip's toString,
 * LoadListener is told, and getThumbBitmap reads it back until release removes it.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.CpuSource;
import mobi.alriro.lib.cache.BitmapCache;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class PartShowHandler{
    private Context context;
    private MediaClip videoPart;
    /**
     * Given in dp; the constructor replaces thumbWidth and thumbHeight with pixel sizes at 80% of
     * the show sizes.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int transWidth = 40;//转场按钮的宽度
    /**
     * Set by update from the clip length; setThumbCount overrides it only until the next update.
     */
    private int thumbCount;//显示的缩略图的数量
    private int showWidth;//显示的宽度
    private int showHeight;//显示的高度

    private String iconFileName;
    private ExecutorService executorService;

    private LoadListener loadListener;
    private boolean isTransition;


    public PartShowHandler(Context context, MediaClip videoPart,ExecutorService executorService,LoadListener loadListener){
        this.context=context;
        this.videoPart=videoPart;
        this.executorService=executorService;
        // videoPart is assigned first, so toString already returns the clip's string here.
        iconFileName = "icons" + this.toString() + "jpg";

        showWidth = DensityUtil.dpToPx(context, thumbWidth);
        showHeight = DensityUtil.dpToPx(context, thumbHeight);
        transWidth = DensityUtil.dpToPx(context, transWidth);

        // Example: at density 3, the 40×50 dp show size is 120×150 px, so each thumbnail slot is
        // 96×120 px.
        thumbWidth = Math.round(showWidth * 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);
        this.loadListener=loadListener;
        update();
    }

    public boolean isTransition() {
        return isTransition;
    }

    public void setTransition(boolean transition) {
        isTransition = transition;
    }

    /**
     * Length in seconds picks the count: up to 30 gives 3, up to 60 gives 4, up to 120 gives 5,
     * under 240 gives 6, and anything else gives 8. For example, 90 s gives 5 and exactly 240 s
     * gives 8.
     */
    public void update(){
        double videoLength = videoPart.getLengthInTime() / 1000.0;

        if (videoLength <= 30) {
            thumbCount = 3;
        } else if (videoLength <= 60) {
            thumbCount = 4;
        } else if (videoLength <= 120) {
            thumbCount = 5;
        } else if (videoLength < 240) {
            thumbCount = 6;
        } else {
            thumbCount = 8;
        }

        // With no executor, or a shut-down one, nothing is drawn and loadedFinish is never called.
        if (executorService!=null&&!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    /**
     * Runs on the executor. Each early return leaves the cache entry unset and skips loadedFinish.
     */
    private void drawPart() {
        Bitmap icon = Bitmap.createBitmap(thumbWidth * thumbCount, thumbHeight, Bitmap.Config.RGB_565);

        // This branch draws the same single thumbnail into every slot; the other branch samples
        // separate frames.
        if (videoPart.getVideoSource() instanceof CpuSource) {

            CpuSource videoSource = (CpuSource) videoPart.getVideoSource();
            int width = videoSource.getWidth();
            int height = videoSource.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }
            Bitmap bitmap_copy = videoSource.getThumbnail(thumbWidth, thumbHeight);
            if (bitmap_copy == null) {
                return;
            }

            width = bitmap_copy.getWidth();
            height = bitmap_copy.getHeight();

            Canvas canvas = new Canvas(icon);
            float scale;

            // Scales so the image covers the whole slot. Example: a 96×120 slot (0.8) with a
            // 1920×1080 source (1.78) scales by height, 120/1080, which gives a width of about
            // 213.
            float ratio = thumbWidth / (float) thumbHeight;
            float ratioP = (float) width / (float) height;

            if (ratio > ratioP) {
                scale = thumbWidth / (float) width;
            } else {
                scale = thumbHeight / (float) height;
            }

            for (int i = 0; i < thumbCount; i++) {

                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                // Centres the scaled image in its slot. Negative offsets crop the overflow equally
                // on both sides, and the clip rect below keeps it out of neighbouring slots.
                float translateX = (thumbWidth - scale * width) / 2f;
                float translateY = (thumbHeight - scale * height) / 2f;
                matrix.postTranslate(translateX + thumbWidth * i, translateY);

                int count = canvas.save();
                canvas.clipRect(thumbWidth * i, 0, thumbWidth * (i + 1), thumbHeight);

                canvas.drawBitmap(bitmap_copy, matrix, null);
                canvas.restoreToCount(count);
            }

            if (!bitmap_copy.isRecycled()) {
                bitmap_copy.recycle();
            }

            BitmapCache.putBitmap(iconFileName, icon);
            if (loadListener!=null){
                loadListener.loadedFinish();
            }
        } else {

            VideoGrabber videoGrabber = videoPart.getVideoSource().getVideoGrabber();
            if (videoGrabber == null) {
                return;
            }
            int width = videoGrabber.getWidth();
            int height = videoGrabber.getHeight();
            if (width <= 0 || height <= 0) {
                return;
            }

            // Holds one frame at 2 bytes per pixel to match RGB_565, the size copyPixelsFromBuffer
            // needs for the bitmap.
            byte[] data = new byte[width * height * 2];

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Integer step between sampled frames. Example: 300 frames and 5 thumbnails sample the
            // start plus 0, 60, 120, 180 and 240.
            int step = videoPart.getFrameLength() / thumbCount;

            Canvas canvas = new Canvas(icon);
            float scale;

            float ratio = thumbWidth / (float) thumbHeight;
            int rotation = videoGrabber.getRotate();

            float ratioP;
            // For quarter-turn rotations, width and height are swapped so the ratio and scale use
            // the displayed orientation.
            if (rotation == 90 || rotation == 270) {
                ratioP = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                width = bitmap.getHeight();
                height = bitmap.getWidth();
            } else {
                ratioP = (float) width / (float) height;
            }

            if (ratio > ratioP) {

                if (rotation == 90 || rotation == 270) {
                    scale = thumbHeight / (float) width;
                } else {
                    scale = thumbWidth / (float) width;
                }

            } else {
                scale = thumbHeight / (float) height;
            }

            for (int i = 0; i < thumbCount; i++) {

                videoGrabber.seekFrame(videoPart.getStartFrameIndex() + step * i);
                videoGrabber.readFrame(data);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));

                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);

                // Rotates about the slot centre after scaling; the translate then moves the result
                // into slot i.
                matrix.postRotate(rotation, thumbWidth / 2, thumbHeight / 2);

                float translateX = (thumbWidth - scale * width) / 2f;
                float translateY = (thumbHeight - scale * height) / 2f;
                matrix.postTranslate(translateX + thumbWidth * i, translateY);

                int count = canvas.save();
                canvas.clipRect(thumbWidth * i, 0, thumbWidth * (i + 1), thumbHeight);
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restoreToCount(count);
            }

            // Returns the grabber to frame 0 once sampling is done.
            videoGrabber.seekFrame(0);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            BitmapCache.putBitmap(iconFileName, icon);
            if (loadListener!=null){
                loadListener.loadedFinish();
            }
        }

    }

    /**
     * Timeline width is the thumbnails plus a 6 dp gap plus the transition button width.
     */
    public int getWidth(){
        return showWidth * thumbCount+DensityUtil.dpToPx(context,6)+transWidth;
    }

    public int getContentWidth(){
        return showWidth * thumbCount;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public int getHeight() {
        return showHeight;
    }

    /**
     * Reads the same key drawPart stores under.
     */
    public Bitmap getThumbBitmap(){
        return BitmapCache.getBitmap(iconFileName);
    }

    //长度以ms为单位
    public double getLengthInTime(){
        return videoPart.getLengthInTime();
    }

    //长度以帧数为单位
    public int getFrameLength() {

        return videoPart.getFrameLength();
    }

    public MediaClip getVideoPart() {
        return videoPart;
    }

    public int getTransWidth() {
        return transWidth;
    }

    /**
     * Head transition duration, or 0 when the clip has none.
     */
    public long getTransTime(){
        Transition transition = videoPart.getHeadTransition();
        if (transition != null) {
            return transition.getDuration();
        }

        return 0;
    }

    public Transition getHeadTransition(){
        if (videoPart != null){
            return videoPart.getHeadTransition();
        }
        return null;
    }



    public void release(){
        BitmapCache.removeBitmap(iconFileName);
    }

    /**
     * Also forms the cache key. Handlers whose clips return the same string share one entry, and
     * releasing any of them removes it.
     */
    @Override
    public String toString() {
        if (videoPart!=null){
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }

    public int getThumbCount() {
        return thumbCount;
    }

    /**
     * Does not redraw; the next update recomputes the count from the length.
     */
    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
    }

    public interface LoadListener{
        void loadedFinish();
    }
}
