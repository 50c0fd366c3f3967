/*
 * Builds, once per process, the fixed list of video effect entries shown to the user and serves
 * them by position through the WBManager interface. The first getInstance call creates the single
 * instance with that call's context, which every entry keeps, and later calls return the same
 * instance and ignore their context. The constructor fills the list through small factory helpers
 * that set the name, asset icon path and GPU filter type. Some entries are also marked new, and
 * some are tied to a purchase entry and a tint color. Lookups by name are not supported and give
 * null or false.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.resource.buy.BuyMaterialManager;
import mobi.alriro.lib.resource.manager.WBManager;

public class EffectItemMananger implements WBManager{

    /**
     * Lazily created single instance; it stays null until the first getInstance call.
     */
    private static EffectItemMananger itemManager;

    public static EffectItemMananger getInstance(Context context) {
        if(itemManager == null){
            itemManager = new EffectItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Adds eleven entries in display order, so index 0 is Rainbow and index 10 is Burr. resList is
     * usable here even though it is declared below, because field initializers run before the
     * constructor body. The first three entries go through initNewAssetsItem and carry the new
     * flag. 3 grid, Blur and SwirlB go through the six-argument initAssetsItem and get a purchase
     * entry, all under the buy name "buy_filter".
     */
    private EffectItemMananger(Context context) {
        resList.add(initNewAssetsItem(context, "Rainbow", "effect/icon/img_effect_rainbow.webp", GPUFilterType.VIDEO_RAINBOW));
        resList.add(initNewAssetsItem(context, "duoTone", "effect/icon/img_effect_duotone.webp", GPUFilterType.VIDEO_DUOTONE));
        resList.add(initNewAssetsItem(context, "duoTone2", "effect/icon/img_effect_duotone2.webp", GPUFilterType.VIDEO_GRAY));
        resList.add(initAssetsItem(context, "Disco", "effect/icon/img_effect_disco.webp", GPUFilterType.DISCO));
        resList.add(initAssetsItem(context, "Glitch", "effect/icon/img_effect_2.webp", GPUFilterType.VIDEO_RGB));
        resList.add(initAssetsItem(context, "3 grid", "effect/icon/img_effect_3grid.webp", GPUFilterType.THREE_GRID_FILTER,"buy_filter", Color.parseColor("#E80F0F")));
        resList.add(initAssetsItem(context, "Blur", "effect/icon/img_effect_blur.webp", GPUFilterType.VIDEO_BLUR, "buy_filter", Color.parseColor("#ff83db")));
        resList.add(initAssetsItem(context, "SwirlB", "effect/icon/img_effect_swirlb.webp", GPUFilterType.VIDEO_SWIRL_BULGE_ANIM, "buy_filter", Color.parseColor("#ff6b7d")));
        resList.add(initAssetsItem(context, "Psychedlic", "effect/icon/img_effect_psychedelic.webp", GPUFilterType.PSYCHEDLIC));
        resList.add(initAssetsItem(context, "Screen", "effect/icon/img_effect_4.webp", GPUFilterType.TQ_TEST2));
        resList.add(initAssetsItem(context, "Burr", "effect/icon/img_effect_5.webp", GPUFilterType.TQ_TEST));
    }

    private List<WBRes> resList = new ArrayList<WBRes>();

    /**
     * Plain entry: the icon is read from the app assets at filePath, with no new flag and no
     * purchase data.
     */
    private FilterRes initAssetsItem(Context context, String name, String filePath, GPUFilterType filterType) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(filePath);
        item.setGpuFilterType(filterType);
        return item;
    }
    /**
     * Paid entry: same as the plain helper, plus the buy name, a BuyMaterial obtained from the
     * shared BuyMaterialManager for that name, and the color handed to setColorIcon.
     * Color.parseColor at the call sites throws IllegalArgumentException on a malformed color
     * string, which would abort construction of the whole manager.
     */
    private FilterRes initAssetsItem(Context context, String name, String filePath, GPUFilterType filterType,String buyName,int color) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(filePath);
        item.setGpuFilterType(filterType);
        item.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        item.setColorIcon(color);
        item.setBuyMaterial(buyMaterial);
        return item;
    }

    /**
     * Same as the plain helper, but with the new flag set so the entry can be shown as new.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String filePath, GPUFilterType filterType) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIsNewValue(true);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(filePath);
        item.setGpuFilterType(filterType);
        return item;
    }
    /**
     * Same as the paid helper with the new flag set as well; it is told apart from the
     * TouchAnimRes overload below by its fourth parameter type.
     */
    private FilterRes initNewAssetsItem(Context context, String name, String filePath, GPUFilterType filterType,String buyName,int color) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(filePath);
        item.setGpuFilterType(filterType);
        item.setIsNewValue(true);
        item.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        item.setColorIcon(color);
        item.setBuyMaterial(buyMaterial);
        return item;
    }
    /**
     * Builds a TouchAnimRes rather than a FilterRes, keyed by an animation class instead of a GPU
     * filter type, with the new flag set to false and the same purchase data as the paid helpers.
     */
    private TouchAnimRes initNewAssetsItem(Context context, String name, String filePath, Class animClass,String buyName,int color) {
        TouchAnimRes item = new TouchAnimRes();
        item.setContext(context);
        item.setName(name);
        item.setAnimClass(animClass);
        item.setIconFileName(filePath);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIsNewValue(false);
        item.setBuyName(buyName);
        BuyMaterial buyMaterial = BuyMaterialManager.getInstance().createBuyMaterial(buyName);
        item.setColorIcon(color);
        item.setBuyMaterial(buyMaterial);
        return item;
    }
    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() minus 1.
     */
    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Name lookup is not implemented here, so any name gives null and isRes gives false; callers
     * must go by index.
     */
    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * Uses List.contains, so it relies on the entries' equals to tell whether a resource belongs
     * to this manager's list.
     */
    public boolean contains(WBRes res) {
        return resList.contains(res);
    }

}
