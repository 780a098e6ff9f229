/*
 * Feeds SpenStrokeAnimation pairs of input strokes and result strokes, then samples frames at
 * progress values from 0 to 1. line() builds one green stroke of evenly spaced points. frame()
 * checks that a frame holds exactly one stroke in that green, then returns its bounds, so each
 * test reasons only about where the stroke sits. The cases cover a linear morph, an input with no
 * result that shrinks away, and a vertical mode that ends with more strokes than it started with.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenStrokeAnimationTest {
    private static ArrayList<SpenObjectStroke> line(float x0, float y0, float x1, float y1) {
        // Eleven points make i / (n - 1) step by 0.1, so a line from 0 to 100 has points at 0, 10,
        // ..., 100.
        int n = 11;
        PointF[] points = new PointF[n];
        for (int i = 0; i < n; i++) {
            points[i] = new PointF(x0 + (x1 - x0) * i / (n - 1), y0 + (y1 - y0) * i / (n - 1));
        }
        // Pressure and time arrays are all zero; only the point positions and the colour matter to
        // these tests.
        SpenObjectStroke stroke = new SpenObjectStroke("pen", points, new float[n], new int[n]);
        stroke.setColor(0xff00ff00);
        ArrayList<SpenObjectStroke> list = new ArrayList<SpenObjectStroke>();
        list.add(stroke);
        return list;
    }

    private static RectF frame(SpenStrokeAnimation animation, float progress) {
        ArrayList<SpenObjectBase> strokes = animation.getAnimationStroke(progress);
        assertEquals(1, strokes.size());
        assertEquals(0xff00ff00, ((SpenObjectStroke) strokes.get(0)).getColor());
        return strokes.get(0).getRect();
    }

    @Test
    public void linearFramesMoveFromInputToResult() {
        SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_LINEAR);
        // The input line lies at y 0 and the result line at y 100. Both run from x 0 to x 100.
        animation.add(line(0, 0, 100, 0), line(0, 100, 100, 100), 0);

        assertEquals(0, frame(animation, 0).top, 0.5f);
        assertEquals(100, frame(animation, 1).top, 0.5f);
        float middle = frame(animation, 0.5f).top;
        // Halfway, the top lies strictly between the two ends, so the frame is neither the input
        // nor the result.
        assertTrue(middle > 10 && middle < 90);
        // Both lines span 0 to 100, so the width stays 100 throughout the move.
        assertEquals(100, frame(animation, 0.5f).width(), 0.5f);
    }

    @Test
    public void unrecognizedStrokesShrinkToTheirCentreAndVanish() {
        SpenStrokeAnimation animation = new SpenStrokeAnimation();
        // A null result means the input has nothing to become.
        animation.add(line(0, 0, 100, 0), null, 0);

        assertEquals(100, frame(animation, 0).width(), 0.5f);
        RectF shrinking = frame(animation, 0.3f);
        assertTrue(shrinking.width() < 100);
        // While it shrinks, the centre stays at 50, the middle of the 0 to 100 line.
        assertEquals(50, shrinking.centerX(), 0.5f);
        // At progress 1 no stroke is left at all.
        assertEquals(0, animation.getAnimationStroke(1).size());
    }

    @Test
    public void verticalAnimationTakesMoreResultStrokesThanInputStrokes() {
        SpenStrokeAnimation animation = new SpenStrokeAnimation(SpenStrokeAnimation.MODE_VERTICAL_LINE);
        ArrayList<SpenObjectStroke> result = line(0, 100, 100, 100);
        result.addAll(line(0, 200, 100, 200));
        // One input line against two result lines at y 100 and y 200.
        animation.add(line(0, 0, 100, 0), result, 0);

        ArrayList<SpenObjectBase> strokes = animation.getAnimationStroke(1);
        // At the end the frame holds both result strokes, one more than the input.
        assertEquals(2, strokes.size());
        assertEquals(0xff00ff00, ((SpenObjectStroke) strokes.get(1)).getColor());
    }
}
