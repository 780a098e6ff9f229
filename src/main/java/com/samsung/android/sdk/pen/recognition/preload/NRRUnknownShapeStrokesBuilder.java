/*
 * Turns the points recognized for a shape of unknown kind into a drawable pen object: a container
 * holding one stroke, with pressure 1 and the current uptime as timestamp at every point.
 * buildLayoutObject first tries a straight-line version, where PolylineSmoother.linearize splits
 * the points into segments and each segment is filled with evenly spaced points drawn with curves
 * off. If that path throws, it falls back to a smoothed version, where
 * PolylineSmoother.smoothPolyline yields sub-shapes whose generated points are joined into one
 * stroke drawn with curves on. Both paths read mShapeInfo and the pen style from the base class,
 * and both return null when no segments come back.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.LineF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.LinesFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PolylineSmoother;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
    public NRRUnknownShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    @Override
    public SpenObjectBase buildLayoutObject() {
        SpenObjectBase result;
        try {
            // A null result here (no segments) is returned as it is; only an exception switches to
            // the smoothed path.
            result = getLinearizedObject();
        } catch (Exception e) {
            result = getSmothedObject();
        }
        return result;
    }

    private SpenObjectBase getLinearizedObject() {
        PointFVector points = mShapeInfo.getRecognizedPoints();
        LinesFVector segments =
                PolylineSmoother.linearize(
                        points, (float) Math.toRadians(LINEARIZE_ANGLE_CONSTANT),
                        MIN_RECOGNITION_DISTANCE, SMALL_LINE_COEF);
        int segmentsCount = (int) segments.size();
        if (segmentsCount == 0) {
            return null;
        }
        SpenObjectContainer container = new SpenObjectContainer();
        SpenObjectStroke stroke = new SpenObjectStroke();
        // Each segment contributes its start, LINEARIZE_MIDDLE_POINT_COUNT interior points and its
        // end, so 16 points per segment; for example, 3 segments give 48 entries in each of the
        // three parallel arrays.
        PointF[] pointFs = new PointF[segmentsCount * 2 + segmentsCount * (LINEARIZE_MIDDLE_POINT_COUNT)];
        float[] pressures = new float[segmentsCount * 2 + segmentsCount * (LINEARIZE_MIDDLE_POINT_COUNT)];
        int[] timestamps = new int[segmentsCount * 2 + segmentsCount * (LINEARIZE_MIDDLE_POINT_COUNT)];
        // Every point gets pressure 1, so the width does not vary along the stroke.
        Arrays.fill(pressures, 1f);
        int index = 0;
        for (int i = 0; i < segmentsCount; i++) {
            LineF line = segments.get(i);
            if (i + 1 < segmentsCount) {
                LineF nextLine = segments.get(i + 1);
                // When segment i does not end where segment i+1 starts, both are rewritten in the
                // vector to meet at the midpoint of the gap; the next iteration reads segment i+1
                // back from the vector, so it starts at that midpoint.
                if (line.getEndPoint().getX() != nextLine.getStartPoint().getX() || line.getEndPoint().getY() != nextLine.getStartPoint().getY()) {
                    float x = (nextLine.getStartPoint().getX() + line.getEndPoint().getX()) / 2;
                    float y = (nextLine.getStartPoint().getY() + line.getEndPoint().getY()) / 2;
                    com.samsung.android.sdk.handwriting.shape.impl.tools.PointF angle = new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(x, y);
                    segments.set(i, new LineF(line.getStartPoint(), angle));
                    segments.set(i + 1, new LineF(angle, nextLine.getEndPoint()));
                }
            }
            float x = line.getStartPoint().getX();
            float y = line.getStartPoint().getY();
            pointFs[index] = new PointF(x, y);
            timestamps[index] = (int) SystemClock.uptimeMillis();
            index++;
            // The step splits the segment into LINEARIZE_MIDDLE_POINT_COUNT + 1 equal parts; for a
            // segment from x=0 to x=30 the step is 2, and the interior points land at x=2, 4, ...,
            // 28.
            float sx = (line.getEndPoint().getX() - line.getStartPoint().getX()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1);
            float sy = (line.getEndPoint().getY() - line.getStartPoint().getY()) / (LINEARIZE_MIDDLE_POINT_COUNT + 1);
            for (int j = 1; j <= LINEARIZE_MIDDLE_POINT_COUNT; j++) {
                float middleX = line.getStartPoint().getX() + j * sx;
                float middleY = line.getStartPoint().getY() + j * sy;
                pointFs[index] = new PointF(middleX, middleY);
                timestamps[index] = (int) SystemClock.uptimeMillis();
                index++;
            }
            x = line.getEndPoint().getX();
            y = line.getEndPoint().getY();
            pointFs[index] = new PointF(x, y);
            timestamps[index] = (int) SystemClock.uptimeMillis();
            index++;
        }
        stroke.setPoints(pointFs, pressures, timestamps);
        setStrokeStyle(stroke);
        stroke.setToolType(0);
        // With curves off, the stroke is drawn as straight pieces between the generated points.
        stroke.setCurveEnabled(false);
        container.appendObject(stroke);
        return container;
    }

    private SpenObjectBase getSmothedObject() {
        PointFVector points = mShapeInfo.getRecognizedPoints();
        PolylineSmoother smoother = new PolylineSmoother();
        ShapeInfoVector segments = PolylineSmoother.smoothPolyline(points);
        int segmentsCount = (int) segments.size();
        if (segmentsCount == 0) {
            return null;
        }
        SpenObjectContainer container = new SpenObjectContainer();
        SpenObjectStroke stroke = new SpenObjectStroke();
        // The first pass generates every sub-shape's points and sums their counts so the arrays
        // can be sized exactly; the generated vectors are kept in segmentPoints and copied in the
        // same order in the second pass.
        int pointsCount = 0;
        List<VectorPointFVectors> segmentPoints = new ArrayList<>(segmentsCount);
        for (int i = 0; i < segmentsCount; i++) {
            ShapeInfo segmentInfo = segments.get(i);
            int DRAW_POINTS_COUNT = 25;
            // Each sub-shape is sampled with 25 requested points; the result is a vector of point
            // vectors, and all of them are flattened into the one stroke.
            VectorPointFVectors pointVector = segmentInfo.generatePoints(DRAW_POINTS_COUNT);
            segmentPoints.add(pointVector);
            int cnt = (int) pointVector.size();
            for (int k = 0; k < cnt; ++k) {
                pointsCount += pointVector.get(k).size();
            }
        }
        PointF[] pointFs = new PointF[pointsCount];
        float[] pressures = new float[pointsCount];
        int[] timestamps = new int[pointsCount];
        Arrays.fill(pressures, 1f);
        int index = 0;
        for (VectorPointFVectors pointVector: segmentPoints) {
            int cnt = (int) pointVector.size();
            for (int k = 0; k < cnt; ++k) {
                PointFVector pf = pointVector.get(k);
                int size = (int) pf.size();
                for (int j = 0; j < size; j++) {
                    com.samsung.android.sdk.handwriting.shape.impl.tools.PointF p = pf.get(j);
                    pointFs[index] = new PointF(p.getX(), p.getY());
                    timestamps[index] = (int) SystemClock.uptimeMillis();
                    index++;
                }
            }
        }
        stroke.setPoints(pointFs, pressures, timestamps);
        setStrokeStyle(stroke);
        stroke.setToolType(0);
        // With curves on, the sampled points are drawn as a smooth line.
        stroke.setCurveEnabled(true);
        container.appendObject(stroke);
        return container;
    }

    // 30 degrees
    private final static int LINEARIZE_ANGLE_CONSTANT = 30;
    /**
     * Tolerances passed to PolylineSmoother.linearize together with the angle, which is given in
     * degrees and converted to radians at the call.
     */
    private final static float SMALL_LINE_COEF = 0.25f;
    private final static float MIN_RECOGNITION_DISTANCE = 10.0f;
    private final static int CANVAS_DRAW_POINT_COUNT = 2;
    /**
     * Number of interior points inserted between each segment's two ends; it sets both the array
     * sizing and the step divisor in getLinearizedObject.
     */
    private final static int LINEARIZE_MIDDLE_POINT_COUNT = 14;
}
