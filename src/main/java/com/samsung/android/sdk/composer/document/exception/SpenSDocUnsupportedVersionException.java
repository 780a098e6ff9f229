package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if the format version of the SDOC file is not supported.
 */
public class SpenSDocUnsupportedVersionException extends Exception {

    private static final long serialVersionUID = -4374260566724890928L;

    /**
     * throwUncheckedException raises this for native error code 12.
     */
    public SpenSDocUnsupportedVersionException(String detailMessage) {
        super(detailMessage);
    }
}
