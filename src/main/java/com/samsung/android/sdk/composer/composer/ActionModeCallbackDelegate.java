/*
 * Wraps a SpenContextMenuInterface in an ActionMode.Callback2 that is built once, in the
 * constructor. Every framework callback is forwarded unchanged, with the ActionMode going where
 * the interface takes an Object, and each return value goes back to the framework as is.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Turns the framework's floating action mode callbacks into calls on a SpenContextMenuInterface.
 */
class ActionModeCallbackDelegate {
    /**
     * Final, so a delegate always forwards to the menu it was built with. Callback2 adds
     * onGetContentRect, which is where the framework asks where to float the toolbar.
     */
    final ActionMode.Callback2 mCallbackV23;

    ActionModeCallbackDelegate(final SpenContextMenuInterface menu) {
        mCallbackV23 = new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu m) {
                return menu.onCreateActionMode(mode, m);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu m) {
                return menu.onPrepareActionMode(mode, m);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return menu.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                menu.onDestroyActionMode(mode);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // The menu fills outRect, and the framework reads it after this returns.
                menu.onGetContentRect(mode, view, outRect);
            }
        };
    }
}
