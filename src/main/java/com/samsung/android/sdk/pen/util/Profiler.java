/*
 * Holds one process-wide list of timed call events. Adding and clearing are synchronized so
 * several threads can record into it.
 */
package com.samsung.android.sdk.pen.util;

import java.util.ArrayList;

/**
 * Collects the timed calls of a profiling run.
 */
public class Profiler {
    private static final Profiler INSTANCE = new Profiler();

    private final ArrayList<StopWatch> mCallEvents = new ArrayList<StopWatch>();

    public static Profiler getInstance() {
        return INSTANCE;
    }

    public synchronized void addCallEvent(StopWatch event) {
        mCallEvents.add(event);
    }

    public synchronized void clear() {
        mCallEvents.clear();
    }
}
