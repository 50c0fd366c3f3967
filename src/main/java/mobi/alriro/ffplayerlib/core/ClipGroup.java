/*
 * Keeps an ordered list of Clip pieces, a time window [startTime, endTime] in ms and an optional
 * MusicRes. The list starts with the constructor's clip and locks each single call. setTimeRange
 * moves or resizes the window without touching the clips.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * An audio track placed on the timeline: clips played one after another from startTime, within
 * [startTime, endTime] ms.
 */
public class ClipGroup {
    private final List<Clip> clips = Collections.synchronizedList(new ArrayList<Clip>());
    private long startTime;
    private long endTime;
    private MusicRes musicRes;

    public ClipGroup(Clip first, long startTime, long endTime) {
        clips.add(first);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** Live list; callers synchronize on it. */
    public List<Clip> getClips() {
        return clips;
    }

    public Clip getFirstClip() {
        // Null only once every clip has been removed through the live list.
        return clips.isEmpty() ? null : clips.get(0);
    }

    public boolean contains(long ms) {
        // Both ends inclusive: for 1000..5000, 5000 is inside and 5001 is not.
        return startTime <= ms && ms <= endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * No check that startTime <= endTime; if reversed, contains returns false for every time.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }
}
