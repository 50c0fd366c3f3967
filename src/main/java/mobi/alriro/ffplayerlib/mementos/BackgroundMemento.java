package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

/**
 * State shared by the background mementos. createBackgroundRes gives a new, empty resource of the
 * right class, which is then restored from this memento.
 */
public abstract class BackgroundMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	private String name;
	private String imageFileName;
	private WBRes.LocationType imageType;
	private BackgroundRes.FitType fitType;

	public abstract BackgroundRes createBackgroundRes();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public WBRes.LocationType getImageType() {
		return imageType;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public BackgroundRes.FitType getFitType() {
		return fitType;
	}

	public void setFitType(BackgroundRes.FitType fitType) {
		this.fitType = fitType;
	}
}
