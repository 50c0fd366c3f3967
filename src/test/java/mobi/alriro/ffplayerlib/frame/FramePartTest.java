/*
 * Checks frame overlay parts by drawing each one into a small bitmap at given times and reading
 * its centre pixel. A star part must draw something at 0 ms, look different at 150 ms and draw
 * nothing once released. A picture part must show at 500 ms after its display is extended to 1000.
 * A sprite part fed two solid frames must step from red to blue at its frame interval, then
 * recycle and clear its bitmap on release. The star and picture tests set PlayerSettings.context
 * before they construct their parts.
 */
package mobi.alriro.ffplayerlib.frame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramePartTest {

    /**
     * Draws the part at time t on a fresh 108×192 ARGB bitmap and returns pixel (54, 96), its
     * centre; a pixel the part never touches keeps the bitmap's initial Color.TRANSPARENT.
     */
    private static int centre(BaseFramePart part, long t) {
        Bitmap bitmap = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        part.draw(new Canvas(bitmap), t);
        return bitmap.getPixel(54, 96);
    }

    @Test
    public void drawFrameHookDrawsOverTimeAndReleaseFreesFrames() {
        PlayerSettings.context = RuntimeEnvironment.getApplication();
        StarFramePart star = new StarFramePart(0, 0, 10000, 108, 192);
        int first = centre(star, 0);
        assertNotEquals(Color.TRANSPARENT, first);
        // The same part drawn 150 ms later must give a different centre colour, so its drawing
        // changes over time.
        assertNotEquals(first, centre(star, 150));
        star.release();
        // After release the centre stays transparent: the part no longer draws its frames.
        assertEquals(Color.TRANSPARENT, centre(star, 0));
    }

    @Test
    public void momFrameShowsItsPicture() {
        PlayerSettings.context = RuntimeEnvironment.getApplication();
        MomFramePart mom = new MomFramePart();
        mom.extendDisplay(1000);
        assertNotEquals(Color.TRANSPARENT, centre(mom, 500));
        mom.release();
    }

    @Test
    public void releaseReachesOnRelease() {
        FrameSpritePart part = new FrameSpritePart(RuntimeEnvironment.getApplication());
        part.frameBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        part.frameCount = 2;
        part.frameInterval = 100;
        part.endTime = 1000;
        part.cropWidth = part.cropHeight = part.baseWidth;
        // The provider paints the whole frame red for index 0 and blue for any other; with a 100
        // ms interval the test expects time 0 to show index 0 and time 100, one interval later,
        // index 1.
        part.frameProvider = (bitmap, index) -> bitmap.eraseColor(index == 0 ? Color.RED : Color.BLUE);
        assertTrue(centre(part, 0) == Color.RED && centre(part, 100) == Color.BLUE);
        // The reference is kept because release must both recycle this bitmap and null the field.
        Bitmap frame = part.frameBitmap;
        part.release();
        assertTrue(frame.isRecycled());
        assertNull(part.frameBitmap);
    }
}
