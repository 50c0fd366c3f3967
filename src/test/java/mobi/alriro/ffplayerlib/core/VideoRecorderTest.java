/*
 * Exports a two-clip project through VideoRecorder and checks the resulting MP4 with ffprobe and
 * ffmpeg. The project is built, prepared and given an output path before startRecord; the
 * callback's stop() sets a flag, and the test runs the main looper until the flag is set or 60 s
 * pass.
 */
package mobi.alriro.ffplayerlib.core;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 2 s clip with a tone, then a 1 s clip without sound: 3 s of MP4, the tone, then silence. */
    @Test
    public void writesMp4OfTheProjectsLengthWithItsSound() throws Exception {
        MediaSource withSound = new MediaSource();
        withSound.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        MediaSource silent = new GpuSource();
        silent.setPath(TestVideos.portraitSilent(tmp.getRoot()).getPath());
        ClipSequence project = new ClipSequence();
        project.addClip(new MediaClip(withSound, 0, withSound.getFrameCount()));
        project.addClip(new MediaClip(silent, 0, silent.getFrameCount()));
        project.setBackground(new BlurBackgroundRes());
        project.prepare();
        File out = new File(tmp.getRoot(), "export.mp4");
        project.setOutputPath(out.getPath());

        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] stopped = {false};
        new VideoRecorder(project).startRecord(new RecordCallback() {
            public void start() {
            }

            public void codingProgress(int progress) {
            }

            public void stop() {
                stopped[0] = true;
            }

            public void onError() {
            }
        });
        assertTrue(TestVideos.runMainUntil(() -> stopped[0], 60000));

        // The length must be within 0.15 s of the 2 + 1 s clips; the tone window, 0.2 to 1.8 s,
        // must be louder than -30 dB, and 2.2 to 2.9 s, inside the silent clip, quieter than -80
        // dB.
        assertEquals(3.0, TestVideos.durationSeconds(out), 0.15);
        assertEquals("aac", TestVideos.probe(out, "a:0", "stream=codec_name"));
        assertTrue(TestVideos.meanVolume(out, 0.2, 1.8) > -30);
        assertTrue(TestVideos.meanVolume(out, 2.2, 2.9) < -80);
    }
}
