/*
 * Writes each feature use, with its extra text, as one info-level log line under this class's tag.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the use of a feature. No usage service is bound here, so the record goes to the log.
 */
public class SPenLogInjector {
    private static final String TAG = "SPenLogInjector";

    public static void insertLog(Context context, String feature, String extra) {
        Log.i(TAG, "feature " + feature + " : " + extra);
    }
}
