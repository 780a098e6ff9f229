package com.samsung.recognitionengine;

import java.util.ArrayList;

/**
 * Stands in for the signature engine's signature: its strokes in the order they were written.
 */
public class Signature {
    private final ArrayList<Stroke> mStrokes = new ArrayList<Stroke>();

    public void add(Stroke stroke) {
        mStrokes.add(stroke);
    }

    ArrayList<Stroke> getStrokes() {
        return mStrokes;
    }
}
