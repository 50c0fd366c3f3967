// Stand-in for a second analytics SDK's logger (same role as Answers): logcat only.
package com.analytics.sdk.tracking;

import com.crashlytics.android.answers.Answers;

public class Analytics extends Answers {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(AnalyticsEvent event) {
        logCustom(event);
    }
}
