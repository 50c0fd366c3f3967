package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

/**
 * The sticker view that TouchStickerView replaced; only its listener type is still named, by
 * VideoPlayView.setStickerListener, which ignores it.
 */
public class DrawStickerView {
    public interface DrawStickerListener {
    }
}
