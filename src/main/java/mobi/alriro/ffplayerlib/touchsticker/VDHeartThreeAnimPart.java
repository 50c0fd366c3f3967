/*
 * Emits clusters of hearts with staggered start times, so a single touch produces hearts that keep
 * appearing after it. The first touch schedules five hearts, and later touches schedule four at
 * most every 200 ms. addAnimImage uses its index k to delay each heart. Each heart gets a random
 * bitmap, tilt, peak alpha and short upward drift. The bitmaps live in a static array shared by
 * all instances and are loaded and recycled under the inherited create-record checks.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartThreeAnimPart extends AbsTouchAnimPart {

    private static String[] pathHeart = {"touchanim/vd_heart_three/01.webp",
            "touchanim/vd_heart_three/02.webp"};

    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartThreeAnimPart(Context context, long addTime) {
        super(context, addTime);

        if (addCreateObjectRecord(VDHeartThreeAnimPart.class)) {
            for (int i = 0; i < pathHeart.length; i++) {
                bmpHeart[i] = getImageFromAssets(pathHeart[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        if (isFirst) {
            // The first touch uses k 0 to 4; later bursts use k 0 to 3.
            for (int i = 0; i < 5; i++) {
                addAnimImage(x, y, addTime - startTime, i);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        if (Math.abs(addTime - lastAddTime) > 200) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(x, y, addTime - startTime, i);
            }
            lastAddTime = addTime;
        }
    }

    private void addAnimImage(float x, float y, long addTime, int k) {
        if (null == bmpHeart)
            return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgList = new ArrayList<>();

        int i = random.nextInt(bmpHeart.length);

        imgList.add(bmpHeart[i]);

        animImage.setImages(imgList);

        // A heart with k 0 starts within 400 ms of the touch, and one with k above 0 starts at 400
        // × k plus up to 499 ms. For example, k 3 starts 1200 to 1699 ms after the touch, and et
        // follows from that delayed start.
        long t = addTime + random.nextInt(400);
        if (k > 0) {
            t = addTime + 400 * k + random.nextInt(500);
        }
        long et = t + duration;
        // t is relative to startTime while endTime is absolute, so the comparison adds startTime.
        if (endTime < startTime + et) {
            endTime = startTime + et;
        }

        animImage.setStartTime(t);
        animImage.setEndTime(et);


        // Width is 50 to 99 relative units.
        int width = (int) (getIValueFromRelative(random.nextInt(50)) + getIValueFromRelative(50f));
        int height = Math.round((float) width / animImage.getWhScale());

        // x1 spreads hearts sideways over roughly -50 to 49 units. y1 is 0 to 49 units plus the
        // heart's height and sets how far it rises.
        float x1 = random.nextInt(getIValueFromRelative(100f)) - getIValueFromRelative(50f);
        float y1 = random.nextInt(getIValueFromRelative(50f)) + height;

        animImage.setShowWidth((float) width);

        // A coin flip picks the direction of a 0 to 19 degree tilt.
        if (random.nextInt(2) == 0) {
            animImage.setRotate(random.nextInt(20));
        } else {
            animImage.setRotate(-random.nextInt(20));
        }

        animImage.setX(x - width / 2 + x1);
        // The heart starts centred on the touch and up to 19 units above it.
        animImage.setY(y - height / 2 - random.nextInt(getIValueFromRelative(20f)));

        List<ValueAnimator> vaList = new ArrayList<>();

        // Peak alpha is 180 to 254. The five keyframes fade from 0 up to that peak, hold it, and
        // fade back to 0.
        int a = 180 + random.nextInt(75);
        animImage.setAlpha(a);

        ObjectAnimator oa1 = ObjectAnimator.ofInt(animImage, "alpha", 0, a, a, a, 0);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa1.setDuration(duration);
        vaList.add(oa1);

        ObjectAnimator oa2 = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - y1);
        oa2.setInterpolator(new LinearInterpolator());
        oa2.setDuration(duration);
        vaList.add(oa2);
        animImage.setAnimators(vaList);
        animImages.add(animImage);
    }

    @Override
    public void onRelease() {
        // Shared bitmaps are recycled only when delCreateObjectRecord returns true, and the slots
        // are cleared after recycling.
        if (delCreateObjectRecord(VDHeartThreeAnimPart.class)) {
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

    /**
     * Every instance returns the same constant, so all instances of this class hash alike.
     */
    @Override
    public int hashCode() {
        return "VDHeartThreeAnimPart".hashCode();
    }


}
