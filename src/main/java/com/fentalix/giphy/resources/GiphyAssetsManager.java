/*
 * Builds and holds the list of saved GIF stickers that GiphyStickerSelectAdapter shows.
 * initListFromNative scans the sticker folder into ImgStickerRes entries sorted by modification
 * time, newest first. getCount and getRes read that list by index, and removeRes deletes both the
 * file and its entry. The list is empty until initListFromNative runs, and every caller of
 * getInstance shares the same instance and list.
 */
package com.fentalix.giphy.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * Lists the GIF stickers saved on the device, newest first, the way DiyStickerAssetsManager lists
 * the DIY ones. They live in <external storage>/<appName>/giphySticker.
 */
public class GiphyAssetsManager implements WBManager {

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static GiphyAssetsManager manager;
    private Context mContext;
    /**
     * Indexes here are the ones that getRes and removeRes take; a rescan replaces the whole list.
     */
    private List<ImgStickerRes> resList = new ArrayList<>();

    public static GiphyAssetsManager getInstance(Context context) {
        if (manager == null) {
            // The application context is kept, so the shared instance holds no activity that
            // happened to call first.
            manager = new GiphyAssetsManager(context.getApplicationContext());
        }
        return manager;
    }

    private GiphyAssetsManager(Context context) {
        this.mContext = context;
    }

    /**
     * Rescans the sticker folder. Zero-length files are deleted instead of listed.
     */
    public void initListFromNative() {
        // Clearing first makes a rescan replace the earlier result instead of adding duplicates.
        resList.clear();
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + PlayerSettings.appName + "/giphySticker";
        File[] files = new File(path).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and the list then
        // stays empty.
        if (files == null) {
            return;
        }
        // Stickers show at half the screen width, as the DIY ones do.
        int width = Math.round(0.5f * DensityUtil.getScreenWidth(mContext));
        for (File file : files) {
            if (file.length() == 0) {
                file.delete();
                continue;
            }
            ImgStickerRes imgRes = new ImgStickerRes();
            imgRes.setContext(mContext);
            imgRes.setName(file.getName());
            // Image and icon both load from the same local file.
            imgRes.setImageType(WBRes.LocationType.CACHE);
            imgRes.setIconType(WBRes.LocationType.CACHE);
            imgRes.setImageFileName(file.getAbsolutePath());
            imgRes.setIconFileName(file.getAbsolutePath());
            imgRes.setGroupName("giphySticker");
            imgRes.setShowWidth(width);
            // The modification time becomes the add time that the sort below compares.
            imgRes.setAddTime(file.lastModified());
            resList.add(imgRes);
        }
        Collections.sort(resList, new Comparator<ImgStickerRes>() {
            @Override
            public int compare(ImgStickerRes lhs, ImgStickerRes rhs) {
                // Comparing rhs before lhs gives descending order, so times 300 and 100 list 300
                // first; Long.compare avoids the overflow that subtracting two longs could give.
                return Long.compare(rhs.getAddTime(), lhs.getAddTime());
            }
        });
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
     * Deletes the sticker file and tells the media scanner; positions at or above the size are
     * ignored.
     */
    public void removeRes(int position) {
        if (position < resList.size()) {
            // The path is read from the entry before that entry is removed below.
            File file = new File(resList.get(position).getImageFileName());
            if (file.exists()) {
                file.delete();
            }
            // The media scanner is told about the path even when the file was already gone.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(intent);
            // Removing the entry shifts every later index down by one.
            resList.remove(position);
        }
    }
}
