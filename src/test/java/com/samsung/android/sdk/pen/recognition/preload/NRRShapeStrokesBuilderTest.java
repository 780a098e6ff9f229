/*
 * Checks the builders that turn a recognized shape into pen strokes, and the beautifier that
 * reshapes a recognized moon. Each test builds a ShapeInfo from flat x,y pairs and runs a
 * builder's buildLayoutObject. It then reads the strokes back out of the returned container by
 * index, checking point positions, point counts and that strokes carry the shared pen name, size
 * and color. The last test covers refused input: too few points, the wrong shape type, and a shape
 * with no points at all.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class NRRShapeStrokesBuilderTest {
    /**
     * Shared pen settings: name, size 4 and color, which the built strokes are expected to carry.
     */
    private static final NRRPenSettings PEN = new NRRPenSettings("InkPen", 4f, 0xff0000ff);

    /**
     * Reads the floats as x,y pairs, so the count must be even. 0.9 is the ShapeInfo's third
     * argument for every shape.
     */
    private static ShapeInfo shape(ShapeType type, float... xy) {
        PointFVector points = new PointFVector();
        for (int i = 0; i < xy.length; i += 2) {
            // The library's own PointF type, not android.graphics.PointF, which the strokes give
            // back.
            points.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(xy[i], xy[i + 1]));
        }
        return new ShapeInfo(type, points, 0.9f);
    }

    /**
     * buildLayoutObject returns an Object, so it is cast to a container before the stroke at the
     * index is taken out.
     */
    private static SpenObjectStroke stroke(Object container, int index) {
        return (SpenObjectStroke) ((SpenObjectContainer) container).getObject(index);
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 0.001f);
        assertEquals(y, point.y, 0.001f);
    }

    @Test
    public void hexagramBecomesTwoTrianglesOfLines() {
        // Six points: the first three are one triangle and the last three the other.
        ShapeInfo hexagram = shape(ShapeType.ShapeType_Hexagram, 0, 0, 10, 0, 5, 9, 0, 6, 10, 6, 5, -3);
        SpenObjectContainer container = (SpenObjectContainer)
                new NRRHexagramShapeStrokesBuilder(PEN, hexagram).buildLayoutObject();

        // Three line strokes per triangle: strokes 0 to 2 are the first triangle and 3 to 5 the
        // second.
        assertEquals(6, container.getObjectList().size());
        // Stroke 2 closes the first triangle, running from its third point (5,9) back to its first
        // (0,0).
        PointF[] closing = stroke(container, 2).getPoints();
        assertPoint(5, 9, closing[0]);
        assertPoint(0, 0, closing[1]);
        PointF[] second = stroke(container, 3).getPoints();
        assertPoint(0, 6, second[0]);
        assertPoint(10, 6, second[1]);
        // The last stroke is checked for the pen name, size and color from PEN.
        assertEquals("InkPen", stroke(container, 5).getPenName());
        assertEquals(4f, stroke(container, 5).getPenSize(), 0);
        assertEquals(0xff0000ff, stroke(container, 5).getColor());
    }

    @Test
    public void defaultShapeBecomesAStrokeThroughItsPoints() {
        // The default builder keeps the moon's four points as one stroke, in the order given.
        ShapeInfo moon = shape(ShapeType.ShapeType_Moon, 0, 0, 2, 2, 4, 0, 2, 4);
        SpenObjectStroke stroke = stroke(new NRRDefaultShapeStrokesBuilder(PEN, moon).buildLayoutObject(), 0);

        PointF[] points = stroke.getPoints();
        assertEquals(4, points.length);
        assertPoint(4, 0, points[2]);
        // The last point's pressure is 1.
        assertEquals(1f, stroke.getPressures()[3], 0);
        assertEquals("InkPen", stroke.getPenName());
    }

    @Test
    public void unknownShapeBecomesOneStrokeAlongItsSegments() {
        ShapeInfo unknown = shape(ShapeType.ShapeType_Unknown, 0, 0, 30, 0, 30, 45);
        SpenObjectStroke stroke = stroke(new NRRUnknownShapeStrokesBuilder(PEN, unknown).buildLayoutObject(), 0);

        // each of the two segments: its ends and 14 points between them
        PointF[] points = stroke.getPoints();
        // Steps are 30/15 = 2 along x on the first segment and 45/15 = 3 along y on the second. So
        // points[1] is (2,0), points[15] ends the first segment at (30,0), points[16] starts the
        // second at (30,0), points[17] is (30,3) and points[31] is (30,45).
        assertEquals(32, points.length);
        assertPoint(2, 0, points[1]);
        assertPoint(30, 0, points[15]);
        assertPoint(30, 3, points[17]);
        assertPoint(30, 45, points[31]);
    }

    @Test
    public void beautifierRebuildsMoonsOnly() {
        ShapeInfo moon = shape(ShapeType.ShapeType_Moon, 0, 0, 9, 9, 4, 0, 2, 4);
        // Worked: points 0 and 2 are (0,0) and (4,0), whose middle is (2,0). Point 3 is (2,4), and
        // halfway between (2,4) and (2,0) is (2,2), replacing (9,9).
        PointFVector points = NRRShapeBeautifier.beautifyShape(moon).getRecognizedPoints();
        // point 1 moves halfway between point 3 and the middle of points 0 and 2
        assertEquals(2f, points.get(1).getX(), 0.001f);
        assertEquals(2f, points.get(1).getY(), 0.001f);

        ShapeInfo hexagram = shape(ShapeType.ShapeType_Hexagram, 0, 0);
        // Any shape other than a moon comes back as the very same object.
        assertSame(hexagram, NRRShapeBeautifier.beautifyShape(hexagram));
        // a moon has 4 or 6 points
        assertThrows(IllegalArgumentException.class,
                () -> NRRShapeBeautifier.beautifyShape(shape(ShapeType.ShapeType_Moon, 0, 0, 1, 1, 2, 0)));
    }

    @Test
    public void shapesWithoutTheirPointsGiveNoStrokes() {
        // a hexagram needs its six points and its type
        assertThrows(IllegalArgumentException.class, () -> new NRRHexagramShapeStrokesBuilder(PEN,
                shape(ShapeType.ShapeType_Hexagram, 0, 0, 1, 1)).buildLayoutObject());
        // Six points are not enough on their own: a moon type is refused by the hexagram builder
        // too.
        assertThrows(IllegalArgumentException.class, () -> new NRRHexagramShapeStrokesBuilder(PEN,
                shape(ShapeType.ShapeType_Moon, 0, 0, 1, 0, 1, 1, 0, 1, 2, 2, 3, 3)).buildLayoutObject());
        // gestures without points make no container
        assertNull(new NRRDefaultShapeStrokesBuilder(PEN, shape(ShapeType.ShapeType_Moon)).buildLayoutObject());
    }
}
