package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * How the outline of a shape or a line is drawn: its width and the arrow heads at its two ends
 * (arrow type 0: none).
 */
public class SpenLineStyleEffect {
    private float mWidth = 1.0f;
    private int mBeginArrowType = 0;
    private int mBeginArrowSize = 0;
    private int mEndArrowType = 0;
    private int mEndArrowSize = 0;

    public void setWidth(float width) {
        mWidth = width;
    }

    public float getWidth() {
        return mWidth;
    }

    public void setBeginArrow(int type, int size) {
        mBeginArrowType = type;
        mBeginArrowSize = size;
    }

    public int getBeginArrowType() {
        return mBeginArrowType;
    }

    public int getBeginArrowSize() {
        return mBeginArrowSize;
    }

    public void setEndArrow(int type, int size) {
        mEndArrowType = type;
        mEndArrowSize = size;
    }

    public int getEndArrowType() {
        return mEndArrowType;
    }

    public int getEndArrowSize() {
        return mEndArrowSize;
    }
}
