/*
 * Wraps a native video content object, content type 9, that holds a path to an attached file and
 * can copy another video content. Calls go to private native methods, and a false result is turned
 * into an unchecked exception through throwUncheckedException.
 */
package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentVideo extends SpenContentBase {

    public SpenContentVideo() {
        // content type id of video content
        super(9);
    }

    @Override
    public void copy(SpenContentBase content) {

        // only a video content can be copied
        if (content == null || content.getType() != 9) {
            SpenError.ThrowUncheckedException(7);
        }

        boolean rnt = ContentVideo_copy(content);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * The path string is passed to native code as is; any failure to attach surfaces only as an
     * exception, never as a return value.
     */
    public void attachFile(String filePath) {
        boolean rnt = ContentVideo_attachFile(filePath);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    public String getAttachedFile() {
        return ContentVideo_getAttachedFile();
    }

    /**
     * Code 19 becomes SpenAlreadyClosedException naming this object; other codes are delegated to
     * SpenError.
     */
    private void throwUncheckedException(int error) {
        // 19: the native object is already closed
        if (error == 19) {
            throw new SpenAlreadyClosedException("SpenContentVideo(" + this + ") is already closed");
        }

        SpenError.ThrowUncheckedException(error);
    }

    private native boolean ContentVideo_init();
    private native boolean ContentVideo_copy(SpenContentBase contentBase);
    private native boolean ContentVideo_attachFile(String filePath);
    private native String ContentVideo_getAttachedFile();
}
