/*
 * Fills a square bitmap, 600 pixels a side on low-end phones and 800 otherwise, by repeating an
 * asset image in both directions, then recycles the source image. Its memento is a
 * BgTileImageMemento carrying the same fields that BgImageRes saves.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.bitmap.BitmapUtils;

import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.mementos.BgTileImageMemento;

public class BgTileImageRes extends BgImageRes {

	@Override
	public Bitmap getLocalImageBitmap() {
		int width,height;
		if(MyMovieApplication.isLowPhone){
			width=600;
			height=600;
		}else{
			width=800;
			height=800;
		}
		// The source always comes from assets at full size, whatever imageType or isLowPhone say.
		Bitmap image= BitmapUtils.getImageFromAssetsFile(getResources(), imageFileName);
		Shader mShader;      
        Paint mPaint;
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mPaint = new Paint();
        // If the image is missing or already recycled, no shader is set and the square is filled
        // with the paint's plain colour.
        if(image!=null&&!image.isRecycled()){
			mShader = new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(mShader);
        }
		mPaint.setAntiAlias(true);
		Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(mPaint);
        // The shader is detached before the source is recycled; the returned bitmap already holds
        // the drawn pixels, so it stays valid afterwards.
        mPaint.setShader(null);
        
        if(image!=null&&!image.isRecycled()){
        	image.recycle();
        }
        return bitmap;
	}
	
	@Override
	public ObjectMemento createMemento() {
		BgTileImageMemento memento = new BgTileImageMemento();
		memento.setName(getName());
		memento.setFitType(getFitType());
		memento.setImageType(imageType);
		memento.setImageFileName(getImageFileName());
		memento.setBgType(getBgType());
		memento.setShowName(getShowName());
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Only a BgTileImageMemento is restored; any other memento is ignored.
		if (memento instanceof BgTileImageMemento) {
			BgTileImageMemento bgImageMemento = (BgTileImageMemento) memento;
			setName(bgImageMemento.getName());
			setImageType(bgImageMemento.getImageType());
			setFitType(bgImageMemento.getFitType());
			setImageFileName(bgImageMemento.getImageFileName());
			setBgType(bgImageMemento.getBgType());
			setShowName(bgImageMemento.getShowName());
		}
	}
}
