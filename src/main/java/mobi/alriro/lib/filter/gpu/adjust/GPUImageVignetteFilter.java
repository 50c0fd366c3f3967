/*
 * Darkens or tints the edges on the GPU: the shader measures each pixel's distance from the centre
 * in texture coordinates, eases it through smoothstep between start and end, and mixes toward the
 * colour by that amount, keeping alpha. The three values live in fields so onInitialized can send
 * them to the uniforms onInit located, and each setter updates its field and its uniform.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Fades the picture toward vignetteColor with the distance from the centre: unchanged nearer than
 * vignetteStart, fully coloured from vignetteEnd on (the corners are about 0.71 away).
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    /**
     * Keep vignetteStart below vignetteEnd, because GLSL leaves smoothstep undefined otherwise.
     * With the defaults 0.3 and 0.75, a distance of 0.525 gives 0.5 and a corner at 0.707 gives
     * about 0.97.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec3 vignetteColor;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    highp float percent = smoothstep(vignetteStart, vignetteEnd, d);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vignetteColor, percent), color.a);\n" +
            "}";

    /**
     * Holds three floats, red, green and blue in 0..1; the array is stored by reference, not
     * copied.
     */
    private float[] vignetteColor;
    private float vignetteStart;
    private float vignetteEnd;
    private int colorLocation;
    private int startLocation;
    private int endLocation;

    public GPUImageVignetteFilter() {
        // Defaults to black, starting 0.3 from the centre and reaching full colour at 0.75.
        this(new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
    }

    public GPUImageVignetteFilter(float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.vignetteColor = vignetteColor;
        this.vignetteStart = vignetteStart;
        this.vignetteEnd = vignetteEnd;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteColor(vignetteColor);
        setVignetteStart(vignetteStart);
        setVignetteEnd(vignetteEnd);
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
        setFloatVec3(colorLocation, vignetteColor);
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
        setFloat(startLocation, vignetteStart);
    }

    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
        setFloat(endLocation, vignetteEnd);
    }
}
