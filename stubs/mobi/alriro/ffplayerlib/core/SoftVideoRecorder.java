// Stand-in for the native software encoder (API below 18, and the fallback after an encoder error): on the host all encoding goes through ffmpeg, so it exports
// like VideoRecorder (see FrameEncoder).
package mobi.alriro.ffplayerlib.core;

public class SoftVideoRecorder extends VideoRecorder {
    public SoftVideoRecorder(ClipSequence sequence) {
        super(sequence);
    }
}
