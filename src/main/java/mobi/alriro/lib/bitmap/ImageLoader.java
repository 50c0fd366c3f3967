package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import mobi.alriro.ffplayerlib.thumbnail.BitmapLoader;

public class ImageLoader {

    /** A sampled, EXIF-rotated decode of the image at uri; BitmapLoader.decodeBitmap does the work. */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int targetSize) {
        return BitmapLoader.decodeBitmap(context, uri, targetSize);
    }
}
