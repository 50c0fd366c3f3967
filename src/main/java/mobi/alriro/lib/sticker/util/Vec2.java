package mobi.alriro.lib.sticker.util;

/** A 2D vector. */
public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** this -= v, in place. */
    public Vec2 subtract(Vec2 v) {
        x -= v.x;
        y -= v.y;
        return this;
    }

    /**
     * The signed angle in radians, in (-PI, PI], that turns v onto this vector. Positive turns
     * from +x towards +y (clockwise on screen, as Matrix.postRotate counts degrees).
     */
    public float angleTo(Vec2 v) {
        float cross = v.x * y - v.y * x;
        float dot = v.x * x + v.y * y;
        return (float) Math.atan2(cross, dot);
    }
}
