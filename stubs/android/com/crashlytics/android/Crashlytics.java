// Stand-in for Crashlytics (a crash-reporting service, not served here): logs the exception
// locally instead of sending it anywhere.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
