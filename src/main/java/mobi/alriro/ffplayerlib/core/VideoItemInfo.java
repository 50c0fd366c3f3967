/*
 * Plain data holder for one video: each field is written and read through its own accessor, and no
 * method changes another field. getPath, getSource and getVideoSource all return the same path,
 * and isGpuSource and useGpuSource return the same flag. isAvailable is the only method that looks
 * past the fields, at the file system.
 */
package mobi.alriro.ffplayerlib.core;

import java.io.File;

/**
 * A video of the gallery or the studio (also read from and written to JSON). startTime/endTime are
 * the trim range chosen for it.
 */
public class VideoItemInfo {
    private long id;
    private String path;
    private long duration;
    /**
     * Picks the decoder: SelectedVideo.useGpu reads this flag, with true meaning a GpuSource and
     * false a plain MediaSource.
     */
    private boolean gpuSource;
    private boolean thumbnailLoaded;
    private int startTime;
    private int endTime;

    /**
     * Leaves every field at its default: 0, null or false.
     */
    public VideoItemInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return path;
    }

    public String getVideoSource() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isGpuSource() {
        return gpuSource;
    }

    public boolean useGpuSource() {
        return gpuSource;
    }

    /** The file is still there. */
    public boolean isAvailable() {
        // A null path returns false before any file check. Otherwise the file is checked again on
        // each call, so a file deleted after it was picked reports false.
        return path != null && new File(path).exists();
    }

    public boolean isThumbnailLoaded() {
        return thumbnailLoaded;
    }

    public void setThumbnailLoaded(boolean thumbnailLoaded) {
        this.thumbnailLoaded = thumbnailLoaded;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
