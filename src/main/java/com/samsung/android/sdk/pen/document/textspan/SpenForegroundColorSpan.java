/*
 * Holds the ARGB text colour of a character span of type id 3; a new span starts at opaque black
 * until setColor changes it.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The text colour (ARGB) of a range of characters.
 */
public final class SpenForegroundColorSpan extends SpenTextSpanBase {
    private int mColor = 0xff000000;

    public SpenForegroundColorSpan() {
        // Span type id 3.
        super(3);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
