/*
 * Draws a gradient-stroked rectangle inset from the canvas edges and, on touches, adds heart
 * stickers at distinct steps along that rectangle. onTouch adds one sticker on the first touch,
 * then another whenever the gap since the last exceeds touchInterval, until count reaches
 * pathSteps. timeAnimator lowers touchInterval from 300 to 60 ms over the first second. The first
 * addPathImage call builds the path, step spacing, borderRect and paint shader; onDraw strokes
 * borderRect only after that. Bitmaps sit in a static array shared by all instances, loaded and
 * recycled according to the base class's create-record calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class HeartFramePart extends AbsTouchAnimPart {
    /**
     * The constructor fills these as frame/vd_heart/01.webp through 09.webp.
     */
    private static String[] framePaths = new String[9];
    private static Bitmap[] bitmaps = new Bitmap[framePaths.length];

    public HeartFramePart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < framePaths.length; i++) {
            framePaths[i] = "frame/vd_heart/0" + ( i + 1 ) +  ".webp";
        }
        // Decoding happens only when addCreateObjectRecord returns true; other instances use the
        // shared array as it stands.
        if (addCreateObjectRecord(HeartFramePart.class)) {
            for (int i = 0; i < framePaths.length; i++) {
                bitmaps[i] = getImageFromAssets(framePaths[i]);
            }
        }
        // Linear from 300 to 60 over 1000 ms; for example, 250 ms after startTime the interval is
        // 240.
        timeAnimator = ValueAnimator.ofInt(300, 60);
        timeAnimator.setDuration(1000);
        timeAnimator.setInterpolator(new LinearInterpolator());
        timeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int d = (int) animation.getAnimatedValue();
                touchInterval = (int) d;
            }
        });

        paint = new Paint();
        // Only the stroke width is set here; addPathImage adds the gradient shader when it builds
        // borderRect.
        paint.setStrokeWidth(DensityUtil.dip2px(context, 4));
        paint.setStyle(Paint.Style.STROKE);
    }


    private boolean first = true;
    private long lastTouchTime;
    private int touchInterval; //移动的延迟时间
    private int phase = 0;
    private int count = 0;
    private int pathSteps = 10;
    private float stepLength = 180; // 每次增加一个贴纸时移动的距离
    ArrayList<Integer> usedSteps = new ArrayList<>();
    private ValueAnimator timeAnimator;
    private Paint paint;

    @Override
    public void onDraw(Canvas canvas, long forTime) {
        if(borderRect != null) {
            // borderRect is in canvasWidth units, so it is rescaled to the actual canvas width for
            // both axes.
            float scale = canvas.getWidth() / (float)canvasWidth;
            drawRect.set(borderRect.left * scale, borderRect.top * scale, borderRect.right * scale, borderRect.bottom * scale);
            canvas.drawRect(drawRect, paint);
        }
        // The border is drawn before the base class draws the stickers, so it sits beneath them.
        super.onDraw(canvas, forTime);
    }

    /**
     * Reused on every frame, so onDraw allocates no rectangle.
     */
    RectF drawRect = new RectF();


    @Override
    protected void onTouch(float x, float y, long time) {
        if (first) {
            addPathImage(time - this.startTime);
            first = false;
            lastTouchTime = time;
        }
        timeAnimator.setCurrentPlayTime(time - startTime);

        // The count < pathSteps gate keeps a free index in usedSteps, so the retry loop in
        // addPathImage ends.
        if (Math.abs(time - lastTouchTime) > touchInterval) {
            if (count < pathSteps) {
                addPathImage(time - this.startTime);
            }
            lastTouchTime = time;
        }
    }

    @SuppressLint("AnimatorKeep")
    private void addPathImage(long time) {
        if (null == bitmaps) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        int index = random.nextInt(bitmaps.length);
        // Returns without adding a sticker or bumping count if the chosen bitmap is gone or
        // recycled, as after onRelease.
        if (null == bitmaps[index] || bitmaps[index].isRecycled()) {
            return;
        }
        bitmapList.add(bitmaps[index]);

        animImage.setImages(bitmapList);

        long start = time;
        long end = Long.MAX_VALUE;

        animImage.setStartTime(start);
        animImage.setEndTime(end);

        List<ValueAnimator> animators = new ArrayList<>();

        int stWidth;
        // Images at indexes 0 to 4 get a random size; the rest get a size based on their bitmap
        // width times 1.2, plus jitter.
        if(index < 5) {
            stWidth = random.nextInt(getIValueFromRelative(150)) + getIValueFromRelative(50);
        }else {
            int rdd = getIValueFromRelative(20);
            stWidth = getIValueFromRelative(bitmaps[index].getWidth() * 1.2F) + random.nextInt(rdd);
        }

        int width = Math.round(stWidth / animImage.getWhScale());

        // Built once. With a 1080 canvas and getIValueFromRelative returning its input, the sides
        // are 840 and the perimeter 3360. That gives pathSteps = round(3360 / 180) = 19 and
        // stepLength ≈ 176.8.
        if (pathMeasure == null) {
            Path path = new Path();
            int headsize = getIValueFromRelative(120);
            path.addRect(new RectF(headsize, headsize, scaleWidth(1080) - headsize, scaleHeight(1080) - headsize), Path.Direction.CW);
            path.close();
            pathMeasure = new PathMeasure();
            pathMeasure.setPath(path, true);
            pathLength = pathMeasure.getLength();
            pathSteps = Math.round(pathLength / getIValueFromRelative(stepLength));
            stepLength = pathLength / pathSteps;
            headsize = getIValueFromRelative(120);
            borderRect = new RectF(headsize, headsize, scaleWidth(1080) - headsize, scaleHeight(1080) - headsize);
            // A diagonal two-colour gradient across the whole canvas, used for the border stroke.
            LinearGradient linearGradient = new LinearGradient(0, 0,
                    scaleWidth(1080), scaleHeight(1080),
                    new int[]{Color.parseColor("#dac46f"), Color.parseColor("#bb9432")},
                    new float[]{0.0f, 1.0f},
                    Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }
        int i;
        float[] pos = new float[2];
        // Redraws until it finds a step index not yet in usedSteps.
        do {
            i = random.nextInt(pathSteps);
        } while (usedSteps.contains(i));
        usedSteps.add(i);

        pathMeasure.getPosTan(stepLength * i, pos, null);
        animImage.setShowWidth(stWidth);
        // Jitter inputs range from -50 to 49 before conversion.
        int lx = getIValueFromRelative(random.nextInt(100) - 50);
        int ly = getIValueFromRelative(random.nextInt(100) - 50);
        animImage.setX(pos[0] - stWidth / 2.0F + lx);
        animImage.setY(pos[1] - width / 2.0F + ly);

        // Pops in from 20% to full size over 500 ms.
        ValueAnimator animX = ObjectAnimator.ofFloat(animImage, "xScale", (float) 0.2, 1.0f);
        animX.setDuration(500);
        animators.add(animX);

        ValueAnimator animY = ObjectAnimator.ofFloat(animImage, "yScale", (float) 0.2, 1.0f);
        animY.setDuration(500);
        animators.add(animY);

        animImage.setAlpha(255);

        animImage.setAnimators(animators);
        this.animImages.add(animImage);
        count ++;
    }

    /**
     * Stays null until the first sticker is added, which keeps onDraw from stroking anything
     * before then.
     */
    private RectF borderRect ;
    private PathMeasure pathMeasure ;
    private float pathLength = 0;

    @Override
    public void onRelease() {
        // Clears the shared bitmaps only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(HeartFramePart.class)) {
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    /**
     * 画布高度(像素) × （px / 1080px）
     */
    public float scaleHeight(float px) {
        // For example, with canvasHeight 2160, scaleHeight(120) returns 240.
        return (float) canvasHeight * (px / 1080f);
    }

    /**
     * 画布宽度(像素) × （px / 1080px）
     */
    public float scaleWidth(float px) {
        return (float) canvasWidth * (px / 1080f);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return "VDHeartFramePart".hashCode();
    }
}
