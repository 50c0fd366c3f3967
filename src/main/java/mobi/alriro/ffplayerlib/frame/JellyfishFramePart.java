/*
 * Spawns animated jellyfish, bubbles and seaweed on touch, as sprites that drift upward over the
 * canvas. Every instance shares three static bitmap arrays. The constructor fills them when
 * addCreateObjectRecord reports true, and onRelease recycles and nulls them when
 * delCreateObjectRecord does. onTouch limits how often sprites spawn. Each add method builds an
 * AnimImage with its bitmaps, size, lifetime and ObjectAnimators, then appends it to the inherited
 * animImages list. Sizes and x offsets are given for a 1080-wide layout and scaled by
 * toScreenWidth and toScreenWidthInt.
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

public class JellyfishFramePart extends AbsTouchAnimPart {

    /**
     * Jellyfish and seaweed have two images each and bubbles have one; the bmpIndex animators
     * switch between the pairs.
     */
    private static Bitmap[] jellyfishImages = new Bitmap[2];
    private static Bitmap[] seaweedImages = new Bitmap[2];
    private static Bitmap[] bubbleImages = new Bitmap[1];

    public JellyfishFramePart(Context context, long startTime) {
        super(context, startTime);

        if(addCreateObjectRecord(JellyfishFramePart.class)) {
            jellyfishImages[0] = getImageFromAssets("frame/jellyfish/jellyfish_1.png");
            jellyfishImages[1] = getImageFromAssets("frame/jellyfish/jellyfish_2.png");

            seaweedImages[0] = getImageFromAssets("frame/jellyfish/seaweed_1.png");
            seaweedImages[1] = getImageFromAssets("frame/jellyfish/seaweed_2.png");

            bubbleImages[0] = getImageFromAssets("frame/jellyfish/air_bubbles.png");

        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns a set at once and stamps lastAddTime, so the check below sees a
        // zero gap and does not spawn a second set in the same call.
        if (isFirst) {
            addJellyfish(time - startTime);
            addBubble(time - startTime);
            addSeaweed(time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Later touches spawn only when more than a sixth of duration has passed since the last
        // set; with duration 6000 that is at most one set per second. Start times passed on are
        // relative to startTime.
        if (Math.abs(time - lastAddTime) > duration / 6) {
            addJellyfish(time - startTime);
            addBubble(time - startTime);
            addSeaweed(time - startTime);
            lastAddTime = time;
        }
    }
    private void addSeaweed(final long startTime){
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(seaweedImages[0]);
        bitmaps.add(seaweedImages[1]);

        animImage.setImages(bitmaps);
        // x is any integer in [0, canvasWidth); canvasWidth must be at least 1 or nextInt throws.
        animImage.setX(random.nextInt((int)canvasWidth));
        animImage.setY(100f);
        animImage.setBmpIndex(0);
        // Width is 40 layout units plus 0 to 29 raw pixels, giving 27 to 56 on a 720-wide canvas.
        animImage.setShowWidth(toScreenWidthInt(40 )+ random.nextInt(30));
        animImage.setStartTime(startTime);
        // The sprite is kept for ten seconds, two seconds longer than its motion and fade
        // animators run.
        animImage.setEndTime(startTime + 1000*10);

        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();

        // Six keyframes over a looping second make five 200 ms steps. The second seaweed image
        // appears only around the second keyframe, and index 0 shows for the rest of each cycle.
        ObjectAnimator frame = ObjectAnimator.ofInt(animImage, "bmpIndex",
                new int[]{0, 1, 0, 0, 0, 0});
        frame.setRepeatMode(ValueAnimator.RESTART);
        frame.setDuration(1000);
        frame.setRepeatCount(-1);
        frame.setInterpolator(new LinearInterpolator());
        animators.add(frame);


        ObjectAnimator yAnimator = null;


        // Rises over eight seconds from a random point in the lower half of the canvas to the top
        // edge.
        yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                , new float[]{randomInRange(canvasHeight/2,canvasHeight), 0});
        configureAnimator(yAnimator, 1000 * 8);
        animators.add(yAnimator);

        // Ten keyframes over 8000 ms make nine steps of about 889 ms, so the sprite fades in
        // during the first step and out during the last.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha",
                new int[]{0, 255, 255, 255, 255, 255, 255, 255, 255, 0}
        );
        configureAnimator(alphaAnimator, 1000*8);
        animators.add(alphaAnimator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addBubble(final long startTime){
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bubbleImages[0]);

        animImage.setImages(bitmaps);
        animImage.setX(random.nextInt((int)canvasWidth));
        animImage.setY(100f);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(toScreenWidthInt(10 )+ random.nextInt(15));
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + 1000*10);

        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator yAnimator = null;


        // Bubbles rise faster, in four seconds, and end one raw bitmap height above the top edge;
        // they have no fade animator.
        yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                , new float[]{randomInRange(canvasHeight/2,canvasHeight), -bubbleImages[0].getHeight()});
        configureAnimator(yAnimator, 1000 * 4);
        animators.add(yAnimator);



        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Pattern chosen by the previous addJellyfish call, or -1 before the first one.
     */
    int lastPattern = -1;

    private void addJellyfish(final long startTime) {
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(jellyfishImages[0]);
        bitmaps.add(jellyfishImages[1]);

        animImage.setImages(bitmaps);
        animImage.setX(random.nextInt((int)canvasWidth));
        animImage.setY(100f);
        animImage.setBmpIndex(0);
        animImage.setShowWidth(toScreenWidthInt(40) + random.nextInt(30));
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + 1000 * 10);

        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator frame = ObjectAnimator.ofInt(animImage, "bmpIndex",
                new int[]{0, 1, 1, 0, 0, 0});
        frame.setRepeatMode(ValueAnimator.RESTART);
        frame.setDuration(1000);
        frame.setRepeatCount(-1);
        frame.setInterpolator(new LinearInterpolator());
        animators.add(frame);

        // Redraws until the pattern differs from the last one, so two jellyfish in a row never
        // take the same path.
        int pattern = random.nextInt(5);
        while (pattern == lastPattern) {
            pattern = random.nextInt(5);
        }
        lastPattern = pattern;

        ObjectAnimator xAnimator = null;
        ObjectAnimator yAnimator = null;

        // Each of the five patterns sets a tilt and an 8-second diagonal path. Patterns 0, 2 and 3
        // drift rightward from a fixed layout x up to the top edge. Pattern 1 also moves right but
        // ends 200 px above the bottom. Pattern 4, tilted 290, drifts leftward from the right
        // edge.
        if (pattern == 0) {
            animImage.setRotate(10);
            xAnimator = ObjectAnimator.ofFloat(animImage, "x",
                    new float[]{
                            toScreenWidth(50),
                            canvasWidth / 2 + toScreenWidth(random.nextInt(100))
                    });
            configureAnimator(xAnimator, 1000 * 8);
            yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                    , new float[]{ randomInRange(canvasHeight/2,canvasHeight), 0});
            configureAnimator(yAnimator, 1000 * 8);
        } else if (pattern == 1) {
            animImage.setRotate(60);
            xAnimator = ObjectAnimator.ofFloat(animImage, "x"
                    , new float[]{
                            toScreenWidth(200),
                            canvasWidth + toScreenWidth(random.nextInt(100))
                    });
            configureAnimator(xAnimator, 1000 * 8);
            yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                    , new float[]{ randomInRange(canvasHeight/2,canvasHeight), canvasHeight - 200f});
            configureAnimator(yAnimator, 1000 * 8);
        } else if (pattern == 2) {
            animImage.setRotate(15);
            xAnimator = ObjectAnimator.ofFloat(animImage, "x"
                    , new float[]{
                            toScreenWidth(300),
                            canvasWidth - toScreenWidth(200) + toScreenWidth(random.nextInt(100))
                    });
            configureAnimator(xAnimator, 1000 * 8);
            yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                    , new float[]{ randomInRange(canvasHeight/2,canvasHeight), 0});
            configureAnimator(yAnimator, 1000 * 8);
        } else if (pattern == 3) {
            animImage.setRotate(15);
            xAnimator = ObjectAnimator.ofFloat(animImage, "x"
                    , new float[]{
                            toScreenWidth(400),
                            canvasWidth + toScreenWidth(random.nextInt(100))
                    });
            configureAnimator(xAnimator, 1000 * 8);
            yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                    , new float[]{ randomInRange(canvasHeight/2,canvasHeight), 0});
            configureAnimator(yAnimator, 1000 * 8);
        } else if(pattern == 4){
            animImage.setRotate(290);
            xAnimator = ObjectAnimator.ofFloat(animImage, "x"
                    , new float[]{
                            canvasWidth,
                            0 + toScreenWidth(random.nextInt(100))
                    });
            configureAnimator(xAnimator, 1000 * 8);
            yAnimator = ObjectAnimator.ofFloat(animImage, "y"
                    , new float[]{ randomInRange(canvasHeight/2,canvasHeight), 0});
            configureAnimator(yAnimator, 1000 * 8);
        }
        animators.add(xAnimator);
        animators.add(yAnimator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha",
                new int[]{0, 255, 255, 255, 255, 255, 255, 255, 255, 0}
        );
        configureAnimator(alphaAnimator, 1000*8);
        animators.add(alphaAnimator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Linear and non-repeating; the image-switch animators set their own looping instead.
     */
    private void configureAnimator(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public void onRelease() {
        // Recycling and nulling happen only when delCreateObjectRecord reports true. After that, a
        // later constructor must reload the arrays through addCreateObjectRecord.
        if(delCreateObjectRecord(JellyfishFramePart.class)) {
            for (Bitmap bitmap : bubbleImages) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bubbleImages.length; i++) {
                bubbleImages[i] = null;
            }

            for (Bitmap bitmap : seaweedImages) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < seaweedImages.length; i++) {
                seaweedImages[i] = null;
            }


            for (Bitmap bitmap : jellyfishImages) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < jellyfishImages.length; i++) {
                jellyfishImages[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so hash-keyed collections place all jellyfish
        // parts in one bucket.
        return "JellyfishFramePart".hashCode();
    }

    public float toScreenWidth(float width) {
        // Scales a width from the 1080-based layout; 40 on a 720-wide canvas gives 26.67.
        return canvasWidth * (width / 1080f);
    }

    public int toScreenWidthInt(float width){
        // Rounded form of the same scaling; 40 on a 720-wide canvas gives 27.
        return Math.round(canvasWidth * (width / 1080f));
    }

    public int randomInRange(float Min,float Max) {
        // Both ends are reachable after truncation because Math.random stays below 1; Min 960 and
        // Max 1920 yield 960 to 1920.
        return (int) (Math.random() * (Max - Min + 1) + Min);
    }

}
