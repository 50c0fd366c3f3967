// Stand-in for the native software reverse encoder (older devices): on the host it reverses as ReverseRecorder does, with
// ffmpeg (see ReverseJob), into the project's output path.
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;

public class SoftReverseRecorder extends ReverseRecorder {
    public SoftReverseRecorder(ClipSequence sequence, MediaClip videoClip, ClipGroup music) {
        super(sequence, videoClip, music);
    }
}
