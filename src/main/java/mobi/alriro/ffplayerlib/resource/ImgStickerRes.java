package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A picture sticker, here the stickers the user cuts out (image and icon are the same saved PNG).
 */
public class ImgStickerRes extends WBImageRes {

	/**
	 * Longest side of the grid thumbnail, in px.
	 */
	private static final int DIY_ICON_SIZE = 200;

	private String groupName;
	private int showWidth;
	private long addTime;

	/**
	 * The icon file decoded at a reduced size for the sticker grid; null when it cannot be read.
	 */
	public Bitmap getDiyIconBitmap() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getIconFileName(), opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= DIY_ICON_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(getIconFileName(), opts);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getShowWidth() {
		return showWidth;
	}

	public void setShowWidth(int showWidth) {
		this.showWidth = showWidth;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
