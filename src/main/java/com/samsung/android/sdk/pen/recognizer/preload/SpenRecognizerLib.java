/*
 * Each static native method takes the native handle of a result as a long and returns one part of
 * it: the entity text, the entity type as an int index for EntityType, or the stroke numbers as an
 * int array.
 */
package com.samsung.android.sdk.pen.recognizer.preload;

/**
 * Glue of the native recognition engine: reads the parts of a recognition result by its handle.
 */
public class SpenRecognizerLib {

    public final static native String SPenRecognizerResultContextInterface_GetEntityString(long result);

    public final static native int SPenRecognizerResultContextInterface_GetEntityType(long result);

    public final static native int[] SPenRecognizerResultContextInterface_GetEntityStrokeList(long result);
}
