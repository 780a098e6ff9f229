/*
 * Accumulates stroke samples in five arrays. Each add builds a new array holding the old values
 * followed by the new ones, so the stroke grows across calls and nothing is ever overwritten.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

import java.util.Arrays;

/**
 * A pen stroke that DLAClassifier hands to the native classifier as a Java object: its points and
 * the pressure, tilt and time of each. Every add appends to what the stroke already holds.
 */
public class Stroke {
    private float[] mX = new float[0];
    private float[] mY = new float[0];
    private float[] mPressures = new float[0];
    private float[] mTilts = new float[0];
    private long[] mTimeStamps = new long[0];

    public void addXY(float[] x, float[] y) {
        // x and y are appended separately, so callers must pass arrays of equal length to keep the
        // points paired.
        mX = append(mX, x);
        mY = append(mY, y);
    }

    public void addPressure(float[] pressures) {
        mPressures = append(mPressures, pressures);
    }

    public void addTilt(float[] tilts) {
        mTilts = append(mTilts, tilts);
    }

    public void addTimeStamp(long[] timeStamps) {
        // The same append as the float helper, written out for long values.
        long[] all = Arrays.copyOf(mTimeStamps, mTimeStamps.length + timeStamps.length);
        System.arraycopy(timeStamps, 0, all, mTimeStamps.length, timeStamps.length);
        mTimeStamps = all;
    }

    private static float[] append(float[] head, float[] tail) {
        // Example: head {1, 2} and tail {3} give {1, 2, 3}. An empty tail returns a copy of head,
        // and a null tail throws NullPointerException on length.
        float[] all = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
