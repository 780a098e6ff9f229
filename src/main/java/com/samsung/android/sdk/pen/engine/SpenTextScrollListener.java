/*
 * Callback handing over the edited text's cursor rectangle so the page can scroll there.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

/**
 * Told where the cursor of the edited text is, so that the page can scroll to it.
 */
public interface SpenTextScrollListener {
    void onUpdateCursorRect(RectF cursorRect);
}
