/*
 * A single no-argument callback, fired once an image animation completes.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told when an image animation has ended.
 */
public interface SpenImageAnimationListener {
    void onCompleleImageAnimation();
}
