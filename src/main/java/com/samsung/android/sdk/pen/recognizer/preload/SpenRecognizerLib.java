package com.samsung.android.sdk.pen.recognizer.preload;

/**
 * Reads the parts of a recognition result by its handle. No recognition library runs here, so
 * every handle reads as a result without entity: no text, type 0 and no stroke.
 */
public class SpenRecognizerLib {

    public static String SPenRecognizerResultContextInterface_GetEntityString(long result) {
        return "";
    }

    public static int SPenRecognizerResultContextInterface_GetEntityType(long result) {
        return 0;
    }

    public static int[] SPenRecognizerResultContextInterface_GetEntityStrokeList(long result) {
        return new int[0];
    }
}
