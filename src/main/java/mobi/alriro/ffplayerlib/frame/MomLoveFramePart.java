/*
 * Builds an animated decorative overlay from four groups of asset images: pulsing images fixed in
 * four columns, drifting images that rise and fade, wide images that slide leftwards while
 * shrinking, and small images that start near the bottom and float up while fading out. The
 * bitmaps are static and shared by every instance; the constructor loads them and onRelease
 * recycles them, each gated by a create/delete record kept on the class. onTouch ignores the touch
 * position and acts as a clock: on its first call it spawns a full set of images, then adds more
 * on two timers derived from duration. Each add method builds one AnimImage with its animators and
 * prepends it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * Mom love frame.
 */
public class MomLoveFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths per image group; each group feeds one add method, and group A has exactly four
     * entries so the pulse slot counter 0..3 indexes it directly.
     */
    private static String[] framePathsA = {"frame/mom_love/01.webp", "frame/mom_love/02.webp", "frame/mom_love/03.webp","frame/mom_love/04.webp"};
    private static String[] framePathsB = {"frame/mom_love/05.webp", "frame/mom_love/06.webp", "frame/mom_love/07.webp"};
    private static String[] framePathsC = {"frame/mom_love/08.png", "frame/mom_love/09.png"};
    private static String[] framePathsD = {"frame/mom_love/10.png", "frame/mom_love/11.webp"};
    /**
     * Static, so one decoded copy serves all instances; the arrays themselves stay allocated after
     * release and only their entries are recycled and nulled.
     */
    private static Bitmap[] bitmapsA = new Bitmap[framePathsA.length];
    private static Bitmap[] bitmapsB = new Bitmap[framePathsB.length];
    private static Bitmap[] bitmapsC = new Bitmap[framePathsC.length];
    private static Bitmap[] bitmapsD = new Bitmap[framePathsD.length];
    /**
     * Time of the last horizontal spawn, used by the duration/2 timer in onTouch.
     */
    private long lastUpdateTime;
    /**
     * Round-robin counters, one per add method, each cycling 0..3 to spread consecutive images
     * across four bands instead of placing them purely at random.
     */
    private int slotA = 0,slotC=0,slotB=0,slotD=0;
    /**
     * True until the first onTouch call has spawned the opening set of images.
     */
    private boolean  firstFrame=true;
    /**
     * Time of the last falling/rising batch, used by the duration/4 timer in onTouch.
     */
    private long lastSpawnTime;

    public MomLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        // Must be a LinkedList, because every add method only inserts when animImages is a
        // LinkedList.
        animImages = new LinkedList<>();
        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance relies on the static arrays already filled.
        if (addCreateObjectRecord(MomLoveFramePart.class)) {
            for (int i = 0; i < framePathsD.length; i++) {
                bitmapsD[i] = getImageFromAssets(framePathsD[i]);
            }
            for (int i = 0; i < framePathsA.length; i++) {
                bitmapsA[i] = getImageFromAssets(framePathsA[i]);
            }
            for (int i = 0; i < framePathsB.length; i++) {
                bitmapsB[i] = getImageFromAssets(framePathsB[i]);
            }
            for (int i = 0; i < framePathsC.length; i++) {
                bitmapsC[i] = getImageFromAssets(framePathsC[i]);
            }

        }

    }

    @Override
    public int hashCode() {
        return "MOMLoveFramePart".hashCode();
    }


    @Override
    public void onTouch(float x, float y, long time) {
        // First call spawns four falling, one horizontal, two rising and four pulse images, then
        // seeds both timers with the current time.
        if(firstFrame){
            for (int i = 0; i <4; i++) {
                addFallingImage(0,0,time-startTime);
            }
            addHorizontalImage(0,0,time-startTime);
            addRisingImage(0,0,time-startTime);
            addRisingImage(0,0,time-startTime);
            for (int i = 0; i <4; i++) {
                addPulseImage(0,0,time-startTime);
            }
            firstFrame=false;
            lastSpawnTime=time;
            lastUpdateTime = time;
        }
        // Math.abs means a jump backwards in time by more than the threshold also triggers a
        // spawn. With duration 2000, a horizontal image is added after more than 1000 ms.
        if(Math.abs(time - lastUpdateTime)> duration/2){
            addHorizontalImage(0,0,time-startTime);
            lastUpdateTime = time;
        }
        // With duration 2000, every more than 500 ms adds four falling images and one rising
        // image.
        if (Math.abs(time - lastSpawnTime) > duration/4 ) {
           for (int i = 0; i <4; i++) {
                addFallingImage(0,0,time-startTime);
            }

            addRisingImage(0,0,time-startTime);
            lastSpawnTime = time;
        }

    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true, so shared images are
        // not freed while the record says they are still needed.
        if (delCreateObjectRecord(MomLoveFramePart.class)) {
            for (Bitmap bm : bitmapsA) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
            // Entries are nulled after recycling so a later constructor call can reload them into
            // the same arrays.
            for (int i = 0; i < bitmapsA.length; i++) {
                bitmapsA[i] = null;
            }
            for (Bitmap bm : bitmapsB) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
            for (int i = 0; i < bitmapsB.length; i++) {
                bitmapsB[i] = null;
            }
            for (Bitmap bm : bitmapsC) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
            for (int i = 0; i < bitmapsC.length; i++) {
                bitmapsC[i] = null;
            }
            for (Bitmap bm : bitmapsD) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
            for (int i = 0; i < bitmapsD.length; i++) {
                bitmapsD[i] = null;
            }
        }
    }



    private void addPulseImage(final float relaDownPointX, final float relaDownPointY, long aTime) {
        // Picks the bitmap by slotA rather than at random, so each of the four columns always gets
        // the same image.
        if(bitmapsA==null) return;
        final AnimImage animImage =new AnimImage(context);
        List<Bitmap> bms = new ArrayList<>();
        bms.add(bitmapsA[slotA]);
        animImage.setImages(bms);
        // Start is delayed by a random 0..duration/4; (int) applies before the division, and a
        // duration below 4 gives nextInt a zero bound, which throws.
        animImage.setStartTime(aTime + random.nextInt((int) duration/4));
        // Long.MAX_VALUE end time keeps pulse images alive indefinitely; they are never replaced
        // by the timers in onTouch.
        animImage.setEndTime(Long.MAX_VALUE);
        int w = (int) canvasWidth;
        // Minimum width of 20 keeps the column arithmetic positive on a canvas that is not yet
        // sized.
        if (w < 20) {
            w = 20;
        }
        int swidth = getIValueFromRelative(110);
        animImage.setShowWidth(swidth);

        // Columns are centred at w/8, 3w/8, 5w/8 and 7w/8, each shifted up or down from the
        // vertical middle by a different amount. With w 1080 and a show width of 110, slot 0 gives
        // x = 135 - 55 = 80.
        if (slotA == 0) {
            animImage.setX(w / 8 - (swidth / 2));
            animImage.setY(canvasHeight / 2 - (swidth / 2)-getIValueFromRelative(60));
            slotA = 1;
        } else if (slotA == 1) {
            animImage.setX(w / 4 + w / 8 - (swidth / 2));
            animImage.setY(canvasHeight / 2 - (swidth / 2)+getIValueFromRelative(60));
            slotA = 2;

        } else if (slotA == 2) {
            animImage.setX(w / 2 + w / 8 - (swidth / 2));
            animImage.setY(canvasHeight / 2 - (swidth / 2)-getIValueFromRelative(70));
            slotA = 3;
        } else if (slotA == 3) {
            animImage.setX(3 * w / 4 + w / 8 - (swidth / 2));
            animImage.setY(canvasHeight / 2 - (swidth / 2));
            slotA = 0;
        }
        // Both scale animators run 1000 ms from 1 to 1.2 and reverse forever, giving a continuous
        // pulse in step on both axes.
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objectAnimator6 = ObjectAnimator.ofFloat(animImage, "xScale", 1f, 1.2f);
        objectAnimator6.setDuration(1000);
        objectAnimator6.setInterpolator(new LinearInterpolator());
        objectAnimator6.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator6.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(objectAnimator6);
        ObjectAnimator objectAnimator7 = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 1.2f);
        objectAnimator7.setDuration(1000);
        objectAnimator7.setInterpolator(new LinearInterpolator());
        objectAnimator7.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator7.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(objectAnimator7);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        configureAnimator(alphaAnimatorIn, 300);
        animators.add(alphaAnimatorIn);
        // Alpha starts at 0 so the image is invisible until the 300 ms fade-in animator raises it.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        // New images are prepended, so the newest image sits at index 0 of animImages.
        if (animImages instanceof LinkedList<?>) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    private void addRisingImage(final float relaDownPointX, final float relaDownPointY, long aTime){
        if(bitmapsB==null) return;
        final AnimImage animImage =new AnimImage(context);
        List<Bitmap> bms = new ArrayList<>();
        bms.add(bitmapsB[random.nextInt(bitmapsB.length)]);
        animImage.setImages(bms);
        // Lifetime equals duration; the alpha hold below is duration - 600, so duration must be at
        // least 600 ms or setDuration receives a negative value and throws.
        long animDuration = (int)duration;
        long startTime = aTime+ random.nextInt((int)duration/4);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+animDuration);
        int w = (int) canvasWidth;
        if(w<20) w=20;
        // Display size is a random relative value from 50 to 69.
        int swidth = getIValueFromRelative(50+random.nextInt(20));
        animImage.setShowWidth(swidth);
        float randomOffX = 0;
        // Slots visit the quarters in the order first, third, second, fourth, each with a random
        // offset inside the quarter, centred by subtracting half the width; w of at least 20 keeps
        // nextInt(w/4) positive.
        if(slotB == 0){
            randomOffX = random.nextInt(w/4)-swidth/2;
            slotB = 1;
        }else if(slotB == 1){
            randomOffX = w/2+random.nextInt(w/4)-swidth/2;
            slotB = 2;
        }
        else if(slotB == 2){
            randomOffX = w/4+random.nextInt(w/4)-swidth/2;
            slotB = 3;
        }else if(slotB == 3){
            randomOffX = w*3/4+random.nextInt(w/4)-swidth/2;
            slotB = 0;
        }
        // Start y is random in the upper three quarters, lifted by the full width; the y animator
        // then moves the image up by half the canvas height over its lifetime.
        float randomOffY = random.nextInt((int)(canvasHeight*3/4))-swidth;
        animImage.setX(randomOffX);
        animImage.setY(randomOffY);
        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(animImage, "y", randomOffY, randomOffY - canvasHeight/2);
        configureAnimator(objectAnimator8, animDuration);
        animators.add(objectAnimator8);

        // The three alpha stages (300 ms in, lifetime - 600 ms hold, 300 ms out) add up to the
        // lifetime and are passed together to LinearPlayAnimator.
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        configureAnimator(alphaAnimatorIn, 300);
        ObjectAnimator alphaAnimatorStay = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
        configureAnimator(alphaAnimatorStay, animDuration-300*2);
        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        configureAnimator(alphaAnimatorOut, 300);
        animators.add(new LinearPlayAnimator(alphaAnimatorIn,alphaAnimatorStay,alphaAnimatorOut));
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        if (animImages instanceof LinkedList<?>) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    private void addHorizontalImage(final float relaDownPointX, final float relaDownPointY, long aTime) {
        if(bitmapsC==null) return;
        final AnimImage animImage =new AnimImage(context);
        List<Bitmap> bms = new ArrayList<>();
        bms.add(bitmapsC[random.nextInt(bitmapsC.length)]);
        animImage.setImages(bms);
        // Lifetime is twice duration, so the 300 ms fade-in and fade-out fit when duration is at
        // least 300 ms.
        long animDuration = (int)(duration*2);
        long startTime = aTime+ random.nextInt((int)duration/4);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+animDuration);
        // Bands here are measured on half the canvas height, so these images fall in the top half.
        // With canvasHeight 1920, w is 960 and slot 1 gives y = 480 + 0..239 - swidth/2.
        int w = (int) canvasHeight/2;
        if(w<20) w=20;
        int swidth = getIValueFromRelative(150+random.nextInt(10));
        animImage.setShowWidth(swidth);
        float randomOffX,randomOffY = 0;
        // Same quarter order as the rising images: first, third, second, fourth.
        if(slotC == 0){
            randomOffY = random.nextInt(w/4)-swidth/2;
            slotC = 1;
        }else if(slotC == 1){
            randomOffY = w/2+random.nextInt(w/4)-swidth/2;
            slotC = 2;
        }
        else if(slotC == 2){
            randomOffY = w/4+random.nextInt(w/4)-swidth/2;
            slotC = 3;
        }else if(slotC == 3){
            randomOffY = w*3/4+random.nextInt(w/4)-swidth/2;
            slotC = 0;
        }
        // Start x is based on canvasHeight, not width: half the height plus a random part of the
        // other half plus the width. No setX is called; the x animator supplies the position.
        randomOffX = canvasHeight/2+random.nextInt((int)canvasHeight/2)+swidth;
        animImage.setY(randomOffY);
        List<ValueAnimator> animators = new ArrayList<>();
        // Show width shrinks by a relative 20 over the lifetime while the x animator moves the
        // image left by a relative 1080.
        ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(animImage, "showWidth", swidth,swidth-getIValueFromRelative(20));
        configureAnimator(objectAnimator8, animDuration);
        animators.add(objectAnimator8);
        ObjectAnimator objectAnimator9 = ObjectAnimator.ofFloat(animImage, "x", randomOffX, randomOffX-getIValueFromRelative(1080));
        configureAnimator(objectAnimator9, animDuration);
        animators.add(objectAnimator9);
        // Peak alpha is random from 30 to 255, so horizontal images vary in opacity; the in, hold
        // and out stages all use this peak.
        int alpha = 30+random.nextInt(226);
        ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, alpha);
        configureAnimator(alphaAnimatorIn, 300);
        ObjectAnimator alphaAnimatorStay = ObjectAnimator.ofInt(animImage, "alpha", alpha, alpha);
        configureAnimator(alphaAnimatorStay, animDuration-300*2);
        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofInt(animImage, "alpha", alpha, 0);
        configureAnimator(alphaAnimatorOut, 300);
        animators.add(new LinearPlayAnimator(alphaAnimatorIn,alphaAnimatorStay,alphaAnimatorOut));
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        if (animImages instanceof LinkedList<?>) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    private void addFallingImage(final float relaDownPointX, final float relaDownPointY, long aTime){
        if(bitmapsB==null) return;
        final AnimImage animImage =new AnimImage(context);
        List<Bitmap> bms = new ArrayList<>();
        // Images come from group D, chosen at random.
        bms.add(bitmapsD[random.nextInt(bitmapsD.length)]);
        animImage.setImages(bms);
        long animDuration = (int)duration;
        long startTime = aTime+ random.nextInt((int)duration/4);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime+animDuration);
        int w = (int) canvasWidth;
        if(w<20) w=20;
        // Display size is a random relative value from 30 to 39.
        int swidth = getIValueFromRelative(30+random.nextInt(10));
        animImage.setShowWidth(swidth);
        float randomOffX = 0;
        // Same quarter order as the other band-based methods: first, third, second, fourth.
        if(slotD == 0){
            randomOffX = random.nextInt(w/4)-swidth/2;
            slotD = 1;
        }else if(slotD == 1){
            randomOffX = w/2+random.nextInt(w/4)-swidth/2;
            slotD = 2;
        }
        else if(slotD == 2){
            randomOffX = w/4+random.nextInt(w/4)-swidth/2;
            slotD = 3;
        }else if(slotD == 3){
            randomOffX = w*3/4+random.nextInt(w/4)-swidth/2;
            slotD = 0;
        }
        // Start y is between four fifths of the height and the bottom, plus the width, so images
        // begin near or below the lower edge.
        float randomOffY = canvasHeight*4/5+random.nextInt((int)(canvasHeight/5))+swidth;
        animImage.setX(randomOffX);
        animImage.setY(randomOffY);
        List<ValueAnimator> animators = new ArrayList<>();
        // Moves the image upward by a relative 500 over the whole lifetime while alpha falls
        // linearly from 255 to 0, so it fades as it rises.
        ObjectAnimator objectAnimator8 = ObjectAnimator.ofFloat(animImage, "y", randomOffY, randomOffY - getFValueFromRelative(500));
        configureAnimator(objectAnimator8, animDuration);
        animators.add(objectAnimator8);
        ObjectAnimator alphaAnimatorOut = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
        configureAnimator(alphaAnimatorOut, animDuration);
        animators.add(alphaAnimatorOut);
        animImage.setAlpha(0);
        animImage.setAnimators(animators);
        if (animImages instanceof LinkedList<?>) {
            ((LinkedList<AnimImage>) animImages).addFirst(animImage);
        }
    }

    /**
     * Shared setup for one-shot animators: given duration, linear timing, no repeat; the pulse
     * scale animators set their own infinite repeat instead.
     */
    private void configureAnimator(ValueAnimator animator, long animDuration) {
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

}
