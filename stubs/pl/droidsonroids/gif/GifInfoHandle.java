// Stand-in for android-gif-drawable's native GIF handle: it only holds the file descriptor it is given
// (InputSource, which builds it, is used by nothing).
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;

final class GifInfoHandle {
    private final AssetFileDescriptor descriptor;

    GifInfoHandle(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
