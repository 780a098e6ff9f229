package com.samsung.recognitionengine;

import java.util.ArrayList;

/**
 * Stands in for the signature engine's stroke: the touch samples of one pen-down to pen-up.
 */
public class Stroke {
    private final ArrayList<TouchPoint> mPoints = new ArrayList<TouchPoint>();

    public void add(TouchPoint point) {
        mPoints.add(point);
    }

    ArrayList<TouchPoint> getPoints() {
        return mPoints;
    }
}
