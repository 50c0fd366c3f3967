/*
 * Keeps the single built-in catalog of bundled music tracks that the editor offers. Each track
 * records a display name, its path inside the app assets, a local file path built from
 * HomeActivity.dir, a total time value and a fixed author label. Callers reach tracks by index
 * through WBManager or take the whole list with getResList. Name lookups give null or false.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.HomeActivity;

public class MusicManager implements WBManager {

    /**
     * Created on the first getInstance call; unlike the other managers here it needs no context.
     */
    private static MusicManager manager;

    public static MusicManager getInstance() {
        if(manager == null){
            manager = new MusicManager();
        }
        return manager;
    }

    /**
     * Seventeen tracks in display order. HomeActivity.dir is read only here, on first use, so it
     * must already hold its final value, and later changes do not reach the stored paths. No
     * separator is inserted, so for "Shake" the local path is dir followed directly by
     * "shake.mp3".
     */
    private MusicManager(){
        resList.add(initItem("Lucky day", "music/Lucky_Day.mp3", HomeActivity.dir+"Lucky_Day.mp3", 30000));
        resList.add(initItem("On my way home ", "music/On_My_Way_Home.mp3", HomeActivity.dir+"On_My_Way_Home.mp3", 30000));
        resList.add(initItem("The only girl", "music/The_Only_Girl.mp3", HomeActivity.dir+"The_Only_Girl.mp3", 28000));
        resList.add(initItem("Bike rides", "music/bike_rides.mp3", HomeActivity.dir+"bike_rides.mp3", 31000));
        resList.add(initItem("Floaters", "music/floaters.mp3", HomeActivity.dir+"floaters.mp3", 31000));
        resList.add(initItem("Highway wildflowers", "music/highway_wildflowers.mp3", HomeActivity.dir+"highway_wildflowers.mp3", 32000));
        resList.add(initItem("Shake", "music/shake.mp3", HomeActivity.dir+"shake.mp3", 46000));
        resList.add(initItem("Popular music", "music/popular_music.mp3", HomeActivity.dir+"popular_music.mp3", 32000));
        resList.add(initItem("Travel", "music/theme_travel_music.aac", HomeActivity.dir+"theme_travel_music.aac", 57000));
        resList.add(initItem("Youth", "music/theme_youth_music.aac", HomeActivity.dir+"theme_youth_music.aac", 43000));
        resList.add(initItem("Thuglife 1", "music/track1.mp3", HomeActivity.dir+"track1.mp3", 11000));
        resList.add(initItem("Thuglife 2", "music/track2.mp3", HomeActivity.dir+"track2.mp3", 10000));
        resList.add(initItem("All My Shuffling", "music/All_My_Shuffling.mp3", HomeActivity.dir+"All_My_Shuffling.mp3", 35000));
        resList.add(initItem("Bumper Tag", "music/Bumper_Tag.mp3", HomeActivity.dir+"Bumper_Tag.mp3", 35000));
        resList.add(initItem("Rag Time Time", "music/Rag_Time_Time.mp3", HomeActivity.dir+"Rag_Time_Time.mp3", 25000));
        resList.add(initItem("Sandbox", "music/Sandbox.mp3", HomeActivity.dir+"Sandbox.mp3", 30000));
        resList.add(initItem("Sunflower", "music/Sunflower.mp3", HomeActivity.dir+"Sunflower.mp3", 35000));
    }


    private List<MusicRes> resList = new ArrayList<MusicRes>();

    /**
     * The time argument is stored unchanged with setMusicTotalTime, and every track gets the same
     * author string.
     */
    private MusicRes initItem(String name, String assetsPath, String nativePath, int time) {
        MusicRes res = new MusicRes();
        res.setMusicName(name);
        res.setMusicAssetsPath(assetsPath);
        res.setMusicNativePath(nativePath);
        res.setMusicTotalTime(time);
        res.setMusicAuthor("From Youtube");
        return res;
    }
    /**
     * Returns the manager's own list, not a copy, so adding or removing entries through it changes
     * what getCount and getRes report.
     */
    public List<MusicRes> getResList() {
        return resList;
    }
    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * The MusicRes is returned as a WBRes; an out-of-range index throws from ArrayList.get.
     */
    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
