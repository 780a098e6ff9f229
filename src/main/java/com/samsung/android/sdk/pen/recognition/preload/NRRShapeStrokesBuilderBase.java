/*
 * Holds the pen settings and the recognized shape that subclasses turn into a layout object. It
 * gives them two helpers: one styles a stroke from the pen settings, and one makes a straight
 * two-point stroke.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.os.SystemClock;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

/**
 * Base of the builders that turn a recognized shape into strokes drawn with the given pen.
 */
abstract class NRRShapeStrokesBuilderBase {
    protected final NRRPenSettings mPenSettings;
    protected final ShapeInfo mShapeInfo;

    public NRRShapeStrokesBuilderBase(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        mPenSettings = penSettings;
        mShapeInfo = shapeInfo;
    }

    public abstract SpenObjectBase buildLayoutObject();

    /**
     * Builders whose strokes have a fixed number of points ignore the amount.
     */
    public SpenObjectBase buildLayoutObject(int pointAmount) {
        return buildLayoutObject();
    }

    /**
     * Gives the stroke the pen's name, size and color.
     */
    protected void setStrokeStyle(SpenObjectStroke stroke) {
        stroke.setPenName(mPenSettings.getName());
        stroke.setPenSize(mPenSettings.getSize());
        stroke.setColor(mPenSettings.getColor());
    }

    /**
     * A straight stroke of two points, from start to end, at full pressure.
     */
    protected SpenObjectStroke createLineStroke(PointF start, PointF end) {
        // Copies the shape library's points into Android PointF values for the stroke.
        android.graphics.PointF[] points = {
                new android.graphics.PointF(start.getX(), start.getY()),
                new android.graphics.PointF(end.getX(), end.getY())};
        // Both points get the same time, the current uptime cast to int.
        int now = (int) SystemClock.uptimeMillis();
        SpenObjectStroke stroke = new SpenObjectStroke(null, points, new float[] {1f, 1f}, new int[] {now, now});
        setStrokeStyle(stroke);
        stroke.setToolType(0);
        // The style comes from setStrokeStyle first; tool type and curve are then set to fixed
        // values whatever the pen.
        stroke.setCurveEnabled(false);
        return stroke;
    }
}
