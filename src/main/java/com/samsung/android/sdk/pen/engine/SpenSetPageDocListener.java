/*
 * Single-method callback that SpenSurfaceView.setSetPageDocListener passes on to its backend.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Told when a page has been set on a view.
 */
public interface SpenSetPageDocListener {
    void onCompleted(SpenPageDoc pageDoc);
}
