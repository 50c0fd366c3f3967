// Stand-in for the reverse transcoder for API below 18: reverses the clip with ffmpeg (see ReverseJob) into the project's reverse-video path.
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.VideoRecorder;

public class CompatVideoRecorder extends VideoRecorder {
    private final ReverseJob job;

    /** music: a ClipGroup to mix in forwards, or null. */
    public CompatVideoRecorder(ClipSequence sequence, MediaClip videoClip, Object music) {
        super(sequence);
        job = new ReverseJob(sequence, videoClip, (ClipGroup) music);
    }

    @Override
    public void start(RecordCallback callback) {
        job.start(sequence.getReverseVideoPath(), callback);
    }

    @Override
    public void stop() {
        job.stop();
    }

    @Override
    public void finish() {
    }
}
