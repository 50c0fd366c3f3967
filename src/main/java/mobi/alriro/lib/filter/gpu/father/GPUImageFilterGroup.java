/*
 * Chains filters into one pass. addFilter keeps the filters as given, plus a flattened list in
 * which nested groups are replaced by their members. onDraw walks the flattened list and hands
 * each filter's output to the next through an intermediate framebuffer texture.
 * onOutputSizeChanged sizes one framebuffer per handoff, and onDraw rebuilds them when the
 * flattened count no longer matches. Init and destroy go through the direct filters, while drawing
 * and setTime go through the flattened list.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Runs its filters one after another. Nested groups are flattened. Every filter but the last draws
 * into its own framebuffer, whose texture is the next filter's input; the last one draws into the
 * framebuffer that was bound when onDraw was called. The first filter gets the caller's vertex and
 * texture buffers, the later ones read the framebuffer textures upright.
 * <p>
 * setTime is passed on to every filter that is a FilterTimeChangeListener.
 */
public class GPUImageFilterGroup extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * Filters as added, with nested groups kept whole; used for init, destroy and size changes.
     */
    private final List<GPUImageFilter> filters = new ArrayList<>();
    /**
     * Drawing order with groups flattened; rebuilt on every addFilter.
     */
    private final List<GPUImageFilter> mergedFilters = new ArrayList<>();
    /**
     * One framebuffer and texture per flattened filter except the last. They are null before the
     * first size change and after destroy.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    /**
     * Used by every filter after the first: the full quad, and texture coordinates flipped
     * vertically to read framebuffer textures upright.
     */
    private final FloatBuffer glCubeBuffer = OpenGlUtils.createFloatBuffer(GPUImageRenderer.CUBE);
    private final FloatBuffer glTextureBuffer = OpenGlUtils.createFloatBuffer(
            TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    public GPUImageFilterGroup() {
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        for (GPUImageFilter filter : filters) {
            addFilter(filter);
        }
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        filters.add(filter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            // ifNeedInit skips filters already built in this EGL context.
            filter.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBuffers != null) {
            OpenGlUtils.deleteFrameBuffers(frameBuffers, frameBufferTextures);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    /**
     * Needs the GL thread: the framebuffers are rebuilt at the new size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One framebuffer per handoff, so three flattened filters need two. With zero or one
        // filter the arrays are empty rather than null, so the length check in onDraw passes.
        int count = Math.max(mergedFilters.size() - 1, 0);
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        if (count > 0) {
            OpenGlUtils.createFrameBuffers(count, width, height, frameBuffers, frameBufferTextures);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mergedFilters.isEmpty()) {
            return;
        }
        // Catches filters added after sizing. For example, 3 filters have 2 framebuffers; adding a
        // fourth gives 4 - 1 = 3 against a length of 2, so everything is rebuilt at the stored
        // size.
        if (frameBuffers == null || frameBuffers.length != mergedFilters.size() - 1) {
            onOutputSizeChanged(outputWidth, outputHeight);
        }
        // The caller's framebuffer, read back so the last filter draws there.
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int size = mergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            // A filter that was just built, or is sized differently, gets the group's size before
            // it draws.
            if (filter.ifNeedInit() || filter.getOutputWidth() != outputWidth
                    || filter.getOutputHeight() != outputHeight) {
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            boolean isNotLast = i < size - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, isNotLast ? frameBuffers[i] : bound[0]);
            if (isNotLast) {
                // Intermediate targets start transparent each frame.
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Only the first filter reads the source with the caller's buffers. Later filters read
            // framebuffer textures with the group's own buffers.
            if (i == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer);
            }
            if (isNotLast) {
                // This step's output becomes the next step's input.
                previousTexture = frameBufferTextures[i];
            }
        }
    }

    @Override
    public void setTime(float time) {
        // Walks the flattened list, so a member of a nested group gets the time once, directly.
        for (GPUImageFilter filter : mergedFilters) {
            if (filter instanceof FilterTimeChangeListener) {
                ((FilterTimeChangeListener) filter).setTime(time);
            }
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    /**
     * Recursive: each nested group refreshes its own list first, so filters at any depth are
     * included in order.
     */
    private void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mergedFilters.addAll(group.getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }
}
