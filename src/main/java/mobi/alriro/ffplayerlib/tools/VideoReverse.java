package mobi.alriro.ffplayerlib.tools;

/**
 * Settings of a reversed export.
 */
public class VideoReverse {
    public enum ReverseMode {
        NONE, REVERSE
    }

    /** Whether a reverse export is running. */
    public enum ReverseStatus {
        NONE, REVERSE
    }
}
