package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if a file does not correspond to the SDOC file format.
 */
public class SpenSDocUnsupportedFileException extends Exception {

    private static final long serialVersionUID = -5996087632821815294L;

    /**
     * throwUncheckedException raises this for native error code 13.
     */
    public SpenSDocUnsupportedFileException(String detailMessage) {
        super(detailMessage);
    }
}
