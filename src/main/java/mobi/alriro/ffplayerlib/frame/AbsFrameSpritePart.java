package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A frame played from a sprite source: frameProvider decodes frame number frameIndex into
 * frameBitmap. cropWidth/cropHeight are the shown part of a frame in baseWidth units, and
 * frameInterval the ms per frame.
 */
public abstract class AbsFrameSpritePart extends BaseFramePart {

    public interface FrameProvider {
        void getFrame(Bitmap bitmap, int index);
    }

    protected Context context;
    protected FrameProvider frameProvider;
    protected Bitmap frameBitmap;
    protected int frameCount;
    protected float frameInterval;
    protected float cropWidth;
    protected float cropHeight;
    protected String name;

    public AbsFrameSpritePart(Context context) {
        super(-1, 0, 0, 0, 0);
        this.context = context;
    }

    @Override
    public void onRelease() {
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
    }
}
