/*
 * Checks that ThumbnailCache builds a video's thumbnail from its decoded frame.
 * ShadowFFmpegRetriever stands in for MediaMetadataRetriever. A portrait test video is written to
 * a temporary folder and its thumbnail is requested. The main looper then runs until the callback
 * hands over a bitmap, whose centre must be bright green.
 */
package mobi.alriro.ffplayerlib.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFFmpegRetriever.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void initNativeBuffers() {
        // Makes the first Bitmap buffer copy on the main thread before a loader thread can make
        // one at the same time.
        ShadowFFmpegRetriever.initNativeBuffers();
    }

    /** The thumbnail the home and studio lists show is the video's decoded frame (bright green). */
    @Test
    public void videoThumbnailIsItsDecodedFrame() throws Exception {
        PlayerSettings.context = RuntimeEnvironment.getApplication();
        String path = TestVideos.portraitSilent(tmp.getRoot()).getPath();
        // A one-element array lets the callback lambda store the bitmap, since a captured local
        // must be effectively final.
        final Bitmap[] thumb = {null};
        ThumbnailCache.getInstance().loadThumbnail(PlayerSettings.context, path, (bitmap, fromCache) -> thumb[0] = bitmap);
        // Runs the main looper for up to 10000 ms until the thumbnail arrives; the test fails if
        // it never does.
        assertTrue(TestVideos.runMainUntil(() -> thumb[0] != null, 10000));
        int c = thumb[0].getPixel(thumb[0].getWidth() / 2, thumb[0].getHeight() / 2);
        assertTrue(Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60);
    }
}
