/*
 * Adjusts a recognized shape's key points; only moon shapes are changed and every other type is
 * returned as passed in. Moons are dispatched by point count, four or six, and any other count is
 * rejected with IllegalArgumentException. Each moon routine overwrites chosen entries of the
 * recognized point vector and wraps it in a new ShapeInfo with the moon type and the original
 * relevance.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointF;
import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;

class NRRShapeBeautifier {
    public static ShapeInfo beautifyShape(ShapeInfo shapeInfo) {
        // The switch has no default, so non-moon types fall through unchanged.
        switch (shapeInfo.getShapeType()) {
            case ShapeType_Moon:
                shapeInfo = beautifyMoon(shapeInfo);
                break;
        }

        return shapeInfo;
    }

    private static ShapeInfo beautifyMoon(ShapeInfo shapeInfo) {
        ShapeType shapeType = shapeInfo.getShapeType();
        if (shapeType != ShapeType.ShapeType_Moon) {
            throw new IllegalArgumentException();
        }

        PointFVector points = shapeInfo.getRecognizedPoints();
        if (points.size() == 4) { // 4 point moon
            shapeInfo = beautifyMoonFourPoint(shapeInfo);
        } else if (points.size() == 6) { // 6 point moon
            shapeInfo = beautifyMoonSixPoint(shapeInfo);
        } else {
            throw new IllegalArgumentException();
        }

        return shapeInfo;
    }

    /**
     * Replaces point 1 with the midpoint between point 3 and the midpoint of the chord from point
     * 0 to point 2; points 0, 2 and 3 stay. For p0 (0,0), p2 (4,0), p3 (2,4): c1 is (2,0) and the
     * new p1 is (2,2).
     */
    private static ShapeInfo beautifyMoonFourPoint(ShapeInfo shapeInfo) {
        PointFVector points = shapeInfo.getRecognizedPoints();
        float relevance = shapeInfo.getRelevance();

        PointF p0 = points.get(0);
        PointF p3 = points.get(3);
        PointF p2 = points.get(2);

        PointF c1 = new PointF((p0.getX() + p2.getX())/2, (p0.getY() + p2.getY())/2);
        PointF p1 = new PointF((c1.getX() + p3.getX())/2, (c1.getY() + p3.getY())/2);

        points.set(1, p1);

        return new ShapeInfo(ShapeType.ShapeType_Moon, points, relevance);
    }

    private static ShapeInfo beautifyMoonSixPoint(ShapeInfo shapeInfo) {
        PointFVector points = shapeInfo.getRecognizedPoints();
        ShapeType shapeType = shapeInfo.getShapeType();
        if (shapeType != ShapeType.ShapeType_Moon || points.size() != 6) {
            throw new IllegalArgumentException();
        }

        float relevance = shapeInfo.getRelevance();

        PointF p0 = points.get(0);
        PointF p1 = points.get(1);
        PointF p2 = points.get(2);
        PointF p3 = points.get(3);

        PointF c = new PointF((p0.getX() + p2.getX()) / 2, (p0.getY() + p2.getY()) / 2);
        // Squared distances are enough to tell which middle point is nearer the chord centre, so
        // no square root is taken.
        float d1 = (p1.getX() - c.getX()) * (p1.getX() - c.getX()) + (p1.getY() - c.getY()) * (p1.getY() - c.getY());
        float d2 = (p3.getX() - c.getX()) * (p3.getX() - c.getX()) + (p3.getY() - c.getY()) * (p3.getY() - c.getY());

        // the middle point closer to the chord center lies on the inner arc
        int pFlanks, pMapped;
        PointF pOpposite, pEdge;
        // A tie falls to the else branch and treats point 3 as the inner one.
        if (d1 < d2) {
            pFlanks = 1;
            pMapped = 4;
            pOpposite = p1;
            pEdge = p3;
        } else {
            pFlanks = 3;
            pMapped = 5;
            pOpposite = p3;
            pEdge = p1;
        }

        // Example: p0 (0,0), p2 (4,0), p1 (2,1), p3 (2,3) give c (2,0), d1 1 and d2 9, so point 1
        // becomes (2,1.5), halfway from c to p3, and point 4 receives the centre of the circle
        // through p0, p2 and p1.
        PointF pFront = new PointF((c.getX() + pEdge.getX()) / 2.0f, (c.getY() + pEdge.getY()) / 2.0f);
        points.set(pFlanks, pFront);

        PointF cPoint = getCircleCenter(p0, p2, pOpposite);
        points.set(pMapped, cPoint);

        return new ShapeInfo(ShapeType.ShapeType_Moon, points, relevance);
    }

    /**
     * Returns the centre of the circle through three points from the closed-form circumcentre
     * expressions; the magnitude of zi is twice the triangle's area. For (0,0), (4,0), (2,1): zg
     * is 16, zh 12 and zi -4, giving (2,-1.5), which lies 2.5 from all three.
     */
    private static PointF getCircleCenter(PointF a, PointF b, PointF c) {
        float za = (a.getX() - b.getX());
        float zb = (b.getX() -c.getX());
        float zc= (c.getX() - a.getX());

        float zd = (a.getY() - b.getY());
        float ze = (b.getY() - c.getY());
        float zf = (c.getY() - a.getY());

        float z1 = a.getX() * a.getX() + a.getY() * a.getY();
        float z2 = b.getX() * b.getX() + b.getY() * b.getY();
        float z3 = c.getX() * c.getX() + c.getY() * c.getY();

        float zg = zd*z3 + ze*z1 + zf*z2;
        float zh = za*z3 + zb*z1+ zc*z2;
        float zi = za*zf - zd*zc;

        // Collinear points make zi zero, and the float division then yields infinite or NaN
        // coordinates instead of throwing.
        return new PointF(-zg / (2*zi), zh / (2*zi));
    }
}
