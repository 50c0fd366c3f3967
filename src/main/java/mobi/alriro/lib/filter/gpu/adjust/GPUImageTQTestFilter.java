/*
 * Produces a scan-line glitch with a green colour split. Each onDraw call first runs setUniform,
 * which reads one entry from each of three parallel tables, uploads the values and advances
 * mFrames. The effect therefore cycles through a fixed pattern every nine draws, whatever the
 * elapsed time. The uniform locations must be looked up before the setters run, because setFloat
 * and setFloatVec2 write to those stored locations.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageTQTestFilter extends GPUImageFilter implements FilterTimeChangeListener {
    private int mScanLineJitterLocation;
    private int mColorDriftLocation;
    private int mGlobalTimeLocation;

    private long mStartTime;
    private float[] uScanLineJitter ;
    private float uColorDrift ;
    private float uGlobalTime ;


    /**
     * The three tables are indexed together by mFrames and must each hold mMaxFrames + 1 entries,
     * because index mMaxFrames itself is read. Entry 0 is neutral: with no drift, no jitter and
     * threshold 1, no row is shifted and no colours split.
     */
    private float[] mDriftSequence = new float[]{0f,0.03f, 0.032f, 0.035f, 0.03f, 0.032f, 0.031f, 0.029f, 0.025f};
    private float[] mJitterSequence = new float[]{0f,0.03f, 0.01f,0.02f, 0.05f, 0.055f, 0.03f, 0.02f, 0.025f};
    private float[] mThreshHoldSequence = new float[]{1f,0.965f,0.9f,0.9f, 0.9f, 0.6f, 0.8f, 0.5f, 0.5f};

    /**
     * Highest index used before wrapping. With the value 8, indices 0 through 8 are played, so one
     * cycle is nine frames.
     */
    private int mMaxFrames = 8;
    private int mFrames =0;

    /**
     * Each row gets a pseudo-random jitter in [-1, 1) from nrand(v, 0), so all pixels on a row
     * move together. step() keeps only rows whose |jitter| reaches uScanLineJitter.y, and those
     * are shifted by jitter * uScanLineJitter.x. For frame 5 (0.055, 0.6), a row with jitter 0.8
     * moves by 0.044 while a row with jitter 0.4 stays put. Green is sampled a further v * drift
     * to the side, and fract wraps the coordinates.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            " precision highp float;\n" +
            " varying vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform vec2 uScanLineJitter;//displacement threshold\n" +
            " uniform float uColorDrift;\n" +
            " uniform float uGlobalTime;\n" +
            "float nrand(in float x, in float y)\n" +
            "{\n" +
            "     return fract(sin(dot(vec2(x, y), vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "void main(){\n" +
            "    float u = textureCoordinate.x;\n" +
            "    float v = textureCoordinate.y;\n" +
            "    float jitter = nrand(v,0.0) * 2.0 - 1.0;\n" +
            "    float drift = uColorDrift;\n" +
            "    float offsetParam = step(uScanLineJitter.y,abs(jitter));\n" +
            "    jitter = jitter * offsetParam * uScanLineJitter.x;\n" +
            "    vec4 color1 = texture2D(inputImageTexture,fract(vec2( u + jitter,v)));\n" +
            "    vec4 color2 = texture2D(inputImageTexture,fract(vec2(u + jitter + v*drift ,v)));\n" +
            "    gl_FragColor = vec4(color1.r,color2.g,color1.b,1.0);\n" +
            "}";
    public GPUImageTQTestFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GRAYSCALE_FRAGMENT_SHADER);
    }
    @Override
    public void onInit() {
        super.onInit();
        mScanLineJitterLocation = GLES20.glGetUniformLocation(getProgram(),"uScanLineJitter");
        mColorDriftLocation = GLES20.glGetUniformLocation(getProgram(),"uColorDrift");
        mGlobalTimeLocation = GLES20.glGetUniformLocation(getProgram(),"uGlobalTime");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The locations are looked up again here before setUniform, so the first upload uses
        // locations taken from the current program. This call also advances mFrames, so the next
        // draw starts from the following entry.
        mScanLineJitterLocation = GLES20.glGetUniformLocation(getProgram(),"uScanLineJitter");
        mColorDriftLocation = GLES20.glGetUniformLocation(getProgram(),"uColorDrift");
        mGlobalTimeLocation = GLES20.glGetUniformLocation(getProgram(),"uGlobalTime");

        setUniform();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Runs before super.onDraw so the uniforms for this frame are in place when the parent
        // draws. Every draw advances the sequence by one step.
        setUniform();
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    // Steps through the fixed glitch sequences, one entry per call, wrapping after mMaxFrames.
    public void setUniform(){
        // Sends the frame index (0 to 8) as the global time, not a time in milliseconds.
        setUglobalTime(mFrames);
        float jitter = mJitterSequence[mFrames];
        float sh = mThreshHoldSequence[mFrames];
        float drift = mDriftSequence[mFrames];

        // The increment happens after the three reads, and the reset comes only once the index
        // passes mMaxFrames. Index 8 is therefore read, and the following call starts again at 0.
        mFrames++;
        if(mFrames>mMaxFrames){
            mFrames=0;
        }


        // Packs the jitter size into x and the row threshold into y, matching how the shader reads
        // uScanLineJitter.
        setUscanLineJitter(new float[]{jitter, sh});
        setUcolorDrift(drift);
    }

    public void setUscanLineJitter(float[] iscanLineJitter) {
        uScanLineJitter = iscanLineJitter;
        setFloatVec2(mScanLineJitterLocation, uScanLineJitter);
    }

    public void setUcolorDrift(float icolorDrift) {
        uColorDrift = icolorDrift;
        setFloat(mColorDriftLocation, uColorDrift);
    }

    public void setUglobalTime(float iglobalTime) {
        uGlobalTime = iglobalTime;
        setFloat(mGlobalTimeLocation, uGlobalTime);
    }

    @Override
    public void setTime(float timeMS) {
        mStartTime = (long) timeMS;
    }
}
