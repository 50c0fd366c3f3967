/*
 * Background resource whose image and icon are read from app assets when their location type is
 * ASSERT, and through the parent class otherwise. On devices flagged by
 * MyMovieApplication.isLowPhone the asset loads use the overload that takes an extra argument of
 * 2. Name, fit type, image type and file, bgType and showName are copied into a BgImageMemento and
 * read back from one.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.bitmap.BitmapUtils;

import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.mementos.BgImageMemento;

public class BgImageRes extends BackgroundRes {

	/**
	 * Stays IMAGE until setBgType or a restored memento changes it.
	 */
	private BgResType bgType=BgResType.IMAGE;

	private String showName;

	@Override
	public Bitmap getLocalImageBitmap() {
		// With no image type set there is nothing to load, so it returns null before touching
		// assets.
		if(imageType==null){
			return null;
		}

			if (this.imageType == LocationType.ASSERT) {
				if(MyMovieApplication.isLowPhone){
					return BitmapUtils.getImageFromAssetsFile(getResources(), imageFileName,2);
				}else{
					return BitmapUtils.getImageFromAssetsFile(getResources(), imageFileName);

				}

			} else {
				return super.getLocalImageBitmap();
			}

	}

	@Override
	public Bitmap getIconBitmap() {
		// Unlike getLocalImageBitmap there is no null check on the type here; any type other than
		// ASSERT goes to the parent.
		if (getIconType() == LocationType.ASSERT) {
			if(MyMovieApplication.isLowPhone){
				return BitmapUtils.getImageFromAssetsFile(getResources(), getIconFileName(),2);

			}else{
				return BitmapUtils.getImageFromAssetsFile(getResources(), getIconFileName());

			}

		} else
			return super.getIconBitmap();
	}

	public BgResType getBgType() {
		return bgType;
	}

	public void setBgType(BgResType bgType) {
		this.bgType = bgType;
	}

	public BgImageRes() {

	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}
	@Override
	public ObjectMemento createMemento() {
		BgImageMemento memento = new BgImageMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		memento.setImageType(imageType);
		memento.setImageFileName(getImageFileName());
		memento.setBgType(bgType);
		memento.setShowName(showName);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Any memento that is not a BgImageMemento is ignored and leaves the fields as they were.
		if (memento instanceof BgImageMemento) {
			BgImageMemento bgImageMemento = (BgImageMemento) memento;
			setName(bgImageMemento.getName());
			setImageType(bgImageMemento.getImageType());
			setFitType(bgImageMemento.getFitType());
			setImageFileName(bgImageMemento.getImageFileName());
			showName = bgImageMemento.getShowName();
			bgType=bgImageMemento.getBgType();
		}
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

}
