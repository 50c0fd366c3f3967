/*
 * Sharpens or blurs on the GPU with a five-tap cross: the shader adds sharpness times the gap
 * between the centre and its four neighbours. The neighbours sit one texel apart, so the texel
 * size must follow the output size; onInitialized and onOutputSizeChanged both call
 * applyTexelSize, and sharpness stays in a field so onInitialized can resend it.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Sharpens (sharpness above 0) or softens (below 0) by weighing each pixel against its four
 * neighbours one output pixel away; 0 = unchanged.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    /**
     * Flat areas stay unchanged because sum equals 4 × color there. Example: centre 0.6,
     * neighbours 0.4 and sharpness 0.5 give 0.6 × 3 − 1.6 × 0.5 = 1.0, while sharpness −0.2
     * weights all five taps 0.2, a plain average.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelSize;\n" +
            "uniform mediump float sharpness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 sum = texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb;\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * (1.0 + 4.0 * sharpness) - sum * sharpness, 0.0, 1.0), color.a);\n" +
            "}";

    private float sharpness;
    private int sharpnessLocation;
    private int texelSizeLocation;

    public GPUImageSharpenFilter() {
        this(0.0f);
    }

    public GPUImageSharpenFilter(float sharpness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        texelSizeLocation = GLES20.glGetUniformLocation(getProgram(), "texelSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSharpness(sharpness);
        applyTexelSize();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        applyTexelSize();
    }

    /**
     * Skips while the inherited output size is not yet positive, so it never divides by zero; a
     * 1080-wide output gives a horizontal step of about 0.000926.
     */
    private void applyTexelSize() {
        if (outputWidth > 0 && outputHeight > 0) {
            setFloatVec2(texelSizeLocation, new float[]{1f / outputWidth, 1f / outputHeight});
        }
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpnessLocation, this.sharpness);
    }
}
