package com.fentalix.giphy.utils;

import android.graphics.Typeface;

/** The UI font of the giphy part, set at start-up. */
public class UITextFont {
    public static Typeface UIFont;
}
