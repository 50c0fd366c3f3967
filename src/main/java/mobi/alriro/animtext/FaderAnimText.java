/*
 * Makes every char transparent at the start and fully opaque in its default state. Each char then
 * gets one alpha animator for entry and one for exit, and the whole text's entry length is the end
 * of the last char's fade.
 */
package mobi.alriro.animtext;

import android.animation.ObjectAnimator;

/**
 * Chars fade in one after another (100 ms apart, 500 ms each) and fade out together.
 */
public class FaderAnimText extends AnimText {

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
        // The fourth char (index 3) fades in from 300 to 800 ms, which is the start duration set
        // on the next line.
        charAnim.addStartAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 0, 255), 100 * index, 500));
        charAnim.setStartAnimDuration(100 * index + 500);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        charAnim.addEndAnim(timed(ObjectAnimator.ofInt(charAnim, "alpha", 255, 0), 0, 500));
        charAnim.setEndAnimDuration(500);
    }

    @Override
    public long getStartAnimDuration() {
        // For n chars, the last (index n - 1) ends at 100 (n - 1) + 500 = 100 n + 400, so 5 chars
        // give 900 ms.
        return 100 * getCharSize() + 400;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
