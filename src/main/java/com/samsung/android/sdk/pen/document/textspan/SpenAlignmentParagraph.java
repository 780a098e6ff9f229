package com.samsung.android.sdk.pen.document.textspan;

/**
 * The alignment of a range of lines.
 */
public final class SpenAlignmentParagraph extends SpenTextParagraphBase {
    private int mAlignment = 0;

    public SpenAlignmentParagraph() {
        // Paragraph type id 3.
        super(3);
    }

    public void setAlignment(int alignment) {
        mAlignment = alignment;
    }

    public int getAlignment() {
        return mAlignment;
    }
}
