/*
 * Each char starts transparent and gets two entry animators with the same delay: a bouncing drop
 * on offsety and a quicker fade-in on alpha. Two exit animators then move it down by height while
 * fading it.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.BounceInterpolator;

/**
 * Chars drop in from one text height above, one after another, and bounce on their line; on exit
 * they fall below and fade.
 */
public class FallAnimText extends AnimText {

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
        // Negative offsety is upward, so the char starts one height above its line. The bounce
        // interpolator makes it hit 0 and rebound before it settles.
        ObjectAnimator fall = ObjectAnimator.ofFloat(charAnim, "offsety", -height, 0);
        fall.setInterpolator(new BounceInterpolator());
        charAnim.addStartAnim(timed(fall, 100 * index, 600));
        // Alpha reaches full after 200 ms, while the drop still has 400 ms to go.
        charAnim.addStartAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 0, 255), 100 * index, 200));
        charAnim.setStartAnimDuration(100 * index + 600);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsety", 0, height), 0, 500));
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 500));
        charAnim.setEndAnimDuration(500);
    }

    @Override
    public long getStartAnimDuration() {
        // Equals the last char's end, 100 (n - 1) + 600, so 4 chars give 900 ms.
        return 100 * getCharSize() + 500;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
