/*
 * Builds a hexagram as six straight line strokes in one container: points 0, 1, 2 form the first
 * closed triangle and points 3, 4, 5 the second, each line made by the base class's
 * createLineStroke.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;

class NRRHexagramShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {

    public NRRHexagramShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
        super(penSettings, shapeInfo);
    }

    @Override
    public SpenObjectBase buildLayoutObject() {
        PointFVector points = mShapeInfo.getRecognizedPoints();

        // a hexagram is made of two triangles, three points each
        if (mShapeInfo.getShapeType()  != ShapeType.ShapeType_Hexagram || points.size() != 6) {
            // Any other shape type, or a point count other than six, is rejected before indexing,
            // so the get calls below stay inside the vector.
            throw new IllegalArgumentException();
        }

        SpenObjectContainer container = new SpenObjectContainer();

        container.appendObject(createLineStroke(points.get(0), points.get(1)));
        container.appendObject(createLineStroke(points.get(1), points.get(2)));
        // The third edge of each triangle joins its last vertex back to its first, closing the
        // outline.
        container.appendObject(createLineStroke(points.get(2), points.get(0)));

        container.appendObject(createLineStroke(points.get(3), points.get(4)));
        container.appendObject(createLineStroke(points.get(4), points.get(5)));
        container.appendObject(createLineStroke(points.get(5), points.get(3)));

        return container;
    }
}
