/*
 * Brightens or darkens on the GPU by multiplying RGB by 2 to the power exposure, clamping to 0..1
 * and keeping alpha. The value waits in the field until onInitialized sends it to the uniform that
 * onInit located; setExposure changes both later.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Scales the light by 2 to the power exposure (in stops, 0 = unchanged).
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    /**
     * Example: exposure 1 doubles the light, so 0.3 becomes 0.6 and 0.6 clips to 1.0; exposure -1
     * halves every channel.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float exposure;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * pow(2.0, exposure), 0.0, 1.0), color.a);\n" +
            "}";

    private float exposure;
    private int exposureLocation;

    public GPUImageExposureFilter() {
        this(0.0f);
    }

    public GPUImageExposureFilter(float exposure) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.exposure = exposure;
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setExposure(exposure);
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
        setFloat(exposureLocation, this.exposure);
    }
}
