/*
 * A mutable holder with public fields. By default it draws a black line of size 1 and has white
 * fill, which starts switched off.
 */
package com.samsung.android.sdk.pen;

/**
 * The settings of the shape tool: its line size and colour, whether the line is drawn, and its fill.
 */
public class SpenSettingShapeInfo {
    public float lineSize = 1.0f;
    public int lineColor = 0xFF000000;
    public boolean isStroke = true;
    public int fillColor = 0xFFFFFFFF;
    public boolean isFillEnabled = false;
}
