/*
 * A checked exception that carries only a message, which is handed to Exception.
 */
package com.samsung.android.sdk.pen.recognizer;

public class SpenIncorrectUsageException extends Exception {

    public SpenIncorrectUsageException(String message) {
        super(message);
    }

}
