// Stand-in for the ad SDK bootstrap interface that an ad plugin class implements (no plugin is built).
package mobi.alriro.lib.ad;

import android.content.Context;

public interface AdInitializer {
    void init(String appId, Context context);

    void start(Context context);
}
