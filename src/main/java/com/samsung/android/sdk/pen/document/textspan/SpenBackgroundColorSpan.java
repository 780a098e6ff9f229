package com.samsung.android.sdk.pen.document.textspan;

/**
 * This class defines the background color with character
 */
public final class SpenBackgroundColorSpan extends SpenTextSpanBase {
    /**
     * Default color is opaque black in ARGB form, used when the no-argument constructor is chosen.
     */
    private int mColor = 0xff000000;

    /**
     * Constructs a SpenBackgroundColorSpan object.
     */
    public SpenBackgroundColorSpan() {
        // Span type id 15 marks this as a background color span; the same id is passed by both
        // constructors.
        super(15);
    }

    /**
     * @hide
     */
    public SpenBackgroundColorSpan(int start, int end, int spanFlags, int color) {
        super(15, start, end, spanFlags);
        this.mColor = color;
    }

    /**
     * Sets the background color of the character.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * Returns the background color of the character.
     */
    public int getColor() {
        return this.mColor;
    }
}
