/*
 * Adds one uniform value to each pixel's red, green and blue in a fragment shader, clamping to
 * 0..1 and keeping alpha. The constructor stores the value, onInit looks up the uniform's
 * location, and onInitialized pushes the stored value once that location is known. setBrightness
 * both records the value and sends it to that location.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness (-1..1, 0 = unchanged) to every channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + vec3(brightness), 0.0, 1.0), color.a);\n" +
            "}";

    private float brightness;
    private int brightnessLocation;

    public GPUImageBrightnessFilter() {
        this(0.0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is kept for every later setBrightness.
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the value given to the constructor or to an earlier setBrightness, now that the
        // location is known.
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        // Storing the value too means a later re-initialization sends the same brightness again.
        setFloat(brightnessLocation, this.brightness);
    }
}
