/*
 * Draws a looping animated frame over the whole canvas, using bitmaps listed under the frame/star
 * asset folder. The bitmap list and instanceCount are static: the first constructed instance loads
 * the list, and the last release recycles and clears it. drawFrame picks a bitmap from elapsed
 * time, center-crops it to frameWidth x frameHeight and stretches that region onto the canvas with
 * the inherited paint.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * 照片边框
 */

public class StarFramePart extends BaseFramePart {
	/**
	 * Shared by all instances, in the order AssetManager.list returns the folder's files.
	 */
	private static List<Bitmap> frames = new ArrayList<>();
	/**
	 * Count of live instances; it decides when frames are loaded and when they are freed.
	 */
	private static int instanceCount;

	public StarFramePart() {
		this(0, 0, 0, 0, 0);
	}


	public StarFramePart(int frameId, long startTime, long endTime, float frameWidth, float frameHeight) {
		super(frameId, startTime, endTime, frameWidth, frameHeight);
		if (instanceCount == 0) {
			loadFrames();
		}
		instanceCount++;
	}

	@Override
	public void drawFrame(Canvas canvas, long time) {

		if (frames == null) return;

		if (startTime > time || time > endTime) {
			return;
		}

		// advance one frame every 150 ms, looping over 6 frames
		int index = (int) ((time - startTime) / 150L) % 6;
		// With fewer than six assets, indices past the end are skipped and the previous
		// currentBitmap is drawn again. Example: 1000 ms elapsed gives 6 % 6 = 0.
		if (index < frames.size()) {
			currentBitmap = frames.get(index);
		}

		if (currentBitmap == null || currentBitmap.isRecycled()) {
			return;
		}

		int left = 0, right = 0, top = 0, bottom = 0;

		// When the bitmap is wider than the frame, crop to its horizontal center: bitmap width
		// 1200 with frameWidth 1000 gives left 100 and right 1100; otherwise the full width is
		// used. Height follows the same rule below.
		if (currentBitmap.getWidth() > this.frameWidth) {
			left = (int) (currentBitmap.getWidth() - this.frameWidth) / 2;
			right = (int) this.frameWidth + left;
		} else {
			right = currentBitmap.getWidth();
		}

		if (currentBitmap.getHeight() > this.frameHeight) {
			top = (int) (currentBitmap.getHeight() - this.frameHeight) / 2;
			bottom = (int) this.frameHeight + top;
		} else {
			bottom = currentBitmap.getHeight();
		}

		Rect src = new Rect(left, top, right, bottom);
		// The cropped source region is scaled to fill the whole canvas, so its aspect ratio can
		// change.
		RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(currentBitmap, src, dst, paint);
	}


	/**
	 * Replaces the static list, then decodes every file in the folder in listing order. An
	 * IOException stops the loop and keeps whatever was added before it.
	 */
	private void loadFrames() {
		frames = new ArrayList<>();

		try {
			String[] list = PlayerSettings.context.getAssets().list("frame/star");
			for (String fileName : list) {
				String name = "frame/star/" + fileName;
				Bitmap bitmap = loadAssetBitmap(name);
				frames.add(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void release() {
		super.release();
		// The last release recycles every shared bitmap and clears the list, so the next first
		// instance loads the folder again.
		instanceCount--;
		if (instanceCount == 0 && frames != null) {
			for (Bitmap bitmap : frames) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			frames.clear();
		}
	}

	@Override
	public int hashCode() {
		return "start".hashCode();
	}

}
