/*
 * Stores a paragraph style's fixed type id, chosen by the subclass constructor, and its line
 * range. The range starts empty at 0..0 and is replaced whole by setPosition, with no check that
 * start comes before end.
 */
package com.samsung.android.sdk.pen.document.textspan;

/**
 * A paragraph style over a range of lines of a text object: its type id and line range.
 */
public class SpenTextParagraphBase {
    private final int mType;
    private int mStart = 0;
    private int mEnd = 0;

    /**
     * Protected, so only a subclass picks the type id, and the id never changes after this.
     */
    protected SpenTextParagraphBase(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    /** Sets the range of lines, from start to before end. */
    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }
}
