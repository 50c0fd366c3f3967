/*
 * Drops spider sprites down the canvas on touch, eight per batch, each moving in a straight
 * vertical line while switching between two bitmap frames and fading. The two bitmaps are held in
 * static arrays shared by all instances. They are loaded when addCreateObjectRecord returns true
 * and recycled when delCreateObjectRecord returns true. onTouch throttles batches, and spawnSpider
 * builds each AnimImage with its position, frame and alpha animators.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class SpiderFramePart extends AbsTouchAnimPart {
    private long lastTouchTime;
    private boolean firstTouch = true;
    private static String[] spiderPaths ={
            "frame/wh_spider/spider01.webp","frame/wh_spider/spider02.webp"
    };
    private static Bitmap[] spiderBitmaps = new Bitmap[spiderPaths.length];
    private Paint paint;

    public SpiderFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(SpiderFramePart.class)) {
            for (int i = 0; i < spiderPaths.length; i++) {
                spiderBitmaps[i] = BitmapUtils.getImageFromAssetsFile(context.getResources(), spiderPaths[i]);
            }
        }
        paint = new Paint();
    }

    @Override
    public void onTouch(float x, float y, long pts) {
        // The first touch spawns eight spiders. After that, another eight spawn only when more
        // than half of duration has passed since the last batch.
        if (firstTouch) {
            for (int i = 0; i < 8; i++) {
                spawnSpider(pts - startTime);
            }

            firstTouch = false;
            lastTouchTime = pts;
        }

        if (Math.abs(pts - lastTouchTime) > duration / 2) {
            for (int i = 0; i < 8; i++) {
                spawnSpider(pts - startTime);
            }
            lastTouchTime = pts;
        }
    }

    @Override
    public void onRelease() {
        // Frees the shared bitmaps only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(SpiderFramePart.class)) {
            for (Bitmap bitmap : spiderBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < spiderBitmaps.length; i++) {
                spiderBitmaps[i] = null;
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void spawnSpider(long delay){
        if(spiderBitmaps==null){
            return;
        }
        AnimImage image=new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        // Both frames are needed, so a single null or recycled bitmap cancels the whole spawn.
        for (int j = 0; j < spiderBitmaps.length; j++) {
            if (spiderBitmaps[j] == null || spiderBitmaps[j].isRecycled()) {
                return;
            }
            images.add(spiderBitmaps[j]);
        }
        image.setImages(images);
        long showTime=delay+random.nextInt((int)duration/2);
        long endTime=showTime+duration;
        image.setStartTime(showTime);
        image.setEndTime(endTime);
        int du= (int) duration;

        List<ValueAnimator> animators=new ArrayList<>();

        // Spiders draw at 0.8 times the bitmap width plus a random extra of up to 59 reference
        // units.
        int showWidth = (int) (Math.round(images.get(0).getWidth() * 0.8f)+toScreenX(random.nextInt(60)));
        // The same random x is used for start and end, so each spider falls straight down from
        // above the top edge (y -100..-149) to y 900..1199.
        float endXx = -50 + random.nextInt(1130);
        float startXy = -100 - random.nextInt(50);
        float endYy = 900 + random.nextInt(300);
        float startX=toScreenX(endXx);
        float startY=toScreenY(startXy);
        float endX=toScreenX(endXx);
        float endY=toScreenY(endYy);

        ObjectAnimator xAnimator= ObjectAnimator.ofFloat(image,"x",startX,endX);
        setupAnimator(xAnimator, du);
        animators.add(xAnimator);

        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(image, "y", startY, endY);
        setupAnimator(yAnimator, du);
        animators.add(yAnimator);
        int animAlpha=255;

        // Steps bmpIndex from 0 to 2 linearly every 180 time units, repeating without end to
        // animate the legs.
        ObjectAnimator movingAnimator = ObjectAnimator.ofInt(image,"bmpIndex",0,2);
        movingAnimator.setDuration(180);
        movingAnimator.setInterpolator(new LinearInterpolator());
        movingAnimator.setRepeatCount(-1);
        animators.add(movingAnimator);

        image.setShowWidth(showWidth);
        image.setX(startX);
        image.setY(startY);

        // Seven keyframes over duration: fade in during the first sixth, full opacity until
        // four-sixths, 155 by five-sixths, then 0. With duration 3000 that is 0–500 fading in,
        // full until 2000, 155 at 2500.
        ObjectAnimator alphaAnimator= ObjectAnimator.ofInt(image,"alpha",0,animAlpha,animAlpha,animAlpha,animAlpha,animAlpha-100,0);
        setupAnimator(alphaAnimator, du);
        animators.add(alphaAnimator);

        image.setAlpha(animAlpha);

        image.setAnimators(animators);

        animImages.add(image);

    }

    /**
     * Unlike the ghosts, spider motion uses a linear interpolator, so the fall speed is constant.
     */
    private void setupAnimator(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Maps a 1080-unit reference x or y to canvas pixels, each scaled by its own canvas dimension.
     */
    public float toScreenX(float x){
        return canvasWidth*(x/1080f);
    }

    public float toScreenY(float y){
        return canvasHeight*(y/1080f);
    }

    @Override
    public int hashCode() {
        return "HWSpiderFramePart".hashCode();
    }
}
