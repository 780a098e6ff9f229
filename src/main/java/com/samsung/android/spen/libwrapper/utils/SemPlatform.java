/*
 * Detects the platform once by reflection and caches the answer in a static field for every later
 * call.
 */
package com.samsung.android.spen.libwrapper.utils;

import android.os.Build;

/**
 * Tells a device with the platform that the libse classes call from plain Android: such a device
 * names its platform level in Build.VERSION.SEM_INT.
 */
public class SemPlatform {
    /**
     * Null until the first isSemDevice call, then holds the result.
     */
    private static Boolean sIsSemDevice = null;

    public static boolean isSemDevice() {
        if (sIsSemDevice == null) {
            boolean found;
            try {
                // Only the field's presence matters; its value is never read, and a missing field
                // gives false.
                Build.VERSION.class.getField("SEM_INT");
                found = true;
            } catch (NoSuchFieldException e) {
                found = false;
            }
            sIsSemDevice = found;
        }
        return sIsSemDevice;
    }
}
