/*
 * Declares what the composer needs from a context menu: showing it over a rectangle, hiding it,
 * moving its content rectangle, and answering the floating action mode callbacks relayed by
 * ActionModeCallbackDelegate.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A context menu over the composer: showing and hiding it, and the action mode callbacks it gets
 * through ActionModeCallbackDelegate. Action modes are passed as Object.
 */
public interface SpenContextMenuInterface {
    void showContextMenu(RectF rect);

    void hideContextMenu();

    void hideContextMenu(boolean finishNative);

    boolean isShowing();

    void setContentRect(RectF rect);

    /**
     * The result goes straight back to the framework through the delegate, so returning false here
     * stops the action mode from starting.
     */
    boolean onCreateActionMode(Object mode, Menu menu);

    boolean onPrepareActionMode(Object mode, Menu menu);

    boolean onActionItemClicked(Object mode, MenuItem item);

    void onDestroyActionMode(Object mode);

    void onGetContentRect(Object mode, View view, Rect outRect);
}
