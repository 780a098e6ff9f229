/*
 * Adds outline-related state to SpenObjectBase: a connection mode, a line colour effect and a line
 * style effect. It also adds four magnetic points where lines attach. The effect objects belong to
 * this object, and setters and getters copy values across, so caller objects are never kept.
 * Magnetic points are taken on the unrotated rectangle and then turned by the object's rotation
 * about its centre. This way they match what getDrawnRect covers.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineColorEffect;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;

/**
 * An object drawn with an outline (shapes, text boxes, images, lines): its line effects, its
 * connection mode and the points where lines snap to it.
 */
public class SpenObjectShapeBase extends SpenObjectBase {
    /** The magnetic connection points: the middles of the top, right, bottom and left edges. */
    private static final int MAGNETIC_CONNECTION_POINT_COUNT = 4;

    /**
     * Only stored here, and copy carries it to another object.
     */
    private int mConnectionMode = 0;
    /**
     * Final and owned here, and filled only by copying values in.
     */
    private final SpenLineColorEffect mLineColorEffect = new SpenLineColorEffect();
    private final SpenLineStyleEffect mLineStyleEffect = new SpenLineStyleEffect();

    SpenObjectShapeBase(int type) {
        super(type);
    }

    SpenObjectShapeBase(int type, boolean isTemplateObject) {
        super(type, isTemplateObject);
    }

    /** 0 or 1, as SpenControlUtil sets it while a connected line follows the object. */
    public void setConnectionMode(int mode) {
        mConnectionMode = mode;
    }

    public void setLineColorEffect(SpenLineColorEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("effect is null.");
        }
        // Only the solid colour is taken from effect.
        mLineColorEffect.setSolidColor(effect.getSolidColor());
    }

    public void setLineStyleEffect(SpenLineStyleEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("effect is null.");
        }
        copyLineStyle(effect, mLineStyleEffect);
    }

    /** Copies the object's line style into effect. */
    public void getLineStyleEffect(SpenLineStyleEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("effect is null.");
        }
        copyLineStyle(mLineStyleEffect, effect);
    }

    /**
     * Copies the width and the type and size of both arrows.
     */
    private static void copyLineStyle(SpenLineStyleEffect from, SpenLineStyleEffect to) {
        to.setWidth(from.getWidth());
        to.setBeginArrow(from.getBeginArrowType(), from.getBeginArrowSize());
        to.setEndArrow(from.getEndArrowType(), from.getEndArrowSize());
    }

    public int getMagneticConnectionPointCount() {
        return MAGNETIC_CONNECTION_POINT_COUNT;
    }

    /**
     * Returns a magnetic connection point on the page, turned with the object about its centre.
     */
    public PointF getMagneticConnectionPoint(int index) {
        // Only indexes 0 to 3 are valid, and anything else throws before any geometry is computed.
        if (index < 0 || index >= MAGNETIC_CONNECTION_POINT_COUNT) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range.");
        }
        RectF rect = getRect();
        float[] point;
        // 0 is the top middle, 1 the right middle, 2 the bottom middle and 3 the left middle.
        switch (index) {
            case 0:
                point = new float[] {rect.centerX(), rect.top};
                break;
            case 1:
                point = new float[] {rect.right, rect.centerY()};
                break;
            case 2:
                point = new float[] {rect.centerX(), rect.bottom};
                break;
            default:
                point = new float[] {rect.left, rect.centerY()};
                break;
        }
        Matrix matrix = new Matrix();
        // For (0,0,100,50) turned 90 degrees about (50,25), point 0 moves from (50,0) to (75,25).
        matrix.setRotate(getRotation(), rect.centerX(), rect.centerY());
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Returns the index of the magnetic connection point nearest to (x, y). */
    public int getNearestMagneticConnectionPointIndex(float x, float y) {
        // nearest stays -1 only when the count is 0.
        int nearest = -1;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < getMagneticConnectionPointCount(); i++) {
            PointF point = getMagneticConnectionPoint(i);
            double distance = Math.hypot(point.x - x, point.y - y);
            // Strict < keeps the lowest index when two points are equally near.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public void copy(SpenObjectBase source) {
        // The base copy checks the class first, so the cast on the next line cannot fail.
        super.copy(source);
        SpenObjectShapeBase shape = (SpenObjectShapeBase) source;
        mConnectionMode = shape.mConnectionMode;
        mLineColorEffect.setSolidColor(shape.mLineColorEffect.getSolidColor());
        copyLineStyle(shape.mLineStyleEffect, mLineStyleEffect);
    }
}
