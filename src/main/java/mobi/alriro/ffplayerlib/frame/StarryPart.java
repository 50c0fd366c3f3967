/*
 * Adds sparkle sprites in response to touches, each one an AnimImage appended to the inherited
 * animImages. A touch spawns a star picked from three assets, a blurred white dot and a sharp
 * white dot, each with randomized size, position, tint and start time. The star bitmaps and both
 * dots are static: they are decoded or drawn when addCreateObjectRecord returns true, and recycled
 * and nulled in onRelease when delCreateObjectRecord returns true. Touch coordinates are passed
 * down, but every sprite is placed randomly on the canvas; only the touch time shapes the
 * schedule.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class StarryPart extends AbsTouchAnimPart {
    /**
     * Hex RRGGBB tints for star sprites; each string is split into three two-digit channels, and
     * each channel is divided by 255.
     */
    private String[] colors = {"FF76D8", "FF00EC", "00EEFF", "2800FF", "8600FF", "FFFF00", "FFFACD",
            "FA8072", "FDF5E6", "FFE4E1"};
    /**
     * Tints for the two dot sprites.
     */
    private String[] whiteColors = {"FFFFFF", "F8F8FF"};
    private static String[] framePaths = {"frame/starry/01.webp", "frame/starry/02.webp", "frame/starry/03.webp",
    };
    /**
     * Shared star bitmaps, one per asset path.
     */
    private static Bitmap[] frames = new Bitmap[framePaths.length];
    /**
     * Blurred white dot drawn by createBitmaps; while it is null, addGlowImage adds nothing.
     */
    private static Bitmap blurDot;
    /**
     * Sharp white dot drawn by createBitmaps; while it is null, addDotImage adds nothing.
     */
    private static Bitmap plainDot;
    /**
     * Starts true and is not changed in this class, so every touch adds at least one star, one
     * glow and one dot.
     */
    private boolean sparkleEnabled = true;

    public StarryPart(Context ctx, long startTime) {
        super(ctx, startTime);
        if (addCreateObjectRecord(StarryPart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frames[i] = BitmapUtils.getBitmapFromAssets(ctx.getResources(), framePaths[i]);
            }
            createBitmaps();
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (sparkleEnabled) {
            addStarryImage(x, y, time - startTime);
            addGlowImage(x, y, time - startTime);
            addDotImage(x, y, time - startTime);
        }
        // A second trio is added when more than duration/8 ms have passed since the previous
        // touch; with duration 8000, for example, that means a gap above 1000 ms. lastAddTime is
        // updated on every touch, so touches closer together than duration/8 do not take this
        // branch.
        if (Math.abs(time - lastAddTime) > duration / 8) {
            addStarryImage(x, y, time - startTime);
            addGlowImage(x, y, time - startTime);
            addDotImage(x, y, time - startTime);
        }
        lastAddTime = time;
    }

    @Override
    public void onRelease() {
        // Recycles and nulls every shared bitmap when delCreateObjectRecord returns true;
        // afterwards the null checks in addGlowImage and addDotImage make them add nothing.
        if (delCreateObjectRecord(StarryPart.class)) {
            for (Bitmap bitmap : frames) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < frames.length; i++) {
                frames[i] = null;
            }
            if (blurDot != null && !blurDot.isRecycled()) {
                blurDot.recycle();
                blurDot = null;
            }
            if (plainDot != null && !plainDot.isRecycled()) {
                plainDot.recycle();
                plainDot = null;
            }
        }
    }

    /**
     * Appends one star sprite with a random asset and a random tint from colors; time is relative
     * to startTime.
     */
    private void addStarryImage(float x, float y, long time) {
        if (frames == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        int resIndex = random.nextInt(frames.length);
        list.add(frames[resIndex]);
        image.setImages(list);

        // The start is the relative touch time multiplied by four, so a touch 500 ms in schedules
        // the star at 2000 ms. The star lasts for duration, which also becomes animDuration.
        long startTime = time * 4;
        long endTime = startTime + duration;
        long animDuration = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);

        int colorIndex = random.nextInt(colors.length);
        // Worked channels for FF76D8: r is 255/255 = 1.0, g is 0x76 = 118/255 ≈ 0.463, and b is
        // 0xD8 = 216/255 ≈ 0.847.
        float r = Integer.valueOf(colors[colorIndex].substring(0, 2), 16) / 255.0f;
        float g = Integer.valueOf(colors[colorIndex].substring(2, 4), 16) / 255.0f;
        float b = Integer.valueOf(colors[colorIndex].substring(4, 6), 16) / 255.0f;
        image.setRGB(r, g, b);
        // Size ranges from 50 to 79 px.
        int size = 50 + random.nextInt(30);
        image.setShowWidth(size);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animator;
        // The canvas extent is clamped to at least 20, and X and Y are drawn from [0, extent-30),
        // so each sprite starts at least 30 px from the right and bottom edges.
        int width = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int height = (int) canvasHeight > 20 ? (int) canvasHeight : 20;

        image.setX(random.nextInt(width - 30));
        image.setY(random.nextInt(height - 30));
        // With a single target value, ObjectAnimator animates from the current showWidth, which
        // already equals size.
        animator = ObjectAnimator.ofFloat(image, "showWidth", size);
        setupLinearAnimator(animator, animDuration);
        // Set after setupLinearAnimator, these calls override its repeat count of 0, so the
        // animation keeps reversing without end.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);
        // The keyframes ramp brightness up from 0, flicker between about 70 and 100, then drop
        // back to 0, repeating in reverse.
        animator = ObjectAnimator.ofInt(image, "brightness", 0, 40, 85, 79, 100, 70, 85, 79, 85, 79,
                85, 79, 100, 70, 85, 79, 0);
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);
        // Alpha fades in, wavers between 220 and 255, and fades out over animDuration, repeating
        // without end.
        animator = ObjectAnimator.ofInt(image, "alpha", 0, 255, 220, 255, 220, 0);
        setupLinearAnimator(animator, animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);
        image.setAlpha(255);
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Appends one soft glow sprite made from blurDot with a white tint.
     */
    private void addGlowImage(float x, float y, long time) {
        if (blurDot == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(blurDot);
        image.setImages(list);

        // The start is 1.5 times the relative touch time plus up to duration/60 ms of random
        // jitter; with time 1000 and duration 6000 this gives 1500 to 1599.
        long startTime = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = startTime + duration;
        long animDuration = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);

        int colorIndex = random.nextInt(whiteColors.length);
        float r = Integer.valueOf(whiteColors[colorIndex].substring(0, 2), 16) / 255.0f;
        float g = Integer.valueOf(whiteColors[colorIndex].substring(2, 4), 16) / 255.0f;
        float b = Integer.valueOf(whiteColors[colorIndex].substring(4, 6), 16) / 255.0f;
        image.setRGB(r, g, b);
        // Size ranges from 100 to 199 px, and the showWidth animator grows the sprite to it from
        // 0.
        int size = 100 + random.nextInt(100);
        image.setShowWidth(size);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animator;
        int width = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int height = (int) canvasHeight > 20 ? (int) canvasHeight : 20;
        image.setX(random.nextInt(width - 30));
        image.setY(random.nextInt(height - 30));
        animator = ObjectAnimator.ofFloat(image, "showWidth", 0, size);
        setupLinearAnimator(animator, animDuration);
        animators.add(animator);
        animator = ObjectAnimator.ofInt(image, "brightness", 85, 70);
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // The later setRepeatCount(0) wins, so brightness falls from 85 to 70 only once.
        animator.setRepeatCount(0);
        animators.add(animator);
        // Alpha cycles between 50 and 20 without end, because repeat is set to INFINITE after
        // setupLinearAnimator.
        animator = ObjectAnimator.ofInt(image, "alpha", 50, 20);
        setupLinearAnimator(animator, animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);
        image.setAlpha(20);
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Uses the same schedule, size and animations as addGlowImage, but with the sharp plainDot and
     * a stronger alpha cycle of 60 to 30.
     */
    private void addDotImage(float x, float y, long time) {
        if (plainDot == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(plainDot);
        image.setImages(list);
        long startTime = (long) (time * 1.5) + random.nextInt((int) (duration / 60));
        long endTime = startTime + duration;
        long animDuration = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);
        int colorIndex = random.nextInt(whiteColors.length);
        float r = Integer.valueOf(whiteColors[colorIndex].substring(0, 2), 16) / 255.0f;
        float g = Integer.valueOf(whiteColors[colorIndex].substring(2, 4), 16) / 255.0f;
        float b = Integer.valueOf(whiteColors[colorIndex].substring(4, 6), 16) / 255.0f;
        image.setRGB(r, g, b);
        int size = 100 + random.nextInt(100);
        image.setShowWidth(size);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animator;
        int width = (int) canvasWidth > 20 ? (int) canvasWidth : 20;
        int height = (int) canvasHeight > 20 ? (int) canvasHeight : 20;
        image.setX(random.nextInt(width - 30));
        image.setY(random.nextInt(height - 30));
        animator = ObjectAnimator.ofFloat(image, "showWidth", 0, size);
        setupLinearAnimator(animator, animDuration);
        animators.add(animator);
        animator = ObjectAnimator.ofInt(image, "brightness", 85, 70);
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(0);
        animators.add(animator);
        animator = ObjectAnimator.ofInt(image, "alpha", 60, 30);
        setupLinearAnimator(animator, animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);
        image.setAlpha(20);
        image.setAnimators(animators);
        animImages.add(image);
    }

    /**
     * Because setRepeatCount(0) comes last, animators set up here run once unless the caller sets
     * repeats again; reverse mode only matters when it does.
     */
    private void setupLinearAnimator(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "starry".hashCode();
    }

    /**
     * Draws both 80x80 dot bitmaps as a radius-15 white circle at the center: once softened by a
     * 10 px normal blur mask, and once with a hard anti-aliased edge. The 80 px canvas leaves room
     * for the blur to spread beyond the circle's edge.
     */
    public void createBitmaps() {
        blurDot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurDot);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMaskFilter);
        canvas.drawCircle(40, 40, 15, paint);

        plainDot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(plainDot);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(40, 40, 15, paint);
    }
}
