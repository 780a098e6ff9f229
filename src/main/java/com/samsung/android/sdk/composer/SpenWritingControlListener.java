/*
 * Supplies empty default callbacks for the writing area;
 * SpenWritingControl.setWritingControlListener passes an instance on to the writing manager. Every
 * method here does nothing, and each one that returns a boolean returns false. This lets a
 * subclass override only the events it needs, from context menu and action mode setup to focus,
 * text span, soft input, clipboard, key shortcut, calculation popup and drawing events.
 */
package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;

public abstract class SpenWritingControlListener{
    public void onCreateContextMenu(ContextMenu menu) {
        // Implemented Empty !
    }

    public boolean onPreCreateActionMode() {
        // Implemented Empty !
        return false;
    }

    /**
     * The mode argument is typed as Object, so an override has to cast it to the action-mode type
     * the caller passes before using it.
     */
    public boolean onCreateActionMode(Object mode, Menu menu) {
        // Implemented Empty !
        return false;
    }

    public boolean onActionItemClicked(Object mode, MenuItem item) {
        // Implemented Empty !
        return false;
    }

    public boolean onShowSoftInput(boolean show) {
        // Implemented Empty !
        return false;
    }

    public boolean onShowClipboard(boolean show) {
        // Implemented Empty !
        return false;
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // Implemented Empty !
        return false;
    }

    public void onControlFocusChanged(boolean hasFocus) {
        // Implemented Empty !
    }

    public void onTextBoxFocusChanged(boolean hasFocus) {
        // Implemented Empty !
    }

    public void onTextSpanChanged(SpenSettingTextInfo tInfo) {
        // Implemented Empty !
    }

    public boolean onPerformContextMenuAction(int id) {
        // Implemented Empty !
        return false;
    }

    public void onShowCalculationPopup(int viewType, String drawnText) {
        // Implemented Empty !
    }

    public void onDrawing(int action) {
        //Implemented Empty!!!
    }

    public void onMoreButtonDown(String text) {
        // Implemented Empty !
    }
}
