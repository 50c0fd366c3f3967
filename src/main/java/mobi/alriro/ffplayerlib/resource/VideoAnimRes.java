package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

/**
 * A photo-clip motion entry: its icons and the AnimBuilder class it applies.
 */
public class VideoAnimRes extends WBRes {

	private Class<?> animClass;
	private String selectedIconPath;

	public Class<?> getAnimClass() {
		return animClass;
	}

	public void setAnimClass(Class<?> animClass) {
		this.animClass = animClass;
	}

	public void setSelectedIconPath(String selectedIconPath) {
		this.selectedIconPath = selectedIconPath;
	}

	/**
	 * Icon of the selected state, read like the normal icon (assets or file).
	 */
	public Bitmap getSelectedIcon() {
		if (getIconType() == LocationType.ASSERT) {
			return BitmapUtils.getImageFromAssetsFile(getResources(), selectedIconPath);
		}
		return BitmapFactory.decodeFile(selectedIconPath);
	}
}
