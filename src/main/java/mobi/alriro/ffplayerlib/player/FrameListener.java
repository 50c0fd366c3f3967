package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Receives decoded frames from the player.
 */
public interface FrameListener {
    /** A frame is in the decoder's texture: render it. */
    void onTextureFrame();

    /** Y, U, V planes of a frame. */
    void onYuvFrame(ByteBuffer[] planes, int stride, int width, int height);

    /** An RGB565 frame. */
    void onBitmapFrame(Bitmap frame);
}
