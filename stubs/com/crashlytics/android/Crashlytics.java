// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): the kit handed to Fabric.with,
// which logs it, and logException, which logs what it is handed; it reports nothing.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
