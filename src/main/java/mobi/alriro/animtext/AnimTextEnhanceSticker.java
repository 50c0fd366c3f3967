/*
 * A video sticker that draws a text string with per-character animation during a start–end time
 * window. setTextContext measures the text with a TextDrawer and splits it into one CharAnim per
 * character, positioned from the drawer's glyph rectangles. It hands them to an AnimText instance,
 * which owns the timing and does the drawing. Style setters store each value and push it to every
 * CharAnim, so changeTextContext can rebuild the characters and reapply the stored style. The draw
 * methods split the sticker matrix into translation, uniform scale and rotation. createMemento and
 * restoreFromMemento save and rebuild the sticker, and restore must call setTextContext before any
 * setter, because those setters dereference animText and textDrawer.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.animtext.mementos.AnimTextStickerMemento;
import mobi.alriro.animtext.mementos.AnimTextType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class AnimTextEnhanceSticker extends TouchVideoSticker {
    /**
     * Holds the CharAnim list plus start, end and duration, and draws them; changeAnimation swaps
     * it for a fresh instance.
     */
    private AnimText animText;
    private CharSequence charSequence;
    // 文字样式属性
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    /**
     * Style fields are the source of truth: CharAnims rebuilt by changeTextContext start from
     * TextDrawer defaults, so these values are pushed back onto them afterwards.
     */
    private int textColor = Color.WHITE, shadowColor = Color.WHITE, borderColor = Color.WHITE;
    /**
     * Default shadow radius of 2dp is converted with the global PlayerSettings.context at
     * construction, not with the constructor's context.
     */
    private float radiusShadow = DensityUtil.dip2px(PlayerSettings.context, 2);
    private boolean isUseBorder;
    private Typeface typeface;
    /**
     * Padding of 8dp added on every side of the content rect, used both for clipping and for the
     * dashed frame and its button positions.
     */
    private int offset;
    /**
     * Created only by setTextContext; changeTextContext, getWidth, getHeight, setTypeface and
     * updateCharSize all dereference it, so setTextContext must run first.
     */
    private TextDrawer textDrawer;

    /**
     * dip1 is the frame stroke width; dip2 is both the dash length and the gap of the frame.
     */
    private int dip1;
    private int dip2;
    private int roundPx;
    public AnimTextEnhanceSticker(Context context) {
        super(context);
        // Density conversions are done once here instead of on every frame.
        offset=DensityUtil.dip2px(context,8);
        dip1=DensityUtil.dip2px(context,1);
        dip2=DensityUtil.dip2px(context,2);
        roundPx=DensityUtil.dip2px(context,10);
    }


    /**
     * Builds the drawer at a fixed 30dp text size, instantiates the requested animation class
     * (null means DefaultAnimText), then creates one CharAnim per character and lets the animation
     * lay them out over the content size.
     */
    public void setTextContext(CharSequence charSequence, Class<? extends AnimText> animText) {
        this.charSequence = charSequence;
        if (charSequence != null) {
            textDrawer = new TextDrawer(context,charSequence.toString());
            textDrawer.setTextSize(DensityUtil.dip2px(PlayerSettings.context, 30));
            Rect[] drawTextRects = textDrawer.getDrawTextRects();
            Rect[] boundsTextRects = textDrawer.getBoundsTextRects();
            //将text切割为char
            java.util.List<CharSequence> chars=new ArrayList<CharSequence>();
            // Newlines are dropped and the characters of every line are flattened into one list,
            // so index i lines up with the i-th glyph rectangle the drawer reports.
            String[] charsAll=charSequence.toString().split("\n");
            for(String item:charsAll){
                CharSequence[] cs= TextDrawer.StringToArray(item);
                for(CharSequence c:cs){
                    chars.add(c);
                }
            }
            // newInstance needs an accessible no-argument constructor; if it throws, the exception
            // is only printed and this.animText keeps whatever value it had before.
            try {
                if (animText != null) {
                    this.animText = animText.newInstance();
                } else {
                    this.animText = new DefaultAnimText();
                }
            } catch (InstantiationException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            }
            Rect rectContent = textDrawer.getContentRect();
            // Stops at the shorter of the glyph rects and the character list, so a count mismatch
            // drops trailing entries instead of indexing past the list.
            for (int i = 0; i < drawTextRects.length; i++) {
                if (i >= chars.size()) {
                    break;
                }
                CharAnim temp = new CharAnim(chars.get(i), this.animText);
                // The offset is the glyph's draw rect minus its bounds rect, e.g. draw left 40 and
                // bounds left 36 give x = 4; alpha, color and size are seeded from the drawer's
                // current paint.
                int deltaW = drawTextRects[i].left - boundsTextRects[i].left;
                int deltaH = drawTextRects[i].top - boundsTextRects[i].top;
                temp.setX(deltaW);
                temp.setY(deltaH);
                temp.setAlpha(textDrawer.getTextAlpha());
                temp.setColor(textDrawer.getTextColor());
                temp.setSize(textDrawer.getTextSize());
                this.animText.addCharAnim(temp);
            }
            this.animText.initAnimText(rectContent.width(), rectContent.height());
        }
    }

    /**
     * Rebuilds the characters in the existing drawer and animation after a text change, keeping
     * the animation class and its times. It needs setTextContext to have run, and it returns
     * without rebuilding when the text is null.
     */
    public void changeTextContext(CharSequence charSequence) {
        this.charSequence = charSequence;
        if (charSequence != null) {
            textDrawer.setText(charSequence.toString());
            Rect[] drawTextRects = textDrawer.getDrawTextRects();
            Rect[] boundsTextRects = textDrawer.getBoundsTextRects();
            //将text切割为char
            java.util.List<CharSequence> chars=new ArrayList<CharSequence>();
            String[] charsAll=charSequence.toString().split("\n");
            for(String item:charsAll){
                CharSequence[] cs= TextDrawer.StringToArray(item);
                for(CharSequence c:cs){
                    chars.add(c);
                }
            }
            Rect rectContent = textDrawer.getContentRect();
            // Old CharAnims are discarded so the list matches the new text length exactly.
            animText.clearCharAnim();
            for (int i = 0; i < drawTextRects.length; i++) {
                if (i >= chars.size()) {
                    break;
                }
                CharAnim temp = new CharAnim(chars.get(i), animText);
                int deltaW = drawTextRects[i].left - boundsTextRects[i].left;
                int deltaH = drawTextRects[i].top - boundsTextRects[i].top;
                temp.setX(deltaW);
                temp.setY(deltaH);
                temp.setAlpha(textDrawer.getTextAlpha());
                temp.setColor(textDrawer.getTextColor());
                temp.setSize(textDrawer.getTextSize());
                animText.addCharAnim(temp);
            }
            animText.initAnimText(rectContent.width(), rectContent.height());
            // The fresh CharAnims carry only drawer defaults, so every stored style value is
            // reapplied; setTypeface also runs updateCharSize, because a new font moves the glyph
            // rects.
            setShadowColor(shadowColor);
            setTextColor(textColor);
            setRadiusShadow(radiusShadow);
            setUseBorder(isUseBorder);
            setBorderColor(borderColor);
            setTypeface(typeface);
            setPaintShadowLayer(shadowAlign);
        }
    }

    /**
     * Replaces the animation class and rebuilds the characters on it. It then pushes the current
     * start time to the new instance and picks an end time from the animation's suggested length,
     * capped by the remaining clip time.
     */
    public void changeAnimation(Class<? extends AnimText> animClass,long row_videoClipDuration) {
            try {
                    animText =animClass.newInstance();
            } catch (InstantiationException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            }
            changeTextContext(charSequence);
            // A new AnimText knows nothing of the sticker's times, so the start time is set again
            // to reach it.
            setStartTime(startTime);
            long showTime=animText.getSuggestedTime();
            // Example: start 2000, clip length 5000, suggested 4000; only 3000 remain, so showTime
            // becomes 3000 and the candidate end is 5000.
            if(row_videoClipDuration-startTime<showTime){
                    showTime=(int) (row_videoClipDuration-startTime) ;
            }
            // The window is only lengthened, never shortened: a longer candidate goes through
            // setEndTime, and otherwise the old end and duration are copied onto the new
            // animation.
            if(startTime+showTime>getEndTime()){//如果新时间大于原来的
                setEndTime(startTime +showTime);
            }else{
                animText.setEndTime(endTime);
                animText.setDuration(endTime - startTime);
            }
    }

    /**
     * Recomputes only each existing CharAnim's x/y offset from the drawer's current rects, leaving
     * color, size and animation state alone, then re-runs layout over the new content size.
     */
    private void updateCharSize() {
        Rect[] drawTextRects = textDrawer.getDrawTextRects();
        Rect[] boundsTextRects = textDrawer.getBoundsTextRects();
        Rect rectContent = textDrawer.getContentRect();
        for (int i = 0; i < drawTextRects.length; i++) {
            if (i >= animText.getCharSize()) {
                break;
            }
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            int deltaW = drawTextRects[i].left - boundsTextRects[i].left;
            int deltaH = drawTextRects[i].top - boundsTextRects[i].top;
            charAnim.setX(deltaW);
            charAnim.setY(deltaH);
        }
        animText.initAnimText(rectContent.width(), rectContent.height());
    }

    /**
     * Alignment changes the glyph positions, so the whole character list is rebuilt through
     * changeTextContext.
     */
    public void setTextAlign(TextDrawer.TEXTALIGN textalign) {
        textDrawer.setTextAlign(textalign);
        changeTextContext(charSequence);
    }
    public TextDrawer.TEXTALIGN getTextAlign(){
        return textDrawer.getTextAlign();
    }

    /**
     * Draws the animated text for the given time, then the dashed frame and its two buttons when
     * isShowBorder is set.
     */
    @Override
    public void draw(Canvas canvas,long row_videoClipDuration) {
        // Nothing is drawn outside the window; both ends count as inside.
        if(startTime>row_videoClipDuration||row_videoClipDuration>endTime){
            return;
        }
        Matrix mShowMatrix;
        // While the sticker is being moved, the previously recorded location's matrix is used
        // instead of the one computed for this time.
        if(isChangeLocation){
            StickerShowState lastStickerShowState=getPreviousStickerLocation(row_videoClipDuration);
            mShowMatrix =lastStickerShowState.matrix;
        }else{
            mShowMatrix =getShowMatrix(row_videoClipDuration);
        }

        // The matrix is split into parts: the mapped origin gives the translation, and
        // sqrt(scaleX² + skewY²) gives the scale, e.g. a 90° turn at scale 2 has scaleX 0 and
        // skewY 2, giving 2.
        float[] values1 = new float[9];
        mShowMatrix.getValues(values1);
        float[] pointText = new float[]{0,0};
        mShowMatrix.mapPoints(pointText);
        float scaleX=values1[Matrix.MSCALE_X], skewY= values1[Matrix.MSKEW_Y];
        float realScale= (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
        // For a rotation by θ the MSKEW_X entry is −s·sinθ, so atan2 yields −θ in whole degrees
        // and the canvas is rotated by its negation; e.g. θ = 30 gives −30 and rotate(30). Skew
        // and unequal axis scales are lost.
        float ancleRotate = Math.round(Math.atan2(values1[Matrix.MSKEW_X], values1[Matrix.MSCALE_X]) * (180 / Math.PI));



        int saveCount=canvas.save();
        canvas.translate(pointText[0],pointText[1]);
        canvas.scale(realScale, realScale, 0, 0);
        canvas.rotate(-ancleRotate, 0, 0);
        // Clipping uses the content size plus offset in the sticker's local, unrotated
        // coordinates.
        if(animText.isClip){
            canvas.clipRect(-offset,-offset,getWidth()+offset,getHeight()+offset);
        }
        animText.onDraw(canvas,row_videoClipDuration);
        // The transform is undone before the frame is drawn, because drawBorder maps its corners
        // through the matrix itself.
        canvas.restoreToCount(saveCount);
        if (isShowBorder) {
            drawBorder(canvas,mShowMatrix,getWidth(),getHeight());
        }
    }

    /**
     * Maps the padded content corners to screen space and draws a dashed white outline, then
     * places the delete icon on the top-right corner and the move icon on the bottom-right.
     */
    @Override
    protected void drawBorder(Canvas canvas, Matrix matrix, int width, int height) {
        points[0] = -offset;
        points[1] = -offset;
        points[2] = width+offset;
        points[3] = -offset;
        points[4] = width+offset;
        points[5] = height+offset;
        points[6] = -offset;
        points[7] = height+offset;
        matrix.mapPoints(points);
        paint.setPathEffect(new DashPathEffect(new float[]{dip2, dip2}, 0));
        // The paint is shared with other drawing, so its stroke width, color and style are saved
        // and restored, and its dash effect is cleared.
        float temp= paint.getStrokeWidth();
        int temp2=paint.getColor();
        Paint.Style temp3= paint.getStyle();
        paint.setStrokeWidth(dip1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        Path path=new Path();
        path.moveTo(points[0],points[1]);
        path.lineTo(points[2],points[3]);
        path.lineTo(points[4],points[5]);
        path.lineTo(points[6],points[7]);
        path.lineTo(points[0],points[1]);
        canvas.drawPath(path,paint);
        paint.setStrokeWidth(temp);
        paint.setColor(temp2);
        paint.setStyle(temp3);
        paint.setPathEffect(null);

        Drawable icon = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable iconDel = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        int fixbtnsize=DensityUtil.dip2px(context,24);
        // The button rects are 24dp squares centered on the mapped corners and stored in the
        // fields, so they follow the sticker's current position, scale and rotation each time the
        // frame is drawn.
        btnCancelRect.set((int)points[2]-fixbtnsize/2, (int)points[3]-fixbtnsize/2, (int)points[2]+fixbtnsize/2, (int)points[3]+fixbtnsize/2);
        btnCtrlRect.set((int)points[4]-fixbtnsize/2, (int)points[5]-fixbtnsize/2, (int)points[4]+fixbtnsize/2, (int)points[5]+fixbtnsize/2);
        icon.setBounds(btnCtrlRect);
        icon.draw(canvas);
        iconDel.setBounds(btnCancelRect);
        iconDel.draw(canvas);
    }

    /**
     * Renders into an output canvas of a different size, without the frame.
     */
    @Override
    public void drawInBitmapCanvas(Canvas canvas, long row_videoClipDuration) {
        if(startTime>row_videoClipDuration||row_videoClipDuration>endTime){
            return;
        }
        // The matrix is copied so that the output scaling does not change the matrix returned by
        // getShowMatrix.
        Matrix mShowMatrix=new Matrix(getShowMatrix(row_videoClipDuration));
        //按输出画布尺寸缩放
        float s=(float) canvas.getWidth()/canvasWidth;
        mShowMatrix.postScale(s,s);


        float[] values1 = new float[9];
        mShowMatrix.getValues(values1);
        float[] pointText = new float[]{0,0};
        mShowMatrix.mapPoints(pointText);
        float scaleX=values1[Matrix.MSCALE_X], skewY= values1[Matrix.MSKEW_Y];
        float realScale= (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
        float ancleRotate = Math.round(Math.atan2(values1[Matrix.MSKEW_X], values1[Matrix.MSCALE_X]) * (180 / Math.PI));



        int saveCount=canvas.save();
        canvas.translate(pointText[0],pointText[1]);
        canvas.scale(realScale, realScale, 0, 0);
        canvas.rotate(-ancleRotate, 0, 0);
        if(animText.isClip){
            canvas.clipRect(-offset,-offset,getWidth()+offset,getHeight()+offset);
        }
        animText.onDraw(canvas,row_videoClipDuration);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Each style setter stores the value, then pushes it to every CharAnim that exists at that
     * moment; CharAnims created later get it only when changeTextContext reapplies it.
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowalign) {
        this.shadowAlign = shadowalign;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setPaintShadowLayer(shadowalign);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setColor(textColor);
        }
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setShadowColor(shadowColor);
        }
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setRadiusShadow(radiusShadow);
        }
    }

    /**
     * The drawer gets the typeface first so updateCharSize measures glyph rects with the new font;
     * a null typeface is passed through as well.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textDrawer.setTypeface(typeface);
        updateCharSize();
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setTypeface(typeface);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }
    public TextDrawer.SHADOWALIGN getShadowAlign(){
        return shadowAlign;
    }
    public int getTextColor(){
        return  textColor;
    }
    public int getShadowColor(){
        return shadowColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setBorderColor(borderColor);
        }
    }
    public int getBorderColor(){
        return  borderColor;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setUseBorder(isUseBorder);
        }
    }
    /**
     * Asks the animation to reset every character to its default state, using the animation's own
     * rule for what that state is.
     */
    public void showDefaultCharAnim() {
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(charAnim);
        }
    }
    public CharSequence getCharSequence(){
        return charSequence;
    }
    public float getRadiusShadow(){
        return radiusShadow;
    }
    public AnimText getAnimText() {
        return animText;
    }

    /**
     * Swaps the animation without moving CharAnims to it or setting its times; changeAnimation
     * does both.
     */
    public void setAnimText(AnimText animText) {
        this.animText = animText;
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    public void setTextDrawer(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }

    /**
     * Size comes from the drawer's content rect each time, so it changes with text, font and
     * alignment; clipping and the frame rely on it.
     */
    @Override
    public int getWidth() {
        return textDrawer.getContentRect().width();
    }

    @Override
    public int getHeight() {
        return textDrawer.getContentRect().height();
    }

    /**
     * Times are mirrored onto the animation so its progress matches the sticker's window.
     */
    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        animText.setStartTime(startTime);
    }

    /**
     * Duration uses the current startTime, so the start must be set before the end, e.g. start
     * 1000 and end 4000 give 3000.
     */
    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
        animText.setDuration(endTime - startTime);
    }

    /**
     * Copies the base sticker state, location list, touch path, text and style into a memento. The
     * font is stored by name and the animation by enum type.
     */
    @Override
    public AnimTextStickerMemento createMemento() {
        AnimTextStickerMemento destData=new AnimTextStickerMemento();
        destData.setStartTime(startTime);
        destData.setEndTime(endTime);
        destData.setCanvasWidth(canvasWidth);
        destData.setCanvasHeight(canvasHeight);
        destData.setTouchType(touchType);
        destData.setImageType(imageType);
        destData.setSrcFilePath(srcFilePath);
        for(StickerShowState stickerShowState:locationList){
            destData.addLocationMemento(stickerShowState.createMemento());
        }
        if(touchPathMap!=null){
            for (Map.Entry<Long, PointF> entry: touchPathMap.entrySet()){
                destData.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }
        if(charSequence!=null){
            destData.setCharSequence(charSequence.toString());
        }
        destData.setShadowAlign(shadowAlign);
        destData.setAlign(getTextAlign());
        destData.setTextColor(textColor);
        destData.setShadowColor(shadowColor);
        destData.setBorderColor(borderColor);
        destData.setRadiusShadow(radiusShadow);
        destData.setUseBorder(isUseBorder);
        FontManager fontxmlmanager= FontManager.getInstance();
        if(typeface!=null){
            // The font name is taken by index: the typeface's position in InstaTextView's list is
            // looked up at the same position in FontManager, so the two lists must share order. An
            // unknown or null typeface is saved as "Default".
            int index=(InstaTextView.getTfList().indexOf(typeface));
            if(index!=-1){
                destData.setFontName(fontxmlmanager.getRes(index).getName());
            }else{
                destData.setFontName("Default");
            }
            Log.i("MyData", "createMemento " + destData.getFontName() + " index " + index+" type "+typeface);
        }else{
            destData.setFontName("Default");
        }

        // The first matching instanceof wins; an animation matching none of these leaves the type
        // unset, which restore treats as DEFAULT.
        if(animText instanceof DefaultAnimText){
            destData.setAnimTextType(AnimTextType.DEFAULT);
        }else if(animText instanceof FaderAnimText){
            destData.setAnimTextType(AnimTextType.FADER);
        }else if(animText instanceof FallAnimText){
            destData.setAnimTextType(AnimTextType.FALL);
        }else if(animText instanceof HorTranAnimText){
            destData.setAnimTextType(AnimTextType.HOR_TRAN);
        }else if(animText instanceof JumpAnimText){
            destData.setAnimTextType(AnimTextType.JUMP);
        }else if(animText instanceof RevealAnimText){
            destData.setAnimTextType(AnimTextType.REVEAL);
        }else if(animText instanceof SlideAdmissionAnimText){
            destData.setAnimTextType(AnimTextType.SLIDE_ADMISSION);
        }else if(animText instanceof LeftRigthSlideAdmissionAnimText){
            destData.setAnimTextType(AnimTextType.LEFT_RIGHT_SLIDE_ADMISSION);
        }else if(animText instanceof RightInLeftOutAnimText){
            destData.setAnimTextType(AnimTextType.RIGHT_IN);
        }else if(animText instanceof VerTranAnimText){
            destData.setAnimTextType(AnimTextType.VER_TRAN);
        } else if(animText instanceof PopUpAnimText){
            destData.setAnimTextType(AnimTextType.POPUP);
        } else if(animText instanceof SkewAnimText){
            destData.setAnimTextType(AnimTextType.SKEW);
        } else if(animText instanceof HypercolorAnimText){
            destData.setAnimTextType(AnimTextType.COLOR);
        } else if(animText instanceof ZoomAnimText){
            destData.setAnimTextType(AnimTextType.ZOOM);
        } else if(animText instanceof Camera3DAnimText){
            destData.setAnimTextType(AnimTextType.CAMERA_3D);
        } else if(animText instanceof LeftEntry2AnimText){
            destData.setAnimTextType(AnimTextType.LEFT_ENTRY);
        } else if(animText instanceof ShakeAnimText){
            destData.setAnimTextType(AnimTextType.SHAKE);
        }
        return destData;
    }

    /**
     * Rebuilds this sticker from an AnimTextStickerMemento; any other memento type is ignored.
     */
    @Override
    public void restoreFromMemento(ObjectMemento srcData) {
        if(srcData instanceof AnimTextStickerMemento){
            AnimTextStickerMemento animTextStickerMemento=(AnimTextStickerMemento)srcData;
            canvasWidth=animTextStickerMemento.getCanvasWidth();
            canvasHeight=animTextStickerMemento.getCanvasHeight();
            touchType=animTextStickerMemento.getTouchType();
            imageType=animTextStickerMemento.getImageType();
            srcFilePath=animTextStickerMemento.getSrcFilePath();

            java.util.List<StickerShowStateMemento> stickerShowStateMementos=animTextStickerMemento.getLocationMementos();
            // Locations and touch points are cleared before refilling, so restoring replaces the
            // old state instead of merging into it.
            locationList.clear();
            for(StickerShowStateMemento stickerShowStateMemento :stickerShowStateMementos){
                StickerShowState stickerShowState=new StickerShowState();
                stickerShowState.restoreFromMemento(stickerShowStateMemento);
                locationList.add(stickerShowState);
            }

            touchPathMap.clear();
            if(animTextStickerMemento.getStickerPoints()!=null){
                for(TouchVideoStickerMemento.StickerPoint stickerPoint:animTextStickerMemento.getStickerPoints()){
                    touchPathMap.put(stickerPoint.time,new PointF(stickerPoint.x,stickerPoint.y));
                }
            }

            // A type not covered by the switch leaves anim null, and setTextContext then falls
            // back to DefaultAnimText, the same as a missing type.
            Class<? extends AnimText> anim=null;
            if(animTextStickerMemento.getAnimTextType()!=null){
                switch(animTextStickerMemento.getAnimTextType()){
                    case DEFAULT:
                        anim=DefaultAnimText.class;
                        break;
                    case FADER:
                        anim= FaderAnimText.class;
                        break;
                    case FALL:
                        anim= FallAnimText.class;
                        break;
                    case HOR_TRAN:
                        anim= HorTranAnimText.class;
                        break;
                    case JUMP:
                        anim= JumpAnimText.class;
                        break;
                    case REVEAL:
                        anim= RevealAnimText.class;
                        break;
                    case SLIDE_ADMISSION:
                        anim= SlideAdmissionAnimText.class;
                        break;
                    case LEFT_RIGHT_SLIDE_ADMISSION:
                        anim= LeftRigthSlideAdmissionAnimText.class;
                        break;
                    case RIGHT_IN:
                        anim= RightInLeftOutAnimText.class;
                        break;
                    case VER_TRAN:
                        anim= VerTranAnimText.class;
                        break;
                    case POPUP:
                        anim= PopUpAnimText.class;
                        break;
                    case SKEW:
                        anim= SkewAnimText.class;
                        break;
                    case COLOR:
                        anim= HypercolorAnimText.class;
                        break;
                    case ZOOM:
                        anim= ZoomAnimText.class;
                        break;
                    case CAMERA_3D:
                        anim= Camera3DAnimText.class;
                        break;
                    case LEFT_ENTRY:
                        anim= LeftEntry2AnimText.class;
                        break;
                    case SHAKE:
                        anim= ShakeAnimText.class;
                        break;
                }
            }else{
                anim=DefaultAnimText.class;
            }


            // Order matters: setTextContext creates the drawer and animation the later calls use,
            // and the start time is set before the end time so the duration is computed from the
            // restored start.
            setTextContext(animTextStickerMemento.getCharSequence(),anim);
            setStartTime(animTextStickerMemento.getStartTime());
            setEndTime(animTextStickerMemento.getEndTime());
            FontManager fontxmlmanager= FontManager.getInstance();
            String fontName=animTextStickerMemento.getFontName();
            // A missing or "Default" name keeps the drawer's current typeface; otherwise the
            // name's FontManager index selects the InstaTextView typeface, and only when the index
            // is within that list.
            if(fontName==null||fontName.equals("Default")){
            }else{
                FontRes fontRes=(FontRes)fontxmlmanager.getRes(fontName);
                if(fontRes!=null){
                    int index=fontxmlmanager.indexOf(fontRes);
                    if(index!=-1){
                        if(index<InstaTextView.getTfList().size()){
                            setTypeface((Typeface) (InstaTextView.getTfList().get(index)));
                        }
                    }
                }
            }
            setPaintShadowLayer(animTextStickerMemento.getShadowAlign());
            // setTextAlign rebuilds the characters and reapplies the style fields held at that
            // moment; the setters after it then overwrite those values with the memento's.
            setTextAlign(animTextStickerMemento.getAlign());
            setTextColor(animTextStickerMemento.getTextColor());
            setShadowColor(animTextStickerMemento.getShadowColor());
            setBorderColor(animTextStickerMemento.getBorderColor());
            setRadiusShadow(animTextStickerMemento.getRadiusShadow());
            setUseBorder(animTextStickerMemento.isUseBorder());

        }
    }


}
