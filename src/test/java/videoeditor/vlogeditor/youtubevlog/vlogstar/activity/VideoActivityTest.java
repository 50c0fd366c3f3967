/*
 * Drives the main editor through its timeline, per-clip toolbars, dialogs and export. It opens on
 * three clips passed in as gallery preferences: a 2 s video, the same video cut to frames 0 to 25,
 * and a still photo made by ffmpeg. setUp builds a fresh activity; start builds one from any
 * intent and re-reads the project field, so tests that leave and come back check the new editor.
 * Most tests end by reading the static draft holder's count: one for the opening state plus one
 * per recorded change.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.run;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.useExternalStorage;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.CpuSource;
import mobi.alriro.ffplayerlib.core.MediaInfo;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.thumbnail.ShadowFFmpegRetriever;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PrefUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.FilterItemMananger;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoProgressView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.PartAdapter;

/**
 * The editor, opened on what the gallery hands over: a 2 s video, the same video trimmed to
 * its first second (frames 0-25), and a photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private File video;
    private VideoActivity activity;
    /**
     * Only start sets this field, so it always belongs to the activity most recently built.
     */
    private ClipSequence project;

    @Before
    public void setUp() throws Exception {
        ShadowFFmpegRetriever.initNativeBuffers();
        useExternalStorage(tmp.getRoot());
        video = TestVideos.landscapeWithSound(tmp.getRoot());
        File photo = new File(tmp.getRoot(), "photo.jpg");
        // A 240x320 yellow still from ffmpeg; waitFor makes sure the file is written before the
        // editor opens it.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=yellow:s=240x320", "-frames:v", "1",
                photo.getPath()).start().waitFor();
        // The draft holder is static; clearing it stops an earlier test's draft from being
        // restored.
        ProjectDraftHolder.SetProjectDraft(null);
        // The second entry's startTime and endTime are frame numbers, so it keeps 25 of the clip's
        // 50 frames, 1 s.
        handOver("{\"path\":\"" + video + "\"}", "{\"path\":\"" + video + "\",\"startTime\":0,\"endTime\":25}",
                "{\"path\":\"" + photo + "\"}");
        activity = start(new Intent());
    }

    /**
     * Any test that rebuilds the editor must go through this method, so that project follows the
     * new activity.
     */
    private VideoActivity start(Intent intent) {
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        project = ReflectionHelpers.getField(a, "project");
        return a;
    }

    /** What the gallery writes for the editor. */
    private void handOver(String... infos) {
        // The count is written first; the editor reads keys 0 up to count − 1, so a shorter
        // hand-over ignores any higher keys left from before.
        PrefUtil.putInt(app, "Tag", "gallery_video_info_number_key", infos.length);
        for (int i = 0; i < infos.length; i++) PrefUtil.putString(app, "Tag", "gallery_select_video_info_key" + i, infos[i]);
    }

    private RecyclerView timeline() {
        return activity.findViewById(R.id.video_progress_view).findViewById(R.id.recycler_view);
    }

    private PartAdapter.PartHolder clipOnTimeline(int i) {
        // The adapter holds one item before the first clip, hence i + 1; scrolling there makes the
        // holder exist.
        timeline().scrollToPosition(i + 1);
        // a layout pass (frames are 16 ms apart)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (PartAdapter.PartHolder) timeline().findViewHolderForAdapterPosition(i + 1);
    }

    /** Taps clip i (not selected) on the timeline and then item id of the popup it opens. */
    private void popup(int i, int id) {
        clipOnTimeline(i).image.performClick();
        // The popup is the latest dialog, so the item is looked up there, not in the activity.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** "Edit" of clip i: its toolbar opens. */
    private void editClip(int i) {
        popup(i, R.id.btn_edit);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Row i of the list with that id in the bottom panel. */
    private void tapRow(int listId, int i) {
        // Idling lays the list out so the holder exists; the list is looked up inside the bottom
        // panel because other views share its id.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.bottom_layout).findViewById(listId))
                .findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, so each call stands alone; x and y are local to
        // v, as the event goes to v itself.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, where the editor applies the value, so it
        // is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private int saved() {
        return ProjectDraftHolder.GetProjectDraft().getDraftCount();
    }

    @Test
    public void opensThePickedClipsPlaysAndScrubs() throws Exception {
        // 2 s + 1 s + 3 s for the photo makes 6 s, shown as 00:06; the photo has a CPU source and
        // no video frames.
        assertEquals(3, project.getClipCount());
        assertEquals(25, project.getClip(1).getFrameCount());
        assertTrue(project.getClip(2).getSource() instanceof CpuSource);
        assertEquals(3000, project.getClip(2).getDuration(), 1);
        assertEquals("00:06", text(R.id.txt_total_time));
        assertNotNull(project.getBackgroundRes());
        assertSame(activity.getPlayView(), activity.findViewById(R.id.video_play_view));
        // One draft already: the opening state is saved as the editor opens.
        assertEquals(1, saved());
        // it plays at once; the time moves on
        assertTrue(run(() -> !text(R.id.txt_now_time).equals("00:00"), 10000));
        tap(R.id.btn_video_play);
        // Tapping play during playback pauses it, and the label goes back to the play string.
        assertTrue(run(() -> text(R.id.btn_video_play).equals(activity.getString(R.string.play)), 2000));
        // a finger on the timeline and a scroll one clip on show the time there
        RecyclerView list = timeline();
        // The down makes the scroll count as a user's; −10000 px stops at the start, then 166 + 20
        // dp moves to the 00:02 mark.
        touch(list, MotionEvent.ACTION_DOWN, 10, 10);
        list.scrollBy(-10000, 0);
        list.scrollBy(DensityUtil.dip2px(activity, 166 + 20), 0);
        assertEquals("00:02", text(R.id.txt_now_time));
    }

    @Test
    public void editsAVideoClip() throws Exception {
        editClip(0);
        MediaClip clip = project.getClip(0);
        // speed: the speed bar's far right is 4x
        tap(R.id.btn_speed);
        View bar = activity.findViewById(R.id.variableSpeedBar);
        // 300 px to the right of the screen centre lies past the bar's far end, so it clamps at
        // 4x; at 4x the first clip lasts 0.5 s, so the total of 4.5 s is shown as 00:04.
        float right = DensityUtil.getScreenWidth(activity) / 2f + 300;
        touch(bar, MotionEvent.ACTION_DOWN, right, 5);
        touch(bar, MotionEvent.ACTION_MOVE, right, 5);
        touch(bar, MotionEvent.ACTION_UP, right, 5);
        assertEquals(4f, clip.getSpeed(), 0);
        assertEquals("00:04", text(R.id.txt_total_time));
        // clip is fetched again after the undo, which may put a different object at index 0; the
        // speed and the 6 s total come back.
        tap(R.id.btn_video_undo);
        clip = project.getClip(0);
        assertEquals(1f, clip.getSpeed(), 0);
        assertEquals("00:06", text(R.id.txt_total_time));
        assertEquals(1, ProjectDraftHolder.GetProjectDraft().getNowDraftIndex());

        editClip(0);
        tap(R.id.btn_rotate);
        tap(R.id.btn_mirror);
        tap(R.id.btn_flip);
        // One tap each: rotation steps to 90 degrees, and mirror and flip turn on.
        assertEquals(90, clip.getRotate());
        assertTrue(clip.isMirror() && clip.isFlip());
        tap(R.id.btn_copy);
        assertEquals(4, project.getClipCount());
        // split at the play position, which lies in the first clip
        tap(R.id.btn_trim);
        tap(R.id.btn_tram);
        assertEquals(5, project.getClipCount());
        assertEquals(50, project.getClip(0).getFrameCount() + project.getClip(1).getFrameCount());
        // Hide closes the toolbar so the next tap on clip 0 opens its popup, whose delete takes
        // the clip count back to four.
        tap(R.id.btn_hide);
        popup(0, R.id.btn_del);
        assertEquals(4, project.getClipCount());
        // the opening state and the six changes since the undo
        assertEquals(7, saved());
    }

    @Test
    public void reordersByLongPressAndDrag() throws Exception {
        tap(R.id.btn_video_play);
        assertTrue(run(() -> text(R.id.btn_video_play).equals(activity.getString(R.string.play)), 2000));
        // once the thumbnails are drawn (their arrival rebinds the list, which would end a drag)
        VideoProgressView timeline = activity.findViewById(R.id.video_progress_view);
        assertTrue(run(() -> timeline.getPartShowList().stream().allMatch(h -> h.getThumbBitmap() != null), 10000));
        MediaClip first = project.getClip(0);
        RecyclerView list = timeline();
        PartAdapter.PartHolder holder = clipOnTimeline(0);
        // the clip at the left edge, so that the drag to the next one does not reach the edge (no auto-scroll)
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        // Idling applies the scroll, so the holder's position is final before x is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // x is the clip's centre in the list's coordinates, since touch sends events straight to
        // the list.
        float x = holder.itemView.getX() + holder.itemView.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, 20);
        // The long click starts the drag; moves in 20 px steps, with 20 ms of looper time between
        // them, carry the clip 1.1 of its width, past the centre of the next clip.
        holder.image.performLongClick();
        for (int dx = 20; dx <= holder.itemView.getWidth() * 1.1; dx += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(list, MotionEvent.ACTION_MOVE, x + dx, 20);
        }
        touch(list, MotionEvent.ACTION_UP, x + holder.itemView.getWidth() * 1.1f, 20);
        // The first clip now sits at index 1, and the move is one recorded change.
        assertSame(first, project.getClip(1));
        assertEquals(2, saved());
    }

    @Test
    public void reversesAClip() throws Exception {
        editClip(0);
        tap(R.id.btn_reversed);
        tapInDialog(R.id.dialog_custom_confirm);
        // Reversing runs in the background and swaps the clip's source for a file whose path
        // contains REV_; the poll allows 30 s.
        assertTrue(run(() -> project.getClip(0).getSource().getPath().contains("REV_"), 30000));
        // the 2 s video, red then blue, runs backwards
        File reversed = new File(project.getClip(0).getSource().getPath());
        // The frame count must stay at 50 within one; the original ends blue, so blue at 0.2 s and
        // red at 1.6 s show the file runs backwards.
        assertEquals(50, project.getClip(0).getFrameCount(), 1);
        assertEquals(0x0000ff, TestVideos.colorAt(reversed, 0.2));
        assertEquals(0xff0000, TestVideos.colorAt(reversed, 1.6));
        assertEquals(2, saved());
    }

    @Test
    public void aReverseThatCannotBeWrittenClosesItsDialog() throws Exception {
        // rootDirName is static, so it is put back in finally; otherwise later tests would keep
        // the path that cannot be created.
        String root = PlayerSettings.rootDirName;
        PlayerSettings.rootDirName = "photo.jpg/out"; // a folder that cannot be made
        try {
            editClip(0);
            tap(R.id.btn_reversed);
            tapInDialog(R.id.dialog_custom_confirm);
            // A failed write must close the dialog and leave the project's reverse status at NONE.
            assertTrue(run(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
            assertEquals(VideoReverse.ReverseStatus.NONE, project.getReverseStatus());
        } finally {
            PlayerSettings.rootDirName = root;
        }
    }

    @Test
    public void putsATransitionBeforeAClip() {
        editClip(0);
        // The copy gives two 2 s clips side by side, and hide closes the toolbar.
        tap(R.id.btn_copy);
        tap(R.id.btn_hide);
        // the slot before the copy (both clips 2 s long)
        clipOnTimeline(1).transButton.performClick();
        tapRow(R.id.recycler_view, 1);
        assertNotNull(project.getClip(1).getTransition());
        assertSame(project.getClip(1).getTransition(), project.getClip(0).getTransitionOut());
        tap(R.id.btn_hide);
        // Copy and transition: two changes after the opening state.
        assertEquals(3, saved());
    }

    @Test
    public void editsAPhoto() throws Exception {
        MediaClip photo = project.getClip(2);
        editClip(2);
        tap(R.id.btn_anim);
        tapRow(R.id.recycler_view, 1);
        // Row 1 of the animation list gives the photo an animation.
        assertTrue(photo.hasPhotoAnim());
        tap(R.id.btn_back);
        // 3-axis crop: the bar starts on the rotation about z (-30..30 degrees)
        tap(R.id.btn_rotate);
        // Progress 1000 puts the rotation at the top of its range, 30 degrees.
        slide((SeekBar) activity.findViewById(R.id.seek_bar), 1000);
        assertEquals(30f, photo.getRotateZ(), 0.01);
        tap(R.id.fl_adjust_done);
        tap(R.id.btn_adjust);
        slide((SeekBar) activity.findViewById(R.id.seek_bar), 800);
        // Brightness keeps the raw progress, 800, and adjusting also gives the clip params a
        // filter.
        assertEquals(800, photo.getClipParams().getBrightness());
        assertNotNull(photo.getClipParams().getFilter());
        tap(R.id.fl_adjust_done);
        // its length: 5 s on the time bar (seconds from 1)
        tap(R.id.btn_time);
        // Progress 4 is 5 s, so the photo goes from 3 s to 5 s and the total from 6 s to 8 s.
        slide((SeekBar) activity.findViewById(R.id.seek_bar), 4);
        assertEquals(5000, photo.getDuration(), 1);
        assertEquals("00:08", text(R.id.txt_total_time));
        // Animation, rotation, adjustment and length make four changes, plus the opening state.
        assertEquals(5, saved());
        // the draft keeps them
        ClipSequence copy = new ClipSequence();
        // restoreTo fills an empty ClipSequence from the current memento, showing the draft holds
        // each edit, not only the live project.
        ProjectDraftHolder.GetProjectDraft().getNowMemento().restoreTo(copy, activity);
        assertEquals(30f, copy.getClip(2).getRotateZ(), 0.01);
        assertTrue(copy.getClip(2).hasPhotoAnim());
        assertEquals(800, copy.getClip(2).getClipParams().getBrightness());
        assertEquals(5000, copy.getClip(2).getDuration(), 1);
    }

    @Test
    public void mutesTheClipsSound() throws Exception {
        // the first clip's slot
        clipOnTimeline(0).transButton.performClick();
        // The button before clip 0 sets the source volume of every clip to 0, as one recorded
        // change that the draft also keeps.
        for (MediaClip clip : project.getClips()) assertEquals(0f, clip.getSource().getVolume(), 0);
        assertEquals(2, saved());
        ClipSequence copy = new ClipSequence();
        ProjectDraftHolder.GetProjectDraft().getNowMemento().restoreTo(copy, activity);
        assertEquals(0f, copy.getClip(0).getSource().getVolume(), 0);
    }

    @Test
    public void filtersAndCanvas() throws Exception {
        // 1:1 followed by confirm in the size dialog sets the aspect ratio to 1.
        tapInDialog(R.id.btn_video_size_1b1);
        tapInDialog(R.id.btn_video_size_confirm);
        assertEquals(1f, project.getAspectRatio(), 0);
        tap(R.id.btn_filter);
        tapRow(R.id.filter_list, 2);
        FilterRes res = (FilterRes) FilterItemMananger.getInstance(activity).getRes(2);
        // Filter row 2 corresponds to resource 2 of the filter manager and is applied to every
        // clip.
        for (MediaClip clip : project.getClips()) assertEquals(res.getGpuFilterType(), clip.getClipParams().getFilterType());
        // Back closes the filter panel before the background button is tapped.
        activity.onBackPressed();
        tap(R.id.btn_background);
        // the two ratios of the clips, then 1:1, 4:5, 16:9 and 9:16
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.bottom_layout).findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.image).performClick();
        // Positions 0 and 1 are the clips' ratios, 2 is 1:1, 3 is 4:5, so position 4 is 16:9.
        assertEquals(16f / 9, project.getAspectRatio(), 0.01);
        tap(R.id.ll_bg);
        // the colour grid
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.bottom_layout).findViewById(R.id.recycler_view))
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.icon_img_circle).performClick();
        // The chosen background resource is kept, so identity can show that the colour picked next
        // replaces it.
        Object grey = project.getBackgroundRes();
        tap(R.id.btn_back);
        tap(R.id.btn_video_background);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.recycler_color)).findViewHolderForAdapterPosition(3)
                .itemView.findViewById(R.id.img_color).performClick();
        assertNotSame(grey, project.getBackgroundRes());
        // Ratio, filter, canvas ratio, grid colour and video background: five changes plus the
        // opening state.
        assertEquals(6, saved());
        // the drafts tab finds the draft with the filter
        assertTrue(SysConfig.DRAFT_IS_REF);
        // With DRAFT_IS_REF set, the drafts are searched on storage; draft 0, restored into a
        // fresh sequence, must keep the filter type.
        ProjectDraftManager.getInstance().searchNativeDrafts();
        ClipSequence copy = new ClipSequence();
        ProjectDraftManager.getInstance().getDraft(0).getNowMemento().restoreTo(copy, activity);
        assertEquals(res.getGpuFilterType(), copy.getClip(0).getClipParams().getFilterType());
    }

    @Test
    public void exportsThenComesBackToTheProject() throws Exception {
        tap(R.id.btn_video_export);
        // the clips are 240 pixels high: no 640P and up
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_480p).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_640p).getVisibility());
        // under the smallest resolution, the smallest is chosen
        assertEquals(MediaInfo.DPI_320, project.getVideoDpi());
        // Export starts the share screen with the edit-video coding type, passes the project
        // through ShareActivity's static field, and finishes the editor.
        tapInDialog(R.id.btn_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(ShareActivity.CODING_TYPE_EDIT_VIDEO, share.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
        assertSame(project, ShareActivity.videoProject);
        assertTrue(activity.isFinishing());
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen encodes the video, with up to 120 s allowed; the file must last the
        // project's 6 s within 0.3 s.
        assertTrue(run(() -> shareActivity.findViewById(R.id.share_content_layout).getVisibility() == View.VISIBLE, 120000));
        assertEquals(6, TestVideos.durationSeconds(new File(project.getOutputPath())), 0.3);
        // The gallery button starts the editor again; start rebuilds it, and the new editor holds
        // a different project with the same three clips.
        shareActivity.findViewById(R.id.gallery_bark).performClick();
        ClipSequence before = project;
        activity = start(shadowOf(shareActivity).getNextStartedActivity());
        assertNotSame(before, project);
        assertEquals(3, project.getClipCount());
    }

    @Test
    public void addsClipsThenLeaves() throws Exception {
        RecyclerView list = timeline();
        // The add button sits in the item before the last one; scrolling there and idling binds
        // that item.
        list.scrollToPosition(list.getAdapter().getItemCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView
                .findViewById(R.id.btn_add_video).performClick();
        // Adding opens the gallery screen and finishes the editor.
        assertEquals(VideoManageAty.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The new hand-over holds one video; the rebuilt editor has four clips and a second draft.
        handOver("{\"path\":\"" + video + "\"}");
        activity = start(new Intent());
        assertEquals(4, project.getClipCount());
        assertEquals(2, saved());
        // Back asks for confirmation; after OK the editor finishes and the static draft holder is
        // cleared.
        activity.onBackPressed();
        tapInDialog(R.id.btn_exit_ok);
        assertTrue(activity.isFinishing());
        assertNull(ProjectDraftHolder.GetProjectDraft());
    }
}
