/*
 * Has a single no-argument callback for the end of a zoom animation.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told when a zoom animation has ended.
 */
public interface SpenZoomAnimationListener {
    void onCompleleZoomAnimation();
}
