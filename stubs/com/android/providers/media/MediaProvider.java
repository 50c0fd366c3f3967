// Stand-in for the device's media database (Android's MediaProvider, authority "media"), which Robolectric lacks.
// It serves MediaStore's external files table and its video, images and audio views (one _id space, media_type
// 1 image / 2 audio / 3 video, as on a device) for the files under the external-storage folder: each query first
// scans that folder (skipping hidden folders and those holding ".nomedia"), adds rows for new
// files (duration and size read with ffprobe) and drops rows whose file is gone. insert/update/delete work on the
// rows as in MediaStore. Registered by the start command and the tests (Robolectric.setupContentProvider), not by
// the app's manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mobi.alriro.ffplayerlib.ffmpeg.MediaProbe;

public class MediaProvider extends ContentProvider {
    /** The uri kinds, matched as content://media/VOLUME/KIND/media[/ID] (KIND file: .../file[/ID]). */
    private static final String[] TABLES = {"video", "images", "audio", "file"};
    /** MediaStore.Files.FileColumns.MEDIA_TYPE of each kind; 0 = the whole files table. */
    private static final int[] MEDIA_TYPES = {3, 1, 2, 0};
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        MIME.put("mp4", "video/mp4");
        MIME.put("m4v", "video/mp4");
        MIME.put("3gp", "video/3gpp");
        MIME.put("mkv", "video/x-matroska");
        MIME.put("webm", "video/webm");
        MIME.put("mov", "video/quicktime");
        MIME.put("avi", "video/avi");
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("gif", "image/gif");
        MIME.put("webp", "image/webp");
        MIME.put("bmp", "image/bmp");
        MIME.put("mp3", "audio/mpeg");
        MIME.put("m4a", "audio/mp4");
        MIME.put("aac", "audio/aac");
        MIME.put("wav", "audio/x-wav");
        MIME.put("ogg", "audio/ogg");
        MIME.put("flac", "audio/flac");
        MIME.put("amr", "audio/amr");
    }

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        for (int i = 0; i < TABLES.length; i++) {
            String path = TABLES[i].equals("file") ? "*/file" : "*/" + TABLES[i] + "/media";
            matcher.addURI("media", path, i * 2);
            matcher.addURI("media", path + "/#", i * 2 + 1);
        }
        // A null database name makes SQLiteOpenHelper keep the table in memory, so the rows last
        // only as long as this provider. The device's MediaProvider keeps its database on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER,"
                        + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER,"
                        + " orientation INTEGER DEFAULT 0, bucket_display_name TEXT, duration INTEGER, artist TEXT,"
                        + " album TEXT, title_key TEXT, is_music INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int kind(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code / 2;
    }

    /** The caller's selection, narrowed to the uri's media type and, when the uri ends in an id, to that row. */
    private String where(Uri uri, String selection) {
        String where = selection == null || selection.isEmpty() ? null : "(" + selection + ")";
        int type = MEDIA_TYPES[kind(uri)];
        if (type != 0) where = "media_type=" + type + (where == null ? "" : " AND " + where);
        if (matcher.match(uri) % 2 == 1) where = "_id=" + ContentUris.parseId(uri) + (where == null ? "" : " AND " + where);
        return where;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = where(uri, selection);
        // This scans the storage folder on every query, so any new file on disk shows up at once.
        // The device's provider does not scan when queried: there a file written straight to
        // storage appears only after a media scan.
        scan();
        return helper.getReadableDatabase().query("files", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int type = MEDIA_TYPES[kind(uri)];
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (type != 0) row.put("media_type", type);
        String path = row.getAsString("_data");
        long id = -1;
        if (path != null) {
            id = DatabaseUtils.longForQuery(db, "SELECT ifnull(max(_id), -1) FROM files WHERE _data=?", new String[]{path});
            File file = new File(path);
            long now = System.currentTimeMillis();
            if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
            if (!row.containsKey("title")) row.put("title", baseName(file.getName()));
            if (!row.containsKey("_size")) row.put("_size", file.length());
            if (!row.containsKey("date_added")) row.put("date_added", now / 1000);
            if (!row.containsKey("date_modified")) row.put("date_modified", file.lastModified() / 1000);
            if (!row.containsKey("datetaken")) row.put("datetaken", now);
            if (file.getParentFile() != null && !row.containsKey("bucket_display_name")) {
                row.put("bucket_display_name", file.getParentFile().getName());
            }
        }
        if (id >= 0) {
            db.update("files", row, "_id=?", new String[]{String.valueOf(id)});
        } else {
            id = db.insert("files", null, row);
        }
        if (id < 0) return null;
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update("files", values, where(uri, selection), selectionArgs);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete("files", where(uri, selection), selectionArgs);
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0) return null;
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code / 2];
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    /** Brings the table in line with the media files now on the external storage. */
    private void scan() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, Long> known = new HashMap<>();
        Cursor c = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null);
        while (c.moveToNext()) known.put(c.getString(1), c.getLong(0));
        c.close();
        for (Map.Entry<String, Long> e : known.entrySet()) {
            if (e.getKey() == null || !new File(e.getKey()).exists()) {
                db.delete("files", "_id=?", new String[]{String.valueOf(e.getValue())});
            }
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null) walk(db, root, known);
    }

    private void walk(SQLiteDatabase db, File dir, Map<String, Long> known) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) return;
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                walk(db, f, known);
            } else if (!known.containsKey(f.getAbsolutePath())) {
                String mime = MIME.get(extension(f.getName()));
                if (mime != null) add(db, f, mime);
            }
        }
    }

    private void add(SQLiteDatabase db, File f, String mime) {
        int type = mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : 3;
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("media_type", type);
        v.put("_display_name", f.getName());
        String title = baseName(f.getName());
        v.put("title", title);
        v.put("mime_type", mime);
        v.put("_size", f.length());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("datetaken", f.lastModified());
        v.put("bucket_display_name", f.getParentFile().getName());
        MediaProbe probe = MediaProbe.probe(f.getAbsolutePath());
        if (probe != null && probe.hasVideo) {
            v.put("width", probe.rotation % 180 == 0 ? probe.width : probe.height);
            v.put("height", probe.rotation % 180 == 0 ? probe.height : probe.width);
        }
        if (type != 1) v.put("duration", probe == null ? 0 : probe.durationMs);
        if (type == 2) {
            v.put("artist", "<unknown>");
            v.put("album", f.getParentFile().getName());
            v.put("title_key", title.toLowerCase(Locale.ROOT));
            v.put("is_music", 1);
        }
        db.insert("files", null, v);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }
}
