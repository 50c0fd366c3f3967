package mobi.alriro.ffplayerlib.clip;

import mobi.alriro.ffplayerlib.core.AudioEffect;
import mobi.alriro.ffplayerlib.core.AudioReader;

/**
 * A piece [startTime, endTime] ms of a music source, played as part of a ClipGroup.
 */
public class Clip {
    private final AudioEffect source;
    private final long startTime;
    private final long endTime;

    public Clip(AudioEffect source, long startTime, long endTime) {
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public AudioEffect getSource() {
        return source;
    }

    public AudioEffect getMediaSource() {
        return source;
    }

    /** Reads this clip's audio; seek it to getStartTime() plus the position inside the clip. */
    public AudioReader getReader() {
        return source;
    }

    /** Where the clip starts in its source, ms. */
    public long getStartTime() {
        return startTime;
    }

    public long getOffset() {
        return startTime;
    }

    public double getDuration() {
        return endTime - startTime;
    }
}
