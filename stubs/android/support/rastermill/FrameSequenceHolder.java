// Stand-in for the maker's wrapper over the native animated WebP/GIF decoder (framesequence): it gives the
// first picture of the asset as a single still frame, decoded with BitmapFactory.
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.InputStream;

public class FrameSequenceHolder {
    /** How long the still frame is shown before it is drawn again, in ms. */
    private static final double FRAME_TIME = 100;

    private final Context context;
    private final String path;
    private Bitmap still;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Decodes the asset; a missing or unreadable asset leaves a 1x1 transparent frame. */
    public void createFrameSequence() {
        try (InputStream in = context.getAssets().open(path)) {
            still = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            still = null;
        }
        if (still == null) {
            still = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    public double getWaitGifFrameTime() {
        return FRAME_TIME;
    }

    public int getFrameCount() {
        return 1;
    }

    public int getWidth() {
        return still.getWidth();
    }

    public int getHeight() {
        return still.getHeight();
    }

    /** Draws frame frameNr (always the still) into dst. */
    public void getFrame(Bitmap dst, int frameNr, int previousFrameNr) {
        if (still == null || dst == null || dst.isRecycled()) return;
        new Canvas(dst).drawBitmap(still, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), null);
    }

    public void release() {
        if (still != null) still.recycle();
        still = null;
    }
}
