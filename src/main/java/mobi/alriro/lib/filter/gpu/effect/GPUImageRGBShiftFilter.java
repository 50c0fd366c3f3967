/*
 * Draws a glitch from a time in ms. The shader cuts the time into 100 ms ticks and picks a shift
 * amount per tick. It reads red that far to one side and blue that far to the other, and moves
 * some of 12 horizontal bands sideways. setTime stores the time and queues it for the time
 * uniform. onInit sends the stored value again once the program and its uniform location exist.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Glitch: red and blue are read shifted to opposite sides by an amount that jumps every 100 ms,
 * and now and then a band of rows slips sideways.
 */
public class GPUImageRGBShiftFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public static final String RGB_SHIFT_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float time;\n" +
            "float rand(float x) { return fract(sin(x * 12.9898) * 43758.5453); }\n" +
            "void main()\n" +
            "{\n" +
            "    float tick = floor(time / 100.0);\n" +
            "    float amount = 0.005 + 0.025 * rand(tick);\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float band = floor(uv.y * 12.0);\n" +
            "    uv.x += step(0.85, rand(band + tick)) * (rand(tick + band * 7.0) - 0.5) * 0.1;\n" +
            "    vec4 color = texture2D(inputImageTexture, uv);\n" +
            "    color.r = texture2D(inputImageTexture, uv + vec2(amount, 0.0)).r;\n" +
            "    color.b = texture2D(inputImageTexture, uv - vec2(amount, 0.0)).b;\n" +
            "    gl_FragColor = color;\n" +
            "}";

    /**
     * Last time given, after wrapping, in ms.
     */
    private float time;
    private int timeLocation;

    public GPUImageRGBShiftFilter() {
        super(NO_FILTER_VERTEX_SHADER, RGB_SHIFT_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        // Queues the stored time with the real location, so a value set before the program was
        // built, or before a rebuild, reaches the shader on the next draw.
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        // Keeps the uniform below 600000, so tick stays under 6000. For example, 600050 becomes
        // 50, which is tick 0.
        this.time = time % 600000f;
        setFloat(timeLocation, this.time);
    }
}
