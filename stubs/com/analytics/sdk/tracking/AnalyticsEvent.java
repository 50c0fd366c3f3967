// Stand-in for a second analytics SDK's event (same role as CustomEvent).
package com.analytics.sdk.tracking;

import com.crashlytics.android.answers.CustomEvent;

public class AnalyticsEvent extends CustomEvent {
    public AnalyticsEvent(String name) {
        super(name);
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        putCustomAttribute(key, value);
        return this;
    }
}
