package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * A transition between two clips. One instance is set on both: as the incoming clip's transition
 * and as the previous clip's outgoing one. For the first getDuration() ms of the incoming clip the
 * outgoing clip keeps playing and is blended in through the transition filter.
 */
public class Transition {
    public enum TransType {
        NONE, FADE, FADE_BLACK, WIPE_LEFT, WIPE_RIGHT, WIPE_UP, WIPE_DOWN, ZOOM, CIRCLE
    }

    /** Length in ms; transitions are offered only between clips at least twice as long. */
    public static final long DEFAULT_DURATION = 1000;

    private final TransType transType;
    private long duration = DEFAULT_DURATION;
    private String iconFileName;
    private String selectedIconPath;
    private GPUImageTransitionFilter filter;

    public Transition(TransType transType) {
        this.transType = transType;
    }

    public TransType getTransType() {
        return transType;
    }

    public TransType getVideoTransType() {
        return transType;
    }

    public long getDuration() {
        return duration;
    }

    /** Time into the incoming clip at which the transition is over. */
    public long getStartTime() {
        return duration;
    }

    /** The transition filter of this type, made once and kept. */
    public synchronized GPUImageTransitionFilter getFilter() {
        if (filter == null) {
            filter = GPUFilterFactory.createTransitionFilter(PlayerSettings.context, transType.name());
            filter.setDuration(duration);
        }
        return filter;
    }

    public GPUImageTransitionFilter getTransitionType() {
        return getFilter();
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public Bitmap getIconBitmap(Context context) {
        return loadAsset(context, iconFileName);
    }

    public Bitmap getSelectedIconBitmap(Context context) {
        return loadAsset(context, selectedIconPath);
    }

    private static Bitmap loadAsset(Context context, String path) {
        if (path == null) return null;
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
