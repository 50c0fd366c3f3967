package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * A named resource entry of a list (filter, sticker, background, font...), with its icon.
 * The icon is read from the assets (ASSERT) or from a file on the device (CACHE).
 */
public class WBRes {

    public enum LocationType {
        ASSERT, CACHE
    }

    protected Context context;
    private String name;
    protected String iconFileName;
    private LocationType iconType;
    private boolean circle;
    private boolean isNewValue;
    private String buyName;
    private int colorIcon;
    private BuyMaterial buyMaterial;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context == null ? null : context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /** The icon from the assets or from a file, by icon type; null when there is none. */
    public Bitmap getIconBitmap() {
        if (iconFileName == null) {
            return null;
        }
        if (iconType == LocationType.ASSERT) {
            return BitmapUtils.getImageFromAssetsFile(getResources(), iconFileName);
        } else if (iconType == LocationType.CACHE) {
            return BitmapFactory.decodeFile(iconFileName);
        }
        return null;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public void setIsNewValue(boolean isNewValue) {
        this.isNewValue = isNewValue;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public void setColorIcon(int colorIcon) {
        this.colorIcon = colorIcon;
    }

    /** Null for free entries; otherwise the unlock state of the entry. */
    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }
}
