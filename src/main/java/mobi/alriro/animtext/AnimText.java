package mobi.alriro.animtext;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the CharAnims of one text. Animators are never run by a clock: onDraw seeks them to the
 * time it is given, so preview and export draw the same frame for the same time.
 * Start animators play over [startTime, startTime + char start duration]; end animators over the
 * last char end duration before startTime + duration. Nothing is drawn outside [startTime, endTime].
 */
public abstract class AnimText {

    protected int width;
    protected int height;
    /** Length of the start animation for effects that use one fixed span. */
    protected long time = 1000;
    protected long startTime;
    protected long endTime;
    protected long duration;
    public boolean isClip;

    private List<CharAnim> charAnims = new ArrayList<>();

    protected abstract void iniStartCharAnimState(CharAnim charAnim);

    protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

    protected abstract void onBuilderStartAnimation(CharAnim charAnim, int index);

    protected abstract void onBuilderEndAnimation(CharAnim charAnim, int index);

    public abstract long getStartAnimDuration();

    protected abstract boolean isClipAnimText();

    public long getSuggestedTime() {
        return getStartAnimDuration();
    }

    public void addCharAnim(CharAnim charAnim) {
        charAnims.add(charAnim);
    }

    public void clearCharAnim() {
        charAnims.clear();
    }

    public int getCharSize() {
        return charAnims.size();
    }

    public CharAnim getCharAnimFromIndex(int index) {
        return charAnims.get(index);
    }

    /**
     * Stores the text box size and rebuilds every char's animators for it.
     */
    public void initAnimText(int width, int height) {
        this.width = width;
        this.height = height;
        isClip = isClipAnimText();
        for (int i = 0; i < charAnims.size(); i++) {
            CharAnim charAnim = charAnims.get(i);
            charAnim.clearAnims();
            iniStartCharAnimState(charAnim);
            onBuilderStartAnimation(charAnim, i);
            onBuilderEndAnimation(charAnim, i);
        }
    }

    public void onDraw(Canvas canvas, long timestamp) {
        if (timestamp < startTime || timestamp > endTime) {
            return;
        }
        long t = timestamp - startTime;
        for (CharAnim charAnim : charAnims) {
            long endStart = duration - charAnim.getEndAnimDuration();
            if (t < charAnim.getStartAnimDuration()) {
                iniDefaultCharAnimState(charAnim);
                charAnim.playStartAnim(t);
            } else {
                charAnim.playStartAnim(Long.MAX_VALUE);
                iniDefaultCharAnimState(charAnim);
                if (charAnim.getEndAnimDuration() > 0 && t >= endStart) {
                    charAnim.playEndAnim(t - endStart);
                }
            }
            charAnim.draw(canvas);
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets delay and length on an animator, for the subclasses' builders.
     */
    protected static ValueAnimator timed(ValueAnimator animator, long delay, long duration) {
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        return animator;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
