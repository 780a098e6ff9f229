package com.samsung.android.handwriting.text;

/**
 * Stand-in for the platform text recognizer's exception for calls made in a wrong state.
 */
public class SemIncorrectUsageException extends Exception {
    public SemIncorrectUsageException(String message) {
        super(message);
    }
}
