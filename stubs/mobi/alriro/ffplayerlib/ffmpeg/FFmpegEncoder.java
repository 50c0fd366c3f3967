// Stand-in for the native library's encoders and muxer: H.264 from raw RGBA frames, AAC/MP4 muxing,
// MP3 from PCM, and reversing a stretch of a video, each done by an ffmpeg process.
package mobi.alriro.ffplayerlib.ffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FFmpegEncoder {
    private FFmpegEncoder() {
    }

    /** ffmpeg encoding width x height RGBA frames, bottom row first (as glReadPixels gives them), from its stdin. */
    public static Process startVideo(int width, int height, int frameRate, String outFile) throws IOException {
        return FFmpeg.startWriting(FFmpeg.ffmpegCommand("-f", "rawvideo", "-pix_fmt", "rgba",
                "-s", width + "x" + height, "-r", String.valueOf(frameRate), "-i", "-",
                "-vf", "vflip", "-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-f", "mp4", outFile));
    }

    /** Video file plus 16-bit stereo PCM (may be null) into an MP4 with AAC audio; true on success. */
    public static boolean mux(File video, File pcm, int sampleRate, String outFile) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", video.getPath()));
        if (pcm != null && pcm.length() > 0) {
            args.addAll(Arrays.asList("-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", "2", "-i", pcm.getPath(),
                    "-map", "0:v:0", "-map", "1:a:0", "-c:a", "aac", "-b:a", "128k"));
        }
        args.addAll(Arrays.asList("-c:v", "copy", "-movflags", "+faststart", "-f", "mp4", outFile));
        return FFmpeg.exec(args.toArray(new String[0]));
    }

    /** ffmpeg encoding 16-bit stereo PCM from its stdin to MP3 at bitRate bits per second. */
    public static Process startMp3(int sampleRate, int bitRate, String outFile) throws IOException {
        return FFmpeg.startWriting(FFmpeg.ffmpegCommand("-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", "2",
                "-i", "-", "-c:a", "libmp3lame", "-b:a", String.valueOf(bitRate), "-f", "mp3", outFile));
    }

    public interface Progress {
        /** Milliseconds of output written so far. */
        void onTime(long ms);
    }

    /**
     * Writes the stretch [startMs, startMs + lengthMs] of a video backwards, sound included, at the given
     * speed (1 = as recorded), as MP4. Music, when given, is mixed in forwards from musicStartMs at
     * musicVolume. Returns the running process so it can be stopped; waitFor() gives 0 on success.
     */
    public static Process startReverse(String source, long startMs, long lengthMs, boolean withSound, float speed,
                                       String music, long musicStartMs, float musicVolume,
                                       String outFile, final Progress progress) throws IOException {
        List<String> cmd = FFmpeg.ffmpegCommand("-progress", "pipe:1",
                "-ss", FFmpeg.seconds(startMs), "-t", FFmpeg.seconds(lengthMs), "-i", source);
        if (music != null) {
            cmd.addAll(Arrays.asList("-ss", FFmpeg.seconds(musicStartMs), "-i", music));
        }
        StringBuilder graph = new StringBuilder(String.format(Locale.US, "[0:v:0]reverse,setpts=(PTS-STARTPTS)/%f[v]", speed));
        String audio = null;
        if (withSound) {
            graph.append(";[0:a:0]areverse");
            if (speed != 1f) graph.append(',').append(FFmpeg.tempoFilter(speed));
            graph.append("[a0]");
            audio = "[a0]";
        }
        if (music != null) {
            graph.append(String.format(Locale.US, ";[1:a:0]volume=%f,atrim=duration=%s[a1]", musicVolume,
                    FFmpeg.seconds(lengthMs / speed)));
            if (audio != null) {
                graph.append(";[a0][a1]amix=inputs=2:duration=first:normalize=0[a]");
                audio = "[a]";
            } else {
                audio = "[a1]";
            }
        }
        cmd.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]"));
        if (audio != null) cmd.addAll(Arrays.asList("-map", audio, "-c:a", "aac", "-b:a", "128k"));
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p",
                "-movflags", "+faststart", "-f", "mp4", outFile));
        final Process p = FFmpeg.startReading(cmd);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.startsWith("out_time_us=") && progress != null) {
                            try {
                                progress.onTime(Long.parseLong(line.substring(12).trim()) / 1000);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        return p;
    }
}
