/*
 * Stores and retrieves files on disk by string key, saving from either an input stream or a
 * Bitmap.
 */
package com.nostra13.universalimageloader.cache.disk;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.InputStream;

public interface DiskCache {
    File getFile(String key);

    boolean save(String key, InputStream stream, IoUtils.CopyListener listener);

    boolean save(String key, Bitmap bitmap);
}
