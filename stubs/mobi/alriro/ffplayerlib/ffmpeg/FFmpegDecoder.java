// Stand-in for the engine's native media library, as used by MediaSource, AudioReader and their subclasses:
// probe a file (ffprobe), decode its video frames (raw frames from ffmpeg through a pipe) and its audio
// (16-bit stereo PCM from ffmpeg through a pipe, with the tempo applied and another reader mixed in).
// Decoding is sequential; a seek restarts the ffmpeg process at the wanted frame or time.
package mobi.alriro.ffplayerlib.ffmpeg;

import mobi.alriro.ffplayerlib.core.AudioReader;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

public class FFmpegDecoder {
    /** Rate of the PCM handed out when the file has no video with sound of its own (music, silent video). */
    public static final int DEFAULT_SAMPLE_RATE = 44100;
    /** getStatus(): a buffer was returned. */
    private static final int STATUS_OK = 1;
    /** getStatus(): nothing was returned (no audio, or its end); the caller writes silence. */
    private static final int STATUS_NONE = 4;

    private String path;
    private MediaProbe probe;

    private final Object videoLock = new Object();
    private FrameReader frames;
    /** Index of the frame the next readFrame/readPlanes delivers. */
    private int wanted;
    private byte[] frameBuffer;
    /** Frame held in frameBuffer by decodeFrame, -1 for none. */
    private int decoded = -1;
    private VideoGrabber grabber;

    private final Object audioLock = new Object();
    private PcmReader pcm;
    private long audioPosMs;
    private int outputRate;
    private float tempo = 1f;
    private volatile float volume = 1f;
    private AudioReader mix;
    private int sampleCount;
    private int status = STATUS_NONE;

    /** Probes the file; false when ffprobe cannot read it. */
    public boolean open(String path) {
        release();
        this.path = path;
        probe = path == null ? null : MediaProbe.probe(path);
        synchronized (videoLock) {
            wanted = 0;
        }
        synchronized (audioLock) {
            audioPosMs = 0;
            outputRate = 0;
        }
        return probe != null;
    }

    /** A decoder of the same file, with its own processes and positions. */
    public FFmpegDecoder copy() {
        FFmpegDecoder d = new FFmpegDecoder();
        d.path = path;
        d.probe = probe;
        return d;
    }

    public String getPath() {
        return path;
    }

    private boolean hasVideo() {
        return probe != null && probe.hasVideo && probe.width > 0 && probe.height > 0;
    }

    private boolean hasAudio() {
        return probe != null && probe.audioIndex >= 0;
    }

    // ---- probe results ----

    public int getWidth() {
        return probe == null ? 0 : probe.width;
    }

    public int getHeight() {
        return probe == null ? 0 : probe.height;
    }

    /** Bytes per row of the Y plane handed out by readPlanes: rows are not padded. */
    public int getLineSize() {
        return getWidth();
    }

    public int getStride() {
        return getLineSize();
    }

    public int getOriRotate() {
        return probe == null ? 0 : probe.rotation;
    }

    public float getFrameRate() {
        return probe == null ? 0 : probe.frameRate;
    }

    /** Milliseconds per frame. */
    public double getTimeBase() {
        return probe == null || probe.frameRate <= 0 ? 0 : 1000.0 / probe.frameRate;
    }

    public long getDuration() {
        return probe == null ? 0 : probe.durationMs;
    }

    public int getFrameCount() {
        return probe == null ? 0 : probe.frameCount;
    }

    public int getLength() {
        return getFrameCount();
    }

    public int getFrameLength() {
        return getFrameCount();
    }

    /** -1 when the file has no audio track, otherwise its channel count. */
    public int getAudioLevel() {
        return hasAudio() ? Math.max(1, probe.channels) : -1;
    }

    public int getAudioTrackIndex() {
        return probe == null ? -1 : probe.audioIndex;
    }

