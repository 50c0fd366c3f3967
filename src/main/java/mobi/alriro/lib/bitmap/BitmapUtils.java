/*
 * Collects static bitmap helpers that share no state. Asset decoding funnels through
 * loadAssetBitmap, corner rounding through getRoundedCornerBitmap and ImageView clearing through
 * recycleImageView, and the other names only forward to these. getImageOptions reads just the
 * bounds of a stream, calculateInSampleSize turns such bounds into a power-of-two reduction, and
 * getOrientation and orientationToDegree give a rotation in degrees. The content-uri helpers query
 * the content resolver and close any cursor they get.
 */
package mobi.alriro.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: asset and resource loading, corner rounding, recycling and decode options.
 * Many names are synonyms used by different callers; they share one implementation each.
 */
public class BitmapUtils {

    // ---- assets -------------------------------------------------------------------------

    /** Decodes an asset; sampleSize > 1 loads a copy down-scaled by that factor. Null on failure. */
    public static Bitmap loadAssetBitmap(Resources res, String path, int sampleSize) {
        // Null inputs return null before any asset is opened, the same result a failed decode
        // gives.
        if (res == null || path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = res.getAssets().open(path);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Values of 0 or below become 1, the full-size decode; BitmapFactory rounds other
            // values down to a power of two, so 3 acts like 2.
            opts.inSampleSize = Math.max(1, sampleSize);
            // decodeStream itself returns null for data it cannot decode, and that null passes
            // straight through.
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException | OutOfMemoryError e) {
            // A missing asset and a heap too small for the decode both end here as null instead of
            // propagating.
            return null;
        } finally {
            // The stream is closed on every path, including after a failed decode; an error while
            // closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * This overload and those below only forward to loadAssetBitmap, the two-argument ones with
     * sampleSize 1.
     */
    public static Bitmap loadAssetBitmap(Resources res, String path) {
        return loadAssetBitmap(res, path, 1);
    }

    public static Bitmap loadScaledAssetBitmap(Resources res, String path, int sampleSize) {
        return loadAssetBitmap(res, path, sampleSize);
    }

    public static Bitmap getSampledImageFromAssets(Resources res, String path, int sampleSize) {
        return loadAssetBitmap(res, path, sampleSize);
    }

    public static Bitmap getImageFromAssetsFile(Resources res, String path, int sampleSize) {
        return loadAssetBitmap(res, path, sampleSize);
    }

    public static Bitmap getImageFromAssetsFile(Resources res, String path) {
        return loadAssetBitmap(res, path, 1);
    }

    public static Bitmap getImageFromAssets(Resources res, String path) {
        return loadAssetBitmap(res, path, 1);
    }

    public static Bitmap getBitmapFromAssets(Resources res, String path) {
        return loadAssetBitmap(res, path, 1);
    }

    public static Bitmap loadBitmap(Resources res, String path) {
        return loadAssetBitmap(res, path, 1);
    }

    /**
     * No sampling is applied here, and no exception is caught as in loadAssetBitmap.
     */
    public static Bitmap loadResourceBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    // ---- rounding -----------------------------------------------------------------------

    public static final int CORNER_TOP_LEFT = 1;
    /**
     * Each corner is its own bit so masks combine with |: CORNER_ALL is 1|2|4|8 = 15, and
     * CORNER_TOP_LEFT | CORNER_TOP_RIGHT = 3 rounds only the top edge.
     */
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_RIGHT = 4;
    public static final int CORNER_BOTTOM_LEFT = 8;
    public static final int CORNER_ALL = 15;

    /**
     * A new bitmap with the corners named in the mask (CORNER_* bits, 15 = all) rounded by radius
     * px and transparent outside. The source is left as it is; null gives null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap src, int radius, int corners) {
        // A recycled source also gives null, since drawing a recycled bitmap throws.
        if (src == null || src.isRecycled()) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // ARGB_8888 keeps an alpha channel, which the transparent corners need whatever the
        // source's config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = radius;
        // addRoundRect takes an x and a y radius per corner, clockwise from top-left, so each mask
        // bit fills two slots; a mask of 3 gives {r, r, r, r, 0, 0, 0, 0}.
        float[] radii = new float[]{
                (corners & CORNER_TOP_LEFT) != 0 ? r : 0, (corners & CORNER_TOP_LEFT) != 0 ? r : 0,
                (corners & CORNER_TOP_RIGHT) != 0 ? r : 0, (corners & CORNER_TOP_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0, (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0, (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // The rounded shape was painted first as the destination; with SRC_IN the source then
        // shows only where that shape has alpha, so the cut-off corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Drawn at 0,0 without scaling, since out has exactly the source's size.
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * This name and the next two round all four corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap src, int radius) {
        return getRoundedCornerBitmap(src, radius, CORNER_ALL);
    }

    public static Bitmap getRoundedBitmap(Bitmap src, int radius) {
        return getRoundedCornerBitmap(src, radius, CORNER_ALL);
    }

    public static Bitmap roundCorners(Bitmap src, int radius) {
        return getRoundedCornerBitmap(src, radius, CORNER_ALL);
    }

    // ---- recycling ----------------------------------------------------------------------

    /** Clears the view's image and recycles the bitmap it held. */
    public static void recycleImageView(ImageView view) {
        if (view == null) {
            return;
        }
        // The drawable is read before clearing because setImageBitmap(null) replaces it; clearing
        // before recycling keeps the view from drawing a recycled bitmap.
        Drawable d = view.getDrawable();
        view.setImageBitmap(null);
        // Only bitmap-backed drawables are recycled; any other drawable is just detached from the
        // view.
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    public static void recycle(ImageView view) {
        recycleImageView(view);
    }

    // ---- decoding -----------------------------------------------------------------------

    /** The largest power of two that keeps the decoded size at or above reqW x reqH. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads outWidth and outHeight, so options must come from a bounds-only decode such as
        // getImageOptions.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the request in both dimensions keeps factor 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubling stops before either half-dimension would fall below the request: for
            // 4000x3000 asked as 1000x750 the halves 2000x1500 pass at 1 and at 2 but give 500x375
            // at 4, so the result is 4 and the decode is 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Reads only the image bounds from the stream, then closes it. */
    public static BitmapFactory.Options getImageOptions(InputStream in) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds the decode fills only the out fields and returns no bitmap, so
        // no pixel memory is allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opts);
        try {
            // Closing here means this stream cannot serve the full decode afterwards; the source
            // has to be opened again.
            in.close();
        } catch (IOException ignored) {
        }
        return opts;
    }

    /** Rotation in degrees that MediaStore records for a content uri; throws when it has none. */
    public static int getOrientation(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // A null cursor and an empty result both throw IllegalStateException, so a caller wanting
        // a default value must catch it.
        if (cursor == null) {
            throw new IllegalStateException("no orientation for " + uri);
        }
        try {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("no orientation for " + uri);
            }
            // Only column 0 of the first row is read; finally closes the cursor even when the
            // empty-result throw above fires.
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /** The file path MediaStore holds for a content uri, or the path of a file uri; null if none. */
    public static String getPathFromUri(Context context, Uri uri) {
        // File uris skip the resolver and return their path directly; a uri with no scheme fails
        // this test and goes to the query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, the same as a null cursor above.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** EXIF orientation tag to clockwise rotation in degrees (mirrored forms count as their rotation). */
    public static int orientationToDegree(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            // NORMAL, UNDEFINED, FLIP_HORIZONTAL and any unknown value land here and give 0, so a
            // pure flip is never reported.
            default:
                return 0;
        }
    }
}
