package mobi.alriro.lib.filter.gpu.effect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Three copies of the picture stacked in horizontal strips; each strip shows the middle third of
 * the frame, so nothing is squashed.
 */
public class GPUImageThreeGridFilter extends GPUImageFilter {
    public static final String THREE_GRID_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 uv = vec2(textureCoordinate.x, (1.0 + fract(textureCoordinate.y * 3.0)) / 3.0);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    public GPUImageThreeGridFilter() {
        super(NO_FILTER_VERTEX_SHADER, THREE_GRID_FRAGMENT_SHADER);
    }
}
