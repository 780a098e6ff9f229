/*
 * Inserting or reordering constants changes the ordinals that native code sees, so
 * ShapeType_Unknown must stay first.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Recognized shape types. They cross to native code as ordinals (ShapeInfo, ShapeTypeVector,
 * RecognitionContext), so 0 is the unknown shape that an empty native answer reads as.
 */
public enum ShapeType {
    ShapeType_Unknown,
    ShapeType_Moon,
    ShapeType_Hexagram
}
