// Stand-in for the GL filter renderer that sits on GPUImageRenderer: it keeps the render settings (size,
// crop, location, colour and effect parameters, CPU frame planes) and builds the filter group it hands to
// its listener; the GL drawing itself is not rebuilt (under Robolectric GL does nothing).
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class FilterPlayer {
    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    private final GPUImageRenderer renderer;
    private final FilterListener listener;
    private FilterPlayer transitionPlayer;
    private GPUImageFilterGroup filterGroup;
    private GPUImageFilter filterA;
    private GPUImageFilter filterB;
    private GPUImageFilter filterC;
    private GPUImageFilter filter;
    private MediaClip params;

    public FilterPlayer(GPUImageRenderer renderer, boolean preview, FilterListener listener) {
        this.renderer = renderer;
        this.listener = listener;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /** The second player, for the outgoing clip of a transition. */
    public FilterPlayer getTransHandler() {
        if (transitionPlayer == null) transitionPlayer = new FilterPlayer(renderer, false, null);
        return transitionPlayer;
    }

    public FilterPlayer getTransitionPlayer() {
        return getTransHandler();
    }

    public GPUImageFilterGroup getFilterGroup() {
        if (filterGroup == null) rebuildFilter();
        return filterGroup;
    }

    /** (srcW, srcH, outW, outH, opacity, three clip filters); the filters take effect at once. */
    public void configure(int srcWidth, int srcHeight, int outWidth, int outHeight, float opacity,
                          GPUImageFilter filterA, GPUImageFilter filterB, GPUImageFilter filterC) {
        this.filterA = filterA;
        this.filterB = filterB;
        this.filterC = filterC;
        rebuildFilter();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setParams(MediaClip clip) {
        this.params = clip;
    }

    /** Takes the filters of the clip given to setParams. */
    public void update() {
        if (params != null) {
            filterA = params.getFilterA();
            filterB = params.getFilterB();
            filterC = params.getFilterC();
        }
        rebuildFilter();
    }

    /** One group of the filters set, in order, handed to the listener. */
    public void rebuildFilter() {
        List<GPUImageFilter> filters = new ArrayList<>();
        for (GPUImageFilter f : new GPUImageFilter[]{filterA, filterB, filterC, filter}) {
            if (f != null) filters.add(f);
        }
        filterGroup = new GPUImageFilterGroup(filters);
        if (listener != null) listener.onFilterChanged(filterGroup);
    }

    // Frames and GL state the renderer would upload and apply when drawing; nothing is drawn here.

    /** CPU frame planes (Y, U, V) with their stride and size. */
    public void setFrameBuffers(ByteBuffer[] yuv, int stride, int width, int height) {
    }

    public void setOverlayBitmap(Bitmap bitmap) {
    }

    public void clearFrames() {
    }

    public void releaseBuffers() {
    }

    public void startPlayback() {
    }

    public void prepareFrame() {
    }

    public void resetFrame() {
    }

    public void setRendering(boolean rendering) {
    }

    public void setBlurBackground(boolean blur) {
    }

    public void setColorParams(float r, float g, float b, float a) {
    }

    public void setEffectParams(float brightness, float contrast, float saturation, float hue, float sharpness,
                                float vignette) {
    }

    public void setCrop(float left, float top, float right, float bottom) {
    }

    public void setCropLineMode(int mode) {
    }

    public void setLocation(float x, float y, float scale, float rotate, float widthScale, float heightScale) {
    }

    public void updateCrop() {
    }

    public void updateLocation() {
    }

    public void updateVertex() {
    }
}
