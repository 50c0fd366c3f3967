package mobi.alriro.ffplayerlib.resource;

import android.graphics.Canvas;

/**
 * Something drawn over the video between startTime and endTime (ms of the project).
 */
public abstract class VideoSticker {

	/**
	 * Which control of the sticker's border a touch hit: edit, close or the scale/rotate handle.
	 */
	public enum TouchType {
		EDIT,
		CLOSE,
		ROTATE
	}

	protected long startTime;
	protected long endTime;
	protected float canvasWidth;
	protected int canvasHeight;

	/**
	 * Hit test of the point (x, y) of the canvas at time ms.
	 */
	public abstract boolean contains(float x, float y, long ms);

	public abstract void draw(Canvas canvas, long ms);

	/**
	 * Draws the sticker at time ms into an output frame (export): scaled from canvasWidth to the
	 * frame's width, without the border.
	 */
	public abstract void drawInBitmapCanvas(Canvas canvas, long ms);

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public float getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	/**
	 * Frees what the sticker holds; kinds with bitmaps override it.
	 */
	public void release() {
	}
}
