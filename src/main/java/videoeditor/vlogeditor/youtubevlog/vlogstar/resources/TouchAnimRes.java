/*
 * Resource entry that stores an animation class and loads its asset icon, scaled when the app
 * reports a medium phone.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.WBRes;

import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class TouchAnimRes extends WBRes {

    private Class animClass;

    public void setAnimClass(Class animClass) {
        this.animClass = animClass;
    }

    public Class getAnimClass() {
        return animClass;
    }

    /**
     * On medium phones the icon goes through loadScaledAssetBitmap with a factor of 2; otherwise
     * loadAssetBitmap loads it as stored.
     */
    @Override
    public Bitmap getIconBitmap() {
        if(MyMovieApplication.isMediumPhone){
            return BitmapUtils.loadScaledAssetBitmap(getResources(), iconFileName,2);
        }else {
            return BitmapUtils.loadAssetBitmap(getResources(), iconFileName);
        }
    }
}
