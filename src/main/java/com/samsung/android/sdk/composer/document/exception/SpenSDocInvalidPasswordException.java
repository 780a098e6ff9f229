package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if the password of a locked file is invalid.
 */
public class SpenSDocInvalidPasswordException extends Exception {

    private static final long serialVersionUID = -346985965204362615L;

    /**
     * unlock declares this type for an invalid password. It is a checked exception, so callers
     * must handle it.
     */
    public SpenSDocInvalidPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
