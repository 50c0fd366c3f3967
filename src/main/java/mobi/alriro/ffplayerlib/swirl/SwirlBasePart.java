/*
 * Base for effects that move a GPU filter's center along a list of points keyed by time. The main
 * constructor creates the filter for the given type and passes it to bindFilter, so a subclass can
 * keep a typed reference to it. updateAt looks up the point for a time and passes it to
 * applyCenter.
 */
package mobi.alriro.ffplayerlib.swirl;

import android.graphics.PointF;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public abstract class SwirlBasePart extends Effect {

    private GPUImageFilter filter;

    /**
     * Insertion order matters: pointAt walks the entries in the order they were put, not sorted by
     * key.
     */
    protected LinkedHashMap<Long, PointF> points;

    public SwirlBasePart() {
    }

    public SwirlBasePart(GPUFilterType type, long start, long end) {
        super(type, start, end);

        points = new LinkedHashMap<>();

        filter = GPUFilterFactory.createFilterForType(PlayerSettings.context, type);

        // Called inside this constructor, before any subclass constructor body or field
        // initializer runs.
        bindFilter(filter);
    }

    /**
     * Returns the first point whose key is at least time, else the last point, else null for an
     * empty map. With keys 100, 200, 300, time 150 gives the point at 200 and time 400 gives the
     * point at 300. A time of 0 or less never matches, so it also returns the last point.
     */
    public PointF pointAt(long time) {
        PointF leftPoint = null;
        PointF rightPoint = null;
        for (Map.Entry<Long, PointF> entry : points.entrySet()) {
            if (0 < time && time <= entry.getKey()) {
                rightPoint = entry.getValue();
                break;
            }
            leftPoint = entry.getValue();
        }
        if (rightPoint == null && leftPoint != null) {
            return leftPoint;
        }
        return rightPoint;
    }

    @Override
    public void updateAt(long time) {
        PointF point = pointAt(time);
        if (point != null) {
            applyCenter(time, point.x, point.y);
        }
    }

    protected abstract void bindFilter(GPUImageFilter filter);

    protected abstract void applyCenter(long time, float x, float y);

    public GPUImageFilter getFilter() {
        return filter;
    }

    public abstract void applyFlip(int flip);

}
