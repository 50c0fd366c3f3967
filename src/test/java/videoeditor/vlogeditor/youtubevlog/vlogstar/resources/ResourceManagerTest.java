/*
 * Checks three resource lists under Robolectric: the images of one sticker group from
 * VideoStickerManager, the fonts of FontManager, and the effects of EffectItemMananger. Each test
 * walks its list by index and checks each entry against a lookup by name, a loaded bitmap or
 * typeface, or its lock. A change to the sticker folder, the font names or the set of paid effects
 * shows up here as a changed count or a failed round trip.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.instatextview.resource.FontRes;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.buy.BuyMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.RewardedHandler;
import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    /**
     * Robolectric's application context. JUnit 4 makes a new test instance for each test method,
     * so each test gets this value fresh.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A group lists its asset folder's images in name order (not its icon sub-folder), found again by name. */
    @Test
    public void stickerGroupListAndLookupByName() {
        VideoStickerManager manager = new VideoStickerManager(ctx, StickerTypeEnum.CMOJI_GIF);
        // The count is exactly four, so an icon sub-folder inside the group's folder must not be
        // counted as a sticker.
        assertEquals(4, manager.getCount());
        for (int i = 0; i < manager.getCount(); i++) {
            ImgStickerRes res = (ImgStickerRes) manager.getRes(i);
            // The "0" is literal, so the expected names only fit while there are fewer than ten
            // images. For example, i = 0 expects "stickers/gif_cmoji/01.png" and i = 3 expects
            // ".../04.png".
            assertEquals("stickers/gif_cmoji/0" + (i + 1) + ".png", res.getImageFileName());
            // The lookup by name must give back the very same object as the lookup by index, not
            // an equal copy.
            assertSame(res, manager.getRes(res.getName()));
            assertNotNull(res.getIconBitmap());
        }
        // The icon folder's own name must not resolve to a resource.
        assertNull(manager.getRes("gif_cmoji/icon"));
        assertFalse(manager.isRes("nope"));
        // A group with nothing listed gives a count of zero rather than failing.
        assertEquals(0, new VideoStickerManager(ctx, StickerTypeEnum.GIPHY).getCount());
    }

    /** A sticker's font is saved by name and restored by index: the two must meet. */
    @Test
    public void fontNameLeadsBackToItsIndex() {
        FontManager fonts = FontManager.getInstance();
        assertTrue(fonts.getCount() > 0);
        for (int i = 0; i < fonts.getCount(); i++) {
            // This is a round trip: index, then name, then resource, then index again. If two
            // fonts shared a name, both indices would lead to one resource, so the check would
            // fail for one of them.
            FontRes res = (FontRes) fonts.getRes(fonts.getRes(i).getName());
            assertEquals(i, fonts.indexOf(res));
            assertNotNull(res.getFontTypeface(ctx));
        }
        // "Default" is not the name of any listed font, so it gives null.
        assertNull(fonts.getRes("Default"));
    }

    /** The paid effects carry a lock that stays shut: the reward flow never unlocks them. */
    @Test
    public void lockedEffectStaysLocked() {
        EffectItemMananger effects = EffectItemMananger.getInstance(ctx);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs to set the flag.
        final boolean[] rewarded = {false};
        // setup() takes the Activity through create, start and resume before the handler is built
        // on it.
        RewardedHandler handler = new RewardedHandler(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                new RewardedHandler.RewardedHandlerListener() {
                    @Override public void cancelWatermark() { rewarded[0] = true; }
                    @Override public void buy(BuyMaterial m) { rewarded[0] = true; }
                    @Override public void cancelBuy(BuyMaterial m) { }
                }, "", "", "");
        // Neither loading nor showing the ad may reach cancelWatermark or buy. Either call would
        // set the flag and fail the next line.
        handler.loadRewardedAD();
        handler.showCancelWatermarkRewardedAd();
        assertFalse(rewarded[0]);
        int locked = 0;
        for (int i = 0; i < effects.getCount(); i++) {
            WBRes res = effects.getRes(i);
            // Only effects that carry a BuyMaterial are checked and counted. The failure message
            // is the effect's name.
            if (res.getBuyMaterial() != null) {
                assertTrue(res.getName(), res.getBuyMaterial().isLook());
                locked++;
            }
        }
        // Exactly three effects must carry a BuyMaterial.
        assertEquals(3, locked);
    }
}
