/*
 * Base listener whose single callback receives a native holder handle and its next frame bitmap,
 * and does nothing unless overridden.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

public abstract class SpenFloatingHolderListener {
    public void onRequestSetNextFrame(long nativeHolder, Bitmap bitmap) {}
}
