package com.samsung.android.sdk.composer;

/**
 * Listener for long presses on the composer's text.
 */
public abstract class SpenItemLongPressListener {
    /**
     * Called when an empty part of a text item is long pressed.
     */
    public void onEmptyTextAreaLongPressed() {
    }

    /**
     * Called when the selected text is long pressed.
     */
    public void onSelectionAreaLongPressed() {
    }
}
