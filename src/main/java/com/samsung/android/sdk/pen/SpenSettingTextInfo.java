/*
 * A mutable holder with public fields. Its defaults are size 36, opaque black, a zero background
 * and every style bit cleared.
 */
package com.samsung.android.sdk.pen;

/**
 * The settings of text input: font, size, colour, style bits and paragraph settings.
 */
public class SpenSettingTextInfo {
    public String font = null;
    public float size = 36.0f;
    public int color = 0xFF000000;
    public int bgColor = 0;
    /** Bold 1, italic 2, underline 4. */
    public int style = 0;
    public int align = 0;
    public int direction = 0;
    public boolean isRTLmode = false;
    public int lineIndent = 0;
    public int lineSpacingType = 0;
    public float lineSpacing = 0.0f;
    public int bulletType = 0;
}
