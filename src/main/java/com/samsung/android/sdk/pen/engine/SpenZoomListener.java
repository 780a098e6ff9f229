/*
 * Reports the pan offset together with the zoom ratio in one call.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told when the pan or the zoom ratio changes.
 */
public interface SpenZoomListener {
    void onZoom(float deltaX, float deltaY, float ratio);
}