    /** Width over height of the picture as shown: pixel aspect and rotation applied. */
    public float getVideoAspectRatio() {
        if (!hasVideo()) return 0;
        float w = probe.width * probe.pixelAspect, h = probe.height;
        return probe.rotation == 90 || probe.rotation == 270 ? h / w : w / h;
    }

    public float getAspectRatio() {
        return getVideoAspectRatio();
    }

    // ---- video ----

    /** Video and audio go to this frame. */
    public void seekToFrame(int frame) {
        seekVideo(frame);
        setStartPosition(frame);
    }

    /** Only the video goes to this frame. */
    public void seekVideo(int frame) {
        synchronized (videoLock) {
            wanted = Math.max(0, frame);
        }
    }

    public void skipFrame() {
        synchronized (videoLock) {
            wanted++;
        }
    }

    /** True when the next frame needs ffmpeg to be started first. */
    public boolean needsPreload() {
        synchronized (videoLock) {
            return hasVideo() && (frames == null || !frames.isReady(wanted));
        }
    }

    public void preloadFrame(int frame) {
        synchronized (videoLock) {
            wanted = Math.max(0, frame);
            if (hasVideo()) reader(FrameReader.YUV420P).prepare(wanted);
        }
    }

    /** The frame at the current position as RGB565 (width*height*2 bytes); advances one frame. */
    public void readFrame(byte[] rgb565) {
        synchronized (videoLock) {
            if (!hasVideo()) return;
            if (reader(FrameReader.RGB565).read(wanted, rgb565)) wanted++;
        }
    }

    public void readFrame(byte[][] yuv) {
        readPlanes(yuv);
    }

    /** The frame at the current position as Y, U and V planes (4:2:0); advances one frame. */
    public void readPlanes(byte[][] yuv) {
        synchronized (videoLock) {
            if (!hasVideo() || !decodeYuv(wanted)) return;
            wanted++;
            splitPlanes(yuv);
        }
    }

    /** Decodes frame index into the decoder's own buffer (e.g. for a texture); false past the end. */
    public boolean decodeFrame(int index) {
        synchronized (videoLock) {
            if (index != decoded) {
                if (!hasVideo() || !decodeYuv(index)) return false;
                decoded = index;
            }
            wanted = index + 1;
            return true;
        }
    }

    private boolean decodeYuv(int index) {
        decoded = -1;
        FrameReader r = reader(FrameReader.YUV420P);
        if (frameBuffer == null || frameBuffer.length != r.frameSize()) frameBuffer = new byte[r.frameSize()];
        return r.read(index, frameBuffer);
    }

    private void splitPlanes(byte[][] yuv) {
        int ySize = probe.width * probe.height;
        int cSize = ((probe.width + 1) / 2) * ((probe.height + 1) / 2);
        System.arraycopy(frameBuffer, 0, yuv[0], 0, Math.min(ySize, yuv[0].length));
        System.arraycopy(frameBuffer, ySize, yuv[1], 0, Math.min(cSize, yuv[1].length));
        System.arraycopy(frameBuffer, ySize + cSize, yuv[2], 0, Math.min(cSize, yuv[2].length));
    }

    private FrameReader reader(String pixFmt) {
        if (frames != null && !frames.pixFmt().equals(pixFmt)) {
            frames.close();
            frames = null;
        }
        if (frames == null) frames = new FrameReader(path, probe, pixFmt);
        return frames;
    }

    /** A grabber with its own decoder, so thumbnails do not move playback; null without video. */
    public VideoGrabber getVideoGrabber() {
        synchronized (videoLock) {
            if (grabber == null && hasVideo()) grabber = new VideoGrabber(copy());
            return grabber;
        }
    }

    // ---- audio ----

    /** Non-null when the file has an audio track of its own. */
    public Object getAudioStream() {
        return hasAudio() ? probe : null;
    }

