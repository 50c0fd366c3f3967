/*
 * Robolectric tests for the export and share screen, which reads its project from the static
 * ShareActivity.videoProject. setUp builds a one-clip project over a 2 s test video, points
 * external storage at a fresh temporary folder and clears FileProvider's cached roots so share
 * URIs point there. The first test waits for the encode to finish, then checks the output length,
 * the saved video list, playback and three share buttons; the second stops an export early and
 * expects a return to the editor. run() lets background encoding and main-thread updates advance
 * together.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StudioInfoProvider;

/** Encode and share. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts the external storage at dir, with the media database stand-in over it. FileProvider keeps the roots it
     * read in a static cache, which would still name an earlier test's folder.
     */
    static void useExternalStorage(File dir) {
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // sCache is a private static field reached by reflection; clearing it makes FileProvider
        // read its roots again for the new folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() {
        useExternalStorage(tmp.getRoot());
        ClipSequence project = new ClipSequence();
        MediaSource video = new MediaSource();
        video.setSource(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        // The clip covers the whole source, from frame 0 to its last frame.
        project.addClip(new MediaClip(video, 0, video.getFrameCount()));
        project.setBackgroundRes(new BlurBackgroundRes());
        project.prepare();
        // The activity reads its project from this static rather than from the intent.
        ShareActivity.videoProject = project;
    }

    /** An edit export saves into the current draft: don't hand this test's draft to the next test. */
    @After
    public void tearDown() {
        ProjectDraftHolder.SetProjectDraft(null);
    }

    /** Lets the main looper run (its clock moving with real time) until done; false after ms. */
    static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        // The deadline is fixed once; the condition is checked first, so a condition already true
        // returns at once.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            // Each round sleeps 20 ms of real time and moves the looper clock by the same 20 ms,
            // so delayed posts come due as the encoder runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    private ShareActivity start() {
        // Type 4 is sent in, and the stop test checks that the same value is handed back to the
        // editor.
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_EDIT_VIDEO)
                        .putExtra("project_type_key", 4)).setup().get();
    }

    @Test
    public void writesListsPlaysAndShares() throws Exception {
        ShareActivity activity = start();
        View shareContent = activity.findViewById(R.id.share_content_layout);
        // The share panel becomes visible only when encoding ends; up to 60 s is allowed for a
        // real encode.
        assertTrue(run(() -> shareContent.getVisibility() == View.VISIBLE, 60000));
        File out = new File(ShareActivity.videoProject.getOutputPath());
        // The 2 s source must come out as 2 s, within 0.2 s.
        assertEquals(2.0, TestVideos.durationSeconds(out), 0.2);
        List<VideoItemInfo> saved = new StudioInfoProvider(activity).getList();
        // Exactly one entry in the saved list, for the file just written.
        assertEquals(1, saved.size());
        assertEquals(out.getPath(), saved.get(0).getPath());

        activity.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Installing a package with this name lets the button target it directly instead of
        // opening a chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        activity.findViewById(R.id.btn_share_youtube).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.youtube", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose last segment is the output file's name.
        assertEquals(out.getName(), stream.getLastPathSegment());

        // WhatsApp isn't installed: the system chooser gets the file
        activity.findViewById(R.id.btn_share_whatsapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent carries the same URI as the direct share.
        assertEquals(stream, inner.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_share_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals(stream, more.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void stoppingAnEditGoesBackToTheEditor() throws Exception {
        ShareActivity activity = start();
        // The condition is never true, so this just lets 300 ms pass for the export to start; the
        // false result is ignored.
        run(() -> false, 300);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Tapping cancel in the back-key dialog is the path this test expects to stop the export
        // and finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        assertTrue(run(activity::isFinishing, 5000));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), back.getComponent().getClassName());
        // The editor is reopened with the project type it was exported from.
        assertEquals(4, back.getIntExtra("project_type_key", 0));
        // A stopped export must leave no output file behind.
        assertFalse(new File(ShareActivity.videoProject.getOutputPath()).exists());
    }
}
