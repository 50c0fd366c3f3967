package mobi.alriro.ffplayerlib.core;

/**
 * The TransitionPlayer under the name the views use.
 */
public interface TransitionListener extends TransitionPlayer {
}