    /** Rate of the PCM handed out by readAudio. */
    public int getSampleRate() {
        synchronized (audioLock) {
            if (outputRate > 0) return outputRate;
            return hasAudio() && probe.hasVideo && probe.sampleRate > 0 ? probe.sampleRate : DEFAULT_SAMPLE_RATE;
        }
    }

    /** The PCM is resampled to this rate (0: back to the default), e.g. by the reader it is mixed into. */
    public void setOutputRate(int rate) {
        synchronized (audioLock) {
            if (rate == outputRate) return;
            outputRate = rate;
            closeAudio();
        }
    }

    /** The audio position in ms of the file. */
    public void seekAudio(long ms) {
        synchronized (audioLock) {
            audioPosMs = Math.max(0, ms);
            closeAudio();
        }
    }

    /** Audio goes to the time of this frame. */
    public void setStartPosition(int frame) {
        seekAudio(Math.round(frame * getTimeBase()));
    }

    /** Speed of the own audio: 1 = as recorded, 0 = silent. */
    public void setAudioTempo(float tempo) {
        synchronized (audioLock) {
            if (tempo == this.tempo) return;
            this.tempo = tempo;
            closeAudio();
        }
    }

    public float getAudioTempo() {
        synchronized (audioLock) {
            return tempo;
        }
    }

    /** Another reader whose PCM is added to this one's; null for none. */
    public void setAudioMix(AudioReader mix) {
        synchronized (audioLock) {
            this.mix = mix;
            if (mix != null) mix.getCodec().setOutputRate(getSampleRate());
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** Drops decoded audio; decoding restarts at the current position with the current tempo. */
    public void flush() {
        synchronized (audioLock) {
            closeAudio();
        }
    }

    /** Up to frames sample frames of 16-bit stereo PCM, own audio (times the volume) plus the mix; null when there is none. */
    public byte[] readAudio(int frames) {
        synchronized (audioLock) {
            byte[] own = null;
            if (hasAudio() && tempo > 0) {
                if (pcm == null) pcm = new PcmReader(path, audioPosMs, getSampleRate(), tempo);
                own = pcm.read(frames);
                if (own != null) {
                    audioPosMs += Math.round(own.length / PcmReader.BYTES_PER_FRAME * 1000.0 / getSampleRate() * tempo);
                    gain(own, volume);
                }
            }
            byte[] other = mix != null ? mix.read(frames) : null;
            byte[] out = add(own, other);
            sampleCount = out == null ? 0 : out.length / PcmReader.BYTES_PER_FRAME;
            status = out == null ? STATUS_NONE : STATUS_OK;
            return out;
        }
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getStatus() {
        return status;
    }

    private static void gain(byte[] pcm, float volume) {
        if (volume == 1f) return;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            put(pcm, i, Math.round(get(pcm, i) * volume));
        }
    }

    private static byte[] add(byte[] a, byte[] b) {
        if (a == null) return b;
        if (b == null) return a;
        byte[] out = a.length >= b.length ? a : b;
        byte[] in = out == a ? b : a;
        for (int i = 0; i + 1 < in.length; i += 2) {
            put(out, i, get(out, i) + get(in, i));
        }
        return out;
    }

    private static int get(byte[] pcm, int i) {
        return (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
    }

    private static void put(byte[] pcm, int i, int v) {
        v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        pcm[i] = (byte) v;
        pcm[i + 1] = (byte) (v >> 8);
    }

    // ---- teardown ----

    private void closeAudio() {
        if (pcm != null) {
            pcm.close();
            pcm = null;
        }
    }

    /** Stops the ffmpeg processes; positions are kept and decoding restarts when next asked. */
    public void releaseDecoder() {
        synchronized (videoLock) {
            if (frames != null) {
                frames.close();
                frames = null;
            }
            decoded = -1;
        }
        synchronized (audioLock) {
            closeAudio();
        }
    }

    public void release() {
        releaseDecoder();
        synchronized (videoLock) {
            if (grabber != null) {
                grabber.release();
                grabber = null;
            }
        }
    }
}
