/*
 * Scatters blinking sprites around an ellipse near the canvas edges on touch, over a dark radial
 * vignette redrawn every frame. The sprite bitmaps sit in static arrays shared by all instances.
 * They are loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true. onTouch spawns batches of eight. Each spawn uses the per-instance pumpkinIndex to
 * fill the next quarter of the ellipse in turn.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.bitmap.BitmapUtils;

public class PumpkinFramePart extends AbsTouchAnimPart {
    private long lastTouchTime;
    private boolean firstTouch = true;
    private static String[] pumpkinPaths ={
            "frame/rose/01.webp","frame/rose/01.webp","frame/rose/01.webp"
    };
    private static Bitmap[] pumpkinBitmaps = new Bitmap[pumpkinPaths.length];
    /**
     * Which quarter of the ellipse the next spawn uses, cycling 0 to 3.
     */
    int pumpkinIndex = 0;
    /**
     * Reused every frame for the vignette shader.
     */
    private Paint shaderPaint;

    public PumpkinFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(PumpkinFramePart.class)) {
            for (int i = 0; i < pumpkinPaths.length; i++) {
                pumpkinBitmaps[i] = BitmapUtils.getImageFromAssetsFile(context.getResources(), pumpkinPaths[i]);
            }
        }
        shaderPaint = new Paint();
    }

    @Override
    public void onTouch(float x, float y, long pts) {
        // The first touch spawns eight sprites. A later batch of eight needs more than a full
        // duration since the last spawn, so sprites from one batch have begun before the next.
        if (firstTouch) {
            for (int i = 0; i < 8; i++) {
                spawnPumpkin(pts - startTime);
            }

            firstTouch = false;
            lastTouchTime = pts;
        }

        if (Math.abs(pts - lastTouchTime) > duration) {
            for (int i = 0; i < 8; i++) {
                spawnPumpkin(pts - startTime);
            }
            lastTouchTime = pts;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void spawnPumpkin(long delay){
        if(pumpkinBitmaps==null) return;
        AnimImage image=new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int imageIndex = random.nextInt(pumpkinBitmaps.length);
        if (pumpkinBitmaps[imageIndex] == null || pumpkinBitmaps[imageIndex].isRecycled()) {
            return;
        }
        images.add(pumpkinBitmaps[imageIndex]);
        image.setImages(images);
        // Sprites start up to half of duration after the touch, relative to startTime, and end one
        // duration later.
        long showTime=delay+random.nextInt((int)duration/2);
        long endTime=showTime+duration;
        image.setStartTime(showTime);
        image.setEndTime(endTime);
        int du= (int) duration;

        List<ValueAnimator> animators=new ArrayList<>();

        // The base width is 1.2 times the bitmap. The random extra needs toScreenSize(60) to be at
        // least 1, so the canvas must be at least about 9 pixels wide.
        int showWidth = Math.round(images.get(0).getWidth() * 1.2f)+random.nextInt(toScreenSize(60));
        Path path = new Path();
        float startX = toScreenX(random.nextInt(100));
        // A full 360-degree oval spanning the canvas, with its left edge shifted by a random
        // startX.
        path.addArc(new RectF(startX - 50, 0, toScreenX(1030) - startX, toScreenY(1030) - startX), 0, 360);
        path.close();
        float[] point = new float[2];
        PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, true);
        // place each new pumpkin in the next quarter of the ellipse
        float currentPos = pathMeasure.getLength() / 4f;
        pathMeasure.getPosTan( pumpkinIndex * currentPos + random.nextInt((int)currentPos), point, null);
        if (pumpkinIndex == 3) {
            pumpkinIndex = 0;
        } else {
            pumpkinIndex++;
        }

        image.setShowWidth(showWidth);
        image.setX(point[0]);
        image.setY(point[1]);

        // Eight keyframes over duration pulse between 90 and 255 and end at 0. A repeat count of
        // -1 loops it until the image's end time. The sprite has no position animator, so it stays
        // at its point.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", 0, 90, 90, 255, 90, 90, 255, 0);
        alphaAnimator.setDuration(du);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(-1);

        animators.add(alphaAnimator);
        image.setAlpha(255);

        image.setAnimators(animators);

        animImages.add(image);
    }

    /**
     * Converts a 1080-unit reference coordinate to canvas pixels; toScreenSize rounds the same
     * width scaling to an int.
     */
    public float toScreenX(float x){
        return canvasWidth * (x / 1080f);
    }

    public float toScreenY(float y){
        return canvasHeight * (y / 1080f);
    }

    public int toScreenSize(float size){
        return Math.round(canvasWidth * (size / 1080f));
    }

    @Override
    public void onDraw(Canvas canvas, long pts) {
        // dark vignette around the edges
        float radius = canvas.getHeight() * (2f / 3f);
        RadialGradient radialGradient = new
                RadialGradient(canvas.getWidth() / 2f,
                canvas.getHeight() / 2f,
                radius, new int[]{Color.TRANSPARENT, Color.BLACK},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        Matrix shaderMatrix = new Matrix();
        // preTranslate is applied first, then the scale, which stretches the circle into an
        // ellipse whose centre stays at width/2 and whose horizontal radius is width/2. Example
        // 1920×1080: r 720, shift -240 and scale 4/3 move the centre from 960 to 720 and back to
        // 960.
        shaderMatrix.setScale(canvas.getWidth() / (radius * 2), 1);
        shaderMatrix.preTranslate((radius * 2 - canvas.getWidth()) / 2, 0);
        radialGradient.setLocalMatrix(shaderMatrix);

        shaderPaint.setShader(radialGradient);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), shaderPaint);
        // The vignette is painted first, so super.onDraw draws over it.
        super.onDraw(canvas, pts);
    }

    @Override
    public void onRelease() {
        // Frees the shared bitmaps only when delCreateObjectRecord returns true; spawnPumpkin then
        // skips the null entries.
        if(delCreateObjectRecord(PumpkinFramePart.class)) {
            for (Bitmap bitmap : pumpkinBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < pumpkinBitmaps.length; i++) {
                pumpkinBitmaps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return "HWPumpkinFramePart".hashCode();
    }
}
