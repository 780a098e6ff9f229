package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stands in for the composer engine's text content: keeps its spans in the order they came, and
 * edits its text at a position or at its cursor, which follows the edits before it.
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentText")
public class ShadowSpenContentText extends ShadowSpenContentBase {
    private final ArrayList<SpenTextSpan> mSpans = new ArrayList<>();
    private int mCursor = 0;

    @Implementation
    protected boolean ContentText_setSpan(ArrayList<SpenTextSpan> textSpans) {
        mSpans.clear();
        if (textSpans != null) {
            mSpans.addAll(textSpans);
        }
        return true;
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_getSpan() {
        return new ArrayList<>(mSpans);
    }

    @Implementation
    protected boolean ContentText_appendSpan(SpenTextSpan textSpan) {
        mSpans.add(textSpan);
        return true;
    }

    @Implementation
    protected boolean ContentText_insertText(String text, int position) {
        return ContentText_replaceText(text, position, 0);
    }

    @Implementation
    protected boolean ContentText_insertTextAtCursor(String text) {
        return ContentText_replaceText(text, mCursor, 0);
    }

    @Implementation
    protected boolean ContentText_removeText(int position, int length) {
        return ContentText_replaceText("", position, length);
    }

    @Implementation
    protected boolean ContentText_replaceText(String text, int position, int length) {
        String old = mText == null ? "" : mText;
        if (text == null || position < 0 || length < 0 || position + length > old.length()) {
            return false;
        }
        mText = old.substring(0, position) + text + old.substring(position + length);
        if (mCursor >= position + length) {
            mCursor += text.length() - length;
        } else if (mCursor > position) {
            mCursor = position + text.length();
        }
        return true;
    }

    @Implementation
    protected boolean ContentText_removeAllText() {
        mText = "";
        mCursor = 0;
        return true;
    }

    @Implementation
    protected boolean ContentText_setCursorPosition(int position) {
        if (position < 0 || position > (mText == null ? 0 : mText.length())) {
            return false;
        }
        mCursor = position;
        return true;
    }

    @Implementation
    protected int ContentText_getCursorPosition() {
        return mCursor;
    }
}
