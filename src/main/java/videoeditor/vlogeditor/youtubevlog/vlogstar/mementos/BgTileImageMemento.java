/*
 * Snapshot for tiled image backgrounds that keeps the inherited type and display-name fields and
 * differs only in building a BgTileImageRes when a resource is recreated.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgTileImageRes;

public class BgTileImageMemento extends BgImageMemento {

    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgTileImageRes();
    }
}
