/*
 * Robolectric tests that drive the photo cutout screen end to end, from a photo file on the shadow
 * external storage to the PNG sticker it writes. Each test writes the same 400 x 300 red photo
 * through photo() and opens the activity on it, either through a "uri" extra or through a share
 * intent. waitFor alternates short real sleeps with main-looper idling so that background image
 * loading and saving can finish. The static PlayerSettings.appDirName is shared across tests, so
 * it is saved when the instance is built and put back after each test.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.thumbnail.ShadowFFmpegRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.DiyStickerAssetsManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StickerSwap;

/** Making a DIY sticker from a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityTest {
    /**
     * Holds the value seen when the test instance is built; the first test overwrites the static,
     * and tearDown restores it so later tests start from the same folder name.
     */
    private final String dirName = PlayerSettings.appDirName;

    @Before
    public void initNativeBuffers() {
        ShadowFFmpegRetriever.initNativeBuffers();
    }

    @After
    public void tearDown() {
        PlayerSettings.appDirName = dirName;
    }

    @Test
    public void shapeCutIsSavedWhereTheDiyPageReadsIt() throws Exception {
        // the two folder settings differ: the sticker must still land where the DIY page lists it
        PlayerSettings.appDirName = "Other Dir";
        // The activity reads the photo from this string extra, written as a file: Uri.
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(photo()).toString());
        ActivityController<CutoutActivity> c = Robolectric.buildActivity(CutoutActivity.class, intent).setup();
        CutoutActivity a = c.get();
        CropImageView crop = a.findViewById(R.id.crop_image_view);
        // The image loads off the main thread, so the buttons below are pressed only after the
        // crop view has measured the whole image.
        waitFor(() -> crop.getWholeImageRect() != null);
        // The width-equals-height check on the saved PNG depends on this 1:1 frame being chosen
        // first.
        a.findViewById(R.id.btn_video_size_1b1).performClick();
        a.findViewById(R.id.btn_shape).performClick();
        RecyclerView shapes = a.findViewById(R.id.recycler_view);
        // RecyclerView creates view holders only during layout; without this measure and layout
        // pass, findViewHolderForAdapterPosition returns null and the click throws.
        shapes.measure(0, 0);
        shapes.layout(0, 0, 1000, 200);
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick(); // circle
        assertEquals(CropImageView.CropShape.SHAPE, crop.getCropShape());
        a.findViewById(R.id.btn_cutout).performClick();
        // Saving runs asynchronously and the activity finishes once the sticker is written, so
        // finishing is the signal that the result code and the file are ready.
        waitFor(a::isFinishing);

        assertEquals(CutoutActivity.DIY_STICKER_RESULT, shadowOf(a).getResultCode());
        // StickerSwap.resList is static; the test expects the new sticker at index 0.
        ImgStickerRes made = StickerSwap.resList.get(0);
        Bitmap png = BitmapFactory.decodeFile(made.getImageFileName());
        assertEquals(png.getWidth(), png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(1, 1)));          // outside the circle
        // The photo is solid red, so any pixel inside the cut keeps exactly Color.RED; the centre
        // of a square crop lies inside the circle.
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // A new manager reads the DIY folder from disk, so a count of one with the same file name
        // shows the sticker was written where the DIY page lists it, even with appDirName changed.
        DiyStickerAssetsManager diy = new DiyStickerAssetsManager(a, StickerTypeEnum.DIY);
        assertEquals(1, diy.getCount());
        assertEquals(made.getImageFileName(), ((ImgStickerRes) diy.getRes(0)).getImageFileName());
    }

    @Test
    public void stickerThatCannotBeWrittenIsNotHandedBack() throws Exception {
        // a file stands where the sticker folder should be
        File folder = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/diySticker");
        folder.getParentFile().mkdirs();
        // createNewFile returns true only if nothing existed at that path, so the plain file
        // really blocks the sticker folder.
        assertTrue(folder.createNewFile());
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(photo()).toString());
        CutoutActivity a = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        CropImageView crop = a.findViewById(R.id.crop_image_view);
        waitFor(() -> crop.getWholeImageRect() != null);
        a.findViewById(R.id.btn_cutout).performClick();
        // The failure is reported by a toast, which may appear only after the background save
        // returns.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sticker could not be saved", ShadowToast.getTextOfLatestToast());
        // The activity stays open, so no result or sticker is handed to the caller.
        assertFalse(a.isFinishing());
    }

    @Test
    public void diyPageListsAFileNamedWithoutATime() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appName + "/diySticker");
        folder.mkdirs();
        // A one-byte file whose name holds no time must still be counted by the DIY listing.
        Files.write(new File(folder, "readme").toPath(), new byte[]{1});
        assertEquals(1, new DiyStickerAssetsManager(RuntimeEnvironment.getApplication(), StickerTypeEnum.DIY).getCount());
    }

    @Test
    public void imageSharedByAnotherAppIsLoaded() throws Exception {
        // Another app's share arrives as ACTION_SEND with the image in EXTRA_STREAM rather than in
        // the "uri" extra.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
        CutoutActivity a = Robolectric.buildActivity(CutoutActivity.class, send).setup().get();
        CropImageView crop = a.findViewById(R.id.crop_image_view);
        waitFor(() -> crop.getWholeImageRect() != null);
        // 400 is the photo's width, so the shared file itself was decoded.
        assertEquals(400, crop.getWholeImageRect().width());

        // A share with no stream has nothing to load; the activity must finish at once, without
        // any waiting.
        CutoutActivity empty = Robolectric.buildActivity(CutoutActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png")).setup().get();
        assertTrue(empty.isFinishing());
    }

    /** A 400 x 300 red picture on the external storage. */
    private static File photo() throws Exception {
        // Every call overwrites the same photo.png, so each test gets an identical 400 x 300
        // picture.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s; the check runs before each sleep, so a condition
        // that already holds costs no wait.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // The sleep lets worker threads progress; idle then runs whatever they posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }
}
