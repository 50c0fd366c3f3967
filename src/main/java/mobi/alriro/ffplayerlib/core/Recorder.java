package mobi.alriro.ffplayerlib.core;

public interface Recorder {
    void startRecord(RecordCallback callback);

    /** Cancels; the partial output is deleted. */
    void stopRecord();
}
