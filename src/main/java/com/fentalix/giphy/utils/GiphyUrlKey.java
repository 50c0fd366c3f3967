package com.fentalix.giphy.utils;

/** The giphy API key, set at start-up. */
public class GiphyUrlKey {
    public static String key;
}
