/*
 * Reposts the pen-up message until DRY_TIME_MS past its time, then calls the listener, all on the
 * main thread; close drops every pending message and the listener.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Commits a wet stroke once it has dried: a message carries the time of the pen up (key "time"),
 * and the commit comes DRY_TIME_MS after it unless the message is removed first.
 */
public class SpenWetdryStrokeHandler extends Handler {
    /** Told when the stroke is to be committed. */
    public interface Listener {
        void onCommit();
    }

    private static final long DRY_TIME_MS = 500;

    private Listener mListener;

    public SpenWetdryStrokeHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        long upTime = msg.getData().getLong("time", 0);
        // Remaining wait: with an up time of 1000 and a clock of 1200 it is 300, so the message
        // comes back at 1500 and then commits. With no "time" entry the value reads 0, which
        // commits at once once uptime is past 500 ms.
        long wait = upTime + DRY_TIME_MS - SystemClock.uptimeMillis();
        if (wait > 0) {
            // Keeps the original what, so removing messages of that what still cancels the pending
            // commit.
            Message later = obtainMessage(msg.what);
            later.setData(msg.getData());
            sendMessageDelayed(later, wait);
        } else if (mListener != null) {
            mListener.onCommit();
        }
    }

    public void close() {
        removeCallbacksAndMessages(null);
        mListener = null;
    }
}
