package com.samsung.android.sdk.composer;

/**
 * Listener for the cursor of the composer moving to another place.
 */
public abstract class SpenCursorChangedListener {
    /**
     * Called after the cursor or the text selection changed.
     */
    public void onChanged() {
    }
}
