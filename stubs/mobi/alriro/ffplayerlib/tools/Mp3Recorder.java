// Stand-in for the native MP3 encoder: the project's sound (each clip's source audio from the clip's start,
// for the clip's length at its speed, with whatever the source mixes in; silence where there is none) is
// read as PCM and encoded by ffmpeg (LAME) at the project's audio bit rate into its output path, as .mp3.
package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.RecorderBase;
import mobi.alriro.ffplayerlib.ffmpeg.FFmpegDecoder;
import mobi.alriro.ffplayerlib.ffmpeg.FFmpegEncoder;

public class Mp3Recorder extends RecorderBase {
    private static final int CHUNK = 1024;
    private static final int FRAME_BYTES = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordCallback callback;
    private volatile boolean running;

    public Mp3Recorder(ClipSequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public void start(RecordCallback callback) {
        this.callback = callback;
        running = true;
        // The project names the file without extension (an .mp4 by default); this recorder makes it .mp3 at once.
        String out = sequence.getOutputPath();
        if (out.endsWith(".mp4")) {
            sequence.setOutputPath(out.substring(0, out.length() - 4) + ".mp3");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                encode();
            }
        }, "mp3").start();
    }

    private void encode() {
        String out = sequence.getOutputPath();
        int rate = FFmpegDecoder.DEFAULT_SAMPLE_RATE;
        for (MediaClip clip : sequence.getClips()) {
            if (clip.getSource().getAudioLevel() != -1) {
                rate = clip.getSource().getSampleRate();
                break;
            }
        }
        post(0);
        boolean ok;
        Process encoder = null;
        try {
            encoder = FFmpegEncoder.startMp3(rate, sequence.getAudioBitRate(), out);
            OutputStream pcm = encoder.getOutputStream();
            long total = Math.max(1, sequence.getDuration());
            long written = 0;
            for (MediaClip clip : sequence.getClips()) {
                if (!running) break;
                written = writeClip(clip, rate, pcm, written, total);
            }
            pcm.close();
            ok = encoder.waitFor() == 0;
        } catch (IOException e) {
            ok = false;
        } catch (InterruptedException e) {
            ok = false;
        }
        if (!running) {
            if (encoder != null) encoder.destroy();
            new File(out).delete();
            return;
        }
        finish();
        post(ok ? 1000 : -1);
    }

    /** Writes the clip's sound as rate Hz PCM; returns the sample frames written in all. */
    private long writeClip(MediaClip clip, int rate, OutputStream pcm, long written, long total) throws IOException {
        MediaSource source = clip.getSource();
        FFmpegDecoder codec = source.getCodec();
        float tempo = codec.getAudioTempo();
        codec.setOutputRate(rate);
        codec.setAudioTempo(clip.getSpeed());
        source.setStartPosition(clip.getSourceOffset());
        long end = written + Math.round(clip.getDuration() * rate / 1000.0);
        while (running && written < end) {
            int frames = (int) Math.min(CHUNK, end - written);
            byte[] buf = source.read(frames);
            if (buf == null) buf = new byte[frames * FRAME_BYTES];
            int n = Math.min(buf.length / FRAME_BYTES, frames);
            pcm.write(buf, 0, n * FRAME_BYTES);
            written += n;
            post((int) Math.min(999, written * 1000 / rate * 1000 / total));
        }
        codec.setAudioTempo(tempo);
        codec.setOutputRate(0);
        return written;
    }

    /** progress 0: start; 1..999: progress; 1000: progress and stop; -1: error. */
    private void post(final int progress) {
        final RecordCallback cb = callback;
        if (cb == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress < 0) {
                    cb.onError();
                    return;
                }
                if (progress == 0) cb.start();
                cb.codingProgress(progress);
                if (progress == 1000) cb.stop();
            }
        });
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void finish() {
        running = false;
    }
}
