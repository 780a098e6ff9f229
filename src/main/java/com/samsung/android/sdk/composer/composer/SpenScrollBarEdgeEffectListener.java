/*
 * Single-callback listener, fired only for the bottom edge of the scroll bar.
 */
package com.samsung.android.sdk.composer.composer;

/**
 * Hears the composer's scroll bar start its bottom edge glow, when a pull goes past the end.
 */
public interface SpenScrollBarEdgeEffectListener {
    void onBottomEdgeEffectStarted();
}
