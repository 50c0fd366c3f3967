/*
 * Follows the same scheme as the bulge variant but for GPUImageSwirlFilter. bindFilter keeps the
 * group's first filter when it has that type, and applyCenter passes each point on as the new
 * center.
 */
package mobi.alriro.ffplayerlib.swirl;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlPart extends SwirlBasePart {

    /**
     * Has no initializer because bindFilter sets it from inside the superclass constructor; an
     * initializer would run later and overwrite that value.
     */
    GPUImageSwirlFilter swirlFilter;

    public SwirlPart() {
    }

    public SwirlPart(GPUFilterType type, long start, long end) {
        super(type, start, end);
    }

    @Override
    protected void bindFilter(GPUImageFilter filter) {
        // Only a group whose first filter is a GPUImageSwirlFilter is kept; otherwise the field
        // stays null and applyCenter skips its update.
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) filter;
            GPUImageFilter gpuFilter = filterGroup.getFilters().get(0);
            if (gpuFilter instanceof GPUImageSwirlFilter) {
                swirlFilter = (GPUImageSwirlFilter) gpuFilter;
            }
        }
    }

    @Override
    protected void applyCenter(long time, float x, float y) {
        if (swirlFilter != null) {
            swirlFilter.setCenter(new PointF(x, y));
        }
    }

    @Override
    public void applyFlip(int flip) {
        swirlFilter.setFlip(flip);
    }

}
