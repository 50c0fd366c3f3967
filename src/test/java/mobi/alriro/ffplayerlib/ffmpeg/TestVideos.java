package mobi.alriro.ffplayerlib.ffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLooper;

/** Short videos made with ffmpeg for the media tests, and ffmpeg/ffprobe read-backs of what the code wrote. */
public final class TestVideos {
    private TestVideos() {
    }

    /** 320x240 at 25 fps, 2 s: red for the first second, blue for the second, with a 440 Hz tone. */
    public static File landscapeWithSound(File dir) {
        File f = new File(dir, "landscape.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=red:s=320x240:r=25:d=1", "-f", "lavfi", "-i", "color=blue:s=320x240:r=25:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=2",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "10", "-c:a", "aac", f.getPath());
        return f;
    }

    /** 1 s of bright green, stored 320x240 with no sound, its track matrix saying: turn 90 degrees clockwise (portrait). */
    public static File portraitSilent(File dir) throws Exception {
        File f = new File(dir, "portrait.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=lime:s=320x240:r=25:d=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", f.getPath());
        byte[] data = Files.readAllBytes(f.toPath());
        int tkhd = new String(data, "ISO-8859-1").indexOf("tkhd");
        int matrix = tkhd + 8 + (data[tkhd + 4] == 0 ? 20 : 32) + 16;
        ByteBuffer m = ByteBuffer.allocate(36);
        for (int v : new int[]{0, 0x10000, 0, -0x10000, 0, 0, 0, 0, 0x40000000}) m.putInt(v);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(matrix);
            raf.write(m.array());
        }
        return f;
    }

    /** Runs the main looper (where the code posts its callbacks) until done is true; false after timeoutMs. */
    public static boolean runMainUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return true;
    }

    /** One ffprobe value, e.g. probe(f, "a:0", "stream=bit_rate"). */
    public static String probe(File f, String streams, String entry) {
        return run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entry,
                "-of", "default=nw=1:nk=1", f.getPath())).trim();
    }

    public static double durationSeconds(File f) {
        return Double.parseDouble(probe(f, "a:0", "format=duration"));
    }

    /** Mean volume in dB of the sound from fromS to toS (-91 for digital silence). */
    public static double meanVolume(File f, double fromS, double toS) {
        String log = run(Arrays.asList("ffmpeg", "-nostdin", "-ss", String.valueOf(fromS), "-to", String.valueOf(toS),
                "-i", f.getPath(), "-map", "0:a:0", "-af", "volumedetect", "-f", "null", "-"));
        Matcher m = Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        return m.find() ? Double.parseDouble(m.group(1)) : -91;
    }

    /** The colour in the middle of the picture shown at timeS, as 0xRRGGBB with each channel rounded to 0 or 0xff. */
    public static int colorAt(File f, double timeS) {
        byte[] px = runBytes(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-ss", String.valueOf(timeS), "-i", f.getPath(),
                "-frames:v", "1", "-vf", "crop=2:2,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-"));
        int color = 0;
        for (int i = 0; i < 3; i++) color = color << 8 | ((px[i] & 0xff) > 127 ? 0xff : 0);
        return color;
    }

    private static void ffmpeg(String... args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-nostdin", "-y"));
        cmd.addAll(Arrays.asList(args));
        run(cmd);
    }

    /** stdout and stderr together. */
    private static String run(List<String> cmd) {
        return new String(runBytes(cmd, true));
    }

    private static byte[] runBytes(List<String> cmd) {
        return runBytes(cmd, false);
    }

    private static byte[] runBytes(List<String> cmd, boolean withErrors) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(withErrors).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            if (p.waitFor() != 0) throw new IllegalStateException("failed: " + cmd);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
