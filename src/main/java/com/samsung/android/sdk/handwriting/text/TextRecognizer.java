/*
 * A namespace holding two enums; the private constructor stops instances.
 */
package com.samsung.android.sdk.handwriting.text;

/**
 * The text recognizer's kinds of text and modes of writing.
 */
public final class TextRecognizer {

    private TextRecognizer() {
    }

    /**
     * Passed to an engine through setRecognitionType.
     */
    public enum RecognitionType {
        TEXT_PLAIN,
        EMAIL,
        URL,
        NUMBER,
        PHONE
    }

    public enum RecognitionMode {
        CHARACTER,
        SINGLE_LINE,
        MULTI_LINE,
        OVERLAY
    }
}
