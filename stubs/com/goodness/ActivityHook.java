// Stand-in for a third-party activity hook attached in ShareActivity.onCreate: it does nothing.
package com.goodness;

import android.app.Activity;

public class ActivityHook {
    public static void attach(Activity activity) {
    }
}
