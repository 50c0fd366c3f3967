package com.fentalix.onlinemusic.utils;

import android.content.Context;

/** The application context for the online-music part, set at start-up. */
public class AppMusicContext {
    public static Context context;
}
