/*
 * Draws a text sticker on a video timeline, with each character animated on its own.
 * setTextContext lays the text out with a TextDrawer and splits it into characters line by line.
 * It pairs each character, by index, with a draw rectangle and stores the result as a CharAnim
 * inside an AnimText. Style setters push a value into every current CharAnim and also keep a copy
 * in a field, so changeTextContext can reapply the copies after it rebuilds the characters. draw
 * and drawInBitmapCanvas reduce the sticker's show matrix to a translation, a uniform scale and a
 * rotation, then let the AnimText paint at the given timestamp. The memento methods map the
 * animation class to and from an AnimTextType, and setTextContext must run before the setters
 * because they dereference animText and textDrawer.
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

import java.util.ArrayList;
import java.util.Iterator;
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

/**
 * 单个字符动画
 */
public class AnimTextSticker extends TouchVideoSticker {

    /**
     * Holds one CharAnim per laid-out character and the timing they share; changeAnimation
     * replaces it with a new instance.
     */
    private AnimText animText;
    private CharSequence charSequence;
    /**
     * Its content rect is the sticker's width and height, and its rect arrays give each
     * character's position.
     */
    private TextDrawer textDrawer;
    /**
     * Cached style values: changeTextContext and restoreFromMemento read them back to restyle
     * freshly created CharAnims.
     */
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private Typeface typeface;
    private int textColor = Color.WHITE;
    private int shadowColor = Color.WHITE;
    /**
     * Default shadow radius of 2dp, converted with the global player context because field
     * initializers run before the constructor body.
     */
    private float radiusShadow = DensityUtil.dip2px(PlayerSettings.context, 2);
    private int borderColor = Color.WHITE;
    private boolean isUseBorder;
    /**
     * Padding of 8dp around the content, used by both the clip rectangle and the dashed selection
     * border.
     */
    private int offset;
    private int dip1;
    private int dip2;
    private int roundPx;

    public AnimTextSticker(Context context) {
        super(context);
        // Converted from dp to pixels once here, so each drawing pass reuses the pixel values.
        offset = DensityUtil.dip2px(context, 8);
        dip1 = DensityUtil.dip2px(context, 1);
        dip2 = DensityUtil.dip2px(context, 2);
        roundPx = DensityUtil.dip2px(context, 10);
    }

