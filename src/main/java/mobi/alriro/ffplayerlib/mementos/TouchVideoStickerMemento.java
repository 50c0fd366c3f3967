/*
 * Holds a touch sticker's saved state as plain fields and two ordered lists: keyframe mementos
 * added with addLocationMemento and touch points added with addTouchPath, each kept in call order.
 * The getters for both lists return the stored lists themselves, so callers read or change them in
 * place.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.resource.WBRes;

/**
 * State of a TouchVideoSticker: its time range, canvas size, keyframes and recorded touch path.
 * Sticker kinds extend it with their own fields.
 */
public class TouchVideoStickerMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;

	/**
	 * One point of the touch path: the sticker centre (x, y) at time ms.
	 */
	public static class StickerPoint implements Serializable {

		private static final long serialVersionUID = 1L;

		public long time;
		public float x;
		public float y;

		public StickerPoint(long time, float x, float y) {
			this.time = time;
			this.x = x;
			this.y = y;
		}
	}

	private long startTime;
	private long endTime;
	private float canvasWidth;
	private int canvasHeight;
	private VideoSticker.TouchType touchType;
	private WBRes.LocationType imageType;
	private String srcFilePath;
	/**
	 * Kept in the order the keyframes were added; nothing here sorts them by startTime.
	 */
	private List<StickerShowStateMemento> locationMementos = new ArrayList<>();
	private List<StickerPoint> stickerPoints = new ArrayList<>();

	public void addLocationMemento(StickerShowStateMemento memento) {
		locationMementos.add(memento);
	}

	public List<StickerShowStateMemento> getLocationMementos() {
		return locationMementos;
	}

	/**
	 * Wraps the three values in a new StickerPoint, so addTouchPath(500, 120f, 80f) appends a
	 * point at 500 ms with its centre at (120, 80).
	 */
	public void addTouchPath(long time, float x, float y) {
		stickerPoints.add(new StickerPoint(time, x, y));
	}

	public List<StickerPoint> getStickerPoints() {
		return stickerPoints;
	}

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

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(int canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public VideoSticker.TouchType getTouchType() {
		return touchType;
	}

	public void setTouchType(VideoSticker.TouchType touchType) {
		this.touchType = touchType;
	}

	public WBRes.LocationType getImageType() {
		return imageType;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public String getSrcFilePath() {
		return srcFilePath;
	}

	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}
}
