/*
 * Draws an animated frame overlay of four coloured hanging ornaments and a stream of small falling
 * pieces, all built from bitmaps in static arrays that every instance of the class shares. The
 * first touch creates the four ornaments, and each ornament bobs up and down forever. Touches then
 * add falling pieces in batches, at most one batch per tenth of the animation duration. onDraw
 * lets the base class paint the images and then draws a vertical line from the top edge down to
 * each ornament. onRelease frees the shared bitmaps only when delCreateObjectRecord reports true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class NyDateFramePart extends AbsTouchAnimPart {
    /**
     * Index i here selects both the bitmap and the line colour of ornament i, so the four entries
     * line up with the four colour branches in onDraw.
     */
    private static String[] largeFramePaths = new String[]{//大动态
            "frame/ny_date/01.webp",
            "frame/ny_date/02.webp",
            "frame/ny_date/03.webp",
            "frame/ny_date/04.webp",
    };
    private static String[] smallFramePaths = new String[]{//小动态
            "frame/ny_date/001.webp",
            "frame/ny_date/002.webp",
            "frame/ny_date/003.webp",
            "frame/ny_date/004.webp",
            "frame/ny_date/005.webp",
    };
    /**
     * These arrays are static, so every instance draws from the same bitmaps, and onRelease must
     * not recycle them while another instance still uses them.
     */
    private static Bitmap[] largeBitmaps = new Bitmap[largeFramePaths.length];
    private static Bitmap[] smallBitmaps = new Bitmap[smallFramePaths.length];
    private Paint linePaint;
    /**
     * Stroke width in canvas units, derived from 10 units of a 1080-wide design in onTouch.
     */
    private int lineWidth;

    public NyDateFramePart(Context context, long startTime) {
        super(context, startTime);
        // The assets are decoded only when addCreateObjectRecord returns true; otherwise this
        // instance reuses the bitmaps already loaded into the static arrays.
        if(addCreateObjectRecord(NyDateFramePart.class)){
            for (int i = 0; i < largeFramePaths.length; i++) {//先初始化所有的粒子
                largeBitmaps[i] = getImageFromAssets(largeFramePaths[i]);
            }
            for (int i = 0; i < smallFramePaths.length; i++) {//先初始化所有的粒子
                smallBitmaps[i] = getImageFromAssets(smallFramePaths[i]);
            }
        }

        linePaint=new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Recomputed on every touch so it follows the current canvasWidth, e.g. a canvasWidth of
        // 720 gives round(720*10/1080) = 7.
        lineWidth=scaleToCanvas(10);
        // The first touch creates one ornament per large bitmap plus a first batch of five falling
        // pieces, and it stamps lastAddTime so the next batch is measured from here.
        if (isFirst) {//如果是首次
            isFirst = false;
            for (int i = 0; i < largeBitmaps.length; i++) {
                addLineImage(0, 0, time - startTime, i);//创建线条
            }
            for (int i = 0; i < 5; i++) {
                addFallingImage(0, 0, time - startTime);//创建其他的飘落物
            }
            lastAddTime = time;
        }
        // A new batch needs a gap larger than duration/10 since the last batch, e.g. more than 300
        // ms when duration is 3000.
        if (Math.abs(time - lastAddTime) > duration/10) {
            for (int i = 0; i < 5; i++) {
                addFallingImage(0, 0, time - startTime);//创建其他的飘落物
            }
            lastAddTime = time;
        }
    }

    /**
     * The x and y parameters are ignored; the position comes from colorIndex alone. The end time
     * of Long.MAX_VALUE keeps the ornament alive for the whole playback.
     */
    private void addLineImage(int x, int y, long startTime, final int colorIndex) {
        if(largeBitmaps ==null){
            return;
        }
        ColorLineImage image = new ColorLineImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        // After onRelease the shared slot is null, so no ornament is added for that index.
        if (largeBitmaps[colorIndex] != null && !largeBitmaps[colorIndex].isRecycled()) {
            bitmaps.add(largeBitmaps[colorIndex]);
            image.setColorIndex(colorIndex);
        } else {
            return;
        }
        image.setImages(bitmaps);
        image.setStartTime(startTime);
        image.setEndTime(Long.MAX_VALUE);

        int drawableWidth = largeBitmaps[colorIndex].getWidth();
        if(PlayerConfig.doubleSizeFrames){
            drawableWidth*=2;//素材宽度加倍
        }
        // The compound assignment truncates back to int, e.g. 101 becomes 131 (131.3) and 100
        // becomes 130.
        drawableWidth*=1.3f;

        // Used only for indices above 3; the four existing ornaments take the explicit branches
        // below.
        float x2 = scaleToCanvas(270f * colorIndex);
        // The bitmap pixel width is treated as design units and scaled like every other 1080-based
        // value.
        float shouWidth = scaleToCanvas(drawableWidth);
        image.setShowWidth(shouWidth);
        // The ornaments are placed around the design centre at 540: index 0 three widths to the
        // left, index 1 one width to the left, index 2 one width to the right less 30 units, and
        // index 3 two widths to the right.
        if(colorIndex==0){
            image.setX(scaleToCanvas(540) - shouWidth*3);
        }else if(colorIndex==1){
            image.setX(scaleToCanvas(540) - shouWidth);
        }else if(colorIndex==2){
            image.setX(scaleToCanvas(540)+shouWidth-scaleToCanvas(30));
        }else if(colorIndex==3){
            image.setX(scaleToCanvas(540)+shouWidth*2);
        }else{
           image.setX(x2);
        }
        image.setAlpha(255);
        final List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator oa2 = null;
        // The y animation runs 0 to peak to 0 and repeats forever (-1 is ValueAnimator.INFINITE)
        // in reverse mode. Indices 1 and 3 start at the peak, so they swing in the opposite phase
        // to 0 and 2.
        if(colorIndex==0){
            oa2 = ObjectAnimator.ofFloat(image, "y", new float[]{0, getIValueFromRelative(106), 0});
            oa2.setDuration(duration);
            oa2.setInterpolator(new LinearInterpolator());
            oa2.setRepeatMode(ValueAnimator.REVERSE);
            oa2.setRepeatCount(-1);
            animators.add(oa2);
        }else if(colorIndex==2){
            oa2 = ObjectAnimator.ofFloat(image, "y", new float[]{0, getIValueFromRelative(76), 0});
            oa2.setDuration(duration);
            oa2.setInterpolator(new LinearInterpolator());
            oa2.setRepeatMode(ValueAnimator.REVERSE);
            oa2.setRepeatCount(-1);
            animators.add(oa2);
        }else if(colorIndex==1 || colorIndex==3){
            oa2 = ObjectAnimator.ofFloat(image, "y", new float[]{ getIValueFromRelative(106), 0,  getIValueFromRelative(106)});
            oa2.setDuration(duration);
            oa2.setInterpolator(new LinearInterpolator());
            oa2.setRepeatMode(ValueAnimator.REVERSE);
            oa2.setRepeatCount(-1);
            animators.add(oa2);
        }

        // The alpha goes from 0 to 255 once over one duration; onDraw copies this alpha onto the
        // ornament's line so the line fades in with it.
        ObjectAnimator oa5 = ObjectAnimator.ofInt(image, "alpha", new int[]{0, 255});
        oa5.setDuration(duration);
        animators.add(oa5);


        image.setAnimators(animators);
        animImages.add(image);
        // These small per-index nudges shift where the line meets each ornament. They are applied
        // only when the line is drawn, not to the image position.
        if(colorIndex==0){
            image.setXOffset(scaleToCanvas(8));
        }else if(colorIndex==1){
            image.setXOffset(scaleToCanvas(5));
        }else if(colorIndex==2){
            image.setXOffset(-scaleToCanvas(15));
        }else if(colorIndex==3){
            image.setXOffset(scaleToCanvas(1));
        }
        image.setYOffset(scaleToCanvas(1));
    }

    /**
     * The x and y parameters are ignored. Each piece gets a random bitmap, horizontal position,
     * size and start delay.
     */
    private void addFallingImage(int x, int y, long startTime) {
        if(smallBitmaps ==null){
            return;
        }
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        final int index = random.nextInt(this.smallBitmaps.length);
        int shouWidth;
        if (smallBitmaps[index] != null && !smallBitmaps[index].isRecycled()) {
            bitmaps.add(smallBitmaps[index]);
        } else {
            return;
        }
        image.setImages(bitmaps);
        // A delay of 0 to 299 ms keeps the five pieces of one batch from starting together.
        startTime += random.nextInt(300);//设置随机延迟
        image.setStartTime(startTime);
        image.setEndTime(startTime + duration);
        float maxX = getIValueFromRelative(1080);
        // Random.nextInt needs maxX to be at least 1, otherwise it throws
        // IllegalArgumentException. The x position is then shifted left by half the width so that
        // rx marks the centre.
        int rx = random.nextInt((int) maxX);
        // The width is 19 plus 0 to 15 relative units.
        shouWidth = getIValueFromRelative(19) + getIValueFromRelative(random.nextInt(16));
        image.setShowWidth(shouWidth);
        image.setX(rx - shouWidth / 2f);

        final List<ValueAnimator> animators = new ArrayList<>();

        // Starting at minus one width puts the piece just above the top edge, and it ends at the
        // bottom edge.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(image, "y", new float[]{-shouWidth, canvasHeight});
        oa2.setDuration(duration);
        animators.add(oa2);

        // The keyframes keep the piece fully opaque for two thirds of the alpha run and fade it in
        // the last third. Over duration/1.5 the fade ends early, e.g. by 2000 ms of a 3000 ms
        // fall.
        ObjectAnimator oa5 = ObjectAnimator.ofInt(image, "alpha", new int[]{255, 255, 255, 0});
        oa5.setDuration((long) (duration / 1.5));//透明度消失快点
        animators.add(oa5);

        ObjectAnimator oa3 = ObjectAnimator.ofFloat(image, "rotate", new float[]{0, 360, 720});
        oa3.setDuration(duration);
        oa3.setInterpolator(new DecelerateInterpolator());
        animators.add(oa3);

        image.setAlpha(255);
        image.setAnimators(animators);
        animImages.add(image);
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        super.onDraw(canvas, time);
        // This is the ratio of the actual canvas to the logical canvas, e.g. 1080/540 = 2. The y
        // values below are scaled by the same factor.
        float scaleX=canvas.getWidth()/canvasWidth;
        final float realLineWidth=lineWidth*scaleX;
        linePaint.setStrokeWidth(realLineWidth);
        for (AnimImage animImage : animImages) {
            if(animImage instanceof ColorLineImage){//线条
                ColorLineImage colorLineImage= (ColorLineImage) animImage;
                // The line's x is the ornament's centre plus its xOffset, less half the stroke so
                // the stroke is centred.
                float lineLeft=colorLineImage.getX()+colorLineImage.getShowWidth()/2f- realLineWidth/2f+colorLineImage.getXOffset();
                float lineBottom=colorLineImage.getY()+colorLineImage.getYOffset();

                float realLeft=lineLeft*scaleX;
                float realBottom=lineBottom*scaleX;
                if(colorLineImage.getColorIndex()==0){
                    // Only the RGB values matter here; the alpha of 0 is replaced at once by the
                    // ornament's current alpha.
                    linePaint.setARGB(0,242,10,83);
                }else if(colorLineImage.getColorIndex()==1){
                    linePaint.setARGB(0,0,207,187);
                }else if(colorLineImage.getColorIndex()==2){
                    linePaint.setARGB(0,0,161,228);
                }else if(colorLineImage.getColorIndex()==3){
                    linePaint.setARGB(0,255,177,30);
                }else{
                    linePaint.setARGB(0,0,0,0);
                }
                linePaint.setAlpha(animImage.getAlpha());
                // The line runs from the top edge of the canvas down to the ornament's current y,
                // so it follows the bobbing animation.
                canvas.drawLine(realLeft,0,realLeft,realBottom,linePaint);
            }
        }
    }
    @Override
    public void onRelease() {
        // The slots are set to null after recycling, so any ornament or falling piece added later
        // is skipped by the null checks.
        if(delCreateObjectRecord(NyDateFramePart.class)){//只有在最后一个对象的时候才释放
            for (Bitmap largeBitmap : largeBitmaps) {
                if (largeBitmap != null && !largeBitmap.isRecycled()) {
                    largeBitmap.recycle();
                }
            }
            for (int i = 0; i < largeBitmaps.length; i++) {
                largeBitmaps[i] = null;
            }
            for (Bitmap smallBitmap : smallBitmaps) {
                if (smallBitmap != null && !smallBitmap.isRecycled()) {
                    smallBitmap.recycle();
                }
            }
            for (int i = 0; i < smallBitmaps.length; i++) {
                smallBitmaps[i] = null;
            }
        }
    }

    /**
     * Maps a value on a 1080-wide design to this canvas, e.g. a canvasWidth of 720 turns 270 into
     * round(720*0.25) = 180.
     */
    public int scaleToCanvas(float x){
        return Math.round(canvasWidth*(x/1080));
    }

    /**
     * Adds the data onDraw needs to paint each ornament's line: its colour index and the x/y
     * nudges for where the line ends.
     */
    class ColorLineImage extends AnimImage {
        private float xOffset;
        private float yOffset;

        public float getColorIndex() {
            return colorIndex;
        }

        public void setColorIndex(float colorIndex) {
            this.colorIndex = colorIndex;
        }

        private float colorIndex;

        public float getYOffset() {
            return yOffset;
        }

        public void setYOffset(float yOffset) {
            this.yOffset = yOffset;
        }

        public ColorLineImage(Context context) {
            super(context);
        }

        public void setXOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public float getXOffset() {
            return xOffset;
        }
    }
    
    @Override
    public int hashCode() {
        // Every instance returns the same constant, so all instances share one hash bucket.
        return "NyDataFramePart".hashCode();
    }
}
