/*
 * Draws one full-canvas image between startTime and endTime, cropped from the centre of an asset
 * bitmap to match the frame's proportions. Every asset under frame/water is loaded into a static
 * list when the first instance is built; instanceCount counts live instances, and the last release
 * recycles and clears the list.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class WaterFramePart extends BaseFramePart {
    public WaterFramePart() {
        // All-zero defaults for index, times and size.
        this(0, 0, 0, 0, 0);
    }

    private String assetDir = "frame/water";

    public WaterFramePart(int index, long startTime, long endTime, float width, float height) {
        super(index, startTime, endTime, width, height);
        if (instanceCount == 0)
            loadBitmaps();
        instanceCount++;
    }

    private static int instanceCount = 0;
    private static List<Bitmap> cachedBitmaps = new ArrayList<>();
    @Override
    public void drawFrame(Canvas canvas, long us) {
        // Returns early outside the inclusive range from startTime to endTime, given in
        // microseconds.
        if (cachedBitmaps == null)
            return;

        if (startTime > us || us > endTime)
            return;

        // Only the first loaded asset is drawn.
        bitmap = cachedBitmaps.get(0);

        if (bitmap == null || bitmap.isRecycled())
            return;

        // crop the centre of the bitmap to the frame size and stretch it over the canvas
        float scaleF = bitmap.getWidth() / (float) referenceWidth;
        float cropWidth = frameWidth * scaleF;
        float cropHeight = frameHeight * scaleF;

        Rect src;
        int left = 0, right = 0, top = 0, bottom = 0;
        // When the crop is not smaller than the bitmap on an axis, the full extent is used
        // instead.
        if (bitmap.getWidth() > cropWidth) {
            left = (bitmap.getWidth() - (int) cropWidth) / 2;
            right = (int) cropWidth + left;
        } else {
            left = 0;
            right = bitmap.getWidth();
        }
        if (bitmap.getHeight() > cropHeight) {
            top = (bitmap.getHeight() - (int) cropHeight) / 2;
            bottom = (int) cropHeight + top;
        } else {
            top = 0;
            bottom = bitmap.getHeight();
        }
        src = new Rect(left, top, right, bottom);
        RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    private void loadBitmaps() {
        cachedBitmaps = new ArrayList<>();
        AssetManager assetManager = PlayerSettings.context.getAssets();
        try {
            String[] files = assetManager.list(assetDir);
            for(String file : files) {
                cachedBitmaps.add(loadAssetBitmap(assetDir+"/"+file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        instanceCount--;
        // Recycling waits until the last instance is released, so bitmaps still in use by other
        // instances stay drawable.
        if (instanceCount == 0 && cachedBitmaps != null) {
            for(Bitmap bitmap : cachedBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            cachedBitmaps.clear();
        }
    }

    @Override
    public int hashCode() {
        return "WaterFramePart".hashCode();
    }
}
