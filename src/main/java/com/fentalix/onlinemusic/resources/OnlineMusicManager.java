/*
 * Lists audio files already saved to the app's onlineMusic folder on external storage, as a lazily
 * created singleton. The first getInstance scans the folder once and reads each file's duration
 * and artist with a MediaMetadataRetriever, which is released afterward. After that the list
 * changes only through addListdata, which appends the first entry of OnlineMusicSwap.resList, and
 * through deletListdata. getResList returns the live list, so every caller sees and shares these
 * edits.
 */
package com.fentalix.onlinemusic.resources;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.fentalix.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class OnlineMusicManager implements WBManager {

    private static OnlineMusicManager manager;
    private List<MusicRes> resList;

    public static OnlineMusicManager getInstance() {
        if (manager == null)
            manager = new OnlineMusicManager();
        return manager;
    }

    /**
     * Runs only on the first getInstance; files added to the folder later do not appear unless the
     * code calls addListdata.
     */
    private OnlineMusicManager() {
        resList = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String baidu = PlayerSettings.appDirName ;
        String Path = Environment.getExternalStorageDirectory().getPath()+"/"+baidu+"/onlineMusic";
        File dir = new File(Path);
        if(dir.isDirectory()){
            File[] filelist = dir.listFiles();
            // listFiles returns null on an I/O error, and the retriever is released before the
            // early return.
            if (filelist == null) {
                releaseRetriever(mediaMetadataRetriever);
                return;
            }
            for (int i = 0; i < filelist.length; i++) {
                File file = filelist[i];
                // Zero-length files are deleted from disk and skipped.
                if (null == file || file.length() == 0) {
                    file.delete();
                    continue;
                }
                String filePath = file.getAbsolutePath();
                Log.i("online","filePath: "+filePath);
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                Log.i("online","getList: "+fileName);
                // 获取多媒体信息
                try {
                    // A file the retriever cannot open is logged and skipped, so one bad file does
                    // not stop the scan.
                    mediaMetadataRetriever.setDataSource(filePath);
                } catch (RuntimeException e) {
                    Log.w("online", "setDataSource failed: " + filePath, e);
                    continue;
                }
                String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.i("online","duration: "+time);
                // Files without a duration are skipped. The value is milliseconds as a decimal
                // string, e.g. "26000" becomes 26000.
                if (time == null) continue;
                long duration = Long.parseLong(time);
                String tryFile = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // A missing artist tag is stored as "unknown"; the entry's name is the file name
                // including its extension.
                if(tryFile!=null) {
                    resList.add(initItem(fileName, tryFile, filePath, duration));
                }else {
                    resList.add(initItem(fileName, "unknown", filePath, duration));
                }
            }
        }
        releaseRetriever(mediaMetadataRetriever);
    }

    /**
     * Release errors are logged and swallowed so the constructor can finish.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w("online", "release failed", e);
        }
    }

    /**
     * Adds only the first element of the shared OnlineMusicSwap list, and adds nothing when that
     * list is null or empty or its first element is null.
     */
    public void addListdata(){
        MusicRes res =  null;
        if(OnlineMusicSwap.resList != null && OnlineMusicSwap.resList.size()>0) {
            res = OnlineMusicSwap.resList.get(0);
            if (res!=null) {
                resList.add(res);
            }
        }
        Log.i("download","addListdata1: " +resList.size());
    }


    /**
     * Indices at or past the end of the list are ignored.
     */
    public void deletListdata(int i){
        if (i<resList.size()) {
            resList.remove(i);
        }
    }

    public List<MusicRes> getResList() {
        return resList;
    }

    /**
     * Scanned entries carry only a name, author, local path and duration; they get no URL or music
     * id.
     */
    private MusicRes initItem(String name, String author, String path, long duration) {
        MusicRes res = new MusicRes();
        res.setMusicName(name);
        res.setMusicAuthor(author);
        res.setMusicNativePath(path);
        res.setMusicTotalTime(duration);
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

    @Override
    public WBRes getRes(String assets) {
        return null;
    }

    @Override
    public boolean isRes(String res) {
        return false;
    }
}
