/*
 * Each char gets one entry animator that lifts it and brings it back, staggered by index, and one
 * exit fade shared by all chars. The default state restores full alpha after an exit.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Chars jump up a third of the text height and land again, one after another; they fade on exit.
 */
public class JumpAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // The keyframes are 0, -height / 3, 0, with negative meaning upward, so text 90 px high
        // jumps 30 px.
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsety", 0, -height / 3f, 0), 100 * index, 400));
        charAnim.setStartAnimDuration(100 * index + 400);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 300));
        charAnim.setEndAnimDuration(300);
    }

    @Override
    public long getStartAnimDuration() {
        // Matches the last char's end at 100 (n - 1) + 400, so 3 chars give 600 ms.
        return 100 * getCharSize() + 300;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
