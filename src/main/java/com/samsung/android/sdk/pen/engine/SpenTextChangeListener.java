/*
 * Callbacks for a text box's setting changes, selection, more-button press and focus; onChanged
 * passes the settings together with an int state.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * Told when the text settings, the selection or the focus of a text box change.
 */
public interface SpenTextChangeListener {
    void onChanged(SpenSettingTextInfo info, int state);
    boolean onSelectionChanged(int start, int end);
    void onMoreButtonDown(SpenObjectTextBox textBox);
    void onFocusChanged(boolean hasFocus);
}
