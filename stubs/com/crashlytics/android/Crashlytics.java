// Stand-in for the crash-report kit handed to Fabric at start-up.
package com.crashlytics.android;

public class Crashlytics {
}
