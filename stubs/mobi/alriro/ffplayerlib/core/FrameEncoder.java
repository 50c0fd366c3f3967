// Stand-in for the hardware/native encoder and MP4 muxer. Video: each frame is read back from the current
// GL framebuffer (glReadPixels) and piped to ffmpeg (H.264); under Robolectric GL does nothing, so those
// frames are blank. Audio: 16-bit stereo PCM is kept in a temporary file, placed by its time stamps. When
// both streams are finished, ffmpeg muxes them (AAC audio) into the output file.
package mobi.alriro.ffplayerlib.core;

import android.opengl.GLES20;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import mobi.alriro.ffplayerlib.ffmpeg.FFmpegEncoder;

public class FrameEncoder {
    private static final int PCM_FRAME_BYTES = 4;

    private final int width;
    private final int height;
    private final int frameRate;
    private final int sampleRate;
    private final ByteBuffer pixels;
    private final byte[] frame;

    private final Object videoLock = new Object();
    private String outputPath;
    private File videoFile;
    private Process video;
    private OutputStream videoIn;
    private long framesWritten;

    private final Object audioLock = new Object();
    private File pcmFile;
    private OutputStream pcmOut;
    private long pcmBytes;

    private boolean videoDone;
    private boolean audioDone;

    /** sampleRate -1: no audio stream. bufferSize is the size the native encoder reserved; unused here. */
    public FrameEncoder(int width, int height, int frameRate, int sampleRate, int bufferSize) {
        this.width = width;
        this.height = height;
        this.frameRate = Math.max(1, frameRate);
        this.sampleRate = sampleRate;
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        frame = new byte[width * height * 4];
    }

    /** Starts the video encoder; false when the output cannot be written or the picture has no size. */
    public boolean open(String path) {
        synchronized (videoLock) {
            File out = new File(path);
            File dir = out.getAbsoluteFile().getParentFile();
            if (dir == null || !dir.isDirectory() || !dir.canWrite() || frame.length == 0) return false;
            outputPath = path;
            videoFile = new File(dir, "." + out.getName() + ".video.mp4");
            try {
                video = FFmpegEncoder.startVideo(width, height, frameRate, videoFile.getPath());
            } catch (IOException e) {
                video = null;
                return false;
            }
            videoIn = new BufferedOutputStream(video.getOutputStream(), frame.length);
            return true;
        }
    }

    /** Encodes the current GL frame at time ptsMs; frames are repeated or dropped to keep that time. */
    public boolean writeFrame(long ptsMs) {
        synchronized (videoLock) {
            if (videoIn == null) return false;
            pixels.clear();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pixels.position(0);
            pixels.get(frame);
            long index = Math.round(ptsMs * frameRate / 1000.0);
            if (framesWritten > index) return true;
            try {
                while (framesWritten <= index) {
                    videoIn.write(frame);
                    framesWritten++;
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Adds 16-bit stereo PCM at time ptsUs: a gap before it becomes silence, an overlap is cut off. */
    public boolean writeSamples(byte[] pcm, long ptsUs) {
        if (sampleRate <= 0) return false;
        synchronized (audioLock) {
            try {
                if (pcmOut == null) {
                    pcmFile = File.createTempFile("frameencoder", ".pcm");
                    pcmOut = new BufferedOutputStream(new FileOutputStream(pcmFile));
                }
                long at = Math.round(ptsUs * (double) sampleRate / 1000000.0) * PCM_FRAME_BYTES;
                while (pcmBytes < at) {
                    int n = (int) Math.min(pcm.length > 0 ? pcm.length : 4096, at - pcmBytes);
                    pcmOut.write(new byte[n]);
                    pcmBytes += n;
                }
                int skip = (int) Math.min(pcm.length, pcmBytes - at);
                pcmOut.write(pcm, skip, pcm.length - skip);
                pcmBytes += pcm.length - skip;
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** End of the video stream; muxes when the audio is done too (or there is none). */
    public void finishVideo() {
        synchronized (videoLock) {
            if (video != null) {
                try {
                    videoIn.close();
                    video.waitFor();
                } catch (IOException ignored) {
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            video = null;
            videoIn = null;
        }
        finishStream(true);
    }

    /** End of the audio stream; muxes when the video is done too. */
    public void flush() {
        synchronized (audioLock) {
            closePcm();
        }
        finishStream(false);
    }

    private synchronized void finishStream(boolean isVideo) {
        if (isVideo) videoDone = true;
        else audioDone = true;
        if (videoDone && (audioDone || sampleRate <= 0) && outputPath != null) {
            FFmpegEncoder.mux(videoFile, pcmFile, sampleRate, outputPath);
            deleteTemp();
            outputPath = null;
        }
    }

    /** Stops encoding and drops what was written. */
    public void cancel() {
        synchronized (videoLock) {
            if (video != null) video.destroy();
            video = null;
            videoIn = null;
            outputPath = null;
        }
        synchronized (audioLock) {
            closePcm();
        }
        deleteTemp();
    }

    private void closePcm() {
        if (pcmOut == null) return;
        try {
            pcmOut.close();
        } catch (IOException ignored) {
        }
        pcmOut = null;
    }

    private void deleteTemp() {
        if (videoFile != null) videoFile.delete();
        if (pcmFile != null) pcmFile.delete();
    }
}
