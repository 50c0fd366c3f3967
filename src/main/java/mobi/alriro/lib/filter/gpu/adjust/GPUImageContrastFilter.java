/*
 * Adjusts contrast on the GPU: the shader pushes each RGB channel away from or toward 0.5 by the
 * contrast uniform, clamps to 0..1 and keeps alpha. The field holds the value so onInitialized can
 * send it to the uniform once onInit has found its location; setContrast updates both.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stretches colours away from mid grey by contrast (0..4, 1 = unchanged).
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    /**
     * Example: a channel of 0.7 with contrast 2 gives 0.2 × 2 + 0.5 = 0.9, while contrast 0 turns
     * every pixel 0.5 grey.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * contrast + vec3(0.5), 0.0, 1.0), color.a);\n" +
            "}";

    private float contrast;
    private int contrastLocation;

    public GPUImageContrastFilter() {
        this(1.0f);
    }

    public GPUImageContrastFilter(float contrast) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, this.contrast);
    }
}
