/*
 * Base hooks for context menus and action modes; the defaults do nothing, and the boolean ones
 * return false.
 */
package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

/**
 * @hide
 */
public abstract class SpenContextMenuListener {
    public boolean onCreateActionMode(Object mode, Menu menu) {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu) { }

    public boolean onActionItemClicked(Object mode, MenuItem item) {
        return false;
    }
}
