/*
 * Passes only its message to RuntimeException, so the methods that throw it need not declare it
 * and callers need not catch it.
 */
package com.samsung.android.sdk.pen.recognizer;

/**
 * Unchecked exception for a recognizer used before it is available or initialized.
 */
public class SpenUninitializedException extends RuntimeException {

    public SpenUninitializedException(String message) {
        super(message);
    }

}
