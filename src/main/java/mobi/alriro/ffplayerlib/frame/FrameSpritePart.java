/*
 * Plays a frame-by-frame border. While frameTime is within [startTime, endTime], the frame index
 * is derived from elapsed time and looped over frameCount. frameProvider refills the shared
 * frameBitmap only when that index changes. The bitmap is cropped, centred horizontally and from
 * the top, then stretched to fill the canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 逐帧播放的边框：按时间取帧，居中裁剪后铺满画布
 */
public class FrameSpritePart extends AbsFrameSpritePart {
    public FrameSpritePart(Context context) {
        super(context);
    }

    @Override
    public void drawFrame(Canvas canvas, long frameTime) {
        if (startTime > frameTime || frameTime > endTime) {
            return;
        }
        // For example, frameInterval 40 and 1000 ms elapsed give 25 % frameCount, which is 5 when
        // frameCount is 10. The rounded interval and frameCount must be non-zero.
        int index = (int) ((frameTime - startTime) / Math.round(frameInterval)) % frameCount;
        if (frameProvider == null) {
            return;
        }
        // Skipping an unchanged index avoids refilling the bitmap on every draw.
        if (index != frameIndex) {
            frameIndex = index;
            frameProvider.getFrame(frameBitmap, frameIndex);
        }
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            // Converts the crop size from base units to bitmap pixels. For example, a 720 px
            // bitmap with baseWidth 1080 gives scale 0.667, so cropWidth 900 becomes 600, x = 60
            // and the right edge is 660.
            float scale = (float) frameBitmap.getWidth() / baseWidth;
            float realBitmapWidth = cropWidth * scale;
            float realBitmapHeight = cropHeight * scale;
            int x = 0;
            int width = frameBitmap.getWidth();
            if (frameBitmap.getWidth() > realBitmapWidth) {
                x = (frameBitmap.getWidth() - (int) realBitmapWidth) / 2;
                width = (int) realBitmapWidth + x;
            }
            int height = frameBitmap.getHeight();
            // Height is cropped from the top only; the bottom is cut.
            if (frameBitmap.getHeight() > realBitmapHeight) {
                height = (int) realBitmapHeight;
            }
            Rect srcR = new Rect(x, 0, width, height);
            RectF dstR = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(frameBitmap, srcR, dstR, paint);
        }
    }

    @Override
    public int hashCode() {
        return (name).hashCode();
    }
}
