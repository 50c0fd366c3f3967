/*
 * Spawns floating heart images from touch input: each touch call checks two timers, and each spawn
 * builds an AnimImage that rises upward while fading in and out, then adds it to the inherited
 * animImages list. The two spawn methods differ only in image size, start height, rotation, travel
 * distance and opacity range, and they share columnIndex so their horizontal slots alternate in
 * one rotation. The bitmaps are static and shared by every instance; they are loaded only when
 * addCreateObjectRecord returns true and recycled only when delCreateObjectRecord returns true.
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

public class PinkLoveFramePart extends AbsTouchAnimPart {
    /**
     * Touch time of the last small spawn, compared against 300 ms in onTouch.
     */
    private long lastFrequentSpawn;
    private boolean firstTouch = true;
    /**
     * Next horizontal slot, 0 to 3, advanced by both spawn methods.
     */
    private int columnIndex;
    /**
     * Touch time of the last large spawn, compared against 600 ms in onTouch.
     */
    private long lastSparseSpawn;

    private static String[] imagePaths = new String[]{
            "frame/vd_pink_love/01.webp",
            "frame/vd_pink_love/02.webp",
    };

    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];

    public PinkLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        if (this.addCreateObjectRecord(PinkLoveFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns one large and two small images at once and starts both timers, so
        // the checks below see a gap of zero and add nothing more on this call.
        if (firstTouch) {
            spawnSparseImage(time - startTime);
            spawnFrequentImage(time - startTime);
            spawnFrequentImage(time - startTime);
            firstTouch = false;
            lastFrequentSpawn = time;
            lastSparseSpawn = time;
        }

        // Math.abs also lets a large backward jump in time trigger a spawn, not only forward
        // progress.
        if (Math.abs(time - lastSparseSpawn) > 600) {
            spawnSparseImage(time - startTime);
            lastSparseSpawn = time;
        }

        if (Math.abs(time - lastFrequentSpawn) > 300) {
            spawnFrequentImage(time - startTime);
            lastFrequentSpawn = time;
        }
    }

    @Override
    public void onRelease() {
        if (this.delCreateObjectRecord(PinkLoveFramePart.class)) {
            for (Bitmap bmp : bitmaps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    /**
     * startTime here is the touch time relative to the part's own startTime, so the inherited
     * field is shadowed inside this method.
     */
    private void spawnFrequentImage(long startTime) {
        if (bitmaps == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(2);
        if (bitmaps[index] == null || bitmaps[index].isRecycled())
            return;

        images.add(bitmaps[index]);
        animImage.setImages(images);

        // The appearance is delayed by a random amount below half the duration; with a duration of
        // 2000 the delay is 0 to 999.
        long delyaTime = random.nextInt((int) duration / 2);
        long st = startTime + delyaTime;
        animImage.setStartTime(st);
        animImage.setEndTime(st + duration);

        int canvasWidth = getIValueFromRelative(1080);
        // Small images are 60 to 159 in getIValueFromRelative units, where 1080 is used as the
        // full canvas width.
        int imageSize = getIValueFromRelative(60 + random.nextInt(100));

        // cycle through the quarters of the width so images spread evenly
        if (columnIndex == 0) {
            // Each branch picks a random point in one quarter and subtracts half the image size so
            // the image centres on it; the branches visit the first, third, second, then fourth
            // quarter.
            animImage.setX(random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 1;
        } else if (columnIndex == 1) {
            animImage.setX(canvasWidth / 2 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 2;
        } else if (columnIndex == 2) {
            animImage.setX(canvasWidth / 4 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 3;
        } else if (columnIndex == 3) {
            animImage.setX(3 * canvasWidth / 4 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 0;
        }
        // Starts in a band 760 to 959 units down and, with a rotation of -60 to 59 degrees, flies
        // to -imageSize so it ends fully above the top edge.
        animImage.setY(getIValueFromRelative(760) + getIValueFromRelative(random.nextInt(200)));
        animImage.setShowWidth(imageSize);
        animImage.setRotate(random.nextInt(120) - 60);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator flyAnim = ObjectAnimator.ofFloat(animImage, "y",
                animImage.getY(), -imageSize);
        // The flight ends up to 199 ms before the fade, so the image reaches the top while still
        // fading.
        configureAnimator(flyAnim, duration - random.nextInt(200));
        animators.add(flyAnim);

        int alpha = random.nextInt(50) + 200;
        // Five evenly spaced keyframes under a linear interpolator fade in over the first quarter,
        // hold for the middle half and fade out over the last quarter; the peak opacity is 200 to
        // 249.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
                0, alpha, alpha, alpha, 0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        animators.add(alphaAnim);

        // Starts invisible so nothing shows before the delayed start time lets the alpha animator
        // run.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void spawnSparseImage(long startTime) {
        if (bitmaps == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(2);
        if (bitmaps[index] == null || bitmaps[index].isRecycled())
            return;

        images.add(bitmaps[index]);
        animImage.setImages(images);

        long delyaTime = random.nextInt((int) duration / 2);
        long st = startTime + delyaTime;
        animImage.setStartTime(st);
        animImage.setEndTime(st + duration);

        int canvasWidth = getIValueFromRelative(1080);
        // Large images are 200 to 459 units wide, start higher at 500 to 599, tilt -50 to 49
        // degrees and stop 100 to 199 units above the top edge.
        int imageSize = getIValueFromRelative(200 + random.nextInt(260));

        // cycle through the quarters of the width so images spread evenly
        if (columnIndex == 0) {
            animImage.setX(random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 1;
        } else if (columnIndex == 1) {
            animImage.setX(canvasWidth / 2 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 2;
        } else if (columnIndex == 2) {
            animImage.setX(canvasWidth / 4 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 3;
        } else if (columnIndex == 3) {
            animImage.setX(3 * canvasWidth / 4 + random.nextInt(canvasWidth / 4) - imageSize / 2);
            columnIndex = 0;
        }
        animImage.setY(getIValueFromRelative(500) + getIValueFromRelative(random.nextInt(100)));
        animImage.setShowWidth(imageSize);
        animImage.setRotate(random.nextInt(100) - 50);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator flyAnim = ObjectAnimator.ofFloat(animImage, "y",
                animImage.getY(), -getIValueFromRelative(100 + random.nextInt(100)));
        configureAnimator(flyAnim, duration);
        animators.add(flyAnim);

        // Peak opacity varies widely, from 10 to 249, so some large hearts are almost transparent.
        int alpha = random.nextInt(240) + 10;
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha",
                0, alpha, alpha, alpha, 0);
        alphaAnim.setDuration(duration);
        alphaAnim.setInterpolator(new LinearInterpolator());
        animators.add(alphaAnim);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void configureAnimator(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance gets the same hash code, derived from a fixed string.
        return "VDPinkLoveFramePart".hashCode();
    }
}
