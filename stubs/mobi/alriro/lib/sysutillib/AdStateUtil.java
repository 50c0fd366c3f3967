// Stand-in for the ad state switch of the maker's ad SDK: this build shows no ads.
package mobi.alriro.lib.sysutillib;

import android.content.Context;

public class AdStateUtil {

    public static boolean isAdEnabled(Context context) {
        return false;
    }

    public static boolean shouldSkipAd(Context context) {
        return true;
    }
}
