/*
 * Adds drawn scroll bars and tool filtering to the composer's scroll bar. setDeltaValue forwards
 * the pan to the parent and keeps it together with the zoomed page size, and setScreenInfo keeps
 * the frame. onDraw sizes and places each bar from these values, and setToolTypeAction decides
 * which tool types reach the parent's touch handling. The bars appear only while scrolling is
 * enabled, and only along an axis that can pan.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.PointerIcon;

/**
 * The scroll bars and edge glow of a canvas view: the composer's scroll bar with the bars drawn
 * along the right and bottom of the page frame, and the glow left to the tools that pan (action
 * 1), not to those that draw.
 */
public class SpenScrollBar extends com.samsung.android.sdk.composer.composer.SpenScrollBar {
    private static final int ACTION_GESTURE = 1;
    private static final int BAR_THICK = 10;
    private static final int BAR_MARGIN = 4;

    private final Paint mBarPaint = new Paint();
    /**
     * Maps tool type to action; a tool type never set reads as 0, so its touches are not passed
     * on.
     */
    private final SparseIntArray mToolTypeAction = new SparseIntArray();
    private boolean mIsScroll = false;
    private boolean mIsHorizontalScroll = true;
    private boolean mIsVerticalScroll = true;
    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private int mRatioBitmapWidth;
    private int mRatioBitmapHeight;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameStartX;
    private int mFrameStartY;

    public SpenScrollBar(Context context) {
        super(context);
        mBarPaint.setColor(0x80505050);
    }

    /**
     * The pan and its limits, with the size of the zoomed page.
     */
    public void setDeltaValue(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY, int ratioBitmapWidth,
            int ratioBitmapHeight) {
        // The parent gets the same pan first; the copies kept here feed only the bars drawn in
        // onDraw.
        setDeltaValue(deltaX, deltaY, maxDeltaX, maxDeltaY);
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mMaxDeltaX = maxDeltaX;
        mMaxDeltaY = maxDeltaY;
        mRatioBitmapWidth = ratioBitmapWidth;
        mRatioBitmapHeight = ratioBitmapHeight;
        // Redraws only while the bars are shown; otherwise the stored values wait for the next
        // draw.
        if (mIsScroll) {
            invalidate();
        }
    }

    @Override
    public void setScreenInfo(int width, int height, int startX, int startY) {
        // The frame is kept here as well, because onDraw places the bars inside it.
        super.setScreenInfo(width, height, startX, startY);
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameStartX = startX;
        mFrameStartY = startY;
    }

    /** The view was resized: the bars are drawn again once the new frame is set. */
    public void setScreenSize(int width, int height) {
        invalidate();
    }

    public void setToolTypeAction(int toolType, int action) {
        mToolTypeAction.put(toolType, action);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Only pointer 0's tool type decides, so a multi-touch event follows its first pointer.
        if (mToolTypeAction.get(event.getToolType(0)) == ACTION_GESTURE) {
            super.onTouch(event);
        }
    }

    public void enableScroll(boolean enable) {
        mIsScroll = enable;
        invalidate();
    }

    public boolean isScroll() {
        return mIsScroll;
    }

    public void enableHorizontalScroll(boolean enable) {
        mIsHorizontalScroll = enable;
        invalidate();
    }

    public boolean isHorizontalScroll() {
        return mIsHorizontalScroll;
    }

    public void enableVerticalScroll(boolean enable) {
        mIsVerticalScroll = enable;
        invalidate();
    }

    public boolean isVerticalScroll() {
        return mIsVerticalScroll;
    }

    public void semSetPointerIcon(int toolType, PointerIcon pointerIcon) {
        setPointerIcon(pointerIcon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsScroll) {
            return;
        }
        // a bar is as long, against its track, as the frame is against the zoomed page
        if (mIsHorizontalScroll && mMaxDeltaX > 0 && mRatioBitmapWidth > mFrameWidth) {
            // Example: a frame 500 wide and a zoomed page 1000 wide give a bar 250 long.
            float length = (float) mFrameWidth * mFrameWidth / mRatioBitmapWidth;
            // A delta of 0 puts the bar at the frame's left and the maximum delta puts it at the
            // right end; with the numbers above and half the maximum delta, left is startX + 125.
            float left = mFrameStartX + (mFrameWidth - length) * mDeltaX / mMaxDeltaX;
            // The bar's bottom sits BAR_MARGIN above the frame's bottom edge, so it stays inside
            // the frame.
            float top = mFrameStartY + mFrameHeight - BAR_THICK - BAR_MARGIN;
            canvas.drawRect(left, top, left + length, top + BAR_THICK, mBarPaint);
        }
        // The same rule applies down the right edge; requiring a positive maximum and a page
        // taller than the frame keeps the division by mMaxDeltaY away from zero.
        if (mIsVerticalScroll && mMaxDeltaY > 0 && mRatioBitmapHeight > mFrameHeight) {
            float length = (float) mFrameHeight * mFrameHeight / mRatioBitmapHeight;
            float top = mFrameStartY + (mFrameHeight - length) * mDeltaY / mMaxDeltaY;
            float left = mFrameStartX + mFrameWidth - BAR_THICK - BAR_MARGIN;
            canvas.drawRect(left, top, left + BAR_THICK, top + length, mBarPaint);
        }
    }
}
