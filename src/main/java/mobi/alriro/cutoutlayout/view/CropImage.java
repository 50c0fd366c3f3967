package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import mobi.alriro.lib.shape.ShapePath;

/**
 * Masks of a cropped bitmap: outside the oval or the shape outline becomes transparent. The given
 * bitmap is recycled and a new one returned.
 */
public class CropImage {

    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        Path path = new Path();
        path.addOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Path.Direction.CW);
        return mask(bitmap, path);
    }

    /** The outline fills the bitmap; without a loaded outline the bitmap is returned as it is. */
    public static Bitmap toShapeBitmap(Context context, Bitmap bitmap, ShapePath shapePath) {
        Path path = shapePath == null ? null : shapePath.getPath(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        if (path == null) {
            return bitmap;
        }
        return mask(bitmap, path);
    }

    private static Bitmap mask(Bitmap bitmap, Path path) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return out;
    }
}
