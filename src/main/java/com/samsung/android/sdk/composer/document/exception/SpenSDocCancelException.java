package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if a required external input is canceled.
 */
public class SpenSDocCancelException extends Exception {

    /**
     * This fixed identifier keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1780550082598180841L;

    public SpenSDocCancelException(String detailMessage) {
        super(detailMessage);
    }
}
