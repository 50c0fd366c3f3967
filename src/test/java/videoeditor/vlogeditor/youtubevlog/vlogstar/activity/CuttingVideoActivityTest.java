/*
 * Robolectric tests for the video trim screen, which receives a VideoItemInfo as JSON and returns
 * it, trimmed, under the same extra key. The first test lays the window out before the video
 * loads, waits for the ten thumbnails, drags both handles with synthetic touches and checks the
 * frame range returned on confirm. The second runs the screen under a half-hour time zone offset
 * and checks that the total length reads as a duration. Both tests decode a real 2 s test video
 * written into a temporary folder.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.thumbnail.ShadowFFmpegRetriever;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * At xhdpi one dp is two pixels, so the 360 x 640 dp screen is the same 720 x 1280 px that the
 * decor view is measured to below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CuttingVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void initNativeBuffers() {
        ShadowFFmpegRetriever.initNativeBuffers();
    }

    /** Dragging the two handles over the thumbnail strip and confirming gives back the range in source frames. */
    @Test
    public void handlesSetTheTrimThatConfirmWritesBack() throws Exception {
        File video = TestVideos.landscapeWithSound(tmp.getRoot()); // 2 s at 25 fps: 50 frames
        VideoItemInfo info = new VideoItemInfo();
        info.setId(7);
        info.setPath(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuttingVideoActivity.class)
                .putExtra("gallery_select_video_info_key", new Gson().toJson(info));
        // Only create() runs here, so the decor view can be measured and laid out before start and
        // resume begin loading the video.
        ActivityController<CuttingVideoActivity> controller = Robolectric.buildActivity(CuttingVideoActivity.class, intent).create();
        CuttingVideoActivity trim = controller.get();
        // as on a device, the screen is laid out before the video has loaded (the handles take the strip's width then)
        View decor = trim.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        controller.start().resume().visible();
        LinearLayout thumbs = trim.findViewById(R.id.recycler_view);
        // The strip shows ten thumbnails once the video is decoded; dragging earlier would act on
        // a strip without a video.
        VideoManageAtyTest.waitFor(() -> thumbs.getChildCount() == 10);

        View strip = trim.findViewById(R.id.video_controller_tab_strip);
        float w = strip.getWidth();
        // The start handle begins at the left edge; dropping it at 20% of the width of the
        // 50-frame video maps to about frame 10.
        drag(strip, 1, w * 0.2f);
        // The end handle begins at the right edge; 60% of 50 frames gives about frame 30, the
        // values asserted below with a tolerance of one frame.
        drag(strip, w - 1, w * 0.6f);
        trim.findViewById(R.id.img_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        VideoItemInfo out = new Gson().fromJson(shadowOf(trim).getResultIntent()
                .getStringExtra("gallery_select_video_info_key"), VideoItemInfo.class);
        // The id set on the way in must come back unchanged, so the caller can match the result to
        // its item.
        assertEquals(7, out.getId());
        assertEquals(10, out.getStartTime(), 1);
        assertEquals(30, out.getEndTime(), 1);
    }

    /** A finger drag from x0 to x1 across the strip's middle, then the frame the screen would draw. */
    private static void drag(View strip, float x0, float x1) {
        // All three events share the down time t and are 50 ms apart, at the strip's vertical
        // centre.
        float y = strip.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The times under the player are lengths, not clock times: a 2 s video reads 00:02 in any time zone. */
    @Test
    public void timesReadTheSameInAHalfHourTimeZone() throws Exception {
        // The default time zone is JVM-wide, so it is saved here and put back in finally for the
        // tests that follow.
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is offset by five and a half hours; formatting a length as a clock time there
        // would add that offset instead of showing 00:02 for 2000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            File video = TestVideos.landscapeWithSound(tmp.getRoot());
            VideoItemInfo info = new VideoItemInfo();
            info.setPath(video.getPath());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuttingVideoActivity.class)
                    .putExtra("gallery_select_video_info_key", new Gson().toJson(info));
            CuttingVideoActivity trim = Robolectric.buildActivity(CuttingVideoActivity.class, intent).setup().get();
            TextView total = trim.findViewById(R.id.txt_total_time);
            // The label starts at the zero placeholder and changes only after the video's length
            // is known.
            VideoManageAtyTest.waitFor(() -> !total.getText().toString().equals(trim.getString(R.string.gallery_time_zero)));
            assertEquals("00:02", total.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
