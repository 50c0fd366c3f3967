package mobi.alriro.lib.instatextview.textview;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's list of text typefaces, in FontManager order (filled at start-up).
 */
public class InstaTextView {
    private static List<Typeface> tfList = new ArrayList<Typeface>();

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
