package mobi.alriro.ffplayerlib.clip;

import mobi.alriro.ffplayerlib.core.MediaSource;

/**
 * A clip cut from a video (the zoom animations apply only to these).
 */
public class VideoClip extends MediaClip {
    public VideoClip(MediaSource source, int startFrame, int endFrame) {
        super(source, startFrame, endFrame);
    }
}
