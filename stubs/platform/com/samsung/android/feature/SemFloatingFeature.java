package com.samsung.android.feature;

/**
 * Stand-in for the device platform's floating feature table; a device without features: none is set.
 */
public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String tag) {
        return false;
    }

    public String getString(String tag) {
        return "";
    }
}
