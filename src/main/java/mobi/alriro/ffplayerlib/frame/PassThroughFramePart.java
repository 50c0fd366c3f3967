/*
 * Sends bitmaps flying outward from around the canvas centre in random directions, growing as they
 * go, like passing through a tunnel. The eight bitmaps and their scale ranges are kept in a static
 * list that all instances share, and it is filled only when addCreateObjectRecord reports true.
 * Each touch arriving more than 2 ms after the previous one launches two randomly chosen items.
 * addImage writes each launch's angle and start and end points into the shared item before copying
 * them into the animators. onRelease recycles the bitmaps and clears the list when
 * delCreateObjectRecord reports true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class PassThroughFramePart extends AbsTouchAnimPart {
    private static String[] framePaths = new String[]{
            "frame/passthrough/pass_through_0.webp",
            "frame/passthrough/pass_through_1.webp",
            "frame/passthrough/pass_through_2.webp",
            "frame/passthrough/pass_through_3.webp",
            "frame/passthrough/pass_through_4.webp",
            "frame/passthrough/pass_through_5.webp",
            "frame/passthrough/pass_through_6.webp",
            "frame/passthrough/pass_through_7.webp",
     };
    /**
     * Static and shared, so the per-launch fields written in addImage can be overwritten by any
     * instance. Only the values copied into the animators persist.
     */
    private static List<PassThroughItem> items=new ArrayList<>();
    private boolean ready = true;

    public PassThroughFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(PassThroughFramePart.class)){
            // Items 0 to 4 grow from 0.1 to full size, items 5 to 7 overshoot to 1.2, 1.1 and 1.3,
            // and item 7 starts from zero width.
            PassThroughItem item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[0]));
            item.setScaleEnd(1.00f);
            item.setScaleStart(0.1f);
            items.add(item);
             item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[1]));
            item.setScaleEnd(1.00f);
            item.setScaleStart(0.1f);
            items.add(item);
             item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[2]));
            item.setScaleEnd(1.00f);
            item.setScaleStart(0.1f);
            items.add(item);
            item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[3]));
            item.setScaleEnd(1.00f);
            item.setScaleStart(0.1f);
            items.add(item);
            item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[4]));
            item.setScaleEnd(1.00f);
            item.setScaleStart(0.1f);
            items.add(item);
             item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[5]));
            item.setScaleEnd(1.20f);
            item.setScaleStart(0.1f);
            items.add(item);
             item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[6]));
            item.setScaleEnd(1.10f);
            item.setScaleStart(0.1f);
            items.add(item);
             item=new PassThroughItem();
            item.setBitmap(getImageFromAssets(framePaths[7]));
            item.setScaleEnd(1.30f);
            item.setScaleStart(0.0f);
            items.add(item);

        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        Log.e("TAG"," random.nextInt(bmps.size()="+random.nextInt(items.size()));
        // lastAddTime is updated on every touch, so the 2 ms gap is measured between consecutive
        // touches rather than between launches.
        if (Math.abs(time - lastAddTime) > 2) {
            addImage(time - startTime, random.nextInt(items.size()));
            addImage(time - startTime, random.nextInt(items.size()));
        }
        lastAddTime = time;
    }

    @SuppressLint("AnimatorKeep")
    private void addImage(long startTime, int index) {
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(items.get(index).getBitmap());
        image.setImages(bitmaps);
        // The x and y set here are initial values only; the x and y animators drive the position
        // from the start time.
        image.setX(random.nextInt((int) canvasWidth));
        image.setY(100);
        image.setBmpIndex(0);
        // The base width is one tenth of the canvas width, e.g. 108 at 1080. The showWidth
        // animator multiplies it by the item's scale range, so item 7 grows from 0 to 140.4.
        image.setShowWidth(canvasWidth / 10);
        image.setStartTime(startTime);
        // The image stays alive for 10 s, though its motion ends after 1800 ms.
        image.setEndTime(startTime + 10000);
        image.setAlpha(255);
        items.get(index).setRotation(random.nextInt(360));
        // Using the longer side keeps the end point off-canvas in every direction.
        float widthOrHeight=canvasWidth>canvasHeight?canvasWidth:canvasHeight;
        // An angle of 0 points straight up, since x uses sin and y uses minus cos. With a
        // 1080x1920 canvas and rotation 90, the start is (540+135, 960) and the end is (540+2568,
        // 960), where 2568 = 1920 + 648.
        items.get(index).setStartX((float) (canvasWidth/2f+canvasWidth/8f*Math.sin(items.get(index).getRotation()*Math.PI/180)));
        items.get(index).setStartY((float) (canvasHeight/2f-canvasWidth/8f*Math.cos(items.get(index).getRotation()*Math.PI/180)));
        items.get(index).setEndX((float) (canvasWidth/2f+(widthOrHeight+canvasWidth/10f*6)*Math.sin(items.get(index).getRotation()*Math.PI/180)));
        items.get(index).setEndY((float) (canvasHeight/2f-(widthOrHeight+canvasWidth/10f*6)*Math.cos(items.get(index).getRotation()*Math.PI/180)));
        final List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(image, "y", new float[]{items.get(index).getStartY(),items.get(index).getEndY()});
        setupAnimator(oa2,1800);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(image, "x", new float[]{items.get(index).getStartX(),items.get(index).getEndX()});
        setupAnimator(oa3,1800);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(image, "showWidth", new float[]{image.getShowWidth()*items.get(index).getScaleStart(),image.getShowWidth()*items.get(index).getScaleEnd()});
        setupAnimator(oa4,1800);
        animators.add(oa2);
        animators.add(oa3);
        animators.add(oa4);
        // The bitmap is rotated by the same angle as its path, so it faces the direction it
        // travels.
        image.setRotate(items.get(index).getRotation());
        image.setAnimators(animators);
        animImages.add(image);
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(PassThroughFramePart.class)) {//只有在最后一个对象的时候才释放
            // Each bitmap is recycled and then cleared before the list is emptied, so a later
            // constructor call that gets true from addCreateObjectRecord reloads all eight.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getBitmap() != null) {
                    items.get(i).getBitmap().recycle();
                }
                items.get(i).setBitmap(null);
            }
            items.clear();
        }
    }

    /**
     * Holds one bitmap with its fixed scale range plus the start point, end point and angle that
     * the latest launch computed.
     */
    public class PassThroughItem{
        private Bitmap bitmap;
        private float startX,startY;
        private float endX,endY;
        private int rotation=0;
        private float scaleStart=1,scaleEnd=1;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public float getStartX() {
            return startX;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public float getStartY() {
            return startY;
        }

        public void setStartY(float startY) {
            this.startY = startY;
        }

        public float getEndX() {
            return endX;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public float getEndY() {
            return endY;
        }

        public void setEndY(float endY) {
            this.endY = endY;
        }

        public float getScaleStart() {
            return scaleStart;
        }

        public void setScaleStart(float scaleStart) {
            this.scaleStart = scaleStart;
        }

        public float getScaleEnd() {
            return scaleEnd;
        }

        public void setScaleEnd(float scaleEnd) {
            this.scaleEnd = scaleEnd;
        }
    }
    
    @Override
    public int hashCode() {
        // Every instance returns the same constant, so all instances share one hash bucket.
        return "PassThroughFramePart".hashCode();
    }
    /**
     * Each motion plays once, linearly, for d milliseconds.
     */
    private void setupAnimator(ObjectAnimator oa, long d) {
        oa.setDuration(d);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
    }
}
