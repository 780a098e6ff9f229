/*
 * Wraps SemDvfsManager to request a target frequency while the pen is writing or a fling runs, and
 * does so only on devices that ComposerUtil reports as Sem devices; on other devices the calls do
 * nothing. The constructor creates the platform manager and preselects the writing frequency.
 * acquire and release then turn the request on and off, while setDvfsValue switches the target
 * between the writing and fling frequencies, each rounded by getApproximateFrequency.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.os.SemDvfsManager;

public class SpenDvfsManager {
    private static final int DVFS_WRITING_FREQ = 1500000;
    private static final int DVFS_FLING_FREQ = 1170000;

    private static final String TAG = "SpenDvfsManager";

    private SemDvfsManager mDvfsManager = null;

    private boolean mIsSemDevice = false;
    /**
     * Holds the mode of the last acquire(int) call. A matching acquire is skipped until release
     * sets this back to DVFS_NONE, so acquire and release calls need not be balanced one to one.
     */
    private int mMode = DVFS_NONE;

    public static final int DVFS_NONE = 0;
    public static final int DVFS_WRITING = 1;
    public static final int DVFS_FLING = 2;

    public SpenDvfsManager(Context context) {
        mIsSemDevice = ComposerUtil.isSemDevice();
        if (mIsSemDevice) {
            mDvfsManager = SemDvfsManager.createInstance(context, 12);
            setDvfsValue(DVFS_WRITING);
        }
    }

    public void acquire(int mode) {
        if (mIsSemDevice && mMode != mode) {
            mMode = mode;
            Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
            mDvfsManager.acquire();
        }
    }

    public void acquire(int mode, int timeOutMsec) {
        if (mIsSemDevice && mMode != mode) {
            mMode = DVFS_NONE;
            Log.d(TAG, "SpenDvfsManager acquire " + Integer.toString(mMode));
            mDvfsManager.acquire(timeOutMsec);
        }
    }

    public void release() {
        if (mIsSemDevice && mMode != DVFS_NONE) {
            Log.d(TAG, "SpenDvfsManager release");
            mMode = DVFS_NONE;
            mDvfsManager.release();
        }
    }

    /**
     * Any value other than DVFS_WRITING or DVFS_FLING, including DVFS_NONE, leaves the current
     * target unchanged.
     */
    public void setDvfsValue(int value) {
        if(mIsSemDevice) {
            if(value == DVFS_WRITING) {
                mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_WRITING_FREQ));
            } else if(value == DVFS_FLING) {
                mDvfsManager.setDvfsValue(mDvfsManager.getApproximateFrequency(DVFS_FLING_FREQ));
            }
        }
    }

    public void close() {
        mDvfsManager = null;
    }
}
