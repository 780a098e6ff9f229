/*
 * A single callback that receives the selected hypertext string, its type code and the text box
 * holding it.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * Told when a hypertext in a text box is selected.
 */
public interface SpenHyperTextListener {
    void onSelected(String hyperText, int type, SpenObjectTextBox textBox);
}
