/*
 * Ruler overlay view. When enabled, it paints a translucent band whose top edge lies at half the
 * screen height. getProjectionInfo snaps any touch to that edge: it keeps the x, sets y to the
 * edge and returns the vertical gap as the distance. setScreenSize must be called first, because
 * both drawing and projection use the stored size.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A straight ruler laid across the middle of a painting view: strokes drawn near its edge are
 * drawn along the edge.
 */
public class SpenRuler extends View {
    /** The point of the ruler's edge nearest to a touch, and how far the touch is from it. */
    public static class ProjectionInfo {
        public float x;
        public float y;
        public float distance;
    }

    private static final float RULER_HEIGHT = 80;

    private final Paint mPaint = new Paint();
    private boolean mIsEnable = false;
    private int mScreenWidth;
    private int mScreenHeight;

    public SpenRuler(Context context) {
        super(context);
        // Grey at half alpha, so the page stays visible under the band.
        mPaint.setColor(0x80a0a0a0);
    }

    public void enableRuler(boolean enable) {
        mIsEnable = enable;
        invalidate();
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        invalidate();
    }

    /** Projects the event's point onto the edge line, which runs level through the middle. */
    public ProjectionInfo getProjectionInfo(MotionEvent event) {
        ProjectionInfo info = new ProjectionInfo();
        float edgeY = mScreenHeight / 2.0f;
        info.x = event.getX();
        info.y = edgeY;
        // Example: a screen 1000 high puts the edge at y 500, so a touch at (300, 460) projects to
        // (300, 500) with distance 40; this works whether or not the ruler is enabled.
        info.distance = Math.abs(event.getY() - edgeY);
        return info;
    }

    public void close() {
        mIsEnable = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsEnable) {
            float edgeY = mScreenHeight / 2.0f;
            // The band hangs 80 px below the edge across the full width.
            canvas.drawRect(0, edgeY, mScreenWidth, edgeY + RULER_HEIGHT, mPaint);
        }
    }
}
