package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

/**
 * A sticker keyframe: from startTime on, the sticker is scaled and rotated by matrix. The sticker's
 * first keyframe has first set.
 */
public class StickerShowState {

	public boolean first;
	public Matrix matrix = new Matrix();
	public long startTime;

	public StickerShowStateMemento createMemento() {
		StickerShowStateMemento memento = new StickerShowStateMemento();
		memento.setFirst(first);
		memento.setStartTime(startTime);
		float[] values = new float[9];
		matrix.getValues(values);
		memento.setMatrixValues(values);
		return memento;
	}

	public void restoreFromMemento(StickerShowStateMemento memento) {
		first = memento.isFirst();
		startTime = memento.getStartTime();
		matrix = new Matrix();
		matrix.setValues(memento.getMatrixValues());
	}
}
