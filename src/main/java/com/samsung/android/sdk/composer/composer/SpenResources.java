/*
 * A process-wide static slot for one Resources object. It is read and written under the class
 * lock, so callers on different threads see the latest value. The private constructor keeps it
 * from being instantiated.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.res.Resources;

/**
 * Holds the Resources that the composer's native side reads while a composer view is alive; set
 * before the view's native construct and on configuration changes, cleared on close.
 */
public class SpenResources {
    private static Resources mResources = null;

    private SpenResources() {
    }

    public static synchronized void setResources(Resources resources) {
        mResources = resources;
    }

    public static synchronized Resources getResources() {
        return mResources;
    }

    public static synchronized void clearResources() {
        mResources = null;
    }
}
