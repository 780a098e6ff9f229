package com.samsung.android.sdk.composer.composer;

import android.os.AsyncTask;

/**
 * Background task that runs the native bitmap loader event loop.
 */
public class SpenBitmapLoader extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... args) {
        // Priority 11 is lower than the default of 0, so this loop yields to foreground threads.
        android.os.Process.setThreadPriority(11);
        Thread.currentThread().setName("BitmapLoader");

        // Blocks for the lifetime of the native loop; the task finishes only when it returns.
        Native_startEventLoop();
        return null;
    }
    private static native void Native_startEventLoop();
}
