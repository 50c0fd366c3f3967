/*
 * Makes a shower of falling pieces, drawn at random from three asset images and one generated
 * white dot. onTouch spawns a burst of eight on its first call, then three more each time more
 * than duration/35 has passed since the last spawn. spawnImage gives each piece a random start
 * delay, size, horizontal spot and tilt, then attaches animators chosen by which bitmap was
 * picked. Index 0 bounces, spins and fades within half the duration. Index 3, the dot, drifts down
 * while fading in and out. The other assets fall, sway and turn over the full duration. Bitmaps
 * sit in static fields shared by all instances and are recycled under the base class's
 * create-record calls.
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
import android.util.Log;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksShatterFramePart extends AbsTouchAnimPart {
    public TksShatterFramePart(Context context, long startTime) {
        super(context, startTime);
        // This runs on every construction, before the record check, so the static circleBitmap is
        // replaced by a new dot each time.
        createCircleBitmap();

        if(addCreateObjectRecord(TksShatterFramePart.class)){
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i]= getImageFromAssets(framePaths[i]);
            }
            // The dot fills the last slot, index 3. spawnImage treats that index as the dot case.
            bitmaps[framePaths.length]=circleBitmap;
        }
    }
    private static String[] framePaths = new String[]{
            "frame/tks_shatter/01.webp",
            "frame/tks_shatter/02.webp",
            "frame/tks_shatter/03.webp"};
    /**
     * Has one extra slot for the generated dot, so random picks range over 0–3.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length + 1];
    private static Bitmap circleBitmap;


    private long lastSpawnTime;
    private boolean first=true;
    @Override
    protected void onTouch(float x, float y, long time) {
        // Eight pieces spawn at the first touch so the effect starts already filled. lastSpawnTime
        // is then set so the steady spawning counts from this moment.
        if (first) {
            for (int i = 0; i < 8; i++) {
                spawnImage(0, 0, time - startTime);
            }
            first = false;
            lastSpawnTime = time;
        }
        // The spawn rate follows the inherited duration. For example, with a duration of 7000 ms,
        // three pieces are added whenever more than 200 ms has passed. Math.abs also lets a jump
        // backwards in time trigger a spawn.
        if(Math.abs(time - lastSpawnTime) > duration / 35){
            for (int i = 0; i < 3; i++) {
                spawnImage(0, 0, time - startTime);
            }
            lastSpawnTime = time;
        }
    }

    private void spawnImage(int x, int y, long time) {
        if (bitmaps == null) return;
        if (circleBitmap==null) return;

        AnimImage image = new AnimImage(context);
        List<Bitmap> imageList = new ArrayList<>();
        // The pick is uniform over all four slots. A null or recycled slot makes this call return
        // without adding a piece.
        int index = random.nextInt(bitmaps.length);
        if(bitmaps[index]==null||bitmaps[index].isRecycled()){
            return;
        }
        imageList.add(bitmaps[index]);

        image.setImages(imageList);

        // Each piece starts 0–999 ms after the spawn time, so pieces from the same burst do not
        // all move together.
        long thisStartTime = time + random.nextInt(1000);
        Log.i("gogo", String.valueOf(thisStartTime));

        image.setStartTime(thisStartTime);
        image.setEndTime(thisStartTime + duration);

        // The horizontal range uses 1080 relative units, converted by getIValueFromRelative,
        // rather than the inherited canvasWidth.
        int canvasWidth = getIValueFromRelative(1080);

        // The width is 50 plus 0–9 relative units. startx then centers the piece on a random point
        // in that range, so it may hang half off the left edge.
        float showWidth = getIValueFromRelative(50)+getIValueFromRelative(random.nextInt(10));
        image.setShowWidth(showWidth);

        float startx = random.nextInt(canvasWidth)-showWidth/2;
        image.setX(startx);

        List<ValueAnimator> animlist = new ArrayList<>();

        // The starting tilt is between -99 and 99 degrees, because each sign branch uses
        // nextInt(100).
        float startrotate = random.nextInt(2)==0?-random.nextInt(100):random.nextInt(100);
        image.setRotate(startrotate);

        if(index == 0){

            ObjectAnimator transAnim=null;
            // The sideways shift is 300–549 relative units in a random direction. The x keyframes
            // hold startx for the first quarter, then slide to startx minus the shift by the
            // halfway point and stay there.
            int startcanupos = random.nextInt(2)==0?-getIValueFromRelative(300) - getIValueFromRelative(random.nextInt(250)):getIValueFromRelative(300) + getIValueFromRelative(random.nextInt(250));

            transAnim = ObjectAnimator.ofFloat(image, "x", new float[]{ startx, startx, startx-startcanupos, startx-startcanupos, startx-startcanupos});
            // duration - duration/2 rounds up for odd values. For example, 7001 gives 3501 ms,
            // half the time of the other pieces.
            transAnim.setDuration(duration - duration / 2);
            animlist.add(transAnim);

            // The piece falls from y = -100 to just above the bottom: canvasHeight minus its width
            // plus 10 relative units. BounceInterpolator makes it rebound at the end.
            ObjectAnimator transAnim1 = ObjectAnimator.ofFloat(image, "y",
                    new float[]{-100 , canvasHeight-showWidth+getIValueFromRelative(10)});
            transAnim1.setDuration(duration- duration / 2);
            transAnim1.setInterpolator(new BounceInterpolator());
            animlist.add(transAnim1);

            // With five evenly spaced keyframes, alpha reaches 0 halfway through this shorter
            // animation. The piece is then invisible while the slide and spin finish.
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{255,200,0, 0,0});
            alphaAnim.setDuration(duration- duration / 2);
            animlist.add(alphaAnim);

            // The final rotation is 300–459 degrees in a random direction, reached by the halfway
            // keyframe.
            int cantorotate = random.nextInt(2) == 0? 300 + random.nextInt(160) : -300 - random.nextInt(160);

            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotate",
                    new float[]{ startrotate,startrotate,cantorotate,cantorotate,  cantorotate});
            rotateAnim.setDuration(duration- duration / 2);
            animlist.add(rotateAnim);

            float scale = 1f;
            if(random.nextInt(2)==0){
                scale = (float)0.8;
            }else{
                scale = (float)1.2;
            }

            // Both axes scale together to 0.8 or 1.2 by the middle keyframe and then hold that
            // size.
            ObjectAnimator xscaleAnim = ObjectAnimator.ofFloat(image, "xScale", new float[]{1,scale,scale});

            ObjectAnimator yscaleAnim = ObjectAnimator.ofFloat(image, "yScale", new float[]{1,scale,scale});

            xscaleAnim.setDuration(duration- duration / 2);
            yscaleAnim.setDuration(duration- duration / 2);

            animlist.add(xscaleAnim);
            animlist.add(yscaleAnim);

        }else if(index == 3){
            // The dot starts 0–67 px down and moves at a steady speed to the canvas bottom over
            // the full duration.
            ObjectAnimator transAnim1 = ObjectAnimator.ofFloat(image, "y",
                    new float[]{random.nextInt(68) , canvasHeight});
            transAnim1.setDuration(duration);
            transAnim1.setInterpolator(new LinearInterpolator());
            animlist.add(transAnim1);

            // Alpha starts at 0, rises to 200 and briefly to 255, then falls back to 0, so the dot
            // fades in and out.
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{0,200,200,255,200,0});
            alphaAnim.setDuration(duration);
            animlist.add(alphaAnim);

        }else{

            ObjectAnimator transAnim1 = ObjectAnimator.ofFloat(image, "y",
                    new float[]{-100 , canvasHeight});
            transAnim1.setDuration(duration);
            animlist.add(transAnim1);

            // Alpha stays at 255 until the last fifth of the animation, then drops to 0 with
            // DecelerateInterpolator timing.
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{255,255, 255, 255,255,0});
            alphaAnim.setDuration(duration);
            alphaAnim.setInterpolator(new DecelerateInterpolator());
            alphaAnim.setRepeatCount(0);
            animlist.add(alphaAnim);

            int addx = random.nextInt(2)==0?-getIValueFromRelative(random.nextInt(80)):getIValueFromRelative(random.nextInt(80));
            // With only one value given, ObjectAnimator reads the start from the image's current
            // x, which is startx. CycleInterpolator(3) then swings x between startx - addx and
            // startx + addx three times over the duration.
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(image, "x", new float[]{ startx + addx});
            transAnim.setDuration(duration);
            transAnim.setInterpolator(new CycleInterpolator(3));
            animlist.add(transAnim);

            int cantorotate = random.nextInt(2)==0?-getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)):getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300));

            // The single value turns the piece from its current tilt to ±(50–349) relative units.
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(image, "rotate",
                    new float[]{ cantorotate});
            rotateAnim.setDuration(duration);
            animlist.add(rotateAnim);

        }

        // Alpha is reset to full here, after any keyframes were set up. The animators take over
        // once the piece's start time is reached.
        image.setAlpha(255);
        image.setAnimators(animlist);
        animImages.add(image);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(TksShatterFramePart.class)){
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i = 0;i < bitmaps.length;i++){
                bitmaps[i] = null;
            }
            // Slot 3 and circleBitmap are the same bitmap. The isRecycled check therefore skips it
            // if the array loop already recycled it.
            if (circleBitmap !=null&&!circleBitmap.isRecycled()){
                circleBitmap.recycle();
                circleBitmap=null;
            }
        }
    }

    public void createCircleBitmap(){

        // The dot is drawn into a 70x70 bitmap. A white, anti-aliased circle of radius 15 is
        // placed at (40, 40), and its edge is softened by a 1 px blur.
        circleBitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(circleBitmap);

        Paint s = new Paint();
        s.setColor(Color.WHITE);
        s.setAntiAlias(true);
        s.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        c.drawCircle(35 + 5, 35 + 5, 15, s);
    }

    /**
     * Every instance returns the same constant hash.
     */
    public int hashCode(){
        return "TksShatterFramePart".hashCode();
    }
}
