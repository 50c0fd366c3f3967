/*
 * Smears the image by moving each sample point according to the pixel's own red and green values,
 * with the direction rotated over time. The value given to setTime is divided by 100 and used as
 * the rotation angle in radians. onInit looks up the time uniform and resends the stored time
 * after the program is built.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageSmearFilter extends GPUImageFilter implements FilterTimeChangeListener {

    protected int timeLocation;
    public static final String SMEAR_VERTEX_SHADER =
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
     * A pixel with red 1.0 and green 0.5 gives off = (0.5, 0), which the fixed amount 0.1 turns
     * into a shift of 0.05. Rotating off by the angle changes the direction of the shift but not
     * its length, so colour sets how far each pixel smears.
     */
    public static final String SMEAR_FRAGMENT_SHADER =   "precision highp float;\n" +
            "const float TWO_PI = 6.281;" +

            "uniform sampler2D inputImageTexture; " +
            "float amount = 0.1;" +
            "uniform float time;" +

            "varying vec2 vUv;" +

            "vec2 rotate2D(vec2 position, float theta){" +
            "mat2 m = mat2( cos(theta), -sin(theta), sin(theta), cos(theta) );" +
            "return m * position;" +
            "}" +
            "void main() {" +
            "vec2 p = vUv;" +

            "vec2 sPos = vUv;" +

            "vec2 off = texture2D(inputImageTexture, sPos).rg - 0.5;" +
            "float ang = time ;" +
            "off = rotate2D(off,ang);" +

            "p += off * amount;" +

            "vec4 col = texture2D(inputImageTexture,p);" +

            "gl_FragColor = col;" +

            "}" ;
    protected float   time;

    public GPUImageSmearFilter() {
        super(SMEAR_VERTEX_SHADER, SMEAR_FRAGMENT_SHADER);
    }
    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(),"time");
        // Resends the stored time now that timeLocation refers to the compiled program.
        setTime(time);
    }
    @Override
    public void setTime(float time) {
        this.time = time ;
        // For example, setTime(314) gives an angle of 3.14 radians, which turns every shift to
        // roughly the opposite direction.
        setFloat(timeLocation, this.time/100);
    }
}
