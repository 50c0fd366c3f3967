/*
 * Spawns two kinds of sprite at a touch point: larger images from bmps and small star images from
 * bmpstar. Each sprite is one randomly chosen bitmap that stays opaque and then fades. onTouch
 * throttles the two streams separately, using the inherited lastAddTime for the large images and
 * lastAddTime1 for the stars. Every spawn can push the inherited endTime later. The bitmap arrays
 * are static and shared by all instances; the constructor fills them only when
 * addCreateObjectRecord returns true, and onRelease recycles them only when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDGoldLoveAnimPart extends AbsTouchAnimPart {

    /**
     * The constructor fills these two slots with webp paths; the array length of 2 is what sizes
     * bmps in the static initializer below.
     */
    private static String[] paths = new String[2];
    private static String[] pathStar = new String[]{"touchanim/vd_gold_love/03.png","touchanim/vd_gold_love/04.png","touchanim/vd_gold_love/05.png","touchanim/vd_gold_love/06.png"};

    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmpstar = new Bitmap[pathStar.length];


    /**
     * Time of the last star burst. It is kept apart from the inherited lastAddTime so stars can be
     * emitted far more often than the large images.
     */
    long lastAddTime1;

    public VDGoldLoveAnimPart(Context context, long addTime) {
        super(context, addTime);

        // This runs on every construction, before the load check, so the paths are in place
        // whenever loading does happen.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/vd_gold_love/0" + (i + 1) + ".webp";
        }

        if (addCreateObjectRecord(VDGoldLoveAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        // The first touch seeds one sprite of each kind and sets both timers to addTime, so the
        // two interval checks below are false on this same call.
        if (isFirst) {
            addAnimImage(x, y, addTime - startTime);
            addAnimImage1(x, y, addTime - startTime);
            isFirst = false;
            lastAddTime = addTime;
            lastAddTime1 = addTime;
        }
        // Stars come six at a time once more than duration / 50 has passed. For example, with
        // duration 1000 a burst needs a gap of more than 20 ms, against more than 200 ms for the
        // large images below.
        if (Math.abs(addTime - lastAddTime1) > duration / 50) {
            for (int i = 0; i < 6; i++) {
                addAnimImage1(x, y, addTime - startTime);
            }
            lastAddTime1 = addTime;
        }

        if (Math.abs(addTime - lastAddTime) > duration / 5) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    /**
     * addTime here is relative to startTime, while endTime is absolute, which is why the
     * comparison adds startTime.
     */
    private void addAnimImage(float x, float y, long addTime) {
        if (null == bmps)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();


        int i = random.nextInt(bmps.length);
        imgList.add(bmps[i]);

        animImage.setImages(imgList);

        // The sprite's window is 1.5 × duration. For example, addTime 200 with duration 1000 gives
        // et 1700, and endTime is raised to startTime + 1700 if it was earlier, so the part lasts
        // until its latest sprite ends.
        long et = addTime + duration + duration / 2;
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(addTime);
        animImage.setEndTime(et);
        animImage.setAlpha(255);

        // Width is 50 to 149 relative units, and height follows from the image's width-to-height
        // scale.
        int width = getIValueFromRelative(50f)
                + getIValueFromRelative(random.nextInt(100));
        int height = Math.round((float) width / animImage.getWhScale());

        // Each axis gets an offset of -80 to 79 relative units, which scatters the images around
        // the touch point.
        int dx = getIValueFromRelative(random.nextInt(160))
                - getIValueFromRelative(80f);
        int dy = getIValueFromRelative(random.nextInt(160))
                - getIValueFromRelative(80f);

        // Subtracting half the size centres the image on the touch point before the offset is
        // added.
        animImage.setX(x - width / 2 + dx);
        animImage.setY(y - height / 2 + dy);
        animImage.setShowWidth((float) width);


        List<ValueAnimator> vaList = new ArrayList<>();
        // The five evenly spaced keyframes hold alpha at 255 for three quarters of the animator
        // and drop it to 0 in the last quarter. The animator runs for duration, while the sprite
        // window set above is 1.5 × duration.
        ObjectAnimator oa2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 0);
        oa2.setDuration(duration);
        oa2.setInterpolator(new AccelerateInterpolator());
        vaList.add(oa2);

        // This sets a fixed tilt of -30 to 29 degrees.
        int rotate = random.nextInt(60) - 30;
        animImage.setRotate(rotate);


        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    private void addAnimImage1(float x, float y, long addTime) {
        if (null == bmpstar)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();


        int i = random.nextInt(bmpstar.length);
        imgList.add(bmpstar[i]);

        animImage.setImages(imgList);

        long et = addTime + duration + duration / 2;
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(addTime);
        animImage.setEndTime(et);
        animImage.setAlpha(255);

        // Stars are much smaller: 5 to 9 relative units wide. The offsets below scatter them -100
        // to 99 units around the touch.
        int width = getIValueFromRelative(5f)
                + getIValueFromRelative(random.nextInt(5));
        int height = Math.round((float) width / animImage.getWhScale());

        int dx = getIValueFromRelative(random.nextInt(200))
                - getIValueFromRelative(100f);
        int dy = getIValueFromRelative(random.nextInt(200))
                - getIValueFromRelative(100f);

        animImage.setX(x - width / 2 + dx);
        animImage.setY(y - height / 2 + dy);
        animImage.setShowWidth((float) width);


        List<ValueAnimator> vaList = new ArrayList<>();
        ObjectAnimator oa2 = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 0);
        oa2.setDuration(duration);
        oa2.setInterpolator(new AccelerateInterpolator());
        vaList.add(oa2);

        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled only when delCreateObjectRecord returns true. The slots
        // are nulled only after both recycle loops, because those loops still need the references.
        if (delCreateObjectRecord(VDGoldLoveAnimPart.class))
        {
            for (Bitmap bitmap:bmps)
            {
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }

            for (Bitmap bitmap:bmpstar)
            {
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }

            for (int i = 0; i<bmps.length;i++)
            {
                bmps[i] = null;
            }

            for (int i = 0; i<bmpstar.length;i++)
            {
                bmpstar[i] = null;
            }
        }
    }

    /**
     * Every instance returns the same constant, so all instances of this class hash alike.
     */
    @Override
    public int hashCode() {
        return "VDGoldLoveAnimPart".hashCode();
    }

}
