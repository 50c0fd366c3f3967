package mobi.alriro.lib.filter.gpu;

/**
 * Every filter GPUFilterFactory builds: the colour filters of the filter list, the timed effects
 * of the effect list, and the colour adjustments.
 */
public enum GPUFilterType {
    NOFILTER,
    // colour filters (FilterItemMananger)
    TONE_YOUNG, TONE_WARM, TONE_NATURAL, TONE_ROMANCE, TONE_PURE, TONE_ONCE,
    TONE_PINK, TONE_YELLOW, TONE_HULK, TONE_BLUE, DREAM, MISS,
    // effects (EffectItemMananger); VIDEO_SWIRL is the effect of SwirlPart
    VIDEO_RAINBOW, VIDEO_DUOTONE, VIDEO_GRAY, DISCO, VIDEO_RGB, THREE_GRID_FILTER, VIDEO_BLUR,
    VIDEO_SWIRL_BULGE_ANIM, VIDEO_SWIRL, PSYCHEDLIC, TQ_TEST2, TQ_TEST,
    // colour adjustments (FilterAdjustBarView, ClipParams)
    BRIGHTNESS, CONTRAST, SATURATION, EXPOSURE, WHITE_BALANCE, SHARPEN, VIGNETTE
}
