package videoeditor.vlogeditor.youtubevlog.vlogstar.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

/**
 * Hands the sticker just cut out in CutoutActivity over to the sticker panel.
 */
public class StickerSwap {

    public static List<ImgStickerRes> resList;
}
