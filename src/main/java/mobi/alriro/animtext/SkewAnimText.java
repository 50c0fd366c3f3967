/*
 * Slides every character in from one text width to the left and straightens it from a full skew,
 * then pushes it two widths to the right while skewing it forward. Each animation is tied to a
 * CharAnim property by name through ObjectAnimator. No per-character delay is used, so all
 * characters move together.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 文字倾斜显示动画
 */
public class SkewAnimText extends AnimText{
    private int delay;

    /**
     * Returns true, so the base class treats this effect as clipped. Characters starting one full
     * width to the left begin outside the text area.
     */
    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    /**
     * The slide runs from 0 to 300 ms. The skew waits 300 ms and runs 500 ms, ending at 800 ms.
     * The 1000 ms start duration leaves 200 ms of rest at the end.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim,"offsetx",-width,0);
        offsetAnim.setDuration(300);
        charAnim.addStartAnim(offsetAnim);

        ValueAnimator skewAnim = ObjectAnimator.ofFloat(charAnim,"skew",-1f,0f);
        skewAnim.setDuration(500);
        skewAnim.setStartDelay(300);
        charAnim.addStartAnim(skewAnim);

        charAnim.setStartAnimDuration(1000);
    }

    /**
     * Both end animations start together. The skew reaches 1 at 300 ms, while the slide to 2*width
     * continues until 600 ms.
     */
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ValueAnimator offsetAnim = ObjectAnimator.ofFloat(charAnim,"offsetx",0,2*width);
        offsetAnim.setDuration(600);
        charAnim.addEndAnim(offsetAnim);

        ValueAnimator skewAnim = ObjectAnimator.ofFloat(charAnim,"skew",0,1f);
        skewAnim.setDuration(300);
        charAnim.addEndAnim(skewAnim);

        charAnim.setEndAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }
}
