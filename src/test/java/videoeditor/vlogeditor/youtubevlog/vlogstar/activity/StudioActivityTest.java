/*
 * Checks the saved-videos screen: which files it lists, and what the three buttons on a grid cell
 * do. One clip is made in the app's root folder and a second in the bare temporary root, so a
 * count of exactly one proves that only the app folder is listed. The play and share intents are
 * compared with each other, so both must carry the same URI, and the delete must remove the file
 * and empty the grid.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.run;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.useExternalStorage;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;

import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** The saved videos. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsSharesAndDeletesASavedVideo() throws Exception {
        useExternalStorage(tmp.getRoot());
        File dir = new File(SysConfig.getRootPath());
        // The folder is created first because the video is written into it, and it may not exist
        // yet on a fresh storage root.
        dir.mkdirs();
        File saved = TestVideos.landscapeWithSound(dir);
        TestVideos.landscapeWithSound(tmp.getRoot()); // not the app's: not listed

        StudioActivity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The adapter is set and the cell bound asynchronously, so the check polls for up to 10 s;
        // one cell for two files on disk is the listing rule under test.
        assertTrue(run(() -> grid.getAdapter() != null && grid.getChildCount() == 1, 10000));
        View cell = grid.getChildAt(0);

        cell.findViewById(R.id.item_studio_s_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Only the file name is compared, so the check holds whatever scheme and path the URI
        // uses.
        assertEquals(saved.getName(), play.getData().getLastPathSegment());

        cell.findViewById(R.id.item_studio_s_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent's stream extra must equal the URI that play used.
        assertEquals(play.getData(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        cell.findViewById(R.id.item_studio_s_del).performClick();
        // Deleting removes the cell, the file on disk, and brings up the empty-list text once
        // nothing is left.
        assertTrue(run(() -> grid.getChildCount() == 0, 5000));
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.studio_no_file_text).getVisibility());
    }
}
