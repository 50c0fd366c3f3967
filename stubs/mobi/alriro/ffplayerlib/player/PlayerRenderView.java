// Stand-in for the engine's GL render view (a GLSurfaceView): a plain View that takes the player's frames and
// asks to be drawn again; the GL drawing of the frames is not rebuilt.
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.nio.ByteBuffer;

public class PlayerRenderView extends View implements FrameListener {

    public PlayerRenderView(Context context) {
        super(context);
    }

    public PlayerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called from any thread: a new frame is ready. */
    public void requestRender() {
        postInvalidate();
    }

    @Override
    public void onBitmapFrame(Bitmap frame) {
        requestRender();
    }

    @Override
    public void onTextureFrame() {
        requestRender();
    }

    @Override
    public void onYuvFrame(ByteBuffer[] planes, int stride, int width, int height) {
        requestRender();
    }
}
