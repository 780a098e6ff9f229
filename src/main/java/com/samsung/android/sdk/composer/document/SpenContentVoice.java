/*
 * Wraps a native voice content object, content type 7, holding a play time, hash code, bookmark id
 * and an attached file path, all as strings. Each setter calls its native method and turns a false
 * result into an unchecked exception, while getters return native values unchecked. attachFile
 * maps one error code to its own exception, so callers can tell an unopenable file apart from
 * other failures.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentVoice extends SpenContentBase {

    public SpenContentVoice() {
        // content type id of voice content
        super(7);
    }

    /**
     * The play time is a plain string; no format or duration is parsed or checked on the Java
     * side.
     */
    public void setPlayTime(String playTime) {
        boolean rnt = ContentVoice_setPlayTime(playTime);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getPlayTime() {
        return ContentVoice_getPlayTime();
    }

    public void setHashCode(String hashCode) {
        boolean rnt = ContentVoice_setHashCode(hashCode);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getHashCode() {
        return ContentVoice_getHashCode();
    }

    public void setBookmarkID(String bookmarkID) {
        boolean rnt = ContentVoice_setBookmarkID(bookmarkID);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getBookmarkID() {
        return ContentVoice_getBookmarkID();
    }

    public void attachFile(String filePath) {
        boolean rnt = ContentVoice_attachFile(filePath);
        // Error code 11 is turned into IllegalArgumentException before the shared handler runs, so
        // it never reaches throwUncheckedException; every other code, 19 included, takes the usual
        // path.
        if (rnt == false) {
            switch (SpenError.getError()) {
            // 11: the file can not be opened
            case 11:
                throw new IllegalArgumentException("E_FILE_CAN_NOT_OPEN");
            default:
                throwUncheckedException(SpenError.getError());
                break;
            }
        }
    }

    public String getAttachedFile() {
        return ContentVoice_getAttachedFile();
    }

    @Override
    public void copy(SpenContentBase content) {

        // only a voice content can be copied
        if (content == null || content.getType() != 7) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentVoice_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Code 19 yields SpenAlreadyClosedException with this object's toString(); anything else goes
     * to SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int error) {
        // 19: the native object is already closed
        if (error == 19) {
            throw new SpenAlreadyClosedException("SpenContentVoice(" + this + ") is already closed");
        }

        SpenError.ThrowUncheckedException(error);
    }

    private native boolean ContentVoice_init();
    private native boolean ContentVoice_setPlayTime(String playTime);
    private native String ContentVoice_getPlayTime();
    private native boolean ContentVoice_setHashCode(String hashCode);
    private native String ContentVoice_getHashCode();
    private native boolean ContentVoice_setBookmarkID(String bookmarkID);
    private native String ContentVoice_getBookmarkID();
    private native boolean ContentVoice_attachFile(String filePath);
    private native String ContentVoice_getAttachedFile();
    private native boolean ContentVoice_copy(SpenContentBase contentBase);
}
