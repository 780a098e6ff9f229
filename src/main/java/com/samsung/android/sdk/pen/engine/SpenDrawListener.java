/*
 * Receives the canvas with the current pan (deltaX, deltaY), zoom ratio, screen origin and the
 * area to draw within.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws on the canvas before or after the view draws the page.
 */
public interface SpenDrawListener {
    void onDraw(Canvas canvas, float deltaX, float deltaY, float ratio, int screenStartX, int screenStartY, RectF area);
}
