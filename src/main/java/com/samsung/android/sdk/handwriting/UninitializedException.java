/*
 * Unchecked exception that carries only a message string.
 */
package com.samsung.android.sdk.handwriting;

public class UninitializedException extends RuntimeException {

    public UninitializedException(String exception) {
        super(exception);
    }

}
