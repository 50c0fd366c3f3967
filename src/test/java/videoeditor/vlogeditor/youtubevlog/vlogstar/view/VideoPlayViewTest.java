/*
 * Plays a generated test video through VideoPlayView in a Robolectric activity and watches the
 * play times reported to its VideoPlayListener. One test covers starting on its own, pausing,
 * seeking to a time, reaching the end and playing again, in that order. Each later step depends on
 * the state the one before it left behind.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {
    /**
     * Holds the generated test video and is deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** ms into the clip of each frame shown, in order. */
    private final List<Double> shown = new CopyOnWriteArrayList<>();

    @Test
    public void playsPausesAndSeeks() throws Exception {
        MediaSource video = new MediaSource();
        video.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        ClipSequence project = new ClipSequence();
        // The clip runs from frame 0 to the frame count, so it covers the whole video.
        project.addClip(new MediaClip(video, 0, video.getFrameCount()));
        project.setBackgroundRes(new BlurBackgroundRes());
        // The project is prepared before the view receives it in setVideoProject.
        project.prepare();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayView view = new VideoPlayView(activity, null);
        // A fixed 720x1280 size gives the view real bounds to lay out in.
        activity.setContentView(view, new ViewGroup.LayoutParams(720, 1280));
        view.setVideoProject(project);
        // A one-element array, so the listener can set the flag from inside the anonymous class.
        final boolean[] ended = {false};
        view.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void playTimeInPart(int part, double ms) {
                shown.add(ms);
            }

            @Override
            public void stop() {
                ended[0] = true;
            }
        });

        // It starts by itself once its surface is there, and moves on.
        assertTrue(TestVideos.runMainUntil(() -> last() >= 400, 10000));

        // The first 200 ms of waiting lets frames that were already under way arrive. After that
        // the count is taken, and the next 400 ms must add no frames.
        view.pause();
        TestVideos.runMainUntil(() -> false, 200);
        int paused = shown.size();
        TestVideos.runMainUntil(() -> false, 400);
        assertEquals(paused, shown.size());

        // The list is cleared before the seek, so its first entry is the first frame shown after
        // the seek. That entry must be 200 ms, within 0.01.
        shown.clear();
        view.seekPlayTime(200);
        view.play();
        assertTrue(TestVideos.runMainUntil(() -> shown.size() > 2, 5000));
        assertEquals(200.0, shown.get(0), 0.01);

        // Played to the end, it plays again.
        assertTrue(TestVideos.runMainUntil(() -> ended[0], 10000));
        // stop() has been called at the end, and play() must start reporting frames again.
        shown.clear();
        view.play();
        assertTrue(TestVideos.runMainUntil(() -> shown.size() > 2, 5000));
    }

    /**
     * Gives -1 when no frame has been reported yet, so the start condition (at least 400) stays
     * false until playback moves on.
     */
    private double last() {
        return shown.isEmpty() ? -1 : shown.get(shown.size() - 1);
    }
}
