/*
 * Drops flower bitmaps over the canvas in bursts while touch events arrive, using two static
 * bitmap sets that are loaded once and shared by all instances. onTouch decides when a burst
 * happens and how many flowers of each kind it adds. addFlowerA and addFlowerB make flowers that
 * fall, fade and spin, while addFlowerC makes smaller flowers that follow a random quadratic
 * curve; each appends its AnimImage to the inherited animImages list. Three slot counters spread
 * successive flowers of each kind across four quarters of the width, and onRelease recycles the
 * shared bitmaps.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * 节日花朵
 */

public class EasterFlowerAnimPart extends AbsTouchAnimPart {

    private long lastTouchTime;

    @Override
    public int hashCode() {
        // Returns a constant, so all instances have the same hash.
        return "EasterFlowerFramePart".hashCode();
    }


    /**
     * Set A holds the images for addFlowerA (index 0) and addFlowerB (index 1); addFlowerC picks
     * from set B at random.
     */
    private static String[] framePathsA = {
            "frame/mom_flower/01.png",
            "frame/mom_flower/03.png",
    };
    private static Bitmap[] bitmapsA = new Bitmap[framePathsA.length];

    private static String[] framePathsB = {
            "frame/mom_flower/02.png",
            "frame/mom_flower/04.png",
    };
    private static Bitmap[] bitmapsB = new Bitmap[framePathsB.length];

    public EasterFlowerAnimPart(Context context, long startTime) {
        super(context, startTime);

        // Both sets load only when addCreateObjectRecord returns true; otherwise the static arrays
        // filled by an earlier instance are reused.
        if (addCreateObjectRecord(EasterFlowerAnimPart.class)) {
            for (int i = 0; i < framePathsA.length; i++) {
                bitmapsA[i] = getImageFromAssets(framePathsA[i]);
            }
            for (int i = 0; i < framePathsB.length; i++) {
                bitmapsB[i] = getImageFromAssets(framePathsB[i]);
            }
        }

    }

