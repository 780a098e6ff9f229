/*
 * Unchecked because it extends IllegalStateException, so callers need not declare it. SpenNoteDoc
 * throws it from every accessor after close.
 */
package com.samsung.android.sdk.pen.document;

/**
 * Thrown when a document or an object is used after it has been closed (error code 19).
 */
public class SpenAlreadyClosedException extends IllegalStateException {
    public SpenAlreadyClosedException(String message) {
        super(message);
    }
}
