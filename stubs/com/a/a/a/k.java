// Stand-in for the analytics custom event under its obfuscated name (CustomEvent).
package com.a.a.a;

import com.crashlytics.android.answers.CustomEvent;

public class k extends CustomEvent {
    public k(String name) {
        super(name);
    }

    public k a(String key, String value) {
        putCustomAttribute(key, value);
        return this;
    }
}
