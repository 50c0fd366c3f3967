/*
 * Entry and exit each pair an offsetx animator with an alpha animator, all 600 ms long with no
 * delay per index. Only the side a char comes from depends on its index.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Even chars slide in from the left, odd ones from the right, and leave the way they came.
 */
public class LeftRigthSlideAdmissionAnimText extends AnimText {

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
        // Index 0 gets -width, index 1 gets width, index 2 gets -width again, so neighbouring
        // chars come from opposite sides.
        float from = index % 2 == 0 ? -width : width;
        charAnim.addStartAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", from, 0), 0, 600));
        charAnim.addStartAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 0, 255), 0, 600));
        charAnim.setStartAnimDuration(600);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // The same parity rule as on entry sends each char back out on the side it came from.
        float to = index % 2 == 0 ? -width : width;
        charAnim.addEndAnim(timed(ObjectAnimator.ofFloat(charAnim, "offsetx", 0, to), 0, 600));
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 600));
        charAnim.setEndAnimDuration(600);
    }

    @Override
    public long getStartAnimDuration() {
        // All chars move at the same time, so the whole entry lasts one animator's length.
        return 600;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
