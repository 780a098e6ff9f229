/*
 * Single-method callback that BlockingOnUIRunnable runs on the UI thread.
 */
package com.samsung.android.sdk.composer.writing;

/**
 * The work a BlockingOnUIRunnable runs on the UI thread.
 */
interface BlockingOnUIRunnableListener {
    void onRunOnUIThread();
}
