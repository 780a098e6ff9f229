/*
 * Turns the point lists that ShapeInfo.generatePoints returns into a container of pen strokes, one
 * stroke per non-empty list, each with pressure 1.0, uptime timestamps, the base class's stroke
 * style and a curve flag. The two inherited overloads call the three-argument form with 100 points
 * and curves enabled.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.Arrays;

class NRRDefaultShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRDefaultShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    @Override
    public SpenObjectBase buildLayoutObject() {
        return buildLayoutObject(100, true);
    }

    @Override
    public SpenObjectBase buildLayoutObject(int pointAmount) {
        return buildLayoutObject(pointAmount, true);
    }

    public SpenObjectBase buildLayoutObject(int pointAmount, boolean curveEnabled) {
        // The requested amount goes straight to the shape's point generator; each element of the
        // result is one gesture's point list.
        VectorPointFVectors gestures = mShapeInfo.generatePoints(pointAmount);
        int gestureCount = (int) gestures.size();

        // No gestures yields null, not an empty container.
        if (gestureCount == 0) {
            return null;
        }

        SpenObjectContainer container = new SpenObjectContainer();

        for (int gestureIndex = 0; gestureIndex < gestureCount; ++gestureIndex) {
            PointFVector points = gestures.get(gestureIndex);

            final int pointCount = (int) points.size();
            // Empty gestures are skipped, which can leave the container empty; the check at the
            // end covers that.
            if (pointCount == 0) {
                continue;
            }

            final float NORMAL_PRESSURE = 1.0f;

            PointF[] pointsToAdd = new PointF[pointCount];
            float[] pressures = new float[pointCount];
            int[] timestamps = new int[pointCount];

            Arrays.fill(pressures, NORMAL_PRESSURE);

            int pointIndex = 0;
            for(int j = 0; j < pointCount; ++j) {
                // Fully qualified because the imported android.graphics PointF has the same simple
                // name; each point is copied into the Android type the stroke takes.
                com.samsung.android.sdk.handwriting.shape.impl.tools.PointF p = points.get(j);
                pointsToAdd[pointIndex] = new PointF(p.getX(), p.getY());
                // Every point gets the current uptime cast to int, so the timestamps within a
                // stroke are nearly equal.
                timestamps[pointIndex] = (int) SystemClock.uptimeMillis();
                pointIndex++;
            }

            SpenObjectStroke stroke = new SpenObjectStroke(null, pointsToAdd, pressures, timestamps);
            setStrokeStyle(stroke);

            stroke.setToolType(0);
            stroke.setCurveEnabled(curveEnabled);

            container.appendObject(stroke);
        }

        // Reached with an empty list only when every gesture had zero points, so callers get null
        // in that case too.
        if (container.getObjectList().isEmpty()) {
            return null;
        } else {
            return container;
        }
    }
}
