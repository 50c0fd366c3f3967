package com.fentalix.giphy.utils;

/** Settings of the giphy part, set at start-up. */
public class GiphySysConfig {
    public static boolean isArabic = false;
}
