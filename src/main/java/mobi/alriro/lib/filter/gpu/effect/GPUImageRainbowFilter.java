/*
 * Blends the image with a rainbow pattern whose bands run across the frame and move with time. The
 * fragment shader bends the bands using each pixel's own red and green values, then mixes the
 * rainbow with the original colour by amount. The four tuning values are kept in fields: onInit
 * looks up their uniform locations, and onInitialized uploads the stored values. Each setter
 * updates its field and uploads it at once.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageRainbowFilter extends GPUImageFilter implements FilterTimeChangeListener {
    protected int timeLocation;

    public static final String BAD_VERTEX_SHADER =
            "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "uniform mat4 transformMatrix;\n" +
                    "varying vec2 vUv;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                    "    vUv = inputTextureCoordinate.xy;" +
                    "}";

    /**
     * rainbow2 is a cosine palette with period 1, and red, green and blue are phase-shifted by 0,
     * 0.33 and 0.67. off = rg - 0.5 lies in [-0.5, 0.5] and moves the sample point by off *
     * offset, which warps the bands. amount 0 keeps the original colour and 1 shows pure rainbow.
     */
    public static final String BAD_FRAGMENT_SHADER =   "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;" +
            "uniform float time;" +
            "uniform float amount;" +
            "uniform float offset;" +
            "uniform float directionXmpr;" +
            "uniform float directionYmpr;" +
            "varying vec2 vUv;" +
            "vec3 rainbow2( in float t ){" +
            "vec3 d = vec3(0.0,0.33,0.67);" +
            "return 0.5 + 0.5*cos( 6.28318*(t+d) );" +
            "}" +
            "void main() {" +
            "vec2 p = vUv;" +
            "vec3 origCol = texture2D( inputImageTexture, p ).rgb;" +
            "vec2 off = texture2D( inputImageTexture, p ).rg - 0.5;" +
            "p += off * offset;" +
            "vec3 rb = rainbow2( (p.x*directionXmpr + p.y*directionYmpr + time * 2.0) * 0.5);" +
            "vec3 col = mix(origCol,rb,amount);" +
            "gl_FragColor = vec4(col, 1.0);" +
            "}" ;

    /**
     * Holds the time already divided by 1000.
     */
    protected float   time;

    private int amountLocation;
    private int offsetLocation;
    private int directionXmprLocation;
    private int directionYmprLocation;

    private boolean mIsInitialized = false;

    /**
     * Defaults that onInitialized uploads: half-strength blend, half-strength warp, and bands
     * running diagonally with equal x and y weight.
     */
    private float amount=0.5f;
    private float offset=0.5f;
    private float directionXmpr=1f;
    private float directionYmpr=1f;

    public GPUImageRainbowFilter() {
        super(BAD_VERTEX_SHADER, BAD_FRAGMENT_SHADER);
    }
    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(),"time");
        amountLocation = GLES20.glGetUniformLocation(getProgram(),"amount");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(),"offset");
        directionXmprLocation = GLES20.glGetUniformLocation(getProgram(),"directionXmpr");
        directionYmprLocation = GLES20.glGetUniformLocation(getProgram(),"directionYmpr");
        mIsInitialized = true;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Values set before the program existed were kept only in the fields. They reach the
        // shader here, after onInit has filled in the locations.
        setAmount(amount);
        setOffset(offset);
        setDirectionXmpr(directionXmpr);
        setDirectionYmpr(directionYmpr);
    }

    @Override
    public void setTime(float time) {
        // The shader phase is 0.5*(x*dirX + y*dirY) + time, because time * 2.0 * 0.5 cancels. One
        // rainbow cycle therefore passes for every 1000 units given here, so 500 shifts the bands
        // by half a cycle.
        this.time = time/1000;
        setFloat(timeLocation, this.time);
    }

    public void setAmount(float amount) {
        this.amount = amount;
        setFloat(amountLocation, this.amount);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        setFloat(offsetLocation, this.offset);
    }

    public void setDirectionXmpr(float directionXmpr) {
        this.directionXmpr = directionXmpr;
        setFloat(directionXmprLocation, this.directionXmpr);
    }

    public void setDirectionYmpr(float directionYmpr) {
        this.directionYmpr = directionYmpr;
        setFloat(directionYmprLocation, this.directionYmpr);
    }

}
