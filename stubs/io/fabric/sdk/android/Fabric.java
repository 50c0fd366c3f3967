// Stand-in for the crash-report SDK bootstrap ("init with kits"): no reports are sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
