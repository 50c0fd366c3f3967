/*
 * Robolectric tests for the music picker, run once with a track bundled as an asset and once with
 * a file found on the shadow device storage. Both paths share previewTrimUse: select a row, start
 * playback, drag the start handle of the row's controller to the middle, tap Done, then read the
 * chosen track from the static FindMusicActivity.musicRes. Looper time is advanced with idleFor,
 * so delayed posts such as playback updates get to run. The shadow media player reports the same
 * duration for every source.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Picking a bundled or a device track: preview, trim, use. */
@RunWith(RobolectricTestRunner.class)
public class FindMusicActivityTest {

    @Before
    public void setUp() {
        // Every data source reports a 37000 ms duration and no preparation delay, so playback can
        // start without a real decoder.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(37000, 0));
    }

    @Test
    public void bundledTrackIsPreviewedTrimmedAndUsed() throws Exception {
        FindMusicActivity a = Robolectric.buildActivity(FindMusicActivity.class).setup().get();
        // The first fragment holds the bundled list.
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        assertEquals("Don't fret", ((TextView) row(list, 0).findViewById(R.id.txt_music_name)).getText().toString());
        MusicRes used = previewTrimUse(a, list, 0);
        // the asset was copied to where the player reads it (MusicSysConfig.dir when the list was first built)
        File local = new File(used.getMusicNativePath());
        assertTrue(local.getPath().endsWith("/MyMovie/.music/casey_dont_you_fret.mp3"));
        try (InputStream asset = a.getAssets().open("music/casey_dont_you_fret.mp3")) {
            // For an asset stream available() gives the bytes not yet read, here the whole asset,
            // so equal sizes mean the copy is complete.
            assertEquals(asset.available(), local.length());
        }
    }

    @Test
    public void deviceTrackIsPreviewedTrimmedAndUsed() throws Exception {
        // The title asserted later is this file name without its extension.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/My Song.mp3");
        song.getParentFile().mkdirs();
        // Copies a bundled track so the device file holds real audio data.
        try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("music/shake.mp3")) {
            Files.copy(in, song.toPath());
        }
        // Registers Robolectric's media provider under the "media" authority for the device track
        // list's content queries.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        FindMusicActivity a = Robolectric.buildActivity(FindMusicActivity.class).setup().get();
        a.findViewById(R.id.btn_my_music).performClick();
        idle(300);
        // The second fragment is the device list, created once its tab is clicked.
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view);
        // row 0 is the rescan header
        assertEquals("My Song", ((TextView) row(list, 1).findViewById(R.id.txt_music_name)).getText().toString());
        MusicRes used = previewTrimUse(a, list, 1);
        assertEquals(song, new File(used.getMusicNativePath()));
        // A device track has a real length, unlike a list entry with no duration.
        assertTrue(used.getMusicTotalTime() > 0);
    }

    /** Selects the row, plays it, drags the start handle to the middle and taps Done. */
    private static MusicRes previewTrimUse(FindMusicActivity a, RecyclerView list, int pos) throws Exception {
        row(list, pos).findViewById(R.id.item_layout).performClick();
        idle(100);
        // The Done button appears only once a row is selected.
        assertTrue(a.findViewById(R.id.btn_share).isShown());
        row(list, pos).findViewById(R.id.btn_music_play).performClick();
        idle(300);
        ImageView playImage = row(list, pos).findViewById(R.id.img_music_play);
        // After play is tapped the row's icon switches to the stop image.
        assertEquals(R.mipmap.img_top_stop, shadowOf(playImage.getDrawable()).getCreatedFromResId());

        View controller = row(list, pos).findViewById(R.id.view_play_music_controller);
        // Renders the controller into an offscreen bitmap before the drag, as a screen would.
        controller.draw(new Canvas(Bitmap.createBitmap(controller.getWidth(), controller.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = controller.getHeight() / 2f;
        // The press starts 8 dp in from the left edge, where this test expects the start handle.
        touch(controller, MotionEvent.ACTION_DOWN, 8 * a.getResources().getDisplayMetrics().density, y);
        touch(controller, MotionEvent.ACTION_MOVE, controller.getWidth() / 2f, y);
        touch(controller, MotionEvent.ACTION_UP, controller.getWidth() / 2f, y);
        idle(300);

        a.findViewById(R.id.btn_share).performClick();
        assertEquals(FindMusicActivity.AUDIO, shadowOf(a).getResultCode());
        MusicRes used = FindMusicActivity.musicRes;
        // Only the start handle moved, so the end stays at the full length.
        assertEquals(used.getMusicTotalTime(), used.getEndTime());
        // With a 37000 ms total, for example, start must fall between 12333 and 24666 ms, that is,
        // near the middle.
        assertTrue(used.getStartTime() > used.getEndTime() / 3 && used.getStartTime() < used.getEndTime() * 2 / 3);
        return used;
    }

    private static View row(RecyclerView list, int pos) {
        // Returns null for a row that has not been laid out, so callers use only visible
        // positions.
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Each event is recycled once it has been dispatched.
        e.recycle();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms, running every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
