package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine's point (the engine ships as a native library that no
 * registry serves): a position on the page.
 */
public class PointF {
    private final float mX;
    private final float mY;

    public PointF() {
        this(0, 0);
    }

    public PointF(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
