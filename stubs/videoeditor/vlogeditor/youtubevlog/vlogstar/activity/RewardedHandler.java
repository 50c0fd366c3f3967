// Stand-in for the rewarded/interstitial ad handler: no ad network is here, so no ad is ever
// shown or watched and the listener is never called — the watermark and paid items stay locked.
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.app.Activity;
import android.view.View;

import mobi.alriro.lib.resource.buy.BuyMaterial;

public class RewardedHandler {

    public interface RewardedHandlerListener {
        void cancelWatermark();

        void buy(BuyMaterial buyMaterial);

        void cancelBuy(BuyMaterial buyMaterial);
    }

    public RewardedHandler(Activity activity, RewardedHandlerListener listener, String admobRewardedId,
                           String facebookInterstitialId, String admobInterstitialId) {
    }

    public void loadRewardedAD() {
    }

    public void loadTencentdAD(View rootLayout) {
    }

    /** Would show the ad and, once watched, call cancelWatermark; with no ad it does nothing. */
    public void showCancelWatermarkRewardedAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
