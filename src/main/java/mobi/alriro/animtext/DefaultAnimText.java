package mobi.alriro.animtext;

/**
 * No animation: every char is shown as it is for the whole time.
 */
public class DefaultAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        return 0;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
