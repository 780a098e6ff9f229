package com.samsung.android.sdk.pen.document;

/**
 * Thrown when a file is not of a format that the document supports.
 */
public class SpenUnsupportedTypeException extends Exception {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}
