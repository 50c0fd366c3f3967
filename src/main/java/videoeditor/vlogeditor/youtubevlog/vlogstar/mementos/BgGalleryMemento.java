package videoeditor.vlogeditor.youtubevlog.vlogstar.mementos;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgGalleryImageRes;

/**
 * Memento of a background picked from the gallery, kept by its content uri.
 */
public class BgGalleryMemento extends BackgroundMemento {

    private static final long serialVersionUID = 1L;

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgGalleryImageRes();
    }
}
