/*
 * Holds a single worker per process, created by the first initializeSelf call that gets a context.
 */
package com.samsung.android.sdk.pen.recognition;

import android.content.Context;

/**
 * The process's recognition worker, which the views set up before they use handwriting content or
 * action links; it is made once, on the application context.
 */
public class SPenRecognitionWorker {
    private static SPenRecognitionWorker sInstance = null;

    private final Context mContext;

    private SPenRecognitionWorker(Context context) {
        mContext = context;
    }

    /**
     * Makes the worker on the first call; later calls keep the one made.
     */
    public static synchronized void initializeSelf(Context context) {
        // A null context is ignored, so a later call can still create the worker. The application
        // context is preferred because it lives as long as the process.
        if (sInstance == null && context != null) {
            Context appContext = context.getApplicationContext();
            sInstance = new SPenRecognitionWorker(appContext != null ? appContext : context);
        }
    }
}
