/*
 * Image content item adding a paragraph number and a ratio to the base content, each stored
 * through native methods, with failed setters raised by a private helper whose closed message
 * names SpenContentImage. The constructor only records TYPE_IMAGE. copy accepts only another image
 * content and otherwise passes code 7 to SpenError.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentImage extends SpenContentBase {
    private void throwUncheckedException(int errno) {
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentImage(" + this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }
    public SpenContentImage() {
        super(TYPE_IMAGE);
    }

    /**
     * The number is forwarded unchecked; only a false native result leads to an exception.
     */
    public void setParagraphNumber(int number) {
        boolean rnt = ContentImage_setParagraphNumber(number);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getParagraphNumber() {
        return ContentImage_getParagraphNumber();
    }

    @Override
    public void copy(SpenContentBase content) {
        // Null is tested first so getType is never called on it; only TYPE_IMAGE sources reach the
        // native copy.
        if (content == null || content.getType() != TYPE_IMAGE) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentImage_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Same pattern as setParagraphNumber for a float ratio.
     */
    public void setRatio(float ratio) {
        boolean rnt = ContentImage_setRatio(ratio);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public float getRatio() {
        return ContentImage_getRatio();
    }

    private native boolean ContentImage_init();
    private native boolean ContentImage_setParagraphNumber(int number);
    private native int ContentImage_getParagraphNumber();
    private native boolean ContentImage_copy(SpenContentBase source);
    private native boolean ContentImage_setRatio(float ratio);
    private native float ContentImage_getRatio();
}
