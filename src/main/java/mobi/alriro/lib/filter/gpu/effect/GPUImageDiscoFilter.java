package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Disco lights: the picture is tinted with a colour that jumps to the next hue every 250 ms and
 * flashes brighter at the start of each beat.
 */
public class GPUImageDiscoFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public static final String DISCO_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float time;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float beat = floor(time / 250.0);\n" +
            "    highp float phase = fract(time / 250.0);\n" +
            "    lowp vec3 light = 0.5 + 0.5 * cos(6.28318 * (beat * 0.37 + vec3(0.0, 0.33, 0.67)));\n" +
            "    lowp float flash = 1.0 + 0.4 * (1.0 - phase);\n" +
            "    gl_FragColor = vec4(clamp(mix(color.rgb, color.rgb * light * 1.6, 0.6) * flash, 0.0, 1.0), color.a);\n" +
            "}";

    private float time;
    private int timeLocation;

    public GPUImageDiscoFilter() {
        super(NO_FILTER_VERTEX_SHADER, DISCO_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        // Only the beat within a few minutes matters; keeping it small keeps float precision.
        this.time = time % 600000f;
        setFloat(timeLocation, this.time);
    }
}
