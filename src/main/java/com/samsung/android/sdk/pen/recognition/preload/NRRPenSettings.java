/*
 * Immutable set of pen values, fixed at construction, that the shape stroke builders copy onto
 * every stroke they make.
 */
package com.samsung.android.sdk.pen.recognition.preload;

/**
 * The pen that recognized shapes are drawn with: its name, size and color.
 */
class NRRPenSettings {
    private final String mName;
    private final float mSize;
    private final int mColor;

    public NRRPenSettings(String name, float size, int color) {
        mName = name;
        mSize = size;
        mColor = color;
    }

    public String getName() {
        return mName;
    }

    public float getSize() {
        return mSize;
    }

    public int getColor() {
        return mColor;
    }
}
