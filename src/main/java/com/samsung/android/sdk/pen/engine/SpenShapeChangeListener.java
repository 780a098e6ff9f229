/*
 * Callback that SpenSurfaceView.setShapeChangeListener passes to its backend; besides shape
 * settings it reports a shape's text edits, text selection range, more-button press and text
 * focus.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

/**
 * Told when the shape settings or the text of a shape change.
 */
public interface SpenShapeChangeListener {
    void onChanged(SpenSettingShapeInfo info);
    void onTextChanged(SpenSettingTextInfo info, int state);
    void onTextSelectionChanged(int start, int end);
    void onTextMoreButtonDown(SpenObjectShape shape);
    void onTextFocusChanged(boolean hasFocus);
}
