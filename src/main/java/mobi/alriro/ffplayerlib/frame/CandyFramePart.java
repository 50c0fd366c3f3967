/*
 * Spawns candy stickers around a rectangle inset from the canvas edges as touches arrive. On the
 * first touch, and then whenever the gap since the last spawn exceeds touchInterval, onTouch calls
 * addPathImage, which puts a random candy bitmap on an unused step of the border path. It then
 * calls addRandomImage, which puts the end bitmap near a random border point, pushed toward the
 * middle. timeAnimator shrinks touchInterval from 300 to 60 ms over the first second, so spawns
 * speed up. The decoded bitmaps live in static arrays shared by every instance, loaded and
 * recycled around the base class's create-record calls.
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

public class CandyFramePart extends AbsTouchAnimPart {
    /**
     * The constructor fills these as frame/vd_candy/01.webp through 08.webp.
     */
    private static String[] framePaths = new String[8];
    private static String[] endFramePaths = {"frame/vd_candy/09.webp"};
    /**
     * Static, so all instances share one set of decoded bitmaps; onRelease nulls the entries but
     * keeps the array lengths.
     */
    private static Bitmap[] frameBitmaps = new Bitmap[framePaths.length];
    private static Bitmap[] endBitmaps = new Bitmap[endFramePaths.length];

    public CandyFramePart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < framePaths.length; i++) {
            framePaths[i] = "frame/vd_candy/0" + (i + 1) + ".webp";
        }
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the static arrays already hold.
        if (addCreateObjectRecord(CandyFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frameBitmaps[i] = getImageFromAssets(framePaths[i]);
            }
            for (int i = 0; i < endFramePaths.length; i++) {
                endBitmaps[i] = getImageFromAssets(endFramePaths[i]);
            }
        }
        // Linear from 300 to 60 over 1000 ms. onTouch seeks it to the time since startTime, so 500
        // ms in, touchInterval becomes 180.
        timeAnimator = ValueAnimator.ofInt(300, 60);
        timeAnimator.setDuration(1000);
        timeAnimator.setInterpolator(new LinearInterpolator());
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int d = (int) animation.getAnimatedValue();
                touchInterval = (int) d;
            }
        });
    }

    /**
     * Counts border stickers actually added; onTouch stops adding once it reaches pathSteps.
     */
    private int count = 0;
    private boolean first = true;
    private long lastTouchTime;
    private int touchInterval; //移动的延迟时间
    /**
     * Replaced by the real step count when addPathImage first builds the border path.
     */
    private int pathSteps = 10;
    /**
     * After the path is built, this holds the exact spacing that divides the perimeter evenly.
     */
    private float stepLength = 130; // 每次增加一个贴纸时移动的长度
    /**
     * Border step indices already taken, so no two border stickers share a step.
     */
    ArrayList<Integer> usedSteps = new ArrayList<>();
    private ValueAnimator timeAnimator;

    @Override
    protected void onTouch(float x, float y, long time) {
        // addPathImage must come before addRandomImage, because it creates the pathMeasure that
        // addRandomImage reads.
        if (first) {
            addPathImage(time - this.startTime);
            addRandomImage(time - this.startTime);
            first = false;
            lastTouchTime = time;
        }
        timeAnimator.setCurrentPlayTime(time - startTime);

        // The count < pathSteps gate also ensures usedSteps still has a free index, so the retry
        // loop in addPathImage can end.
        if (Math.abs(time - lastTouchTime) > touchInterval) {
            if (count < pathSteps) {
                addPathImage(time - this.startTime);
                addRandomImage(time - this.startTime);
            }
            // lastTouchTime advances even when the border is full, so the interval keeps being
            // measured from the latest touch.
            lastTouchTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addPathImage(long time) {
        if (null == frameBitmaps) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        int index = random.nextInt(frameBitmaps.length);
        // A missing or recycled bitmap, as after onRelease, returns without adding a sticker or
        // bumping count.
        if (null == frameBitmaps[index] || frameBitmaps[index].isRecycled()) {
            return;
        }
        bitmapList.add(frameBitmaps[index]);

        animImage.setImages(bitmapList);

        long start = time;
        long end = Long.MAX_VALUE;

        animImage.setStartTime(start);
        animImage.setEndTime(end);
        // Rotation is -90 to 89 degrees.
        int rotateValue = random.nextInt(180);
        animImage.setRotate(rotateValue - 90);

        List<ValueAnimator> animators = new ArrayList<>();

        int rdd = getIValueFromRelative(20);
        // Base size comes from the bitmap width times 1.2 through getIValueFromRelative, plus
        // random jitter from 0 to rdd - 1.
        int stWidth = getIValueFromRelative(frameBitmaps[index].getWidth() * 1.2F) + random.nextInt(rdd);

        // Derived from stWidth via getWhScale; used below to center the sticker vertically on the
        // path point.
        int width = Math.round(stWidth / animImage.getWhScale());

        // Built once, from the first call's canvas size. With a 1080 canvas and
        // getIValueFromRelative returning its input, the sides are 920 and the perimeter 3680.
        // That gives pathSteps = round(3680 / 130) = 28 and stepLength ≈ 131.4.
        if (pathMeasure == null) {
            Path path = new Path();
            int headsize = getIValueFromRelative(80);
            RectF borderRect = new RectF(headsize, headsize, scaleWidth(1080) - headsize, scaleHeight(1080) - headsize);
            path.addRect(borderRect, Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            pathLength = pathMeasure.getLength();
            pathSteps = Math.round(pathLength / getIValueFromRelative(stepLength));
            stepLength = pathLength / pathSteps;
        }
        int i;
        float[] pos = new float[2];
        // Redraws until it finds an index not in usedSteps.
        do {
            i = random.nextInt(pathSteps);
        } while (usedSteps.contains(i));
        usedSteps.add(i);

        // Distance i * stepLength along the clockwise rectangle gives the sticker's center point.
        pathMeasure.getPosTan(i * stepLength, pos, null);
        animImage.setShowWidth(stWidth);
        // Jitter inputs range from -10 to 9 before conversion.
        int lx = getIValueFromRelative(random.nextInt(20) - 10);
        int ly = getIValueFromRelative(random.nextInt(20) - 10);
        animImage.setX(pos[0] - stWidth / 2.0F + lx);
        animImage.setY(pos[1] - width / 2.0F + ly);

        // Scales from 20% to full size over 500 ms on each axis.
        ValueAnimator animX = ObjectAnimator.ofFloat(animImage, "xScale", (float) 0.2, 1.0f);
        animX.setDuration(500);
        animators.add(animX);

        ValueAnimator animY = ObjectAnimator.ofFloat(animImage, "yScale", (float) 0.2, 1.0f);
        animY.setDuration(500);
        animators.add(animY);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        this.animImages.add(animImage);
        count ++;
    }

    /**
     * Set lazily by addPathImage and read by addRandomImage, which must not run before it exists.
     */
    private PathMeasure pathMeasure ;
    private float pathLength = 0;

    /**
     * Adds one end bitmap near the border. It is not tracked in usedSteps or count, so these
     * stickers may overlap.
     */
    private void addRandomImage(long time) {
        if (null == frameBitmaps) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        int index = random.nextInt(endBitmaps.length);
        if (null == endBitmaps[index] || endBitmaps[index].isRecycled()) {
            return;
        }
        bitmapList.add(endBitmaps[index]);

        animImage.setImages(bitmapList);

        long start = time;
        long end = Long.MAX_VALUE;

        animImage.setStartTime(start);
        animImage.setEndTime(end);
        // Rotation is -30 to 29 degrees.
        int rotateValue = random.nextInt(60);
        animImage.setRotate(rotateValue - 30);

        List<ValueAnimator> animators = new ArrayList<>();

        int rdd = getIValueFromRelative(15);
        int stWidth = getIValueFromRelative(15) + random.nextInt(rdd);

        int width = Math.round(stWidth / animImage.getWhScale());

            float[] pos = new float[2];
            // i is how many 60-unit slots fit in the perimeter; the point sits at a random whole
            // slot.
            int i = Math.round(pathLength / getIValueFromRelative(60));
            pathMeasure.getPosTan(getIValueFromRelative(60) * random.nextInt(i), pos, null);
            animImage.setShowWidth(stWidth);
            // 靠外侧的贴纸向画面内偏移
            int lx = pos[0] > scaleWidth(540) ? -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50) :
                    getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
            // The vertical offset uses the same inward rule, split at scaleHeight(540).
            int ly = pos[1] > scaleHeight(540) ? -getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50) :
                    getIValueFromRelative(120) + getIValueFromRelative(random.nextInt(100)) - getIValueFromRelative(50);
            animImage.setX(pos[0] - stWidth / 2.0F + lx);
            animImage.setY(pos[1] - width / 2.0F + ly);


        // Scales from 60% to full size over 500 ms.
        ValueAnimator animX = ObjectAnimator.ofFloat(animImage, "xScale", (float) 0.6, 1.0f);
        animX.setDuration(500);
        animators.add(animX);

        ValueAnimator animY = ObjectAnimator.ofFloat(animImage, "yScale", (float) 0.6, 1.0f);
        animY.setDuration(500);
        animators.add(animY);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        this.animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord returns true. The
        // later null or recycled checks then stop further spawns.
        if (delCreateObjectRecord(CandyFramePart.class)) {
            for (Bitmap b : frameBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (Bitmap b : endBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < frameBitmaps.length; i++) {
                frameBitmaps[i] = null;
            }
            for (int i = 0; i < endBitmaps.length; i++) {
                endBitmaps[i] = null;
            }
        }
    }


    /**
     * 画布高度(像素) × （px / 1080px）
     */
    public float scaleHeight(float px) {
        // For example, with canvasHeight 1920, scaleHeight(540) returns 960.
        return (float) canvasHeight * (px / 1080f);
    }

    /**
     * 画布宽度(像素) × （px / 1080px）
     */
    public float scaleWidth(float px) {
        return (float) canvasWidth * (px / 1080f);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "VDCandyFramePart".hashCode();
    }
}
