package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Keeps the project's effect parts and tells the listener which effect filter is shown at the
 * play time (null when none). Where parts overlap, the one added last wins.
 */
public class EffectHandler {
    public interface EffectListener {
        void onEffectChanged(GPUImageFilter filter);
    }

    private final ClipSequence sequence;
    private EffectListener listener;
    private GPUFilterType filterPartType;
    private Effect nowEffectPart;
    private Effect shownEffect;
    private float viewHeight;

    public EffectHandler(ClipSequence sequence, Context context) {
        this.sequence = sequence;
    }

    public void setEffectListener(EffectListener listener) {
        this.listener = listener;
    }

    /** Effect type of the next part. */
    public void setFilterPartType(GPUFilterType type) {
        filterPartType = type;
    }

    /** Adds a part of type from startTime to endTime and makes it the current one. */
    public void createEffectPart(GPUFilterType type, long startTime, long endTime) {
        nowEffectPart = new Effect(type, startTime, endTime);
        sequence.getEffects().add(nowEffectPart);
    }

    /** Makes part the current one, adding it to the project when it is not there. */
    public void changeEffectPart(Effect part) {
        if (!sequence.getEffects().contains(part)) {
            sequence.getEffects().add(part);
        }
        nowEffectPart = part;
    }

    public Effect getNowEffectPart() {
        return nowEffectPart;
    }

    /** Canvas height in px. */
    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setPlayTime(long ms) {
        Effect shown = null;
        for (Effect effect : sequence.getEffects()) {
            if (effect.getStartTime() <= ms && ms <= effect.getEndTime()) {
                shown = effect;
            }
        }
        if (shown != null) {
            shown.updateAt(ms);
        }
        if (shown != shownEffect) {
            shownEffect = shown;
            if (listener != null) {
                listener.onEffectChanged(shown == null ? null : shown.getFilter());
            }
        }
    }
}
