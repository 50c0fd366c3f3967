package scratchgal;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchGalleryCheck {
    @Test
    public void run() throws Exception {
        PlayerSettings.context = RuntimeEnvironment.getApplication();
        MediaSource s = new MediaSource();
        s.setHighResolution(false);
        s.setPath("/tmp/gal-in/clip_b.mp4");
        System.out.println("len=" + s.getLength() + " fr=" + s.getFrameRate() + " w=" + s.getWidth());
        MediaClip c = new MediaClip(s, 0, s.getLength());
        ClipSequence p = new ClipSequence();
        p.addClip(c);
        System.out.println("clip len=" + c.getLength() + " t=" + c.getLengthInTime() + " seq t=" + p.getLengthInTime() + " fr=" + p.getFrameRate());
        p.prepare();
        System.out.println("after prepare seq t=" + p.getLengthInTime());
    }
}
