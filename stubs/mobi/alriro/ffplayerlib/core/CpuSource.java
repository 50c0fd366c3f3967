// Stand-in for the native software decoder (YUV frames in memory): ffmpeg decodes them (see FFmpegDecoder);
// readFrame(byte[][]) and the size come from MediaSource. Here only the thumbnail.
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;

public class CpuSource extends MediaSource {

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
