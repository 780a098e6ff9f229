package com.samsung.recognitionengine;

/**
 * Stands in for the signature engine's model reader: the text a model was written to.
 */
public class UserModelStringReader {
    private final String mString;

    public UserModelStringReader(String string) {
        mString = string;
    }

    String getString() {
        return mString;
    }
}
