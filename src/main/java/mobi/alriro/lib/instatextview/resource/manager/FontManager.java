/*
 * Holds the six text fonts in a fixed order behind one shared instance that is made on first use.
 * Each entry is a FontRes that opens its font file only when its typeface is first asked for.
 * Callers reach entries by position, by name through the WBManager defaults, or look up a position
 * with indexOf.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The fixed list of text fonts (files under assets/fonts/). The index of a font here is its index
 * in InstaTextView.getTfList(), which MyMovieApplication fills in this order.
 */
public class FontManager implements WBManager {
    private static FontManager instance;
    private final List<FontRes> resList = new ArrayList<FontRes>();

    /**
     * Synchronized so that two first calls from different threads cannot each build a list.
     */
    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private FontManager() {
        resList.add(initAssetItem("Light", "fonts/light.ttf"));
        resList.add(initAssetItem("Serif", "fonts/serif.ttf"));
        resList.add(initAssetItem("Serif Italic", "fonts/serif_italic.ttf"));
        resList.add(initAssetItem("Mono", "fonts/mono.ttf"));
        resList.add(initAssetItem("Mono Bold", "fonts/mono_bold.ttf"));
        resList.add(initAssetItem("Condensed Bold", "fonts/condensed_bold.ttf"));
    }

    private FontRes initAssetItem(String name, String fileName) {
        FontRes res = new FontRes();
        res.setName(name);
        res.setFontFileName(fileName);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public FontRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Gives -1 when res is not one of these entries. Matching uses equals, which neither FontRes
     * nor WBRes overrides, so only the listed object itself is found.
     */
    public int indexOf(FontRes res) {
        return resList.indexOf(res);
    }
}
