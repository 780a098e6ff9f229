package com.samsung.android.sdk.pen.document;

/**
 * A painting: one canvas of a size with a background colour and one layer.
 */
public class SpenPaintingDoc {
    /** A change of the painting that undo or redo brings back, handed to the views to redraw. */
    public static class HistoryUpdateInfo {
    }

    private final int mWidth;
    private final int mHeight;
    private int mBackgroundColor = 0;

    public SpenPaintingDoc(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width(" + width + ") or height(" + height + ") is not positive.");
        }
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** An ARGB colour; 0, transparent, when none is set. */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getLayerCount() {
        return 1;
    }

    /** The one layer stays, so it never changes. */
    public boolean isLayerChanged() {
        return false;
    }
}
