// Stand-in for the engine's native media library (decoder, encoder, muxer): the codec work is handed to
// Debian's ffmpeg/ffprobe run as processes. This class starts them. The binaries are found on PATH, or
// through the system properties "ffmpeg.bin" / "ffprobe.bin".
package mobi.alriro.ffplayerlib.ffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FFmpeg {
    private static final File NULL = new File("/dev/null");

    private FFmpeg() {
    }

    static String ffmpeg() {
        return System.getProperty("ffmpeg.bin", "ffmpeg");
    }

    static String ffprobe() {
        return System.getProperty("ffprobe.bin", "ffprobe");
    }

    /** ffmpeg with the usual quiet, non-interactive options in front of args. */
    static List<String> ffmpegCommand(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList(ffmpeg(), "-v", "error", "-nostdin", "-nostats", "-y"));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    /** Starts a process whose stdout is read by the caller; stderr goes to the test/app log. */
    static Process startReading(List<String> cmd) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectInput(NULL);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        return pb.start();
    }

    /**
     * Starts a decoder whose stdout is read by the caller. Its stderr is dropped: a decoder is stopped by
     * closing its pipe, which it reports as an error.
     */
    static Process startDecoder(List<String> cmd) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectInput(NULL);
        pb.redirectError(NULL);
        return pb.start();
    }

    /** Starts a process that reads its stdin from the caller. */
    static Process startWriting(List<String> cmd) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectOutput(NULL);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        return pb.start();
    }

    /** Runs a command to its end and returns its stdout, or null when it failed. */
    static String run(List<String> cmd) {
        try {
            Process p = startReading(cmd);
            byte[] out = readAll(p.getInputStream());
            return p.waitFor() == 0 ? new String(out, "UTF-8") : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Runs ffmpeg to its end; true on exit code 0. */
    public static boolean exec(String... args) {
        return run(ffmpegCommand(args)) != null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** Reads until len bytes or the end of the stream; returns the count read. */
    static int readFully(InputStream in, byte[] dst, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(dst, off, len - off);
            if (n < 0) break;
            off += n;
        }
        return off;
    }

    static void kill(Process p) {
        if (p == null) return;
        try {
            p.getInputStream().close();
        } catch (IOException ignored) {
        }
        try {
            p.getOutputStream().close();
        } catch (IOException ignored) {
        }
        p.destroy();
    }

    /** Seconds as ffmpeg takes them, e.g. 1.24 for 1240 ms. */
    static String seconds(double ms) {
        return String.format(Locale.US, "%.3f", Math.max(0, ms) / 1000.0);
    }

    /** atempo accepts 0.5..2 per stage (ffmpeg 5.1), so larger changes are chained. */
    static String tempoFilter(float tempo) {
        StringBuilder sb = new StringBuilder();
        double t = tempo;
        while (t > 2.0) {
            sb.append("atempo=2.0,");
            t /= 2.0;
        }
        while (t < 0.5) {
            sb.append("atempo=0.5,");
            t /= 0.5;
        }
        sb.append(String.format(Locale.US, "atempo=%.6f", t));
        return sb.toString();
    }
}
