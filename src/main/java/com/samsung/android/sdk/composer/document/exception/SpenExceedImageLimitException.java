package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if the number of image objects exceeds the limit.
 */
public class SpenExceedImageLimitException extends Exception {

    /**
     * This fixed identifier keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 2287809762776788844L;

    /**
     * Create an instance of SpenExceedImageLimitException.
     * @param detailMessage Detail message
     */
    public SpenExceedImageLimitException(String detailMessage) {
        // The message is passed to Exception unchanged.
        super(detailMessage);
    }
}
