package com.samsung.android.sdk.pen.pen.preload;

/**
 * Listener that a pen's advanced setting view is shown with (SpenPenInterface.showAdvancedSetting).
 */
public interface ChangeListener {
}
