/*
 * Receives a picked colour int together with the integer point it came from.
 */
package com.samsung.android.sdk.pen.engine;

/**
 * Told the colour picked up from the canvas at a point.
 */
public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
