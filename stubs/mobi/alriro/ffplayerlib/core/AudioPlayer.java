// Stand-in for the audio output device: the host has no sound output, so the PCM written is dropped.
package mobi.alriro.ffplayerlib.core;

public class AudioPlayer {
    public AudioPlayer(int sampleRate, int channels) {
    }

    public void write(byte[] pcm) {
    }

    public void release() {
    }
}