    /**
     * Each counter holds the next quarter, 0 to 3, for its flower kind and advances once per
     * flower of that kind.
     */
    private int slotA = 0;
    private int slotB = 0;
    private int slotC = 0;
    private boolean firstTouch = true;

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch adds three C, two B and one A flower, all offset from startTime by the
        // touch time. Setting lastTouchTime here makes the interval check below see zero and skip
        // a second burst.
        if (firstTouch) {
            int aCount = 3;
            for (int i = 0; i < aCount; i++) {
                addFlowerC(0, 0, time - startTime);
            }
            int bCount = 2;
            for (int i = 0; i < bCount; i++) {
                addFlowerB(0, 0, time - startTime);
            }
            int count = 1;
            for (int i = 0; i < count; i++) {
                addFlowerA(0, 0, time - startTime);
            }
            firstTouch = false;
            lastTouchTime = time;
        }
        // Later bursts need more than duration/4 since the last burst and add two A flowers
        // instead of one; with duration 4000, bursts come no more often than one per gap of more
        // than 1000.
        if (Math.abs(time - lastTouchTime) > duration / 4) {
            int aCount = 3;
            for (int i = 0; i < aCount; i++) {
                addFlowerC(0, 0, time - startTime);
            }
            int bCount = 2;
            for (int i = 0; i < bCount; i++) {
                addFlowerB(0, 0, time - startTime);
            }
            int count = 2;
            for (int i = 0; i < count; i++) {
                addFlowerA(0, 0, time - startTime);
            }
            lastTouchTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and slots nulled only when delCreateObjectRecord returns true, so a
        // later instance that passes the create check reloads them.
        if (delCreateObjectRecord(EasterFlowerAnimPart.class)) {
            for (Bitmap bitmap : bitmapsA) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bitmapsA.length; i++) {
                bitmapsA[i] = null;
            }
            for (Bitmap bitmap : bitmapsB) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bitmapsB.length; i++) {
                bitmapsB[i] = null;
            }
        }
    }

    private void addFlowerA(float x, float y, long offset) {
        if (bitmapsA == null) return;

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        images.add(bitmapsA[0]);

        animImage.setImages(images);

        // A local int copy of the inherited duration, shadowing the field for the timings below.
        int duration = (int) this.duration;

        // A random delay from 0 up to a quarter of duration; duration must be at least 4, or
        // nextInt gets a zero bound and throws.
        long start = offset + random.nextInt(((int) this.duration) / 4);
        long end = start + duration;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int width = (int) canvasWidth;
        // Width and height are clamped to at least 20 so the divided bounds passed to nextInt stay
        // positive.
        if (width < 20) width = 20;
        int height = (int) canvasHeight;
        if (height < 20) height = 20;

        // Large flower: 120 to 139 relative units wide.
        int iconW = getIValueFromRelative(120 + random.nextInt(20));


        animImage.setShowWidth(iconW);


        // The quarters come in the order 0, 1/2, 1/4, 3/4 of the width, each x centered on the
        // icon. With width 800 the centers fall in 0-199, 400-599, 200-399 and 600-799 in turn.
        if (slotA == 0) {
            animImage.setX(random.nextInt(width / 4) - iconW / 2);
            slotA = 1;
        } else if (slotA == 1) {
            animImage.setX(width / 2 + random.nextInt(width / 4) - iconW / 2);
            slotA = 2;
        } else if (slotA == 2) {
            animImage.setX(width / 4 + random.nextInt(width / 4) - iconW / 2);
            slotA = 3;
        } else if (slotA == 3) {
            animImage.setX(width * 3 / 4 + random.nextInt(width / 4) - iconW / 2);
            slotA = 0;
        }

        // Starts anywhere in the top half, raised by 200 relative units, which can place it above
        // the top edge.
        animImage.setY(random.nextInt(height / 2) - getFValueFromRelative(200));


        List<ValueAnimator> animList = new ArrayList<>();

        /* move Y */
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + getFValueFromRelative(700));
        // The fall of 700 relative units runs linearly over the full duration.
        setupAnimator(yAnim, duration);
        animList.add(yAnim);

        /* alpha */
        int alphaValue = 80 + random.nextInt(176);
        // Target opacity is 80 to 255. Fade-in, hold and fade-out last 300, duration - 900 and
        // 600, which sum to duration; with duration 3000 the hold is 2100.
        // ValueAnimator.setDuration throws on a negative value, so duration must be at least 900.
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setupAnimator(alphaAnim1, 300);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        setupAnimator(alphaAnim2, duration - 900);

        ObjectAnimator alphaAnim3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setupAnimator(alphaAnim3, 600);

        // The three alpha stages are wrapped in one LinearPlayAnimator, so the list gets a single
        // alpha entry.
        LinearPlayAnimator alphaAnimators = new LinearPlayAnimator(alphaAnim1, alphaAnim2, alphaAnim3);
        animList.add(alphaAnimators);

        /* rotate */
        int from = 240;
        // The end angle is 240 to 329.
        int to = from + random.nextInt(90);

        // fb1 and fb2 come from the same draw, so they are always equal: the spin runs from 240 to
        // `to`, or from -240 to -to, for example -240 to -300.
        int fbRandom = random.nextInt(2);
        int fb1 = 1;
        if (fbRandom == 0) {
            fb1 = -1;
        }
        int fb2 = 1;
        if (fbRandom == 0) {
            fb2 = -1;
        }

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", from * fb1, to * fb2);
        setupAnimator(rotateAnim, duration);
        animList.add(rotateAnim);

        // Starts fully transparent, so the flower stays hidden until the fade-in raises alpha.
        animImage.setAlpha(0);

        animImage.setAnimators(animList);

        animImages.add(animImage);
    }

    private void addFlowerB(float x, float y, long offset) {
        // Differs from addFlowerA only in four ways: it uses the second image of set A, is 60 to
        // 79 relative units wide, has its own slot counter, and raises its start y by half the
        // icon width instead of 200 relative units.
        if (bitmapsA == null) return;

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();
        images.add(bitmapsA[1]);

        animImage.setImages(images);

        int duration = (int) this.duration;

        long start = offset + random.nextInt(((int) this.duration) / 4);
        long end = start + duration;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int width = (int) canvasWidth;
        if (width < 20) width = 20;
        int height = (int) canvasHeight;
        if (height < 20) height = 20;

        int iconW = getIValueFromRelative(60 + random.nextInt(20));


        animImage.setShowWidth(iconW);


        // The same quarter rotation as addFlowerA, driven by slotB.
        if (slotB == 0) {
            animImage.setX(random.nextInt(width / 4) - iconW / 2);
            slotB = 1;
        } else if (slotB == 1) {
            animImage.setX(width / 2 + random.nextInt(width / 4) - iconW / 2);
            slotB = 2;
        } else if (slotB == 2) {
            animImage.setX(width / 4 + random.nextInt(width / 4) - iconW / 2);
            slotB = 3;
        } else if (slotB == 3) {
            animImage.setX(width * 3 / 4 + random.nextInt(width / 4) - iconW / 2);
            slotB = 0;
        }

        // Somewhere in the top half of the canvas, raised by half the icon width.
        animImage.setY(random.nextInt(height / 2) - iconW / 2);


        List<ValueAnimator> animList = new ArrayList<>();

        /* move Y */
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + getFValueFromRelative(700));
        setupAnimator(yAnim, duration);
        animList.add(yAnim);

        /* alpha */
        int alphaValue = 80 + random.nextInt(176);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setupAnimator(alphaAnim1, 300);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        setupAnimator(alphaAnim2, duration - 900);

        ObjectAnimator alphaAnim3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setupAnimator(alphaAnim3, 600);

        LinearPlayAnimator alphaAnimators = new LinearPlayAnimator(alphaAnim1, alphaAnim2, alphaAnim3);
        animList.add(alphaAnimators);

        /* rotate */
        int from = 240;
        int to = from + random.nextInt(90);

        int fbRandom = random.nextInt(2);
        int fb1 = 1;
        if (fbRandom == 0) {
            fb1 = -1;
        }
        int fb2 = 1;
        if (fbRandom == 0) {
            fb2 = -1;
        }

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", from * fb1, to * fb2);
        setupAnimator(rotateAnim, duration);
        animList.add(rotateAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(animList);

        animImages.add(animImage);
    }

    /**
     * A small flower, 40 to 59 relative units wide, using a random image from set B and moving
     * along a quadratic curve instead of straight down.
     */
    private void addFlowerC(float x, float y, long offset) {
        if (bitmapsB == null) return;

        final AnimImage animImage = new AnimImage(context);

        List<Bitmap> images = new ArrayList<>();


        // Any index of set B, chosen with equal chance.
        int index = random.nextInt(bitmapsB.length);

        images.add(bitmapsB[index]);

        animImage.setImages(images);

        int duration = (int) this.duration;

        long start = offset + random.nextInt(((int) this.duration) / 4);
        long end = start + duration;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int width = (int) canvasWidth;
        if (width < 20) width = 20;

        int iconW = getIValueFromRelative(40 + random.nextInt(20));


        animImage.setShowWidth(iconW);

        // startX is kept in a local because it also anchors the curve below; the quarter order
        // matches the other kinds and is driven by slotC.
        float startX = 0;

        if (slotC == 0) {
            startX = random.nextInt(width / 4) - iconW / 2;
            slotC = 1;
        } else if (slotC == 1) {
            startX = width / 2 + random.nextInt(width / 4) - iconW / 2;
            slotC = 2;
        } else if (slotC == 2) {
            startX = width / 4 + random.nextInt(width / 4) - iconW / 2;
            slotC = 3;
        } else if (slotC == 3) {
            startX = width * 3 / 4 + random.nextInt(width / 4) - iconW / 2;
            slotC = 0;
        }

        // Starts somewhere in the top half, raised by the full icon width.
        float startY = random.nextInt((int) (canvasHeight / 2)) - iconW;

        Path path = new Path();

        // flag picks whether the curve drifts right (1) or left (-1); it scales both the sideways
        // travel and the bend.
        int flag = 1;
        if (random.nextInt(2) == 0) {
            flag = -1;
        }

        // The end lies 200 to 399 relative units to the side of the start and 360 to 559 relative
        // units below it.
        float endX = getIValueFromRelative(200 + random.nextInt(200)) * flag + startX;
        float endY = getIValueFromRelative(360) + startY + getIValueFromRelative(random.nextInt(200));

        float controlOffset = getIValueFromRelative(60 + random.nextInt(60)) * flag;
        // The control point is the segment's midpoint shifted by controlOffset, left and down when
        // flag is 1. With start (100, 50), end (400, 500) and offset 80, the midpoint (250, 275)
        // gives control (170, 355).
        float controlX = (startX - endX) / 2 + endX - controlOffset;
        float controlY = (startY - endY) / 2 + endY + controlOffset;

        path.moveTo(startX, startY);
        path.quadTo(controlX, controlY, endX, endY);


        List<ValueAnimator> animList = new ArrayList<>();


        /* move along path */
        final PathMeasure measure = new PathMeasure();
        // forceClosed is false, so the measured length covers only the open curve.
        measure.setPath(path, false);

        // Animates the distance along the curve from 0 to its length; the listener maps each
        // distance to an x, y point.
        ValueAnimator toPointAnim = ValueAnimator.ofFloat(0.0f, measure.getLength());
        setupAnimator(toPointAnim, duration);
        toPointAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                float[] current = new float[2];
                // Only the position is needed, so null is passed for the tangent.
                measure.getPosTan(currentValue, current, null);

                animImage.setX(current[0]);
                animImage.setY(current[1]);
            }
        });
        animList.add(toPointAnim);

        // Places the flower at the start of the curve before the first update.
        animImage.setX(startX);
        animImage.setY(startY);


        /* alpha */
        int alphaValue = 255;
        // Full opacity, with a 300 fade-in, a duration - 600 hold and a 300 fade-out, again
        // summing to duration; here duration must be at least 600.
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofInt(animImage, "alpha", 0, alphaValue);
        setupAnimator(alphaAnim1, 300);

        ObjectAnimator alphaAnim2 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, alphaValue);
        setupAnimator(alphaAnim2, duration - 600);

        ObjectAnimator alphaAnim3 = ObjectAnimator.ofInt(animImage, "alpha", alphaValue, 0);
        setupAnimator(alphaAnim3, 300);

        LinearPlayAnimator alphaAnimators = new LinearPlayAnimator(alphaAnim1, alphaAnim2, alphaAnim3);
        animList.add(alphaAnimators);

        /* rotate */
        int from = random.nextInt(90);
        // The start angle is 0 to 89 and the end is up to 139 past it, with both signs equal as in
        // the other kinds, for example -30 to -150.
        int to = from + random.nextInt(140);

        int fbRandom = random.nextInt(2);
        int fb1 = 1;
        if (fbRandom == 0) {
            fb1 = -1;
        }
        int fb2 = 1;
        if (fbRandom == 0) {
            fb2 = -1;
        }

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", from * fb1, to * fb2);
        setupAnimator(rotateAnim, duration);
        animList.add(rotateAnim);

        animImage.setAlpha(0);

        animImage.setAnimators(animList);

        animImages.add(animImage);
    }


    /**
     * Linear with no repeat; the move, alpha and rotate animators all share it.
     */
    private void setupAnimator(ValueAnimator valueAnimator, long duration) {
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(0);
    }


}
