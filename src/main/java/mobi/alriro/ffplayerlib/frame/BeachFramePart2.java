/*
 * Draws a border frame: four strips in one opaque fill color along the canvas edges, plus seven
 * decoration images loaded from assets, each at a fixed place and size. onTouch passes the elapsed
 * time to updateFrame. updateFrame rebuilds the whole set of AnimImage items when none exists yet
 * or when the next ten-second cycle comes due, and appends them to the inherited animImages list.
 * The asset bitmaps sit in a static array shared by every instance and are loaded and recycled
 * under the base class's create-record calls. The strip bitmaps are made again on each rebuild
 * because their size follows the current canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class BeachFramePart2 extends AbsTouchAnimPart {

    /**
     * Counts rebuilds and sets the next rebuild time. At 0 the threshold is -1000 ms, so the first
     * touch always forces a build. After that the thresholds are 9000, 19000 ms, and so on.
     */
    int cycleCount = 0;

    /**
     * Stays null until the first rebuild. After that it only marks that a build has happened.
     */
    private AnimImage currentImage;
    private boolean first=true;

    public BeachFramePart2(Context context, long startTime) {
        super(context, startTime);
        // The strip thickness is 15 dp, converted to pixels. It is used for both the size of the
        // strip bitmaps and their positions.
        borderWidth = DensityUtil.dip2px(context, 15);
        // Assets are loaded only when the record call returns true. Because the array is static,
        // bitmaps loaded here are shared with every later instance. Slots 0–3 are left for the
        // strips made in updateFrame.
        if(addCreateObjectRecord(BeachFramePart2.class)){
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i+4]= getImageFromAssets(framePaths[i]);
            }
        }
    }

    private static String[] framePaths = new String[]{
            "frame/beach/beach_1.webp",
            "frame/beach/beach_2.webp",
            "frame/beach/beach_3.webp",
            "frame/beach/beach_4.webp",
            "frame/beach/beach_5.webp",
            "frame/beach/beach_6.webp",
            "frame/beach/beach_7.webp",
            };
    /**
     * Holds 11 slots: indices 0–3 are the edge strips and 4–10 are the seven assets in framePaths
     * order. updateFrame makes one AnimImage per slot.
     */
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length+4];

    @Override
    public void onTouch(float x, float y, long time) {
        // The force flag compares elapsed time with the cycle threshold. For example, with
        // cycleCount 1 a touch at 9200 ms elapsed starts a new set that lasts until 19200 ms. This
        // overlaps the set still on screen for about one second.
        updateFrame(time - startTime, time - startTime >= 10000*cycleCount - 1000);
    }

    private int borderWidth;

    @SuppressLint("AnimatorKeep")
    private void updateFrame(long time, boolean force) {
        if (bitmaps == null) return;
        // A rebuild does not remove earlier items from animImages. It adds a full new set of 11 on
        // top.
        if (currentImage==null||force){
            cycleCount++;

            currentImage = new AnimImage(context);

            // The vertical strip is borderWidth wide and as tall as the canvas. One bitmap serves
            // both the left and right edges, and the horizontal one serves both top and bottom.
            Bitmap verticalBitmap = Bitmap.createBitmap(borderWidth, (int)canvasHeight,  Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(verticalBitmap);
            canvas.drawColor(0xfffff9db);

            Bitmap horizontalBitmap = Bitmap.createBitmap((int)canvasWidth, borderWidth,  Bitmap.Config.ARGB_8888);
            canvas = new Canvas(horizontalBitmap);
            canvas.drawColor(0xfffff9db);

            bitmaps[0] = verticalBitmap;
            bitmaps[1] = horizontalBitmap;
            bitmaps[2] = verticalBitmap;
            bitmaps[3] = horizontalBitmap;

            // A null slot (an asset not loaded, or released) is still wrapped in an AnimImage,
            // because the loop does not check for it.
            for (int i = 0; i < bitmaps.length; i++) {

                AnimImage image = new AnimImage(context);

                List<Bitmap> imageList = new ArrayList<>();
                imageList.add(bitmaps[i]);
                image.setImages(imageList);

                image.setBmpIndex(0);
                image.setShowWidth(canvasWidth / 10);
                image.setStartTime(time);
                // Each item lives for 10 s from the elapsed time of the touch that built it. This
                // matches the 10000 ms step in the rebuild threshold.
                image.setEndTime(time + 10* 1000);
                image.setAlpha(255);

                List<ValueAnimator> animlist = new ArrayList<>();
                // Both keyframes are 255, so for its 1800 ms this animator keeps the item fully
                // opaque and does not fade it.
                ObjectAnimator alphaAnim = ObjectAnimator.ofInt(image, "alpha", new int[]{255, 255,});
                setupAnimator(alphaAnim, 1800);
                animlist.add(alphaAnim);
                image.setAnimators(animlist);

                // Indices 0–3 place the strips at the left, top, right and bottom edges. Only x, y
                // and the shown width are set here, so the drawn height comes from how AnimImage
                // scales each bitmap to that width.
                if(i==0){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth(borderWidth);
                }else if( i==1){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth(canvasWidth);
                }else if( i==2){
                    image.setX(canvasWidth-borderWidth);
                    image.setY(0);
                    image.setShowWidth(borderWidth);
                }else if( i==3){
                    image.setX(0);
                    image.setY(canvasHeight-borderWidth);
                    image.setShowWidth(canvasWidth);
                }else if( i==4){
                    image.setX(canvasWidth*0.6f);
                    image.setY(borderWidth*0.3f+DensityUtil.dip2px(context, 11));
                    // The width works out to 17 dp, because the canvasWidth*0.6f terms cancel. The
                    // same subtraction pattern gives 53, 23, 64, 14 and 22 dp for the later
                    // assets.
                    image.setShowWidth((canvasWidth*0.6f+DensityUtil.dip2px(context, 17))-(canvasWidth*0.6f));
                }else if( i==5){
                    image.setX(0);
                    image.setY(0);
                    image.setShowWidth( DensityUtil.dip2px(context, 64));
                }else if( i==6){
                    // The item is placed 53 dp from the right and 63 dp from the bottom, and is 53
                    // dp wide, so its right edge touches the canvas edge.
                    image.setX(canvasWidth-DensityUtil.dip2px(context, 53));
                    image.setY(canvasHeight-DensityUtil.dip2px(context, 63));
                    image.setShowWidth( canvasWidth-(canvasWidth-DensityUtil.dip2px(context, 53)));
                }else if( i==7){
                    image.setX(canvasWidth*0.431f);
                    image.setY(canvasHeight-DensityUtil.dip2px(context, 28)- borderWidth/2);
                    image.setShowWidth( (canvasWidth*0.431f)-(canvasWidth*0.431f - DensityUtil.dip2px(context, 23)));
                }else if( i==8){
                    image.setX(canvasWidth*0.620f);
                    image.setY(canvasHeight-DensityUtil.dip2px(context, 20)-borderWidth*0.3f);
                    image.setShowWidth((canvasWidth*0.620f+DensityUtil.dip2px(context, 64))-canvasWidth*0.620f );
                }else if( i==9) {
                    image.setX(borderWidth * 0.3f);
                    image.setY((float) (canvasHeight * 0.53));
                    image.setShowWidth((borderWidth * 0.3f + DensityUtil.dip2px(context, 14)) - borderWidth * 0.3f);
                }else if( i==10){
                    image.setX(canvasWidth*0.379f);
                    image.setY(borderWidth/2);
                    image.setShowWidth((canvasWidth*0.379f+DensityUtil.dip2px(context, 22) )- canvasWidth*0.379f);
                }

                animImages.add(image);

            }
        }
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when the record call returns true, since other instances may
        // still be drawing from the shared static array. Slots 0 and 2, and slots 1 and 3, hold
        // the same bitmap, so the isRecycled check keeps each from being recycled twice.
        if(delCreateObjectRecord(BeachFramePart2.class)){
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            // Clearing the slots lets a later instance load into the array again. The constructor
            // writes the asset slots again, and updateFrame writes the strip slots again.
            for(int i = 0;i < bitmaps.length;i++){
                bitmaps[i] = null;
            }
        }
    }

    /**
     * Sets a fixed duration, ease-in-out timing and a single run with no repeat.
     */
    private void setupAnimator(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }

    /**
     * Every instance returns the same constant hash, whatever its state.
     */
    public int hashCode(){
        return "BeachFramePart".hashCode();
    }

}
