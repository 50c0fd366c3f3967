/*
 * Spawns ghost sprites that drift across the canvas in response to touches, two at a time, each
 * fading in and out along a curved or straight path. The six ghost bitmaps are held in static
 * arrays shared by all instances: they are loaded only when addCreateObjectRecord returns true,
 * and recycled and nulled only when delCreateObjectRecord returns true. onTouch throttles spawning
 * and calls spawnGhost. spawnGhost picks a random bitmap and builds its path from that bitmap's
 * index. It then attaches a path-following animator and an alpha animator to an AnimImage and adds
 * it to animImages.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class GhostFramePart extends AbsTouchAnimPart {
    private long lastTouchTime;
    private boolean firstTouch = true;
    /**
     * Asset paths; the position in this array fixes which path shape spawnGhost gives that bitmap.
     */
    private static String[] ghostPaths ={
            "frame/wh_ghost/001.webp","frame/wh_ghost/002.webp","frame/wh_ghost/003.webp",
            "frame/wh_ghost/004.webp","frame/wh_ghost/005.webp","frame/wh_ghost/006.webp",
    };
    /**
     * Static, so every instance shares one set of bitmaps; entries stay null until a constructor
     * loads them.
     */
    private static Bitmap[] ghostBitmaps = new Bitmap[ghostPaths.length];

    public GhostFramePart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(GhostFramePart.class)) {
            for (int i = 0; i < ghostPaths.length; i++) {
                ghostBitmaps[i] = getImageFromAssets(ghostPaths[i]);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long pts) {
        // The first touch spawns two ghosts and records pts. The following check then sees a zero
        // gap, so a first touch spawns only two.
        if (firstTouch) {
            for (int i = 0; i < 2; i++) {
                spawnGhost(pts - startTime);
            }

            firstTouch = false;
            lastTouchTime = pts;
        }

        // After that, two more ghosts spawn only when more than a quarter of duration has passed
        // since the last spawn. Example with duration 2000: a spawn at 1000 blocks a touch at
        // 1400, and a touch at 1600 spawns (gap 600 > 500).
        if (Math.abs(pts - lastTouchTime) > duration / 4) {
            for (int i = 0; i < 2; i++) {
                spawnGhost(pts - startTime);
            }
            lastTouchTime = pts;
        }
    }

    /**
     * Maps an x in a 1080-unit reference space to canvas pixels, e.g. x 540 on a 720-wide canvas
     * gives 360; toScreenY scales its y by the same 1080 against canvasHeight.
     */
    public float toScreenX(float x){
        return canvasWidth*(x/1080f);
    }

    public float toScreenY(float y){
        return canvasHeight*(y/1080f);
    }

    @Override
    public void onRelease() {
        // Frees the shared bitmaps only when delCreateObjectRecord returns true; nulling the
        // entries makes later spawnGhost calls return early.
        if(delCreateObjectRecord(GhostFramePart.class)) {
            for (Bitmap bitmap : ghostBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < ghostBitmaps.length; i++) {
                ghostBitmaps[i] = null;
            }
        }
    }

    @SuppressLint("AnimatorKeep")
    private void spawnGhost(long delay){
        if(ghostBitmaps==null) return;
        AnimImage image=new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int imageIndex = random.nextInt(ghostBitmaps.length);
        // A null or recycled pick (not loaded yet, or already released) skips this spawn entirely.
        if (ghostBitmaps[imageIndex] == null || ghostBitmaps[imageIndex].isRecycled()) {
            return;
        }
        images.add(ghostBitmaps[imageIndex]);
        image.setImages(images);
        // The cast applies to duration before halving, and nextInt needs a positive bound, so
        // duration must be at least 2.
        long showTime = delay + random.nextInt((int) duration / 2);
        image.setStartTime(showTime);
        image.setEndTime(showTime + duration);

        int du = (int) duration;

        List<ValueAnimator> animators=new ArrayList<>();
        // Ghosts draw at two and a half times their bitmap width.
        int showWidth = Math.round(images.get(0).getWidth() * 2.5f);
        float startX=0, startY=0;
        Path path=new Path();
        // Bitmap 0 starts at the right (x 900..1179, y 540..1039) and curves 1100 left and 600 up.
        // Example x 1000, y 800: end (-100, 200), control (0, 940) in reference units.
        if (imageIndex == 0) {
            float x = 900 + random.nextInt(280);
            float y = 540 + random.nextInt(500);
            startX=toScreenX(x);
            startY=toScreenY(y);
            float endX=toScreenX(x - 1100);
            float endY=toScreenY(y - 600);
            float controlX=toScreenX(100);
            float controlY=toScreenY(140);
            path.moveTo(startX,startY);
            path.quadTo(endX+controlX, startY+controlY, endX,endY);

        }else if(imageIndex==1){
            // Bitmap 1 starts off the left edge (x -300..-201) and curves 1280 right and 700 up,
            // bending around a control point 300 left of the end and 140 above the start.
            float x = -300 + random.nextInt(100);
            float y = 700 + random.nextInt(380);
            startX=toScreenX(x);
            startY=toScreenY(y);
            float endX=toScreenX(x+1280);
            float endY=toScreenY(y - 700);
            float controlX=toScreenX(300);
            float controlY=toScreenY(140);
            path.moveTo(startX,startY);
            path.quadTo(endX-controlX,startY-controlY,endX,endY);

        }else if(imageIndex==2){
            // Bitmap 2 starts near the left edge (x -99..100, y 800..999) and rises 1100 while
            // moving 680 right, its control point 500 above the start.
            float x = 100 - random.nextInt(200);
            float y = 800 + random.nextInt(200);
            startX=toScreenX(x);
            startY=toScreenY(y);
            float endX=toScreenX(x+680);
            float endY=toScreenY(y - 1100);
            float controlX=toScreenX(0);
            float controlY=toScreenY(500);
            path.moveTo(startX,startY);
            path.quadTo(endX-controlX,startY-controlY,endX,endY);
        }else if(imageIndex==3){
            // Bitmap 3 also starts off the left edge, but its end point is picked on its own, at x
            // 700..1099 and y -199..0.
            float x = -300 + random.nextInt(100);
            float y = 500 + random.nextInt(380);
            float endXx = 700 + random.nextInt(400);
            float endYy = -random.nextInt(200);
            startX=toScreenX(x);
            startY=toScreenY(y);
            float endX=toScreenX(endXx);
            float endY=toScreenY(endYy);
            float controlX=toScreenX(200);
            float controlY=toScreenY(280);
            path.moveTo(startX,startY);
            path.quadTo(endX-controlX,startY-controlY,endX,endY);
        }else if(imageIndex==4){
            // Bitmap 4 rises in a straight vertical line from y 900..1279 to y -300..-399 at a
            // random x.
            float x = 150 + random.nextInt(930);
            float y = 900 + random.nextInt(380);
            float endYy = -300 - random.nextInt(100);
            startX=toScreenX(x);
            startY=toScreenY(y);
            float endX=toScreenX(x);
            float endY=toScreenY(endYy);
            path.moveTo(startX,startY);
            path.lineTo(endX, endY);
        }else if(imageIndex==5){
            // Bitmap 5 follows a 190-degree arc starting at 60 degrees, inset by a random amount.
            // startX and startY stay 0 here, so the image sits at the origin until the first
            // animation update.
            int sub = random.nextInt(50);
            float inner = getFValueFromRelative(sub);
            RectF rectF = new RectF(toScreenX(-50) + inner, toScreenY(-80) + inner, toScreenX(900) - inner, toScreenY(800) - inner);
            path.addArc(rectF, 60, 190);
        }
        final PathMeasure measure = new PathMeasure();
        // The animator runs over path distance from 0 to the full length. getPosTan turns each
        // distance into a point, and AccelerateDecelerateInterpolator eases the ghost at both
        // ends.
        measure.setPath(path, false);
        ValueAnimator animator= ValueAnimator.ofFloat(0,measure.getLength());
        setupAnimator(animator,du);
        // moves the ghost along the path
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value= (Float) animation.getAnimatedValue();
                float[] point=new float[2];
                measure.getPosTan(value,point,null);
                image.setX(point[0]);
                image.setY(point[1]);
            }
        });
        animators.add(animator);

        image.setShowWidth(showWidth);
        image.setX(startX);
        image.setY(startY);

        // Seven evenly spaced keyframes over duration, played linearly: the ghost fades in during
        // the first sixth, stays opaque, and fades out in the last sixth. With duration 3000 that
        // is 500 at each end.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", 0, 255, 255, 255, 255, 255, 0);
        setupAnimator(alphaAnimator,du);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        animators.add(alphaAnimator);
        image.setAlpha(255);

        image.setAnimators(animators);

        animImages.add(image);

    }

    private void setupAnimator(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(0);
    }


    /**
     * Every instance returns the same hash.
     */
    @Override
    public int hashCode() {
        return "HWGhostFramePart".hashCode();
    }
}
