/*
 * A canvas implements this so the remover setting view can push a SpenSettingRemoverInfo to it and
 * read one back.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas whose remover settings the remover setting view reads and sets.
 */
public interface SpenSettingViewRemoverInterface {
    void setRemoverSettingInfo(SpenSettingRemoverInfo info);

    SpenSettingRemoverInfo getRemoverSettingInfo();
}
