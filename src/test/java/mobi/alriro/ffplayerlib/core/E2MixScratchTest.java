package mobi.alriro.ffplayerlib.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E2MixScratchTest {
    static double g(byte[] b, double f) { double w = 2 * Math.PI * f / 44100, c = 2 * Math.cos(w), s1 = 0, s2 = 0; for (int i = 0; i + 3 < b.length; i += 4) { short v = (short) ((b[i] & 0xff) | (b[i + 1] << 8)); double s0 = v + c * s1 - s2; s2 = s1; s1 = s0; } return Math.sqrt(s1 * s1 + s2 * s2 - c * s1 * s2); }
    static double rms(byte[] b) { if (b == null) return -1; long s = 0; for (int i = 0; i + 1 < b.length; i += 2) { short v = (short) ((b[i] & 0xff) | (b[i + 1] << 8)); s += (long) v * v; } return Math.sqrt(s / (b.length / 2.0)); }

    @Test
    public void t() throws Exception {
        MediaSource track = new MediaSource();
        track.setPath("/tmp/in-e2/clip.mp4");
        AudioEffect music = new AudioEffect();
        music.setPath("/work/main/src/main/assets/music/casey_dont_you_fret.mp3");
        byte[] m = music.read(1024);
        System.out.println("music alone: " + (m == null ? null : m.length) + " rate " + music.getSampleRate() + " rms " + rms(m));
        music.seek(0);
        track.setStateIndex(1);
        track.setAudioReader(music);
        track.setSpeed(1);
        music.setVolume(1);
        track.flush();
        byte[] b = track.read(1024);
        System.out.println("mixed: " + (b == null ? null : b.length) + " rate " + track.getSampleRate());
        System.out.println("mixed 440=" + g(b, 440) + " 1000=" + g(b, 1000));
        System.out.println("music after: " + rms(music.read(1024)));
        long s = 0; for (int i = 0; i + 1 < b.length; i += 2) { short v = (short) ((b[i] & 0xff) | (b[i + 1] << 8)); s += (long) v * v; }
        System.out.println("rms " + Math.sqrt(s / (b.length / 2.0)));
    }
}
