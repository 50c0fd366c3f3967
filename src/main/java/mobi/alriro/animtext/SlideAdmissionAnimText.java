package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;

public class SlideAdmissionAnimText extends AnimText {

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    /**
     * Staggers characters by index. Each one fades in, grows from a negative size offset to 0, and
     * drops from 1.5 heights above its place, all in 300 ms. For example, index 2 starts at 600 ms
     * and ends at 900 ms, so its start duration is 300*2+300.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(charAnim,"alpha",0,255);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(300*index);
        charAnim.addStartAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim,"offsetSize",-charAnim.getSize(),0);
        valueAnimator.setStartDelay(300*index);
        valueAnimator.setDuration(300);
        charAnim.addStartAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim,"offsety",-(height+height/2f),0);
        valueAnimator.setStartDelay(300*index);
        valueAnimator.setDuration(300);
        charAnim.addStartAnim(valueAnimator);

        charAnim.setStartAnimDuration(300*index+300);
    }

    /**
     * Sets alpha to 0, so characters whose delay has not yet passed stay invisible instead of
     * showing in their final place.
     */
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    /**
     * Mirrors the start sequence with the same 300 ms per-index stagger. The size offset returns
     * to the negative size, alpha falls to 0, and the character rises 1.5 heights.
     */
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim,int index) {

        Log.e("TAG"," charAnim="+charAnim.getaChar()+" index="+index);

        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(charAnim,"offsetSize",0,-charAnim.getSize());
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(300*index);
        charAnim.addEndAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofInt(charAnim,"alpha",255,0);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(300*index);
        charAnim.addEndAnim(valueAnimator);

        valueAnimator = ObjectAnimator.ofFloat(charAnim,"offsety",0,-(height+height/2f));
        valueAnimator.setStartDelay(300*index);
        valueAnimator.setDuration(300);
        charAnim.addEndAnim(valueAnimator);

        charAnim.setEndAnimDuration(300*index+300);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    /**
     * Equals the end of the last character's slot. With 4 characters, the last index is 3, which
     * ends at 300*3+300 = 1200 ms, and 300*4 gives the same 1200.
     */
    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        return 300*getCharSize();
    }
}
