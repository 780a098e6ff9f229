/*
 * Turns engine error codes into Java exceptions: a caller reads the pending code with getError and
 * passes it to ThrowUncheckedException. That method maps each known code to one unchecked
 * exception type and any other code to RuntimeException. The message is built by text, which joins
 * the code's name and an optional detail.
 */
package com.samsung.android.sdk.pen.util;

/**
 * The SDK's error codes: the last error of the engine and the unchecked exception each code raises.
 */
public class SpenError {
    /**
     * These are the codes the engine answers through getError; any code not listed here falls to
     * the default branch.
     */
    private static final int E_NONE = 0;
    private static final int E_OUT_OF_MEMORY = 2;
    private static final int E_OUT_OF_RANGE = 3;
    private static final int E_NOT_READY = 4;
    private static final int E_INVALID_SIZE = 6;
    private static final int E_INVALID_ARG = 7;
    private static final int E_INVALID_STATE = 8;
    private static final int E_INVALID_PATH = 9;
    private static final int E_UNSUPPORTED_TYPE = 13;

    /**
     * The code of the last failed engine call, answered by the engine.
     */
    public final static native int getError();

    public static void ThrowUncheckedException(int errno) {
        // Same as the two-argument form with no detail, so the message is the code's name alone.
        ThrowUncheckedException(errno, null);
    }

    /**
     * Throws the unchecked exception of the code, with the detail appended to its name. E_NONE
     * throws nothing, so a caller that reads no pending error goes on.
     */
    public static void ThrowUncheckedException(int errno, String detail) {
        // Only the default branch uses this, so an unknown code such as 5 reads "E_5".
        String message = "E_" + errno;
        switch (errno) {
            case E_NONE:
                return;
            case E_OUT_OF_MEMORY:
                throw new OutOfMemoryError(text("E_OUT_OF_MEMORY", detail));
            case E_OUT_OF_RANGE:
                throw new IllegalArgumentException(text("E_OUT_OF_RANGE", detail));
            case E_INVALID_SIZE:
                throw new IllegalArgumentException(text("E_INVALID_SIZE", detail));
            case E_INVALID_ARG:
                throw new IllegalArgumentException(text("E_INVALID_ARG", detail));
            case E_INVALID_PATH:
                throw new IllegalArgumentException(text("E_INVALID_PATH", detail));
            case E_NOT_READY:
                throw new IllegalStateException(text("E_NOT_READY", detail));
            case E_INVALID_STATE:
                throw new IllegalStateException(text("E_INVALID_STATE", detail));
            case E_UNSUPPORTED_TYPE:
                throw new UnsupportedOperationException(text("E_UNSUPPORTED_TYPE", detail));
            default:
                throw new RuntimeException(text(message, detail));
        }
    }

    private static String text(String name, String detail) {
        if (detail == null) {
            return name;
        }
        // A detail that already starts with a space is appended as is; otherwise " : " separates
        // them, so "E_INVALID_ARG" and "bad id" give "E_INVALID_ARG : bad id".
        return detail.startsWith(" ") ? name + detail : name + " : " + detail;
    }
}
