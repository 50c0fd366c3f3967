package mobi.alriro.ffplayerlib.core;

/**
 * A video picked in the gallery (read from JSON).
 */
public class SelectedVideo {
    private String path;
    private boolean gpu;

    public String getPath() {
        return path;
    }

    /** True to decode with a GpuSource, false with a plain MediaSource. */
    public boolean useGpu() {
        return gpu;
    }
}
