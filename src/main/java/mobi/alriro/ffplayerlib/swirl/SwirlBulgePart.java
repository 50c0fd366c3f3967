/*
 * Drives a swirl-bulge filter. bindFilter keeps the group's first filter when it is a
 * GPUImageSwirlBulgeFilter, and the center and flip calls are passed on to it.
 */
package mobi.alriro.ffplayerlib.swirl;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlBulgePart extends SwirlBasePart {

    /**
     * Must stay without an initializer: bindFilter sets it during the superclass constructor, and
     * an initializer would run afterwards and reset it.
     */
    GPUImageSwirlBulgeFilter swirlFilter;

    public SwirlBulgePart() {
    }

    public SwirlBulgePart(GPUFilterType type, long start, long end) {
        super(type, start, end);
    }

    @Override
    protected void bindFilter(GPUImageFilter filter) {
        // Any other filter shape leaves swirlFilter null, so applyCenter and applyFlip do nothing.
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) filter;
            GPUImageFilter gpuFilter = filterGroup.getFilters().get(0);
            if (gpuFilter instanceof GPUImageSwirlBulgeFilter) {
                swirlFilter = (GPUImageSwirlBulgeFilter) gpuFilter;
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
        if (swirlFilter != null) {
            swirlFilter.setFlip(flip);
        }
    }
}
