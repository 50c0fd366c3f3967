/*
 * Builds a left-to-right gradient background and saves or restores it. The setters fill in the
 * colours, and setting a centre colour switches on the three-stop gradient. getLocalImageBitmap
 * paints the gradient into a small bitmap. createMemento stores all three colours plus the flag,
 * and restoreFromMemento reads them back by index, so both must keep the order start, centre, end.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Background of a left-to-right gradient: start and end colours, and a centre colour when one
 * was set.
 */
public class BgShaderColorImageRes extends BackgroundRes {

	private int startColor;
	private int centerColor;
	private int endColor;
	/**
	 * Only setCenterColor or a restored memento sets this; nothing here clears it back to false
	 * except restoring a memento that holds false.
	 */
	private boolean hasCenterColor;

	public void setStartColor(int startColor) {
		this.startColor = startColor;
	}

	public void setCenterColor(int centerColor) {
		this.centerColor = centerColor;
		hasCenterColor = true;
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
	}

	@Override
	public Bitmap getLocalImageBitmap() {
		// Two stops without a centre colour. With null positions the stops are spread evenly: 0
		// and 1 for two, 0, 0.5 and 1 for three.
		int[] colors = hasCenterColor ? new int[]{startColor, centerColor, endColor} : new int[]{startColor, endColor};
		Paint paint = new Paint();
		// Runs from x 0 to x 20, the bitmap's width. CLAMP holds the edge colours beyond that, and
		// every row is the same.
		paint.setShader(new LinearGradient(0, 0, 20, 0, colors, null, Shader.TileMode.CLAMP));
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawPaint(paint);
		return bitmap;
	}

	@Override
	public ObjectMemento createMemento() {
		ShaderColorMemento memento = new ShaderColorMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		// The centre colour is stored even when it was never set; hasCenterColor decides whether
		// it is used.
		memento.colors = new int[]{startColor, centerColor, endColor};
		memento.hasCenterColor = hasCenterColor;
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// A memento of another kind is ignored and leaves this resource unchanged.
		if (memento instanceof ShaderColorMemento) {
			ShaderColorMemento m = (ShaderColorMemento) memento;
			setName(m.getName());
			setFitType(m.getFitType());
			// Indexes 0, 1 and 2 must match the order written in createMemento.
			startColor = m.colors[0];
			centerColor = m.colors[1];
			endColor = m.colors[2];
			hasCenterColor = m.hasCenterColor;
		}
	}

	public static class ShaderColorMemento extends BackgroundMemento {

		private static final long serialVersionUID = 1L;

		private int[] colors;
		private boolean hasCenterColor;

		@Override
		public BackgroundRes createBackgroundRes() {
			return new BgShaderColorImageRes();
		}
	}
}
