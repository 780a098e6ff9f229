/*
 * Checked, so callers must catch or declare it; it carries only a message.
 */
package com.samsung.android.sdk.pen.recognition;

/**
 * Checked exception for a recognizer that could not be created or loaded.
 */
public class SpenCreationFailureException extends Exception {

    public SpenCreationFailureException(String message) {
        super(message);
    }

}
