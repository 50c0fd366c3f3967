/*
 * An end-to-end Robolectric test of video-to-MP3 export. VideoToMP3Activity reads a video path
 * from the add_one_video_info_key preference and, once its project has loaded, is set to the high
 * bit rate and exported; this starts ShareActivity with the MP3 coding type. That ShareActivity is
 * built from the intent and polled with ShareActivityTest's run helper until it shows the output
 * name and its finished layout. The MP3 is then probed for bit rate and length, its media row for
 * an audio type, and the on-screen back for finishing without starting anything.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.run;
import static videoeditor.vlogeditor.youtubevlog.vlogstar.activity.ShareActivityTest.useExternalStorage;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.lib.sysutillib.PrefUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Extract the sound of a video to MP3. */
@RunWith(RobolectricTestRunner.class)
public class VideoToMP3ActivityTest {
    /**
     * The folder serves as external storage, and the MP3 is expected to appear in its root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void exportsAnMp3AtTheChosenBitRate() throws Exception {
        useExternalStorage(tmp.getRoot());
        File video = TestVideos.landscapeWithSound(tmp.getRoot());
        // A minimal JSON holding only the path, under the same key that the gallery's single pick
        // writes.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "Tag", "add_one_video_info_key",
                "{\"path\":\"" + video.getPath() + "\"}");
        VideoToMP3Activity activity = Robolectric.buildActivity(VideoToMP3Activity.class).setup().get();
        // Waits up to 10 s. videoProject is read by reflection, and a non-null watermark marks
        // loading as done.
        assertTrue(run(() -> {
            ClipSequence p = ReflectionHelpers.getField(activity, "videoProject");
            return p != null && p.getWatermark() != null;
        }, 10000));
        // The high button selects the rate that the probe below expects as 320000.
        activity.findViewById(R.id.btn_high).performClick();
        activity.findViewById(R.id.btn_export).performClick();
        // Export starts ShareActivity with the coding type in the intent, and that activity does
        // the saving.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.CODING_TYPE_VIDEO_TO_MP3, share.getIntExtra(ShareActivity.CODING_TYPE_KEY, 0));

        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        TextView saving = shareActivity.findViewById(R.id.process_text);
        // The progress text must appear within 2 s and name landscape.mp3.
        assertTrue(run(() -> saving.getText().length() > 0, 2000));
        assertTrue(saving.getText().toString(), saving.getText().toString().endsWith("landscape.mp3"));
        View done = shareActivity.findViewById(R.id.share_content_layout);
        // Encoding gets up to 60 s before the finished layout must be visible.
        assertTrue(run(() -> done.getVisibility() == View.VISIBLE, 60000));
        File mp3 = new File(tmp.getRoot(), "landscape.mp3");
        // The bit rate of the first audio stream comes back as a string.
        assertEquals("320000", TestVideos.probe(mp3, "a:0", "stream=bit_rate"));
        // A 2-second source should give a 2-second MP3, within 0.1 s.
        assertEquals(2, TestVideos.durationSeconds(mp3), 0.1);
        // For this coding type the extra share layout stays hidden.
        assertEquals(View.GONE, shareActivity.findViewById(R.id.abroad_share_layout).getVisibility());
        // listed in the media database with an audio type
        try (Cursor c = shareActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.MIME_TYPE}, MediaStore.Video.Media.DATA + "=?",
                new String[]{mp3.getPath()}, null)) {
            // The MP3 is inserted into the video table with an audio type, the kind of row the
            // gallery test expects to be left out.
            assertTrue(c.moveToFirst());
            assertEquals("audio/mp3", c.getString(0));
        }
        // the on-screen back leaves an MP3 export without opening the editor
        shareActivity.findViewById(R.id.gallery_bark).performClick();
        // Back finishes the activity, and no editor or other activity is started.
        assertTrue(shareActivity.isFinishing());
        assertNull(shadowOf(shareActivity).getNextStartedActivity());
    }
}
