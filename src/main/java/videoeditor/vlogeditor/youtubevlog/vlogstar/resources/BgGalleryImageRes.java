/*
 * Background resource for a picture picked by the user and identified by a URI string.
 * getLocalImageBitmap decodes that URI at a size chosen by device class and falls back to the base
 * resource when no URI is set. The memento keeps only the name and the URI and blanks the asset
 * image fields.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.bitmap.ImageLoader;
import mobi.alriro.lib.resource.WBRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.mementos.BgGalleryMemento;

public class BgGalleryImageRes extends BackgroundRes {

	private String uri;

	@Override
	public Bitmap getLocalImageBitmap() {

		// An empty or null uri means no picture was picked, so the base class's own image path is
		// used.
		if (!TextUtils.isEmpty(uri)) {
			int tn = getImageQuality();
			return ImageLoader.loadBitmapFromUri(context, Uri.parse(uri), tn);
		} else
			return super.getLocalImageBitmap();
	}

	/**
	 * Size hint by device class: medium gives 640, low gives 540, and anything else gives 720.
	 * Medium is checked first, so a phone flagged as both medium and low gets 640.
	 */
	public static int getImageQuality() {
		if (MyMovieApplication.isMediumPhone)
			return 640;
		else if (MyMovieApplication.isLowPhone)
			return 540;
		else
			return 720;
	}

	@Override
	public Bitmap getIconBitmap() {
		if (getIconType() == WBRes.LocationType.ASSERT) {
			// Low-end devices load the asset icon through the sampled decoder with factor 2, and
			// other devices load it at full size.
			if (MyMovieApplication.isLowPhone) {
				return BitmapUtils.getSampledImageFromAssets(getResources(), getIconFileName(), 2);
			} else {
				return BitmapUtils.getImageFromAssets(getResources(), getIconFileName());
			}
		}
		return super.getIconBitmap();

	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public ObjectMemento createMemento() {
		BgGalleryMemento memento = new BgGalleryMemento();
		memento.setName(getName());
		// The memento stores no asset image, so restoring from it also clears the image file name
		// and type on this resource.
		memento.setImageFileName("");
		memento.setImageType(null);
		memento.setUri(uri);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento m) {
		if (m instanceof BgGalleryMemento) {
			BgGalleryMemento memento = (BgGalleryMemento) m;
			setName(memento.getName());
			setImageFileName(memento.getImageFileName());
			setImageType(memento.getImageType());
			uri = memento.getUri();
		}
	}

}
