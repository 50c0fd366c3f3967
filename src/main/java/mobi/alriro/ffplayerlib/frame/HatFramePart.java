/*
 * Draws a full-canvas hat frame that switches between two bitmaps every 400 time units while pts
 * is inside startTime..endTime. The static hatBitmaps list and instanceCount are shared by all
 * instances. The constructor counts each instance up and onRelease counts it down. When the count
 * returns to zero, the last release recycles and clears the list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class HatFramePart extends BaseFramePart {
    private static List<Bitmap> hatBitmaps = new ArrayList<>();
    private static int instanceCount = 0;

    private final static long SWITCH_DURATION = 400;

    public HatFramePart() {
        super(0, 0, 0, 0, 0);
        instanceCount++;
    }

    @Override
    public void onDraw(Canvas canvas, long pts) {
        if (hatBitmaps == null) {
            return;
        }
        if (startTime > pts || pts > endTime) {
            return;
        }
        // alternate between the two hat bitmaps
        int bindex = (int) ((pts - startTime) / SWITCH_DURATION) % 2;

        // If the list holds fewer bitmaps than the index, the previous currentBitmap is kept.
        if (bindex < hatBitmaps.size()) {
            currentBitmap = hatBitmaps.get(bindex);
        }
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            return;
        }

        // Converts the show size into bitmap pixels. Example: a 2160-wide bitmap with baseWidth
        // 1080 gives factor 2, so showWidth 1080 becomes 2160.
        float factor = currentBitmap.getWidth() / baseWidth;

        float sw = this.showWidth * factor;
        float sh = showHeight * factor;

        // crop the centre of the bitmap to the scaled show size
        int left = 0, top = 0, right, bottom;
        // A bitmap larger than the scaled size is cropped to a centred slice, e.g. width 2000 and
        // sw 1600 give left 200, right 1800. Otherwise the full extent is used.
        if (currentBitmap.getWidth() > sw) {
            left = (currentBitmap.getWidth() - (int) sw) / 2;
            right = left + (int) sw;
        } else {
            right = currentBitmap.getWidth();
        }
        if (currentBitmap.getHeight() > sh) {
            top = (currentBitmap.getHeight() - (int) sh) / 2;
            bottom = top + (int) sh;
        } else {
            bottom = currentBitmap.getHeight();
        }
        Rect src = new Rect(left, top, right, bottom);
        // The cropped source is stretched over the whole canvas.
        RectF dfr = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(currentBitmap, src, dfr, paint);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        instanceCount--;
        // Only the release that brings the count back to zero frees the shared bitmaps.
        if (instanceCount == 0 && hatBitmaps != null) {
            for (Bitmap bitmap : hatBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            hatBitmaps.clear();
        }
    }

    @Override
    public int hashCode() {
        return "HatFramePart".hashCode();
    }
}
