/*
 * Builds an Easter flower frame effect in which touches spawn batches of animated images of four
 * kinds. Each kind draws from a bitmap table that every instance shares. The constructor loads
 * these tables from assets when addCreateObjectRecord returns true, and onRelease recycles and
 * clears them when delCreateObjectRecord returns true. onTouch turns each touch time into an
 * offset from startTime and calls the four spawn methods. Each spawn method builds an AnimImage
 * with start and end times, size, position and a list of animators, then appends it to animImages.
 * Per-kind slot counters keep state between calls so that horizontal positions rotate through the
 * canvas quarters.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

public class EasterFlowerFramePart extends AbsTouchAnimPart{
    /**
     * Asset paths for each image kind; each array's length sizes the matching bitmap table below
     * and bounds the random index picked in its spawn method.
     */
    private static String[] fallingPaths=new String[]{
            "frame/easter_flower/07.webp",
            "frame/easter_flower/08.webp",

    };
    private static String[] scalingPaths=new String[]{
            "frame/easter_flower/01.png",
            "frame/easter_flower/02.webp",
            "frame/easter_flower/03.webp",
            "frame/easter_flower/04.webp",

    };
    private static String[] pathPaths=new String[]{
            "frame/easter_flower/09.webp",
            "frame/easter_flower/10.webp",
    };
    private static String[] swayPaths=new String[]{
            "frame/easter_flower/05.webp",
            "frame/easter_flower/06.webp",
    };

    /**
     * Static, so every instance draws from the same decoded bitmaps; entries stay null until the
     * constructor loads them and are set back to null by onRelease.
     */
    private static Bitmap[] fallingBitmaps=new Bitmap[fallingPaths.length];
    private static Bitmap[] scalingBitmaps=new Bitmap[scalingPaths.length];
    private static Bitmap[] pathBitmaps=new Bitmap[pathPaths.length];
    private static Bitmap[] swayBitmaps=new Bitmap[swayPaths.length];

    /**
     * Next horizontal quarter for each kind, advanced 0→1→2→3→0 on every spawn, so four successive
     * spawns of one kind land in the first, third, second and fourth quarters of the width.
     */
    private int fallingSlot=0;
    private int scalingSlot=0;
    private int swaySlot=0;
    private int pathSlot=0;
    /**
     * Lets the first onTouch spawn a batch no matter what lastTouchTime holds.
     */
    private boolean firstTouch=true;

    /**
     * Touch time of the last spawned batch, compared against duration/4 to throttle later batches.
     */
    private long lastTouchTime;
    public EasterFlowerFramePart(Context context, long startTime) {
        super(context, startTime);

        // Bitmaps are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance uses whatever the static tables already hold.
        if(addCreateObjectRecord(EasterFlowerFramePart.class)){
            for(int i=0;i<fallingPaths.length;i++) {
                fallingBitmaps[i]=getImageFromAssets(fallingPaths[i]);
            }
            for(int i=0;i<scalingPaths.length;i++) {
                scalingBitmaps[i]=getImageFromAssets(scalingPaths[i]);
            }
            for(int i=0;i<pathPaths.length;i++) {
                pathBitmaps[i]=getImageFromAssets(pathPaths[i]);
            }
            for(int i=0;i<swayPaths.length;i++) {
                swayBitmaps[i]=getImageFromAssets(swayPaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // The first touch spawns 4 sway, 3 path, 1 falling and 1 scaling image; every spawn gets
        // time-startTime, so start times are offsets on this part's own timeline.
        if(firstTouch){
            for(int i=0;i<4;i++){
                spawnSway(0,0,time -startTime);
            }
            for(int i=0;i<3;i++){
                spawnPath(0,0,time -startTime);
            }
            spawnFalling(0,0,time -startTime);
            for(int i=0;i<1;i++){
                spawnScaling(0,0,time -startTime);
            }
            firstTouch=false;
            lastTouchTime=time;
        }

        // Later batches, with 2 scaling images instead of 1, come only after more than duration/4
        // since the last batch, e.g. more than 1000 ms when duration is 4000; Math.abs lets an
        // earlier touch time count too. On the first touch lastTouchTime was just set to time, so
        // the difference is 0 and this block is skipped while duration is not negative.
        if(Math.abs(time-lastTouchTime)>duration/4){
            for(int i=0;i<4;i++){
                spawnSway(0,0,time -startTime);
            }
            for(int i=0;i<3;i++){
                spawnPath(0,0,time -startTime);
            }
            spawnFalling(0,0,time -startTime);
            for(int i=0;i<2;i++){
                spawnScaling(0,0,time -startTime);
            }
            lastTouchTime=time;
        }


    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true, since the tables are static
        // and shared; each table skips null or already recycled entries, then is nulled so the
        // tables hold no recycled bitmap.
        if(delCreateObjectRecord(EasterFlowerFramePart.class)) {
            for (Bitmap bitmap : fallingBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<fallingBitmaps.length;i++) {
                fallingBitmaps[i]=null;
            }
            for (Bitmap bitmap : scalingBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<scalingBitmaps.length;i++) {
                scalingBitmaps[i]=null;
            }
            for (Bitmap bitmap : pathBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<pathBitmaps.length;i++) {
                pathBitmaps[i]=null;
            }
            for (Bitmap bitmap : swayBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<swayBitmaps.length;i++) {
                swayBitmaps[i]=null;
            }
        }



    }


    /**
     * Adds one image that grows from a tenth of its size while spinning, given a fixed 2500 ms
     * lifetime starting a random 0 to duration/4 ms after addTime.
     */
    private void spawnScaling(float x, float y,long addTime) {
        if(scalingBitmaps == null){
            return;
        }

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps =new ArrayList<>();
        // One bitmap is chosen at random, so the AnimImage gets a one-element list.
        int imageIndex=random.nextInt(scalingBitmaps.length);
        bitmaps.add(scalingBitmaps[imageIndex]);

        animImage.setImages(bitmaps);

        long d=2500;
        // (int)duration is divided by 4 after the cast; nextInt needs a positive bound, so
        // duration must be at least 4 or this throws.
        long start=addTime+random.nextInt((int)duration/4);
        animImage.setStartTime(start);
        animImage.setEndTime(start+d);

        // Clamping to 20 keeps w/4 at least 5, a positive bound for the nextInt calls below; the
        // same holds for h.
        int w=(int)canvasWidth;
        if(w<20){
            w=20;
        }

        int h=(int)canvasHeight;
        if(h<20){
            h=20;
        }

        // Display size is 80 to 159 relative units before getIValueFromRelative converts it.
        int size=getIValueFromRelative(80+random.nextInt(80));

        animImage.setShowWidth(size);

        //x
        if(scalingSlot==0){
            // With w=1080, slot 0 gives x in [-size/2, -size/2+270), slot 1 starts at -size/2+540,
            // slot 2 at -size/2+270 and slot 3 at -size/2+810.
            animImage.setX(-size/2+random.nextInt(w/4));
            scalingSlot=1;
        }else if(scalingSlot==1){
            animImage.setX(-size/2+w/2+random.nextInt(w/4));
            scalingSlot=2;
        }else if(scalingSlot==2){
            animImage.setX(-size/2+w/4+random.nextInt(w/4));
            scalingSlot=3;
        }else if(scalingSlot==3){
            animImage.setX(-size/2+3*w/4+random.nextInt(w/4));
            scalingSlot=0;
        }

        // The vertical quarter is random rather than slotted, using the same four offsets applied
        // to h.
        int slotY=random.nextInt(4);
        if(slotY==0){
            animImage.setY(-size/2+random.nextInt(h/4));
        }else if(slotY==1){
            animImage.setY(-size/2+h/2+random.nextInt(h/4));
        }else if(slotY==2){
            animImage.setY(-size/2+h/4+random.nextInt(h/4));
        }else if(slotY==3){
            animImage.setY(-size/2+3*h/4+random.nextInt(h/4));
        }

        List<ValueAnimator> animators=new ArrayList<>();

        // Both axes scale from 0.1 to 1 over duration with a decelerating curve, so growth is
        // fastest at the start.
        ObjectAnimator anim11=ObjectAnimator.ofFloat(animImage,"xScale",0.1f,1);
        anim11.setDuration(duration);
        anim11.setInterpolator(new DecelerateInterpolator());
        anim11.setRepeatCount(0);

        animators.add(anim11);

        ObjectAnimator anim12=ObjectAnimator.ofFloat(animImage,"yScale",0.1f,1);
        anim12.setDuration(duration);
        anim12.setInterpolator(new DecelerateInterpolator());
        anim12.setRepeatCount(0);
        animators.add(anim12);


        // Alpha stages of 300, 1600 and 600 ms add up to d, 2500 ms: fade in, hold opaque, fade
        // out.
        ObjectAnimator anim144=ObjectAnimator.ofInt(animImage,"alpha",0,255);
        setLinearDuration(anim144,300);
        ObjectAnimator anim244=ObjectAnimator.ofInt(animImage,"alpha",255,255);
        setLinearDuration(anim244,1600);
        ObjectAnimator anim344=ObjectAnimator.ofInt(animImage,"alpha",255,0);
        setLinearDuration(anim344,600);
        animators.add(new LinearPlayAnimator(anim144,anim244,anim344));


        // Rotation runs from 240 to 240 plus 0 to 89 degrees, negated half the time; e.g. r2=300
        // with b=-1 turns from -240 to -300 over d.
        int r1=240;
        int r2=r1+random.nextInt(90);

        int b=1;
        if(random.nextInt(2)==0){
            b=-1;
        }
        ObjectAnimator anim1321 = ObjectAnimator.ofFloat(animImage, "rotate", r1 * b,  r2*b);
        setLinearDuration(anim1321,d);
        animators.add(anim1321);

        // Alpha starts at 0, matching the first fade-in value.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    /**
     * Adds one image that drops straight down while fading and turning, living duration ms from a
     * start 0 to duration/4 ms after addTime.
     */
    private void spawnFalling(float x, float y,long addTime) {
        if(fallingBitmaps == null){
            return;
        }

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps =new ArrayList<>();
        int imageIndex=random.nextInt(fallingBitmaps.length);
        bitmaps.add(fallingBitmaps[imageIndex]);

        animImage.setImages(bitmaps);

        long start=addTime+random.nextInt((int)duration/4);
        long end=start+duration;

        // d equals duration narrowed to int and times the fall, the alpha hold and the rotation.
        int d=(int)(end-start);
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        int w=(int)canvasWidth;
        if(w<20){
            w=20;
        }


        int size=getIValueFromRelative(60+random.nextInt(20));
        animImage.setShowWidth(size);

        //x
        if(fallingSlot==0){
            animImage.setX(-size/2+random.nextInt(w/4));
            fallingSlot=1;
        }else if(fallingSlot==1){
            animImage.setX(-size/2+w/2+random.nextInt(w/4));
            fallingSlot=2;
        }else if(fallingSlot==2){
            animImage.setX(-size/2+w/4+random.nextInt(w/4));
            fallingSlot=3;
        }else if(fallingSlot==3){
            animImage.setX(-size/2+3*w/4+random.nextInt(w/4));
            fallingSlot=0;
        }
        // Start y is random in [-size, canvasHeight/2 - size), so the image begins in the upper
        // half or just above the top; nextInt(h) needs canvasHeight/2 of at least 1.
        int h=(int)(canvasHeight/2);
        int y1=random.nextInt(h)-size;

        List<ValueAnimator> animators=new ArrayList<>();

        // Falls by 660 to 859 relative units at constant speed.
        ObjectAnimator anim11=ObjectAnimator.ofFloat(animImage,"y",y1,y1+getIValueFromRelative(660+random.nextInt(200)));
        setLinearDuration(anim11,d);
        animators.add(anim11);

        // 300 + (d-600) + 300 = d, so the three alpha stages span the whole lifetime; d under 600
        // gives a negative hold, which ValueAnimator.setDuration rejects.
        ObjectAnimator anim144=ObjectAnimator.ofInt(animImage,"alpha",0,255);
        setLinearDuration(anim144,300);
        ObjectAnimator anim244=ObjectAnimator.ofInt(animImage,"alpha",255,255);
        setLinearDuration(anim244,d-600);
        ObjectAnimator anim344=ObjectAnimator.ofInt(animImage,"alpha",255,0);
        setLinearDuration(anim344,300);
        animators.add(new LinearPlayAnimator(anim144,anim244,anim344));

        // Starts within 0 to 19 degrees and turns up to 89 more, in a random direction.
        int r1=random.nextInt(20);
        int r2=r1+random.nextInt(90);

        int b=1;
        if(random.nextInt(2)==0){
            b=-1;
        }
        ObjectAnimator anim1321 = ObjectAnimator.ofFloat(animImage, "rotate", r1 * b,  r2*b);
        setLinearDuration(anim1321,d);
        animators.add(anim1321);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    /**
     * Adds one image that travels along a randomly bent quadratic curve; its position comes from a
     * PathMeasure lookup rather than an ObjectAnimator property.
     */
    private void spawnPath(float x, float y,long addTime) {
        if(pathBitmaps == null){
            return;
        }

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps =new ArrayList<>();
        int imageIndex=random.nextInt(pathBitmaps.length);
        bitmaps.add(pathBitmaps[imageIndex]);

        animImage.setImages(bitmaps);

        int d=(int)duration;
        long start=addTime+random.nextInt((int)duration/4);
        animImage.setStartTime(start);
        animImage.setEndTime(start+d);

        int w=(int)canvasWidth;
        if(w<20){
            w=20;
        }


        int size=getIValueFromRelative(60+random.nextInt(20));
        animImage.setShowWidth(size);

        //x
        float startX = 0;
        // Same quarter rotation as the other kinds, but the value is kept in startX to seed the
        // curve.
        if(pathSlot==0){
            startX=-size/2+random.nextInt(w/4);
            pathSlot=1;
        }else if(pathSlot==1){
            startX=-size/2+w/2+random.nextInt(w/4);
            pathSlot=2;
        }else if(pathSlot==2){
            startX=-size/2+w/4+random.nextInt(w/4);
            pathSlot=3;
        }else if(pathSlot==3){
            startX=-size/2+3*w/4+random.nextInt(w/4);
            pathSlot=0;
        }
        int h=(int)(canvasHeight/2);
        float startY=random.nextInt(h)-size;


        Path animPath=new Path();

        // fx chooses left or right for both the end point and the bend.
        int fx=1;
        if(random.nextInt(2)==0){
            fx=-1;
        }

        // End point lies 200 to 399 relative units sideways and 360 to 559 down from the start.
        float endx=startX+getIValueFromRelative(200+random.nextInt(200))*fx;
        float endy=startY+getIValueFromRelative(360f)+getIValueFromRelative(random.nextInt(200));

        float yfx=getIValueFromRelative(60+random.nextInt(60))*fx;

        animPath.moveTo(startX,startY);
        // The control point is the start–end midpoint moved by -yfx in x and +yfx in y; e.g. start
        // (0,0), end (300,400), yfx=80 gives midpoint (150,200) and control (70,280).
        animPath.quadTo(endx+(startX-endx)/2-yfx,endy+(startY-endy)/2+yfx,endx,endy);

        List<ValueAnimator> animators=new ArrayList<>();
        // Declared final so the anonymous listener can capture it; the length is measured once and
        // the animator maps 0..length to positions by distance along the curve, giving constant
        // speed.
        final PathMeasure measure = new PathMeasure();
        measure.setPath(animPath, false);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, measure.getLength());

        setLinearDuration(valueAnimator,d);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // getPosTan writes x then y into array; null skips the tangent output.
                float[] array = new float[2];
                measure.getPosTan(value, array, null);
                animImage.setX(array[0]);
                animImage.setY(array[1]);
            }
        });

        animators.add(valueAnimator);

        // Places the image at the curve start before the first animator update.
        animImage.setX(startX);
        animImage.setY(startY);

        ObjectAnimator anim144=ObjectAnimator.ofInt(animImage,"alpha",0,255);
        setLinearDuration(anim144,300);
        ObjectAnimator anim244=ObjectAnimator.ofInt(animImage,"alpha",255,255);
        setLinearDuration(anim244,d-600);
        ObjectAnimator anim344=ObjectAnimator.ofInt(animImage,"alpha",255,0);
        setLinearDuration(anim344,300);
        animators.add(new LinearPlayAnimator(anim144,anim244,anim344));

        // Starts within 0 to 89 degrees and turns up to 139 more.
        int r1=random.nextInt(90);
        int r2=r1+random.nextInt(140);

        int b=1;
        if(random.nextInt(2)==0){
            b=-1;
        }
        ObjectAnimator anim1321 = ObjectAnimator.ofFloat(animImage, "rotate", r1 * b,  r2*b);
        setLinearDuration(anim1321,d);
        animators.add(anim1321);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    /**
     * Adds a small image, 10 to 19 relative units wide, that drops 460 to 759 units while its
     * showWidth animates down by 20 units and it turns.
     */
    private void spawnSway(float x, float y,long addTime) {
        if(swayBitmaps == null){
            return;
        }

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmaps =new ArrayList<>();
        int imageIndex=random.nextInt(swayBitmaps.length);
        bitmaps.add(swayBitmaps[imageIndex]);

        animImage.setImages(bitmaps);

        int d=(int)duration;
        long start=addTime+random.nextInt((int)duration/4);
        animImage.setStartTime(start);
        animImage.setEndTime(start+d);

        int w=(int)canvasWidth;
        if(w<20){
            w=20;
        }


        int size=getIValueFromRelative(10+random.nextInt(10));
        animImage.setShowWidth(size);

        //x
        if(swaySlot==0){
            animImage.setX(-size/2+random.nextInt(w/4));
            swaySlot=1;
        }else if(swaySlot==1){
            animImage.setX(-size/2+w/2+random.nextInt(w/4));
            swaySlot=2;
        }else if(swaySlot==2){
            animImage.setX(-size/2+w/4+random.nextInt(w/4));
            swaySlot=3;
        }else if(swaySlot==3){
            animImage.setX(-size/2+3*w/4+random.nextInt(w/4));
            swaySlot=0;
        }
        int h=(int)(canvasHeight/2);
        int y1=random.nextInt(h)-size;

        List<ValueAnimator> animators=new ArrayList<>();

        ObjectAnimator anim01=ObjectAnimator.ofFloat(animImage,"showWidth",size,size-getIValueFromRelative(20f));
        setLinearDuration(anim01,d);
        animators.add(anim01);

        ObjectAnimator anim11=ObjectAnimator.ofFloat(animImage,"y",y1,y1+getIValueFromRelative(460f)+getIValueFromRelative(random.nextInt(300)));
        setLinearDuration(anim11,d);
        animators.add(anim11);

        ObjectAnimator anim144=ObjectAnimator.ofInt(animImage,"alpha",0,255);
        setLinearDuration(anim144,300);
        ObjectAnimator anim244=ObjectAnimator.ofInt(animImage,"alpha",255,255);
        setLinearDuration(anim244,d-600);
        ObjectAnimator anim344=ObjectAnimator.ofInt(animImage,"alpha",255,0);
        setLinearDuration(anim344,300);
        animators.add(new LinearPlayAnimator(anim144,anim244,anim344));


        // Starts within 0 to 179 degrees and turns up to 139 more.
        int r1=random.nextInt(180);
        int r2=r1+random.nextInt(140);

        int b=1;
        if(random.nextInt(2)==0){
            b=-1;
        }
        ObjectAnimator anim1321 = ObjectAnimator.ofFloat(animImage, "rotate", r1 * b,  r2*b);
        setLinearDuration(anim1321,d);
        animators.add(anim1321);

        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }


    /**
     * Shared setup of constant speed, one play and a length in ms; it takes ValueAnimator so the
     * path animator and the ObjectAnimators use the same helper.
     */
    private void setLinearDuration(ValueAnimator animator,long d){
        animator.setDuration(d);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }


    /**
     * Every instance returns the same hash, taken from a constant string.
     */
    @Override
    public int hashCode() {
        return "EasterFlowerFramePart".hashCode();
    }
}
