package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Background made from the video frame itself, blurred; the renderer checks for this class.
 */
public class BlurBackgroundRes extends BackgroundRes {

	/**
	 * There is no picture: the renderer blurs the current frame.
	 */
	@Override
	public Bitmap getLocalImageBitmap() {
		return null;
	}

	@Override
	public ObjectMemento createMemento() {
		BlurBackgroundMemento memento = new BlurBackgroundMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof BlurBackgroundMemento) {
			setName(((BlurBackgroundMemento) memento).getName());
			setFitType(((BlurBackgroundMemento) memento).getFitType());
		}
	}

	public static class BlurBackgroundMemento extends BackgroundMemento {

		private static final long serialVersionUID = 1L;

		@Override
		public BackgroundRes createBackgroundRes() {
			return new BlurBackgroundRes();
		}
	}
}
