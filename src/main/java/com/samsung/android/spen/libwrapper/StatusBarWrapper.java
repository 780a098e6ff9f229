/*
 * Hands out one shared wrapper, and on each call looks up the status bar service from the given
 * context and passes the disable flags on.
 */
package com.samsung.android.spen.libwrapper;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * The status bar: disables the parts given by the StatusBarManager flags (0 enables them again).
 */
public class StatusBarWrapper {
    private static final StatusBarWrapper INSTANCE = new StatusBarWrapper();

    public static StatusBarWrapper getStatusBar(Context context) {
        return INSTANCE;
    }

    /**
     * If the service lookup yields null, the call does nothing.
     */
    public void disable(Context context, int what) {
        StatusBarManager manager = (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (manager != null) {
            manager.disable(what);
        }
    }
}
