// Stand-in for the analytics event logger under its obfuscated name (Answers): logcat only.
package com.a.a.a;

import com.crashlytics.android.answers.Answers;

public class a_2 extends Answers {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        logCustom(event);
    }
}
