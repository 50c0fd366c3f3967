package mobi.alriro.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import mobi.alriro.lib.resource.WBRes;

/** A text font kept as a font file in the assets. */
public class FontRes extends WBRes {
    private String fontFileName;
    private Typeface typeface;

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
        typeface = null;
    }

    /** The font, read from the assets once and then kept. */
    public Typeface getFontTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
        }
        return typeface;
    }
}
