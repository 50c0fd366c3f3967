// Stand-in for the native reverse encoder shared by ReverseRecorder, SoftReverseRecorder, CodecVideoRecorder
// and CompatVideoRecorder: ffmpeg writes the clip's stretch of its source backwards (picture and sound,
// at the clip's speed) with the project's music mixed in forwards, and reports progress in per mille.
package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.ffmpeg.FFmpegDecoder;
import mobi.alriro.ffplayerlib.ffmpeg.FFmpegEncoder;

final class ReverseJob {
    private final ClipSequence sequence;
    private final MediaClip clip;
    private final ClipGroup music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private volatile Process process;

    ReverseJob(ClipSequence sequence, MediaClip clip, ClipGroup music) {
        this.sequence = sequence;
        this.clip = clip;
        this.music = music;
    }

    void start(final String outFile, final RecordCallback callback) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                encode(outFile, callback);
            }
        }, "reverse").start();
    }

    private void encode(final String outFile, final RecordCallback callback) {
        FFmpegDecoder codec = clip.getSource().getCodec();
        double timeBase = codec.getTimeBase();
        long startMs = Math.round(clip.getStartFrame() * timeBase);
        final long lengthMs = Math.round(clip.getFrameCount() * timeBase);
        final float speed = clip.getSpeed() > 0 ? clip.getSpeed() : 1f;
        String musicPath = null;
        long musicStart = 0;
        Clip first = music == null ? null : music.getFirstClip();
        if (first != null) {
            musicPath = first.getReader().getCodec().getPath();
            musicStart = first.getOffset();
        }
        post(callback, 0);
        int result;
        try {
            process = FFmpegEncoder.startReverse(codec.getPath(), startMs, lengthMs, codec.getAudioLevel() != -1, speed,
                    musicPath, musicStart, sequence.getVolume(), outFile, new FFmpegEncoder.Progress() {
                        @Override
                        public void onTime(long ms) {
                            post(callback, (int) Math.min(999, ms * 1000 * speed / Math.max(1, lengthMs)));
                        }
                    });
            result = process.waitFor();
        } catch (IOException e) {
            result = -1;
        } catch (InterruptedException e) {
            result = -1;
        }
        if (!running) {
            new File(outFile).delete();
            return;
        }
        running = false;
        post(callback, result == 0 ? 1000 : -1);
    }

    /** progress 0: start; 1..999: progress; 1000: progress and stop; -1: error. */
    private void post(final RecordCallback callback, final int progress) {
        if (callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress < 0) {
                    callback.onError();
                    return;
                }
                if (progress == 0) callback.start();
                callback.codingProgress(progress);
                if (progress == 1000) callback.stop();
            }
        });
    }

    /** Stops the encode; the partial output is deleted. */
    void stop() {
        running = false;
        Process p = process;
        if (p != null) p.destroy();
    }
}
