/*
 * Types into the text screen's edit field in two steps, a set and then an append. It then checks
 * that the preview's charSequence field holds the joined text, so every edit reaches the preview,
 * not only the first.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import mobi.alriro.animtext.ShowTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/** Text preview. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {
    @Test
    public void previewFollowsTheTypedText() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        ((EditText) activity.findViewById(R.id.edit_text)).append(" Vlog");
        ShowTextView preview = activity.findViewById(R.id.show_text_view);
        assertEquals("Hello Vlog", preview.charSequence.toString());
    }
}
