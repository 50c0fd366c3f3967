// Stand-in for the hardware decoder that decodes into a GL texture (SurfaceTexture): frames are decoded by
// ffmpeg (see FFmpegDecoder) into the decoder's memory, which stands for the texture; the (stand-in) GL side
// draws nothing from it.
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

public class GpuSource extends MediaSource {
    public interface FrameCallback {
        void onFrame();
    }

    private SurfaceTexture surfaceTexture;
    private int textureId;

    /** A new source on the same file, so two clips do not share one decoder. */
    public MediaSource getSource() {
        GpuSource source = new GpuSource();
        source.setPath(codec.getPath());
        return source;
    }

    public void attachSurface(SurfaceTexture surfaceTexture, int textureId) {
        this.surfaceTexture = surfaceTexture;
        this.textureId = textureId;
    }

    /** Attaches the decoder output to the texture; true when it is attached. */
    public boolean bindTexture(SurfaceTexture surfaceTexture, int textureId) {
        attachSurface(surfaceTexture, textureId);
        return true;
    }

    /** Decodes frame index; returns its time in ms, -1 past the end. */
    public long nextFrame(int index) {
        return codec.decodeFrame(index) ? (long) ((double) index * codec.getTimeBase()) : -1;
    }

    public void renderFrame(int index) {
        codec.decodeFrame(index);
    }

    public void seekFrame(int frame, boolean exact) {
        codec.seekVideo(frame);
    }

    public void seekToFrame(int frame, boolean exact) {
        codec.seekVideo(frame);
    }

    /** Seeks, decodes the frame there, then tells the callback. */
    public void seekFrameWithCallback(int frame, boolean exact, FrameCallback callback) {
        codec.seekVideo(frame);
        if (codec.decodeFrame(frame) && callback != null) {
            callback.onFrame();
        }
    }

    public void releaseSurface() {
        surfaceTexture = null;
        textureId = 0;
    }

    public void releaseTexture() {
        releaseSurface();
    }
}
