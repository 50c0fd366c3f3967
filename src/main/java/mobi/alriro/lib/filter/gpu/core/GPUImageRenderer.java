package mobi.alriro.lib.filter.gpu.core;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws the decoder's frame through the filter into framebuffer defaultFrameBuffer (0 unless set).
 * <p>
 * The decoder renders into an external (OES) texture with a SurfaceTexture, made by
 * createSurfaceTexture and reported to CreateTextureListener.onCreate. Each onDrawFrame latches
 * the newest frame (updateTexImage) and copies it upright, with the SurfaceTexture's transform,
 * into a GL_TEXTURE_2D; that texture is the filter's input, so filters sample a sampler2D. With no
 * SurfaceTexture the filter gets NO_TEXTURE and draws from its own inputs.
 * <p>
 * A transition (setTransition) also needs the outgoing clip's frame, the "trans" (or "from")
 * SurfaceTexture: it goes through the outgoing clip's filter group, the current frame through the
 * filter, and the transition filter blends the two. swapTransTexture swaps the two
 * SurfaceTextures, so a clip keeps its texture when it becomes the outgoing one.
 * <p>
 * Calls that need GL (creating and deleting textures) run at once on the thread that called
 * onSurfaceCreated, and from other threads are queued until the next onDrawFrame.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    private static final int FRAME_MAIN = 0;
    private static final int FRAME_TRANS = 1;
    private static final int FRAME_MAIN_FILTERED = 2;
    private static final int FRAME_TRANS_FILTERED = 3;

    private GPUImageFilter filter;
    private final OESFilter oesFilter = new OESFilter();
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final FloatBuffer glCubeBuffer = OpenGlUtils.createFloatBuffer(CUBE);
    private final FloatBuffer glTextureBuffer = OpenGlUtils.createFloatBuffer(
            TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    private int outputWidth;
    private int outputHeight;
    private int defaultFrameBuffer = 0;
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private Thread glThread;

    private int surfaceTextureID = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture mSurfaceTexture;
    private int transTextureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture transSurfaceTexture;
    private volatile GPUImageTransitionFilter transitionFilter;
    private volatile GPUImageFilterGroup transitionGroup;
    private CreateTextureListener createTextureListener;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        glThread = Thread.currentThread();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        deleteFrameBuffers();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        runAll();
        if (frameBuffers == null && outputWidth > 0 && outputHeight > 0) {
            frameBuffers = new int[4];
            frameBufferTextures = new int[4];
            OpenGlUtils.createFrameBuffers(4, outputWidth, outputHeight, frameBuffers, frameBufferTextures);
        }
        GPUImageTransitionFilter transition = transitionFilter;
        GPUImageFilterGroup group = transitionGroup;
        int input;
        int from = OpenGlUtils.NO_TEXTURE;
        synchronized (this) {
            input = copyFrame(mSurfaceTexture, surfaceTextureID, FRAME_MAIN);
            if (transition != null && group != null) {
                from = copyFrame(transSurfaceTexture, transTextureId, FRAME_TRANS);
            }
        }
        if (transition != null && group != null && frameBuffers != null) {
            drawFilter(filter, input, frameBuffers[FRAME_MAIN_FILTERED]);
            drawFilter(group, from, frameBuffers[FRAME_TRANS_FILTERED]);
            transition.setFromTexture(frameBufferTextures[FRAME_TRANS_FILTERED]);
            drawFilter(transition, frameBufferTextures[FRAME_MAIN_FILTERED], defaultFrameBuffer);
        } else {
            drawFilter(filter, input, defaultFrameBuffer);
        }
    }

    /**
     * Latches the newest frame of surfaceTexture and copies it upright into framebuffer slot;
     * returns that framebuffer's texture, or NO_TEXTURE when there is nothing to copy.
     */
    private int copyFrame(SurfaceTexture surfaceTexture, int textureId, int slot) {
        if (surfaceTexture == null || frameBuffers == null) {
            return OpenGlUtils.NO_TEXTURE;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(oesFilter.textureTransform);
        oesFilter.oesTexture = textureId;
        drawFilter(oesFilter, OpenGlUtils.NO_TEXTURE, frameBuffers[slot]);
        return frameBufferTextures[slot];
    }

    /**
     * Builds target in this context and sizes it to the output if needed, then draws it into
     * frameBuffer.
     */
    private void drawFilter(GPUImageFilter target, int textureId, int frameBuffer) {
        if (target.ifNeedInit() || target.getOutputWidth() != outputWidth
                || target.getOutputHeight() != outputHeight) {
            target.onOutputSizeChanged(outputWidth, outputHeight);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        target.onDraw(textureId, glCubeBuffer, glTextureBuffer);
    }

    private void runAll() {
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

    private void runOnGLThread(Runnable runnable) {
        if (Thread.currentThread() == glThread) {
            runnable.run();
        } else {
            synchronized (runOnDraw) {
                runOnDraw.addLast(runnable);
            }
        }
    }

    /**
     * Replaces the filter; the old one is destroyed unless it is the new one. The new one is built
     * when it first draws.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnGLThread(() -> {
            GPUImageFilter oldFilter = filter;
            filter = newFilter;
            if (oldFilter != null && oldFilter != newFilter) {
                oldFilter.destroy();
            }
        });
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Installs a transition: from the next frame the outgoing clip's frame goes through group and
     * is blended with the current one by transitionFilter.
     */
    public void setTransition(GPUImageTransitionFilter transitionFilter, GPUImageFilterGroup group) {
        this.transitionGroup = group;
        this.transitionFilter = transitionFilter;
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    /**
     * Ends the transition. Its filter is freed on the GL thread; the group stays with its owner.
     */
    public void releaseTransition() {
        final GPUImageTransitionFilter old = transitionFilter;
        transitionFilter = null;
        transitionGroup = null;
        if (old != null) {
            runOnGLThread(old::destroy);
        }
    }

    /**
     * Makes a new external texture and SurfaceTexture for the decoder and reports them to the
     * CreateTextureListener. The previous one is released unless it serves as the trans texture.
     */
    public void createSurfaceTexture() {
        runOnGLThread(() -> {
            int textureId = createOESTexture();
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
            synchronized (this) {
                if (mSurfaceTexture != null && mSurfaceTexture != transSurfaceTexture) {
                    mSurfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{surfaceTextureID}, 0);
                }
                surfaceTextureID = textureId;
                mSurfaceTexture = surfaceTexture;
            }
            if (createTextureListener != null) {
                createTextureListener.onCreate(textureId, surfaceTexture);
            }
        });
    }

    public void releaseSurfaceTexture() {
        final SurfaceTexture surfaceTexture;
        final int textureId;
        synchronized (this) {
            surfaceTexture = mSurfaceTexture;
            textureId = surfaceTextureID;
            mSurfaceTexture = null;
            surfaceTextureID = OpenGlUtils.NO_TEXTURE;
        }
        if (surfaceTexture != null && surfaceTexture != transSurfaceTexture) {
            surfaceTexture.release();
            runOnGLThread(() -> GLES20.glDeleteTextures(1, new int[]{textureId}, 0));
        }
    }

    /**
     * Makes the trans texture and SurfaceTexture (for a transition's outgoing clip). The previous
     * one is released unless it serves as the current texture.
     */
    public void createFromSurfaceTexture(final SurfaceTexture.OnFrameAvailableListener listener) {
        runOnGLThread(() -> {
            int textureId = createOESTexture();
            SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
            if (listener != null) {
                surfaceTexture.setOnFrameAvailableListener(listener);
            }
            synchronized (this) {
                if (transSurfaceTexture != null && transSurfaceTexture != mSurfaceTexture) {
                    transSurfaceTexture.release();
                    GLES20.glDeleteTextures(1, new int[]{transTextureId}, 0);
                }
                transTextureId = textureId;
                transSurfaceTexture = surfaceTexture;
            }
        });
    }

    public void releaseFromSurfaceTexture() {
        final SurfaceTexture surfaceTexture;
        final int textureId;
        synchronized (this) {
            surfaceTexture = transSurfaceTexture;
            textureId = transTextureId;
            transSurfaceTexture = null;
            transTextureId = OpenGlUtils.NO_TEXTURE;
        }
        if (surfaceTexture != null && surfaceTexture != mSurfaceTexture) {
            surfaceTexture.release();
            runOnGLThread(() -> GLES20.glDeleteTextures(1, new int[]{textureId}, 0));
        }
    }

    /**
     * Swaps the current and the trans texture; takes effect at once.
     */
    public synchronized void swapTransTexture() {
        int textureId = surfaceTextureID;
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        surfaceTextureID = transTextureId;
        mSurfaceTexture = transSurfaceTexture;
        transTextureId = textureId;
        transSurfaceTexture = surfaceTexture;
    }

    public synchronized int getSurfaceTextureID() {
        return surfaceTextureID;
    }

    public synchronized SurfaceTexture getmSurfaceTexture() {
        return mSurfaceTexture;
    }

    public synchronized void setTransTextureId(int transTextureId) {
        this.transTextureId = transTextureId;
    }

    public synchronized void setTransSurfaceTexture(SurfaceTexture transSurfaceTexture) {
        this.transSurfaceTexture = transSurfaceTexture;
    }

    public synchronized SurfaceTexture getTransSurfaceTexture() {
        return transSurfaceTexture;
    }

    public void setCreateTextureListener(CreateTextureListener createTextureListener) {
        this.createTextureListener = createTextureListener;
    }

    public void setDefaultFrameBuffer(int defaultFrameBuffer) {
        this.defaultFrameBuffer = defaultFrameBuffer;
    }

    /**
     * Frees the renderer's frame copies; the next frame makes them again.
     */
    public void deleteImage() {
        runOnGLThread(this::deleteFrameBuffers);
    }

    private void deleteFrameBuffers() {
        if (frameBuffers != null) {
            OpenGlUtils.deleteFrameBuffers(frameBuffers, frameBufferTextures);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    private static int createOESTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        OpenGlUtils.setLinearClamp(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    /**
     * Copies an external texture, applying the SurfaceTexture's texture transform.
     */
    private static class OESFilter extends GPUImageFilter {
        private static final String VERTEX_SHADER = "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform mat4 textureTransform;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (textureTransform * vec4(inputTextureCoordinate.xy, 0.0, 1.0)).xy;\n" +
                "}";
        private static final String FRAGMENT_SHADER = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform samplerExternalOES inputImageTexture;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";

        final float[] textureTransform = new float[16];
        int oesTexture = OpenGlUtils.NO_TEXTURE;
        private int textureTransformLocation;
        private int samplerLocation;

        OESFilter() {
            super(VERTEX_SHADER, FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            textureTransformLocation = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
            samplerLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
        }

        @Override
        protected void onDrawArraysPre() {
            GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, textureTransform, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glUniform1i(samplerLocation, 0);
        }
    }
}
