/*
 * Holds a clip's colour filter type and seven adjust values and turns them into one GPU filter.
 * createFilter puts the colour filter (if any) ahead of the adjust filters. It keeps a single
 * filter as it is, or wraps several in a GPUImageFilterGroup. setFilterType rebuilds at once, but
 * the value setters only store, so callers must run applyFilter after changing values. prepare
 * builds only when no filter exists yet.
 */
package mobi.alriro.ffplayerlib.clip;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Look of one clip: its colour filter and the adjust values (0..1000, NEUTRAL = no change).
 * getFilter() applies both (the colour filter, then one adjust filter per changed value); it is
 * null when the clip has neither.
 */
public class ClipParams {
    /**
     * Midpoint of the 0..1000 range; every value starts here, and a value equal to it adds no
     * adjust filter.
     */
    public static final int NEUTRAL = 500;

    /**
     * The clip these values belong to; copyFor puts the new clip here, not this one.
     */
    private final MediaClip segment;
    private GPUFilterType filterType;
    /**
     * Cached output of createFilter, stale after a value setter until applyFilter runs; copyFor
     * leaves it null, so a copy builds its own filter objects on prepare instead of sharing these.
     */
    private GPUImageFilter filter;
    private int brightness = NEUTRAL;
    private int contrast = NEUTRAL;
    private int saturation = NEUTRAL;
    private int exposure = NEUTRAL;
    private int whiteBalance = NEUTRAL;
    private int sharpen = NEUTRAL;
    private int vignette = NEUTRAL;

    public ClipParams(MediaClip segment) {
        this.segment = segment;
    }

    /** Same values, belonging to another clip. */
    ClipParams copyFor(MediaClip clip) {
        ClipParams p = new ClipParams(clip);
        p.filterType = filterType;
        p.brightness = brightness;
        p.contrast = contrast;
        p.saturation = saturation;
        p.exposure = exposure;
        p.whiteBalance = whiteBalance;
        p.sharpen = sharpen;
        p.vignette = vignette;
        return p;
    }

    public MediaClip getSegment() {
        return segment;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        // Rebuilds even when the type is unchanged, so getFilter() then returns a new object.
        createFilter();
    }

    /** True when a colour filter other than the original look is chosen. */
    public boolean hasColourFilter() {
        // Null and NOFILTER both count as no colour filter.
        return filterType != null && filterType != GPUFilterType.NOFILTER;
    }

    /** Builds the filter getFilter() returns. */
    public void createFilter() {
        List<GPUImageFilter> filters = new ArrayList<>();
        if (hasColourFilter()) {
            filters.add(GPUFilterFactory.createFilterForType(PlayerSettings.context, filterType));
        }
        addAdjust(filters, GPUFilterType.BRIGHTNESS, brightness);
        addAdjust(filters, GPUFilterType.CONTRAST, contrast);
        addAdjust(filters, GPUFilterType.SATURATION, saturation);
        addAdjust(filters, GPUFilterType.EXPOSURE, exposure);
        addAdjust(filters, GPUFilterType.WHITE_BALANCE, whiteBalance);
        addAdjust(filters, GPUFilterType.SHARPEN, sharpen);
        addAdjust(filters, GPUFilterType.VIGNETTE, vignette);
        // Example: contrast 700 alone gives that one adjust filter used directly; add a colour
        // type other than NOFILTER and it becomes a group of two; all neutral with no colour
        // filter gives null.
        if (filters.isEmpty()) {
            filter = null;
        } else if (filters.size() == 1) {
            filter = filters.get(0);
        } else {
            filter = new GPUImageFilterGroup(filters);
        }
    }

    private static void addAdjust(List<GPUImageFilter> filters, GPUFilterType type, int value) {
        // Exact comparison: 499 or 501 still adds a filter.
        if (value != NEUTRAL) {
            filters.add(GPUFilterFactory.createAdjustFilter(type, value));
        }
    }

    /** Rebuilds the filter after the values changed. */
    public void applyFilter() {
        createFilter();
    }

    /** Makes sure the filter is built before the clip is rendered. */
    public void prepare() {
        // Null is also the result for all-neutral values, so then every call rebuilds and gets
        // null again.
        if (filter == null) {
            createFilter();
        }
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * No range check here or in the other setters; a value outside 0..1000 reaches the adjust
     * filter as given.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public int getSharpen() {
        return sharpen;
    }

    public void setSharpen(int sharpen) {
        this.sharpen = sharpen;
    }

    public int getVignette() {
        return vignette;
    }

    public void setVignette(int vignette) {
        this.vignette = vignette;
    }
}
