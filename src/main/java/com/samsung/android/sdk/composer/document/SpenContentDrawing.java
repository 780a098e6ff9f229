/*
 * Drawing content item that adds an object rectangle, an attached file path and a ratio to the
 * base content, each stored through native methods. Failed setters read SpenError and raise
 * through a private helper whose closed message names SpenContentDrawing. The constructor only
 * passes TYPE_DRAWING to the base and makes no native init call.
 */
package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentDrawing extends SpenContentBase {
    /**
     * Needed here because the base helper is private; code 19 becomes SpenAlreadyClosedException,
     * others go to SpenError.
     */
    private void throwUncheckedException(int errno) {
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentDrawing(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }

    public SpenContentDrawing() {
        super(TYPE_DRAWING);
    }

    public void setObjectRect(RectF location) {
        boolean rnt = ContentDrawing_setObjectRect(location);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public RectF getObjectRect() {
        return ContentDrawing_getObjectRect();
    }

    public void attachFile(String attachedFile) {
        boolean rnt = ContentDrawing_attachFile(attachedFile);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    @Override
    public void copy(SpenContentBase content) {
        // The null test runs first so getType is never called on null; a null or non-drawing
        // source is passed to SpenError.ThrowUncheckedException with code 7 before the native
        // copy.
        if (content == null || content.getType() != TYPE_DRAWING) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentDrawing_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * The ratio is forwarded unchecked; only a false native result leads to an exception.
     */
    public void setRatio(float ratio) {
        boolean rnt = ContentDrawing_setRatio(ratio);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public float getRatio() {
        return ContentDrawing_getRatio();
    }

    public String getAttachedFile() {
        return ContentDrawing_getAttachedFile();
    }

    private native boolean ContentDrawing_init();
    private native boolean ContentDrawing_setObjectRect(RectF location);
    private native RectF ContentDrawing_getObjectRect();
    private native boolean ContentDrawing_attachFile(String attachedFile);
    private native boolean ContentDrawing_copy(SpenContentBase dest);
    private native boolean ContentDrawing_setRatio(float ratio);
    private native float ContentDrawing_getRatio();
    private native String ContentDrawing_getAttachedFile();
}
