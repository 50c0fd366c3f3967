package videoeditor.vlogeditor.youtubevlog.vlogstar.type;

/**
 * The sticker groups of the sticker panel.
 */
public enum StickerTypeEnum {
    GIPHY,
    DIY,
    EMOJI,
    SUMMER,
    CARTOON,
    BEACH,
    CMOJI_GIF,
    FONT,
    LOVEDAY_GIF,
    SOCIAL_ICON,
    TRAVEL
}
