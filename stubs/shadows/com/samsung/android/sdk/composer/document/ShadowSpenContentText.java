package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stands in for the composer engine's text content: keeps its spans as every content does, its
 * paragraph number, its hint text with the hint's colour, size, style and enabled flag, and whether
 * its text was parsed; it edits its text at a position or at its cursor, which follows the edits
 * before it. A position or range past the text is refused with 3 (out of range), a null text with 7
 * (invalid argument).
 */
@Implements(className = "com.samsung.android.sdk.composer.document.SpenContentText")
public class ShadowSpenContentText extends ShadowSpenContentBase {
    private int mCursor = 0;
    private int mParagraphNumber = 0;
    private String mHintText = null;
    private int mHintTextColor = 0;
    private int mHintTextStyle = 0;
    private float mHintTextSize = 0;
    private boolean mHintTextEnabled = false;
    private boolean mParsed = false;

    @Implementation
    protected boolean ContentText_setSpan(ArrayList<SpenTextSpan> textSpans) {
        return ContentBase_setSpan(textSpans);
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_getSpan() {
        return ContentBase_getSpan();
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_findSpan(int start, int end) {
        return ContentBase_findSpan(start, end);
    }

    @Implementation
    protected boolean ContentText_removeSpan(SpenTextSpan textSpan) {
        return ContentBase_removeSpan(textSpan);
    }

    @Implementation
    protected boolean ContentText_appendSpan(SpenTextSpan textSpan) {
        return ContentBase_appendSpan(textSpan);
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

    @Implementation
    protected boolean ContentText_setParagraphNumber(int paraNum) {
        mParagraphNumber = paraNum;
        return true;
    }

    @Implementation
    protected int ContentText_getParagraphNumber() {
        return mParagraphNumber;
    }

    @Implementation
    protected boolean ContentText_setHintText(String hintText) {
        mHintText = hintText;
        return true;
    }

    @Implementation
    protected String ContentText_getHintText() {
        return mHintText;
    }

    @Implementation
    protected boolean ContentText_setHintTextColor(int hintColor) {
        mHintTextColor = hintColor;
        return true;
    }

    @Implementation
    protected int ContentText_getHintTextColor() {
        return mHintTextColor;
    }

    @Implementation
    protected boolean ContentText_setHintTextStyle(int hintStyle) {
        mHintTextStyle = hintStyle;
        return true;
    }

    @Implementation
    protected int ContentText_getHintTextStyle() {
        return mHintTextStyle;
    }

    @Implementation
    protected boolean ContentText_setHintTextSize(float hintSize) {
        mHintTextSize = hintSize;
        return true;
    }

    @Implementation
    protected float ContentText_getHintTextSize() {
        return mHintTextSize;
    }

    @Implementation
    protected boolean ContentText_setHintTextEnabled(boolean enable) {
        mHintTextEnabled = enable;
        return true;
    }

    @Implementation
    protected boolean ContentText_isHintTextEnabled() {
        return mHintTextEnabled;
    }

    @Implementation
    protected void ContentText_doneParsingText() {
        mParsed = true;
    }

    @Implementation
    protected boolean ContentText_isParsedText() {
        return mParsed;
    }

    @Implementation
    protected boolean ContentText_copy(SpenContentBase contentBase) {
        return copyFrom(contentBase);
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(mParagraphNumber);
        writeText(out, mHintText);
        out.writeInt(mHintTextColor);
        out.writeInt(mHintTextStyle);
        out.writeFloat(mHintTextSize);
        out.writeBoolean(mHintTextEnabled);
        out.writeBoolean(mParsed);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        super.read(in);
        mParagraphNumber = in.readInt();
        mHintText = readText(in);
        mHintTextColor = in.readInt();
        mHintTextStyle = in.readInt();
        mHintTextSize = in.readFloat();
        mHintTextEnabled = in.readBoolean();
        mParsed = in.readBoolean();
    }
}
