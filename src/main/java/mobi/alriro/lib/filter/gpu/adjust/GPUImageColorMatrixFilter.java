package mobi.alriro.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A colour grade: each output channel is a weighted sum of the input channels plus an offset,
 * out = matrix * rgb + offset, with matrix given row by row (row 0 makes red). The tone filters of
 * the filter list are such grades.
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform mediump mat3 colorMatrix;\n" +
            "uniform mediump vec3 colorOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(colorMatrix * color.rgb + colorOffset, 0.0, 1.0), color.a);\n" +
            "}";

    private final float[] matrix;
    private final float[] offset;
    private int matrixLocation;
    private int offsetLocation;

    public GPUImageColorMatrixFilter(float[] matrix, float[] offset) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.matrix = matrix;
        this.offset = offset;
    }

    @Override
    public void onInit() {
        super.onInit();
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "colorOffset");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // GL takes matrices column by column.
        float[] columns = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                columns[col * 3 + row] = matrix[row * 3 + col];
            }
        }
        setUniformMatrix3f(matrixLocation, columns);
        setFloatVec3(offsetLocation, offset);
    }
}
