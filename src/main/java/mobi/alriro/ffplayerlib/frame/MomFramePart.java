/*
 * Fades a static mother image in and out as a centered square overlay between startTime and
 * endTime. Every instance shares one static bitmap, which the first constructor loads and which is
 * recycled when release brings instanceCount back to zero.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class MomFramePart extends BaseFramePart {

    private static Bitmap momBitmap;
    protected String imagePath = "frame/mom/mom.png";
    private static int instanceCount = 0;

    private int alpha = 0;

    public MomFramePart() {
        super(0, 0, 0, 0, 0);
        if (instanceCount == 0) {
            momBitmap = loadAssetBitmap(imagePath);
        }
        instanceCount++;
    }

    @Override
    public void draw(Canvas c, long time) {
        if (startTime > time || time > endTime) {
            return;
        }

        long delta = time - startTime;
        long endDelta = endTime - time;
        // Alpha rises by 1 per ms over the first 255 ms and falls the same way over the last 255
        // ms. For example, 100 ms after start gives 100, 50 ms before end gives 50, and anything
        // in between gives 255.
        if (delta > 255 && endDelta > 255) {
            alpha = 255;
        } else if (delta <= 255) {
            alpha = (int) delta;
        } else {
            alpha = (int) endDelta;
        }

        Bitmap bitmap = momBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        float ww;
        float hh;
        // The square's side is the smaller canvas dimension, and the square is centered along the
        // longer one.
        if (c.getWidth() < c.getHeight()) {
            ww = c.getWidth();
            hh = c.getWidth();
        } else {
            ww = c.getHeight();
            hh = c.getHeight();
        }
        float x = (c.getWidth() - ww) / 2;
        float y = (c.getHeight() - hh) / 2;
        Rect len = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF res = new RectF(x, y, x + ww, y + hh);
        paint.setAlpha(alpha);
        c.drawBitmap(bitmap, len, res, paint);
    }

    @Override
    public void release() {
        super.release();
        instanceCount--;
        if (instanceCount == 0) {
            if (momBitmap != null && !momBitmap.isRecycled()) {
                momBitmap.recycle();
            }
            momBitmap = null;
        }
    }

    @Override
    public int hashCode() {
        return imagePath.hashCode();
    }

    @Override
    public void extendDisplay(long delta) {
        // endTime becomes delta plus 300 whatever its old value was, so the fade-out starts at
        // delta + 45.
        this.endTime = delta + 300;
    }
}
