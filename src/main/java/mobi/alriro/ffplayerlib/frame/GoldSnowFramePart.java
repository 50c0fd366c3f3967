/*
 * Spawns gold-snow sprites as AnimImage objects into animImages while playback time advances, each
 * with its own start and end times and a list of property animators. onTouch is the driver: on its
 * first call it seeds a burst, and after that it uses two timestamps to add flakes, glows and
 * sparkles at fixed fractions of duration. The three bitmap sets are static, so every instance
 * shares them; the constructor loads them and onRelease recycles them, each gated by the
 * create-record calls. Each spawn method checks its bitmap before use, so after a release it
 * returns without adding anything.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GoldSnowFramePart extends AbsTouchAnimPart {

    private static String[] sparkleFramePaths = new String[]{
            "frame/cd_goldsnow/01.webp",
            "frame/cd_goldsnow/02.webp",
            "frame/cd_goldsnow/05.webp",
            "frame/cd_goldsnow/06.webp",
    };

    private static String[] flakeFramePaths = new String[]{
            "frame/cd_goldsnow/03.webp",
            "frame/cd_goldsnow/04.webp",
    };

    private static String[] glowFramePaths = new String[]{
            "frame/cd_goldsnow/07.webp"

    };

    /**
     * Each array matches its path array index for index. An entry is null until the constructor
     * loads it and becomes null again after onRelease.
     */
    private static Bitmap[] sparkleBitmaps = new Bitmap[sparkleFramePaths.length];
    private static Bitmap[] flakeBitmaps = new Bitmap[flakeFramePaths.length];
    private static Bitmap[] glowBitmaps = new Bitmap[glowFramePaths.length];

    /**
     * These hold the showTime of the last flake spawn and the last sparkle/glow spawn, which
     * onTouch compares against to pace new spawns.
     */
    private long lastFlakeTime;
    private long lastSparkleTime;

    private boolean firstTouch = true;

    public GoldSnowFramePart(Context context, long startTime) {
        super(context, startTime);
        // The shared static arrays are loaded only when addCreateObjectRecord returns true, and
        // not again for other instances.
        if(addCreateObjectRecord(GoldSnowFramePart.class)) {
            for (int i = 0; i < sparkleFramePaths.length; i++) {
                sparkleBitmaps[i] = getImageFromAssets(sparkleFramePaths[i]);
            }
            for (int i = 0; i < flakeFramePaths.length; i++) {
                flakeBitmaps[i] = getImageFromAssets(flakeFramePaths[i]);
            }
            for (int i = 0; i < glowBitmaps.length; i++) {
                glowBitmaps[i] = getImageFromAssets(glowFramePaths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long showTime) {
        // The first call seeds the scene with one flake, one sparkle and eight glows. It then
        // starts both spawn clocks at this showTime. Every spawn receives a start time relative to
        // startTime.
        if(firstTouch){
            spawnFlake(0,0, showTime-startTime);
            spawnSparkle(0,0, showTime-startTime);
            for(int i=0; i<8; i++){
                spawnGlow(0,0, showTime-startTime);
            }
            firstTouch = false;
            lastFlakeTime = showTime;
            lastSparkleTime = showTime;
        }
        // Math.abs means a jump backwards in showTime also counts as elapsed time. For example,
        // with duration 10000, a flake is added once more than 1000 has passed.
        if(Math.abs(showTime-lastFlakeTime)>duration/10){
            spawnFlake(0,0, showTime-startTime);
            lastFlakeTime = showTime;
        }
        // This fires ten times as often as the flake branch. With duration 10000 it adds one glow
        // and one sparkle once more than 100 has passed.
        if(Math.abs(showTime-lastSparkleTime)>duration/100){
            spawnGlow(0,0, showTime-startTime);
            spawnSparkle(0,0, showTime-startTime);
            lastSparkleTime = showTime;
        }
    }

    private void spawnFlake(int x, int y, long start) {
        if(flakeBitmaps == null){
            return ;
        }
        AnimImage image = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        // A bitmap is picked at random. If that slot is null or recycled, the method returns
        // without adding an image, so a released part spawns nothing.
        int pos = random.nextInt(flakeBitmaps.length);
        if(flakeBitmaps[pos] !=null && !flakeBitmaps[pos].isRecycled()) {
            bitmapList.add(flakeBitmaps[pos]);
        }else {
            return;
        }
        image.setImages(bitmapList);

        // The start is jittered by 0 to 299 so flakes spawned in the same call do not appear
        // together. Each flake lives for one full duration.
        start += random.nextInt(300);
        long endTime = start + duration;
        image.setStartTime(start);
        image.setEndTime(endTime);

        image.setAlpha(200);
        int width  = getIValueFromRelative(40) + getIValueFromRelative(random.nextInt(80));
        image.setShowWidth(width);
        int w = (int)canvasWidth;
        if(w<20){w=20;}
        int h = (int)canvasHeight;
        if(h<20){h=20;}
        // The sprite gets X in [0, w-30) and Y in the lower three quarters. For example, with
        // height 800, Y = 200 + nextInt(570), which gives 200..769.
        image.setX(random.nextInt(w - 30));

        image.setY(canvasHeight / 4 + random.nextInt((int) (h - 30 - canvasHeight / 4)));

        List<ValueAnimator> list = new ArrayList<>();
        int brightLevel = random.nextInt(10);
        // There are thirteen brightness keyframes, all shifted by a random brightLevel of 0..9.
        // For example, brightLevel 3 starts at 38 and then rises to 93.
        ObjectAnimator brightAnimator = ObjectAnimator.ofInt(image,"brightness", new int[]{30+brightLevel+5, 80+brightLevel+10, 60+brightLevel, 70+brightLevel+5, 64+brightLevel+5,34+brightLevel+5,64+brightLevel+5,70+brightLevel+5,64+brightLevel+5,80+brightLevel+10,60+brightLevel,70+brightLevel+5,80+brightLevel+10});
        // One pass takes duration/15, repeats forever and reverses each time, so the brightness
        // flickers for the whole lifetime.
        brightAnimator.setDuration(duration / 15);
        brightAnimator.setRepeatCount(-1);
        brightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        list.add(brightAnimator);

        // The opacity starts at a random 116..175 and fades to 0 over the flake's lifetime.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{116 + random.nextInt(60), 0});
        alphaAnimator.setDuration(duration);
        list.add(alphaAnimator);

        image.setAnimators(list);
        animImages.add(image);
    }

    private void spawnGlow(int x, int y, long start) {
        if(glowBitmaps == null){
            return ;
        }
        AnimImage image = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        int pos = random.nextInt(glowBitmaps.length);
        if(glowBitmaps[pos] !=null && !glowBitmaps[pos].isRecycled()) {
            bitmapList.add(glowBitmaps[pos]);
        }else {
            return;
        }
        image.setImages(bitmapList);

        // The relative start is scaled by 1.5 and then jittered by less than duration/60. For
        // example, start 2000 with duration 6000 gives 3000..3099. duration must be at least 60 so
        // the nextInt bound is positive.
        start = (long) (start*1.5) + random.nextInt((int) (duration / 60));
        long endTime = start + duration;
        image.setStartTime(start);
        image.setEndTime(endTime);

        int width = getIValueFromRelative(random.nextInt(20))+getIValueFromRelative(10);
        image.setShowWidth(width);
        // The sprite gets any X and a Y in the top half of the canvas. From there it falls
        // linearly to canvasHeight while it fades out.
        int rx = random.nextInt((int) canvasWidth);
        int ry = random.nextInt((int) canvasHeight) / 2;
        image.setX(rx);
        image.setY(ry);

        List<ValueAnimator> list = new ArrayList<>();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{116 + random.nextInt(60), 0});
        alphaAnimator.setDuration(duration);
        list.add(alphaAnimator);

        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(image, "y", new float[]{ry, (float) canvasHeight});
        moveAnimator.setDuration(duration);
        moveAnimator.setInterpolator(new LinearInterpolator());
        list.add(moveAnimator);

        image.setAnimators(list);
        animImages.add(image);
    }

    private void spawnSparkle(int x, int y, long start) {
        if(sparkleBitmaps == null){
            return ;
        }
        AnimImage image = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        int pos = random.nextInt(sparkleBitmaps.length);
        if(sparkleBitmaps[pos] !=null && !sparkleBitmaps[pos].isRecycled()) {
            bitmapList.add(sparkleBitmaps[pos]);
        }else {
            return;
        }
        image.setImages(bitmapList);

        start = (long) (start*1.5) + random.nextInt((int) (duration / 60));
        long endTime = start + duration;
        image.setStartTime(start);
        image.setEndTime(endTime);

        int width;
        // Sparkle slots 0 and 3 use a base width of 90, and the other slots use 39. Both add a
        // random relative 0..59.
        if(pos==0 || pos==3){
            width  = getIValueFromRelative(random.nextInt(60))+getIValueFromRelative(90);
        }else {
            width  = getIValueFromRelative(random.nextInt(60))+getIValueFromRelative(39);
        }

        image.setShowWidth(width);
        int rx = random.nextInt((int) canvasWidth);
        int ry = random.nextInt((int) canvasHeight) / 2;
        image.setX(rx);
        image.setY(ry);

        List<ValueAnimator> list = new ArrayList<>();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", new int[]{118 + random.nextInt(60), 0});
        // The sparkle fades out over the first quarter of its lifetime, while its movement and
        // rotation run for the full duration.
        alphaAnimator.setDuration(duration/4);
        list.add(alphaAnimator);


        int forward1 = random.nextInt(2);
        int distance = forward1 == 0 ?
                -getIValueFromRelative(10) - getIValueFromRelative(random.nextInt(15)) :
                getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15));
        // With a single value, ObjectAnimator reads the current x as the start.
        // CycleInterpolator(1) then sways x out to +distance, back, out to -distance and back to
        // the start. The distance is a relative 10..24 to either side.
        ObjectAnimator moveAnimator1 = ObjectAnimator.ofFloat(image, "x", new float[]{
                image.getX() + distance});
        moveAnimator1.setDuration(duration);
        moveAnimator1.setInterpolator(new CycleInterpolator(1));
        list.add(moveAnimator1);

        // The sparkle drifts down linearly to a point 200 relative units above the bottom of the
        // canvas.
        float endY = canvasHeight-getIValueFromRelative(200);
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(image, "y", new float[]{ry, endY});
        moveAnimator.setDuration(duration);
        moveAnimator.setInterpolator(new LinearInterpolator());
        list.add(moveAnimator);
        // The sparkle turns by 60..109 in a random direction over its lifetime.
        float forward = random.nextInt(2) == 0 ?
                -60-random.nextInt(50) :
                60 + random.nextInt(50);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(image, "rotate", new float[]{0, forward});
        rotateAnimator.setDuration(duration);
        list.add(rotateAnimator);

        image.setAnimators(list);
        animImages.add(image);
    }
    //释放资源
    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true. The slots are then
        // nulled so the spawn methods stop using them.
        if(delCreateObjectRecord(GoldSnowFramePart.class)) {
            for(Bitmap bmp:sparkleBitmaps){
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < sparkleBitmaps.length; i++) {
                sparkleBitmaps[i] = null;
            }
            for(Bitmap bmp:flakeBitmaps){
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < flakeBitmaps.length; i++) {
                flakeBitmaps[i] = null;
            }
            for(Bitmap bmp:glowBitmaps){
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < glowBitmaps.length; i++) {
                glowBitmaps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash because it is derived from a fixed string.
        return "CDGoldSnowFramePart".hashCode();
    }

}
