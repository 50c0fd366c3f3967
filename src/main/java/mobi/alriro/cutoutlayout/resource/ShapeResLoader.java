/*
 * Serves a fixed list of six crop shapes as WBImageRes entries through the WBManager lookups. A
 * single instance is created on first use, built with the application context rather than the
 * caller's, and kept in a static field. Each name yields both asset paths; for example, heart uses
 * shape/icon/heart.png and shape/heart.txt.
 */
package mobi.alriro.cutoutlayout.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The crop shapes: each has an icon (assets shape/icon/NAME.png) and an outline file of SVG path
 * data (assets shape/NAME.txt, read by ShapePath).
 */
public class ShapeResLoader implements WBManager {
    /**
     * The order here is the index order of getRes(int).
     */
    private static final String[] NAMES = {"square", "circle", "heart", "star", "hexagon", "triangle"};
    private static ShapeResLoader loader;
    private final List<WBImageRes> resList = new ArrayList<>();

    public static ShapeResLoader getInstance(Context context) {
        if (loader == null) {
            loader = new ShapeResLoader(context.getApplicationContext());
        }
        return loader;
    }

    private ShapeResLoader(Context context) {
        for (String name : NAMES) {
            WBImageRes res = new WBImageRes();
            res.setContext(context);
            res.setName(name);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName("shape/icon/" + name + ".png");
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setImageFileName("shape/" + name + ".txt");
            resList.add(res);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Searches linearly for an exact name match and returns null when no shape has that name,
     * which isRes turns into false.
     */
    @Override
    public WBRes getRes(String name) {
        for (WBImageRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
