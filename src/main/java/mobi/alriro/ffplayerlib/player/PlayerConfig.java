package mobi.alriro.ffplayerlib.player;

/**
 * Player options read by the frame animations.
 */
public class PlayerConfig {
    /** Use frame images at twice their size. */
    public static boolean doubleSizeFrames = false;
}
