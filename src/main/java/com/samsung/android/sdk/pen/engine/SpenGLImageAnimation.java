/*
 * Drives a short fade-in for an image rectangle on an Android Handler. startAnimation reports the
 * first frame and schedules a message, and each message advances one frame. For each frame the
 * listener receives the rectangle mapped to screen space and an opacity from mArrOpacity. No
 * message reschedules itself: drawAnimation arms the next one, and mSended keeps at most one
 * pending. setCanvasInformation supplies the offset and scale used by the mapping and is expected
 * before startAnimation.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SpenGLImageAnimation extends Handler {
    private final static int TIMER_INTERVAL = 30;
    private final static int NUMBER_FRAME = 15;
    /**
     * One opacity per frame: index 0 at start, then 1 through 15 from handleMessage, so sixteen
     * entries for a NUMBER_FRAME of 15.
     */
    private final static int[] mArrOpacity = {15, 25, 35, 45,
            75, 95, 105, 115, 120,
            170, 190, 210, 230, 250, 255, 255};

    private Rect mSrcRect;
    private Rect mDstRect;
    private Rect mDrawRect;
    private Listener mListener;
    private int mCount;
    private boolean mWorking;
    private int mStartX;
    private int mStartY;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private boolean mSended = false;

    public interface Listener {
        public abstract void onUpdate(RectF rect, float opacity);

        public abstract void onFinish();
    }

    public SpenGLImageAnimation(Listener listener) {
        mListener = listener;
        mDrawRect = new Rect();
    }

    public void startAnimation(Rect rect) {
        mSrcRect = new Rect(0, 0, rect.width(), rect.height());
        mDstRect = rect;
        mCount = 0;
        mWorking = true;

        relativeCoordinate(mDrawRect, mDstRect);
        mDrawRect.offset(mStartX, mStartY);
        if (mListener != null) {
            mListener.onUpdate(new RectF(mDrawRect), mArrOpacity[mCount]);
        }
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
        mSended = true;
    }

    public void close() {
        removeMessages(0);
        mWorking = false;
    }

    public void setCanvasInformation(int startX, int startY, float deltaX, float deltaY, float ratio) {
        mStartX = startX;
        mStartY = startY;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }

    private void endAnimation() {
        removeMessages(0);
        mWorking = false;
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public boolean isWorking() {
        return mWorking;
    }

    public void drawAnimation() {
        Log.d("devtrace", "drawAnimationGL srcRect=" + mSrcRect.toShortString() +
                " dstRect=" + mDstRect.toShortString() +
                " mDrawRect=" + mDrawRect.toShortString());

        if (mSended == false) {
            sendEmptyMessageDelayed(0, TIMER_INTERVAL);
            mSended = true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Clearing the flag lets the next drawAnimation schedule another frame.
        mSended = false;
        // mCount is compared before the increment: messages one to fifteen draw with the new
        // index, and the sixteenth, seeing 15, ends the animation and calls onFinish.
        if (mCount++ == NUMBER_FRAME) {
            endAnimation();
        } else {
            relativeCoordinate(mDrawRect, mDstRect);
            mDrawRect.offset(mStartX, mStartY);
            if (mListener != null) {
                mListener.onUpdate(new RectF(mDrawRect), mArrOpacity[mCount]);
            }
        }
    }

    /**
     * Maps canvas to screen coordinates by subtracting the delta and scaling. Left and top round
     * down and right and bottom round up, so partial pixels are covered. With deltaX 4 and ratio
     * 1.5, left 10 maps to 9 and right 21 maps to ceil(25.5) = 26.
     */
    private void relativeCoordinate(Rect rtReturn, Rect rtSource) {
        rtReturn.left = (int) Math.floor((rtSource.left - mDeltaX) * mRatio);
        rtReturn.right = (int) Math.ceil((rtSource.right - mDeltaX) * mRatio);
        rtReturn.top = (int) Math.floor((rtSource.top - mDeltaY) * mRatio);
        rtReturn.bottom = (int) Math.ceil((rtSource.bottom - mDeltaY) * mRatio);
    }
}
