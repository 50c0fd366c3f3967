/*
 * Recolours the picture on the GPU: the shader takes each pixel's luminance and uses it to blend
 * from the shadow colour to the highlight colour, keeping the source alpha. Both colours are fixed
 * at construction, converted once to float triples, and sent to their uniforms in onInitialized
 * after onInit has located them; no setter changes them later.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.graphics.Color;
import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Maps brightness onto a ramp between two colours: dark pixels take shadowColor, bright ones
 * highlightColor.
 */
public class GPUImageDuotoneFilter extends GPUImageFilter {
    /**
     * The luminance weights sum to 1, so luminance stays in 0..1 and mid grey 0.5 lands halfway
     * between the two colours.
     */
    public static final String DUOTONE_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec3 shadowColor;\n" +
            "uniform lowp vec3 highlightColor;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    gl_FragColor = vec4(mix(shadowColor, highlightColor, luminance), color.a);\n" +
            "}";

    private final float[] shadowColor;
    private final float[] highlightColor;
    private int shadowLocation;
    private int highlightLocation;

    public GPUImageDuotoneFilter(int shadowColor, int highlightColor) {
        super(NO_FILTER_VERTEX_SHADER, DUOTONE_FRAGMENT_SHADER);
        this.shadowColor = rgb(shadowColor);
        this.highlightColor = rgb(highlightColor);
    }

    /**
     * Splits a packed colour int into red, green and blue in 0..1 and drops its alpha; for
     * example, 0xFF336699 gives (0.2, 0.4, 0.6).
     */
    private static float[] rgb(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
    }

    @Override
    public void onInit() {
        super.onInit();
        shadowLocation = GLES20.glGetUniformLocation(getProgram(), "shadowColor");
        highlightLocation = GLES20.glGetUniformLocation(getProgram(), "highlightColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(shadowLocation, shadowColor);
        setFloatVec3(highlightLocation, highlightColor);
    }
}
