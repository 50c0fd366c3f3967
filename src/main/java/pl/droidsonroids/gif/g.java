package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import lombok.SneakyThrows;

/**
 * Source of a GifInfoHandle. The private constructor means only the nested subclasses can extend
 * it.
 */
public abstract class g {

    private g() {

    }

    abstract GifInfoHandle a();

    public static class b_2 extends g {
        private final Resources a;
        @DrawableRes
        @RawRes
        private final int b;

        public b_2(@NonNull Resources resources, @DrawableRes @RawRes int resId) {
            a = resources;
            b = resId;
        }

        @Override
        GifInfoHandle a() {
            // Each call opens a new descriptor for the resource, so every handle gets its own.
            return new GifInfoHandle(a.openRawResourceFd(b));
        }
    }

    public static final class a_2 extends g {
        private final AssetManager a;
        private final String b;

        public a_2(@NonNull AssetManager assets, @NonNull String assetRelativePath) {
            a = assets;
            b = assetRelativePath;
        }

        @Override
        @SneakyThrows
        GifInfoHandle a() {
            // SneakyThrows lets the IOException from openFd escape without a throws clause.
            return new GifInfoHandle(a.openFd(b));
        }
    }
}
