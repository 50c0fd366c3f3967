package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.lib.resource.WBRes;

/**
 * An entry of the transition list: the transition type, with an icon and an icon for the
 * selected state. Two entries are equal when their transition types are.
 */
public class TransRes extends WBRes {
    private Transition.TransType videoTransType;
    private String selectedIconPath;

    public Transition.TransType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(Transition.TransType videoTransType) {
        this.videoTransType = videoTransType;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    /**
     * The selected-state icon, read like the icon: from assets for ASSERT, else from the file
     * path. Null when there is none.
     */
    public Bitmap getSelectedIcon() {
        String path = getSelectedIconPath();
        if (path == null) {
            return null;
        }
        if (getIconType() != LocationType.ASSERT) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TransRes)) {
            return false;
        }
        return getVideoTransType() == ((TransRes) obj).getVideoTransType();
    }

    @Override
    public int hashCode() {
        Transition.TransType type = getVideoTransType();
        return type == null ? 0 : type.hashCode();
    }
}
