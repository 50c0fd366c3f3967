package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * A frame drawn over the video. Subclasses override the hook they need: draw reaches onDraw, and
 * onDraw reaches drawFrame; release reaches onRelease. width/height are the frame size in px,
 * and baseWidth, referenceWidth and scale the width (in px) the frame art was made for.
 */
public abstract class BaseFramePart {
    protected static final float DESIGN_WIDTH = 1080f;

    protected int frameIndex;
    protected long startTime;
    protected long endTime;
    protected float width;
    protected float height;
    protected float showWidth;
    protected float showHeight;
    protected int frameWidth;
    protected int frameHeight;
    protected float baseWidth = DESIGN_WIDTH;
    protected float referenceWidth = DESIGN_WIDTH;
    protected float scale = DESIGN_WIDTH;
    protected Bitmap bitmap;
    protected Bitmap currentBitmap;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BaseFramePart(int frameIndex, long startTime, long endTime, float width, float height) {
        this.frameIndex = frameIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.width = width;
        this.height = height;
        this.showWidth = width;
        this.showHeight = height;
        this.frameWidth = (int) width;
        this.frameHeight = (int) height;
    }

    public void draw(Canvas canvas, long time) {
        onDraw(canvas, time);
    }

    public void onDraw(Canvas canvas, long time) {
        drawFrame(canvas, time);
    }

    public void drawFrame(Canvas canvas, long time) {
    }

    public void release() {
        onRelease();
    }

    public void onRelease() {
    }

    /**
     * Shows the part delta ms longer.
     */
    public void extendDisplay(long delta) {
        endTime += delta;
    }

    protected Bitmap loadAssetBitmap(String path) {
        try (InputStream in = PlayerSettings.context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected Bitmap loadImage(String path) {
        return loadAssetBitmap(path);
    }
}
