/*
 * Each char gets two entry animators on offsetx and offsety with the same delay and length, so it
 * jitters both ways and ends back at 0. The exit is a 300 ms fade for all chars.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Chars shake sideways by a tenth of their size for 600 ms, each a little later than the one before.
 */
public class ShakeAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // A 40 px char moves 4 px each way.
        float d = charAnim.getSize() / 10f;
        // Eight keyframes on x against six on y make the two axes swing at different rates over
        // the same 600 ms.
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", 0, -d, d, -d, d, -d, d, 0), 50 * index, 600));
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsety", 0, d, -d, d, -d, 0), 50 * index, 600));
        charAnim.setStartAnimDuration(50 * index + 600);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 300));
        charAnim.setEndAnimDuration(300);
    }

    @Override
    public long getStartAnimDuration() {
        // Matches the last char's end at 50 (n - 1) + 600, so 4 chars give 750 ms.
        return 50 * getCharSize() + 550;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
