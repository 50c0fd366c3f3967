package mobi.alriro.ffplayerlib.tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodecVideoRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As the reverse dialog does it: frames 10..50 (0.4 s red, then 1 s blue) come out blue first, then red. */
    @Test
    public void reversesTheClip() throws Exception {
        MediaSource video = new MediaSource();
        video.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        ClipSequence project = new ClipSequence();
        MediaClip clip = new MediaClip(video, 10, 50);
        project.addClip(clip);
        project.prepare();
        project.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);

        final boolean[] stopped = {false};
        new CodecVideoRecorder(project, clip, null).setRecordCallback(new RecordCallback() {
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
        assertTrue(TestVideos.runMainUntil(() -> stopped[0], 30000));

        File out = new File(project.getReverseVideoPath());
        assertEquals(1.6, TestVideos.durationSeconds(out), 0.1);
        assertEquals(0x0000ff, TestVideos.colorAt(out, 0.2));
        assertEquals(0xff0000, TestVideos.colorAt(out, 1.4));
    }
}
