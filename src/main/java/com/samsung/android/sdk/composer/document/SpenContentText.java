/*
 * Wraps a native text content object, content type 1, so Java code can edit its text, cursor,
 * spans, paragraph number and hint settings. Each public method forwards to the private native
 * method with the matching suffix. Setters and editing calls get a boolean back from native code;
 * on false they read the error code from SpenError and pass it to throwUncheckedException. Getters
 * hand the native value straight back with no error check, so a failure there never becomes an
 * exception on the Java side. The type id given to the superclass constructor is the same value
 * copy compares against the source content's getType().
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class SpenContentText extends SpenContentBase {

    /**
     * The style values are distinct single bits, so they can be combined with OR and tested with
     * AND; for example STYLE_BOLD | STYLE_UNDERLINE is 0x0005, and 0x0005 & STYLE_ITALIC is 0.
     */
    public final static int STYLE_NONE = 0x0000;

    public final static int STYLE_BOLD = 0x0001;

    public final static int STYLE_ITALIC = 0x0002;

    public final static int STYLE_UNDERLINE = 0x0004;

    public SpenContentText() {
        // content type id of text content
        super(1);
    }

    /**
     * No range check happens in Java; any rejection comes back from native code as false and is
     * raised as an unchecked exception.
     */
    public void setParagraphNumber(int paraNum) {
        boolean rnt = ContentText_setParagraphNumber(paraNum);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getParagraphNumber() {
        return ContentText_getParagraphNumber();
    }

    @Override
    public void setSpan(ArrayList<SpenTextSpan> textSpans) {
        boolean rnt = ContentText_setSpan(textSpans);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    @Override
    public ArrayList<SpenTextSpan> getSpan() {
        return ContentText_getSpan();
    }

    @Override
    public ArrayList<SpenTextSpan> findSpan(int start, int end) {
        return ContentText_findSpan(start, end);
    }

    @Override
    public void removeSpan(SpenTextSpan textSpan) {
        boolean rnt = ContentText_removeSpan(textSpan);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void appendSpan(SpenTextSpan textSpan) {
        boolean rnt = ContentText_appendSpan(textSpan);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Takes an explicit index, passed unchecked, while insertTextAtCursor takes no position and
     * leaves placement to native state.
     */
    public void insertText(String text, int position) {
        boolean rnt = ContentText_insertText(text, position);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void insertTextAtCursor(String text) {
        boolean rnt = ContentText_insertTextAtCursor(text);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * The range is start plus length, not start and end: removing five characters from index 3 is
     * removeText(3, 5), not removeText(3, 8).
     */
    public void removeText(int position, int length) {
        boolean rnt = ContentText_removeText(position, length);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Replaces a range in a single native call using the same start-plus-length form as
     * removeText, so one call can fail or succeed instead of a remove followed by an insert.
     */
    public void replaceText(String text, int position, int length) {
        boolean rnt = ContentText_replaceText(text, position, length);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void removeAllText() {
        boolean rnt = ContentText_removeAllText();
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void setCursorPosition(int position) {
        boolean rnt = ContentText_setCursorPosition(position);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getCursorPosition() {
        return ContentText_getCursorPosition();
    }

    /**
     * Hint text, color, style, size and enabled flag are separate native properties, each set by
     * its own call and each able to fail on its own.
     */
    public void setHintText(String hintText) {
        boolean rnt = ContentText_setHintText(hintText);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getHintText(){
        return ContentText_getHintText();
    }

    public void setHintTextColor(int color) {
        boolean rnt = ContentText_setHintTextColor(color);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getHintTextColor(){
        return ContentText_getHintTextColor();
    }

    /**
     * The int is passed through without masking, so bits outside the STYLE_ constants reach native
     * code unchanged.
     */
    public void setHintTextStyle(int style) {
        boolean rnt = ContentText_setHintTextStyle(style);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getHintTextStyle(){
        return ContentText_getHintTextStyle();
    }

    public void setHintTextSize(float size) {
        boolean rnt = ContentText_setHintTextSize(size);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public float getHintTextSize(){
        return ContentText_getHintTextSize();
    }

    public void setHintTextEnabled(boolean enable) {
        boolean rnt = ContentText_setHintTextEnabled(enable);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public boolean isHintTextEnabled() {
        return ContentText_isHintTextEnabled();
    }

    @Override
    public void copy(SpenContentBase content) {
        // only a text content can be copied
        if (content == null || content.getType() != 1) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentText_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public boolean isParsedText() {
        return ContentText_isParsedText();
    }

    /**
     * The native call returns void, so unlike the setters it has no failure result to turn into an
     * exception.
     */
    public void doneParsingText() {
        ContentText_doneParsingText();
    }

    /**
     * Every false native result in this class is routed here; only copy's up-front type check
     * calls SpenError directly. Code 19 becomes SpenAlreadyClosedException with this object's
     * toString() in the message, and any other code is handed to
     * SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int error) {
        // 19: the native object is already closed
        if (error == 19) {
            throw new SpenAlreadyClosedException("SpenContentText(" + this + ") is already closed");
        }

        SpenError.ThrowUncheckedException(error);
    }

    /**
     * Native entry points; those returning boolean signal success, with the error detail left for
     * SpenError.getError().
     */
    private native boolean ContentText_init();
    private native boolean ContentText_setParagraphNumber(int paraNum);
    private native int ContentText_getParagraphNumber();
    private native boolean ContentText_setSpan(ArrayList<SpenTextSpan> textSpans);
    private native ArrayList<SpenTextSpan> ContentText_getSpan();
    private native ArrayList<SpenTextSpan> ContentText_findSpan(int start, int end);
    private native boolean ContentText_removeSpan(SpenTextSpan textSpan);
    private native boolean ContentText_appendSpan(SpenTextSpan textSpan);
    private native boolean ContentText_insertText(String text, int position);
    private native boolean ContentText_insertTextAtCursor(String text);
    private native boolean ContentText_removeText(int position, int length);
    private native boolean ContentText_replaceText(String text, int position, int length);
    private native boolean ContentText_removeAllText();
    private native boolean ContentText_setCursorPosition(int position);
    private native int ContentText_getCursorPosition();
    private native boolean ContentText_setHintText(String hintText);
    private native String ContentText_getHintText();
    private native boolean ContentText_setHintTextColor(int hintColor);
    private native int ContentText_getHintTextColor();
    private native boolean ContentText_setHintTextStyle(int hintStyle);
    private native int ContentText_getHintTextStyle();
    private native boolean ContentText_setHintTextSize(float hintSize);
    private native float ContentText_getHintTextSize();
    private native boolean ContentText_setHintTextEnabled(boolean enable);
    private native boolean ContentText_isHintTextEnabled();
    private native boolean ContentText_copy(SpenContentBase contentBase);
    private native boolean ContentText_isParsedText();
    private native void ContentText_doneParsingText();
}
