/*
 * Records the elapsed realtime from construction until stop is called.
 */
package com.samsung.android.sdk.pen.util;

import android.os.SystemClock;

/**
 * Times one call: started when made, under the name of the timed method.
 */
public class StopWatch {
    private final String mName;
    private final long mStart;
    /**
     * Stays -1 until stop is called.
     */
    private long mElapsed = -1;

    public StopWatch(String name) {
        mName = name;
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes.
        mStart = SystemClock.elapsedRealtime();
    }

    /** Stops the watch; it then keeps the elapsed milliseconds. */
    public StopWatch stop() {
        mElapsed = SystemClock.elapsedRealtime() - mStart;
        return this;
    }
}
