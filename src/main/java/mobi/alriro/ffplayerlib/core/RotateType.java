package mobi.alriro.ffplayerlib.core;

/**
 * Rotation of the whole output, stepped through in this order.
 */
public enum RotateType {
    ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
}
