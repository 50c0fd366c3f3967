/*
 * Builds, once and lazily, a fixed list of six transition entries and serves them by index. Each
 * plain entry is a TransRes whose asset icon paths come from its name. The wipe entry is a
 * TransGroupRes that holds four directional TransRes and is named after its first member. The list
 * is filled only in the constructor, so the positions are fixed: none 0, fade 1, black 2, wipe 3,
 * zoom 4, circle 5.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * Singleton list of transitions. Entry 0 is "none"; the wipe entry is a group whose direction
 * changes each time the selected entry is tapped again.
 */
public class TransManager implements WBManager {
    private static TransManager manager;

    /**
     * Filled only in the constructor and never changed after that, so an index a caller stores
     * keeps pointing at the same entry.
     */
    private final List<WBRes> resList = new ArrayList<>();

    /**
     * The first Context is stored in every item; later ones are ignored.
     */
    public static TransManager getInstance(Context context) {
        if (manager == null) {
            manager = new TransManager(context);
        }
        return manager;
    }

    private TransManager(Context context) {
        resList.add(initItem(context, "none", Transition.TransType.NONE));
        resList.add(initItem(context, "fade", Transition.TransType.FADE));
        resList.add(initItem(context, "black", Transition.TransType.FADE_BLACK));
        // The group sits at index 3 and takes the name wipe_left from its first member. The other
        // three directions exist only inside the group.
        resList.add(initGroup(context,
                initItem(context, "wipe_left", Transition.TransType.WIPE_LEFT),
                initItem(context, "wipe_right", Transition.TransType.WIPE_RIGHT),
                initItem(context, "wipe_up", Transition.TransType.WIPE_UP),
                initItem(context, "wipe_down", Transition.TransType.WIPE_DOWN)));
        resList.add(initItem(context, "zoom", Transition.TransType.ZOOM));
        resList.add(initItem(context, "circle", Transition.TransType.CIRCLE));
    }

    /**
     * Icons are assets trans/icon/NAME.png and trans/icon/NAME_selected.png.
     */
    private TransRes initItem(Context context, String name, Transition.TransType type) {
        TransRes res = new TransRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(WBRes.LocationType.ASSERT);
        res.setIconFileName("trans/icon/" + name + ".png");
        res.setSelectedIconPath("trans/icon/" + name + "_selected.png");
        res.setVideoTransType(type);
        return res;
    }

    private TransGroupRes initGroup(Context context, TransRes... members) {
        TransGroupRes group = new TransGroupRes();
        group.setContext(context);
        // There must be at least one member: with none, members[0] throws
        // ArrayIndexOutOfBoundsException.
        group.setName(members[0].getName());
        // No icon file name is set on the group itself, unlike each plain item.
        group.setIconType(WBRes.LocationType.ASSERT);
        for (TransRes member : members) {
            group.addTransRes(member);
        }
        // Passes 0, the index of the first member added, wipe_left.
        group.setNowRes(0);
        return group;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        // Throws IndexOutOfBoundsException outside 0..5. Index 3 returns the TransGroupRes, not a
        // plain TransRes.
        return resList.get(index);
    }
}
