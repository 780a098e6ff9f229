/*
 * NONE is the only constant, so its index is 0.
 */
package com.samsung.android.sdk.pen.recognizer.preload;

/**
 * Types of the entities that context recognition finds, in the native numbering (the index).
 */
public enum EntityType {
    NONE
}
