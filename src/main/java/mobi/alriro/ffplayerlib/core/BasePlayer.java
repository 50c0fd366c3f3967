package mobi.alriro.ffplayerlib.core;

/**
 * Play state shared by the player and its threads: active is false while paused, playing tells
 * whether playback should run (and start as soon as the player is prepared), frameIndex is the
 * frame inside the current clip, frameIntervalMs the sleep per frame.
 */
public abstract class BasePlayer {
    protected volatile boolean active;
    protected volatile boolean playing;
    protected volatile int frameIndex;
    protected long frameIntervalMs;

    public void start() {
        active = true;
        playing = true;
    }

    public void pause() {
        active = false;
        playing = false;
    }

    public void stop() {
        active = false;
        playing = false;
    }

    public void seekFrames(int target) {
        frameIndex = target;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
