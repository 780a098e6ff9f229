package com.samsung.android.sdk.pen.engine;

/**
 * Told when a page transition effect has ended.
 */
public interface SpenPageEffectListener {
    void onFinish();
}
