// Stand-in for the native encoder used on API 18-20: on the host all encoding goes through ffmpeg, so it exports
// like VideoRecorder (see FrameEncoder).
package mobi.alriro.ffplayerlib.core;

public class VideoRecorder2 extends VideoRecorder {
    public VideoRecorder2(ClipSequence sequence) {
        super(sequence);
    }
}
