/*
 * Robolectric tests drive VideoManageAty by clicking its views: the media grid, the strip of
 * selected items, and the drafts and my-works fragment pages. They then check what it saves in
 * preferences, which activity it starts and whether it finishes. Each test gets a fresh temporary
 * external storage folder holding two test videos and a PNG, with MediaProvider registered under
 * the media authority, before the activity is built. Loading runs off the main thread, so every
 * check goes through waitFor, which alternates short real sleeps with idling the main looper until
 * a condition holds or 20 seconds pass. The helpers cell, row, page and shown find views by path
 * tag, adapter position or fragment type.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.FindDraftFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.FindMyWorkFragment;

/** The gallery's jobs: pick (and trim) for the editor, pick one video for a tool, the drafts and my-works tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoManageAtyTest {
    /**
     * Each test gets its own folder, so files made in one test never reach another test's gallery.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Parses the VideoItemInfo JSON that the activity passes through intent extras and
     * preferences.
     */
    private final Gson gson = new Gson();
    /**
     * ext stands in for external storage, and the other three are the media files the tests place
     * in it.
     */
    private File ext, videoA, videoB, photo;

    @Before
    public void setUp() throws Exception {
        ext = tmp.newFolder("ext");
        // With external storage pointed at ext, the app only sees files that this test creates.
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // Without a provider under this authority, the MediaStore inserts and queries made here
        // and by the app would have nothing to reach.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        videoA = TestVideos.landscapeWithSound(ext);
        videoB = TestVideos.portraitSilent(ext);
        photo = new File(ext, "photo.png");
        // A blank 40x30 image gives the grid a photo cell next to the two videos.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    @Test
    public void picksTrimRemoveAndRepickAreHandedToTheEditor() throws Exception {
        // an MP3 made by Video to MP3 stands in the video table too (with an audio type): not listed
        File mp3 = new File(ext, "sound.mp3");
        // The bytes are not real audio, because only the media row matters here.
        Files.write(mp3.toPath(), new byte[16]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, mp3.getPath());
        row.put(MediaStore.Video.Media.MIME_TYPE, "audio/mp3");
        // The row sits in the video table but has an audio MIME type, and the grid count of 3
        // below shows it is filtered out.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // setup() takes the activity through create, start and resume, so the grid starts loading.
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // The three cells are videoA, videoB and the photo, and a listed MP3 would make four.
        waitFor(() -> grid.getChildCount() == 3);
        // Picking A, then the photo, then B fixes the order that the preferences are checked
        // against at the end.
        cell(grid, videoA).performClick();
        cell(grid, photo).performClick();
        cell(grid, videoB).performClick();

        // trim A: CuttingVideoActivity comes back with the range, which replaces the pick of A
        cell(grid, videoA).findViewById(R.id.gallery_item_trim).performClick();
        // The trim button starts the cutter for a result rather than a plain start.
        IntentForResult trim = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(CuttingVideoActivity.class.getName(), trim.intent.getComponent().getClassName());
        VideoItemInfo a = gson.fromJson(trim.intent.getStringExtra("gallery_select_video_info_key"), VideoItemInfo.class);
        assertEquals(videoA.getPath(), a.getPath());
        // These values, 5 and 40, must come back as picks[0]'s range.
        a.setStartTime(5);
        a.setEndTime(40);
        // A RESULT_OK carrying the edited JSON replaces A's existing pick in place, so A stays
        // first.
        shadowOf(gallery).receiveResult(trim.intent, Activity.RESULT_OK,
                new Intent().putExtra("gallery_select_video_info_key", gson.toJson(a)));

        // remove B (third in the strip, after the head spacer) and pick it again
        RecyclerView strip = gallery.findViewById(R.id.gallery_selected_recycler);
        // Strip positions are 0 for the spacer, then 1 for A, 2 for the photo and 3 for B.
        waitFor(() -> strip.findViewHolderForAdapterPosition(3) != null);
        strip.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_seleted_del).performClick();
        // The count is the two remaining picks plus two strip items that are not picks.
        waitFor(() -> strip.getAdapter().getItemCount() == 2 + 2);
        // Re-picking appends B at the end again, so the order is back to A, photo, B.
        cell(grid, videoB).performClick();
        // Next writes the picks to preferences and starts the editor.
        gallery.findViewById(R.id.btn_gallery_next).performClick();

        // A count key is saved, then one indexed key per pick, numbered from 0 to count minus one.
        assertEquals(3, PreferencesUtil.getInt(gallery, "Tag", "gallery_video_info_number_key"));
        VideoItemInfo[] picks = new VideoItemInfo[3];
        for (int i = 0; i < 3; i++) {
            picks[i] = gson.fromJson(PreferencesUtil.getString(gallery, "Tag", "gallery_select_video_info_key" + i), VideoItemInfo.class);
        }
        assertEquals(videoA.getPath(), picks[0].getPath());
        assertEquals(5, picks[0].getStartTime());
        assertEquals(40, picks[0].getEndTime());
        assertEquals(photo.getPath(), picks[1].getPath());
        assertEquals(videoB.getPath(), picks[2].getPath());
        // The new pick of B carries no trim, so its end time is 0 and not the clip length.
        assertEquals(0, picks[2].getEndTime());
        assertEquals(VideoActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The gallery closes itself once it has handed the picks to the editor.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aVideoOverAnHourShowsItsHours() throws Exception {
        // the media database gives videoA a length of 65 minutes
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, videoA.getPath());
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // 65 * 60 * 1000 = 3,900,000 ms should read 1:05:00, while a clip under an hour reads
        // mm:ss, as videoB's "00:01" shows.
        row.put(MediaStore.Video.Media.DURATION, 65 * 60 * 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // Still three cells, because this row shares videoA's path and adds no cell of its own.
        waitFor(() -> grid.getChildCount() == 3);
        // The time label uses the duration from the media row, not the file's own length.
        assertEquals("1:05:00", ((TextView) cell(grid, videoA).findViewById(R.id.gallery_item_time)).getText().toString());
        assertEquals("00:01", ((TextView) cell(grid, videoB).findViewById(R.id.gallery_item_time)).getText().toString());
    }

    @Test
    public void singlePickListsVideosOnlyAndReturnsTheOneForTheTool() throws Exception {
        // gallery_type_key 2 selects the mode that picks one video for a tool.
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class,
                new Intent().putExtra("gallery_type_key", 2)).setup().get();
        gallery.findViewById(R.id.linear_video_manage_video1).performClick(); // threw IndexOutOfBounds (one page only)
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // Only the two videos are listed in this mode, and the photo is left out.
        waitFor(() -> grid.getChildCount() == 2);
        // A single tap both picks and returns, with no next button.
        cell(grid, videoB).performClick();

        // The choice is read from preferences rather than from the result intent, under the key
        // that VideoToMP3ActivityTest also seeds.
        VideoItemInfo one = gson.fromJson(PreferencesUtil.getString(gallery, "Tag", "add_one_video_info_key"), VideoItemInfo.class);
        assertEquals(videoB.getPath(), one.getPath());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void draftsTabOpensOneAndDeletesOneThenSeveral() throws Exception {
        for (int i = 0; i < 3; i++) {
            // The current draft is cleared before each save, so the three saves show up as three
            // rows.
            ProjectDraftHolder.SetProjectDraft(null);
            ClipSequence project = new ClipSequence();
            MediaSource source = new MediaSource();
            source.setPath(videoA.getPath());
            project.addClip(new MediaClip(source, 0, source.getLength()));
            ProjectDraftHolder.SaveMementosToDraft(project, null);
            Thread.sleep(5);
        }
        // Clearing the holder before the gallery opens lets the identity check below prove that
        // the edit button set it.
        ProjectDraftHolder.SetProjectDraft(null);
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class).setup().get();
        // The second tab shows FindDraftFragment.
        gallery.findViewById(R.id.linear_video_manage_video2).performClick();
        View page = page(gallery, FindDraftFragment.class);
        RecyclerView list = page.findViewById(R.id.draft_recycview);
        waitFor(() -> list.getChildCount() == 3);
        ProjectDraftManager drafts = ProjectDraftManager.getInstance();

        row(list, 0).findViewById(R.id.btn_draft_edit).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(4, edit.getIntExtra("project_type_key", 0));
        // Identity (==) is checked, not equality: the holder must get the manager's own draft 0
        // object.
        assertTrue(ProjectDraftHolder.GetProjectDraft() == drafts.getDraft(0));

        // Tapping a row shows its delete icon, and confirming the dialog removes that one draft,
        // taking the count from 3 to 2.
        row(list, 1).findViewById(R.id.layout).performClick();
        waitFor(() -> shown(list, 1, R.id.img_del));
        row(list, 1).findViewById(R.id.img_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals(2, drafts.getCount());

        // A long press on row 0 followed by a tap on row 1 marks both rows, so the page-level
        // delete removes the two remaining drafts.
        row(list, 0).findViewById(R.id.layout).performLongClick();
        waitFor(() -> list.getChildCount() == 2);
        row(list, 1).findViewById(R.id.layout).performClick();
        page.findViewById(R.id.del_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals(0, drafts.getCount());
        // With no drafts left, the page shows its empty-state layout.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_video_text_layout).getVisibility());
    }

    @Test
    public void myWorksTabListsExportsAndDeletesOne() throws Exception {
        // Files in the app's root path are what the my-works page lists.
        File root = new File(SysConfig.getRootPath());
        root.mkdirs();
        File work1 = new File(root, "VID_1.mp4");
        File work2 = new File(root, "VID_2.mp4");
        Files.copy(videoA.toPath(), work1.toPath());
        Files.copy(videoB.toPath(), work2.toPath());
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class).setup().get();
        // The third tab shows FindMyWorkFragment, which reuses the draft_recycview list id.
        gallery.findViewById(R.id.linear_video_manage_video3).performClick();
        View page = page(gallery, FindMyWorkFragment.class);
        RecyclerView list = page.findViewById(R.id.draft_recycview);
        waitFor(() -> list.getChildCount() == 2);

        row(list, 0).findViewById(R.id.layout).performClick();
        waitFor(() -> shown(list, 0, R.id.img_del));
        row(list, 0).findViewById(R.id.img_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // Row order is not assumed, so the test only checks that exactly one of the two files
        // remains.
        assertFalse(work1.exists() && work2.exists());
        assertTrue(work1.exists() || work2.exists());
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails if that page
     * was never created.
     */
    private static View page(VideoManageAty gallery, Class<? extends Fragment> type) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // The holder can be missing until layout runs, so the helper waits for it before
        // returning.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // isShown needs the view and all its ancestors to be visible, and a null holder simply
        // counts as not shown.
        return holder != null && holder.itemView.findViewById(id).isShown();
    }

    /** The grid cell showing file f (the cell carries its path as tag). */
    private static View cell(RecyclerView grid, File f) {
        // Only attached children are searched, so the cell must be laid out, which the fixed
        // 360x640dp screen allows for these few items.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (f.getPath().equals(grid.getChildAt(i).getTag())) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell for " + f);
    }

    /** Lets the app's threads and the main looper run until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time for background threads, then advances the main
        // looper by 20 ms, for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The test fails with "timed out" instead of hanging when the condition never comes
            // true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
