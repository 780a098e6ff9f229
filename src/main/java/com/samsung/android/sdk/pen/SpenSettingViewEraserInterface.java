/*
 * A canvas implements this so the eraser setting view can push a SpenSettingEraserInfo to it and
 * read one back.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas whose eraser settings the eraser setting view reads and sets.
 */
public interface SpenSettingViewEraserInterface {
    void setEraserSettingInfo(SpenSettingEraserInfo info);

    SpenSettingEraserInfo getEraserSettingInfo();
}
