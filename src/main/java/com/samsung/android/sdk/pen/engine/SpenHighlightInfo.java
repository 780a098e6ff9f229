/*
 * Plain data holder with public, mutable fields and no checks; rect stays null until it is set.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

/**
 * One highlighted area of a page: its rect in page coordinates, the line size and the colour.
 */
public class SpenHighlightInfo {
    public RectF rect;
    public float size;
    public int color;
}
