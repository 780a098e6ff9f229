/*
 * A mutable holder with one public field, which starts at type 0.
 */
package com.samsung.android.sdk.pen;

/**
 * The settings of the selection tool: its type (lasso or rectangle).
 */
public class SpenSettingSelectionInfo {
    public int type = 0;
}
