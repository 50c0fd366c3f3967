/*
 * Each char starts transparent and gets two entry animators with the same delay, one on offsetx
 * from -width and one on alpha, so it slides and fades in at once. The exit is a single 400 ms
 * fade for all chars.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Chars fly in from the left edge of the box, one after another, fading in; they fade out on exit.
 */
public class LeftEntry2AnimText extends AnimText {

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
        // Every char starts a full width to the left of its own place, so each one travels the
        // same distance.
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0), 100 * index, 500));
        charAnim.addStartAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 0, 255), 100 * index, 500));
        charAnim.setStartAnimDuration(100 * index + 500);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 400));
        charAnim.setEndAnimDuration(400);
    }

    @Override
    public long getStartAnimDuration() {
        // Matches the last char's end at 100 (n - 1) + 500, so 6 chars give 1000 ms.
        return 100 * getCharSize() + 400;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
