/*
 * Changes saturation on the GPU: the shader blends between the pixel's luminance grey and its own
 * colour by the saturation factor, clamps and keeps alpha, and values above 1 extrapolate past the
 * colour. The factor is kept in the field and sent to the uniform in onInitialized, after onInit
 * has found its location.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Moves colours away from their grey (0 = grey, 1 = unchanged, 2 = twice as vivid).
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    /**
     * The luminance weights sum to 1, so the grey keeps the pixel's brightness. Example: pure red
     * at saturation 2 gives 2 − 0.2125, clamped to 1, for red and −0.2125, clamped to 0, for green
     * and blue.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float saturation;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(mix(vec3(dot(color.rgb, vec3(0.2125, 0.7154, 0.0721))), color.rgb, saturation), 0.0, 1.0), color.a);\n" +
            "}";

    private float saturation;
    private int saturationLocation;

    public GPUImageSaturationFilter() {
        this(1.0f);
    }

    public GPUImageSaturationFilter(float saturation) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, this.saturation);
    }
}
