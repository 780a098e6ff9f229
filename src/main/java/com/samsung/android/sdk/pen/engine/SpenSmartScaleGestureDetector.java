/*
 * Turns pen hover and fling events into pan, zoom and flick requests sent to a Listener; it never
 * moves the view itself and learns the current pan and ratio only through onZoom. onHoverEvent is
 * the entry point: it picks a scroll direction from the edge regions and arms a delayed scroll
 * loop, and it checks the scale region to start a zoom-in or a delayed zoom-out. All timing runs
 * on one main-looper Handler, with scroll and scale frames posted FRAME_DELAY_MS apart. mState
 * ties the two together, since a scroll starts only from IDLE or ZOOMED and a zoom-in only from
 * IDLE.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/**
 * Hover gestures of a canvas view: smart scroll pans the page while the pen hovers in a scroll
 * region near an edge, smart scale zooms in while it hovers in the scale region and back out
 * once it leaves; a fling is reported as a left or right flick.
 */
public class SpenSmartScaleGestureDetector {
    /** Told of the pan, zoom and flicks the gestures ask for. */
    public interface Listener {
        /**
         * centerX and centerY are the hover point where the zoom-in began, for both zoom in and
         * zoom out; ratio steps linearly toward the target, one call per frame.
         */
        void onChangeScale(float centerX, float centerY, float ratio);

        /**
         * deltaX and deltaY are the new absolute pan, clamped to 0 up to the setLimitHeight
         * maxima, not a step.
         */
        void onChangePan(float deltaX, float deltaY);

        /**
         * direction is FLICK_LEFT (0) or FLICK_RIGHT (1); the detector ignores the returned
         * boolean.
         */
        boolean onFlick(int direction);

        /**
         * Called after every pan frame and every scale frame.
         */
        void onUpdate();

        /**
         * Called once, after the last frame of a zoom in or out, never while scrolling.
         */
        void onUpdateScreenFrameBuffer();
    }

    /** What the detector is doing. */
    public enum State {
        /**
         * SCROLL_STATE is entered only from IDLE, so a scroll while ZOOMED leaves the state
         * ZOOMED; ZOOMIN and ZOOMOUT last for the frames of one animation.
         */
        IDLE_STATE, SCROLL_STATE, ZOOMIN_STATE, ZOOMED_STATE, ZOOMOUT_STATE
    }

    private static final int FLICK_LEFT = 0;
    private static final int FLICK_RIGHT = 1;
    /**
     * Delay between scroll and scale frames, also part of the scroll step size.
     */
    private static final long FRAME_DELAY_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Multiplied into each scroll step; e.g. 480 dpi gives 3.0.
     */
    private final float mDensity;
    private Listener mListener;
    private State mState = State.IDLE_STATE;

    /**
     * Last pan and ratio given by onZoom; the scroll loop also writes mDeltaX and mDeltaY as it
     * moves.
     */
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio = 1.0f;
    private float mMaxDeltaX;
    private float mMaxDeltaY;

    private boolean mIsHorizontalScroll;
    private Rect mLeftRegion;
    private Rect mRightRegion;
    private int mHorizontalResponseTime;
    private int mHorizontalVelocity;
    private boolean mIsVerticalScroll;
    private Rect mTopRegion;
    private Rect mBottomRegion;
    private int mVerticalResponseTime;
    private int mVerticalVelocity;
    /**
     * Active scroll direction per axis, -1, 0 or 1; 0 on both means no scroll is pending or
     * running.
     */
    private int mScrollX;
    private int mScrollY;

