/*
 * Holds one static error code, which is 0 until setError is called and again after reset.
 */
package com.samsung.android.sdk.pen.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the engine's last-error slot behind the native SpenError.getError: the stand-in
 * engine calls that fail leave their code here through setError.
 */
@Implements(className = "com.samsung.android.sdk.pen.util.SpenError")
public class ShadowSpenError {
    private static int sError = 0;

    public static void setError(int error) {
        sError = error;
    }

    @Implementation
    protected static int getError() {
        return sError;
    }

    @Resetter
    public static void reset() {
        sError = 0;
    }
}
