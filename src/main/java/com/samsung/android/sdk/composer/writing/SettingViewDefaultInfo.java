/*
 * Parallel tables of default pens: index i of penColor, penSize and penSizeLevel describes the pen
 * class named at penName[i]. All four arrays must keep six entries in the same order.
 */
package com.samsung.android.sdk.composer.writing;

/**
 * The handwriting pens a fresh setting starts with, in the order WritingNLG names them (fountain
 * pen, calligraphy pen, pen, pencil, highlighter, calligraphy brush), with their colour, size and
 * size level.
 */
class SettingViewDefaultInfo {
    /**
     * Static and shared by all instances, while the colour, size and level arrays belong to each
     * instance.
     */
    static final String[] penName = {
            "com.samsung.android.sdk.pen.pen.preload.FountainPen",
            "com.samsung.android.sdk.pen.pen.preload.ObliquePen",
            "com.samsung.android.sdk.pen.pen.preload.InkPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil",
            "com.samsung.android.sdk.pen.pen.preload.Marker",
            "com.samsung.android.sdk.pen.pen.preload.ChineseBrush",
    };

    final int[] penColor = {0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0x7FFFEB3B, 0xFF000000};
    final float[] penSize = {10.0f, 10.0f, 10.0f, 8.0f, 30.0f, 20.0f};
    final int[] penSizeLevel = {0, 0, 0, 0, 0, 0};
}
