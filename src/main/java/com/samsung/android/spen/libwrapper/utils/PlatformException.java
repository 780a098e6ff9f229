/*
 * A checked exception the wrappers throw, either with a message such as a null context or wrapping
 * the failure that caused it.
 */
package com.samsung.android.spen.libwrapper.utils;

/**
 * Thrown by a library wrapper when neither the device platform nor plain Android can do the call.
 */
public class PlatformException extends Exception {
    public PlatformException(String message) {
        super(message);
    }

    public PlatformException(Throwable cause) {
        super(cause);
    }
}
