// Stand-in for the native library's audio decoder: decodes a file's audio to 16-bit stereo PCM through
// ffmpeg (see FFmpegDecoder). MediaSource and AudioEffect extend it and open their file into `codec`.
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.ffmpeg.FFmpegDecoder;

public class AudioReader {
    protected final FFmpegDecoder codec = new FFmpegDecoder();

    public FFmpegDecoder getCodec() {
        return codec;
    }

    /** Up to samples sample frames of PCM at getSampleRate(); null when there is none left. */
    public byte[] read(int samples) {
        return codec.readAudio(samples);
    }

    public byte[] readAudio(int samples) {
        return codec.readAudio(samples);
    }

    /** Sample frames in the buffer last returned. */
    public int getSampleCount() {
        return codec.getSampleCount();
    }

    public int getSampleRate() {
        return codec.getSampleRate();
    }

    /** 1 after a buffer was returned, 4 when nothing was (no audio or its end: write silence). */
    public int getStatus() {
        return codec.getStatus();
    }

    /** Position in the file, in ms. */
    public void seek(long ms) {
        codec.seekAudio(ms);
    }

    public void seekTo(long ms) {
        codec.seekAudio(ms);
    }

    public float getVolume() {
        return codec.getVolume();
    }

    public void setVolume(float volume) {
        codec.setVolume(volume);
    }
}
