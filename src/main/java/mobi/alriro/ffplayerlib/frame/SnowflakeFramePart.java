/*
 * Fills animImages with snowflake sprites and soft white dots as playback time advances, timing
 * each sprite from startTime. onTouch seeds a burst on its first call. After that it spawns one
 * snowflake, one fall dot and three drift dots whenever more than duration/100 has passed. The
 * snowflake images are static and shared, and load only when addCreateObjectRecord reports true.
 * The dot is a static bitmap drawn in code by generateDotBitmap. onRelease recycles both, and the
 * spawn methods check for null or recycled bitmaps, so nothing is spawned afterwards.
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
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class SnowflakeFramePart extends AbsTouchAnimPart {

    private static String[] snowflakePaths = new String[]{
            "frame/cd_snowflake/01.png",
            "frame/cd_snowflake/02.webp",
            "frame/cd_snowflake/03.webp",
            "frame/cd_snowflake/04.webp",
            "frame/cd_snowflake/05.webp",
            "frame/cd_snowflake/06.webp",
            "frame/cd_snowflake/07.webp",
            "frame/cd_snowflake/08.webp",
    };

    /**
     * This array matches snowflakePaths index for index. Its slots are null until loaded and are
     * nulled again by onRelease.
     */
    private static Bitmap[] snowflakeBitmaps = new Bitmap[snowflakePaths.length];

    //生成大圆点
    private static Bitmap dotBitmap;

    /**
     * This holds the showTime of the last periodic spawn. onTouch compares against it to pace the
     * next batch.
     */
    private long lastSpawnTime;

    private boolean firstTouch = true;

    public SnowflakeFramePart(Context context, long startTime) {
        super(context, startTime);
        // Each construction redraws the static dotBitmap regardless of addCreateObjectRecord. The
        // snowflake images load only when that call returns true.
        generateDotBitmap();
        if(addCreateObjectRecord(SnowflakeFramePart.class)) {
            for (int i = 0; i < snowflakePaths.length; i++) {
                snowflakeBitmaps[i] = getImageFromAssets(snowflakePaths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long showTime) {
        // The first call adds eight snowflakes, eight fall dots and ten drift dots, and then
        // starts the spawn clock.
        if(firstTouch){
            for(int i=0; i<8; i++) {
                spawnSnowflake(0, 0, showTime-startTime);
                spawnFall(0,0, showTime-startTime);
            }
            for(int i=0;i<10;i++) {
                spawnDrift(0, 0, showTime-startTime);
            }
            firstTouch = false;
            lastSpawnTime = showTime;
        }
        // Math.abs makes a backwards seek count as elapsed time as well. For example, with
        // duration 10000, a batch is spawned once more than 100 has passed.
        if(Math.abs(showTime-lastSpawnTime)>duration/100){
            spawnSnowflake(0, 0, showTime-startTime);

            spawnFall(0,0, showTime-startTime);
            for (int i=0;i<3;i++) {
                spawnDrift(0,0, showTime-startTime);
            }
            lastSpawnTime = showTime;
        }
    }

    private void spawnSnowflake(int x, int y, long start) {
        if(snowflakeBitmaps == null){
            return ;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        // A random image is picked. If that slot is null or recycled, no sprite is added.
        int pos = random.nextInt(snowflakeBitmaps.length);
        if(snowflakeBitmaps[pos] !=null && !snowflakeBitmaps[pos].isRecycled()) {
            bitmapList.add(snowflakeBitmaps[pos]);
        }else {
            return;
        }
        animImage.setImages(bitmapList);

        start += random.nextInt(300);
        long endTime = start + duration;
        animImage.setStartTime(start);
        animImage.setEndTime(endTime);
        animImage.setAlpha(200);
        int imageWidth;
        // Slot 0 gets the largest width, a relative 150..209. Slot 2 gets 35..49, and every other
        // slot gets 50..89.
        if(pos==0){
            imageWidth = getIValueFromRelative(150)+getIValueFromRelative(random.nextInt(60));
        }else if (pos==2) {
            imageWidth = getIValueFromRelative(35)+getIValueFromRelative(random.nextInt(15));
        }else {
            imageWidth = getIValueFromRelative(50)+getIValueFromRelative(random.nextInt(40));
        }

        // The sprite is placed anywhere on the canvas, tilted -29..29 to start. It lives one full
        // duration from a start jittered by 0..299.
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setShowWidth(imageWidth);
        animImage.setY(random.nextInt((int) canvasHeight));
        animImage.setRotate(random.nextInt(2)==0?-random.nextInt(30):random.nextInt(30));


        List<ValueAnimator> list = new ArrayList<>();
        random.nextInt((int) canvasWidth);
        random.nextInt((int) canvasHeight);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{100 + random.nextInt(70), 0});
        alphaAnimator.setDuration(duration);
        list.add(alphaAnimator);
        // Over the lifetime the snowflake turns by 50..99 in a random direction while it fades
        // from 100..169 to 0.
        float forward = random.nextInt(2)==0?
                -50-random.nextInt(50):random.nextInt(50)+50f;
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", new float[]{0,forward});
        rotateAnimator.setDuration(duration);
        list.add(rotateAnimator);
        ObjectAnimator playAnimator1 = null;
        ObjectAnimator playAnimator2 =null;
        // 0 shrinks the flake to 0.3 scale, and 1 grows it to 1.3. Both choices also sway x with
        // the cycle interpolator and move y down.
        int shitpe = random.nextInt(2);
        if(shitpe==0){
            playAnimator1 = ObjectAnimator.ofFloat(animImage,"xScale",new float[]{1f,0.3f});
            playAnimator2 = ObjectAnimator.ofFloat(animImage,"yScale",new float[]{1f,0.3f});

            int forward1 = random.nextInt(2);
            int distance = forward1 == 0 ?
                    -getIValueFromRelative(10) - getIValueFromRelative(random.nextInt(15)) :
                    getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15));
            ObjectAnimator moveAnimator1 = ObjectAnimator.ofFloat(animImage, "x", new float[]{
                    animImage.getX() + distance});
            moveAnimator1.setDuration(duration);
            moveAnimator1.setInterpolator(new CycleInterpolator(1));
            list.add(moveAnimator1);

            // With a single value, the y animator starts from the current y. It then drops by a
            // relative 100..299 using the default interpolator.
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{
                    animImage.getY() + getIValueFromRelative(100 + random.nextInt(200))});
            moveAnimator.setDuration(duration);
            list.add(moveAnimator);
        }else if(shitpe==1){
            playAnimator1 = ObjectAnimator.ofFloat(animImage,"xScale",new float[]{1f,1.3f});
            playAnimator2 = ObjectAnimator.ofFloat(animImage,"yScale",new float[]{1f,1.3f});
            int forward1 = random.nextInt(2);
            int distance = forward1 == 0 ?
                    -getIValueFromRelative(10) - getIValueFromRelative(random.nextInt(15)) :
                    getIValueFromRelative(10) + getIValueFromRelative(random.nextInt(15));
            ObjectAnimator moveAnimator1 = ObjectAnimator.ofFloat(animImage, "x", new float[]{
                    animImage.getX() + distance});
            moveAnimator1.setDuration(duration);
            moveAnimator1.setInterpolator(new CycleInterpolator(1));
            list.add(moveAnimator1);

            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{
                    animImage.getY() + getIValueFromRelative(100 + random.nextInt(200))});
            moveAnimator.setDuration(duration);
            list.add(moveAnimator);
        }
        // The scale animators run for the full duration, like the movement animators.
        if(playAnimator1!=null&&playAnimator2!=null){
            playAnimator1.setDuration(duration);
            playAnimator2.setDuration(duration);
            list.add(playAnimator1);
            list.add(playAnimator2);
        }

        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    /**
     * This adds a short-lived dot that lives duration/4 and either pulses in size or drifts. It
     * needs canvasWidth, canvasHeight and duration/60 to be at least 1 for the nextInt calls.
     */
    private void spawnDrift(int x, int y, long start) {
        if(dotBitmap == null){
            return ;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(dotBitmap);
        animImage.setImages(bitmapList);

        // The relative start is scaled by 1.5 and jittered by less than duration/60. For example,
        // start 1000 becomes 1500 plus the jitter.
        start = (long) (start*1.5) + random.nextInt((int) (duration / 60));
        long endTime = start + duration / 4;
        animImage.setStartTime(start);
        animImage.setEndTime(endTime);

        int tempWidth = 40;
        // A random 0..49 is added unscaled to a relative base of 40.
        int imageWidth = random.nextInt(50)+getIValueFromRelative(tempWidth);
        animImage.setShowWidth(imageWidth);
        int rx = random.nextInt((int) canvasWidth);
        int ry = random.nextInt((int) canvasHeight);
        animImage.setX(rx);
        animImage.setY(ry);

        List<ValueAnimator> list = new ArrayList<>();
        // In the pulse branch, showWidth grows by a further random relative offset over
        // duration/5. The opacity eases from 100..149 down to 50 in the same time.
        if (random.nextInt(2) == 0) {
            ObjectAnimator sizeAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", new float[]{
                    getIValueFromRelative(random.nextInt(50)) + imageWidth,
                    getIValueFromRelative(random.nextInt(100) + 50) + imageWidth});
            sizeAnimator.setDuration(duration / 5);
            list.add(sizeAnimator);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{100 + random.nextInt(50), 50});
            alphaAnimator.setDuration(duration / 5);
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            list.add(alphaAnimator);
        } else {
            // In the drift branch, the dot moves a relative 0..49 sideways and a relative 100
            // downward over its lifetime.
            int distance = random.nextInt(2) == 0 ?
                    -getIValueFromRelative(random.nextInt(50)) :
                    getIValueFromRelative(random.nextInt(50));
            ObjectAnimator moveAnimator1 = ObjectAnimator.ofFloat(animImage, "x", new float[]{
                    rx, rx + distance});
            moveAnimator1.setDuration(duration / 4);
            list.add(moveAnimator1);
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{
                    ry, ry + getIValueFromRelative(100)});
            moveAnimator.setDuration(duration / 4);
            list.add(moveAnimator);
            // The keyframes 150, 150, 0 hold full opacity for the first half of the animation
            // fraction and then fade to 0. The DecelerateInterpolator warps that fraction.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{150, 150, 0});
            alphaAnimator.setDuration(duration / 4);
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            list.add(alphaAnimator);
        }
        animImage.setAnimators(list);
        animImages.add(animImage);
    }

    /**
     * This adds a dot that starts in the top half of the canvas and falls to canvasHeight over one
     * full duration. Its opacity decelerates from 180 to 0.
     */
    private void spawnFall(int x, int y, long start) {
        if(dotBitmap == null){
            return ;
        }
        AnimImage animImage = new AnimImage(context);

        List<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(dotBitmap);
        animImage.setImages(bitmapList);

        start = (long) (start*1.5) + random.nextInt((int) (duration / 60));
        long endTime = start + duration;
        animImage.setStartTime(start);
        animImage.setEndTime(endTime);

        // A random 0..19 is added unscaled to a relative base of 30.
        int width  = random.nextInt(20) + getIValueFromRelative(30);
        animImage.setShowWidth(width);

        int rx = random.nextInt((int) canvasWidth);
        int ry = random.nextInt((int) canvasHeight) / 2;
        animImage.setX(rx);
        animImage.setY(ry);

        List<ValueAnimator> list = new ArrayList<>();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{180, 0});
        alphaAnimator.setDuration(duration);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        list.add(alphaAnimator);

        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(animImage, "y", new float[]{ry, (float) canvasHeight});
        moveAnimator.setDuration(duration);
        list.add(moveAnimator);
        animImage.setAnimators(list);

        animImages.add(animImage);
    }

    /**
     * This draws a white anti-aliased circle of radius 15 with a 3-pixel normal blur, which gives
     * a soft edge. The bitmap is a 70x70 ARGB_8888 image, and the area outside the circle stays
     * transparent.
     */
    public void generateDotBitmap(){
        dotBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        canvas.drawCircle(40, 40, 15, paint);
    }

    //释放资源
    @Override
    public void onRelease() {
        // Bitmaps are released only when delCreateObjectRecord returns true. Afterwards the spawn
        // methods see null slots, or a null dotBitmap, and return early.
        if(delCreateObjectRecord(SnowflakeFramePart.class)) {
            for(Bitmap bmp:snowflakeBitmaps){
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < snowflakeBitmaps.length; i++) {
                snowflakeBitmaps[i] = null;
            }
            if(dotBitmap !=null && !dotBitmap.isRecycled()){
                dotBitmap.recycle();
                dotBitmap = null;
            }
        }
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash because it is derived from a fixed string.
        return "CDSnowflakeFramePart".hashCode();
    }
}
