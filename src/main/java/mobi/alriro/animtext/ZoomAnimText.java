/*
 * Zooms the text in from six times its size while it fades from alpha 30 to full, and zooms it
 * down to nothing while it fades out. All characters share the same 1000 ms timing. The
 * per-character scale is applied to the whole canvas in onDraw. That scale is read from the
 * CharAnim most recently passed to onBuilderStartAnimation, which is kept in a field.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;

/**
 * 缩放动画
 */
public class ZoomAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    /**
     * Stores charAnim in a field first. Each call overwrites the field, so after building, it
     * holds the last character's CharAnim, and onDraw reads its scale.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        this.charAnim = charAnim;
        ValueAnimator offsetAnim = ObjectAnimator.ofInt(charAnim,"alpha",30,255);
        offsetAnim.setDuration(1000);
        charAnim.addStartAnim(offsetAnim);

        ValueAnimator radnumAnim = ObjectAnimator.ofFloat(charAnim,"scaleSize",6f,1f);
        radnumAnim.setDuration(1000);
        charAnim.addStartAnim(radnumAnim);

        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim,"scaleSize",1f,0f);
        offsetAnim.setDuration(1000);
        charAnim.addEndAnim(offsetAnim);

        ValueAnimator radnumAnim = ObjectAnimator.ofInt(charAnim,"alpha",255,0);
        radnumAnim.setDuration(1000);
        charAnim.addEndAnim(radnumAnim);

        charAnim.setEndAnimDuration(1000);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    /**
     * Resets alpha to 255 and scale to 1, so a character at rest is drawn at normal size and fully
     * opaque.
     */
    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setScaleSize(1f);
    }

    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize();
    }

    /**
     * Adds 300 ms and the 1000 ms zoom to the per-character figure. For 5 characters this gives
     * 300*5+300+1000 = 2800 ms.
     */
    @Override
    public long getSuggestedTime() {
        return 300*getCharSize()+300+1000;
    }

    private CharAnim charAnim;

    /**
     * Scales the canvas about the centre of the text box, at half width and half height, before
     * the base class draws. The text grows and shrinks in place rather than from the top-left
     * corner. Nothing is scaled until a start animation has been built.
     */
    @Override
    public void onDraw(Canvas canvas, long timeOffset) {
        if(charAnim != null){
            canvas.scale(charAnim.getScaleSize(),charAnim.getScaleSize(),width/2f,height/2f);
        }
        super.onDraw(canvas, timeOffset);
    }
}
