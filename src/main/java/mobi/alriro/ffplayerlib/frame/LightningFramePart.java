/*
 * Draws touch-triggered lightning: bolt images appear in fixed columns and full-canvas flashes
 * blink over a canvas that is dimmed on every draw. The static bolt bitmaps are loaded and
 * recycled as a pair through addCreateObjectRecord and delCreateObjectRecord. onTouch limits how
 * often spawning happens and calls addBolt and addFlash. Each of these appends an image with a
 * random start offset and a 100 ms alpha blink to the inherited animImages list, which the base
 * onDraw draws after the dimming.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.CanvasAnimImage;

public class LightningFramePart extends AbsTouchAnimPart {

    private static String[] lightningFrameFiles = {
            "frame/lightning/lightning_1.png",
            "frame/lightning/lightning_2.png",
            "frame/lightning/lightning_3.png",
    };

    private static Bitmap[] lightningBitmaps = new Bitmap[lightningFrameFiles.length];

    private long lastSpawnTime;
    /**
     * Holds a full-canvas flash from the constructor; addFlash replaces it with a fresh image on
     * each call, and the earlier ones stay in animImages.
     */
    private CanvasAnimImage flashImage;

    /**
     * This class's own first-touch flag, true until onTouch first spawns.
     */
    private boolean isFirst = true;

    public LightningFramePart(Context context, long startTime) {
        super(context, startTime);

        if(addCreateObjectRecord(LightningFramePart.class)) {
            for (int i = 0; i < lightningFrameFiles.length; i++) {
                lightningBitmaps[i] = getImageFromAssets(lightningFrameFiles[i]);
            }
        }

        //添加全屏闪电
        flashImage = new CanvasAnimImage(context);
        // Spans the part's whole duration at a steady alpha of 150. Its size of 4160 layout units
        // is about 3.85 times the canvas, for example 4160 px on a 1080-wide canvas.
        flashImage.setStartTime(0);
        flashImage.setEndTime(duration);
        flashImage.setWidth((int)toScreenWidth(4160));
        flashImage.setHeight((int)toScreenHeight(4160));
        flashImage.setAlpha(150);
        animImages.add(flashImage);



    }
    @Override
    public void onDraw(Canvas canvas,long time) {
        // The translucent black layer goes down before the animated images, so each draw darkens
        // the background and the bolts stay on top.
        canvas.drawARGB(50,0,0,0);
        super.onDraw(canvas,time);
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // A first touch spawns two bolts and two flashes and stamps lastSpawnTime. Later touches
        // spawn another pair only after more than a tenth of duration has passed, for example 500
        // ms for a duration of 5000.
        if (isFirst) {
            for (int i = 0; i < 2; i++) {
                addBolt(time - startTime);
                addFlash(time - startTime);
            }
            isFirst = false;
            lastSpawnTime = time;
        }
        if (Math.abs(time - lastSpawnTime) > duration / 10) {
            for (int i = 0; i < 2; i++) {
                addBolt(time - startTime);
                addFlash(time - startTime);
            }
            lastSpawnTime = time;
        }
    }

    public float toScreenWidth(float width) {
        return canvasWidth * (width / 1080f);
    }

    public float toScreenHeight(float height) {
        // Scales against 1080 like the width does, so both sides share the same base.
        return canvasHeight * (height / 1080f);
    }


    @Override
    public void onRelease() {
        if(delCreateObjectRecord(LightningFramePart.class)) {
            for (Bitmap bitmap : lightningBitmaps) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < lightningBitmaps.length; i++) {
                lightningBitmaps[i] = null;
            }
        }
    }

    private void addFlash(long startTime) {

        if(flashImage != null) {
            flashImage = new CanvasAnimImage(context);
        }

        //添加全屏闪电

        int offset = random.nextInt((int)duration/2);
        startTime += offset;

        flashImage.setStartTime(startTime);
        flashImage.setEndTime(startTime + duration);
        flashImage.setWidth((int)toScreenWidth(4160));
        flashImage.setHeight((int)toScreenHeight(4160));

        List<ValueAnimator> animators = new ArrayList<>();

        // Seven keyframes over 100 ms fade up to 150, hold, then fade out.
        ObjectAnimator alpha = ObjectAnimator.ofInt(flashImage,"alpha",new int[]{0,150,150,150,150,150,0});

        // configureAnimator sets an accelerate-decelerate curve, which the next line replaces with
        // a linear one.
        configureAnimator(alpha,100);
        alpha.setInterpolator(new LinearInterpolator());



        animators.add(alpha);

        flashImage.setAlpha(200);

        flashImage.setAnimators(animators);
        animImages.add(flashImage);

    }
    int  lastIndex = -1;
    @SuppressLint("AnimatorKeep")
    private void addBolt(long startTime) {

        if (lightningBitmaps == null) {
            return;
        }
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();

        // A repeat of lastIndex is rerolled only once, so repeats remain possible.
        int index = random.nextInt(lightningBitmaps.length);
        if(index == lastIndex){
            index = random.nextInt(lightningBitmaps.length);
        }
        // Adds nothing when the chosen bitmap has been nulled or recycled by release.
        if((lightningBitmaps[index] == null)
                ||lightningBitmaps[index].isRecycled()){
            return;
        }
        bitmaps.add(lightningBitmaps[index]);


        animImage.setImages(bitmaps);

        int offset = random.nextInt((int)duration / 2);

        startTime = startTime + offset;
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);




        List<ValueAnimator> animators = new ArrayList<>();

        int w = 0;
        float x =0;
        Log.e("TAG"," SSSS canvasHeight="+canvasHeight+" canvasWidth"+canvasWidth);
        // In portrait, bolts are one third of canvas height wide and sit at x 0, 1/5 or 2/5 of the
        // width, depending on index. In landscape or square they are a third of the width wide and
        // sit at each third; 1920x1080 gives width 640 at x 0, 640 or 1280.
        if(canvasHeight>canvasWidth){
            //竖屏
            w = (int)canvasHeight / 3;
            switch (index){
                case 0:
                    x = 0;
                    break;
                case 1:
                    x = (canvasWidth /5);
                    break;
                case 2:
                    x = (canvasWidth /5) *2;
                    break;
                default:
                    break;
            }

        }else if((canvasHeight<canvasWidth) ||canvasWidth == canvasHeight){
            //横屏

            w = (int)canvasWidth / 3;
            switch (index){
                case 0:
                    x = 0;
                    break;
                case 1:
                    x = (canvasWidth /3);
                    break;
                case 2:
                    x = (canvasWidth /3) *2;
                    break;
                default:
                    break;
            }
        }


        animImage.setShowWidth(w);
        animImage.setX(x);
        animImage.setY(0);

        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha",
                new int[]{0,255, 255, 255, 255,255,0});


        configureAnimator(alpha, 100);
        alpha.setInterpolator(new LinearInterpolator());
        animators.add(alpha);


        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void configureAnimator(ValueAnimator animator, long duration) {

        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Every instance returns the same constant hash.
     */
    @Override
    public int hashCode() {
        return  "LightningFramePart".hashCode();
    }

}
