package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stands in for the composer engine's text content: keeps its spans in the order they came, finds
 * copies of those that touch a range and removes a kept one, and edits its text at a position or at
 * its cursor, which follows the edits before it. A position or range past the text is refused with
 * 3 (out of range), a null text with 7 (invalid argument).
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

    /** Copies of the spans that touch the range from start to end, ends included. */
    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_findSpan(int start, int end) {
        ArrayList<SpenTextSpan> found = new ArrayList<>();
        for (SpenTextSpan span : mSpans) {
            if (span.getStart() <= end && span.getEnd() >= start) {
                SpenTextSpan copy = new SpenTextSpan(span.getType());
                copy.copy(span);
                found.add(copy);
            }
        }
        return found;
    }

    /** Removes the kept span that is the same as the one given. */
    @Implementation
    protected boolean ContentText_removeSpan(SpenTextSpan textSpan) {
        for (int i = 0; i < mSpans.size(); i++) {
            if (mSpans.get(i).isSame(textSpan)) {
                mSpans.remove(i);
                break;
            }
        }
        return true;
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
        if (text == null) {
            ShadowSpenError.setError(7);
            return false;
        }
        if (position < 0 || length < 0 || position + length > old.length()) {
            ShadowSpenError.setError(3);
            return false;
        }
        mText = old.substring(0, position) + text + old.substring(position + length);
        if (mCursor >= position + length) {
            mCursor += text.length() - length;
        } else if (mCursor > position) {
            mCursor = position + text.length();
        }
        textChanged();
        return true;
    }

    @Implementation
    protected boolean ContentText_removeAllText() {
        mText = "";
        mCursor = 0;
        textChanged();
        return true;
    }

    @Implementation
    protected boolean ContentText_setCursorPosition(int position) {
        if (position < 0 || position > (mText == null ? 0 : mText.length())) {
            ShadowSpenError.setError(3);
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
