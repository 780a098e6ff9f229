/*
 * A canvas implements this so the text setting view can exchange SpenSettingTextInfo objects with
 * it.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas whose text settings the text setting view reads and sets.
 */
public interface SpenSettingViewTextInterface {
    void setTextSettingInfo(SpenSettingTextInfo info);

    SpenSettingTextInfo getTextSettingInfo();
}