    /**
     * A null sequence is stored and the method returns early, leaving any previous drawer and
     * animation untouched.
     */
    public void setTextContext(CharSequence charSequence, Class<? extends AnimText> animType) {

        this.charSequence = charSequence;
        if (charSequence == null) {
            return;
        }

        // A new drawer is created on each call with a fixed 30dp text size, so any earlier drawer
        // settings such as alignment are discarded.
        textDrawer = new TextDrawer(context, charSequence.toString());
        textDrawer.setTextSize(DensityUtil.dip2px(PlayerSettings.context, 30));

        //需要显示的字符的矩形数组
        Rect[] showRects = textDrawer.getDrawTextRects();
        //字体的矩形数组
        Rect[] fontBounds = textDrawer.getBoundsTextRects();
        // Characters are gathered line by line without the newline separators, so index i here
        // lines up with the i-th rect from the drawer.
        List<CharSequence> charArr = new ArrayList<>();
        //按"\n"切割 获得 每行字符 得字符数组

        String[] lineSplit = charSequence.toString().split("\n");
        for (String line : lineSplit) {
            CharSequence[] charSequences = textDrawer.StringToArray(line);
            for (CharSequence ch: charSequences) {
                charArr.add(ch);
            }
        }


        // A null class falls back to DefaultAnimText. A reflection failure is only printed, and
        // animText keeps whatever it held before, which may be null.
        try {
            if (animType != null) {
                animText = animType.newInstance();
            } else {
                animText = new DefaultAnimText();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Rect rect = textDrawer.getContentRect();
        //将每个字符和字符的属性存到animText
        for (int i = 0; i < showRects.length && i < charArr.size(); i++) {
            CharAnim charAnim = new CharAnim(charArr.get(i), animText);
            // Subtracting the glyph's own bounds offset from the target rect gives the draw
            // origin. For example, a rect left of 40 and a bounds left of 3 draw at x=37, so the
            // ink lands at 40.
            int x = showRects[i].left - fontBounds[i].left;
            int y = showRects[i].top - fontBounds[i].top;
            charAnim.setX(x);
            charAnim.setY(y);
            charAnim.setAlpha(textDrawer.getTextAlpha());
            charAnim.setColor(textDrawer.getTextColor());
            charAnim.setSize(textDrawer.getTextSize());
            animText.addCharAnim(charAnim);
        }

        //设置执行动画的控件大小
        animText.initAnimText(rect.width(), rect.height());
    }

    //改变文字内容
    public void changeTextContext(CharSequence charSequence) {
        // Reuses the existing drawer and animation instance, so setTextContext must have run first
        // to create them.
        this.charSequence = charSequence;
        if (charSequence == null) {
            return;
        }
        textDrawer.setText(charSequence.toString());

        Rect[] showRects = textDrawer.getDrawTextRects();
        Rect[] fontBounds = textDrawer.getBoundsTextRects();
        List<CharSequence> charArr = new ArrayList<>();
        String[] lineSplit = charSequence.toString().split("\n");
        for (String line : lineSplit) {
            CharSequence[] charSequences = textDrawer.StringToArray(line);
            for (CharSequence ch: charSequences) {
                charArr.add(ch);
            }
        }
        Rect rect = textDrawer.getContentRect();

        // Old characters are removed first; without this the new ones would be appended after
        // them.
        animText.clearCharAnim();

        for (int i = 0; i < showRects.length && i < charArr.size(); i++) {
            CharAnim charAnim = new CharAnim(charArr.get(i), animText);
            int x = showRects[i].left - fontBounds[i].left;
            int y = showRects[i].top - fontBounds[i].top;
            charAnim.setX(x);
            charAnim.setY(y);
            charAnim.setAlpha(textDrawer.getTextAlpha());
            charAnim.setColor(textDrawer.getTextColor());
            charAnim.setSize(textDrawer.getTextSize());
            animText.addCharAnim(charAnim);
        }

        //设置执行动画的控件大小
        animText.initAnimText(rect.width(), rect.height());

        // The new CharAnims only carry the drawer's default color and alpha, so the cached style
        // is replayed here. setTypeface also repositions the characters for the font's metrics.
        setShadowColor(shadowColor);
        setTextColor(textColor);
        setRadiusShadow(radiusShadow);
        setUseBorder(isUseBorder);
        setBorderColor(borderColor);
        setTypeface(typeface);
        setPaintShadowLayer(shadowAlign);


    }

    /**
     * Swaps in a new animation, rebuilds the characters for it, then sets its timing from
     * startTime, targetTime and the current end time.
     */
    public void changeAnimation(Class<? extends AnimText> animClass, long targetTime) {

        try {
            animText = animClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        changeTextContext(charSequence);
        //设置入场动画时间
        setStartTime(startTime);
        //获得动画推荐花费时间
        long time = animText.getSuggestedTime();
        // The suggested duration is capped by the time left until targetTime. For example, start
        // 1000, target 2500 and suggested 2000 give time 1500.
        if (targetTime - startTime < time) {
            time = (int)(targetTime - startTime);
        }
        //设置出场动画时间
        if (startTime + time > getEndTime()) {
            setEndTime(startTime + time);
        } else {
            animText.setEndTime(endTime);
            animText.setDuration(endTime - startTime);
        }

    }

    /**
     * Moves the existing CharAnims to the drawer's current layout instead of recreating them, so
     * their per-character style is kept.
     */
    private void updateCharSize() {
        Rect[] showRects = textDrawer.getDrawTextRects();
        Rect[] fontBounds = textDrawer.getBoundsTextRects();
        Rect rect = textDrawer.getContentRect();
        for (int i = 0; i < showRects.length
                && i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            int x = showRects[i].left - fontBounds[i].left;
            int y = showRects[i].top - fontBounds[i].top;
            charAnim.setX(x);
            charAnim.setY(y);
        }
        //设置执行动画的控件大小
        animText.initAnimText(rect.width(), rect.height());
    }

    /**
     * Rebuilds through changeTextContext because alignment changes every character's rect; the
     * cached style is reapplied there.
     */
    public void setTextAlign(TextDrawer.TEXTALIGN textAlign) {
        textDrawer.setTextAlign(textAlign);
        changeTextContext(charSequence);
    }

    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    @Override
    public void draw(Canvas canvas, long timestamp) {

        // The sticker is visible only inside its time window, both ends inclusive.
        if (!(startTime <= timestamp && timestamp <= endTime)) return;

        // While the location is being changed, the matrix comes from the previously recorded
        // location for this timestamp rather than the interpolated one.
        Matrix showMatrix = null;
        if (isChangeLocation) {
            showMatrix = getPreviousStickerLocation(timestamp).matrix;
        } else {
            showMatrix = getShowMatrix(timestamp);
        }


        float[] values = new float[9];
        showMatrix.getValues(values);
        float[] dst1 = new float[]{0, 0};
        showMatrix.mapPoints(dst1);

        // For scale s and rotation θ, values[0] is s·cosθ and values[3] is s·sinθ, so the root
        // gives s. Scale 2 at 30° gives 1.732 and 1, and sqrt(3+1) = 2.
        float x = values[0];
        float y = values[3];
        float scale = (float) Math.sqrt(x * x + y * y);
        // MSKEW_X holds −s·sinθ, so atan2 returns −θ rounded to whole degrees, which is why the
        // canvas rotates by −angle. Any skew or non-uniform scale is dropped.
        float angle = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));

        int n = canvas.save();

        canvas.translate(dst1[0], dst1[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-angle, 0, 0);

        // Optional clip to the content bounds plus the padding, in sticker-local coordinates after
        // the transform.
        if(animText.isClip){
            canvas.clipRect(-offset , -offset, getWidth() + offset, getHeight() + offset);
        }

        animText.onDraw(canvas, timestamp);

        // Restored before the border is drawn, because the border uses points mapped through the
        // matrix in canvas coordinates.
        canvas.restoreToCount(n);
        if(isShowBorder){
            drawBorder(canvas, showMatrix, getWidth(),getHeight());
        }
    }


    @Override
    protected void drawBorder(Canvas canvas, Matrix showMatrix, int width, int height) {

        // Corners in order top-left, top-right, bottom-right, bottom-left, each pushed outward by
        // the padding, then mapped through the sticker matrix.
        points[0] = -offset;
        points[1] = -offset;
        points[2] = width + offset;
        points[3] = -offset;
        points[4] = width + offset;
        points[5] = height + offset;
        points[6] = -offset;
        points[7] = height + offset;

        showMatrix.mapPoints(points);

        paint.setPathEffect(new DashPathEffect(new float[]{dip2, dip2}, 0));
        // The paint is shared with other drawing, so its stroke width, color and style are saved
        // here and restored after the dashed path.
        float strokeWidth = paint.getStrokeWidth();
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();

        paint.setStrokeWidth(dip1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);

        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);


        canvas.drawPath(path, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setPathEffect(null);

        Drawable ctrlDrawable = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable cancelDrawable = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        //draw ctrl rect
        int d = DensityUtil.dip2px(context, 24);

        // Each button is a 24dp square centered on a mapped corner. With d=48px at (100,200) the
        // rect is (76,176,124,224). The edit rect is placed at top-left but gets no drawable here.
        btnEditRect.set(((int) points[0]) - d / 2, ((int) points[1]) - d / 2, ((int) points[0]) + d / 2, ((int) points[1]) + d / 2);
        btnCancelRect.set(((int) points[2]) - d / 2, ((int) points[3]) - d / 2, ((int) points[2]) + d / 2, ((int) points[3]) + d / 2);
        btnCtrlRect.set(((int) points[4]) - d / 2, ((int) points[5]) - d / 2, ((int) points[4]) + d / 2, ((int) points[5]) + d / 2);

        ctrlDrawable.setBounds(btnCtrlRect);
        ctrlDrawable.draw(canvas);

        cancelDrawable.setBounds(btnCancelRect);
        cancelDrawable.draw(canvas);
    }


    @Override
    public void drawInBitmapCanvas(Canvas canvas, long timestamp) {

        // Unlike draw, this ignores the location-change override and never draws the border.
        if (!(startTime <= timestamp && timestamp <= endTime)) return;
        Matrix showMatrix = getShowMatrix(timestamp);
        Matrix matrix = new Matrix(showMatrix);
        // Scales from the preview canvas to the output canvas. A canvasWidth of 720 rendered onto
        // a 1080-wide bitmap gives 1.5.
        float inverseScale = ((float) canvas.getWidth()) / (float) canvasWidth;
        matrix.postScale(inverseScale, inverseScale, 0, 0);

        float[] values = new float[9];
        matrix.getValues(values);
        float[] dst = new float[]{0, 0};
        matrix.mapPoints(dst);

        float x = values[0];
        float y = values[3];
        float scale = (float) Math.sqrt(x * x + y * y);
        float angle = Math.round(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * (180 / Math.PI));

        int n = canvas.save();
        canvas.translate(dst[0], dst[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-angle, 0, 0);

        if(animText.isClip){
            canvas.clipRect(-offset , -offset, getWidth() + offset, getHeight() + offset);
        }

        animText.onDraw(canvas, timestamp);

        canvas.restoreToCount(n);
    }

    //设置文字是否有阴影效果
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadow) {
        // Each style setter follows the same pattern: cache the value, then apply it to every
        // current CharAnim.
        shadowAlign = shadow;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setPaintShadowLayer(shadow);
        }
    }

    //设置文字颜色
    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setColor(color);
        }
    }

    //设置字影颜色
    public void setShadowColor(int color) {
        shadowColor = color;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setShadowColor(color);
        }
    }

    /**
     * The radius is cached so that changeTextContext and createMemento can reapply and save it.
     */
    public void setRadiusShadow(float radius) {
        radiusShadow = radius;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setRadiusShadow(radius);
        }
    }

    //设置文字样式
    public void setTypeface(Typeface tf) {
        // Changing the font changes glyph metrics, so the drawer is updated and the positions are
        // recomputed before each character receives the new typeface.
        typeface = tf;
        textDrawer.setTypeface(tf);
        updateCharSize();
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setTypeface(tf);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setBorderColor(color);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    /**
     * The flag is cached here and also sent to each CharAnim, which decides how the border is
     * drawn.
     */
    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            charAnim.setUseBorder(isUseBorder);
        }
    }

    //将每个字符重置为默认状态
    public void showDefaultCharAnim() {
        // Lets the current animation put every character back into its resting state, for example
        // to preview the text without motion.
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim c = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(c);
        }
    }

    public CharSequence getCharSequence() {
        return charSequence;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    @Override
    public int getWidth() {
        // Measured from the drawer on every call, so the size follows text, font and alignment
        // changes; textDrawer must be set.
        return textDrawer.getContentRect().width();
    }

    @Override
    public int getHeight() {
        return textDrawer.getContentRect().height();
    }

    public AnimText getAnimText() {
        return animText;
    }

    /**
     * Replaces the instance without moving characters or timing into it; changeTextContext
     * repopulates the characters.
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


    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        // The sticker and the animation keep their own start times, so both are updated together.
        animText.setStartTime(startTime);
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
        // Duration is taken from the current startTime, so setStartTime must come first when both
        // change, as restoreFromMemento does.
        animText.setDuration(endTime - startTime);
    }


    @Override
    public AnimTextStickerMemento createMemento() {

        // Captures timing, canvas size, location history, the touch path, the text, the style, the
        // font name and the animation type.
        AnimTextStickerMemento ret = new AnimTextStickerMemento();
        ret.setStartTime(startTime);
        ret.setEndTime(endTime);
        ret.setCanvasWidth(canvasWidth);
        ret.setCanvasHeight(canvasHeight);
        ret.setTouchType(touchType);
        ret.setImageType(imageType);
        ret.setSrcFilePath(srcFilePath);

        for (StickerShowState location : locationList) {
            ret.addLocationMemento(location.createMemento());
        }

        if (touchPathMap != null) {
            Iterator<Map.Entry<Long, PointF>> iterator = touchPathMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, PointF> next = iterator.next();
                ret.addTouchPath(next.getKey(), next.getValue().x, next.getValue().y);
            }
        }

        if (charSequence != null) {
            ret.setCharSequence(charSequence.toString());
        }

        ret.setShadowAlign(shadowAlign);
        ret.setAlign(getTextAlign());
        ret.setTextColor(textColor);
        ret.setShadowColor(shadowColor);
        ret.setBorderColor(borderColor);
        ret.setRadiusShadow(radiusShadow);
        ret.setUseBorder(isUseBorder);

        // The font is saved by name. The typeface's index in InstaTextView's list is assumed to
        // match the FontManager resource index, and "Default" is used when there is no typeface or
        // no match.
        FontManager font = FontManager.getInstance();
        int index = -1;
        if (typeface != null) {
            index = InstaTextView.getTfList().indexOf(typeface);
            if (index != -1) {
                ret.setFontName(font.getRes(index).getName());
            } else {
                ret.setFontName("Default");
            }
            Log.i("MyData", "createMemento " + ret.getFontName() + " index " + index + " type " + typeface);
        } else {
            ret.setFontName("Default");
        }


        // Maps the runtime class to its enum value. An animation class not listed leaves the type
        // unset.
        if (animText instanceof DefaultAnimText) {
            ret.setAnimTextType(AnimTextType.DEFAULT);
        } else if (animText instanceof FaderAnimText) {
            ret.setAnimTextType(AnimTextType.FADER);
        } else if (animText instanceof FallAnimText) {
            ret.setAnimTextType(AnimTextType.FALL);
        } else if (animText instanceof HorTranAnimText) {
            ret.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (animText instanceof JumpAnimText) {
            ret.setAnimTextType(AnimTextType.JUMP);
        } else if (animText instanceof RevealAnimText) {
            ret.setAnimTextType(AnimTextType.REVEAL);
        } else if (animText instanceof SlideAdmissionAnimText) {
            ret.setAnimTextType(AnimTextType.SLIDE_ADMISSION);
        } else if (animText instanceof LeftRigthSlideAdmissionAnimText) {
            ret.setAnimTextType(AnimTextType.LEFT_RIGHT_SLIDE_ADMISSION);
        } else if (animText instanceof RightInLeftOutAnimText) {
            ret.setAnimTextType(AnimTextType.RIGHT_IN);
        } else if (animText instanceof VerTranAnimText) {
            ret.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (animText instanceof PopUpAnimText) {
            ret.setAnimTextType(AnimTextType.POPUP);
        } else if (animText instanceof SkewAnimText) {
            ret.setAnimTextType(AnimTextType.SKEW);
        } else if (animText instanceof HypercolorAnimText) {
            ret.setAnimTextType(AnimTextType.COLOR);
        } else if (animText instanceof ZoomAnimText) {
            ret.setAnimTextType(AnimTextType.ZOOM);
        } else if (animText instanceof Camera3DAnimText) {
            ret.setAnimTextType(AnimTextType.CAMERA_3D);
        } else if (animText instanceof LeftEntry2AnimText) {
            ret.setAnimTextType(AnimTextType.LEFT_ENTRY);
        } else if (animText instanceof ShakeAnimText) {
            ret.setAnimTextType(AnimTextType.SHAKE);
        }
        return ret;
    }

    @Override
    public void restoreFromMemento(ObjectMemento mementoObj) {

        // Other memento types are ignored, leaving the sticker unchanged.
        if (mementoObj instanceof AnimTextStickerMemento) {

            AnimTextStickerMemento memo = (AnimTextStickerMemento) mementoObj;

            canvasWidth = memo.getCanvasWidth();
            canvasHeight = memo.getCanvasHeight();
            touchType = memo.getTouchType();
            imageType = memo.getImageType();

            srcFilePath = memo.getSrcFilePath();

            List<StickerShowStateMemento> locationMementos = memo.getLocationMementos();

            // The location history and the touch path are replaced, not merged, with the saved
            // entries.
            locationList.clear();
            for (StickerShowStateMemento stickerShowStateMemento : locationMementos) {
                StickerShowState sm = new StickerShowState();
                sm.restoreFromMemento(stickerShowStateMemento);
                locationList.add(sm);
            }

            touchPathMap.clear();
            if (memo.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint sp : memo.getStickerPoints()) {
                    touchPathMap.put(sp.time, new PointF(sp.x, sp.y));
                }
            }

            // An unmatched value leaves animType null, which setTextContext also treats as
            // DefaultAnimText.
            Class<? extends AnimText> animType = null;
            if (memo.getAnimTextType() != null) {
                switch (memo.getAnimTextType()) {
                    case DEFAULT:
                        animType = DefaultAnimText.class;
                        break;
                    case FADER:
                        animType = FaderAnimText.class;
                        break;
                    case FALL:
                        animType = FallAnimText.class;
                        break;
                    case HOR_TRAN:
                        animType = HorTranAnimText.class;
                        break;
                    case JUMP:
                        animType = JumpAnimText.class;
                        break;
                    case REVEAL:
                        animType = RevealAnimText.class;
                        break;
                    case SLIDE_ADMISSION:
                        animType = SlideAdmissionAnimText.class;
                        break;
                    case LEFT_RIGHT_SLIDE_ADMISSION:
                        animType = LeftRigthSlideAdmissionAnimText.class;
                        break;
                    case RIGHT_IN:
                        animType = RightInLeftOutAnimText.class;
                        break;
                    case VER_TRAN:
                        animType = VerTranAnimText.class;
                        break;
                    case SKEW:
                        animType = SkewAnimText.class;
                        break;
                    case COLOR:
                        animType = HypercolorAnimText.class;
                        break;
                    case POPUP:
                        animType = PopUpAnimText.class;
                        break;
                    case CAMERA_3D:
                        animType = Camera3DAnimText.class;
                        break;
                    case ZOOM:
                        animType = ZoomAnimText.class;
                        break;
                    case LEFT_ENTRY:
                        animType = LeftEntry2AnimText.class;
                        break;
                    case SHAKE:
                        animType = ShakeAnimText.class;
                        break;
                }
            } else {
                animType = DefaultAnimText.class;
            }
            // Creates a new drawer and new characters first, so all the later setters have
            // something to act on. The start time is set before the end time so the duration is
            // computed correctly.
            setTextContext(memo.getCharSequence(), animType);
            setStartTime(memo.getStartTime());
            setEndTime(memo.getEndTime());


            FontManager font = FontManager.getInstance();
            String fontName = memo.getFontName();
            Typeface type = null;
            // Reverses the lookup in createMemento: name to FontRes, to index, to Typeface, with
            // the index bounds-checked. Otherwise the typeface is not changed.
            if (fontName != null && !fontName.equals("Default")) {
                FontRes tempType = (FontRes) font.getRes(fontName);
                if (tempType != null) {
                    int index = font.indexOf(tempType);
                    if (index != -1 && index < InstaTextView.getTfList().size()) {
                        type = (Typeface) InstaTextView.getTfList().get(index);
                        setTypeface(type);
                    }
                }
            }
            setPaintShadowLayer(memo.getShadowAlign());

            // setTextAlign rebuilds the characters and replays the cached fields, including the
            // typeface and shadow just set. The calls after it then overwrite the colors and
            // border with the saved values.
            setTextAlign(memo.getAlign());
            setTextColor(memo.getTextColor());
            setShadowColor(memo.getShadowColor());
            setBorderColor(memo.getBorderColor());
            setRadiusShadow(memo.getRadiusShadow());
            setUseBorder(memo.isUseBorder());
        }
    }


}
