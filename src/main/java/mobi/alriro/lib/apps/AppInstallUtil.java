/*
 * Reports by package name whether either of two apps is installed; each check delegates to
 * AppUtil.isAppInstalled, which answers false for an unknown package.
 */
package mobi.alriro.lib.apps;

import android.content.Context;

import mobi.alriro.lib.app.AppUtil;

public class AppInstallUtil {
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String YOUTUBE = "com.google.android.youtube";

    public static boolean isInstagramInstalled(Context context) {
        return AppUtil.isAppInstalled(context, INSTAGRAM);
    }

    public static boolean isYoutubeInstalled(Context context) {
        return AppUtil.isAppInstalled(context, YOUTUBE);
    }
}
