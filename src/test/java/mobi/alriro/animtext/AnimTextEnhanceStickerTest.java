/*
 * Renders AnimTextEnhanceSticker frames into bitmaps and compares their pixels to check animation
 * timing and style changes. Each sticker is built over a 300x200 canvas with two-line text shown
 * from 0 to 5000 ms, and frame() draws one moment into a fresh bitmap, so frames can be compared
 * with sameAs.
 */
package mobi.alriro.animtext;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes canvas drawing produce real pixels, which every comparison here
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimTextEnhanceStickerTest {

    @Before
    public void setUp() {
        // The helper below builds each sticker from this context, so it must be set before any
        // sticker exists.
        PlayerSettings.context = RuntimeEnvironment.getApplication();
    }

    private AnimTextEnhanceSticker sticker(Class<? extends AnimText> anim) {
        AnimTextEnhanceSticker sticker = new AnimTextEnhanceSticker(PlayerSettings.context);
        sticker.setCanvasWidth(300);
        sticker.setCanvasHeight(200);
        sticker.setTextContext("Hi\nyo", anim);
        sticker.setStartTime(0);
        sticker.setEndTime(5000);
        return sticker;
    }

    private static Bitmap frame(AnimTextEnhanceSticker sticker, long t) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(bitmap), t);
        return bitmap;
    }

    /**
     * A blank frame equals a freshly allocated ARGB_8888 bitmap, whose pixels are all transparent.
     */
    private static boolean blank(Bitmap b) {
        return b.sameAs(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /**
     * Needs an exact ARGB match, so blended edge pixels don't count, but a single pure red pixel
     * does.
     */
    private static boolean hasColor(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) return true;
        return false;
    }

    @Test
    public void animationDrawsOverTimeEndsOnWholeTextAndNothingOutsideItsTime() {
        AnimTextEnhanceSticker fader = sticker(FaderAnimText.class);
        Bitmap whole = frame(sticker(DefaultAnimText.class), 2000);
        assertFalse(blank(whole));
        // At 150 and 400 ms the fade is partway through, so these frames differ from each other
        // and from the whole text.
        Bitmap early = frame(fader, 150);
        assertFalse(early.sameAs(frame(fader, 400)));
        assertFalse(early.sameAs(whole));
        // By 2000 ms the fade has finished and matches the plain text exactly.
        assertTrue(frame(fader, 2000).sameAs(whole));
        // At 5000 ms, the end time itself, nothing is drawn, so the visible span stops before its
        // end time.
        assertTrue(blank(frame(fader, 5000)));
        assertTrue(blank(frame(fader, 6000)));
    }

    @Test
    public void styleChangesReachTheDrawing() {
        AnimTextEnhanceSticker sticker = sticker(DefaultAnimText.class);
        Bitmap before = frame(sticker, 1000);
        sticker.setTextColor(Color.RED);
        Bitmap red = frame(sticker, 1000);
        assertTrue(hasColor(red, Color.RED));
        // Shows the red pixels come from the colour change and not from the default style.
        assertFalse(hasColor(before, Color.RED));
        sticker.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
        assertFalse(frame(sticker, 1000).sameAs(red));

        // Same end time: changeAnimation takes the branch that keeps endTime, whose duration must follow.
        Bitmap still = frame(sticker, 2000);
        sticker.changeAnimation(PopUpAnimText.class, 10000);
        assertFalse(frame(sticker, 100).sameAs(frame(sticker, 2000)));
        // At 2000 ms the new animation has finished and draws the same pixels as before the
        // change, while at 100 ms it is still running.
        assertTrue(frame(sticker, 2000).sameAs(still));
    }
}
