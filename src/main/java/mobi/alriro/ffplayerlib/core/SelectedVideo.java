package mobi.alriro.ffplayerlib.core;

/**
 * A video picked in the gallery (read from JSON): the gallery's VideoItemInfo, under the name SpeedActivity reads.
 */
public class SelectedVideo extends VideoItemInfo {
    /** True to decode with a GpuSource, false with a plain MediaSource. */
    public boolean useGpu() {
        return useGpuSource();
    }
}
