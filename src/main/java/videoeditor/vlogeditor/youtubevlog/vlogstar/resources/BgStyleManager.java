/*
 * Singleton list of background styles built once from assets: one blur entry, four two-colour
 * gradients and tiled pictures. It repeats BgImageManager's helper overloads and WBManager lookups
 * over its own styleList and keeps a separate instance. Six entries share the name bg_blur, so a
 * lookup by name reaches only the first of them.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgStyleManager implements WBManager {
    private List<WBRes> styleList = new ArrayList<WBRes>();
    private Context context;

    private BgStyleManager(Context context) {
        this.context = context;

        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_01.webp"));
        // Colours are packed ARGB ints written as signed decimals, and two ints select the
        // start/end gradient overload.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_02.webp", -238209, -9797633));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_03.webp", -16712989, -12824065));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_04.webp", -12738, -44771));
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_05.webp", -24159, -5213474));
        // Unlike the other tiles here, the icon and the image are different files: a webp icon and
        // a png tile.
        styleList.add(initAssetItem("bg_blur", "bg_icons/icon_bg_style_06.webp", "bg/img_bg_style_06.png", BgResType.TILE));
        // These four spring tiles also appear in BgImageManager under the same names, but as
        // separate instances.
        styleList.add(initAssetItem("bg_48", "bg/spring_01.jpg", "bg/spring_01.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_49", "bg/spring_02.jpg", "bg/spring_02.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_50", "bg/spring_03.jpg", "bg/spring_03.jpg", BgResType.TILE));
        styleList.add(initAssetItem("bg_51", "bg/spring_04.jpg", "bg/spring_04.jpg", BgResType.TILE));

    }

    /**
     * This static field has the same name as BgImageManager's but is a separate field, so each
     * manager keeps its own singleton.
     */
    private static BgStyleManager bgImageManager;

    /**
     * Every style resource keeps the context from the first call, and contexts from later calls
     * are ignored.
     */
    public static BgStyleManager getInstance(Context context) {
        if (bgImageManager == null)
            bgImageManager = new BgStyleManager(context);
        return bgImageManager;
    }

    /**
     * Same rule as in BgImageManager: IMAGE gives a BgImageRes, and any other type gives a
     * BgTileImageRes.
     */
    protected BgImageRes initAssetItem(String name, String iconFileName, String imageFileName, BgResType type) {
        BgImageRes res;
        if (type == BgResType.IMAGE)
            res = new BgImageRes();
        else
            res = new BgTileImageRes();

        res.setContext(context);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setBgType(type);
        res.setImageFileName(imageFileName);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setCircle(true);
        return res;
    }

    protected BlurBackgroundRes initAssetItem(String name, String iconFileName) {
        BlurBackgroundRes res = new BlurBackgroundRes();
        res.setContext(context);
        res.setName(name);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }


    private BgGalleryImageRes initAssetGalleryItem(String name, String iconFileName) {
        BgGalleryImageRes res = new BgGalleryImageRes();
        res.setContext(context);
        res.setIconFileName(iconFileName);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }


    protected BgImageRes initAssetItem(String name, String iconFileName, int color) {
        BgColorImageRes res = new BgColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        res.setBgType(BgResType.COLOR);
        return res;
    }

    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startColor, int middle, int endColor) {
        BgShaderColorImageRes res = new BgShaderColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setStartColor(startColor);
        res.setCenterColor(middle);
        res.setEndColor(endColor);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        return res;
    }

    protected BgShaderColorImageRes initAssetItem(String name, String iconFileName, int startColor, int endColor) {
        BgShaderColorImageRes res = new BgShaderColorImageRes();
        res.setContext(context);
        res.setName(name);
        res.setStartColor(startColor);
        res.setEndColor(endColor);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setImageType(WBRes.LocationType.ASSERT);
        res.setIconFileName(iconFileName);
        return res;
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return styleList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // Because six entries share the name bg_blur, asking for it always returns index 0, the
        // plain blur entry.
        for (int i = 0; i < styleList.size(); i++) {
            WBRes res = styleList.get(i);
            if (res.getName().compareTo(name) == 0)
                return res;
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        // Returns false for every name.
        return false;
    }

    /**
     * Returns -1 when the resource is absent from styleList; entries are compared by equals().
     */
    public int indexOf(BgImageRes bgImageRes) {
        return styleList.indexOf(bgImageRes);
    }
}
