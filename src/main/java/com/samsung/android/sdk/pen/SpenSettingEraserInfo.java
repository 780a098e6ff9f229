/*
 * A mutable holder with public fields. A new instance starts at type 0 and size 20.
 */
package com.samsung.android.sdk.pen;

/**
 * The settings of the eraser: its type and size.
 */
public class SpenSettingEraserInfo {
    public int type = 0;
    public float size = 20.0f;
}
