package mobi.alriro.ffplayerlib.core;

/**
 * A music file used as a clip source; it decodes through the AudioReader it is.
 */
public class AudioEffect extends AudioReader {
    private String path;

    public void setPath(String path) {
        this.path = path;
        codec.open(path);
    }

    public String getPath() {
        return path;
    }

    public void release() {
        codec.release();
    }
}
