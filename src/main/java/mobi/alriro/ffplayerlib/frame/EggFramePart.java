/*
 * Builds an egg frame effect in which each touch batch spawns six large egg images and twelve
 * small images from a second group, all falling down the frame. Bitmaps are decoded into a static
 * table shared by every instance when addCreateObjectRecord returns true, and onRelease recycles
 * them when delCreateObjectRecord returns true. onTouch throttles batches by duration/2. spawnEgg
 * builds each AnimImage with its timing, size, slotted x position and animators, then appends it
 * to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class EggFramePart extends AbsTouchAnimPart {
    /**
     * spawnEgg picks indices 0 to 5 for type 0 and 6 to 8 for type 1, so it depends on this order
     * and count.
     */
    private static String[] eggPaths=new String[]{
            "frame/egg/01.webp",
            "frame/egg/02.webp",
            "frame/egg/03.webp",
            "frame/egg/04.webp",
            "frame/egg/05.webp",
            "frame/egg/06.webp",
            "frame/gold_heart/010.webp",
            "frame/gold_heart/012.webp",
            "frame/gold_heart/013.webp",

    };


    private static Bitmap[] eggBitmaps=new Bitmap[eggPaths.length];

    /**
     * Cycles 0→1→2→3→0 and is shared by both types, placing successive images in the first, third,
     * second and fourth quarters.
     */
    private int eggSlot=0;

    private boolean firstTouch=true;

    private long lastTouchTime;
    public EggFramePart(Context context, long startTime) {
        super(context, startTime);

        if(addCreateObjectRecord(EggFramePart.class)){
            for(int i=0;i<eggPaths.length;i++) {
                eggBitmaps[i]=getImageFromAssets(eggPaths[i]);
            }

        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        if(firstTouch){
            for(int i=0;i<6;i++){
                spawnEgg(time-startTime,0);
            }

            for(int i=0;i<12;i++){
                spawnEgg(time-startTime,1);
            }

            firstTouch=false;

            lastTouchTime=time;
        }

        // Later batches need more than duration/2 since the previous batch; the first call skips
        // this block because the difference is 0.
        if(Math.abs(time-lastTouchTime)>duration/2){
            for(int i=0;i<6;i++){
                spawnEgg(time-startTime,0);
            }
            for(int i=0;i<12;i++){
                spawnEgg(time-startTime,1);
            }

            lastTouchTime=time;
        }


    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(EggFramePart.class)) {
            for (Bitmap bitmap : eggBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<eggBitmaps.length;i++) {
                eggBitmaps[i]=null;
            }
        }

    }

    /**
     *
     * @param addTime start offset of the spawned image
     * @param t 0蛋 1小金心
     */
    private void spawnEgg(long addTime,int t) {
        if(eggBitmaps == null){
            return;
        }

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps =new ArrayList<>();
        int imageIndex;
        if(t==0){
            imageIndex=random.nextInt(6);
        }else{
            imageIndex=6+random.nextInt(3);
        }

        bitmaps.add(eggBitmaps[imageIndex]);

        animImage.setImages(bitmaps);

        // Start is offset 0 to duration/2 ms after addTime; (int)duration/2 must be positive, so
        // duration must be at least 2.
        long start=addTime+random.nextInt((int)duration/2);
        animImage.setStartTime(start);
        animImage.setEndTime(start+duration);

        // Horizontal slots use a fixed width of 1080 relative units rather than the canvas width.
        int w=getIValueFromRelative(1080f);

        int size;


        // Type 0 is 100 plus under 20 relative units wide, type 1 is 10 plus under 10.
        if(t==0) {
            size = getIValueFromRelative(100f)+random.nextInt(getIValueFromRelative(20f));
        }else{
            size = getIValueFromRelative(10f)+random.nextInt(getIValueFromRelative(10f));
        }


        //x
        if(eggSlot==0){
            animImage.setX(-size/2+random.nextInt(w/4));
            eggSlot=1;
        }else if(eggSlot==1){
            animImage.setX(-size/2+w/2+random.nextInt(w/4));
            eggSlot=2;
        }else if(eggSlot==2){
            animImage.setX(-size/2+w/4+random.nextInt(w/4));
            eggSlot=3;
        }else if(eggSlot==3){
            animImage.setX(-size/2+3*w/4+random.nextInt(w/4));
            eggSlot=0;
        }

        animImage.setShowWidth(size);


        List<ValueAnimator> anims=new ArrayList<>();
        ObjectAnimator anim=null;

        // Every image falls the same span, -300 to 600 relative units, at constant speed whatever
        // its x or size.
        anim= ObjectAnimator.ofFloat(animImage,"y",-getIValueFromRelative(300f),getIValueFromRelative(600f));
        setLinearDuration(anim,duration);
        anims.add(anim);

        // Six keyframes give five equal segments, with the fade only in the last.
        // DecelerateInterpolator maps t to 1-(1-t)^2, which reaches 0.8 at t≈0.55, so the image
        // stays opaque for about the first 55% of duration.
        anim= ObjectAnimator.ofInt(animImage,"alpha",255,255,255,255,255,0);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        anims.add(anim);


        // Starts fully opaque to match the first alpha keyframe.
        animImage.setAlpha(255);

        animImage.setAnimators(anims);

        animImages.add(animImage);
    }



    private void setLinearDuration(ObjectAnimator animator,long d){
        animator.setDuration(d);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }




    /**
     * Every instance returns the same hash, taken from a constant string.
     */
    @Override
    public int hashCode() {
        return "EggFramePart".hashCode();
    }
}
