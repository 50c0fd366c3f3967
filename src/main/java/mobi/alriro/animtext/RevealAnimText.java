/*
 * Chars start transparent, and each gets one short alpha animator for entry and one for exit, both
 * delayed by index. Only the spacing differs between the two.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Typewriter reveal: chars appear one by one, 150 ms apart; on exit they vanish in the same order.
 */
public class RevealAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        charAnim.addStartAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 0, 255), 150 * index, 50));
        charAnim.setStartAnimDuration(150 * index + 50);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 50 * index, 50));
        // Every char stores the whole exit length. With 4 chars, the last one fades from 150 to
        // 200 ms, and 50 * 4 = 200.
        charAnim.setEndAnimDuration(50 * getCharSize());
    }

    @Override
    public long getStartAnimDuration() {
        // For n chars the last entry ends at 150 (n - 1) + 50, and this returns 150 n, 100 ms
        // later. So 4 chars give 600 ms.
        return 150 * getCharSize();
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
