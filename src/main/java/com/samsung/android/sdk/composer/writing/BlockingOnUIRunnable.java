/*
 * Bridges a worker thread to the UI thread. The work is posted to the view, and the caller sleeps
 * on a private lock until the posted runnable sets the done flag and wakes it.
 */
package com.samsung.android.sdk.composer.writing;

import android.os.Looper;
import android.view.View;

/**
 * Runs a listener's work on the UI thread of a view and makes the calling thread wait until it
 * is done; called on the UI thread itself, it runs the work at once.
 */
class BlockingOnUIRunnable {
    private final View mView;
    private final BlockingOnUIRunnableListener mListener;
    private final Object mLock = new Object();
    private boolean mDone = false;

    BlockingOnUIRunnable(View view, BlockingOnUIRunnableListener listener) {
        mView = view;
        mListener = listener;
    }

    /**
     * Returns once the work ran, or at once when the view can no longer post (it is detached or
     * gone), in which case the work does not run.
     */
    void startOnUiAndWait() {
        if (mListener == null) {
            return;
        }
        // Waiting here would deadlock, because the posted work could only run after this call
        // returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener.onRunOnUIThread();
            return;
        }
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    mListener.onRunOnUIThread();
                } finally {
                    // In finally, so the waiting caller is woken even when the work throws.
                    synchronized (mLock) {
                        mDone = true;
                        mLock.notifyAll();
                    }
                }
            }
        };
        // Posting under the lock cannot lose the wakeup. The posted work blocks on this lock until
        // the caller enters wait and releases it.
        synchronized (mLock) {
            if (mView == null || mView.getWindowToken() == null || !mView.post(work)) {
                return;
            }
            // The flag is re-checked after every wakeup, spurious ones included.
            while (!mDone) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt status and returns without waiting, though the posted
                    // work may still run later.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
