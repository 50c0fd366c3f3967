/*
 * Releases a stream of hearts from a single bitmap; each heart floats straight up and fades. At
 * most one heart is spawned per duration / 9 of touch time. The bitmap is held in a static array
 * shared by all instances. It is loaded when addCreateObjectRecord returns true and recycled by
 * onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartOneAnimPart extends AbsTouchAnimPart {

    private static String[] pathHeart = {"touchanim/vd_heart_one/1.webp"};

    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartOneAnimPart(Context context, long addTime) {
        super(context, addTime);

        if (addCreateObjectRecord(VDHeartOneAnimPart.class)) {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        // The first touch spawns a heart immediately and sets lastAddTime, so the interval check
        // below fails on this same call.
        if (isFirst) {
            addAnimImage(x, y, addTime - startTime);

            isFirst = false;
            lastAddTime = addTime;
        }
        // For example, with duration 900 a new heart needs more than 100 ms since the last one.
        if (Math.abs(addTime - lastAddTime) > duration / 9) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float x, float y, long addTime) {
        if (null == bmpHeart)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();

        // With a single path, the random index is always 0.
        imgList.add(bmpHeart[random.nextInt(bmpHeart.length)]);
        animImage.setImages(imgList);

        // addTime is relative to startTime, so adding startTime converts et to the absolute scale
        // that endTime uses.
        long et = addTime + duration;
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(addTime);
        animImage.setEndTime(et);

        // The heart starts invisible; the alpha animator below fades it in.
        animImage.setAlpha(0);

        // Width is 39 to 227 relative units.
        int width = getIValueFromRelative(39f)
                + getIValueFromRelative(random.nextInt(189));
        int height = Math.round((float) width / animImage.getWhScale());

        animImage.setShowWidth((float) width);

        // Both offsets are 0 to 99 units and never negative, so hearts land right of and below the
        // centred position.
        int j = getIValueFromRelative(random.nextInt(100));

        int k = getIValueFromRelative(random.nextInt(100));

        animImage.setX(x - width / 2 + j);
        animImage.setY(y - height / 2 + k);

        List<ValueAnimator> vaList = new ArrayList<>();

        // The heart rises 640 relative units in a straight line over duration.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(640f));
        oa2.setDuration(duration);
        oa2.setInterpolator(new LinearInterpolator());
        vaList.add(oa2);

        // With nine keyframes, alpha fades in over the first eighth, stays at 255 through the
        // middle, and fades out over the last eighth.
        ObjectAnimator oa3 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255, 255, 255, 0);
        oa3.setInterpolator(new LinearInterpolator());
        oa3.setDuration(duration);
        vaList.add(oa3);

        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when delCreateObjectRecord returns true, and the slot
        // is cleared afterwards.
        if (delCreateObjectRecord(VDHeartOneAnimPart.class)) {
            for (Bitmap bitmap : bmpHeart) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmpHeart.length; i++) {
                bmpHeart[i] = null;
            }
        }

    }

    @Override
    public int hashCode() {
        return "VDHeartOneAnimPart".hashCode();
    }

}
