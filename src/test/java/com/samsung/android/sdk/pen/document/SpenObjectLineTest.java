package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;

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
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(0, 0), new PointF(100, 100), true);
        assertTrue(line.getTemplateProperty());
        assertEquals(new PointF(100, 100), line.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        line.setLineType(SpenObjectLine.TYPE_CURVE);
        assertEquals(SpenObjectLine.TYPE_CURVE, line.getLineType());
        assertEnds(line.getPath(), 0, 0, 100, 100);
        // a quarter turn clockwise about the centre (50, 50)
        assertEnds(line.getPath(90), 100, 0, 0, 100);

        SpenObjectLine copy = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(5, 5), new PointF(6, 9));
        copy.copy(line);
        assertEquals(SpenObjectLine.TYPE_CURVE, copy.getLineType());
        assertEnds(copy.getPath(), 0, 0, 100, 100);
    }

    @Test
    public void aLineCopiesNoObjectOfAnotherKind() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(0, 0), new PointF(10, 10));
        try {
            line.copy(new SpenObjectShape());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("E_INVALID_ARG", e.getMessage());
        }
    }
}
