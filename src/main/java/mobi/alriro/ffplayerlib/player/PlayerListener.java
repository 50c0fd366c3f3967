package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.clip.MediaClip;

/**
 * Playback events, on the main thread. Listeners implement only the ones they need.
 */
public interface PlayerListener {
    default void start() {
    }

    /** start() while playback was already running. */
    default void resumePlay() {
    }

    default void pause() {
    }

    default void stop() {
    }

    /** Thousandths of the whole duration. */
    default void playProgress(int progress) {
    }

    /** Play time in ms and as text. */
    default void playTime(long ms, String text) {
    }

    /** Clip index and ms into that clip. */
    default void playTimeInPart(int part, double ms) {
    }

    /** The clip's photo motion moved on. */
    default void updatePartAnims(MediaClip part) {
    }
}
