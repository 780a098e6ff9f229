/*
 * Holds an underline on/off flag for a character span of type id 6; the flag starts false until
 * setUnderlineStyleEnabled(true) is called.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The underline style of a range of characters.
 */
public final class SpenUnderlineSpan extends SpenTextSpanBase {
    private boolean mEnabled;

    public SpenUnderlineSpan() {
        // Span type id 6.
        super(6);
    }

    public void setUnderlineStyleEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isUnderlineStyleEnabled() {
        return mEnabled;
    }
}