    private boolean mIsSmartScale;
    private Rect mScaleRegion;
    private int mScaleFrameCount;
    private int mZoomOutResponseTime;
    /**
     * Set while mZoomOutRunnable is posted, so later exits cannot push the zoom-out further back.
     */
    private boolean mZoomOutPending;
    /**
     * Above 0 it fixes the ratio to return to; mBaseRatio is the ratio chosen when a zoom-in
     * starts.
     */
    private float mFixedBaseRatio;
    private float mBaseRatio;
    private float mScaleRatio;
    /**
     * Animation data of startScale and onScaleFrame: from and to ratios, anchor point and frame
     * reached.
     */
    private float mScaleFromRatio;
    private float mScaleToRatio;
    private float mScaleX;
    private float mScaleY;
    private int mScaleFrame;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollFrame();
        }
    };

    private final Runnable mScaleRunnable = new Runnable() {
        @Override
        public void run() {
            onScaleFrame();
        }
    };

    private final Runnable mZoomOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the zoom-out begins, so after it the next zoom-in can arm a fresh
            // one.
            mZoomOutPending = false;
            startScale(State.ZOOMOUT_STATE, mBaseRatio);
        }
    };

    public SpenSmartScaleGestureDetector(Context context, int densityDpi) {
        mDensity = densityDpi / 160.0f;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void close() {
        // Drops every queued scroll, scale and zoom-out runnable; the pending flag is reset
        // because its runnable is gone.
        mHandler.removeCallbacksAndMessages(null);
        mZoomOutPending = false;
        mListener = null;
        mState = State.IDLE_STATE;
    }

    public State getState() {
        return mState;
    }

    /** The current pan and ratio of the view. */
    public void onZoom(float deltaX, float deltaY, float ratio) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }

    /** How far the view can pan. */
    public void setLimitHeight(float maxDeltaX, float maxDeltaY) {
        mMaxDeltaX = maxDeltaX;
        mMaxDeltaY = maxDeltaY;
    }

    public void enableHorizontalSmartScroll(boolean enable, Rect leftRegion, Rect rightRegion, int responseTime, int velocity) {
        mIsHorizontalScroll = enable;
        mLeftRegion = leftRegion;
        mRightRegion = rightRegion;
        mHorizontalResponseTime = responseTime;
        mHorizontalVelocity = velocity;
    }

    public boolean isHorizontalSmartScrollEnabled() {
        return mIsHorizontalScroll;
    }

    public void enableVerticalSmartScroll(boolean enable, Rect topRegion, Rect bottomRegion, int responseTime, int velocity) {
        mIsVerticalScroll = enable;
        mTopRegion = topRegion;
        mBottomRegion = bottomRegion;
        mVerticalResponseTime = responseTime;
        mVerticalVelocity = velocity;
    }

    public boolean isVerticalSmartScrollEnabled() {
        return mIsVerticalScroll;
    }

    /**
     * Zooms to zoomRatio in effectFrame frames while the pen hovers in region, and back to the
     * ratio it had zoomOutResponseTime ms after the pen leaves.
     */
    public void enableSmartScale(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime, float zoomRatio) {
        enableSmartScale(enable, region, effectFrame, zoomOutResponseTime, 0, zoomRatio);
    }

    /**
     * As above, zooming back to baseRatio instead, when it is above 0.
     */
    public void enableSmartScale(boolean enable, Rect region, int effectFrame, int zoomOutResponseTime, float baseRatio,
            float zoomRatio) {
        mIsSmartScale = enable;
        mScaleRegion = region;
        // At least one frame, since onScaleFrame divides by this count.
        mScaleFrameCount = Math.max(1, effectFrame);
        mZoomOutResponseTime = zoomOutResponseTime;
        // 0 or less means returning to the ratio the view had when the zoom-in began.
        mFixedBaseRatio = baseRatio;
        mScaleRatio = zoomRatio;
    }

    public boolean isSmartScaleEnabled() {
        return mIsSmartScale;
    }

    /**
     * Whether (x, y) lies in a region where hovering scrolls the page.
     */
    public boolean isHoverPoint(int x, int y) {
        // Uses the same test as the hover handler: a region counts only when its axis is enabled
        // and its pan limit is above 0.
        return scrollDirectionX(x, y) != 0 || scrollDirectionY(x, y) != 0;
    }

    public void onHoverEvent(MotionEvent event) {
        if (mListener == null) {
            return;
        }
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Leaving the view ends scrolling and arms the zoom-out without any region checks.
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            stopScroll();
            scheduleZoomOut();
            return;
        }
        int dirX = scrollDirectionX(x, y);
        int dirY = scrollDirectionY(x, y);
        if (dirX == 0 && dirY == 0) {
            stopScroll();
        } else if (mState == State.IDLE_STATE || mState == State.ZOOMED_STATE) {
            // Only a new direction restarts the response-time delay; hovering on in the same
            // region leaves the pending or running loop alone. While SCROLL, ZOOMIN or ZOOMOUT, a
            // new direction is not taken up.
            if (mScrollX != dirX || mScrollY != dirY) {
                mHandler.removeCallbacks(mScrollRunnable);
                mScrollX = dirX;
                mScrollY = dirY;
                // A diagonal hover waits the horizontal response time, e.g. left and top regions
                // together use mHorizontalResponseTime.
                mHandler.postDelayed(mScrollRunnable, dirX != 0 ? mHorizontalResponseTime : mVerticalResponseTime);
            }
        }
        if (mIsSmartScale && mScaleRegion != null) {
            // Hovering inside cancels a pending zoom-out; a zoom-in starts only from IDLE, so
            // re-entering during ZOOMOUT does not reverse it.
            if (mScaleRegion.contains(x, y)) {
                mHandler.removeCallbacks(mZoomOutRunnable);
                mZoomOutPending = false;
                if (mState == State.IDLE_STATE) {
                    mScaleX = x;
                    mScaleY = y;
                    // E.g. with no fixed base and the view at 1.5, the later zoom-out returns to
                    // 1.5.
                    mBaseRatio = (mFixedBaseRatio > 0) ? mFixedBaseRatio : mRatio;
                    startScale(State.ZOOMIN_STATE, mScaleRatio);
                }
            } else {
                scheduleZoomOut();
            }
        }
    }

    /** A touch ends any hover scroll. */
    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopScroll();
        }
    }

    /** Reports a mostly horizontal fling as a flick to the left or right. */
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Equal speeds count as vertical and are ignored; e.g. velocityX -900, velocityY 300 gives
        // FLICK_LEFT.
        if (mListener == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return;
        }
        mListener.onFlick(velocityX < 0 ? FLICK_LEFT : FLICK_RIGHT);
    }

    private int scrollDirectionX(int x, int y) {
        if (!mIsHorizontalScroll || mMaxDeltaX <= 0) {
            return 0;
        }
        // The left region is tested first, so a point in both scrolls left.
        if (mLeftRegion != null && mLeftRegion.contains(x, y)) {
            return -1;
        }
        if (mRightRegion != null && mRightRegion.contains(x, y)) {
            return 1;
        }
        return 0;
    }

    private int scrollDirectionY(int x, int y) {
        if (!mIsVerticalScroll || mMaxDeltaY <= 0) {
            return 0;
        }
        // The top region is tested first, so a point in both scrolls up.
        if (mTopRegion != null && mTopRegion.contains(x, y)) {
            return -1;
        }
        if (mBottomRegion != null && mBottomRegion.contains(x, y)) {
            return 1;
        }
        return 0;
    }

    private void stopScroll() {
        mHandler.removeCallbacks(mScrollRunnable);
        // Resetting the direction makes the next entry into a region count as new and wait the
        // response time again.
        mScrollX = 0;
        mScrollY = 0;
        // A scroll begun from ZOOMED leaves the state ZOOMED.
        if (mState == State.SCROLL_STATE) {
            mState = State.IDLE_STATE;
        }
    }

    private void onScrollFrame() {
        if (mListener == null || (mScrollX == 0 && mScrollY == 0)) {
            return;
        }
        if (mState == State.IDLE_STATE) {
            mState = State.SCROLL_STATE;
        }
        // velocities are screen pixels per second, the pan is in page pixels
        float stepX = mScrollX * mHorizontalVelocity * mDensity * FRAME_DELAY_MS / 1000f / mRatio;
        float stepY = mScrollY * mVerticalVelocity * mDensity * FRAME_DELAY_MS / 1000f / mRatio;
        // Example: direction 1, velocity 500, density 2, ratio 2 gives 1*500*2*16/1000/2 = 8 page
        // pixels per frame, then clamped to 0 up to the maximum.
        float deltaX = Math.max(0, Math.min(mMaxDeltaX, mDeltaX + stepX));
        float deltaY = Math.max(0, Math.min(mMaxDeltaY, mDeltaY + stepY));
        // At the limits on both axes nothing moves, so the loop stops instead of reposting.
        if (deltaX == mDeltaX && deltaY == mDeltaY) {
            stopScroll();
            return;
        }
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mListener.onChangePan(deltaX, deltaY);
        mListener.onUpdate();
        mHandler.postDelayed(mScrollRunnable, FRAME_DELAY_MS);
    }

    private void scheduleZoomOut() {
        // Only one zoom-out is queued, and its delay counts from the first exit, not the latest.
        if ((mState == State.ZOOMED_STATE || mState == State.ZOOMIN_STATE) && !mZoomOutPending) {
            mZoomOutPending = true;
            mHandler.postDelayed(mZoomOutRunnable, mZoomOutResponseTime);
        }
    }

    private void startScale(State state, float toRatio) {
        // Cancelling queued frames lets a zoom-out cut into a running zoom-in.
        mHandler.removeCallbacks(mScaleRunnable);
        mState = state;
        // Starts from the ratio last given to onZoom; onScaleFrame never updates mRatio itself.
        mScaleFromRatio = mRatio;
        mScaleToRatio = toRatio;
        mScaleFrame = 0;
        mHandler.post(mScaleRunnable);
    }

    private void onScaleFrame() {
        // With no listener the chain stops and mState stays ZOOMIN or ZOOMOUT.
        if (mListener == null) {
            return;
        }
        mScaleFrame++;
        // Linear steps: from 1.0 to 2.0 over 4 frames gives 1.25, 1.5, 1.75 and 2.0, so the last
        // frame hits the target exactly.
        float ratio = mScaleFromRatio + (mScaleToRatio - mScaleFromRatio) * mScaleFrame / mScaleFrameCount;
        mListener.onChangeScale(mScaleX, mScaleY, ratio);
        mListener.onUpdate();
        if (mScaleFrame < mScaleFrameCount) {
            mHandler.postDelayed(mScaleRunnable, FRAME_DELAY_MS);
        } else {
            // A zoom-in ends ZOOMED; a zoom-out ends IDLE, ready for a new zoom-in.
            mState = (mState == State.ZOOMIN_STATE) ? State.ZOOMED_STATE : State.IDLE_STATE;
            mListener.onUpdateScreenFrameBuffer();
        }
    }
}
