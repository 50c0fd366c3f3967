/*
 * Lists and deletes exported videos through MediaStore. getList finds the video records whose DATA
 * path lies under the root folder, newest added first, and copies their id, path and duration into
 * VideoItemInfo objects. deleteVideoItemInfo uses that same id and path to remove both the file
 * and its record.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;

/**
 * The finished exports: ShareActivity registers each output in MediaStore, and those lying in the
 * app's folder (SysConfig.getRootPath()) are listed here, newest first.
 */
public class StudioInfoProvider {

    private final Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    public List<VideoItemInfo> getList() {
        List<VideoItemInfo> list = new ArrayList<>();
        String root = SysConfig.getRootPath();
        // A null root gives an empty list instead of a query with the pattern "null/%".
        if (root == null) {
            return list;
        }
        // The trailing /% matches files in root and its subfolders. For example, root /sdcard/Vlog
        // matches /sdcard/Vlog/a.mp4 but not /sdcard/Vlog2/a.mp4.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                MediaStore.Video.Media.DATA + " LIKE ?", new String[]{root + "/%"},
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                VideoItemInfo info = new VideoItemInfo();
                // Column indexes follow the projection order: 0 _ID, 1 DATA, 2 DURATION.
                info.setId(cursor.getLong(0));
                info.setPath(cursor.getString(1));
                info.setDuration(cursor.getLong(2));
                list.add(info);
            }
        } finally {
            // Closed in finally, so a read that throws still releases the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes the video file and its MediaStore record.
     */
    public void deleteVideoItemInfo(VideoItemInfo info) {
        // The result of File.delete is ignored, so the MediaStore record is removed even when the
        // file is already gone.
        new File(info.getPath()).delete();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
                new String[]{String.valueOf(info.getId())});
    }
}
