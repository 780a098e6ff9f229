/*
 * Holds an ActionMode assigned by the caller and passes finish, invalidate, content-rect
 * invalidation and hide through to it. Each call does nothing while no mode is set.
 */
package com.samsung.android.sdk.composer.composer;

import android.os.Build;
import android.view.ActionMode;

// Forwards calls to the wrapped ActionMode only on API 23 and above
class ActionModeDelegate {

    ActionMode mActionMode;

    void finish() {
        if (mActionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActionMode.finish();
    }

    void invalidate() {
        if (mActionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActionMode.invalidate();
    }

    void invalidateContentRect() {
        if (mActionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActionMode.invalidateContentRect();
    }

    /**
     * The value is passed to ActionMode.hide as the number of milliseconds to keep the floating
     * mode hidden.
     */
    void hide(int time) {
        if (mActionMode != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActionMode.hide(time);
    }

}
