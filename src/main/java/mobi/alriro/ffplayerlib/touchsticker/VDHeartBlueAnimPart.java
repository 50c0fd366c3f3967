/*
 * Emits heart sprites that fade in, float upward and grow while the touch continues, at most one
 * heart per 300 ms. Each sprite takes a random bitmap from the static bmpHeart array, which all
 * instances share. The array is loaded when addCreateObjectRecord returns true and recycled in
 * onRelease when delCreateObjectRecord returns true. Each spawn extends the inherited endTime to
 * cover its own end.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartBlueAnimPart extends AbsTouchAnimPart {

    private static String[] pathHeart = {"touchanim/vd_heart_blue/01.webp",
            "touchanim/vd_heart_blue/02.webp","touchanim/vd_heart_blue/03.webp"
            ,"touchanim/vd_heart_blue/04.webp"};

    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartBlueAnimPart(Context context, long addTime) {
        super(context, addTime);

        if (addCreateObjectRecord(VDHeartBlueAnimPart.class))
        {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        // The first touch spawns a heart at once and starts the 300 ms timer, so the check below
        // is false on this same call.
        if (isFirst) {
            addAnimImage(x, y, addTime - startTime);

            isFirst = false;
            lastAddTime = addTime;
        }
        if (Math.abs(addTime - lastAddTime) > 300) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float x, float y, long addTime) {
        if (null == bmpHeart)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();

        int i = random.nextInt(bmpHeart.length);

        imgList.add(bmpHeart[i]);

        animImage.setImages(imgList);

        // addTime is relative to startTime. For example, addTime 500 with duration 1000 gives et
        // 1500, which raises endTime to at least startTime + 1500.
        long et = addTime + duration;
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(addTime);
        animImage.setEndTime(et);

        animImage.setAlpha(255);

        int width =0;

        // Index 3, the fourth bitmap, is shown at 1× its pixel width. The others are shown at 1.2×
        // their pixel width plus 0 to 19 relative units.
        if(i==3)
        {
            width = getIValueFromRelative(1f * bmpHeart[i].getWidth());
        }
        else {
            width = getIValueFromRelative(1.2f * bmpHeart[i].getWidth())
                    + getIValueFromRelative(random.nextInt(20));
        }

        int height = Math.round((float) width / animImage.getWhScale());

        animImage.setShowWidth((float) width);
        // The heart lands -100 to 99 units sideways from the touch point and 0 to 99 units above
        // it.
        animImage.setX(x - width / 2 + getIValueFromRelative(random.nextInt(200)-100));
        animImage.setY(y - height / 2 - getIValueFromRelative(random.nextInt(100) ));

        List<ValueAnimator> vaList = new ArrayList<>();

        int rotate = random.nextInt(60) - 30;
        animImage.setRotate(rotate);

        // With nine evenly spaced keyframes, alpha rises over the first eighth, holds at 255, and
        // falls over the last eighth.
        ObjectAnimator oa2 = ObjectAnimator.ofInt(animImage, "alpha",  0, 255,255,255,255,255,255,255,0);
        oa2.setInterpolator(new LinearInterpolator());
        oa2.setDuration(duration);
        vaList.add(oa2);

        // The start y is read after setY above, so the rise of 200 to 349 relative units is
        // measured from the placed position.
        float yy = animImage.getY()-getIValueFromRelative(200+random.nextInt(150));
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),yy);
        oa3.setInterpolator(new AccelerateInterpolator());
        oa3.setDuration(duration);
        vaList.add(oa3);

        // Both axes scale from 1 to 1.3 together, which keeps the aspect ratio.
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(animImage, "xScale",1, 1.3f);
        oa4.setInterpolator(new LinearInterpolator());
        oa4.setDuration(duration);
        vaList.add(oa4);

        ObjectAnimator oa5 = ObjectAnimator.ofFloat(animImage, "yScale",1, 1.3f);
        oa5.setInterpolator(new LinearInterpolator());
        oa5.setDuration(duration);
        vaList.add(oa5);
        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when delCreateObjectRecord returns true, and the slots
        // are cleared after recycling.
        if (delCreateObjectRecord(VDHeartBlueAnimPart.class))
        {
            for (Bitmap bitmap:bmpHeart)
            {
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i<bmpHeart.length;i++)
            {
                bmpHeart[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return "VDHeartBlueAnimPart".hashCode();
    }


}
