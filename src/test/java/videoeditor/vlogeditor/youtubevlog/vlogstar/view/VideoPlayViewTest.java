package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private volatile long position = -1;

    static Object field(Object o, String n) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(n);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object field2(Object o, String n) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(n);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        MediaSource video = new MediaSource();
        video.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        ClipSequence project = new ClipSequence();
        project.addClip(new MediaClip(video, 0, video.getFrameCount()));
        project.setBackgroundRes(new BlurBackgroundRes());
        project.prepare();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayView view = new VideoPlayView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(720, 1280));
        view.setVideoProject(project);
        view.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void playTime(long ms, String text) {
                position = ms;
                System.out.println("t=" + System.currentTimeMillis() % 100000 + " pos " + ms);
            }
        });

        // It starts by itself once its surface is there, and the position moves on.
        assertTrue(TestVideos.runMainUntil(() -> position >= 400, 10000));

        System.out.println("PAUSE at " + position);
        view.pause();
        TestVideos.runMainUntil(() -> false, 200);
        long paused = position;
        TestVideos.runMainUntil(() -> false, 400);
        assertEquals(paused, position);

        System.out.println("SEEK at " + position);
        Object pc = field(view, "glFfmpegPlayer");
        Object th = field(pc, "playbackThread");
        System.out.println("thread " + th + " alive " + ((Thread) th).isAlive() + " running " + field2(th, "running") + " active " + field2(pc, "active"));
        view.seekPlayTime(200);
        view.play();
        assertTrue(TestVideos.runMainUntil(() -> position < paused, 5000));
        assertTrue(position >= 200);
    }
}
