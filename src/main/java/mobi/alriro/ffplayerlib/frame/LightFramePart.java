/*
 * Cycles the light-effect images from the frame/light assets over the whole canvas, switching
 * image every 300 ms. The bitmaps live in a static list that the first instance loads and that
 * release recycles when instanceCount returns to zero, so construction and release must be paired.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

public class LightFramePart extends BaseFramePart {

    private static List<Bitmap> lightBitmaps = new ArrayList<>();
    /**
     * Counts live instances; the list is loaded when this goes from 0 to 1 and freed when it goes
     * from 1 to 0.
     */
    private static int instanceCount = 0;

    public LightFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public LightFramePart(int frameIndex, long startTime, long endTime, float width, float height) {
        super(frameIndex, startTime, endTime, width, height);
        if (instanceCount == 0) {
            loadLightFrames();
        }
        instanceCount++;
    }

    @Override
    public void draw(Canvas c, long time) {
        if (lightBitmaps == null) {
            return;
        }
        if (startTime > time || time > endTime) {
            return;
        }

        // The index cycles through 0 to 3; 1000 ms after start gives 1000/300 = 3. If fewer than
        // four images loaded, a missing index keeps the previously chosen bitmap.
        int cur = (int) ((time - startTime) / 300) % 4;
        if (cur < lightBitmaps.size()) {
            bitmap = lightBitmaps.get(cur);
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // Crops a horizontally centered, top-anchored region sized by width and height times the
        // bitmap width over scale, then stretches it over the canvas. A bitmap 1000 wide with
        // scale 500 and width 300 gives ww 600 and columns 200 to 800.
        float scaleW = (bitmap.getWidth()) / scale;
        float ww = this.width * scaleW;
        float hh = this.height * scaleW;

        int x;
        int xx;
        if (bitmap.getWidth() > ww) {
            x = (bitmap.getWidth() - (int) ww) / 2;
            xx = x + (int) ww;
        } else {
            x = 0;
            xx = bitmap.getWidth();
        }

        int y = 0;
        int yy;
        if (bitmap.getHeight() > hh) {
            yy = (int) hh;
        } else {
            yy = bitmap.getHeight();
        }

        Rect len = new Rect(x, y, xx, yy);
        RectF res = new RectF(0, 0, c.getWidth(), c.getHeight());
        c.drawBitmap(bitmap, len, res, paint);
    }

    private void loadLightFrames() {
        lightBitmaps = new ArrayList<>();
        try {
            // Files load in the order the asset listing returns them; an IOException keeps
            // whatever had loaded so far.
            String[] files = PlayerSettings.context.getAssets().list("frame/light");
            for (String string : files) {
                lightBitmaps.add(loadImage("frame/light/" + string));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
        instanceCount--;
        if (instanceCount == 0 && lightBitmaps != null) {
            for (Bitmap bitmap : lightBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // The list is emptied, so the next first instance reloads it.
            lightBitmaps.clear();
        }
    }

    @Override
    public int hashCode() {
        return "light".hashCode();
    }


}
