/*
 * Callback that SpenStrokeFrame calls; onCanceled gets a state code, 33 or 34 when no camera
 * exists, plus the container.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

/**
 * Told when a stroke frame has been taken or cancelled.
 */
public interface SpenStrokeFrameListener {
    void onCompleted(int frameType, SpenObjectContainer container);
    void onCanceled(int state, SpenObjectContainer container);
}
