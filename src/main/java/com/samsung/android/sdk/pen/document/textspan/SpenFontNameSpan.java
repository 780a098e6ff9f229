/*
 * Holds a font name for a character span of type id 1; the name stays null until setName is called
 * and is stored unchecked.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The font name of a range of characters.
 */
public final class SpenFontNameSpan extends SpenTextSpanBase {
    private String mName;

    public SpenFontNameSpan() {
        // Span type id 1.
        super(1);
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
