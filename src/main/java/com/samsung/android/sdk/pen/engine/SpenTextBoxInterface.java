/*
 * Declares what a text-holding control offers the view: turning editing on and off, showing the
 * keyboard, placing the editor with fit, writing and reading text, moving the cursor and
 * selection, a length limit, and reading or applying text settings. ActionListener carries the
 * control's text events back to the view: setting changes, selection, the more button, focus and
 * the cursor rect.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

/**
 * The text side of a control whose object holds text: editing mode, text, cursor, selection and
 * text settings.
 */
public interface SpenTextBoxInterface {

    /** What a text control tells the view about its text. */
    interface ActionListener {
        void onSettingTextInfoChanged(SpenSettingTextInfo info);

        boolean onSelectionChanged(int selectionStart, int selectionEnd);

        void onMoreButtonDown(SpenObjectShape objectShape);

        void onFocusChanged(boolean hasFocus);

        void onUpdateCursorRect(RectF cursorRect);
    }

    void setEditable(boolean isEditable);

    boolean isEditable();

    void showSoftInput();

    void hideSoftInput();

    /**
     * Takes only the cursor check, unlike SpenTextBox.fit, which also takes whether to report the
     * settings.
     */
    void fit(boolean checkCursorPosition);

    void appendText(String text);

    void removeText();

    void setMargin(int left, int top, int right, int bottom);

    void setText(String text);

    String getText(boolean selection);

    void setTextCursorPosition(int position);

    int getTextCursorPosition();

    RectF getCursorRect();

    void setTextLimit(int limit);

    int getTextLimit();

    void setSelection(int start, int end);

    void selectAllText();

    void setTextSelectionContextMenu(SpenContextMenu contextMenu);

    void setTextSettingInfo(SpenSettingTextInfo textInfo);

    SpenSettingTextInfo getTextSettingInfo();

    boolean isSelectByKey();
}
