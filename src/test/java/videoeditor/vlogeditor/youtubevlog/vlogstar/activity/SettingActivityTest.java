/*
 * A Robolectric test of the settings screen that checks the shown storage path and version, that
 * the social rows are hidden, and that the feedback row opens a chooser around a mail intent with
 * a fixed recipient and subject.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void showsPathAndVersionAndSendsFeedback() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The path shown is the external storage root plus the app's folder name.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vlog Star",
                ((TextView) activity.findViewById(R.id.txt_path)).getText().toString());
        assertEquals("Vlog Star 1.0", ((TextView) activity.findViewById(R.id.txt_version)).getText().toString());
        // Each of these four rows must be hidden.
        for (int id : new int[]{R.id.btn_hashtag_ll, R.id.btn_youtube_ll, R.id.btn_instagram_ll, R.id.txt_follow_us}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        activity.findViewById(R.id.btn_feedback_ll).performClick();
        // The feedback click starts a chooser, not the mail intent directly; the mail intent
        // travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback to Vlog Star", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
