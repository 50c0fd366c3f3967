/*
 * Robolectric tests for the home screen's two tabs, drafts and saved videos. The first test places
 * a real clip under the app's folder on a temporary external storage, opens the home screen on the
 * drafts tab, switches to the studio tab to find the saved video's cell, goes back, and checks the
 * coming-soon dialog. The second saves a one-clip project as the current draft and expects its
 * cell on the drafts tab. settle() lets the adapter's worker thread finish and lays the list out
 * again before any cell is inspected.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.providers.media.MediaProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * At xhdpi the 360 x 640 dp screen is 720 x 1280 px, so the list gets a real size to lay out cells
 * in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsToDraftsAndListsSavedVideosOnTheirTab() throws Exception {
        // External storage is moved before any path is read from it, so the saved video and
        // everything the app writes stay in this test's folder.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        File saved = new File(SysConfig.getRootPath(), "VID_1.mp4");
        saved.getParentFile().mkdirs();
        // A real clip, so the saved file can be read as a video.
        Files.copy(getClass().getResourceAsStream("/mobi/alriro/ffplayerlib/mementos/clip.mp4"), saved.toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        settle(list);
        assertTrue(home.findViewById(R.id.btn_home_edit).isShown());
        TextView empty = home.findViewById(R.id.home_text_no_video);
        // With no draft saved the drafts tab shows its placeholder text.
        assertTrue("drafts tab shows its placeholder", empty != null && empty.isShown());

        home.findViewById(R.id.text_studio).performClick();
        settle(list);
        // Two items, with the saved video's cell as the second child.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue("the saved video's cell", list.getChildAt(1).findViewById(R.id.item_studio_s_play).isShown());

        home.findViewById(R.id.text_draft).performClick();
        settle(list);
        assertTrue(home.findViewById(R.id.home_text_no_video).isShown());

        home.findViewById(R.id.btn_stay_tuned).performClick();
        // The hint's text is the first child of the first view in the dialog's content frame.
        ViewGroup hint = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(home.getString(R.string.home_coming_soon), ((TextView) hint.getChildAt(0)).getText().toString());
    }

    @Test
    public void listsASavedDraft() throws Exception {
        File video = folder.newFile("clip.mp4");
        Files.copy(getClass().getResourceAsStream("/mobi/alriro/ffplayerlib/mementos/clip.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ClipSequence project = new ClipSequence();
        MediaSource source = new MediaSource();
        source.setPath(video.getPath());
        project.addClip(new MediaClip(source, 0, 10));
        // Clears the current draft so the project below is saved as a new draft, not into one kept
        // from an earlier test.
        ProjectDraftHolder.SetProjectDraft(null);
        // Frames 0 to 10 of the clip make a one-clip project for the drafts tab to list.
        ProjectDraftHolder.SaveMementosToDraft(project, null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        settle(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue("the draft's cell", list.getChildAt(1).findViewById(R.id.item_draft_edit).isShown());
    }

    /** Lets the adapter's worker thread post its result, and lays the list out again. */
    private static void settle(RecyclerView list) throws InterruptedException {
        // Twenty rounds of 50 ms give the worker about 1 s of real time and move the looper clock
        // by the same amount.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        int exactly = View.MeasureSpec.EXACTLY;
        // Re-measures at the list's current size so RecyclerView binds the items posted during the
        // wait.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), exactly), View.MeasureSpec.makeMeasureSpec(list.getHeight(), exactly));
        list.layout(0, 0, list.getWidth(), list.getHeight());
    }
}
