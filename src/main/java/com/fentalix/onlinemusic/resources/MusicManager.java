/*
 * Holds the fixed list of local music choices: a None entry, a More entry and two tracks bundled
 * in assets. The list is built once, in the constructor of the lazily created singleton, and is
 * served through WBManager lookup by index. Lookup by name always returns null, and isRes always
 * returns false.
 */
package com.fentalix.onlinemusic.resources;

import android.content.Context;

import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {

    private Context context;
    private List<MusicRes> resList;
    private static MusicManager manager;

    /**
     * The context given on the first call is kept in the instance; later calls ignore their
     * argument.
     */
    public static MusicManager getInstance(Context context) {
        if (manager == null)
            manager = new MusicManager(context);
        return manager;
    }

    private MusicManager(Context context) {
        this.context = context;
        // None and More have no audio, so both get empty paths and a total time of 0. The bundled
        // tracks give durations in milliseconds, e.g. 37 * 1000 = 37000.
        int totalTime = 0;
        resList = new ArrayList<>();
        resList.add(initItem("None", "", "", "music/icons/img_music_icon_none.png", totalTime));
        resList.add(initItem("More", "", "", "music/icons/img_music_more.png", totalTime));
        // Each bundled track has an asset path and a native path under MusicSysConfig.dir with the
        // same file name.
        resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3", MusicSysConfig.dir + "casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37 * 1000));
        resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3", MusicSysConfig.dir + "corporate_mellow_groove.mp3", "music/icons/img_corporate_mellow_groove.png", 26 * 1000));
    }

    /**
     * Every entry's icon is read from assets (LocationType.ASSERT), and the stored context is
     * attached to each resource.
     */
    private MusicRes initItem(String name, String assets, String sd, String icon, int totalTime) {
        MusicRes res = new MusicRes();
        res.setContext(context);
        res.setMusicName(name);
        res.setMusicAssetsPath(assets);
        res.setMusicNativePath(sd);
        res.setMusicTotalTime(totalTime);
        res.setIconFileName(icon);
        res.setIconType(WBRes.LocationType.ASSERT);
        return res;
    }

    public List<MusicRes> getResList() {
        return resList;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String assets) {
        return null;
    }

    @Override
    public boolean isRes(String res) {
        return false;
    }
}
