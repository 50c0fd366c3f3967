/*
 * Drops deer images from above the top edge to below the bottom while the user touches. The first
 * touch adds one deer; later touches add another whenever more than duration/12 has passed since
 * the last. Each deer slightly narrows as it falls. Successive deer cycle through four
 * quarter-width columns via columnIndex. The four static bitmaps are loaded when
 * addCreateObjectRecord returns true and recycled when delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class DeerFramePart extends AbsTouchAnimPart {

    // 图片资源集合
    private static String[] deerPaths = {"frame/deer/deer_01.webp", "frame/deer/deer_02.webp", "frame/deer/deer_03.webp", "frame/deer/deer_04.webp"};
    private static Bitmap[] deerBitmaps = new Bitmap[deerPaths.length];
    /**
     * Cycles 0→1→2→3→0, placing deer in the first, third, second, then fourth quarter of the
     * width.
     */
    private int columnIndex = 0;// 控制四列
    private long lastSpawnTime;
    private boolean firstTouch = true;

    public DeerFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(DeerFramePart.class)) {
            for (int i = 0; i < deerPaths.length; i++) {
                deerBitmaps[i] = BitmapUtils.loadAssetBitmap(context.getResources(), deerPaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        if (firstTouch) {
            addDeerImage(0, 0, currentTime - startTime);
            firstTouch = false;
            lastSpawnTime = currentTime;
        }

        // For example, duration 3000 spawns at most once per gap longer than 250 ms.
        if (Math.abs(currentTime - lastSpawnTime) > this.duration / 12) {
            addDeerImage(0, 0, currentTime - startTime);
            lastSpawnTime = currentTime;
        }

    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(DeerFramePart.class)) {
            for (Bitmap bitmap : deerBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<deerBitmaps.length;i++)
            {
                deerBitmaps[i]=null;
            }
        }
    }

    /**
     * This startTime parameter shadows the field and is already relative to it.
     */
    private void addDeerImage(float x, float y, long startTime) {

        if (deerBitmaps == null) {
            return;
        }

        AnimImage img = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // Picks any of the four bitmaps at random.
        int index = random.nextInt(deerBitmaps.length);
        bitmaps.add(deerBitmaps[index]);
        img.setImages(bitmaps);

        // Start is delayed by 0–199 ms; durationBias below works out equal to duration.
        long st = startTime + random.nextInt(200);
        long et = st + this.duration;
        long durationBias = et - st;

        img.setStartTime(st);
        img.setEndTime(et);

        int myw = (int) canvasWidth;
        // Keeps myw/4 at least 5 so nextInt receives a positive bound.
        if (myw < 20) {
            myw = 20;
        }

        // Base width is 100 relative units plus a random pixel count below
        // getIValueFromRelative(20). That value must be positive or nextInt throws.
        int personalWidth = getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(20));

        if (columnIndex == 0) {
            img.setX(random.nextInt(myw / 4) - personalWidth / 2);
            columnIndex = 1;
        } else if (columnIndex == 1) {
            img.setX(myw / 2 + random.nextInt(myw / 4) - personalWidth / 2);
            columnIndex = 2;
        } else if (columnIndex == 2) {
            img.setX(myw / 4 + random.nextInt(myw / 4) - personalWidth / 2);
            columnIndex = 3;
        } else if (columnIndex == 3) {
            img.setX(myw * 3 / 4 + random.nextInt(myw / 4) - personalWidth / 2);
            columnIndex = 0;
        }
        img.setShowWidth(personalWidth);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // Width shrinks linearly by 20 relative units over the lifetime.
        ObjectAnimator shapeAnim = ObjectAnimator.ofFloat(img, "showWidth",personalWidth,
                personalWidth - getIValueFromRelative(20));
        configureAnimator(shapeAnim, durationBias);
        animators.add(shapeAnim);
        // Falls from 150 units above the top to 300 units below canvasHeight, so it enters and
        // leaves off-screen.
        ObjectAnimator curYAnim = ObjectAnimator.ofFloat(img, "y",- getIValueFromRelative(150), canvasHeight + getIValueFromRelative(300));
        configureAnimator(curYAnim, durationBias);
        animators.add(curYAnim);

        // Fully opaque throughout, since no alpha animator is added.
        img.setAlpha(0xFF);
        img.setAnimators(animators);

        animImages.add(img);
    }



    private void configureAnimator(ObjectAnimator anim, long t) {
        anim.setDuration(t);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return ("deer").hashCode();
    }
    
}
