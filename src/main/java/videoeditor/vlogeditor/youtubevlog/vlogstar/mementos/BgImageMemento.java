/*
 * Serializable snapshot of an image background that adds a background type, IMAGE by default, and
 * a display name to the base memento. createBackgroundRes returns a new, empty BgImageRes, ready
 * for the restore step to fill.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.mementos;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgImageRes;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.BgResType;

public class BgImageMemento extends BackgroundMemento {

	private static final long serialVersionUID = 1L;
	private BgResType bgType = BgResType.IMAGE;

	public BgResType getBgType() {
		return bgType;
	}

	public void setBgType(BgResType bgType) {
		this.bgType = bgType;
	}


	private String showName;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}


	@Override
	public BackgroundRes createBackgroundRes() {
		return new BgImageRes();
	}
}
