package mobi.alriro.lib.filter.gpu.util;

/**
 * Clockwise rotation of the picture, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }
}
