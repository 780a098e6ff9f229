/*
 * Fixes its range, expansion flags and hypertext kind at construction; the kind can never change
 * afterwards, while the inherited setPosition and setExpansion can still move the range.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * Marks a range of characters as a link of a kind (3: a web address).
 */
public final class SpenHyperTextSpan extends SpenTextSpanBase {
    private final int mHyperTextType;

    /**
     * @hide
     */
    public SpenHyperTextSpan(int start, int end, int spanFlags, int hyperTextType) {
        // Span type id 7.
        super(7, start, end, spanFlags);
        mHyperTextType = hyperTextType;
    }

    public int getHyperTextType() {
        return mHyperTextType;
    }
}
