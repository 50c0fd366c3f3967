/*
 * Holds app-wide settings in static fields: mutable flags shared between screens, ad unit ids, tag
 * names, the FileProvider authority and storage paths built from external storage. StudioActivity
 * reads isArabic, isChina and FILE_PROVIDER. The path helpers recompute their result on each call
 * from the current external storage directory.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.os.Environment;

import java.io.File;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class SysConfig {

    /**
     * Static and mutable, so any screen can set these and every screen sees the change; they
     * return to their initial values when the process restarts.
     */
    public static boolean DRAFT_IS_REF=false;

    public static boolean isDraftIsSelest=false;

    public static boolean isWorkIsSelest = false;

    public static boolean isShowHomeAd = false;

    /**
     * Has no initializer, so it stays false until some code sets it.
     */
    public static boolean isChina;

    public static boolean isArabic;

    public static final String SPLASH_ID = "YOUR_SPLASH_ID";

    public static final String NATIVE_BANNER_ID = "YOUR_NATIVE_BANNER_ID";

    public static final String REWARD_VIDEO_ID = "YOUR_REWARD_VIDEO_ID";

    public static final String APP_ID = "YOUR_APP_ID";


    public static final String FACEBOOK_GALLERY = "YOUR_FACEBOOK_GALLERY_PLACEMENT_ID";

    public static final String ADMOIB_GALLERY = "YOUR_ADMOB_GALLERY_UNIT_ID";

    public static final String FACEBOOK_DRAFT_GALLERY = "YOUR_FACEBOOK_DRAFT_GALLERY_PLACEMENT_ID";

    public static final String ADMOIB_DRAFT_GALLERY = "YOUR_ADMOB_DRAFT_GALLERY_UNIT_ID";

    public static final String FACEBOOK_SHARE = "YOUR_FACEBOOK_SHARE_PLACEMENT_ID";

    public static final String ADMOIB_SHARE = "YOUR_ADMOB_SHARE_UNIT_ID";

    public static final String FACEBOOK_WM = "YOUR_FACEBOOK_WM_PLACEMENT_ID";

    public static final String ADMOIB_WM = "YOUR_ADMOB_WM_UNIT_ID";

    public static final String FACEBOOK_REVERSE = "YOUR_FACEBOOK_REVERSE_PLACEMENT_ID";

    public static final String FACEBOOK_STUDIO = "YOUR_FACEBOOK_STUDIO_PLACEMENT_ID";

    public static final String ADMOIB_STUDIO = "YOUR_ADMOB_STUDIO_UNIT_ID";

    public static final String MOPUB_STUDIO = "YOUR_MOPUB_STUDIO_UNIT_ID";

    public static final String ADMOIB_MAIN = "YOUR_ADMOB_MAIN_UNIT_ID";


    public static final String HASHTAG_TAG = "hashtag";

    public static final String SYSCONFIG_TAG = "sysconfig";


    /**
     * Authority passed to FileProvider.getUriForFile; it has to match the provider declared for
     * the app, or that call throws.
     */
    public static final String FILE_PROVIDER = "videoeditor.vlogeditor.youtubevlog.vlogstar.fileprovider";

    public static String getMusicPath() {
        return getRootPath() + "/" + ".music/";
    }

    /**
     * Returns null when there is no external storage directory; otherwise returns its absolute
     * path joined with PlayerSettings.rootDirName.
     */
    public static String getRootPath(){
        File file = Environment.getExternalStorageDirectory();
        if(file != null){
            return file.getAbsolutePath()+"/"+ PlayerSettings.rootDirName;
        }
        return null;
    }

    /**
     * Compares the raw screen width in pixels with 480, using the application context.
     */
    public static boolean isMinScreen(){
        return DensityUtil.getScreenWidth(MyMovieApplication.context)<=480;
    }


}
