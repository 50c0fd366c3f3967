// Stand-in for the native-ad loader interface of the ad SDK (no implementation is built).
package mobi.alriro.lib.nativead;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public interface NativeAdLoader {
    void init(Activity activity, int width, int height, ImageView preview, FrameLayout container);

    void loadAd();

    View getAdView();
}
