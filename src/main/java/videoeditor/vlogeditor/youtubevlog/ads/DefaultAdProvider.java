/*
 * A concrete AdProvider whose showAd has an empty body, so calls leave the given container
 * unchanged.
 */
package videoeditor.vlogeditor.youtubevlog.ads;

import android.content.Context;
import android.view.ViewGroup;

public class DefaultAdProvider  extends AdProvider{

    public void showAd(Context context, ViewGroup adViewContainer, String ShowOrientation) {
    }
}
