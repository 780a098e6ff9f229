/*
 * Keeps one static context, set by init. The application context is preferred, so a shorter-lived
 * context is not held. insertLog prefixes each entry with the package name and writes it to logcat
 * at info level.
 */
package com.samsung.android.sdk.handwriting;

import android.content.Context;
import android.util.Log;

/**
 * Usage log of the handwriting features: init keeps the application context, and insertLog then
 * writes a feature's entry to the log; entries before init are dropped.
 */
public final class GSIMLogger {
    private static final String TAG = GSIMLogger.class.getSimpleName();
    private static Context sContext = null;

    private GSIMLogger() {
    }

    public static synchronized void init(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            sContext = appContext != null ? appContext : context;
        }
    }

    public static synchronized void insertLog(String feature, String extra) {
        // Before init, or when init was only ever given null, entries are dropped silently.
        if (sContext == null) {
            return;
        }
        Log.i(TAG, sContext.getPackageName() + " " + feature + " " + extra);
    }
}
