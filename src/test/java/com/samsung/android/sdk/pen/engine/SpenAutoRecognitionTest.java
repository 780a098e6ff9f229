/*
 * Checks automatic shape recognition on a direct view. A stylus stroke drawn with recognition on
 * is passed to doAutoRecognition, the main looper is run forward so the result settles, and then
 * the page is inspected. A closed, roughly square stroke is swapped for a rectangle outline as a
 * single undoable step. An open zigzag is left as drawn.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenAutoRecognitionTest {
    private SpenDirectView mView;
    private SpenPageDoc mPage;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        mView = new SpenDirectView(activity);
        // The view gets a 400 by 400 layout and a 400 by 400 white page before recognition is
        // turned on, so view and page coordinates match one to one.
        parent.addView(mView, new FrameLayout.LayoutParams(400, 400));
        mView.layout(0, 0, 400, 400);
        mPage = new SpenNoteDoc(400, 400).appendPage();
        mPage.setBackgroundColor(Color.WHITE);
        mView.setPageDoc(mPage, true);
        mView.setAutoRecognition(true);
    }

    /** Draws a stroke through the points {x0, y0, x1, y1, ...}, lets the recognizer run, returns the stroke. */
    private SpenObjectBase drawAndRecognize(float... xy) {
        long down = SystemClock.uptimeMillis();
        int pen = MotionEvent.TOOL_TYPE_STYLUS;
        // Index of the last x,y pair; the pairs between the first and this one become moves, so
        // with a single pair the down and the up fall on the same point.
        int last = xy.length - 2;
        mView.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_DOWN, xy[0], xy[1], pen));
        for (int i = 2; i < last; i += 2) {
            mView.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], pen));
        }
        mView.onTouchEvent(SpenDirectViewTest.event(down, MotionEvent.ACTION_UP, xy[last], xy[last + 1], pen));
        // The stroke is taken before recognition runs, so the tests can tell afterwards whether
        // the page still holds this very object.
        SpenObjectBase drawn = mPage.getObject(mPage.getObjectCount(true) - 1);
        mView.doAutoRecognition();
        // runs the recognition and its morphing animation to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return drawn;
    }

    @Test
    public void aClosedRectangularStrokeIsReplacedByTheRectangle() {
        // The corners are (100, 100), (300, 100), (300, 300) and (100, 300), with sides a couple
        // of units off straight; the stroke ends at (100, 106), six short of its start, and still
        // counts as closed.
        SpenObjectBase drawn = drawAndRecognize(100, 100, 200, 102, 300, 100, 298, 200, 300, 300, 200, 298,
                100, 300, 102, 200, 100, 106);

        // the page holds the rectangle's outline, drawn as a stroke, in place of the drawn stroke
        assertEquals(1, mPage.getObjectCount(true));
        SpenObjectStroke outline = (SpenObjectStroke) mPage.getObject(0);
        assertNotSame(drawn, outline);
        // The outline's bounds are the exact square, not the wobbly bounds of the input.
        assertEquals(new RectF(100, 100, 300, 300), outline.getRect());
        for (PointF point : outline.getPoints()) {
            assertTrue(point.x == 100 || point.x == 300 || point.y == 100 || point.y == 300);
        }

        // the swap is one step of the page's history
        mView.updateUndo(mPage.undo());
        // One undo brings back the very object that was drawn, not a copy, as the only object on
        // the page.
        assertEquals(1, mPage.getObjectCount(true));
        assertSame(drawn, mPage.getObject(0));
    }

    @Test
    public void anOpenScribbleStaysAStroke() {
        // The five points zigzag between y 100 and 280 and end far from the start, so nothing
        // replaces them.
        SpenObjectBase drawn = drawAndRecognize(100, 100, 150, 250, 200, 120, 250, 280, 300, 110);
        assertEquals(1, mPage.getObjectCount(true));
        assertSame(drawn, mPage.getObject(0));
    }
}
