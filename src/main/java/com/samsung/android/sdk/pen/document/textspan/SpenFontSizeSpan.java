/*
 * Holds a float font size for a character span of type id 2; the size starts at 0 and is stored
 * unchecked.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The font size of a range of characters.
 */
public final class SpenFontSizeSpan extends SpenTextSpanBase {
    private float mSize;

    public SpenFontSizeSpan() {
        // Span type id 2.
        super(2);
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
