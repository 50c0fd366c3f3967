package com.fentalix.onlinemusic.widgets.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.fentalix.onlinemusic.resources.MusicManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Reads device audio from MediaStore into MusicRes items. It skips non-music files and titles
 * already held by MusicManager.
 */
public class MusicInfoProvider {
    private Context context;

    public MusicInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the query finds no rows, but an empty list when the cursor is null.
     * Callers must handle both. Any exception is caught, and the items collected so far are
     * returned.
     */
    public List<MusicRes> getList() {
        List<MusicRes> resList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        try {
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, MediaStore.Audio.Media.TITLE_KEY);
            if (null == cursor) {
                return resList;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String native_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // Duration is in milliseconds, read as an int and widened to long.
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    long sizeKB = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    int is_music = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));//标记是否为音乐

                    boolean isRe = true;
                    // Duplicates are found by exact, case-sensitive title match. The MusicManager
                    // list is fetched again for every row.
                    List<MusicRes> reList = MusicManager.getInstance(context).getResList();
                    for (MusicRes res : reList) {//去重
                        if (res.getMusicName().equals(title)) {
                            isRe = false;
                        }
                    }

                    // continue jumps to the while condition, so moveToNext still runs for skipped
                    // rows.
                    if (is_music == 0||!isRe) {//过滤非音乐和重复项
                        continue;
                    }


                    // Titles are normalised to "unknown" only after the duplicate check, so that
                    // check compares the raw MediaStore title.
                    if (title.equals("<unknown>") || title.equals("")) {
                        title = "unknown";
                    }
                    if ("<unknown>".equals(artist) || "".equals(artist)) {
                        artist = "unknown";
                    }

                    resList.add(initItem(title, artist, native_path, duration));
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resList;
    }

    private MusicRes initItem(String musicName, String author, String path, long totalTimeMillis) {
        MusicRes res = new MusicRes();
        res.setMusicName(musicName);
        res.setMusicAuthor(author);
        res.setMusicNativePath(path);
        res.setMusicTotalTime(totalTimeMillis);
        return res;
    }
}
