package mobi.alriro.ffplayerlib.core;

/**
 * Output resolutions, in ascending order (callers walk values() in order). resolution and size are
 * the short side in px; bitrate is the full-quality video bitrate in bit/s.
 */
public enum MediaInfo {
    DPI_320(320, 1000000),
    DPI_480(480, 2000000),
    DPI_640(640, 3000000),
    DPI_720(720, 4000000),
    DPI_1080(1080, 8000000);

    public final int resolution;
    public final int size;
    public final int bitrate;

    MediaInfo(int resolution, int bitrate) {
        this.resolution = resolution;
        this.size = resolution;
        this.bitrate = bitrate;
    }
}
