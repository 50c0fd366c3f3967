/*
 * Drops turkey stickers from above the canvas top to below its bottom while touches continue.
 * onTouch adds a sticker on the first touch, then again whenever more than duration / 20 ms have
 * passed since the last one. Each sticker falls linearly over duration and narrows slightly. The
 * phase field spreads successive stickers across six horizontal bands, alternating between the
 * left and right halves. The three bitmaps are static and shared, loaded and recycled around the
 * base class's create-record calls.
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

public class TurkeyFramePart extends AbsTouchAnimPart {
    private static String[] imagePaths = {"frame/turkey/img_turkey_01.png", "frame/turkey/img_turkey_02.png", "frame/turkey/img_turkey_03.png"};
    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];

    public TurkeyFramePart(Context context, long startTime) {
        super(context, startTime);
        // Loads the shared bitmaps only when addCreateObjectRecord returns true.
        if (addCreateObjectRecord(TurkeyFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), imagePaths[i]);
            }
        }
    }

    private boolean first = true;
    private long lastTouchTime;

    @Override
    public void onTouch(float x, float y, long time) {
        if (first) {
            addImage(0, 0, time - this.startTime);
            first = false;
            lastTouchTime = time;
        }
        // For example, a duration of 3000 gives a new sticker at most every 150 ms of touch time.
        if (Math.abs(time - lastTouchTime) > duration / 20) {
            addImage(0, 0, time - this.startTime);
            lastTouchTime = time;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TurkeyFramePart.class)) {
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    /**
     * Cycles 0 to 5 and back, picking the band for the next sticker.
     */
    private int phase = 0; //0 左 1 右 2 左 3 右 4 左 5 右

    private void addImage(float x, float y, long time) {
        if (null == bitmaps) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        int index = random.nextInt(bitmaps.length);
        bitmapList.add(bitmaps[index]);

        animImage.setImages(bitmapList);

        // A random delay of 0 to 149 ms staggers stickers; the lifetime still equals duration.
        long start = time + random.nextInt(150);
        long end = start + duration;
        long dura = end - start;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int moveWidth = (int) canvasWidth;
        // The floor of 20 keeps moveWidth / 6 at least 3, so nextInt below never gets a zero
        // bound.
        moveWidth = moveWidth < 20 ? 20 : moveWidth;

        int rdd = getIValueFromRelative(20);

        int stWidth;
        // Image index 2 gets a larger base size than the other two.
        if (index == 2) {
            stWidth = getIValueFromRelative(129) + random.nextInt(rdd);
        } else {
            stWidth = getIValueFromRelative(119) + random.nextInt(rdd);
        }

        int width = Math.round(stWidth / animImage.getWhScale());

        // Bands in order are sixths 0, 3, 1, 4, 2, 5 of the width. With moveWidth 1080, phase 1
        // gives x = 540 + 0..179 - width / 2.
        if (phase == 0) {
            animImage.setX(random.nextInt(moveWidth / 6) - width / 2);
            phase = 1;
        } else if (phase == 1) {
            animImage.setX(moveWidth / 2 + random.nextInt(moveWidth / 6) - width / 2);
            phase = 2;
        } else if (phase == 2) {
            animImage.setX(moveWidth / 6 + random.nextInt(moveWidth / 6) - width / 2);
            phase = 3;
        } else if (phase == 3) {
            animImage.setX(moveWidth * 2 / 3 + random.nextInt(moveWidth / 6) - width / 2);
            phase = 4;
        } else if (phase == 4) {
            animImage.setX(moveWidth / 3 + random.nextInt(moveWidth / 6) - width / 2);
            phase = 5;
        } else if (phase == 5) {
            animImage.setX(moveWidth * 5 / 6 + random.nextInt(moveWidth / 6) - width / 2);
            phase = 0;
        }

        animImage.setShowWidth(stWidth);

        List<ValueAnimator> animators = new ArrayList<>();

        //添加缩短动画
        ObjectAnimator animX = ObjectAnimator.ofFloat(animImage, "showWidth", stWidth, stWidth - getIValueFromRelative(20));
        setupAnimator(animX, dura);
        animators.add(animX);

        // Falls from above the top edge to below the bottom edge, so each sticker enters and
        // leaves the canvas.
        ObjectAnimator animY = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(160), canvasHeight + getIValueFromRelative(300));
        setupAnimator(animY, dura);
        animators.add(animY);

        animImage.setAlpha(255);


        animImage.setAnimators(animators);
        this.animImages.add(animImage);
    }

    /**
     * Linear with no repeat, so each sticker moves at constant speed exactly once over its
     * lifetime.
     */
    private void setupAnimator(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "turkey".hashCode();
    }
}
