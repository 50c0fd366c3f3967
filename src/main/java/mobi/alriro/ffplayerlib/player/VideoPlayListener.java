package mobi.alriro.ffplayerlib.player;

/**
 * The PlayerListener under the name the views use.
 */
public interface VideoPlayListener extends PlayerListener {
}
