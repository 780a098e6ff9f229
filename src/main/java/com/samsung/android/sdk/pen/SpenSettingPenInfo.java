/*
 * A plain mutable holder of pen settings. Its defaults are the ink pen plug-in, size 10 and opaque
 * black with curving on. The copy constructor duplicates an existing instance field by field.
 */
package com.samsung.android.sdk.pen;

/**
 * The settings of the pen: plug-in name, size, colour and the options the pen plug-ins take.
 */
public class SpenSettingPenInfo {
    /** Class name of the pen plug-in. */
    public String name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
    public float size = 10.0f;
    /**
     * ARGB value with alpha 0xFF and zero RGB, which is opaque black.
     */
    public int color = 0xFF000000;
    public boolean isCurvable = true;
    public String advancedSetting = "";
    /** Size as a level from 1 to 100; 0 means the size is given by size alone. */
    public int sizeLevel = 0;
    public boolean isEraserEnabled = false;

    public SpenSettingPenInfo() {
    }

    /**
     * Copies each field one by one, and the String fields share their references. A null info
     * throws NullPointerException at the first read.
     */
    public SpenSettingPenInfo(SpenSettingPenInfo info) {
        name = info.name;
        size = info.size;
        color = info.color;
        isCurvable = info.isCurvable;
        advancedSetting = info.advancedSetting;
        sizeLevel = info.sizeLevel;
        isEraserEnabled = info.isEraserEnabled;
    }
}
