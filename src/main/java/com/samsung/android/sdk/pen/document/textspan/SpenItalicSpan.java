/*
 * Holds an italic on/off flag for a character span of type id 5; the flag starts false until
 * setItalicStyleEnabled(true) is called.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The italic style of a range of characters.
 */
public final class SpenItalicSpan extends SpenTextSpanBase {
    private boolean mEnabled;

    public SpenItalicSpan() {
        // Span type id 5.
        super(5);
    }

    public void setItalicStyleEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isItalicStyleEnabled() {
        return mEnabled;
    }
}
