/*
 * Saved form of a solid-colour background. createBackgroundRes returns a new, empty
 * BgColorImageRes on every call, and the colour stays on this memento.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgColorImageRes;

/**
 * Memento of a solid-colour background: the BgImageMemento fields plus the colour.
 */
public class BgColorImageMemento extends BgImageMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Packed colour int as given to setColor, with no range check.
     */
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BgColorImageRes();
    }
}
