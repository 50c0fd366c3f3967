package mobi.alriro.ffplayerlib.core;

/**
 * Export progress, called on the main thread.
 */
public interface RecordCallback {
    void start();

    /** Progress in thousandths. */
    void codingProgress(int progress);

    /** The encode finished normally (not sent after stopRecord). */
    void stop();

    /** The output could not be opened. */
    void onError();
}
