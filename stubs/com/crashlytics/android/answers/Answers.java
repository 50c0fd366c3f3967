// Stand-in for the analytics SDK's event logger: events go to logcat only, nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Analytics", String.valueOf(event));
    }
}
