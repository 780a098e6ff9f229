/*
 * Wraps System.loadLibrary so that a missing or forbidden native library becomes a logged false
 * rather than an error the caller must catch.
 */
package com.samsung.android.sdk.handwriting.common;

import android.util.Log;

/**
 * Loads a native library of the handwriting engines by name and tells whether that worked.
 */
public class HwrLibraryLoader {
    private static final String TAG = HwrLibraryLoader.class.getSimpleName();

    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Failed to load library " + name, e);
            return false;
        }
    }
}
