// Stand-in for the native library's video decoder: one ffmpeg process decodes the frames of a file, from a
// given frame on, as raw frames through a pipe (no auto-rotation: frames keep their coded size).
package mobi.alriro.ffplayerlib.ffmpeg;

import java.io.IOException;
import java.io.InputStream;

class FrameReader {
    static final String YUV420P = "yuv420p";
    static final String RGB565 = "rgb565le";

    /** A forward jump up to this many frames is decoded through instead of restarting ffmpeg. */
    private static final int MAX_SKIP = 15;

    private final String path;
    private final MediaProbe probe;
    private final String pixFmt;
    private final int frameSize;
    private Process process;
    private InputStream in;
    /** Index of the frame the next read delivers. */
    private int next;
    private boolean ended;
    private byte[] scratch;

    FrameReader(String path, MediaProbe probe, String pixFmt) {
        this.path = path;
        this.probe = probe;
        this.pixFmt = pixFmt;
        int w = probe.width, h = probe.height;
        if (RGB565.equals(pixFmt)) {
            frameSize = w * h * 2;
        } else {
            frameSize = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
        }
    }

    int frameSize() {
        return frameSize;
    }

    String pixFmt() {
        return pixFmt;
    }

    /** True when frame index can be read without starting ffmpeg anew. */
    boolean isReady(int index) {
        return process != null && index >= next && index <= next + MAX_SKIP;
    }

    /** Starts ffmpeg at frame index unless it can already get there; reads nothing. */
    void prepare(int index) {
        if (!isReady(index)) {
            close();
            start(index);
        }
    }

    /** Reads frame number index into dst (null: decode and drop); false when the file has no such frame. */
    boolean read(int index, byte[] dst) {
        prepare(index);
        while (next < index) {
            if (!readNext(null)) return false;
        }
        return readNext(dst);
    }

    private boolean readNext(byte[] dst) {
        if (ended || in == null) return false;
        byte[] target = dst != null && dst.length >= frameSize ? dst : scratch();
        try {
            if (FFmpeg.readFully(in, target, frameSize) < frameSize) {
                ended = true;
                return false;
            }
        } catch (IOException e) {
            ended = true;
            return false;
        }
        if (dst != null && target != dst) {
            System.arraycopy(target, 0, dst, 0, dst.length);
        }
        next++;
        return true;
    }

    private byte[] scratch() {
        if (scratch == null) scratch = new byte[frameSize];
        return scratch;
    }

    private void start(int index) {
        next = index;
        ended = false;
        String[] seek = index > 0
                // Half a frame before the wanted one, so that frame is the first kept after the seek.
                ? new String[]{"-ss", FFmpeg.seconds((index - 0.5) * 1000.0 / probe.frameRate)}
                : new String[0];
        java.util.List<String> cmd = FFmpeg.ffmpegCommand("-noautorotate");
        cmd.addAll(java.util.Arrays.asList(seek));
        cmd.addAll(java.util.Arrays.asList("-i", path, "-map", "0:v:0", "-an", "-sn",
                "-fps_mode", "passthrough", "-f", "rawvideo", "-pix_fmt", pixFmt, "-"));
        try {
            process = FFmpeg.startDecoder(cmd);
            in = process.getInputStream();
        } catch (IOException e) {
            process = null;
            in = null;
            ended = true;
        }
    }

    void close() {
        FFmpeg.kill(process);
        process = null;
        in = null;
        ended = false;
    }
}
