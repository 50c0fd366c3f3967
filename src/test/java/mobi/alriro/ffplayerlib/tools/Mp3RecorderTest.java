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
public class Mp3RecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheVideosSoundAsMp3AtTheChosenBitRate() throws Exception {
        MediaSource video = new MediaSource();
        video.setSource(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        ClipSequence project = new ClipSequence();
        project.addClip(new MediaClip(video, 0, video.getFrameCount()));
        project.prepare();
        project.setAudioBitRate(320000);
        project.setOutputName(new File(tmp.getRoot(), "landscape").getPath());

        final boolean[] stopped = {false};
        new Mp3Recorder(project).startRecord(new RecordCallback() {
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

        File mp3 = new File(project.getOutputPath());
        assertEquals(new File(tmp.getRoot(), "landscape.mp3"), mp3);
        assertEquals("mp3", TestVideos.probe(mp3, "a:0", "stream=codec_name"));
        assertEquals("320000", TestVideos.probe(mp3, "a:0", "stream=bit_rate"));
        assertEquals(2.0, TestVideos.durationSeconds(mp3), 0.15);
        assertTrue(TestVideos.meanVolume(mp3, 0.2, 1.8) > -30);
    }
}
