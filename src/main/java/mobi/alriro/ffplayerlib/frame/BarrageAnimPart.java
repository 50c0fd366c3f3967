/*
 * Spawns bitmaps that scroll across the canvas while touch events arrive, each picked at random
 * from frames that are loaded once and shared by all instances. onTouch throttles spawning.
 * addBarrage builds one AnimImage with its timing, size, row and animators and appends it to the
 * inherited animImages list, and onRelease recycles the shared frames. Rows are handed out in turn
 * from six horizontal bands, so consecutive items land in different bands.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * 弹幕效果
 */

public class BarrageAnimPart extends AbsTouchAnimPart {


    private long lastTouchTime;

    /**
     * Returns a constant, so every instance of this class has the same hash.
     */
    @Override
    public int hashCode() {
        return "barrage".hashCode();
    }

    private static String[] framePaths = {
            "frame/barrage/01.png",
            "frame/barrage/02.png",
            "frame/barrage/03.png",
            "frame/barrage/04.png",
            "frame/barrage/05.png",
            "frame/barrage/06.png",
            "frame/barrage/07.png",
            "frame/barrage/08.png",
            "frame/barrage/09.png",
            "frame/barrage/10.png",
            "frame/barrage/11.png"
    };

    /**
     * Static and shared by all instances; the constructor fills it and onRelease empties it, each
     * only when its record call returns true.
     */
    private static Bitmap[] frames = new Bitmap[framePaths.length];

    private int positionIndex = 0;

    public BarrageAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Frames load only when addCreateObjectRecord returns true; otherwise later instances
        // reuse the bitmaps already in the array.
        if (addCreateObjectRecord(BarrageAnimPart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frames[i] = BitmapUtils.loadBitmap(context.getResources(), framePaths[i]);
            }
        }
    }

    private boolean firstTouch = true;

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns an item at once and sets lastTouchTime, so the check below sees a
        // gap of zero and does not spawn a second item on the same call.
        if (firstTouch) {
            addBarrage(0, 0, time - startTime);
            firstTouch = false;
            lastTouchTime = time;
        }
        // Later touches spawn only when more than duration/20 has passed since the last spawn;
        // with duration 4000 that means a gap of more than 200. Math.abs lets a time earlier than
        // the last spawn count as well.
        if (Math.abs(time - lastTouchTime) > duration / 20) {
            addBarrage(0, 0, time - startTime);
            lastTouchTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(BarrageAnimPart.class)) {
            for (Bitmap frame : frames) {
                if (frame != null && !frame.isRecycled()) {
                    frame.recycle();
                }
            }
            // Slots are nulled after recycling, so a later constructor that passes the record
            // check loads fresh bitmaps.
            for (int i = 0; i < frames.length; i++) {
                frames[i] = null;
            }
        }
    }

    private void addBarrage(float x, float y, long offset) {
        if (frames == null) return;
        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();

        // r picks the frame and also, further down, the display width for that frame.
        int r = random.nextInt(frames.length);
        images.add(frames[r]);

        animImage.setImages(images);

        long delay = random.nextInt(150);

        long start = offset + delay;
        // Subtracting a value from -200 to -101 makes the item longer: end falls duration plus 101
        // to 200 after start, and totalDuration drives both animators.
        long end = start + duration - (random.nextInt(100) - 200);


        long totalDuration = end - start;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int height = (int) canvasHeight;
        // Clamped to at least 20 so height / 6 is at least 3 and random.nextInt below never gets a
        // zero bound.
        if (height < 20) height = 20;

        // Indices 1, 4, 5 and 6 take the default width of 285 relative units; the other indices
        // have their own widths.
        int width = 0;
        if (r == 0) {
            width = getIValueFromRelative(233);
        } else if (r == 2) {
            width = getIValueFromRelative(348);
        } else if (r == 3) {
            width = getIValueFromRelative(320);
        } else if (r == 7) {
            width = getIValueFromRelative(411);
        } else if (r == 8) {
            width = getIValueFromRelative(76);
        } else if (r == 9) {
            width = getIValueFromRelative(95);
        } else if (r == 10) {
            width = getIValueFromRelative(82);
        } else {
            width = getIValueFromRelative(285);
        }

        // The height implied by the chosen width and the image's width-to-height scale; only the
        // sixth band uses it.
        int currentHeight = Math.round(width / animImage.getWhScale());

        // Cycles through six bands, each a sixth of the height tall, in the order 0, 3, 1, 4, 2, 5
        // from the top. With height 600 the y ranges are 0-99, 300-399, 100-199, 400-499, 200-299
        // and 500-599, and the last range is raised by currentHeight.
        if (positionIndex == 0) {
            animImage.setY(random.nextInt(height / 6));
            positionIndex = 1;
        } else if (positionIndex == 1) {
            animImage.setY(height / 2 + random.nextInt(height / 6));
            positionIndex = 2;
        } else if (positionIndex == 2) {
            animImage.setY(height / 6 + random.nextInt(height / 6));
            positionIndex = 3;
        } else if (positionIndex == 3) {
            animImage.setY(height * 2 / 3 + random.nextInt(height / 6));
            positionIndex = 4;
        } else if (positionIndex == 4) {
            animImage.setY(height / 3 + random.nextInt(height / 6));
            positionIndex = 5;
        } else if (positionIndex == 5) {
            animImage.setY(height * 5 / 6 + random.nextInt(height / 6) - currentHeight);
            positionIndex = 0;
        }

        animImage.setShowWidth(width);


        List<ValueAnimator> animList = new ArrayList<>();

        // Shrinks the shown width by 20 relative units over the item's life.
        ObjectAnimator widthAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width - getIValueFromRelative(20));
        setupAnimator(widthAnim, totalDuration);
        animList.add(widthAnim);

        // Moves from the right edge of the canvas to 300 relative units left of zero, so each item
        // crosses the whole width from right to left.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, -getIValueFromRelative(300));
        setupAnimator(xAnim, totalDuration);
        animList.add(xAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(animList);

        animImages.add(animImage);
    }

    /**
     * Linear with no repeat, so position and width change at a constant rate over the given
     * duration.
     */
    private void setupAnimator(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

}
