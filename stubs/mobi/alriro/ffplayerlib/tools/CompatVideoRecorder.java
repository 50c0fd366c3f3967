// Stand-in for the reverse transcoder for API below 18: on the host it reverses as CodecVideoRecorder does, with ffmpeg
// (see ReverseJob), into the project's reverse-video path.
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;

public class CompatVideoRecorder extends CodecVideoRecorder {
    /** music: a ClipGroup to mix in forwards, or null. */
    public CompatVideoRecorder(ClipSequence sequence, MediaClip videoClip, Object music) {
        super(sequence, videoClip, music);
    }
}
