/*
 * A single callback that receives the new eraser settings each time they change.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;

/**
 * Told when the eraser settings change.
 */
public interface SpenEraserChangeListener {
    void onChanged(SpenSettingEraserInfo info);
}
