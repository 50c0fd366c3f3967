package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.resource.WBRes;

/**
 * A sticker the user places and animates by touch. Its position over time is the recorded touch
 * path (time -> centre point); its scale and rotation come from keyframes (StickerShowState), each
 * holding from its startTime until the next one. Without a path the sticker sits at the canvas
 * centre.
 */
public abstract class TouchVideoSticker extends VideoSticker {

	protected Context context;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Border controls, placed by drawBorder: edit (top-left), cancel (top-right), ctrl
	 * (bottom-right, scale and rotate).
	 */
	protected Rect btnEditRect = new Rect();
	protected Rect btnCancelRect = new Rect();
	protected Rect btnCtrlRect = new Rect();
	/**
	 * The 4 border corners after mapping, filled by drawBorder.
	 */
	protected float[] points = new float[8];
	/**
	 * Keyframes sorted by startTime; the first one is added here and never removed.
	 */
	protected List<StickerShowState> locationList = new ArrayList<>();
	protected TreeMap<Long, PointF> touchPathMap = new TreeMap<>();
	protected VideoSticker.TouchType touchType;
	protected WBRes.LocationType imageType;
	protected String srcFilePath;
	protected boolean isShowBorder;
	/**
	 * When set, draw uses the matrix of the keyframe being edited as it is.
	 */
	protected boolean isChangeLocation;
	private boolean changeEndTime;

	public TouchVideoSticker(Context context) {
		this.context = context;
		StickerShowState first = new StickerShowState();
		first.first = true;
		locationList.add(first);
	}

	public abstract int getWidth();

	public abstract int getHeight();

	protected abstract void drawBorder(Canvas canvas, Matrix showMatrix, int width, int height);

	public abstract ObjectMemento createMemento();

	public abstract void restoreFromMemento(ObjectMemento memento);

	/**
	 * A hit on a border control (while the border shows) sets touchType to it; a hit on the sticker
	 * itself leaves touchType null.
	 */
	@Override
	public boolean contains(float x, float y, long ms) {
		touchType = null;
		if (isShowBorder) {
			if (btnEditRect.contains((int) x, (int) y)) {
				touchType = TouchType.EDIT;
			} else if (btnCancelRect.contains((int) x, (int) y)) {
				touchType = TouchType.CLOSE;
			} else if (btnCtrlRect.contains((int) x, (int) y)) {
				touchType = TouchType.ROTATE;
			}
			if (touchType != null) {
				return true;
			}
		}
		Matrix inverse = new Matrix();
		if (!getShowMatrix(ms).invert(inverse)) {
			return false;
		}
		float[] p = new float[]{x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
	}

	/**
	 * Records the sticker centre (x, y) at ms. While the end time follows the finger, a point past
	 * the end moves the end there.
	 */
	public void addTouchPoint(float x, float y, long ms) {
		touchPathMap.put(ms, new PointF(x, y));
		if (changeEndTime && ms > endTime) {
			setEndTime(ms);
		}
	}

	/**
	 * Centre at ms, interpolated between the recorded points and held before the first and after
	 * the last; null when nothing was recorded.
	 */
	public PointF getPointLocation(long ms) {
		if (touchPathMap.isEmpty()) {
			return null;
		}
		Map.Entry<Long, PointF> before = touchPathMap.floorEntry(ms);
		Map.Entry<Long, PointF> after = touchPathMap.ceilingEntry(ms);
		if (before == null) {
			return new PointF(after.getValue().x, after.getValue().y);
		}
		if (after == null || after.getKey().equals(before.getKey())) {
			return new PointF(before.getValue().x, before.getValue().y);
		}
		float f = (float) (ms - before.getKey()) / (after.getKey() - before.getKey());
		PointF a = before.getValue();
		PointF b = after.getValue();
		return new PointF(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
	}

	/**
	 * Adds a keyframe after those with the same or an earlier startTime.
	 */
	public void addStickerLocat(StickerShowState state) {
		int i = 0;
		while (i < locationList.size() && locationList.get(i).startTime <= state.startTime) {
			i++;
		}
		locationList.add(i, state);
	}

	/**
	 * The keyframe in force at ms: the last one starting at or before ms, else the first.
	 */
	public StickerShowState getPreviousStickerLocation(long ms) {
		StickerShowState ret = locationList.get(0);
		for (StickerShowState state : locationList) {
			if (state.startTime <= ms) {
				ret = state;
			}
		}
		return ret;
	}

	/**
	 * Drops the keyframes from ms on, except the first.
	 */
	public void delLaterLocation(long ms) {
		Iterator<StickerShowState> it = locationList.iterator();
		while (it.hasNext()) {
			StickerShowState state = it.next();
			if (!state.first && state.startTime >= ms) {
				it.remove();
			}
		}
	}

	/**
	 * Drops the path points from ms on.
	 */
	public void delLaterTouchLocation(long ms) {
		touchPathMap.tailMap(ms, true).clear();
	}

	/**
	 * Cuts the path points after ms; if there were any, the end time comes back to ms. True when
	 * something was cut.
	 */
	public boolean reTouchDataEnd(long ms) {
		Map<Long, PointF> later = touchPathMap.tailMap(ms, false);
		if (later.isEmpty()) {
			return false;
		}
		later.clear();
		setEndTime(ms);
		return true;
	}

	/**
	 * Scale and rotation in force at ms, without translation (a new Matrix).
	 */
	public Matrix getScaleAndRotateMat(long ms) {
		float[] values = new float[9];
		getPreviousStickerLocation(ms).matrix.getValues(values);
		values[Matrix.MTRANS_X] = 0;
		values[Matrix.MTRANS_Y] = 0;
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		return matrix;
	}

	/**
	 * Maps the sticker (0..width, 0..height) onto the canvas at ms: scaled and rotated about its
	 * centre, the centre put on the touch path (or the canvas centre).
	 */
	public Matrix getShowMatrix(long ms) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(-getWidth() / 2f, -getHeight() / 2f);
		matrix.postConcat(getScaleAndRotateMat(ms));
		PointF center = getPointLocation(ms);
		if (center == null) {
			center = new PointF(canvasWidth / 2f, canvasHeight / 2f);
		}
		matrix.postTranslate(center.x, center.y);
		return matrix;
	}

	/**
	 * The keyframes, sorted by startTime (the live list).
	 */
	public List<StickerShowState> getLocationList() {
		return locationList;
	}

	public VideoSticker.TouchType getTouchType() {
		return touchType;
	}

	public boolean isShowBorder() {
		return isShowBorder;
	}

	public void setShowBorder(boolean showBorder) {
		isShowBorder = showBorder;
	}

	public boolean isChangeEndTime() {
		return changeEndTime;
	}

	public void setChangeEndTime(boolean changeEndTime) {
		this.changeEndTime = changeEndTime;
	}
}
