/*
 * A single callback that receives the new remover settings each time they change.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/**
 * Told when the remover settings change.
 */
public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo info);
}
