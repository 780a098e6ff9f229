package com.samsung.android.sdk.composer.document.exception;

/**
 * This exception is thrown if the number of text objects exceeds the limit.
 */
public class SpenExceedTextLimitException extends Exception {


    /**
     * This fixed identifier keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = -9210695309691208462L;

    /**
     * Create an instance of SpenExceedTextLimitException.
     * @param detailMessage Detail message
     */
    public SpenExceedTextLimitException(String detailMessage) {
        // The message is passed to Exception unchanged.
        super(detailMessage);
    }

}
