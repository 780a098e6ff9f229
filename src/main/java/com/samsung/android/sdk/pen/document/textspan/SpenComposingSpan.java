package com.samsung.android.sdk.pen.document.textspan;

/**
 * This class defines the pre-composing style with character
 */
public final class SpenComposingSpan extends SpenTextSpanBase {
    /**
     * Composing style starts enabled, so a span built with the no-argument constructor shows
     * pre-composing style.
     */
    private boolean mComposing = true;

    /**
     * Constructs a SpenComposingSpan object.
     */
    public SpenComposingSpan() {
        // Span type id 16 marks this as a composing span; both constructors pass the same id.
        super(16);
    }

    /**
     * @hide
     */
    public SpenComposingSpan(int start, int end, int spanFlags, boolean isComposing) {
        super(16, start, end, spanFlags);
        this.mComposing = isComposing;
    }

    /**
     * Enables pre-composing style of the character.
     */
    public void setComposingStyleEnabled(boolean isComposing) {
        this.mComposing = isComposing;
    }

    /**
     * Checks whether pre-composing style is enabled.
     */
    public boolean isComposingStyleEnabled() {
        return this.mComposing;
    }
}
