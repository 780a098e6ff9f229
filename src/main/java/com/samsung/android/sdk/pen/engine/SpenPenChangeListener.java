/*
 * A single callback that receives the new pen settings each time they change.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/**
 * Told when the pen settings change.
 */
public interface SpenPenChangeListener {
    void onChanged(SpenSettingPenInfo info);
}
