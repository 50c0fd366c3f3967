// Stand-in for the native library's audio decoder: one ffmpeg process decodes a file's first audio stream,
// from a given time on, to 16-bit little-endian stereo PCM at a given rate and tempo, through a pipe.
package mobi.alriro.ffplayerlib.ffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

class PcmReader {
    static final int BYTES_PER_FRAME = 4;

    private Process process;
    private InputStream in;
    private boolean ended;

    PcmReader(String path, long startMs, int sampleRate, float tempo) {
        List<String> cmd = FFmpeg.ffmpegCommand();
        if (startMs > 0) cmd.addAll(Arrays.asList("-ss", FFmpeg.seconds(startMs)));
        cmd.addAll(Arrays.asList("-i", path, "-map", "0:a:0", "-vn", "-sn"));
        if (tempo != 1f) cmd.addAll(Arrays.asList("-af", FFmpeg.tempoFilter(tempo)));
        cmd.addAll(Arrays.asList("-f", "s16le", "-acodec", "pcm_s16le", "-ac", "2", "-ar", String.valueOf(sampleRate), "-"));
        try {
            process = FFmpeg.startDecoder(cmd);
            in = process.getInputStream();
        } catch (IOException e) {
            ended = true;
        }
    }

    /** Up to frames sample frames; null at the end of the stream. */
    byte[] read(int frames) {
        if (ended) return null;
        byte[] buf = new byte[frames * BYTES_PER_FRAME];
        int n;
        try {
            n = FFmpeg.readFully(in, buf, buf.length);
        } catch (IOException e) {
            n = 0;
        }
        n -= n % BYTES_PER_FRAME;
        if (n < buf.length) ended = true;
        if (n == 0) return null;
        return n == buf.length ? buf : Arrays.copyOf(buf, n);
    }

    void close() {
        FFmpeg.kill(process);
        process = null;
        in = null;
        ended = true;
    }
}
