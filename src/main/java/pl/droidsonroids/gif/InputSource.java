/*
 * Describes where GIF data is read from: each nested source keeps a resource id or an asset path
 * and, in open, turns it into a file descriptor handed to a new GifInfoHandle.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import lombok.SneakyThrows;

public abstract class InputSource {

    /**
     * Private, so only the nested classes can extend InputSource directly.
     */
    private InputSource() {

    }

    abstract GifInfoHandle open();

    public static class ResourcesSource extends InputSource {
        private final Resources resources;
        @DrawableRes
        @RawRes
        private final int resId;

        public ResourcesSource(@NonNull Resources resources, @DrawableRes @RawRes int resId) {
            this.resources = resources;
            this.resId = resId;
        }

        @Override
        GifInfoHandle open() {
            // An unknown id makes openRawResourceFd throw the unchecked
            // Resources.NotFoundException, so no throws clause is needed here.
            return new GifInfoHandle(resources.openRawResourceFd(resId));
        }
    }

    public static final class AssetSource extends InputSource {
        private final AssetManager assets;
        private final String assetRelativePath;

        public AssetSource(@NonNull AssetManager assets, @NonNull String assetRelativePath) {
            this.assets = assets;
            this.assetRelativePath = assetRelativePath;
        }

        @Override
        @SneakyThrows
        GifInfoHandle open() {
            return new GifInfoHandle(assets.openFd(assetRelativePath));
        }
    }
}
