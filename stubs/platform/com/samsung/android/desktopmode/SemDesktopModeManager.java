package com.samsung.android.desktopmode;

/**
 * Stand-in for the device platform's desktop mode manager; a device without desktop mode.
 */
public class SemDesktopModeManager {
    public static boolean isDesktopMode() {
        return false;
    }
}
