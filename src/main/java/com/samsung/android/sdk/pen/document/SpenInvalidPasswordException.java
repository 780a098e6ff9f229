/*
 * A checked exception, so every method that declares it makes its callers catch it or declare it
 * in turn.
 */
package com.samsung.android.sdk.pen.document;

/**
 * Thrown when a file is opened or unlocked with a wrong password or signature.
 */
public class SpenInvalidPasswordException extends Exception {
    public SpenInvalidPasswordException(String message) {
        super(message);
    }
}
