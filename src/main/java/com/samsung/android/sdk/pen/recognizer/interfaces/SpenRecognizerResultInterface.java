/*
 * CONTEXT is the only ResultType constant, so every result of this interface reports that type.
 */
package com.samsung.android.sdk.pen.recognizer.interfaces;

/**
 * A recognition result, which tells its type.
 */
public interface SpenRecognizerResultInterface {

    enum ResultType {
        CONTEXT
    }

    ResultType getResultType();
}
