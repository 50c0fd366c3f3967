package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * App-wide settings of the player library. The folder names are those of the app (its name,
 * R.string.app_name), so downloads, stickers and exports all land under one folder of the
 * external storage.
 */
public class PlayerSettings {
    /** The application context, set at start-up. */
    public static Context context;
    public static String appName = "Vlog Star";
    public static String appDirName = "Vlog Star";
    public static String rootDirName = "Vlog Star";
    /** Use frame images at twice their size. */
    public static boolean doubleImageSize = false;
}
