/*
 * Warms or cools the picture on the GPU by scaling each channel with a factor that grows linearly
 * with temperature, then clamping and keeping alpha. The temperature is held in a field and sent
 * to the uniform in onInitialized once onInit has its location; setTemperature updates both.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Colour temperature: positive values warm the picture (more red, less blue), negative values
 * cool it; 0 = unchanged, 1 = strongest.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    /**
     * At temperature 1, red is multiplied by 1.15, green by 1.02 and blue by 0.85, so (0.9, 0.5,
     * 0.5) becomes (1.0 after clamping, 0.51, 0.425); at −1, red and blue swap roles.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float temperature;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb * (vec3(1.0) + temperature * vec3(0.15, 0.02, -0.15)), 0.0, 1.0), color.a);\n" +
            "}";

    private float temperature;
    private int temperatureLocation;

    public GPUImageWhiteBalanceFilter() {
        this(0.0f);
    }

    public GPUImageWhiteBalanceFilter(float temperature) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.temperature = temperature;
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setTemperature(temperature);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        setFloat(temperatureLocation, this.temperature);
    }
}
