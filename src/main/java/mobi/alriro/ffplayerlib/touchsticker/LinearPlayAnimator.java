package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Plays three animators one after another (in, normal, out) as one: seeking it seeks the one
 * whose span holds the time.
 */
public class LinearPlayAnimator extends ValueAnimator {
    private ObjectAnimator in;
    private ObjectAnimator normal;
    private ObjectAnimator out;

    public LinearPlayAnimator(ObjectAnimator in, ObjectAnimator normal, ObjectAnimator out) {
        this.in = in;
        this.normal = normal;
        this.out = out;
        setDuration(in.getDuration() + normal.getDuration() + out.getDuration());
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        long inEnd = in.getDuration();
        long normalEnd = inEnd + normal.getDuration();
        if (playTime < inEnd) {
            in.setCurrentPlayTime(playTime);
        } else if (playTime < normalEnd) {
            normal.setCurrentPlayTime(playTime - inEnd);
        } else {
            out.setCurrentPlayTime(Math.min(playTime - normalEnd, out.getDuration()));
        }
    }
}
