/*
 * A canvas implements this so the selection setting view can push a SpenSettingSelectionInfo to it
 * and read one back.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas whose selection settings the selection setting view reads and sets.
 */
public interface SpenSettingViewSelectionInterface {
    void setSelectionSettingInfo(SpenSettingSelectionInfo info);

    SpenSettingSelectionInfo getSelectionSettingInfo();
}
