/*
 * Singleton catalogue of background choices built once from bundled assets: blur, solid colours,
 * two- and three-colour gradients, and tiled pictures. The constructor fills resList through
 * overloaded initAssetItem helpers, and the argument list decides which resource class is made.
 * Callers then read entries by position or by name through the WBManager methods. List order is
 * the order of the add calls, so getRes(int) and indexOf depend on it.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class BgImageManager implements WBManager {
    /**
     * Filled once in the constructor and not changed afterward; every caller of getRes receives
     * the same shared entry objects.
     */
    private List<WBRes> resList = new ArrayList<WBRes>();
    private Context context;

    private BgImageManager(Context context) {
        this.context = context;

        // The two-string overload produces the blur background, which has only an icon and no
        // image file.
        resList.add(initAssetItem("bg_blur", "bg_icon/img_01.png"));
        // A single int selects the solid-colour overload; the colour is parsed from a hex string,
        // so #FFFFFF gives opaque white.
        resList.add(initAssetItem("bg_1", "bg_icon/img_02.png", Color.parseColor("#FFFFFF")));
        resList.add(initAssetItem("bg_3", "bg_icon/img_04.png", Color.parseColor("#000000")));
        // The icon and the image are the same file, and passing TILE makes initAssetItem create a
        // BgTileImageRes.
        resList.add(initAssetItem("bg_48", "bg/spring_01.jpg", "bg/spring_01.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_49", "bg/spring_02.jpg", "bg/spring_02.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_50", "bg/spring_03.jpg", "bg/spring_03.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_51", "bg/spring_04.jpg", "bg/spring_04.jpg", BgResType.TILE));
        resList.add(initAssetItem("bg_47", "bg/n6.webp", "bg/n6.webp", BgResType.TILE));

        resList.add(initAssetItem("bg_54", "bg/valentine01.webp", "bg/valentine01.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_55", "bg/valentine02.webp", "bg/valentine02.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_56", "bg/valentine03.webp", "bg/valentine03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_57", "bg/valentine04.webp", "bg/valentine04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_58", "bg/valentine05.webp", "bg/valentine05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_59", "bg/valentine06.webp", "bg/valentine06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_60", "bg/valentine07.webp", "bg/valentine07.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_61", "bg/valentine08.webp", "bg/valentine08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_62", "bg/valentine09.webp", "bg/valentine09.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_63", "bg/valentine10.webp", "bg/valentine10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_64", "bg/valentine11.webp", "bg/valentine11.webp", BgResType.TILE));


        resList.add(initAssetItem("bg_4", "bg_icon/img_05.png", Color.parseColor("#FF3D49")));
        resList.add(initAssetItem("bg_5", "bg_icon/img_06.png", Color.parseColor("#FFEE00")));
        resList.add(initAssetItem("bg_6", "bg_icon/img_07.png", Color.parseColor("#578BFF")));
        resList.add(initAssetItem("bg_7", "bg_icon/img_08.png", Color.parseColor("#00C6FF")));
        resList.add(initAssetItem("bg_8", "bg_icon/img_09.png", Color.parseColor("#EACFD4")));
        resList.add(initAssetItem("bg_9", "bg_icon/img_10.png", Color.parseColor("#F7EADA")));
        resList.add(initAssetItem("bg_10", "bg_icon/img_11.png", Color.parseColor("#CEFFC6")));
        resList.add(initAssetItem("bg_11", "bg_icon/img_12.png", Color.parseColor("#C3CADA")));

        // Two ints select the start/end gradient overload; the entries below that pass three ints
        // also set a centre colour.
        resList.add(initAssetItem("bg_13", "bg_icon/img_14.png", Color.parseColor("#ffdde1"), Color.parseColor("#ee9ca7")));
        resList.add(initAssetItem("bg_14", "bg_icon/img_15.png", Color.parseColor("#E2B0FF"), Color.parseColor("#9F44D3")));
        resList.add(initAssetItem("bg_15", "bg_icon/img_16.png", Color.parseColor("#2980B9"), Color.parseColor("#6DD5FA"), Color.parseColor("#FFFFFF")));
        resList.add(initAssetItem("bg_16", "bg_icon/img_17.png", Color.parseColor("#40E0D0"), Color.parseColor("#FF8C00"), Color.parseColor("#FF0080")));
        resList.add(initAssetItem("bg_17", "bg_icon/img_18.png", Color.parseColor("#03001a"), Color.parseColor("#ec38bc"), Color.parseColor("#fdeff9")));


        resList.add(initAssetItem("bg_18", "bg/03.webp", "bg/03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_19", "bg/img_easter_bg_03.webp", "bg/img_easter_bg_03.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_20", "bg/04.webp", "bg/04.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_21", "bg/06.webp", "bg/06.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_22", "bg/05.webp", "bg/05.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_23", "bg/10.webp", "bg/10.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_25", "bg/08.webp", "bg/08.webp", BgResType.TILE));
        resList.add(initAssetItem("bg_26", "bg/07.webp", "bg/07.webp", BgResType.TILE));
    }

    /**
     * Holds the single instance that getInstance creates.
     */
    private static BgImageManager bgImageManager;

    /**
     * Creates the instance lazily on the first call. Every resource keeps the context from that
     * call, and contexts passed in later calls are ignored.
     */
    public static BgImageManager getInstance(Context context) {
        if (bgImageManager == null)
            bgImageManager = new BgImageManager(context);
        return bgImageManager;
    }

    /**
     * Only IMAGE gives a plain BgImageRes; any other type, including COLOR, gives a
     * BgTileImageRes. Each item reads its icon and image from assets and is flagged with
     * setCircle(true).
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

    /**
     * Blur entries get only a context, a name and an asset icon; no image file or image type is
     * set.
     */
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


    /**
     * Solid-colour items set no image file name because BgColorImageRes draws its own bitmap from
     * the colour. The COLOR bgType marks them as colour entries.
     */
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

    /**
     * Three-colour gradient: the start, centre and end colours go to the library's shader
     * resource. No bgType is set because this is not a BgImageRes.
     */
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

    /**
     * Two-colour gradient that works like the three-colour overload except that no centre colour
     * is set.
     */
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
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * A linear scan returns the first entry whose name equals the argument exactly, or null when
     * none matches. A null argument makes String.compareTo throw.
     */
    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            if (res.getName().compareTo(name) == 0)
                return res;
        }
        return null;
    }

    /**
     * Returns false for every name, whatever the list contains.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Finds the position by equals() in the list, or -1 if the resource is absent, so callers can
     * map a selected resource back to its slot.
     */
    public int indexOf(BgImageRes bgImageRes) {
        return resList.indexOf(bgImageRes);
    }
}
