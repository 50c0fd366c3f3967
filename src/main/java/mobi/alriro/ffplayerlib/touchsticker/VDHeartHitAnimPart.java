/*
 * Fires pairs of hearts from a touch point; each heart starts tiny, grows to full size and rises
 * while the two drift apart. The first heart of a pair goes left and the second goes right.
 * onTouch spawns a pair on the first touch and then at most one pair per 300 ms. The index passed
 * to addAnimImage picks both the bitmap and the side. The bitmaps sit in a static array shared by
 * every instance and are loaded and recycled under the inherited create-record checks.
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

public class VDHeartHitAnimPart extends AbsTouchAnimPart {

    /**
     * Index 0 is drawn as the left heart and index 1 as the right heart, so the order here decides
     * which image goes on which side.
     */
    private static String[] pathHeart = {"touchanim/vd_heart_hit/02.webp","touchanim/vd_heart_hit/01.webp",};

    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    private int index = 0;

    public VDHeartHitAnimPart(Context context, long addTime) {
        super(context, addTime);

        if (addCreateObjectRecord(VDHeartHitAnimPart.class))
        {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        if (isFirst) {
            // i selects both the bitmap and the side, so it must stay below pathHeart.length.
            for (int i=0;i<2;i++) {
                addAnimImage(x, y, addTime - startTime, i);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        if (Math.abs(addTime - lastAddTime) > 300) {
            for (int i=0;i<2;i++) {
                addAnimImage(x, y, addTime - startTime, i);
            }
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float x, float y, long addTime, int i) {
        if (null == bmpHeart)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();

        imgList.add(bmpHeart[i]);
        animImage.setImages(imgList);

        // addTime is relative to startTime, while endTime is absolute. Each heart raises endTime
        // to startTime + addTime + duration if that is later.
        long et = addTime + duration/1;
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(addTime);
        animImage.setEndTime(et);


        // Width is 20 to 139 relative units.
        int width = getIValueFromRelative(random.nextInt(120)+20);
        int height = Math.round((float) width / animImage.getWhScale());

        animImage.setShowWidth((float) width);

        int offset =0;
        // The spawn point is shifted 20 units left for i 0 and 20 units right for i 1, then the
        // heart is centred on it.
        if(i==0)
        {
            offset = -getIValueFromRelative(20f);
        }
        else {
            offset = getIValueFromRelative(20f);
        }

        animImage.setX(x - width / 2 + offset);
        animImage.setY(y - height / 2);

        List<ValueAnimator> vaList = new ArrayList<>();

        animImage.setAlpha(255);


        // With five keyframes, alpha fades in over the first quarter, holds at 255, and fades out
        // over the last quarter.
        ObjectAnimator oa2 = ObjectAnimator.ofInt(animImage, "alpha", 0, 255,255,255,0);
        oa2.setInterpolator(new AccelerateInterpolator());
        oa2.setDuration(duration/1);
        vaList.add(oa2);

        // The rise height is 180 to 209 relative units.
        int h = getIValueFromRelative(180f)+getIValueFromRelative(random.nextInt(30));

        int off =0;
        // The drift is wider on the right: the left heart moves 20 to 59 units, the right heart 20
        // to 79 units.
        if(i==0)
        {
            off = - getIValueFromRelative(20+random.nextInt(40));
        }
        else {
            off = getIValueFromRelative(20+random.nextInt(60));
        }

        // getX and getY are read after placement, so the motion starts from the spawn point.
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),animImage.getX()+off);
        oa3.setInterpolator(new LinearInterpolator());
        oa3.setDuration(duration);
        vaList.add(oa3);


        ObjectAnimator oa4 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),animImage.getY()-h);
        oa4.setInterpolator(new LinearInterpolator());
        oa4.setDuration(duration);
        vaList.add(oa4);

        // Both axes scale from 0.1 to 1.0 over the same duration, so the heart grows while it
        // rises.
        ObjectAnimator oa5 = ObjectAnimator.ofFloat(animImage, "xScale", 0.1f, 1.0f);
        oa5.setInterpolator(new LinearInterpolator());
        oa5.setDuration(duration);
        vaList.add(oa5);

        ObjectAnimator oa6 = ObjectAnimator.ofFloat(animImage, "yScale", 0.1f, 1.0f);
        oa6.setInterpolator(new LinearInterpolator());
        oa6.setDuration(duration);
        vaList.add(oa6);

        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when delCreateObjectRecord returns true, and the slots
        // are cleared afterwards.
        if (delCreateObjectRecord(VDHeartHitAnimPart.class))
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
        return "VDHeartHitAnimPart".hashCode();
    }


}
