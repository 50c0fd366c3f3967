// Stand-in for the native library's frame grabber: decodes single frames of a video as RGB565 through
// ffmpeg (its own decoder, so grabbing thumbnails does not move playback).
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.ffmpeg.FFmpegDecoder;

public class VideoGrabber {
    private final FFmpegDecoder decoder;

    public VideoGrabber(FFmpegDecoder decoder) {
        this.decoder = decoder;
    }

    /** Coded width: frames are not turned; see getRotate(). */
    public int getWidth() {
        return decoder.getWidth();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    /** Clockwise degrees the frames must be turned for display. */
    public int getRotate() {
        return decoder.getOriRotate();
    }

    /** The next grab returns this frame. */
    public void seek(int frame) {
        decoder.seekVideo(frame);
    }

    public void seekFrame(int frame) {
        decoder.seekVideo(frame);
    }

    /** Decodes the frame at the position into width*height*2 bytes of RGB565 and moves on one frame. */
    public void grabFrame(byte[] rgb565) {
        decoder.readFrame(rgb565);
    }

    public void readFrame(byte[] rgb565) {
        decoder.readFrame(rgb565);
    }

    public void release() {
        decoder.release();
    }
}
