package mobi.alriro.ffplayerlib.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.ffmpeg.FFmpegDecoder;

/**
 * MediaMetadataRetriever for the host, as the platform's ThumbnailUtils uses it: metadata and frames of a
 * video file come from the ffmpeg codec layer. Robolectric's own shadow only gives back what a test put
 * in, so video thumbnails (ThumbnailCache, VideoThumbnailer) need this one:
 * {@code @Config(shadows = ShadowFFmpegRetriever.class)}.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFFmpegRetriever {
    private final FFmpegDecoder decoder = new FFmpegDecoder();
    private boolean opened;

    /**
     * The host's native graphics look up the NIO buffer classes at the JVM's first Bitmap buffer copy, and two
     * threads making that first copy at once abort the JVM ("JniConstants: Class not found: java/nio/FloatBuffer").
     * The start command and the tests whose screens copy bitmaps on their own threads make one on the main thread first.
     */
    public static void initNativeBuffers() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsFromBuffer(ByteBuffer.allocate(2));
    }

    @Implementation
    protected void setDataSource(String path) {
        opened = decoder.open(path);
        if (!opened) throw new IllegalArgumentException("cannot read " + path);
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (!opened) return null;
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(decoder.getWidth());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(decoder.getHeight());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(decoder.getOriRotate());
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(decoder.getDuration());
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return decoder.getAudioStream() != null ? "yes" : null;
            default:
                return null;
        }
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return null;
    }

    /** The frame shown at timeUs (the last one past the end, e.g. of a still picture), turned upright. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        int w = decoder.getWidth(), h = decoder.getHeight();
        if (w <= 0 || h <= 0) return null;
        byte[] rgb565 = new byte[w * h * 2];
        decoder.seekVideo((int) Math.min(Math.round(timeUs / 1000.0 / decoder.getTimeBase()), decoder.getFrameCount() - 1));
        decoder.readFrame(rgb565);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
        Matrix turn = new Matrix();
        turn.postRotate(decoder.getOriRotate());
        return Bitmap.createBitmap(frame, 0, 0, w, h, turn, true).copy(Bitmap.Config.ARGB_8888, false);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                          MediaMetadataRetriever.BitmapParams params) {
        Bitmap frame = getFrameAtTime(timeUs, option, params);
        if (frame == null) return null;
        float scale = Math.min(dstWidth / (float) frame.getWidth(), dstHeight / (float) frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }

    @Implementation
    protected void release() {
        decoder.release();
    }
}
