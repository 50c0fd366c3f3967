/*
 * Maps a GPUFilterType or a transition name to a newly built GPU filter, keeping no state, so each
 * call returns a fresh instance. Tone types become colour-matrix grades made by grade, effects are
 * constructed directly, and the two swirl types come wrapped in a one-filter group. Adjustment
 * types go through createAdjustFilter at the neutral value 500, which maps the 0..1000 scale to
 * each filter's own range. Transition names select a GPUImageTransitionFilter mode, the wipes
 * adding a direction pair.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.graphics.Color;

import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageColorMatrixFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageTQTest2Filter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageTQTestFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageBarrelBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageDiscoFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageDuotoneFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRGBShiftFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRainbowFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSmearFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageThreeGridFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * Builds a new filter for a type. The swirl effects come as a group whose first filter is the
 * swirl, which SwirlPart and SwirlBulgePart move. Time-driven effects implement
 * FilterTimeChangeListener.
 */
public class GPUFilterFactory {

    /**
     * Private, so no instance can be made; everything is reached through the static methods.
     */
    private GPUFilterFactory() {
    }

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        switch (type) {
            // Each tone is grade(saturation, red, green, blue gains, red, green, blue offsets);
            // TONE_WARM, for one, raises red to 1.12 and cuts blue to 0.85 at saturation 1.05.
            case TONE_YOUNG:
                return grade(1.15f, 1.05f, 1.0f, 0.95f, 0.02f, 0.01f, 0f);
            case TONE_WARM:
                return grade(1.05f, 1.12f, 1.02f, 0.85f, 0f, 0f, 0f);
            case TONE_NATURAL:
                return grade(1.05f, 1.0f, 1.02f, 1.0f, 0.01f, 0.01f, 0.01f);
            case TONE_ROMANCE:
                return grade(0.95f, 1.08f, 0.95f, 1.02f, 0.04f, 0f, 0.03f);
            case TONE_PURE:
                return grade(0.85f, 1.0f, 1.0f, 1.02f, 0.06f, 0.06f, 0.07f);
            case TONE_ONCE:
                // A saturation well below 1, such as 0.3 here or 0.4 for MISS, pulls each channel
                // 70% or 60% of the way toward luminance before the gains apply.
                return grade(0.3f, 1.1f, 0.98f, 0.8f, 0.03f, 0.02f, 0f);
            case TONE_PINK:
                return grade(1.0f, 1.12f, 0.92f, 1.04f, 0.04f, 0f, 0.02f);
            case TONE_YELLOW:
                return grade(1.05f, 1.1f, 1.08f, 0.78f, 0.02f, 0.02f, 0f);
            case TONE_HULK:
                return grade(1.1f, 0.88f, 1.12f, 0.9f, 0f, 0f, 0f);
            case TONE_BLUE:
                return grade(1.0f, 0.85f, 0.97f, 1.18f, 0f, 0.01f, 0.04f);
            case DREAM:
                // Offsets are added after the matrix, so DREAM turns pure black into (0.14, 0.12,
                // 0.14).
                return grade(0.9f, 0.85f, 0.85f, 0.9f, 0.14f, 0.12f, 0.14f);
            case MISS:
                return grade(0.4f, 0.85f, 0.85f, 0.85f, 0.08f, 0.07f, 0.07f);
            case VIDEO_RAINBOW:
                return new GPUImageRainbowFilter();
            case VIDEO_DUOTONE:
                // The two colours go straight to GPUImageDuotoneFilter; VIDEO_GRAY reuses the same
                // filter with another pair.
                return new GPUImageDuotoneFilter(Color.rgb(0x2d, 0x1b, 0x69), Color.rgb(0xff, 0x9a, 0x5a));
            case VIDEO_GRAY:
                return new GPUImageDuotoneFilter(Color.rgb(0x1c, 0x23, 0x31), Color.rgb(0xf2, 0xee, 0xe8));
            case DISCO:
                return new GPUImageDiscoFilter();
            case VIDEO_RGB:
                return new GPUImageRGBShiftFilter();
            case THREE_GRID_FILTER:
                return new GPUImageThreeGridFilter();
            case VIDEO_BLUR:
                return new GPUImageBarrelBlurFilter();
            case VIDEO_SWIRL_BULGE_ANIM:
                return group(new GPUImageSwirlBulgeFilter());
            case VIDEO_SWIRL:
                return group(new GPUImageSwirlFilter());
            case PSYCHEDLIC:
                return new GPUImageSmearFilter();
            case TQ_TEST2:
                return new GPUImageTQTest2Filter();
            case TQ_TEST:
                return new GPUImageTQTestFilter();
            case BRIGHTNESS:
            case CONTRAST:
            case SATURATION:
            case EXPOSURE:
            case WHITE_BALANCE:
            case SHARPEN:
            case VIGNETTE:
                // Built at 500, the neutral point, so BRIGHTNESS starts at 0 and CONTRAST at 1
                // until a value is set.
                return createAdjustFilter(type, 500);
            // NOFILTER and any type without its own case get a GPUImageNoFilter, never null,
            // unlike createAdjustFilter.
            default:
                return new GPUImageNoFilter();
        }
    }

    /**
     * The adjustment filter of type at value, on the 0..1000 scale of ClipParams where 500 leaves
     * the picture unchanged. Returns null for a type that is not an adjustment.
     */
    public static GPUImageFilter createAdjustFilter(GPUFilterType type, int value) {
        // Maps 0..1000 to level -1..1: 0 gives -1, 250 gives -0.5, 500 gives 0 and 1000 gives 1;
        // values outside 0..1000 are not clamped and pass beyond ±1.
        float level = (value - 500) / 500f;
        switch (type) {
            case BRIGHTNESS:
                // Brightness spans -0.5..0.5; value 750 gives level 0.5 and brightness 0.25.
                return new GPUImageBrightnessFilter(level * 0.5f);
            case CONTRAST:
                // Contrast spans 0.5..1.5 around 1.
                return new GPUImageContrastFilter(1f + level * 0.5f);
            case SATURATION:
                // Saturation spans 0..2 around 1.
                return new GPUImageSaturationFilter(1f + level);
            case EXPOSURE:
                return new GPUImageExposureFilter(level);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(level);
            case SHARPEN:
                // Sharpness spans -2..2 around 0.
                return new GPUImageSharpenFilter(level * 2f);
            case VIGNETTE:
                // Above 500 the edges darken, below they lighten; at 500 the fade starts past the
                // corners.
                float strength = Math.abs(level);
                // The sign of the level picks white or black and its size sets the strength.
                float[] color = level < 0 ? new float[]{1f, 1f, 1f} : new float[]{0f, 0f, 0f};
                // start runs from 0.75 at level 0 to 0.30 at ±1 with the end always 0.45 further:
                // value 1000 gives 0.30..0.75, value 500 gives 0.75..1.20.
                float start = 0.75f - 0.45f * strength;
                return new GPUImageVignetteFilter(color, start, start + 0.45f);
            default:
                return null;
        }
    }

    /**
     * The filter of the transition type named name (a Transition.TransType name); null for NONE
     * or an unknown name. Its duration is GPUImageTransitionFilter.DEFAULT_DURATION until
     * setDuration changes it.
     */
    public static GPUImageTransitionFilter createTransitionFilter(Context context, String name) {
        // A switch on a null String throws NullPointerException, so a name must be passed; only
        // the eight names listed build a filter.
        switch (name) {
            case "FADE":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.FADE);
            case "FADE_BLACK":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.FADE_BLACK);
            case "WIPE_LEFT":
                // The four wipes share the WIPE mode and differ only in the pair of floats: (-1,
                // 0), (1, 0), (0, 1) and (0, -1).
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.WIPE, -1f, 0f);
            case "WIPE_RIGHT":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.WIPE, 1f, 0f);
            case "WIPE_UP":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.WIPE, 0f, 1f);
            case "WIPE_DOWN":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.WIPE, 0f, -1f);
            case "ZOOM":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.ZOOM);
            case "CIRCLE":
                return new GPUImageTransitionFilter(GPUImageTransitionFilter.CIRCLE);
            default:
                return null;
        }
    }

    /**
     * The group holds filter as its only member, so its first filter is the one passed in.
     */
    private static GPUImageFilterGroup group(GPUImageFilter filter) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(filter);
        return group;
    }

    /**
     * A grade of saturation (1 = unchanged), then per-channel gains and offsets.
     */
    private static GPUImageColorMatrixFilter grade(float saturation, float red, float green, float blue,
                                                   float redOffset, float greenOffset, float blueOffset) {
        // These three weights sum to 1, so a grey pixel with r = g = b keeps its value under any
        // saturation before the gains.
        float[] luminance = {0.2125f, 0.7154f, 0.0721f};
        float[] gains = {red, green, blue};
        float[] matrix = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Each entry blends the luminance weight with the identity: at saturation 1 the
                // matrix is diagonal and at 0 every row equals the weights; at 0.4 the
                // red-from-red entry is 0.6 * 0.2125 + 0.4 = 0.5275.
                float saturated = (1f - saturation) * luminance[col] + (row == col ? saturation : 0f);
                // The gain scales a whole row, so it multiplies every term that makes that output
                // channel; entries are stored row by row, the order GPUImageColorMatrixFilter
                // reads.
                matrix[row * 3 + col] = gains[row] * saturated;
            }
        }
        // The offsets are added after the matrix, and the shader clamps the sum to 0..1.
        return new GPUImageColorMatrixFilter(matrix, new float[]{redOffset, greenOffset, blueOffset});
    }
}
