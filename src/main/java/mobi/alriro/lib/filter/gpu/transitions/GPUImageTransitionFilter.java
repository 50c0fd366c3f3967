package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Blends from the outgoing clip (second input, set with setFromTexture) to the incoming clip
 * (first input) as progress goes from 0 to 1. setTime gives the time into the transition in ms;
 * progress is that time over the duration, held within 0..1.
 * <p>
 * Shaders get "progress" and may declare "uniform vec2 direction" (see the constructors).
 */
public class GPUImageTransitionFilter extends GPUImageTwoInputFilter {
    private static final String HEADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float progress;\n" +
            "uniform vec2 direction;\n" +
            "vec4 to(vec2 uv) { return texture2D(inputImageTexture, uv); }\n" +
            "vec4 from(vec2 uv) { return texture2D(inputImageTexture2, uv); }\n";

    /** Cross-fade. */
    public static final String FADE = HEADER +
            "void main() { gl_FragColor = mix(from(textureCoordinate2), to(textureCoordinate), progress); }";

    /** Fades the outgoing clip to black, then the incoming one in from black. */
    public static final String FADE_BLACK = HEADER +
            "void main() {\n" +
            "    gl_FragColor = progress < 0.5\n" +
            "        ? mix(from(textureCoordinate2), vec4(0.0, 0.0, 0.0, 1.0), progress * 2.0)\n" +
            "        : mix(vec4(0.0, 0.0, 0.0, 1.0), to(textureCoordinate), progress * 2.0 - 1.0);\n" +
            "}";

    /** A soft edge moves across the picture toward direction, uncovering the incoming clip. */
    public static final String WIPE = HEADER +
            "void main() {\n" +
            "    vec2 d = normalize(direction);\n" +
            "    float along = dot(textureCoordinate - 0.5, d) / (abs(d.x) + abs(d.y)) + 0.5;\n" +
            "    float edge = smoothstep(progress - 0.05, progress + 0.05, along * 0.9 + 0.05);\n" +
            "    gl_FragColor = mix(to(textureCoordinate), from(textureCoordinate2), edge);\n" +
            "}";

    /** The outgoing clip grows toward the viewer while the incoming one fades in over it. */
    public static final String ZOOM = HEADER +
            "void main() {\n" +
            "    vec2 q = 0.5 + (textureCoordinate2 - 0.5) / (1.0 + progress);\n" +
            "    gl_FragColor = mix(from(q), to(textureCoordinate), smoothstep(0.2, 1.0, progress));\n" +
            "}";

    /** The incoming clip shows in a circle that grows from the centre. */
    public static final String CIRCLE = HEADER +
            "void main() {\n" +
            "    float r = progress * 0.75;\n" +
            "    float inside = 1.0 - smoothstep(r - 0.02, r, distance(textureCoordinate, vec2(0.5)));\n" +
            "    gl_FragColor = mix(from(textureCoordinate2), to(textureCoordinate), inside);\n" +
            "}";

    public static final long DEFAULT_DURATION = 1000;

    private long duration = DEFAULT_DURATION;
    private final float[] direction;
    private float progress;
    private int saveState;
    private int progressLocation;
    private int directionLocation;

    public GPUImageTransitionFilter(String fragmentShader) {
        this(fragmentShader, 0f, 0f);
    }

    /**
     * direction is in picture coordinates with y up, e.g. (-1, 0) for leftward.
     */
    public GPUImageTransitionFilter(String fragmentShader, float directionX, float directionY) {
        super(fragmentShader);
        this.direction = new float[]{directionX, directionY};
        // Both inputs are framebuffer textures, read the same way.
        setRotation(Rotation.NORMAL, false, true);
    }

    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(directionLocation, direction);
        setProgress(progress);
    }

    /**
     * Time into the transition in ms.
     */
    public void setTime(long time) {
        setProgress(duration <= 0 ? 1f : Math.max(0f, Math.min(1f, time / (float) duration)));
    }

    /**
     * 1 starts the transition over (progress 0, the outgoing clip shows); 0 ends it (progress 1,
     * only the incoming clip shows).
     */
    public void setSaveState(int saveState) {
        this.saveState = saveState;
        setProgress(saveState == 1 ? 0f : 1f);
    }

    public int getSaveState() {
        return saveState;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        setFloat(progressLocation, progress);
    }

    public float getProgress() {
        return progress;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Length of the transition in ms, the time at which progress reaches 1.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The outgoing clip's texture (a GL_TEXTURE_2D owned by the caller).
     */
    public void setFromTexture(int textureId) {
        filterSourceTexture2 = textureId;
    }
}
