/*
 * Exercises the editor's add-on panels on one generated landscape clip by dispatching touch events
 * through the window's decor view instead of calling listeners. setUp passes the clip in through
 * preferences, waits for the first playback to end and scrolls the timeline back to its start, so
 * each test begins at 0 s. The helpers run the shared main looper for 100 ms around each action,
 * so layouts, posted runnables and dialogs settle. The project is read once by reflection, and the
 * tests check its stickers, effects, audio groups and watermark directly.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.run;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.useExternalStorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.RecordCallback;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.thumbnail.ShadowFFmpegRetriever;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.resource.WBRes;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StickerSwap;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.ImageTouchSticker;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.StickerPagerAdapter;

/**
 * The editor's second panels on a 2 s video with a 440 Hz tone: stickers, DIY
 * stickers, text, effects, music and the watermark, driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityPanelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private VideoActivity activity;
    /**
     * The activity's own project object, read by reflection, so assertions see each change the
     * panels make without going through the UI.
     */
    private ClipSequence project;

    @Before
    public void setUp() throws Exception {
        // The retriever's native buffers are set up before the activity is built and can ask for
        // thumbnails.
        ShadowFFmpegRetriever.initNativeBuffers();
        useExternalStorage(tmp.getRoot());
        File video = TestVideos.landscapeWithSound(tmp.getRoot());
        // The draft holder is static, so it is cleared here; otherwise a draft from an earlier
        // test would carry into this editor.
        ProjectDraftHolder.SetProjectDraft(null);
        // The editor reads a count, then one JSON entry per index, with the suffix 0 for the
        // first.
        PrefUtil.putInt(app, "Tag", "gallery_video_info_number_key", 1);
        PrefUtil.putString(app, "Tag", "gallery_select_video_info_key0", "{\"path\":\"" + video + "\"}");
        activity = Robolectric.buildActivity(VideoActivity.class, new Intent()).setup().get();
        project = ReflectionHelpers.getField(activity, "project");
        // let the first play run out, then stand at 0 s
        assertTrue(run(() -> activity.getString(R.string.play).equals(
                ((android.widget.TextView) activity.findViewById(R.id.btn_video_play)).getText().toString()), 15000));
        // -10000 px is far more than the timeline's width, so the scroll stops at its start
        // whatever that width is; the down and up around it frame the scroll as a finger's.
        RecyclerView timeline = activity.findViewById(R.id.video_progress_view).findViewById(R.id.recycler_view);
        long t = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeline.scrollBy(-10000, 0);
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // A condition that never holds makes run use its whole 500 ms, giving the player time to
        // settle on the new position.
        run(() -> false, 500);
    }

    @Test
    public void stickerIsPlacedMovedTimedAndDeleted() throws Exception {
        // tap finds the topmost shown view with that id, because the panel repeats ids that the
        // editor also uses; the first row of the current page adds a sticker.
        tap(R.id.btn_sticker);
        row(currentPage(), 0).performClick();
        tap(R.id.long_touch_hint);
        ImageTouchSticker sticker = (ImageTouchSticker) project.getStickers().get(0);
        // A new sticker spans the whole 2 s clip, 0 to 2000 ms.
        assertEquals(0, sticker.getStartTime());
        assertEquals(2000, sticker.getEndTime());
        View canvas = activity.findViewById(R.id.draw_sticker_view);
        // From the canvas centre to its quarter point: point 0 of the sticker must follow the
        // finger to within 2 px.
        drag(canvas, 0.5f, 0.5f, 0.25f, 0.25f, 0);
        PointF at = sticker.getPointLocation(0);
        assertEquals(canvas.getWidth() * 0.25f, at.x, 2);
        assertEquals(canvas.getHeight() * 0.25f, at.y, 2);
        // the end handle from the right end to the middle: 1 s
        drag(activity.findViewById(R.id.sticker_time_control), 0.99f, 0.5f, 0.5f, 0.5f, 0);
        // The drag from 0.99 to 0.5 of the control's width moves the end over half of the 2 s, so
        // about 1000 ms; 60 ms of slack absorbs the 20 ms event steps.
        assertEquals(1000, sticker.getEndTime(), 60);
        tap(R.id.sticker_delete);
        assertTrue(project.getStickers().isEmpty());
    }

    @Test
    public void diyStickerIsMadeFromAPhotoAndPlaced() throws Exception {
        tap(R.id.btn_sticker);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the sticker pager holds the DIY row; idling lets the pager lay the page out
        // before currentPage reads it.
        idle();
        row(currentPage(), 0).findViewById(R.id.FrameLayout1).performClick();
        // The DIY item first starts a photo pick for a result; answering it with a file URI makes
        // the editor start the cutout screen, with that URI as a string extra.
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///photo.png")));
        Intent cutout = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CutoutActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals("file:///photo.png", cutout.getStringExtra("uri"));
        // what CutoutActivity hands back (its own test makes the PNG)
        ImgStickerRes made = new ImgStickerRes();
        made.setContext(app);
        made.setImageType(WBRes.LocationType.ASSERT);
        made.setIconType(WBRes.LocationType.ASSERT);
        made.setImageFileName("shape/icon/heart.png");
        made.setIconFileName("shape/icon/heart.png");
        made.setShowWidth(200);
        // The made sticker is placed in StickerSwap.resList before the cutout result is delivered,
        // so it is there when the result comes in; an asset image means no file has to be written.
        StickerSwap.resList = Collections.singletonList(made);
        shadow.receiveResult(cutout, CutoutActivity.DIY_STICKER_RESULT, null);
        idle();
        // The new sticker appears as row 1 of the current page, and tapping its icon adds a
        // sticker whose source path is the asset name set above.
        row(currentPage(), 1).findViewById(R.id.fl_icon).performClick();
        assertEquals("shape/icon/heart.png", ReflectionHelpers.getField(project.getStickers().get(0), "srcFilePath"));
    }

    @Test
    public void textIsTypedStyledTimedAndEditedAgain() throws Exception {
        tap(R.id.btn_text);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Hello");
        // OK in the text dialog adds a text sticker with the typed text, and shows its border.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        AnimTextEnhanceSticker text = (AnimTextEnhanceSticker) project.getStickers().get(0);
        assertEquals("Hello", text.getCharSequence().toString());
        assertTrue(text.isShowBorder());
        tap(R.id.long_touch_hint);
        tap(R.id.bottom_typeface);
        // The typeface list is the first child of the style frame; row 1 applies font 1 of
        // InstaTextView's list, which is checked by identity.
        RecyclerView fonts = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.text_style_fl)).getChildAt(0);
        row(fonts, 1).performClick();
        assertSame(InstaTextView.getTfList().get(1), text.getTypeface());
        tap(R.id.bottom_back);
        // Dragging the start handle from the left edge to the middle puts the start near 1000 ms
        // of the 2 s.
        drag(activity.findViewById(R.id.sticker_time_control), 0.01f, 0.5f, 0.5f, 0.5f, 0);
        assertEquals(1000, text.getStartTime(), 60);
        // Edit on the sticker, then the keyboard tab, reopens the dialog for the same sticker; a
        // count of one shows that the new text replaced the old one rather than adding a sticker.
        tap(R.id.sticker_edit);
        tap(R.id.bottom_key);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Hi there");
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        assertEquals("Hi there", text.getCharSequence().toString());
        assertEquals(1, project.getStickers().size());
    }

    @Test
    public void effectIsHeldWhilePlayingAndUndone() throws Exception {
        tap(R.id.btn_effects);
        View item = row((RecyclerView) activity.findViewById(R.id.effect_list), 0);
        // held: after 200 ms a move makes it a long press, which plays; lifted 1 s later
        long down = touch(item, MotionEvent.ACTION_DOWN, 0);
        run(() -> false, 300);
        touch(item, MotionEvent.ACTION_MOVE, down);
        run(() -> false, 1000);
        touch(item, MotionEvent.ACTION_UP, down);
        // Exactly one effect is made, and its span must be non-empty and lie within the 2 s clip.
        assertEquals(1, project.getEffects().size());
        long start = project.getEffects().get(0).getStartTime(), end = project.getEffects().get(0).getEndTime();
        assertTrue(start + " .. " + end, end > start && end <= 2000);
        // The panel's undo and redo remove and then restore the same effect, end time included.
        tap(R.id.img_undo);
        assertTrue(project.getEffects().isEmpty());
        tap(R.id.img_reundo);
        assertEquals(end, project.getEffects().get(0).getEndTime());
        // the toolbar's undo takes it away and puts the play position back to 0 s, where the next one starts
        activity.onBackPressed();
        // Back closes the effects panel first, so the toolbar's undo is the button that gets
        // tapped.
        tap(R.id.btn_video_undo);
        assertTrue(project.getEffects().isEmpty());
        tap(R.id.btn_effects);
        item = row((RecyclerView) activity.findViewById(R.id.effect_list), 0);
        down = touch(item, MotionEvent.ACTION_DOWN, 0);
        run(() -> false, 300);
        touch(item, MotionEvent.ACTION_MOVE, down);
        run(() -> false, 500);
        touch(item, MotionEvent.ACTION_UP, down);
        start = project.getEffects().get(0).getStartTime();
        // A start under 200 ms shows that the second effect began near 0 s, where the toolbar undo
        // left the play position.
        assertTrue(start + " .. " + project.getEffects().get(0).getEndTime(), start < 200 && project.getEffects().get(0).getEndTime() > start);
    }

    @Test
    public void musicIsAddedTrimmedTurnedDownAndExported() throws Exception {
        File tone = new File(tmp.getRoot(), "tone.mp3");
        // The 5 s, 880 Hz file comes from the ffmpeg command line, which must be on the PATH;
        // waitFor makes sure the file is complete before it is chosen.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=880:duration=5", tone.getPath())
                .start().waitFor();
        tap(R.id.btn_music);
        View list = activity.findViewById(R.id.video_play_view).getRootView().findViewById(R.id.music_layout);
        // The inner call sends the down and returns its time, and the outer call reuses that time
        // for the up, making one tap at the centre of the music list.
        touch(list, MotionEvent.ACTION_UP, touch(list, MotionEvent.ACTION_DOWN, 0)); // the add area
        ShadowDialog.getLatestDialog().findViewById(R.id.music_local).performClick();
        // Local music starts the music finder for a result; FindMusicActivity.musicRes is filled
        // in before the AUDIO result is delivered, because the editor takes the track from that
        // static.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FindMusicActivity.class.getName(), pick.getComponent().getClassName());
        // The track covers its whole 5 s, from 0 to 5000 ms.
        MusicRes res = new MusicRes();
        res.setMusicNativePath(tone.getPath());
        res.setMusicName("Tone");
        res.setStartTime(0);
        res.setEndTime(5000);
        res.setMusicTotalTime(5000);
        FindMusicActivity.musicRes = res;
        shadowOf(activity).receiveResult(pick, FindMusicActivity.AUDIO, null);
        assertEquals(1, project.getAudioGroups().size());
        // select the part, then drag its start to the middle of the video
        View strip = activity.findViewById(R.id.music_controller_tab_strip);
        // At xhdpi the density is 2, so 8 * 40 * 2 = 640 px; divided by the strip's width, that
        // gives w, the fraction of the strip the 2 s take.
        float w = 8 * 40 * activity.getResources().getDisplayMetrics().density / strip.getWidth(); // the 2 s
        // A tap at 0.5 * w, 1 s into the video, selects the audio part before it can be dragged.
        touch(strip, MotionEvent.ACTION_UP, touch(strip, MotionEvent.ACTION_DOWN, 0, 0.5f * w), 0.5f * w);
        // Dragging from the strip's left edge to 0.5 * w moves the part's start to 1 s, which is
        // checked within 80 ms.
        drag(strip, 0.01f, 0.5f, 0.5f * w, 0.5f, 0);
        assertEquals(1000, project.getAudioGroup(0).getStartTime(), 80);
        SeekBar music = activity.findViewById(R.id.music_sounds_seek_bar);
        music.setProgress(50);
        // As with any SeekBar here, the stop-tracking callback has to be called by hand for the
        // volume to be applied; progress 50 must give exactly 0.5.
        shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);
        assertEquals(0.5f, project.getMusicVolume(), 0);
        // Back closes the music panel before the export.
        tap(R.id.img_back);

        File out = new File(tmp.getRoot(), "out.mp4");
        // The recorder writes to the project's output path, so that path is set inside the
        // temporary folder.
        project.setOutputPath(out.getPath());
        // A one-element array lets the anonymous callback set the flag that the poll below reads.
        boolean[] done = {false};
        new VideoRecorder(project).startRecord(new RecordCallback() {
            public void start() {
            }

            public void codingProgress(int progress) {
            }

            public void stop() {
                done[0] = true;
            }

            public void onError() {
            }
        });
        // The stop callback sets the flag; the encode gets 60 s.
        assertTrue(TestVideos.runMainUntil(() -> done[0], 60000));
        // before the music: the video's tone alone; with it: both, the music at half its level
        assertEquals(0, tone(out, 0.2, 0.8, 880) / tone(out, 0.2, 0.8, 440), 0.05);
        // From 1.2 to 1.8 s both tones sound; the 880 Hz music at half volume over the video's 440
        // Hz tone must give a ratio of 0.5 within 0.1, while before 1 s the ratio stays near 0.
        double ratio = tone(out, 1.2, 1.8, 880) / tone(out, 1.2, 1.8, 440);
        assertEquals(0.5, ratio, 0.1);
    }

    @Test
    public void watermarkStaysWhenNoAdIsWatched() {
        // Cancelling the offer must keep both the project's watermark and the watermark button on
        // screen.
        tap(R.id.btn_watermark);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_agree).performClick();
        idle();
        assertNotNull(project.getWatermark());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_watermark).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private void idle() {
        // Runs the main looper with the clock moved 100 ms ahead, so posted work, animations and a
        // few 16 ms frames get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tap(int id) {
        // Idling before the search lets a panel that has just opened become shown; idling after
        // lets the work posted by the click finish.
        idle();
        topmost(activity.getWindow().getDecorView(), id).performClick();
        idle();
    }

    /** The last shown view with that id (the panels open over the editor, which has the same ids). */
    private static View topmost(View v, int id) {
        // The search is depth-first over the whole tree, and each later match replaces an earlier
        // one, so the last shown view in drawing order wins. isShown checks the ancestors too, so
        // views inside a hidden panel are skipped. The result is null when no shown view has the
        // id.
        View found = v.getId() == id && v.isShown() ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = topmost(((ViewGroup) v).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }

    /**
     * The pager's views do not tell which page is current, so the adapter is asked for its current
     * fragment, whose view holds that page's own recycler_view.
     */
    private RecyclerView currentPage() {
        idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((StickerPagerAdapter) pager.getAdapter()).getCurrentFragment().getView().findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why the list is idled first; a row off screen ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A finger through the window from (x1, y1) to (x2, y2) (fractions of v), held holdMs at the start. */
    private void drag(View v, float x1, float y1, float x2, float y2, long holdMs) throws Exception {
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        // a frame is drawn first, as on a screen (some views place their handles while drawing)
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long down = SystemClock.uptimeMillis();
        // Twelve events: a down at k = 0, moves for k = 1 to 10, each one tenth further, and an up
        // at k = 11 with f capped at 1, so it lands on the end point. For example, from x1 0.5 to
        // x2 0.25 the moves go 0.475, 0.45 and on to 0.25 of the width.
        for (int k = 0; k <= 11; k++) {
            float f = Math.min(k, 10) / 10f;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Coordinates are window coordinates sent to the decor view, so whichever view lies on
            // top at that point gets the events, as with a finger.
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() * (x1 + (x2 - x1) * f), at[1] + v.getHeight() * (y1 + (y2 - y1) * f), 0));
            // The hold comes only after the down; every later event is 20 ms apart, so a drag
            // takes about 220 ms plus the hold.
            run(() -> false, k == 0 ? holdMs : 20);
        }
        idle();
    }

    /** One event at the middle of v, through the window; returns the down time. */
    private long touch(View v, int action, long down) {
        return touch(v, action, down, 0.5f);
    }

    /** One event at x (fraction of v's width) in the middle height of v, through the window. */
    private long touch(View v, int action, long down, float x) {
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down time of 0 starts a new gesture at the current time; otherwise the given down time
        // ties this event to an earlier down.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down == 0 ? now : down, now, action,
                at[0] + v.getWidth() * x, at[1] + v.getHeight() / 2f, 0));
        idle();
        return down == 0 ? now : down;
    }

    /** Amplitude of a tone (Hz) in the file's sound from fromS to toS. */
    private static double tone(File f, double fromS, double toS, int hz) throws Exception {
        // ffmpeg decodes the span to mono, 16-bit, little-endian PCM at 8000 Hz on stdout, which
        // is read below.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(fromS), "-to", String.valueOf(toS),
                "-i", f.getPath(), "-ac", "1", "-ar", "8000", "-f", "s16le", "-").start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            // The stream is read to its end before any sample is processed.
            for (int n; (n = in.read(buf)) > 0; ) pcm.write(buf, 0, n);
        }
        byte[] b = pcm.toByteArray();
        // A Goertzel filter for one frequency: c = 2 cos(2π hz / 8000); for 440 Hz this is 2
        // cos(0.3456), about 1.882.
        double c = 2 * Math.cos(2 * Math.PI * hz / 8000), s1 = 0, s2 = 0;
        for (int i = 0; i + 1 < b.length; i += 2) {
            // Each byte pair is one signed little-endian sample: the low byte is masked to 0..255,
            // and the high byte is sign-extended by the shift and the cast to short.
            double s0 = (short) ((b[i] & 0xff) | (b[i + 1] << 8)) + c * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        // s1² + s2² − c·s1·s2 is the squared magnitude at that frequency; Math.max keeps rounding
        // from going below zero. Dividing by the sample count, b.length / 2, makes spans of
        // different lengths comparable, and the tests compare ratios, so the scale cancels.
        return Math.sqrt(Math.max(0, s1 * s1 + s2 * s2 - c * s1 * s2)) / (b.length / 2.0);
    }
}
