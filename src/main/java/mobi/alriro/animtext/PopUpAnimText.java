/*
 * A char's size offset runs from minus its size to 0 on entry and back on exit, so its drawn size
 * grows from 0 to full and shrinks back. CharAnim skips drawing the char while that size is 0.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.OvershootInterpolator;

/**
 * "Pop Up": chars grow from nothing past their size and settle, 80 ms apart; they shrink away on
 * exit.
 */
public class PopUpAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // The offset is taken from the current size, so a size of 0 at this point gives no shrink.
        charAnim.setOffsetSize(-charAnim.getSize());
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator pop = ObjectAnimator.ofFloat(charAnim, "offsetSize", -charAnim.getSize(), 0);
        // A tension of 3 carries the offset past 0 near the end, so the char briefly draws larger
        // than its size before it settles.
        pop.setInterpolator(new OvershootInterpolator(3f));
        charAnim.addStartAnim(timed(pop, 80 * index, 400));
        charAnim.setStartAnimDuration(80 * index + 400);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetSize", 0, -charAnim.getSize()), 0, 300));
        charAnim.setEndAnimDuration(300);
    }

    @Override
    public long getStartAnimDuration() {
        // Matches the last char's end at 80 (n - 1) + 400, so 5 chars give 720 ms.
        return 80 * getCharSize() + 320;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
