/*
 * Callback through which the GIF manager delivers an animated image's next frame, keyed by the
 * native holder's long handle.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;

/**
 * Hears the GIF manager hand over the next frame of an animated image for its native holder.
 */
public interface SpenGifManagerListener {
    void onRequestSetNextFrameInImageHolder(long holder, Bitmap nextFrame);
}
