package mobi.alriro.lib.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * App-wide in-memory bitmap cache keyed by name, bounded to an eighth of the heap; the least
 * recently used bitmaps drop out first. A missing key gives null.
 */
public class BitmapCache {
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    public static void removeBitmap(String key) {
        if (key == null) {
            return;
        }
        cache.remove(key);
    }
}
