package com.samsung.android.sdk.pen.document.shapeeffect;

/**
 * How the outline of a shape or a line is coloured: one solid ARGB colour.
 */
public class SpenLineColorEffect {
    private int mSolidColor = 0xff000000;

    public void setSolidColor(int color) {
        mSolidColor = color;
    }

    public int getSolidColor() {
        return mSolidColor;
    }
}
