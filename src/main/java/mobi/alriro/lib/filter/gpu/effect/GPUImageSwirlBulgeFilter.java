package mobi.alriro.lib.filter.gpu.effect;

/**
 * The swirl with a bulge: inside the radius the picture is also magnified toward the center.
 */
public class GPUImageSwirlBulgeFilter extends GPUImageSwirlFilter {
    public GPUImageSwirlBulgeFilter() {
        super(0.35f, 0.8f, 0.5f);
    }
}
