/*
 * Shifts the whole text on offsetx with no delay or fade per char. It starts at width, reaches 0
 * over 600 ms, then moves to -width on exit.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * The text enters from the right side of its box and leaves through the left side.
 */
public class RightInLeftOutAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // Matches the entry animator's first value, so the text starts one width to the right.
        charAnim.setOffsetx(width);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", width, 0), 0, 600));
        charAnim.setStartAnimDuration(600);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", 0, -width), 0, 600));
        charAnim.setEndAnimDuration(600);
    }

    @Override
    public long getStartAnimDuration() {
        return 600;
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }
}
