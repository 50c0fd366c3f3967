package mobi.alriro.lib.filter.gpu.father;

import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * A shader pass that draws one input texture over the quad it is given. The program is built in
 * init() on the GL thread. Uniform setters may be called from any thread at any time: each one is
 * queued and runs at the start of the next onDraw, after the program is in use.
 * <p>
 * Shaders name the attributes "position" and "inputTextureCoordinate", the sampler
 * "inputImageTexture", and may declare "uniform mat4 transformMatrix", which gets the identity
 * unless setTransformMatrix changed it.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public static final int NO_TEXTURE = OpenGlUtils.NO_TEXTURE;

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    private int glProgId;
    private int glAttribPosition;
    private int glUniformTexture;
    private int glAttribTextureCoordinate;
    private int glUniformTransformMatrix;
    private final float[] transformMatrix = new float[16];
    protected int outputWidth;
    protected int outputHeight;
    private boolean isInitialized;
    /** The EGL context the program was built in; a filter used in another context is rebuilt. */
    private EGLContext initContext;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(transformMatrix, 0);
    }

    /**
     * Builds the program (onInit), then lets the filter push its stored values (onInitialized).
     */
    public final void init() {
        initContext = EGL14.eglGetCurrentContext();
        onInit();
        isInitialized = true;
        onInitialized();
    }

    /**
     * Runs init() unless the filter is already built in the current EGL context; true when it
     * ran.
     */
    public boolean ifNeedInit() {
        EGLContext context = EGL14.eglGetCurrentContext();
        if (!isInitialized || (context != null && !context.equals(initContext))) {
            init();
            return true;
        }
        return false;
    }

    public void onInit() {
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformTransformMatrix = GLES20.glGetUniformLocation(glProgId, "transformMatrix");
    }

    public void onInitialized() {
    }

    /**
     * Frees the program and what onDestroy frees, if they were built in the current EGL context;
     * either way the next ifNeedInit builds them again.
     */
    public final void destroy() {
        EGLContext context = EGL14.eglGetCurrentContext();
        boolean own = isInitialized && (context == null || context.equals(initContext));
        isInitialized = false;
        if (own) {
            GLES20.glDeleteProgram(glProgId);
            onDestroy();
        }
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glUniformMatrix4fv(glUniformTransformMatrix, 1, false, transformMatrix, 0);
        if (textureId != NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Hook for binding extra textures after the input texture is bound.
     */
    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getProgram() {
        return glProgId;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Vertex transform for shaders that declare transformMatrix (column-major 4x4).
     */
    public void setTransformMatrix(float[] matrix) {
        final float[] copy = new float[16];
        System.arraycopy(matrix, 0, copy, 0, 16);
        runOnDraw(() -> System.arraycopy(copy, 0, transformMatrix, 0, 16));
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(() -> GLES20.glUniform1i(location, intValue));
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(() -> GLES20.glUniform1f(location, floatValue));
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(() -> GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue)));
    }

    protected void setPoint(final int location, final PointF point) {
        setFloatVec2(location, new float[]{point.x, point.y});
    }

    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(() -> GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0));
    }
}
