/*
 * Callback type that SpenSurfaceView passes to its backend to hand changed selection settings to
 * the app.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;

/**
 * Told when the selection settings change.
 */
public interface SpenSelectionChangeListener {
    void onChanged(SpenSettingSelectionInfo info);
}
