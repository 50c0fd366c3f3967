package mobi.alriro.ffplayerlib.effect;

import mobi.alriro.ffplayerlib.core.RecordPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A filter effect active on the timeline from startTime to endTime (ms).
 */
public class Effect extends RecordPart {
    private GPUFilterType filterType;
    private GPUImageFilter filter;

    public Effect() {
    }

    public Effect(GPUFilterType filterType, long startTime, long endTime) {
        this.filterType = filterType;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    /** The effect's filter, made once. */
    public GPUImageFilter getFilter() {
        if (filter == null && filterType != null) {
            filter = GPUFilterFactory.createFilterForType(PlayerSettings.context, filterType);
        }
        return filter;
    }

    /** Called with the play time (ms) while the effect is shown; time-driven effects move here. */
    public void updateAt(long time) {
        if (getFilter() instanceof FilterTimeChangeListener) {
            ((FilterTimeChangeListener) getFilter()).setTime(time - getStartTime());
        }
    }
}
