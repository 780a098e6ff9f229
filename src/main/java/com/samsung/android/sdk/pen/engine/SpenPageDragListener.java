/*
 * Three callbacks in drag order: during the drag, on release, then on finishing.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told while a page is dragged, released and settled.
 */
public interface SpenPageDragListener {
    void onDrag();
    void onRelease(int direction);
    void onFinish(int direction);
}
