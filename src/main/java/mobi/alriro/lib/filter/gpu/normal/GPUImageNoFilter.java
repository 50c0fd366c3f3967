/*
 * Passes its input through unchanged, using the base pass-through shaders.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Draws its input unchanged.
 */
public class GPUImageNoFilter extends GPUImageFilter {
    public GPUImageNoFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
