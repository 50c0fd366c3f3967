/*
 * Exercises saving, finding, reopening, changing and undoing project drafts. setUp copies a
 * clip.mp4 test resource into the cache directory and clears the current draft, so each test
 * starts with none. The first test saves a one-clip project, finds it through ProjectDraftManager
 * and restores it into a new ClipSequence. It then saves a change to the same draft, undoes it and
 * checks the undo position after a rescan. The second test adds an unreadable draft file and
 * deletes the video, so that one draft reads as damaged and the other's memento as invalid.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProjectDraftTest {

    private Context context;
    private File video;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PlayerSettings.context = context;
        // With no current draft set, the first SaveMementosToDraft of a test is expected to start
        // a new draft; the counts asserted below rely on this.
        ProjectDraftHolder.SetProjectDraft(null);
        video = new File(context.getCacheDir(), "clip.mp4");
        // getResourceAsStream resolves "clip.mp4" beside this class's package in the test
        // resources; if it is absent, in is null and the first read throws NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("clip.mp4"); OutputStream out = new FileOutputStream(video)) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read reports end of stream (-1).
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    @Test
    public void draftIsSavedReopenedChangedAndUndone() throws Exception {
        ClipSequence project = new ClipSequence();
        MediaSource source = new MediaSource();
        source.setPath(video.getPath());
        // The clip spans frames 2 to 15; both ends are checked again after the restore.
        project.addClip(new MediaClip(source, 2, 15));
        ColorBackgroundRes background = new ColorBackgroundRes();
        background.setColor(0xFF00FF00);
        project.setBackgroundRes(background);
        project.setAspectRatio(1f);
        ProjectDraftHolder.SaveMementosToDraft(project, null);

        ProjectDraftManager manager = ProjectDraftManager.getInstance();
        // Rescans the stored drafts; exactly one is expected, the one just saved.
        manager.searchNativeDrafts();
        assertEquals(1, manager.getCount());
        ProjectDraft draft = manager.getDraft(0);
        assertFalse(draft.checkDamage());
        assertTrue(draft.getNowMemento().checkValid());
        assertEquals(video.getPath(), draft.getNowMemento().firstVideoPath());
        ClipSequence reopened = new ClipSequence();
        draft.getNowMemento().restoreTo(reopened, context);
        MediaClip clip = reopened.getClips().get(0);
        assertEquals(2, clip.getStartFrame());
        assertEquals(15, clip.getEndFrame());
        assertEquals(0xFF00FF00, ((ColorBackgroundRes) reopened.getBackgroundRes()).getColor());

        // With the reopened draft made current, the next save adds a second state to it instead of
        // creating another draft: the count becomes 2 and the current index 2, so state indices
        // start at 1.
        ProjectDraftHolder.SetProjectDraft(draft);
        clip.setSpeed(2f);
        reopened.setAspectRatio(0.5625f);
        ProjectDraftHolder.SaveMementosToDraft(reopened, null);
        assertEquals(2, draft.getDraftCount());
        assertEquals(2, draft.getNowDraftIndex());

        // undo gives back the earlier state; restoring it must bring back aspect ratio 1 and speed
        // 1, the values from before the second save.
        draft.undo().restoreTo(reopened, context);
        assertEquals(1f, reopened.getAspectRatio(), 0);
        assertEquals(1f, reopened.getClips().get(0).getSpeed(), 0);
        // A fresh scan reads the draft again and expects the current index 1 with both states
        // kept, so the undo position is part of the stored draft.
        manager.searchNativeDrafts();
        assertEquals(1, manager.getDraft(0).getNowDraftIndex());
        assertEquals(2, manager.getDraft(0).getDraftCount());

        // a change after an undo drops the undone state
        ProjectDraftHolder.SaveMementosToDraft(reopened, null);
        // The count stays at 2 because the undone state was replaced by the new one, and redo
        // returns null since no state lies beyond it.
        assertEquals(2, draft.getDraftCount());
        assertNull(draft.redo());
    }

    @Test
    public void unreadableDraftIsDamagedAndMissingSourceInvalid() throws Exception {
        ClipSequence project = new ClipSequence();
        MediaSource source = new MediaSource();
        source.setPath(video.getPath());
        project.addClip(new MediaClip(source, 0, 10));
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        // Writes text that is not a draft as "1.draft" in the drafts directory; the scan below
        // expects it as a second draft, next to the one saved above.
        File dir = new File(context.getFilesDir(), "drafts");
        try (OutputStream out = new FileOutputStream(new File(dir, "1.draft"))) {
            out.write("not a draft".getBytes());
        }
        // Deleting the video leaves the saved draft pointing to a missing source.
        video.delete();

        ProjectDraftManager manager = ProjectDraftManager.getInstance();
        manager.searchNativeDrafts();
        assertEquals(2, manager.getCount());
        // The scan order is not assumed: damaged is the index of the damaged draft, and the other
        // one must read fine yet fail checkValid.
        int damaged = manager.getDraft(0).checkDamage() ? 0 : 1;
        assertTrue(manager.getDraft(damaged).checkDamage());
        assertFalse(manager.getDraft(1 - damaged).getNowMemento().checkValid());
    }
}
