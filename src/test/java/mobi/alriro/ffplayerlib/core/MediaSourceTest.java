/*
 * Opens two short ffmpeg-made videos through MediaSource and checks the size, rotation, length,
 * frame and audio details it reads, then checks that its VideoGrabber returns decoded RGB565
 * frames of the expected colour. The landscape file is 2 s at 25 fps, red then blue, with a 44.1
 * kHz tone; the portrait one is 1 s of silence with a 90-degree turn in its track matrix.
 */
package mobi.alriro.ffplayerlib.core;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.ffmpeg.TestVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MediaSourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensWithItsRealSizeRotationAndLength() throws Exception {
        MediaSource landscape = new MediaSource();
        landscape.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        assertEquals(320, landscape.getWidth());
        assertEquals(240, landscape.getHeight());
        assertEquals(0, landscape.getOriRotate());
        assertEquals(4 / 3f, landscape.getAspectRatio(), 0.01f);
        assertEquals(2000, landscape.getDuration(), 50);
        // 2 s at 25 fps gives 50 frames, and the time base is 1000 / 25 = 40 ms per frame.
        assertEquals(50, landscape.getFrameCount());
        assertEquals(40.0, landscape.getTimeBase(), 0.01);
        assertEquals(44100, landscape.getSampleRate());
        assertNotNull(landscape.getAudioStream());

        MediaSource portrait = new GpuSource();
        portrait.setPath(TestVideos.portraitSilent(tmp.getRoot()).getPath());
        // Width stays the stored 320; the rotation is reported separately and turns the aspect
        // ratio into 3/4.
        assertEquals(320, portrait.getWidth());
        assertEquals(90, portrait.getOriRotate());
        assertEquals(3 / 4f, portrait.getAspectRatio(), 0.01f);
        assertEquals(25, portrait.getFrameCount());
        // A file without sound gives an audio level of -1 and a null audio stream.
        assertEquals(-1, portrait.getAudioLevel());
        assertNull(portrait.getAudioStream());
    }

    /** The grabber behind the trim and clip thumbnails hands out the frame sought, as RGB565. */
    @Test
    public void thumbnailsAreItsDecodedFrames() throws Exception {
        MediaSource source = new MediaSource();
        source.setPath(TestVideos.landscapeWithSound(tmp.getRoot()).getPath());
        VideoGrabber grabber = source.getVideoGrabber();
        // RGB565 takes two bytes per pixel.
        byte[] frame = new byte[grabber.getWidth() * grabber.getHeight() * 2];
        // The expected colours put seek(40) in the blue second half and seek(3) in the red first
        // half.
        grabber.seek(40);
        grabber.grabFrame(frame);
        assertEquals(0x0000ff, centreColor(frame, 320, 240));
        grabber.seek(3);
        grabber.grabFrame(frame);
        assertEquals(0xff0000, centreColor(frame, 320, 240));
    }

    /** Centre pixel of an RGB565 frame, each channel rounded to 0 or 0xff. */
    private static int centreColor(byte[] rgb565, int w, int h) {
        // Byte offset of the pixel at (w/2, h/2): for 320x240 that is (120 × 320 + 160) × 2 =
        // 77120.
        int i = (h / 2 * w + w / 2) * 2;
        // The low byte comes first, so each pixel is read little-endian.
        int p = (rgb565[i] & 0xff) | ((rgb565[i + 1] & 0xff) << 8);
        // Red and blue have 5 bits (at most 31) and green has 6 (at most 63); each counts as full
        // when it is above half its range.
        int r = (p >> 11) > 15 ? 0xff : 0, g = ((p >> 5) & 0x3f) > 31 ? 0xff : 0, b = (p & 0x1f) > 15 ? 0xff : 0;
        return r << 16 | g << 8 | b;
    }
}
