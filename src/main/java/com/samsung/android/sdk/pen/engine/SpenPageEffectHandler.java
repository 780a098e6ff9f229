/*
 * Frame clock of a page transition that runs on the main looper. start resets the counter and
 * posts the first message. Each message then advances one frame, calls onUpdate and posts the next
 * after 16 ms, until the frame count is reached and onFinish is called once. getProgress turns the
 * counter into the fraction the drawing code reads, and close stops the clock and drops the
 * listener.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Clock of a page transition: counts the frames of one transition and asks the view to redraw
 * after each of them.
 */
public class SpenPageEffectHandler extends Handler {
    /** The view side of a page transition. */
    public interface Listener {
        /** Draws the whole view as it is now (the page that leaves). */
        void onUpdateCanvasLayer(Canvas canvas);

        /** Draws the visible part of the page that comes in, from (0, 0). */
        void onUpdateCanvasLayer2(Canvas canvas);

        void onUpdate();

        void onFinish();
    }

    /**
     * Fifteen steps: the first runs at once and 14 more follow 16 ms apart, so a transition lasts
     * about 224 ms.
     */
    private static final int FRAME_COUNT = 15;
    private static final long FRAME_DELAY_MS = 16;

    private Listener mListener;
    /**
     * Starts at the end, so a new handler reports not working until start is called.
     */
    private int mFrame = FRAME_COUNT;

    public SpenPageEffectHandler(Listener listener) {
        // Messages are handled on the main thread, so listener calls arrive on the UI thread.
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public void start() {
        // Dropping any pending message first keeps a restart from running two chains of frames at
        // once.
        removeMessages(0);
        mFrame = 0;
        sendEmptyMessage(0);
    }

    public boolean isWorking() {
        return mFrame < FRAME_COUNT;
    }

    /** How far the transition has come, from 0 to 1. */
    public float getProgress() {
        return (float) mFrame / FRAME_COUNT;
    }

    public void close() {
        removeMessages(0);
        // Setting the frame to the end makes isWorking false at once, and a stray message is
        // ignored because the listener is gone.
        mFrame = FRAME_COUNT;
        mListener = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores messages left over after close or after the last frame.
        if (mListener == null || !isWorking()) {
            return;
        }
        // Example: messages that raise the frame to 1 through 14 call onUpdate at progress 1/15 to
        // 14/15; the one that raises it from 14 to 15 ends the chain with onFinish.
        mFrame++;
        if (isWorking()) {
            mListener.onUpdate();
            sendEmptyMessageDelayed(0, FRAME_DELAY_MS);
        } else {
            mListener.onFinish();
        }
    }
}
