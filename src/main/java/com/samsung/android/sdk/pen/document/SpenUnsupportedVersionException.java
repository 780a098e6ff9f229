package com.samsung.android.sdk.pen.document;

/**
 * Thrown when a file was written by a version of the document format that is not supported.
 */
public class SpenUnsupportedVersionException extends Exception {
    public SpenUnsupportedVersionException(String message) {
        super(message);
    }
}
