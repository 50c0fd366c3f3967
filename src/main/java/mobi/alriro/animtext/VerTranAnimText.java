/*
 * Shifts the whole text on offsety, 600 ms each way with no delay per index: from height below up
 * to 0 on entry, and on up to -height on exit.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * The whole text rises into its box from below and leaves through the top.
 */
public class VerTranAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // Matches the entry animator's first value, so the text starts one height below its line.
        charAnim.setOffsety(height);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsety", height, 0), 0, 600));
        charAnim.setStartAnimDuration(600);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsety", 0, -height), 0, 600));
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
