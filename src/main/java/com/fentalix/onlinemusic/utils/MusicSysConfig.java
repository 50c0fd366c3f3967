package com.fentalix.onlinemusic.utils;

import android.graphics.Typeface;

/**
 * Global mutable settings, read directly by views such as the music controller.
 */
public class MusicSysConfig {
    public static String dir;
    public static boolean isMymovie=false;
    public static boolean isChina = false;
    /**自定义字体*/
    public static Typeface TextFont;
    public static boolean isArabic = false;
    /** Address of the online music service; the system property onlinemusic.server overrides it. */
    public static String musicServer = System.getProperty("onlinemusic.server", "https://api-music.icons8.com");
}
