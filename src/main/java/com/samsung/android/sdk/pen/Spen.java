/*
 * Holds fixed facts about the SDK build and returns them through static getters, plus one instance
 * getter for the version. None of its state ever changes.
 */
package com.samsung.android.sdk.pen;

/**
 * The pen SDK's facts: the package its resources ship in, whether it is preloaded, its version, the word size.
 */
public class Spen {
    /** The SDK ships inside the app, not preloaded on the device, so its libraries sit in the app's folder. */
    public static final boolean IS_SPEN_PRELOAD_MODE = false;

    private static final String SPEN_PACKAGE_NAME = "com.zalnevo.freedrawing";
    /** This build of the SDK, the first that ships inside the app. */
    private static final int VERSION_CODE = 1;

    /**
     * The package whose resources hold the SDK's strings, drawables and layouts: the app's.
     */
    public static String getSpenPackageName() {
        return SPEN_PACKAGE_NAME;
    }

    /**
     * The word size of the running VM, 64 or 32, which picks the native entry points.
     */
    public static int osType() {
        String arch = System.getProperty("os.arch", "");
        // Any arch name that contains "64", such as "aarch64" or "x86_64", gives 64. Every other
        // name gives 32, and so does the empty default used when the property is unset.
        return arch.contains("64") ? 64 : 32;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }
}
