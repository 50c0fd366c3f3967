package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The watermark image drawn at the bottom right of the video. Margins are fractions of the canvas
 * width and height; on export the image is drawn widthRatio of the canvas width wide.
 */
public class Watermark {
    private Bitmap bitmap;
    private float marginXRatio = 0.03f;
    private float marginYRatio = 0.03f;
    private float widthRatio = 0.25f;

    /** Loads the bitmap from the assets. */
    public void loadImage(Resources resources, String assetPath) {
        try (InputStream in = resources.getAssets().open(assetPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getMarginXRatio() {
        return marginXRatio;
    }

    public float getMarginYRatio() {
        return marginYRatio;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
