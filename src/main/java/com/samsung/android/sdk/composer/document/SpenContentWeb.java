/*
 * Wraps a native web content object, content type 5, storing a title, body, URI and an image type
 * id. Each setter passes its value to a native method and, on a false result, reads the error code
 * from SpenError and raises it through throwUncheckedException. Getters return native values
 * directly, and copy accepts only another web content.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentWeb extends SpenContentBase {

    public SpenContentWeb() {
        // content type id of web content
        super(5);
    }

    public void setTitle(String title) {
        boolean rnt = ContentWeb_setTitle(title);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getTitle() {
        return ContentWeb_getTitle();
    }

    public void setBody(String body) {
        boolean rnt = ContentWeb_setBody(body);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getBody() {
        return ContentWeb_getBody();
    }

    /**
     * The URI is kept as a plain string; nothing here parses it or checks its form.
     */
    public void setUri(String URI) {
        boolean rnt = ContentWeb_setUri(URI);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getUri() {
        return ContentWeb_getUri();
    }

    /**
     * The id is an opaque int passed through unchecked; any range rule lives in native code and
     * shows up only as a thrown exception.
     */
    public void setImageTypeId(int imageTypeId) {
        boolean rnt = ContentWeb_setImageTypeId(imageTypeId);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public int getImageTypeId() {
        return ContentWeb_getImageTypeId();
    }

    @Override
    public void copy(SpenContentBase content) {
        // only a web content can be copied
        if (content == null || content.getType() != 5) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentWeb_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Code 19 becomes SpenAlreadyClosedException naming this object; other codes go to SpenError.
     */
    private void throwUncheckedException(int error) {
        // 19: the native object is already closed
        if (error == 19) {
            throw new SpenAlreadyClosedException("SpenContentWeb(" + this + ") is already closed");
        }

        SpenError.ThrowUncheckedException(error);
    }

    private native boolean ContentWeb_init();
    private native boolean ContentWeb_setTitle(String title);
    private native String ContentWeb_getTitle();
    private native boolean ContentWeb_setBody(String body);
    private native String ContentWeb_getBody();
    private native boolean ContentWeb_setUri(String URI);
    private native String ContentWeb_getUri();
    private native boolean ContentWeb_setImageTypeId(int imageTypeId);
    private native int ContentWeb_getImageTypeId();
    private native boolean ContentWeb_copy(SpenContentBase contentBase);
}
