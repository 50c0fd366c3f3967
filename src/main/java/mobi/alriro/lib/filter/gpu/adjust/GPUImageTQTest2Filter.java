/*
 * Turns every pixel pure black or pure white. The fragment shader adds the red, green and blue
 * channels and compares the sum with 1.5. The vertex shader passed to the parent constructor only
 * applies transformMatrix to the position and forwards the texture coordinate.
 */
package mobi.alriro.lib.filter.gpu.adjust;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageTQTest2Filter extends GPUImageFilter {
    /**
     * The output has two levels and no grey in between. A pixel (0.6, 0.5, 0.3) sums to 1.4 and
     * becomes black, while (0.6, 0.5, 0.5) sums to 1.6 and becomes white. Alpha is forced to 1 in
     * both branches.
     */
    public static final String GRAYSCALE_FRAGMENT_SHADER = "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +

            "void main() {\n" +
            "    vec4 nColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float f = nColor.r+nColor.g+nColor.b;\n" +
            "    if (f<1.5){\n" +
            "        nColor = vec4(0, 0, 0, 1);\n" +
            "    } else {\n" +
            "        nColor = vec4(1, 1, 1, 1);\n" +
            "    }\n" +
            "    gl_FragColor = nColor;\n" +
            "}";

    public GPUImageTQTest2Filter() {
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

}
