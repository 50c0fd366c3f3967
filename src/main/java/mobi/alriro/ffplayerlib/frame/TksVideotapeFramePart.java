/*
 * Draws a camcorder-style overlay on each frame, in one pass within onDraw. It paints a dark
 * vignette, two reel images from assets, a blinking red dot, white corner brackets and an
 * elapsed-time readout. Touch does nothing. The dot's blink comes from a ValueAnimator that is
 * moved to the frame time on each draw, rather than running by itself. The reel bitmaps are static
 * fields shared by instances and are loaded and recycled under the base class's create-record
 * calls.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

public class TksVideotapeFramePart extends AbsTouchAnimPart {
    public TksVideotapeFramePart(Context context, long startTime) {
        super(context, startTime);

        // Bitmaps load only when the record call returns true. Otherwise this instance draws with
        // the static bitmaps already loaded, or skips them if they are null.
        if(addCreateObjectRecord(TksVideotapeFramePart.class)){
            reelLeftBitmap = getImageFromAssets(framePaths[0]);
            reelRightBitmap = getImageFromAssets(framePaths[1]);
        }

        // Alpha ramps 0→255→0 over 1000 ms and repeats forever in reverse. The listener copies
        // each value into circlePaint, so setting the play time in onDraw sets the dot's alpha.
        blinkAnimator = ValueAnimator.ofInt(0, 255, 0);
        blinkAnimator.setDuration(1000);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circlePaint.setAlpha((Integer)animation.getAnimatedValue());
            }
        });


    }
    private Paint shaderPaint = new Paint();
    private Paint leftPaint = new Paint();
    private Paint rightPaint = new Paint();
    private Paint circlePaint = new Paint();
    ValueAnimator blinkAnimator;

    @Override
    public void onDraw(Canvas canvas, long time) {

        // The gradient radius is the full canvas diagonal, so a corner sits at 0.5 of it. For
        // example, on 1080x1920 the radius is about 2203 and the corners are about 1101 from the
        // center. Between stops 0 and 0.56 the color moves from transparent to black, so the
        // corners reach about 89% of the way to black.
        float radius = (float) Math.sqrt(canvas.getWidth() * canvas.getWidth() + canvas.getHeight() * canvas.getHeight());
        Shader shader = new RadialGradient(canvas.getWidth()/2f, canvas.getHeight()/2f, radius, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK}, new float[]{0f, 0f, 0.56f}, Shader.TileMode.CLAMP);
        shaderPaint.setShader(shader);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), shaderPaint);

        if (reelLeftBitmap != null) {

            // The left reel is drawn near the bottom-left: 75 relative units in, with its top 115
            // units above the bottom. The full bitmap is scaled into a 100x40 box.
            float bitmapLeft = getIValueFromRelative(75);
            float bitmapTop = canvas.getHeight()-getIValueFromRelative(115);

            leftPaint.setAntiAlias(true);

            Rect src = new Rect(0, 0, reelLeftBitmap.getWidth(), reelLeftBitmap.getHeight());

            RectF des = new RectF(bitmapLeft, bitmapTop, bitmapLeft+getIValueFromRelative(100), bitmapTop+getIValueFromRelative(40));
            canvas.drawBitmap(reelLeftBitmap, src, des, leftPaint);
        }
        if (reelRightBitmap != null) {

            // The right reel sits 175 relative units in from the right edge and 65 from the top,
            // scaled into an 80x35 box.
            float bitmapLeft = canvas.getWidth()-getIValueFromRelative(50) - getIValueFromRelative(125);
            float bitmapTop = getIValueFromRelative(65);

            rightPaint.setAntiAlias(true);

            Rect src = new Rect(0, 0, reelRightBitmap.getWidth(), reelRightBitmap.getHeight());

            RectF des = new RectF(bitmapLeft, bitmapTop, bitmapLeft+getIValueFromRelative(80), bitmapTop+getIValueFromRelative(35));
            canvas.drawBitmap(reelRightBitmap, src, des, rightPaint);
        }


        // This puts the dot's center 68 relative units from the right edge and 82 from the top. It
        // has a radius of 17, so it sits beside the right reel.
        float cx = canvas.getWidth()-getIValueFromRelative(50) - getIValueFromRelative(35) + getIValueFromRelative(17);
        float cy = getIValueFromRelative(65) + getIValueFromRelative(17);

        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);
        // The raw frame time drives the blink, not the time since startTime, so each draw gets a
        // repeatable alpha with no animator thread.
        blinkAnimator.setCurrentPlayTime(time);
        canvas.drawCircle(cx, cy, getIValueFromRelative(17), circlePaint);

        Paint paint2 = new Paint();

        // corner brackets: vertical edges at left/right, horizontal arms end at lineEndLeft/lineEndRight
        float left,right,lineEndLeft,lineEndRight,topY,topY2,bottomY,bottomY2;
        // Integer division gives 0 only when the canvas is narrower than it is tall. For example,
        // 1080/1920 is 0 and takes the shorter 120/121 brackets, while 1920/1080 and square
        // canvases give 1 and take the 220/221 ones.
        if(canvas.getWidth()/canvas.getHeight()<1){
            left = getIValueFromRelative(35);
            right = canvas.getWidth()-getIValueFromRelative(35);

            lineEndLeft = getIValueFromRelative(120);
            lineEndRight = canvas.getWidth()-getIValueFromRelative(120);

            topY = getIValueFromRelative(43);
            topY2 = getIValueFromRelative(121);
            bottomY = canvas.getHeight()-getIValueFromRelative(43);
            bottomY2 = canvas.getHeight()-getIValueFromRelative(121);
        }else{
            left = getIValueFromRelative(35);
            right = canvas.getWidth() - getIValueFromRelative(35);

            lineEndLeft = getIValueFromRelative(220);
            lineEndRight = canvas.getWidth() - getIValueFromRelative(220);

            topY = getIValueFromRelative(43);
            topY2 = getIValueFromRelative(221);
            bottomY = canvas.getHeight() - getIValueFromRelative(43);
            bottomY2 = canvas.getHeight() - getIValueFromRelative(221);
        }

        // drawLines reads four values per segment, so these are eight segments: two per corner.
        // Each pair shares its corner point to form an L.
        float[] points = new float[] {
                left, topY, lineEndLeft, topY,
                left, topY, left, topY2,
                right, topY, lineEndRight, topY,
                right, topY, right, topY2,
                left, bottomY, lineEndLeft, bottomY,
                left, bottomY, left, bottomY2,
                right, bottomY, lineEndRight, bottomY,
                right, bottomY, right, bottomY2
        };
        paint2.setColor(Color.WHITE);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL_AND_STROKE);
        paint2.setStrokeWidth(getIValueFromRelative(5));
        canvas.drawLines(points, paint2);

        long curTime = time-startTime;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getIValueFromRelative(40));
        paint.setColor(Color.WHITE);
        long msel = curTime;
        // The last field holds hundredths of a second, not milliseconds. For example, 3725430 ms
        // gives hundredths 43, seconds 5, minutes 2 and hours 1, shown as 01:02:05:43.
        int ms =  (int)((msel/10) %100);
        msel /= 1000;

        int sec = (int)(msel  %60);
        msel /=  60;

        int min = (int)(msel  %60);
        msel /=  60;

        // Hours are not wrapped, so they can grow past 99 and widen the text.
        int hour = (int)msel;
        String timeText = String.format("%02d:%02d:%02d:%02d",hour,min,sec,ms);

        // The text is centered across the width using its measured length. Its baseline sits 53
        // relative units above the bottom.
        canvas.drawText(timeText, canvas.getWidth() / 2 - paint.measureText(timeText) / 2.0f, canvas.getHeight()-getIValueFromRelative(53), paint);

        // The inherited drawing runs after the overlays, so anything it draws lands on top of
        // them.
        super.onDraw(canvas, time);
    }

    @Override
    protected void onTouch(float x, float y, long time) {

    }

    private static String[] framePaths = new String[]{
            "frame/tks_videotape/01.webp",
            "frame/tks_videotape/02.webp",
            "frame/tks_videotape/03.webp"};
    private static Bitmap reelLeftBitmap;
    private static Bitmap reelRightBitmap;

    /**
     * Both reels are recycled and set to null only when the record call returns true. The null and
     * isRecycled checks make a repeat call do nothing.
     */
    @Override
    public void onRelease() {
        if(delCreateObjectRecord(TksVideotapeFramePart.class)){
            if (reelLeftBitmap != null&&!reelLeftBitmap.isRecycled()){
                reelLeftBitmap.recycle();
                reelLeftBitmap=null;
            }
            if (reelRightBitmap != null&&!reelRightBitmap.isRecycled()){
                reelRightBitmap.recycle();
                reelRightBitmap=null;
            }
        }
    }

    @Override
    public int hashCode() {
        return "TksVideotapeFramePart".hashCode();
    }
}
