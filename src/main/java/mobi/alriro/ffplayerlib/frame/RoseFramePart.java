/*
 * Places rose images one by one on evenly spaced slots around a rectangle inset from the canvas
 * edges, where they grow in and then stay. onTouch drives intervalAnimator by hand to shorten the
 * gap between spawns, and spawnImage builds the path on its first call, turns its length into a
 * slot count and picks an unused slot each time. The rose bitmap is static and shared, loaded and
 * recycled under the same create and delete record checks as the other touch parts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class RoseFramePart extends AbsTouchAnimPart {
    private long lastSpawnTime;
    private boolean firstTouch;
    private int spawnedCount;
    /**
     * Current minimum gap in ms between spawns, written only by the intervalAnimator listener.
     */
    private int spawnInterval;
    /**
     * Starts at 10 but is replaced by the slot count computed when the path is first built.
     */
    private int maxSpawnCount;
    /**
     * Holds the reference step of 130 relative units until the path exists, then the exact pixel
     * distance between slots.
     */
    private float pathStepLength;
    private PathMeasure pathMeasure;
    private ValueAnimator intervalAnimator;
    /**
     * usedSlots is what tracks taken slots in spawnImage.
     */
    private int spawnIndex = 0;

    private static String[] imagePaths = new String[]{
            "frame/rose/01.webp",
    };

    private static Bitmap[] bitmaps = new Bitmap[imagePaths.length];

    public RoseFramePart(Context context, long startTime) {
        super(context, startTime);
        firstTouch = true;
        spawnedCount = 0;
        maxSpawnCount = 10;
        pathStepLength = 130;
        usedSlots = new ArrayList<>();
        if (this.addCreateObjectRecord(RoseFramePart.class)) {
            for (int i = 0; i < imagePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(imagePaths[i]);
            }
        }
        // spawn interval shrinks from 300 to 60 over the first second of touching
        intervalAnimator = (ValueAnimator) ValueAnimator.ofInt(300, 60);
        // The animator is never started; onTouch sets its play time directly, so elapsed time
        // since the part's startTime maps to 300 ms at 0, 180 ms at 500 and 60 ms from 1000 on.
        intervalAnimator.setDuration(1000L);
        intervalAnimator.setInterpolator(new LinearInterpolator());
        intervalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int interval = (int) animation.getAnimatedValue();
                spawnInterval = interval;
            }
        });
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (firstTouch) {
            spawnImage(time - startTime);
            firstTouch = false;
            lastSpawnTime = time;
        }

        // Updating the interval before the comparison means spawnInterval never holds its initial
        // zero when it is checked.
        intervalAnimator.setCurrentPlayTime(time - startTime);

        if (Math.abs(time - lastSpawnTime) > spawnInterval) {
            // Once every slot holds a rose, spawning stops, yet lastSpawnTime keeps advancing.
            if (spawnedCount < maxSpawnCount)
                spawnImage(time - startTime);
            lastSpawnTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void spawnImage(long time) {
        if (bitmaps == null)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bitmaps.length);
        if (bitmaps[index] == null || bitmaps[index].isRecycled())
            return;

        images.add(bitmaps[index]);
        animImage.setImages(images);

        animImage.setStartTime(time);
        // An end time of Long.MAX_VALUE keeps each rose on screen once it appears.
        animImage.setEndTime(Long.MAX_VALUE);

        List<ValueAnimator> animators = new ArrayList<>();

        float imageSize = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(110));
        // Height of the drawn image, from the width divided by the image's width-to-height scale.
        int whRelation = Math.round(imageSize / animImage.getWhScale());

        // roses are placed on free slots along a rectangle inset from the canvas edges
        if (pathMeasure == null) {
            Path path = new Path();
            float paddingSize = getIValueFromRelative(80);
            // The rectangle is inset 80 units on each side, with its size taken from the canvas
            // through relativeWidth and relativeHeight.
            path.addRect(new RectF(paddingSize, paddingSize, relativeWidth(1080) - paddingSize, relativeHeight(1080) - paddingSize), Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);

            float pathLength = pathMeasure.getLength();
            maxSpawnCount = Math.round(pathLength / getIValueFromRelative(pathStepLength));
            // Rounding the slot count and then dividing the perimeter by it spaces slots exactly;
            // on a 1080 by 1080 canvas with one-to-one units the perimeter is 3680, giving 28
            // slots 131.43 apart.
            pathStepLength = pathLength / maxSpawnCount;
        }

        int rand;
        do {
            // Draws again until it hits a slot no earlier rose holds, so no two roses share a
            // position.
            rand = random.nextInt(maxSpawnCount);
        } while (usedSlots.contains(rand));
        usedSlots.add(rand);

        float[] xy = new float[2];
        pathMeasure.getPosTan(pathStepLength * rand, xy, null);

        animImage.setShowWidth(imageSize);
        // Subtracting half the width and half the height centres the rose on the path point.
        animImage.setX(xy[0] - imageSize / 2);
        animImage.setY(xy[1] - whRelation / 2.0f);

        // Both axes scale from 0.2 to full size over 500 ms, so each rose grows in place.
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "xScale", 0.2f, 1);
        xAnim.setDuration(500);
        animators.add(xAnim);

        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1);
        yAnim.setDuration(500);
        animators.add(yAnim);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);

        animImages.add(animImage);

        spawnedCount++;
    }

    ArrayList<Integer> usedSlots;

    @Override
    public void onRelease() {
        if (this.delCreateObjectRecord(RoseFramePart.class)) {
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

    public float relativeHeight(float value) {
        // Scales a value given on a 1080 reference to the canvas height; 540 gives half the
        // height.
        return (canvasHeight * (value / 1080));
    }

    public float relativeWidth(float value) {
        return canvasWidth * (value / 1080);
    }

    @Override
    public int hashCode() {
        return "VDRoseFramePart".hashCode();
    }
}
