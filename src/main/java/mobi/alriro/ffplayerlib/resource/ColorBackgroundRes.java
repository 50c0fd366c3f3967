/*
 * Keeps one colour as a background, makes a bitmap filled with it, and saves or restores the name,
 * fit type and colour through ColorBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Background of one solid colour.
 */
public class ColorBackgroundRes extends BackgroundRes {

	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * A small bitmap of the colour; the renderer stretches it over the canvas.
	 */
	@Override
	public Bitmap getLocalImageBitmap() {
		// 10x10 is enough because every pixel is the same; eraseColor fills all of them with
		// color, alpha included.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Override
	public ObjectMemento createMemento() {
		ColorBackgroundMemento memento = new ColorBackgroundMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		memento.color = color;
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// A memento of another kind leaves this resource unchanged.
		if (memento instanceof ColorBackgroundMemento) {
			ColorBackgroundMemento m = (ColorBackgroundMemento) memento;
			setName(m.getName());
			setFitType(m.getFitType());
			color = m.color;
		}
	}

	public static class ColorBackgroundMemento extends BackgroundMemento {

		private static final long serialVersionUID = 1L;

		private int color;

		@Override
		public BackgroundRes createBackgroundRes() {
			return new ColorBackgroundRes();
		}
	}
}
