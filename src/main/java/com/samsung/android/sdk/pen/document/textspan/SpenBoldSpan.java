package com.samsung.android.sdk.pen.document.textspan;

/**
 * The bold style of a range of characters.
 */
public final class SpenBoldSpan extends SpenTextSpanBase {
    private boolean mEnabled;

    public SpenBoldSpan() {
        // Span type id 4.
        super(4);
    }

    public void setBoldStyleEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isBoldStyleEnabled() {
        return mEnabled;
    }
}
