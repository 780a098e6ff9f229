/*
 * Extends the typed result, so a caller can check getResultType for CONTEXT before it reads the
 * entity text, its EntityType and the integer list of its strokes.
 */
package com.samsung.android.sdk.pen.recognizer.interfaces;

import com.samsung.android.sdk.pen.recognizer.preload.EntityType;

import java.util.List;

/**
 * A context recognition result: the entity found, its type and the strokes it was written with.
 */
public interface SpenRecognizerResultContextInterface extends SpenRecognizerResultInterface {

    String getEntityString();

    EntityType getEntityType();

    List<Integer> getEntityStrokeList();
}
