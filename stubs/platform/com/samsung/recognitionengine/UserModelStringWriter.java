package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine's model writer: collects the text of a model.
 */
public class UserModelStringWriter {
    private final StringBuilder mBuilder = new StringBuilder();

    void write(String text) {
        mBuilder.append(text);
    }

    public String getString() {
        return mBuilder.toString();
    }
}
