/*
 * Drives a zoom animation in FRAME_COUNT linear steps on the main thread. startAnimation records
 * the center and both ratios and posts the first frame at once. Each frame reports the next ratio
 * and reposts itself FRAME_DELAY_MS later, until the last frame clears the working flag and
 * reports completion. close cancels the pending frame and drops the listener, after which
 * startAnimation does nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Handler;
import android.os.Looper;

/**
 * Animates the zoom ratio of a view from one value to another around a point, one frame at a
 * time, as a double tap asks.
 */
public class SpenZoomAnimation {
    /** Told of each new ratio and of the end of the animation. */
    public interface Listener {
        void onChangeScale(float centerX, float centerY, float ratio);

        void onCompleted();
    }

    private static final int FRAME_COUNT = 10;
    private static final long FRAME_DELAY_MS = 16;

    private Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsWorking = false;
    private boolean mIsDoubleTapEnabled = true;
    private float mCenterX;
    private float mCenterY;
    private float mFromRatio;
    private float mToRatio;
    private int mFrame;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    public SpenZoomAnimation(Listener listener) {
        mListener = listener;
    }

    /**
     * With false, startAnimation does nothing.
     */
    public void setDoubleTapEnable(boolean enable) {
        mIsDoubleTapEnabled = enable;
    }

    /**
     * Starts moving the ratio from fromRatio to toRatio around (centerX, centerY); ignored while an
     * animation runs.
     */
    public void startAnimation(float centerX, float centerY, float fromRatio, float toRatio) {
        // With no listener, double tap turned off, or an animation already running, the request is
        // dropped, not queued.
        if (mListener == null || !mIsDoubleTapEnabled || mIsWorking) {
            return;
        }
        mCenterX = centerX;
        mCenterY = centerY;
        mFromRatio = fromRatio;
        mToRatio = toRatio;
        mFrame = 0;
        mIsWorking = true;
        mHandler.post(mFrameRunnable);
    }

    public boolean isWorking() {
        return mIsWorking;
    }

    public void close() {
        mHandler.removeCallbacks(mFrameRunnable);
        mIsWorking = false;
        mListener = null;
    }

    private void onFrame() {
        if (mListener == null) {
            return;
        }
        mFrame++;
        // Linear step: from 1.0 to 2.0, frame 1 gives 1.1 and frame 10 gives 2.0.
        float ratio = mFromRatio + (mToRatio - mFromRatio) * mFrame / FRAME_COUNT;
        mListener.onChangeScale(mCenterX, mCenterY, ratio);
        if (mFrame < FRAME_COUNT) {
            mHandler.postDelayed(mFrameRunnable, FRAME_DELAY_MS);
        } else {
            // Cleared before onCompleted so the listener may start a new animation from inside
            // that callback.
            mIsWorking = false;
            mListener.onCompleted();
        }
    }
}
