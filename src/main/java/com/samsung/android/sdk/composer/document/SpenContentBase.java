/*
 * Wraps a content item whose data lives in native code: each public method forwards to one private
 * native method. Getters return the native result unchanged. Setters get a boolean back, and on
 * false they read SpenError.getError() and turn that code into an unchecked exception, with code
 * 19 becoming SpenAlreadyClosedException. Subclasses pass one TYPE_ constant to the protected
 * constructor and add their own natives and copy logic. finalize runs the native cleanup before
 * Object.finalize.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

public class SpenContentBase {
    /**
     * Content kind codes; the Drawing, HandWriting, Image and Pdf subclasses each pass one to the
     * constructor, and their copy overrides compare getType() against it, e.g. SpenContentPdf uses
     * TYPE_PDF (8).
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_HANDWRITING = 3;
    public static final int TYPE_DRAWING = 4;
    public static final int TYPE_WEB = 5;
    public static final int TYPE_MAP = 6;
    public static final int TYPE_VOICE = 7;
    public static final int TYPE_PDF = 8;
    public static final int TYPE_VIDEO = 9;

    public static final int TASK_NONE = 0;
    public static final int TASK_TODO = 1;
    public static final int TASK_DONE = 2;
    public static final int TASK_BULLET = 3;
    public static final int TASK_NUMBER = 4;

    /**
     * State codes 0 to 7; setState forwards whatever int it gets to native code, and only a false
     * native result makes it throw.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_FAIL = 5;
    public static final int STATE_EXCEPTION = 6;
    public static final int STATE_CANCELED = 7;

    /**
     * Handle that starts at -1, is set back to -1 after finalization, and is the only field equals
     * looks at, so two wrappers are equal exactly when their handles match.
     */
    private int mHandle;
    /**
     * Fixed at construction; getType does not read it but asks native code.
     */
    private final int mType;

    @Override
    protected void finalize() throws Throwable {
        try {
            ContentBase_finalize();
        } finally {
            super.finalize();
        }
        mHandle = -1;
    }

    protected SpenContentBase(int type) {
        mType = type;
        mHandle = -1;
    }

    /**
     * Common failure path for the setters; any code other than 19 is handed to
     * SpenError.ThrowUncheckedException. Because it is private, each subclass declares its own
     * copy whose message names the subclass.
     */
    private void throwUncheckedException(int errno) {
        // 19: the native content has already been closed
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentBase(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }
    /**
     * Getters such as this one do no error check and return whatever native code reports.
     */
    public int getType() {
        return ContentBase_getType();
    }

    /**
     * On failure, error 11 is raised as IllegalArgumentException with the text
     * E_FILE_CAN_NOT_OPEN, and every other code goes through throwUncheckedException.
     */
    public void setThumbnailPath(String path) {
        boolean rnt = ContentBase_setThumbnailPath(path);
        if (rnt == false) {
            switch (SpenError.getError()) {
            case 11:
                throw new IllegalArgumentException("E_FILE_CAN_NOT_OPEN");
            default:
                throwUncheckedException(SpenError.getError());
                break;
            }
        }
    }

    public String getThumbnailPath() {
        return ContentBase_getThumbnailPath();
    }

    /**
     * Same setter pattern used throughout: the error is read from SpenError straight after the
     * failed native call and converted to an exception.
     */
    public void setTaskId(int id) {
        boolean rnt = ContentBase_setTaskId(id);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getTaskId() {
        return ContentBase_getTaskId();
    }

    public void setTaskNumber(int number) {
        boolean rnt = ContentBase_setTaskNumber(number);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getTaskNumber() {
        return ContentBase_getTaskNumber();
    }

    public void setTaskStyle(int style) {
        boolean rnt = ContentBase_setTaskStyle(style);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getTaskStyle() {
        return ContentBase_getTaskStyle();
    }

    public void setState(int state) {
        boolean rnt = ContentBase_setState(state);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getState() {
        return ContentBase_getState();
    }

    public void setText(String text) {
        boolean rnt = ContentBase_setText(text);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getText() {
        return ContentBase_getText();
    }

    public void setItemHeight(int height) {
        boolean rnt = ContentBase_setItemHeight(height);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getItemHeight() {
        return ContentBase_getItemHeight();
    }

    public int getLength() {
        return ContentBase_getLength();
    }

    /**
     * instanceof is false for null, so equals(null) returns false instead of throwing.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SpenContentBase && this.mHandle == ((SpenContentBase)o).mHandle;
    }

    /**
     * The base version does nothing; the Drawing, HandWriting, Image and Pdf subclasses override
     * it with a type check and a native copy.
     */
    public void copy(SpenContentBase content) {
    }
    /**
     * The whole span list goes to native code in one call; a false result raises through
     * throwUncheckedException.
     */
    public void setSpan(ArrayList<SpenTextSpan> spanList) {
        boolean rnt = ContentBase_setSpan(spanList);
        if(rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public ArrayList<SpenTextSpan> getSpan() {
        return ContentBase_getSpan();
    }

    /**
     * start and end are not checked on the Java side; the list native code returns is passed
     * through as is.
     */
    public ArrayList<SpenTextSpan> findSpan(int start, int end) {
        return ContentBase_findSpan(start, end);
    }

    public void removeSpan(SpenTextSpan span) {
        boolean rnt = ContentBase_removeSpan(span);
        if(rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public void appendSpan(SpenTextSpan span) {
        boolean rnt = ContentBase_appendSpan(span);
        if(rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * The changed flag is kept natively; clearChangedFlag resets it and reports no failure, since
     * its native method returns void.
     */
    public boolean isChanged() {
        return ContentBase_isChanged();
    }

    public void clearChangedFlag() {
        ContentBase_clearChangedFlag();
    }

    /**
     * Native bindings; each public method above calls exactly one of them.
     */
    private native void ContentBase_finalize();
    private native int ContentBase_getType();
    private native boolean ContentBase_setThumbnailPath(String thumbnailPath);
    private native String ContentBase_getThumbnailPath();
    private native boolean ContentBase_setTaskId(int taskId);
    private native int ContentBase_getTaskId();
    private native boolean ContentBase_setTaskNumber(int num);
    private native int ContentBase_getTaskNumber();
    private native boolean ContentBase_setTaskStyle(int style);
    private native int ContentBase_getTaskStyle();
    private native boolean ContentBase_setState(int state);
    private native int ContentBase_getState();
    private native boolean ContentBase_setText(String text);
    private native String ContentBase_getText();
    private native boolean ContentBase_setItemHeight(int height);
    private native int ContentBase_getItemHeight();
    private native boolean ContentBase_setSpan(ArrayList<SpenTextSpan> span);
    private native ArrayList<SpenTextSpan> ContentBase_getSpan();
    private native ArrayList<SpenTextSpan> ContentBase_findSpan(int start, int end);
    private native boolean ContentBase_removeSpan(SpenTextSpan span);
    private native boolean ContentBase_appendSpan(SpenTextSpan span);
    private native boolean ContentBase_isChanged();
    private native void ContentBase_clearChangedFlag();
    private native int ContentBase_getLength();


}
