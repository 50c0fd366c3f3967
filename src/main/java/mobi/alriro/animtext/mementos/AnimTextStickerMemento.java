/*
 * Holds the text sticker's own settings, adding field-and-accessor pairs on top of the inherited
 * touch sticker state. Nothing is checked or converted when a value is set. A field that is never
 * set keeps Java's default: null for the text, enums and font name, 0 for the colours and radius,
 * and false for the border.
 */
package mobi.alriro.animtext.mementos;

import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Saved state of an animated text sticker: the touch sticker's times, keyframes and path (from
 * TouchVideoStickerMemento) plus its text, style, font name and animation type.
 */
public class AnimTextStickerMemento extends TouchVideoStickerMemento {
    /**
     * The text is kept as a String, not as a CharSequence.
     */
    private String charSequence;
    private TextDrawer.SHADOWALIGN shadowAlign;
    private TextDrawer.TEXTALIGN align;
    private int textColor;
    private int shadowColor;
    private int borderColor;
    private float radiusShadow;
    private boolean useBorder;
    /**
     * The font is stored by name, not as a Typeface.
     */
    private String fontName;
    /**
     * Which value of AnimTextType the sticker used.
     */
    private AnimTextType animTextType;

    /**
     * A no-argument constructor; all fields are filled through the setters afterwards.
     */
    public AnimTextStickerMemento() {
    }

    public String getCharSequence() {
        return charSequence;
    }

    public void setCharSequence(String charSequence) {
        this.charSequence = charSequence;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public TextDrawer.TEXTALIGN getAlign() {
        return align;
    }

    public void setAlign(TextDrawer.TEXTALIGN align) {
        this.align = align;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    public boolean isUseBorder() {
        return useBorder;
    }

    public void setUseBorder(boolean useBorder) {
        this.useBorder = useBorder;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public AnimTextType getAnimTextType() {
        return animTextType;
    }

    public void setAnimTextType(AnimTextType animTextType) {
        this.animTextType = animTextType;
    }
}
