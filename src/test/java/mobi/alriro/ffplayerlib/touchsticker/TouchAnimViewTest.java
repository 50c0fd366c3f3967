/*
 * Checks a touch animation on TouchAnimView. A heart part started while the play time is 1000 must
 * record 1000 as its start. It must draw nothing at 900, draw differing frames at 1300 and 1700,
 * and draw nothing after onRelease. Each frame is the whole 400×400 view rendered into a fresh
 * bitmap.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchAnimViewTest {

    /**
     * Sets the play time before drawing, so the part is drawn at time t.
     */
    private static Bitmap frame(TouchAnimView view, long t) {
        view.setPlayNowTime(t);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A bitmap counts as blank when it equals a freshly created transparent bitmap of the same
     * size.
     */
    private static boolean blank(Bitmap b) {
        return b.sameAs(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
    }

    @Test
    public void partStartsAtThePlayTimeDrawsOverTimeAndReleases() {
        TouchAnimView view = new TouchAnimView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        view.setPlayNowTime(1000);
        AbsTouchAnimPart part = view.startFrameAnim(VDHeartOneAnimPart.class);
        frame(view, 1150);
        view.stopFrameAnim();
        assertEquals(1000, part.startTime);

        // 900 lies before the part's start at 1000, so nothing may be drawn.
        assertTrue(blank(frame(view, 900)));
        Bitmap a = frame(view, 1300);
        Bitmap b = frame(view, 1700);
        assertFalse(blank(a));
        assertFalse(a.sameAs(b));

        part.onRelease();
        // After onRelease the same time that drew at 1300 must now be empty.
        assertTrue(blank(frame(view, 1300)));
    }
}
