package mobi.alriro.animtext.resources;

/**
 * A palette entry: NONE turns the shadow or border off, COLOR is a solid colour, BLUR a soft
 * shadow colour.
 */
public class TextColorRes {

    public enum ColorType {NONE, COLOR, BLUR}

    private int color;
    private ColorType colorType;

    public TextColorRes(int color, ColorType colorType) {
        this.color = color;
        this.colorType = colorType;
    }

    public int getColor() {
        return color;
    }

    public ColorType getColorType() {
        return colorType;
    }
}
