/*
 * Checks the note pad that shows an enlarged copy of a box on the page and feeds what is written
 * there back to the canvas. start() builds the pad inside a Robolectric activity and wires it to a
 * recording Canvas listener. The touch test sends stylus events straight into the pad and compares
 * the points the listener received with the pad's stroke box and with the ratio between the
 * drawing area and the box. The other test checks which box heights the pad accepts, then that
 * stop() removes what start() added to the parent.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpenNotePadTest {

    /** The drawing view's side of the pad: what reaches the canvas, in the canvas's coordinates. */
    static class Canvas implements SpenNotePad.ActionListener {
        /**
         * Holds one point per onUpdate call, in arrival order; the touch test reads the first and
         * the last entry.
         */
        final ArrayList<PointF> written = new ArrayList<PointF>();

        public void onUpdate(MotionEvent event) { written.add(new PointF(event.getX(), event.getY())); }
        /**
         * Apart from onUpdate, every callback does nothing or answers false, so the listener only
         * records.
         */
        public boolean onPreTouch(MotionEvent event) { return false; }
        public boolean onPostTouch(MotionEvent event) { return false; }
        public void onViewTouchEvent(MotionEvent event, float x, float y, float rx, float ry) { }
        public void onChangePan(float dx, float dy) { }
        public void onSizeChanged() { }
        public boolean onCropBitmap(Bitmap bitmap, RectF rect, boolean isBoxMoveResize) { return false; }
        public void onStop() { }
        public boolean onMoveCanvas(float distance) { return false; }
        public void onCancelStroke() { }
    }

    /**
     * Builds a single-pointer stylus event at full pressure. Every event of one stroke shares
     * downTime, and the action code is added to the event time.
     */
    private static MotionEvent pen(long downTime, int action, float x, float y) {
        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };
        pp[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };
        pc[0].x = x;
        pc[0].y = y;
        pc[0].pressure = 1;
        // The arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, downTime + action, action, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Starts the pad as the drawing views start it, on a 1000 x 1000 page at zoom 1. */
    private static SpenNotePad start(Canvas canvas) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        SpenNotePad pad = new SpenNotePad(activity, true);
        // The listener is set before the pad joins the parent and starts, so no update arrives
        // without a receiver.
        pad.setActionListener(canvas);
        parent.addView(pad);
        pad.setPenSettingInfo(new SpenSettingPenInfo());
        pad.setScreenStart(0, 0);
        // Screen start at the origin, zero pan and zoom 1 make canvas coordinates equal page
        // coordinates.
        pad.setPanAndZoom(0, 0, 0, 0, 1);
        ArrayList<Bitmap> layers = new ArrayList<Bitmap>();
        // A single layer the size of the page, matching the 1000 x 1000 passed to start() below.
        layers.add(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        pad.setLayer(layers);
        pad.start(parent, 1000, 1000);
        pad.setReference(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        // Runs what start() posted to the main looper, so the sizes read afterwards are settled.
        ShadowLooper.idleMainLooper();
        return pad;
    }

    @Test
    public void notePadShowsTheBoxEnlargedAndWritesIntoIt() {
        Canvas canvas = new Canvas();
        SpenNotePad pad = start(canvas);
        assertTrue(pad.isEnabled());

        RectF box = pad.getStrokeBoxRectF();
        RectF drawing = pad.getDrawingRectF();
        // The enlargement factor. For example, a drawing area 400 high over a box 100 high gives a
        // scale of 4.
        float scale = drawing.height() / box.height();
        assertTrue("the pad shows the box enlarged", scale > 1.5f);

        // A pen stroke across the pad's drawing area reaches the canvas inside the box, shrunk.
        long t = SystemClock.uptimeMillis();
        // The stroke moves 100 across and 40 down inside the pad's drawing area.
        pad.onTouchEvent(pen(t, MotionEvent.ACTION_DOWN, drawing.left + 20, drawing.top + 20));
        pad.onTouchEvent(pen(t, MotionEvent.ACTION_MOVE, drawing.left + 120, drawing.top + 60));
        pad.onTouchEvent(pen(t, MotionEvent.ACTION_UP, drawing.left + 120, drawing.top + 60));
        assertTrue(canvas.written.size() >= 2);
        PointF first = canvas.written.get(0);
        PointF last = canvas.written.get(canvas.written.size() - 1);
        for (PointF p : canvas.written) {
            assertTrue(p + " in " + box, box.contains(p.x, p.y));
        }
        // The canvas sees the pad's movement divided by the scale. At a scale of 4, the 100 across
        // becomes 25 and the 40 down becomes 10, within 1 pixel.
        assertEquals(100 / scale, last.x - first.x, 1);
        assertEquals(40 / scale, last.y - first.y, 1);
    }

    @Test
    public void boxHeightStaysBetweenItsLimitAndThePadsHeight() {
        SpenNotePad pad = start(new Canvas());
        // The test treats the starting height as the lowest height the box accepts.
        float height = pad.getBoxHeight();
        float padHeight = pad.getDrawingRectF().height();
        // Half the limit is rejected, and the height stays unchanged.
        pad.setBoxHeight(height / 2);
        assertEquals(height, pad.getBoxHeight(), 0);
        // A box taller than the pad's drawing area is rejected as well.
        pad.setBoxHeight(padHeight + 1);
        assertEquals(height, pad.getBoxHeight(), 0);
        // Any height between the limit and the pad's height is accepted as given.
        pad.setBoxHeight(height + 2);
        assertEquals(height + 2, pad.getBoxHeight(), 0);
        // the box shown is the one that stop() takes away again
        ViewGroup parent = (ViewGroup) pad.getParent();
        pad.stop();
        // Only one child may remain after stop(), so anything start() added to the parent besides
        // the pad must be gone.
        assertEquals(1, parent.getChildCount());
    }
}
