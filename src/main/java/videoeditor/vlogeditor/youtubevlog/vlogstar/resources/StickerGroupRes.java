/*
 * Sticker menu entry that carries, besides the usual icon data, the sticker manager listing that
 * group's stickers.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import mobi.alriro.lib.resource.WBRes;

public class StickerGroupRes extends WBRes {

    private VideoStickerManager stickerManager;


    public VideoStickerManager getStickerManager() {
        return stickerManager;
    }

    public void setStickerManager(VideoStickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }
}
