package mobi.alriro.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtils;

/**
 * A resource with an image file beside its icon, read from the assets or from the device.
 */
public class WBImageRes extends WBRes {
    protected String imageFileName;
    protected LocationType imageType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    /** The image by image type; null when there is none. */
    public Bitmap getLocalImageBitmap() {
        if (imageFileName == null) {
            return null;
        }
        if (imageType == LocationType.ASSERT) {
            return BitmapUtils.getImageFromAssetsFile(getResources(), imageFileName);
        } else if (imageType == LocationType.CACHE) {
            return BitmapFactory.decodeFile(imageFileName);
        }
        return null;
    }
}
