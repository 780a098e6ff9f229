/*
 * Carries a line spacing type and amount for a paragraph style of type id 4. Both start at 0 and
 * are stored as given, with nothing checking that the amount suits the type.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * The line spacing of a range of lines.
 */
public final class SpenLineSpacingParagraph extends SpenTextParagraphBase {
    private int mLineSpacingType = 0;
    private float mLineSpacing = 0;

    public SpenLineSpacingParagraph() {
        // Paragraph type id 4.
        super(4);
    }

    public void setLineSpacingType(int type) {
        mLineSpacingType = type;
    }

    public int getLineSpacingType() {
        return mLineSpacingType;
    }

    public void setLineSpacing(float spacing) {
        mLineSpacing = spacing;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }
}
