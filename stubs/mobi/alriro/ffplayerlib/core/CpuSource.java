// Stand-in for the native software decoder (YUV frames in memory): ffmpeg decodes them (see FFmpegDecoder);
// readFrame(byte[][]) and the size come from MediaSource. Here the thumbnail, and still pictures (photo clips),
// which last STILL_MS.
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

public class CpuSource extends MediaSource {
    /** How long a still picture (a file of one frame, e.g. a photo clip) lasts. */
    private static final int STILL_MS = 3000;
    private byte[][] stillPlanes;

    private boolean isStill() {
        return codec.getFrameCount() <= 1 && codec.getWidth() > 0;
    }

    /** A still picture counts STILL_MS of frames, all showing it. */
    @Override
    public int getFrameCount() {
        return isStill() ? (int) Math.round(STILL_MS / codec.getTimeBase()) : super.getFrameCount();
    }

    @Override
    public long getDuration() {
        return isStill() ? STILL_MS : super.getDuration();
    }

    @Override
    public void seekToFrame(int frame) {
        super.seekToFrame(isStill() ? 0 : frame);
    }

    @Override
    public boolean needsPreload() {
        return !isStill() && super.needsPreload();
    }

    @Override
    public void readFrame(byte[][] planes) {
        readPlanes(planes);
    }

    /** A still picture is decoded once and handed out again for every frame. */
    @Override
    public void readPlanes(byte[][] planes) {
        if (!isStill()) {
            super.readPlanes(planes);
            return;
        }
        if (stillPlanes == null) {
            stillPlanes = new byte[][]{new byte[planes[0].length], new byte[planes[1].length], new byte[planes[2].length]};
            codec.seekVideo(0);
            codec.readPlanes(stillPlanes);
        }
        for (int i = 0; i < 3; i++) {
            System.arraycopy(stillPlanes[i], 0, planes[i], 0, Math.min(planes[i].length, stillPlanes[i].length));
        }
    }

    @Override
    public void readFrame(byte[] frame) {
        if (isStill()) codec.seekVideo(0);
        super.readFrame(frame);
    }

    /** The first frame, turned upright, scaled to cover w x h; null when nothing can be decoded. */
    public Bitmap getThumbnail(int w, int h) {
        VideoGrabber grabber = codec.getVideoGrabber();
        if (grabber == null) return null;
        int width = grabber.getWidth(), height = grabber.getHeight();
        byte[] pixels = new byte[width * height * 2];
        grabber.seek(0);
        grabber.grabFrame(pixels);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        int rotate = grabber.getRotate();
        boolean turned = rotate == 90 || rotate == 270;
        float scale = Math.max(w / (float) (turned ? height : width), h / (float) (turned ? width : height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        Bitmap thumb = Bitmap.createBitmap(frame, 0, 0, width, height, matrix, true);
        if (thumb != frame) frame.recycle();
        return thumb;
    }
}
