package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Picking a bundled track: preview, trim, use (jobs.md §5). The device-music half waits for the media database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindMusicActivityTest {

    @Test
    public void bundledTrackIsPreviewedTrimmedAndUsed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(37000, 0));
        FindMusicActivity a = Robolectric.buildActivity(FindMusicActivity.class).setup().get();
        Fragment bundled = a.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = bundled.getView().findViewById(R.id.recycler_view);
        assertEquals("Don't fret", ((TextView) row(list).findViewById(R.id.txt_music_name)).getText().toString());

        // choosing copies the asset to where the player reads it
        row(list).findViewById(R.id.item_layout).performClick();
        idle(100);
        File local = new File(MusicSysConfig.dir, "casey_dont_you_fret.mp3");
        try (InputStream asset = a.getAssets().open("music/casey_dont_you_fret.mp3")) {
            assertEquals(asset.available(), local.length());
        }
        assertTrue(a.findViewById(R.id.btn_share).isShown());

        row(list).findViewById(R.id.btn_music_play).performClick();
        idle(300);
        ImageView playImage = row(list).findViewById(R.id.img_music_play);
        assertEquals(R.mipmap.img_top_stop, shadowOf(playImage.getDrawable()).getCreatedFromResId());

        // drag the start handle to the middle
        View controller = row(list).findViewById(R.id.view_play_music_controller);
        controller.draw(new Canvas(Bitmap.createBitmap(controller.getWidth(), controller.getHeight(), Bitmap.Config.ARGB_8888)));
        float y = controller.getHeight() / 2f;
        float thumb = 8 * a.getResources().getDisplayMetrics().density;
        touch(controller, MotionEvent.ACTION_DOWN, thumb, y);
        touch(controller, MotionEvent.ACTION_MOVE, controller.getWidth() / 2f, y);
        touch(controller, MotionEvent.ACTION_UP, controller.getWidth() / 2f, y);
        idle(300);

        a.findViewById(R.id.btn_share).performClick();
        assertEquals(FindMusicActivity.AUDIO, shadowOf(a).getResultCode());
        assertEquals(local, new File(FindMusicActivity.musicRes.getMusicNativePath()));
        assertTrue(FindMusicActivity.musicRes.getStartTime() > 12000 && FindMusicActivity.musicRes.getStartTime() < 25000);
        assertEquals(37000, FindMusicActivity.musicRes.getEndTime());
    }

    private static View row(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
