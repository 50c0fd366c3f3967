package mobi.alriro.ffplayerlib.core;

import java.io.File;

/**
 * A video file: its decoder (the inherited codec) plus the playback state kept for it. As an
 * AudioReader it reads the file's own audio, mixed with the audio effect reader (a music clip)
 * when one is set. Speeds: speed is the project speed (0 = silent own audio), audioSpeed the clip
 * speed used in playback (applyAudioChanges), stateIndex the clip speed the exporter sets before
 * flush().
 */
public class MediaSource extends AudioReader {
    private String path;
    private boolean highQuality;
    private float stateIndex;
    private int startPosition;
    private float speed = 1f;
    private float audioSpeed = 1f;
    private float videoVolume = 1f;
    private float opacity = 1f;
    private AudioReader audioEffect;

    /** Opens and probes the file. */
    public void setPath(String path) {
        this.path = path;
        codec.open(path);
    }

    public void setSource(String path) {
        setPath(path);
    }

    public String getPath() {
        return path;
    }

    /** The file name; names the playback thread. */
    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public void setHighResolution(boolean highResolution) {
        setHighQuality(highResolution);
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    // ---- probe results ----

    public int getWidth() {
        return codec.getWidth();
    }

    public int getHeight() {
        return codec.getHeight();
    }

    public int getLineSize() {
        return codec.getLineSize();
    }

    public int getStride() {
        return codec.getStride();
    }

    public int getOriRotate() {
        return codec.getOriRotate();
    }

    public float getFrameRate() {
        return codec.getFrameRate();
    }

    /** ms per source frame. */
    public double getTimeBase() {
        return codec.getTimeBase();
    }

    public long getDuration() {
        return codec.getDuration();
    }

    public int getFrameCount() {
        return codec.getFrameCount();
    }

    public int getLength() {
        return getFrameCount();
    }

    public int getFrameLength() {
        return getFrameCount();
    }

    public int getAudioLevel() {
        return codec.getAudioLevel();
    }

    public int getAudioTrackIndex() {
        return codec.getAudioTrackIndex();
    }

    /** Displayed width / height. */
    public float getAspectRatio() {
        return codec.getAspectRatio();
    }

    public float getVideoAspectRatio() {
        return getAspectRatio();
    }

    // ---- frames ----

    /** Next frame as RGB565. */
    public void readFrame(byte[] frame) {
        codec.readFrame(frame);
    }

    /** Next frame as Y, U, V planes. */
    public void readFrame(byte[][] planes) {
        codec.readPlanes(planes);
    }

    public void readPlanes(byte[][] planes) {
        codec.readPlanes(planes);
    }

    public void skipFrame() {
        codec.skipFrame();
    }

    public void seekToFrame(int frame) {
        codec.seekToFrame(frame);
    }

    public boolean needsPreload() {
        return codec.needsPreload();
    }

    public void preloadFrame(int frame) {
        codec.preloadFrame(frame);
    }

    public VideoGrabber getVideoGrabber() {
        return codec.getVideoGrabber();
    }

    public Object getAudioStream() {
        return codec.getAudioStream();
    }

    public void releaseDecoder() {
        codec.releaseDecoder();
    }

    public void release() {
        codec.release();
    }

    // ---- state ----

    public float getStateIndex() {
        return stateIndex;
    }

    public void setStateIndex(float stateIndex) {
        this.stateIndex = stateIndex;
    }

    /** Own audio is read from this frame on. */
    public void setStartPosition(int frame) {
        startPosition = frame;
        codec.setStartPosition(frame);
    }

    public int getStartPosition() {
        return startPosition;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public float getOpacity() {
        return opacity;
    }

    /** The reader mixed into this source's audio; null for none. */
    public AudioReader getAudioEffect() {
        return audioEffect;
    }

    public void setAudioEffect(AudioReader audioEffect) {
        this.audioEffect = audioEffect;
    }

    public void setAudioReader(AudioReader reader) {
        setAudioEffect(reader);
    }

    public void setAudioSource(AudioReader reader) {
        setAudioEffect(reader);
    }

    /** Pushes volume, mix and the playback speed into the audio decoding. */
    public void applyAudioChanges() {
        setVolume(videoVolume);
        codec.setAudioMix(audioEffect);
        codec.setAudioTempo(audioSpeed * speed);
    }

    /**
     * Drops decoded audio and restarts it with the mix and the export speed (stateIndex times the
     * project speed), so samples decoded for the previous setting are not mixed in.
     */
    public void flush() {
        codec.setAudioMix(audioEffect);
        codec.setAudioTempo(stateIndex * speed);
        codec.flush();
    }
}
