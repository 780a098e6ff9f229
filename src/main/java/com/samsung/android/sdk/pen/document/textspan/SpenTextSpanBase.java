package com.samsung.android.sdk.pen.document.textspan;

/**
 * A character style over a range of a text object's text: its type id, range and expansion.
 */
public class SpenTextSpanBase implements Cloneable {
    private final int mType;
    private int mStart = 0;
    private int mEnd = 0;
    /** How the range grows when text is typed at its edges (3: at the end, not at the start). */
    private int mExpansion = 3;

    protected SpenTextSpanBase(int type) {
        mType = type;
    }

    protected SpenTextSpanBase(int type, int start, int end, int spanFlags) {
        mType = type;
        mStart = start;
        mEnd = end;
        mExpansion = spanFlags;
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

    /** Sets the range of characters, from start to before end. */
    public void setPosition(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setExpansion(int expansion) {
        mExpansion = expansion;
    }

    /** A span of the same kind, range and style, that moves apart from this one. */
    @Override
    public SpenTextSpanBase clone() {
        try {
            return (SpenTextSpanBase) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
