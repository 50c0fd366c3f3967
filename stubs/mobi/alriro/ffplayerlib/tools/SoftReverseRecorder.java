// Stand-in for the native software reverse encoder (older devices): reverses the clip with ffmpeg (see ReverseJob) into the project's output path.
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.RecorderBase;

public class SoftReverseRecorder extends RecorderBase {
    private final ReverseJob job;

    public SoftReverseRecorder(ClipSequence sequence, MediaClip videoClip, ClipGroup music) {
        this.sequence = sequence;
        job = new ReverseJob(sequence, videoClip, music);
    }

    @Override
    public void start(RecordCallback callback) {
        job.start(sequence.getOutputPath(), callback);
    }

    @Override
    public void stop() {
        job.stop();
    }

    @Override
    public void finish() {
    }
}
