/*
 * Drives the speed screen end to end on a generated clip passed in through preferences. It waits
 * for the project to load, turns down the watermark offer and sets the rate on the seek bar. It
 * then exports and checks the length of the file the share screen writes. The project is read from
 * the activity by reflection once and kept, so the later checks on its watermark and output path
 * use that object.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.run;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.useExternalStorage;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.lib.sysutillib.PrefUtil;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Change a video's speed. */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportsTheSpedUpVideoAndKeepsTheWatermark() throws Exception {
        // External storage is pointed at the temporary folder first, so the clip and the files the
        // app writes land there and are removed with the rule.
        useExternalStorage(tmp.getRoot());
        File video = TestVideos.landscapeWithSound(tmp.getRoot());
        // The activity reads the clip to open from this preference, a JSON object with a path, so
        // it has to be written before the activity is built.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "Tag", "add_one_video_info_key",
                "{\"path\":\"" + video.getPath() + "\"}");
        SpeedActivity activity = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        // loaded once the play view has put its watermark on the project
        assertTrue(run(() -> {
            // The field is read by name, so renaming it in the activity breaks this test at run
            // time, not at compile time; the poll lasts until the play view has set a watermark or
            // 10 s pass.
            ClipSequence p = ReflectionHelpers.getField(activity, "videoProject");
            return p != null && p.getWatermark() != null;
        }, 10000));
        ClipSequence project = ReflectionHelpers.getField(activity, "videoProject");

        // the rewarded-ad stand-in never rewards: the watermark stays
        activity.findViewById(R.id.btn_watermark).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_agree).performClick();
        assertNotNull(project.getWatermark());

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // setProgress does not call onStopTrackingTouch, which is where the rate is applied, so
        // the listener is called by hand; progress 30 gives the 2.0X label.
        seekBar.setProgress(30);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("2.0X", ((TextView) activity.findViewById(R.id.play_rate_txt)).getText().toString());

        activity.findViewById(R.id.btn_export).performClick();
        // The first click opens the export dialog, and that dialog's own export button starts the
        // share screen and finishes this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.CODING_TYPE_SPEED, share.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));
        assertTrue(activity.isFinishing());

        // The share screen is built from the very intent the speed screen started; its content
        // layout turns visible once the encode is done, with up to 60 s allowed.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        View done = shareActivity.findViewById(R.id.share_content_layout);
        assertTrue(run(() -> done.getVisibility() == View.VISIBLE, 60000));
        // 48 frames at 25 fps last 1.92 s, which at 2x becomes 0.96 s; the 0.15 s of slack covers
        // frame and container rounding.
        File out = new File(project.getOutputPath());
        // the clip's 48 frames of 25 fps at 2x
        assertEquals(0.96, TestVideos.durationSeconds(out), 0.15);
    }
}
