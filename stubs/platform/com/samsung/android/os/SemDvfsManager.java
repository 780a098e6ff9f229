package com.samsung.android.os;

import android.content.Context;

/**
 * Stand-in for the device platform's CPU frequency booster; a device without it: nothing is boosted.
 */
public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, int type) {
        return new SemDvfsManager();
    }

    public void acquire() {
    }

    public void acquire(int timeoutMsec) {
    }

    public void release() {
    }

    public void setDvfsValue(int value) {
    }

    /** No frequency table: the asked frequency is the nearest one. */
    public int getApproximateFrequency(int frequency) {
        return frequency;
    }
}
