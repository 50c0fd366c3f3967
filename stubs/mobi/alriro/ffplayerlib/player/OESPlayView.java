// Stand-in for the engine's GL preview view (GLSurfaceView drawing the decoder's OES texture through
// GPUImageRenderer). As the real view does when its GL surface appears, it sets up the renderer and has it
// create the video texture, which reaches the create-texture listener; the preview player (FilterPlayer)
// is made then. Layout values are worked out here; drawing is left to the (stand-in) GL side.
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;

public class OESPlayView extends PlayerRenderView {
    public interface PlayVideoTouchListener {
    }

    /** The GPUImage-like front of the renderer. */
    public class GPUImage {
        private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageNoFilter());

        public GPUImageRenderer getRenderer() {
            return renderer;
        }

        public void requestRender() {
            OESPlayView.this.requestRender();
        }
    }

    public final GPUImage mGPUImage = new GPUImage();
    private GPUImageRenderer.CreateTextureListener createTextureListener;
    private FilterPlayer showVideoHandler;
    private boolean surfaceReady;
    private float autoScaleCrop = 1f;

    public OESPlayView(Context context) {
        super(context);
    }

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final GPUImageRenderer renderer = mGPUImage.getRenderer();
        if (!surfaceReady) {
            surfaceReady = true;
            renderer.onSurfaceCreated(null, null);
            showVideoHandler = new FilterPlayer(renderer, true, new FilterPlayer.FilterListener() {
                @Override
                public void onFilterChanged(GPUImageFilter filter) {
                    renderer.setFilter(filter);
                }
            });
            renderer.onSurfaceChanged(null, w, h);
            createTexture();
        } else {
            renderer.onSurfaceChanged(null, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceReady = false;
    }

    /** The listener hears of the next video texture, at once if the surface is already there. */
    public void setCreateTextureListener(GPUImageRenderer.CreateTextureListener listener) {
        createTextureListener = listener;
        mGPUImage.getRenderer().setCreateTextureListener(listener);
        if (surfaceReady) createTexture();
    }

    private void createTexture() {
        if (createTextureListener != null) mGPUImage.getRenderer().createSurfaceTexture();
    }

    /** The preview FilterPlayer; null until the surface exists. */
    public FilterPlayer getShowVideoHandler() {
        return showVideoHandler;
    }

    /**
     * Fits the source (turned by the file and user rotation) into the canvas; autoScaleCrop is the extra
     * scale that makes it cover the canvas instead.
     */
    public void initShowSize(int srcWidth, int srcHeight, int canvasWidth, int canvasHeight, int fileRotate,
                             int userRotate, boolean mirror, boolean flip) {
        boolean turned = (fileRotate + userRotate) % 180 == 90;
        float w = turned ? srcHeight : srcWidth, h = turned ? srcWidth : srcHeight;
        if (w <= 0 || h <= 0 || canvasWidth <= 0 || canvasHeight <= 0) return;
        float sx = canvasWidth / w, sy = canvasHeight / h;
        autoScaleCrop = Math.max(sx, sy) / Math.min(sx, sy);
        requestRender();
    }

    public float getAutoScaleCrop() {
        return autoScaleCrop;
    }

    public void updateLayout() {
        requestRender();
    }

    public void setBgImage(Bitmap bitmap) {
        requestRender();
    }

    public void setUesBgBlur(boolean blur) {
        requestRender();
    }

    public void setVideoFilter(GPUImageFilter filter) {
        requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter) {
        requestRender();
    }

    public void setUseVignetteFilter(boolean vignette) {
        requestRender();
    }

    public void setValidWidthScale(float scale) {
    }

    public void setValidHeightScale(float scale) {
    }

    public void setPlayVideoTouchListener(PlayVideoTouchListener listener) {
    }

    public void release() {
        if (showVideoHandler != null) showVideoHandler.releaseBuffers();
    }
}
