package mobi.alriro.ffplayerlib.core;

/**
 * A stretch of the project timeline, in ms. An end of Long.MAX_VALUE means the part is still being
 * recorded and reaches up to the play position.
 */
public class RecordPart {
    protected long startTime;
    protected long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
