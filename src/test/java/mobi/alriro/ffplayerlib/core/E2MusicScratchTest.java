package mobi.alriro.ffplayerlib.core;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

@RunWith(RobolectricTestRunner.class)
public class E2MusicScratchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void t() throws Exception {
        MediaSource withSound = new MediaSource();
        withSound.setPath("/tmp/in-e2/clip.mp4");
        ClipSequence project = new ClipSequence();
        project.addClip(new MediaClip(withSound, 0, withSound.getFrameCount()));
        project.setBackground(new BlurBackgroundRes());
        project.prepare();
        AudioEffect music = new AudioEffect();
        music.setPath("/work/main/src/main/assets/music/casey_dont_you_fret.mp3");
        project.addAudioPart(new ClipGroup(new Clip(music, 0, 37000), 0, 2000));
        File out = new File("/tmp/editor2/scratch_export.mp4");
        project.setOutputPath(out.getPath());
        final boolean[] stopped = {false};
        new VideoRecorder(project).startRecord(new RecordCallback() {
            public void start() { }
            public void codingProgress(int progress) { }
            public void stop() { stopped[0] = true; }
            public void onError() { }
        });
        TestVideos.runMainUntil(() -> stopped[0], 60000);
    }
}
