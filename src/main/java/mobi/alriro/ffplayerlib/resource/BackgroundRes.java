package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.resource.WBImageRes;

/**
 * Background drawn behind the video frame. getLocalImageBitmap gives the picture the renderer
 * draws; a blur background has none and blurs the frame itself. Each kind saves and restores
 * itself through its own memento, so a project keeps its background in a draft.
 */
public abstract class BackgroundRes extends WBImageRes {

	/**
	 * How the background picture fills the canvas: FILL covers it (cropping), FIT shows it whole.
	 */
	public enum FitType {
		FILL,
		FIT
	}

	private FitType fitType = FitType.FILL;

	public FitType getFitType() {
		return fitType;
	}

	public void setFitType(FitType fitType) {
		this.fitType = fitType;
	}

	public abstract ObjectMemento createMemento();

	public abstract void restoreFromMemento(ObjectMemento memento);

	/**
	 * Tells originators apart when mementos are matched back to them; 0 when the kind needs none.
	 */
	public long getOriginatorMark() {
		return 0;
	}
}
