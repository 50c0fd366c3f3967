/*
 * Holds the single fixed list of color tone filters offered in the editor and hands them out by
 * position through the WBManager interface. The first getInstance call builds it with that call's
 * context, and later calls return the same instance. Each entry pairs a display name, an asset
 * icon path, a display color and a GPU filter type, and callers see the entries in list order.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class FilterItemMananger implements WBManager {
    private static FilterItemMananger itemManager;

    public static FilterItemMananger getInstance(Context context){
        if(itemManager == null){
            itemManager = new FilterItemMananger(context);
        }
        return itemManager;
    }

    /**
     * Thirteen entries: index 0 is the unfiltered original, then D1 to D6 and E1 to E6. Only the
     * first name comes from string resources. It is read once here, so it stays in the language
     * the context had when the instance was first built.
     */
    private FilterItemMananger(Context context) {
        resList.add(initAssetsItem(context, context.getString(R.string.filter_original), "filter/icon/edit/original.png", Color.parseColor("#f5a623"), GPUFilterType.NOFILTER));
        resList.add(initAssetsItem(context, "D1", "filter/icon/edit/d1.png", Color.parseColor("#de866c"), GPUFilterType.TONE_YOUNG));
        resList.add(initAssetsItem(context, "D2", "filter/icon/edit/d2.png", Color.parseColor("#ff9bcb"), GPUFilterType.TONE_WARM));
        resList.add(initAssetsItem(context, "D3", "filter/icon/edit/d3.png", Color.parseColor("#e4a5c7"), GPUFilterType.TONE_NATURAL));
        resList.add(initAssetsItem(context, "D4", "filter/icon/edit/d4.png", Color.parseColor("#d6a388"), GPUFilterType.TONE_ROMANCE));
        resList.add(initAssetsItem(context, "D5", "filter/icon/edit/d5.png", Color.parseColor("#ff90bc"), GPUFilterType.TONE_PURE));
        resList.add(initAssetsItem(context, "D6", "filter/icon/edit/d6.png", Color.parseColor("#999999"), GPUFilterType.TONE_ONCE));

        resList.add(initAssetsItem(context, "E1", "filter/icon/edit/e1.png", Color.parseColor("#ff6b7d"), GPUFilterType.TONE_PINK));
        resList.add(initAssetsItem(context, "E2", "filter/icon/edit/e2.png", Color.parseColor("#f5d863"), GPUFilterType.TONE_YELLOW));
        resList.add(initAssetsItem(context, "E3", "filter/icon/edit/e3.png", Color.parseColor("#a2bdd8"), GPUFilterType.TONE_HULK));
        resList.add(initAssetsItem(context, "E4", "filter/icon/edit/e4.png", Color.parseColor("#7de0bf"), GPUFilterType.TONE_BLUE));
        resList.add(initAssetsItem(context, "E5", "filter/icon/edit/e5.png", Color.parseColor("#a4b1a9"), GPUFilterType.DREAM));
        resList.add(initAssetsItem(context, "E6", "filter/icon/edit/e6.png", Color.parseColor("#5e595a"), GPUFilterType.MISS));

    }

    private List<WBRes> resList=new ArrayList<WBRes>();

    /**
     * The parameter order differs from the effect manager's helper: the color comes before the
     * filter type, and it is stored with setColor rather than setColorIcon.
     */
    private FilterRes initAssetsItem(Context context, String name, String filePath, int color, GPUFilterType filterType) {
        FilterRes item = new FilterRes();
        item.setContext(context);
        item.setName(name);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setIconFileName(filePath);
        item.setColor(color);
        item.setGpuFilterType(filterType);
        return item;
    }


    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * The index must lie in 0 to 12 for the list built here; ArrayList.get throws for anything
     * else.
     */
    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    /**
     * Name lookup always yields null and isRes always yields false, so filters can only be
     * selected by index.
     */
    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
