package mobi.alriro.ffplayerlib.mementos;

/**
 * One sticker keyframe: its time, whether it is the sticker's first keyframe, and the 9 values of
 * its matrix.
 */
public class StickerShowStateMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	private boolean first;
	private long startTime;
	private float[] matrixValues;

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public float[] getMatrixValues() {
		return matrixValues;
	}

	public void setMatrixValues(float[] matrixValues) {
		this.matrixValues = matrixValues;
	}
}
