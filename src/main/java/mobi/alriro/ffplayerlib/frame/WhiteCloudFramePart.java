/*
 * Draws a fixed arrangement of five cloud images anchored to the bottom of the canvas on every
 * frame, then lets the base class draw its animated images on top. Touches are ignored, so the
 * layout never changes. The five bitmaps are static and shared; they load when
 * addCreateObjectRecord returns true and are recycled and nulled when delCreateObjectRecord
 * returns true, after which the null checks in onDraw skip them.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class WhiteCloudFramePart extends AbsTouchAnimPart {
    private Paint paint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint cloudPaint = new Paint();
    private static Bitmap cloudBitmap1;
    private static Bitmap cloudBitmap2;
    private static Bitmap cloudBitmap3;
    private static Bitmap cloudBitmap4;
    private static Bitmap cloudBitmap5;


    /**
     * Entry order matches cloudBitmap1 to cloudBitmap5; the constructor reads them by index.
     */
    private static String[] imagePaths = new String[]{"frame/whitecloud/01.webp","frame/whitecloud/02.webp","frame/whitecloud/03.png",
            "frame/whitecloud/04.png","frame/whitecloud/05.webp"};

    public WhiteCloudFramePart(Context context, long startTime) {
        super(context, startTime);
        if (this.addCreateObjectRecord(WhiteCloudFramePart.class)) {
            cloudBitmap1 = getImageFromAssets(imagePaths[0]);
            cloudBitmap2 = getImageFromAssets(imagePaths[1]);
            cloudBitmap3 = getImageFromAssets(imagePaths[2]);
            cloudBitmap4 = getImageFromAssets(imagePaths[3]);
            cloudBitmap5 = getImageFromAssets(imagePaths[4]);
        }

    }

    /**
     * Left empty so touches add no animated images.
     */
    @Override
    protected void onTouch(float x, float y, long time) {

    }


    @Override
    public void onDraw(Canvas canvas, long frameTime) {

        // Images are drawn in the order 2, 1, 4, 5, 3, so later ones cover earlier ones where they
        // overlap.
        if (canvas != null && cloudBitmap2 != null) {
            float left = getIValueFromRelative(280);
            // Every top edge is measured up from the canvas bottom, so the layout stays attached
            // to the bottom whatever the canvas height; this one is 900 units up and 282 units
            // square.
            float top = canvas.getHeight() - getIValueFromRelative(900);
            cloudPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap2.getWidth(), cloudBitmap2.getHeight());
            RectF dscRectF = new RectF(left, top, left + getIValueFromRelative(282), top + getIValueFromRelative(282));
            canvas.drawBitmap(cloudBitmap2, src, dscRectF, cloudPaint);
        }


        if (cloudBitmap1 != null) {
            float left = getIValueFromRelative(100);
            float top = canvas.getHeight() - getIValueFromRelative(800);
            fillPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap1.getWidth(), cloudBitmap1.getHeight());
            // Stretched to 390 by 504 units, whatever the bitmap's own size.
            RectF dscRectF = new RectF(left, top, left + getIValueFromRelative(390), top + getIValueFromRelative(504));
            canvas.drawBitmap(cloudBitmap1, src, dscRectF, fillPaint);
        }


        if (cloudBitmap4 != null) {
            float left = getIValueFromRelative(0);
            // Images 4 and 5 both cover the full 1080-unit width in a 188-unit strip at the very
            // bottom, with 5 drawn over 4.
            float top = canvas.getHeight() - getIValueFromRelative(188);
            fillPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap4.getWidth(), cloudBitmap4.getHeight());
            RectF dscRectF = new RectF(left, top, left + getIValueFromRelative(1080), top + getIValueFromRelative(188));
            canvas.drawBitmap(cloudBitmap4, src, dscRectF, fillPaint);
        }


        if (cloudBitmap5 != null) {
            float left = getIValueFromRelative(0);
            float top = canvas.getHeight() - getIValueFromRelative(188);
            fillPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap5.getWidth(), cloudBitmap5.getHeight());
            RectF dscRectF = new RectF(left, top, left + getIValueFromRelative(1080), top + getIValueFromRelative(188));
            canvas.drawBitmap(cloudBitmap5, src, dscRectF, fillPaint);
        }


        if (cloudBitmap3 != null) {
            float left = getIValueFromRelative(75);
            float top = canvas.getHeight() - getIValueFromRelative(680);
            fillPaint.setAntiAlias(true);
            Rect src = new Rect(0, 0, cloudBitmap3.getWidth(), cloudBitmap3.getHeight());
            // The smallest cloud, 216 by 88 units at 75 from the left and 680 up from the bottom,
            // drawn last on top of the others.
            RectF dscRectF = new RectF(left, top, left + getIValueFromRelative(216), top + getIValueFromRelative(88));
            canvas.drawBitmap(cloudBitmap3, src, dscRectF, fillPaint);
        }
        // Called last so the inherited animated images appear above the clouds.
        super.onDraw(canvas, frameTime);
    }


    @Override
    public void onRelease() {
        if (this.delCreateObjectRecord(WhiteCloudFramePart.class)) {
            if (cloudBitmap1 != null && !cloudBitmap1.isRecycled()) {
                cloudBitmap1.recycle();
                // Nulling each field after recycling lets the null checks in onDraw skip it
                // instead of drawing a recycled bitmap.
                cloudBitmap1 = null;
            }
            if (cloudBitmap2 != null && !cloudBitmap2.isRecycled()) {
                cloudBitmap2.recycle();
                cloudBitmap2 = null;
            }
            if (cloudBitmap4 != null && !cloudBitmap4.isRecycled()) {
                cloudBitmap4.recycle();
                cloudBitmap4 = null;
            }
            if (cloudBitmap3 != null && !cloudBitmap3.isRecycled()) {
                cloudBitmap3.recycle();
                cloudBitmap3 = null;
            }
            if (cloudBitmap5 != null && !cloudBitmap5.isRecycled()) {
                cloudBitmap5.recycle();
                cloudBitmap5 = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return "WhiteCloudFramePart".hashCode();
    }
}
