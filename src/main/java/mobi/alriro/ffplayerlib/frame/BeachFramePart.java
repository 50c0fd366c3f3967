/*
 * Builds a timed border overlay out of AnimImage layers appended to the inherited animImages list.
 * Each rebuild creates thirteen layers: four solid strips along the canvas edges and nine
 * decorative asset images at fixed positions, all living from the rebuild time to 10 s later.
 * onTouch drives the rebuilds and uses switchCount so that a fresh set is queued about every 10 s
 * of elapsed time. Asset bitmaps live in a static array shared by all instances; they are decoded
 * when addCreateObjectRecord reports true and recycled in onRelease when delCreateObjectRecord
 * reports true.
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

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DensityUtil;

//海滩边框
public class BeachFramePart extends AbsTouchAnimPart {
    /**
     * Asset paths decoded into slots 4..12 of frames, in this order; each path's index decides
     * where refreshImages places its bitmap.
     */
    private static String[] framePaths = {
            "frame/surfing/surfing_0.webp",
            "frame/surfing/surfing_1.webp",
            "frame/surfing/surfing_2.webp",
            "frame/surfing/surfing_3.webp",
            "frame/surfing/surfing_4.webp",
            "frame/surfing/surfing_5.webp",
            "frame/surfing/surfing_6.webp",
            "frame/surfing/surfing_7.webp",
            "frame/surfing/surfing_8.webp",
    };
    /**
     * Thirteen slots shared across instances: 0..3 hold the edge strips regenerated on every
     * rebuild, and 4..12 hold the decoded assets. Because the array is static, one instance's
     * rebuild replaces slots 0..3 for every instance.
     */
    private static Bitmap[] frames = new Bitmap[framePaths.length + 4];
    /**
     * Assigned on each rebuild but never drawn; only its non-null state matters, and while it is
     * null the first touch builds a set even when isNew is false.
     */
    private AnimImage currentImage;
    private boolean started = true;
    /**
     * Thickness in pixels of the solid edge strips, 15 dp converted by DensityUtil.dip2px; it also
     * offsets several sprite positions.
     */
    private int borderSize;
    /**
     * Number of image sets built so far; onTouch uses it to work out when the next 10 s set is
     * due.
     */
    int switchCount = 0;

    public BeachFramePart(Context ctx, long startTime) {
        super(ctx, startTime);
        // Assets are decoded into the static array only when addCreateObjectRecord returns true;
        // otherwise whatever the slots already hold is reused.
        if (addCreateObjectRecord(BeachFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                frames[i + 4] = getImageFromAssets(framePaths[i]);
            }
        }
        borderSize = DensityUtil.dip2px(ctx,15);
    }

    @Override
    public void onTouch(float x, float y, long time) {
        Log.e("TAG", " (time - startTime)>=duration=" +time+" startTime="+startTime+" duration="+duration+" index="+switchCount);
        // Rebuild once elapsed time reaches 1 s before the current set's 10 s window ends. With
        // switchCount 0 the threshold is -1000, so any touch from 1 s before startTime onward
        // qualifies; after one build the threshold is 9000 ms, after two it is 19000 ms.
        if ((time - startTime)>=10000*switchCount-1000) {
            refreshImages(time - startTime, true);
        }else {
            refreshImages(time - startTime, false);
        }
    }

    /**
     * Builds one full set of thirteen layers when none exists yet or isNew is true, and otherwise
     * does nothing. time is relative to startTime and becomes each layer's start, and each layer
     * ends 10 s later. Sets added earlier stay in animImages and new ones are appended after them.
     */
    @SuppressLint("AnimatorKeep")
    private void refreshImages(long time, boolean isNew) {
        if (frames == null) return;
        if (currentImage == null || isNew) {
            switchCount++;
            currentImage = new AnimImage(context);
            Log.e("TAG", " AnimImage 开始绘画");

            // The strips are regenerated from the current canvasWidth and canvasHeight on every
            // build, so a resized canvas gets matching strips. Example: a 1080x1920 canvas with
            // borderSize 45 gives a 45x1920 left strip and a 1080x45 top strip.
            Bitmap left = Bitmap.createBitmap(borderSize,(int)canvasHeight,Bitmap.Config.ARGB_8888);
            Canvas leftCanvas = new Canvas(left);
            leftCanvas.drawColor(0xFF9ADFFA);
            Bitmap top = Bitmap.createBitmap((int)canvasWidth,borderSize,Bitmap.Config.ARGB_8888);
            Canvas topCanvas = new Canvas(top);
            topCanvas.drawColor(0xFF9ADFFA);
            // The same left bitmap serves both side edges and the same top bitmap both horizontal
            // edges; onRelease checks isRecycled so these shared objects are not recycled twice.
            frames[0] =left;
            frames[1] =top;
            frames[2] =left;
            frames[3] =top;

            // One AnimImage per slot, each holding a single-bitmap list, so slot i's bitmap is
            // drawn at the position chosen for i below.
            for (int i = 0; i < frames.length; i++) {
                AnimImage image = new AnimImage(context);
                List<Bitmap> list = new ArrayList<Bitmap>();
                list.add(frames[i]);
                image.setImages(list);
                image.setBmpIndex(0);
                image.setShowWidth(canvasWidth / 10);
                image.setStartTime(time);
                image.setEndTime(time + 10000);
                image.setAlpha(255);

                List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
                // Animating alpha from 255 to 255 over 1800 ms keeps the layer fully opaque
                // instead of fading it.
                ValueAnimator animator = ObjectAnimator.ofInt(image, "alpha", 255, 255);
                setupAnimator(animator, 1800);
                animators.add(animator);
                image.setAnimators(animators);


                // Slots 0..3 place the edge strips: the left strip at x 0, the top strip at y 0,
                // the reused left strip at x canvasWidth-borderSize, and the reused top strip at y
                // canvasHeight-borderSize. Example: width 1080 with borderSize 45 puts the right
                // strip at x 1035.
                if (i == 0){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth(borderSize);
                }else if (i == 1){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth(canvasWidth);
                }else if (i == 2){
                    image.setX(canvasWidth-borderSize);
                    image.setY(0);
                    image.setShowWidth(borderSize);
                }else if (i == 3){
                    image.setX(0);
                    image.setY(canvasHeight-borderSize);
                    image.setShowWidth(canvasWidth);
                }else if (i==4){
                    image.setX(0);
                    image.setY(canvasHeight-DensityUtil.dip2px(context,46));
                    image.setShowWidth(DensityUtil.dip2px(context,45));
                }else if (i==5){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth(DensityUtil.dip2px(context,55));
                }else if (i==6){
                    image.setX(canvasWidth*0.262f);
                    image.setY(borderSize/2);
                    image.setShowWidth(canvasWidth*0.262f+DensityUtil.dip2px(context,113)-(canvasWidth*0.262f));
                }else if (i==7){
                    image.setX(canvasWidth*0.394f);
                    image.setY(borderSize*0.3f);
                    image.setShowWidth((canvasWidth*0.394f+DensityUtil.dip2px(context,21))-(canvasWidth*0.394f));
                }else if (i==8){
                    image.setX(canvasWidth*0.688f);
                    image.setY(borderSize*0.66f);
                    image.setShowWidth((canvasWidth*0.688f+DensityUtil.dip2px(context,9))-(canvasWidth*0.688f));
                }else if (i==9){
                    image.setX(canvasWidth- DensityUtil.dip2px(context,58));
                    image.setY(canvasHeight-DensityUtil.dip2px(context,52));
                    image.setShowWidth((canvasWidth)-(canvasWidth- DensityUtil.dip2px(context,58)));
                }else if (i==10){
                    image.setX(canvasWidth*0.65f);
                    image.setY(canvasHeight-DensityUtil.dip2px(context,18)-(borderSize/2));
                    image.setShowWidth((canvasWidth*0.65f+DensityUtil.dip2px(context,20))-(canvasWidth*0.65f));
                }else if (i==11){
                    image.setX(canvasWidth*0.569f);
                    image.setY(canvasHeight-DensityUtil.dip2px(context,21.12f)-(borderSize*0.6f));
                    image.setShowWidth((canvasWidth*0.569f+DensityUtil.dip2px(context,23))-(canvasWidth*0.569f));
                }else if (i==12){
                    image.setX(canvasWidth*0.51f);
                    image.setY(canvasHeight-DensityUtil.dip2px(context,7.8f)-(borderSize*0.66f));
                    image.setShowWidth((canvasWidth*0.51f+DensityUtil.dip2px(context,14))-(canvasWidth*0.51f));
                }
                animImages.add(image);
            }
        }
    }


    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true, which ties freeing
        // the shared array to the record kept by the base class.
        if (delCreateObjectRecord(BeachFramePart.class)) {
            for (Bitmap bitmap : frames) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Applies a fixed duration, an ease-in-out curve and a single run.
     */
    private void setupAnimator(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return "BeachFramePart".hashCode();
    }
}
