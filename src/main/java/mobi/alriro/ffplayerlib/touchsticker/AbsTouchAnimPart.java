package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

/**
 * An animation recorded over the video: onTouch (with the play time) spawns AnimImages, whose
 * times are relative to startTime; onDraw draws them at a play time. The constructor's time is the
 * play time the part starts at; duration is how long one spawned image lives. Positions are in
 * canvasWidth x canvasHeight px (the TouchAnimView size when the part was made) and are scaled to
 * the canvas drawn on.
 */
public abstract class AbsTouchAnimPart {
    private static final Map<Class, Integer> createRecords = new HashMap<>();
    /** Size of the TouchAnimView, set when it is laid out. */
    static int viewWidth;
    static int viewHeight;

    protected Context context;
    protected long startTime;
    protected long endTime;
    protected long duration = 3000;
    protected float canvasWidth;
    protected float canvasHeight;
    protected LinkedList<AnimImage> animImages = new LinkedList<>();
    protected Random random = new Random();
    protected long lastAddTime;
    protected boolean isFirst = true;

    public AbsTouchAnimPart(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = startTime;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        canvasWidth = viewWidth > 0 ? viewWidth : dm.widthPixels;
        canvasHeight = viewHeight > 0 ? viewHeight : dm.heightPixels;
    }

    protected abstract void onTouch(float x, float y, long time);

    public abstract void onRelease();

    public void onDraw(Canvas canvas, long time) {
        float s = canvas.getWidth() / canvasWidth;
        int save = canvas.save();
        canvas.scale(s, s);
        for (AnimImage animImage : animImages) {
            animImage.draw(canvas, time - startTime);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Counts live instances per class; true for the first one, which loads the shared bitmaps.
     */
    protected boolean addCreateObjectRecord(Class<? extends AbsTouchAnimPart> cls) {
        synchronized (createRecords) {
            Integer count = createRecords.get(cls);
            createRecords.put(cls, count == null ? 1 : count + 1);
            return count == null || count == 0;
        }
    }

    /**
     * True when the last instance of the class goes, which frees the shared bitmaps.
     */
    protected boolean delCreateObjectRecord(Class<? extends AbsTouchAnimPart> cls) {
        synchronized (createRecords) {
            Integer count = createRecords.get(cls);
            if (count == null || count == 0) {
                return false;
            }
            createRecords.put(cls, count - 1);
            return count == 1;
        }
    }

    protected Bitmap getImageFromAssets(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A length given for a 1080 px wide canvas, in px of this canvas.
     */
    protected float getFValueFromRelative(int value) {
        return canvasWidth * value / 1080f;
    }

    protected int getIValueFromRelative(float value) {
        return Math.round(canvasWidth * value / 1080f);
    }

    protected int getIValueFromRelative(int value) {
        return Math.round(canvasWidth * value / 1080f);
    }
}
