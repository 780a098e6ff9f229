/*
 * Tests SpenObjectLine geometry: its ends, its path and how both turn about the line's centre,
 * copying from another line, an elbow line's control point, and connecting an end to a shape. The
 * helper assertEnds checks a two-segment path against expected ends within 0.01. Turning by 90
 * moves a point (x, y) about the centre (cx, cy) to (cx + cy - y, cy - cx + x).
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpenObjectLineTest {
    private static void assertEnds(SpenPath path, float x1, float y1, float x2, float y2) {
        SpenPath.Segment[] segments = path.getSegment();
        assertEquals(2, segments.length);
        assertEquals(x1, segments[0].x, 0.01f);
        assertEquals(y1, segments[0].y, 0.01f);
        assertEquals(x2, segments[1].x, 0.01f);
        assertEquals(y2, segments[1].y, 0.01f);
    }

    @Test
    public void aTemplateLineKeepsItsEndsTypeAndPathAndCopiesAnother() {
        // The fourth argument true marks the line as a template.
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(0, 0), new PointF(100, 100), true);
        assertTrue(line.getTemplateProperty());
        assertEquals(new PointF(100, 100), line.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        assertEnds(line.getPath(), 0, 0, 100, 100);
        // a quarter turn clockwise about the centre (50, 50)
        assertEnds(line.getPath(90), 100, 0, 0, 100);
        line.setLineType(SpenObjectLine.TYPE_CURVE);
        assertEquals(SpenObjectLine.TYPE_CURVE, line.getLineType());

        SpenObjectLine copy = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(5, 5), new PointF(6, 9));
        // Copying overwrites the target's type and ends with those of the source.
        copy.copy(line);
        assertEquals(SpenObjectLine.TYPE_CURVE, copy.getLineType());
        assertEquals(new PointF(100, 100), copy.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
    }

    @Test
    public void aTurnedLinesEndsAreWhereItsTurnedPathStartsAndEnds() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(0, 0), new PointF(100, 50));
        SpenPath.Segment[] segments = line.getPath(90).getSegment();
        // With centre (50, 25) a point turns to (75 - y, x - 25): the begin (0, 0) goes to (75,
        // -25) and the end (100, 50) to (25, 75).
        PointF begin = line.getConnectorPosition(SpenObjectLine.CONNECTOR_BEGIN, 90);
        PointF end = line.getConnectorPosition(SpenObjectLine.CONNECTOR_END, 90);
        assertEquals(segments[0].x, begin.x, 0.01f);
        assertEquals(segments[0].y, begin.y, 0.01f);
        assertEquals(segments[1].x, end.x, 0.01f);
        assertEquals(segments[1].y, end.y, 0.01f);
        // about the centre (50, 25), the begin turns to (75, -25)
        assertEquals(new PointF(75, -25), begin);
    }

    @Test
    public void aLineCopiesNoObjectOfAnotherKind() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(0, 0), new PointF(10, 10));
        try {
            // Copying from an object of another kind throws with this message.
            line.copy(new SpenObjectShape());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("E_INVALID_ARG", e.getMessage());
        }
    }

    @Test
    public void anElbowLineMovesItsControlPointTurnsItsPathAndConnectsToAShape() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_ELBOW, new PointF(0, 0), new PointF(100, 100));
        // An elbow line has exactly one control point.
        assertEquals(1, line.getControlPointCount());
        // the control point slides across on the middle leg, halfway between the ends' heights
        line.moveControlPoint(0, new PointF(80, 10));
        // x comes from the move, while y is held at (0 + 100) / 2 = 50, whatever y is asked for.
        assertEquals(new PointF(80, 50), line.getControlPoint(0));
        SpenPath.Segment[] path = line.getPath().getSegment();
        // Start, two corners and end: the corners share the control point's x and take the y of
        // each end in turn.
        assertEquals(4, path.length);
        assertEquals(new PointF(80, 0), new PointF(path[1].x, path[1].y));
        assertEquals(new PointF(80, 100), new PointF(path[2].x, path[2].y));
        // a quarter turn clockwise about the centre (50, 50): (x, y) goes to (100 - y, x)
        assertEquals(50, line.getControlPoint(0, 90).x, 0.01f);
        assertEquals(80, line.getControlPoint(0, 90).y, 0.01f);
        // The static makePath turns the path from the properties in the same way, so the corner
        // (80, 0) goes to (100 - 0, 80).
        SpenPath.Segment[] turned = SpenObjectLine.makePath(line.getProperties(), 90).getSegment();
        assertEquals(100, turned[1].x, 0.01f);
        assertEquals(80, turned[1].y, 0.01f);
        try {
            line.getControlPoint(1);
            fail();
        } catch (IndexOutOfBoundsException e) {
            // The message gives the bad index and the control point count.
            assertEquals("index(1) is out of range. (control point count = 1)", e.getMessage());
        }

        SpenObjectShape shape = new SpenObjectShape();
        shape.setRect(new RectF(200, 0, 300, 100), false);
        // After connecting, the end sits at (200, 50), the middle of the shape's left edge.
        line.connect(SpenObjectLine.CONNECTOR_END, shape, 3);
        assertSame(shape, line.getConnectedObject(SpenObjectLine.CONNECTOR_END));
        assertNull(line.getConnectedObject(SpenObjectLine.CONNECTOR_BEGIN));
        assertEquals(new PointF(200, 50), line.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        // Disconnecting clears only the end; the begin was never connected.
        line.disconnect(SpenObjectLine.CONNECTOR_END);
        assertNull(line.getConnectedObject(SpenObjectLine.CONNECTOR_END));
    }
}
