/*
 * Exercises the on-screen controls that edit objects: shape, line, list, text box and action link.
 * Each control gets ViewSide as its listener, which reports zoom 2 and pan (50, 50). A page point
 * p therefore shows on the view at (p - 50) × 2, and a view drag of d moves the page by d / 2.
 * ViewSide also logs the rect, changed and closed callbacks in order, and the tests compare that
 * log to see which reports a gesture sends.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpenControlTest {

    /** The view side of a control, as the drawing views implement it: the page at zoom 2, panned by (50, 50). */
    static class ViewSide implements SpenControlBase.ActionListener {
        /**
         * Only onRectChanged, onObjectChanged and onClosed add entries; the other callbacks return
         * empty answers and leave no trace.
         */
        final ArrayList<String> calls = new ArrayList<String>();

        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            info.pan = new PointF(50, 50);
            info.zoomRatio = 2;
            info.frameRect.set(0, 0, 1000, 1000);
        }

        public void onObjectChanged(ArrayList<SpenObjectBase> list) { calls.add("changed"); }
        public void onRectChanged(RectF rect, SpenObjectBase object) { calls.add("rect"); }
        public void onClosed(ArrayList<SpenObjectBase> list) { calls.add("closed"); }
        public void onVisibleUpdated(ArrayList<SpenObjectBase> list, boolean visible, boolean now) { }
        public Bitmap onRequestBackground() { return null; }
        public void onRequestScroll(float dx, float dy) { }
        public int onRequestPixel(int x, int y) { return 0; }
        public void onRotationChanged(float angle, SpenObjectBase object) { }
        public void onMenuSelected(ArrayList<SpenObjectBase> list, int id) { }
        public Drawable onRequestHoveringImage() { return null; }
    }

    private FrameLayout mParent;
    private SpenPageDoc mPage;
    private final ViewSide mViewSide = new ViewSide();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mParent = new FrameLayout(activity);
        activity.setContentView(mParent);
        mPage = new SpenNoteDoc(1000, 1000).appendPage();
    }

    /** Opens a control the way the views do: listener, fit, then into their layout. */
    private void open(SpenControlBase control) {
        // The listener goes in before fit, so ViewSide is there to answer onRequestCoordinateInfo
        // if fit asks; adding the control to mParent last places it in the test's layout.
        control.setListener(mViewSide);
        control.fit();
        mParent.addView(control);
    }

    /**
     * Sends a down, a move to the midpoint, a move to the end and an up, 10 ms apart with one
     * shared down time, so the control sees a short, ordinary drag.
     */
    static void drag(SpenControlBase control, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        control.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        control.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        control.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        control.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private SpenObjectShape shapeAt(float left, float top, float right, float bottom) {
        // The shape is appended to mPage so the control edits an object that belongs to the page
        // it was built with.
        SpenObjectShape shape = new SpenObjectShape(0);
        shape.setRect(new RectF(left, top, right, bottom), false);
        mPage.appendObject(shape);
        return shape;
    }

    @Test
    public void directViewOpensAShapeControlThatMovesAndResizesTheShape() {
        SpenDirectView view = new SpenDirectView(mParent.getContext());
        mParent.addView(view, new FrameLayout.LayoutParams(400, 400));
        view.layout(0, 0, 400, 400);
        SpenPageDoc page = new SpenNoteDoc(400, 400).appendPage();
        view.setPageDoc(page, true);
        SpenObjectShape shape = new SpenObjectShape(0);
        shape.setRect(new RectF(100, 100, 200, 150), false);
        page.appendObject(shape);

        // The shape is selected: the view opens a shape control on it, over the view.
        page.selectObject(shape);
        SpenControlShape control = new SpenControlShape(mParent.getContext(), page);
        control.setObject(shape);
        // setControl puts the control into the view's parent, which the next assertion checks;
        // closeControl later detaches it again.
        view.setControl(control);
        assertSame(control, view.getControl());
        assertSame(mParent, control.getParent());

        // Dragging the body from (150, 125) to (180, 145) moves it by (30, 20), turning (100, 100,
        // 200, 150) into (130, 120, 230, 170); with no ViewSide here, page and view points
        // coincide.
        drag(control, 150, 125, 180, 145);
        assertEquals(new RectF(130, 120, 230, 170), shape.getRect());
        // The bottom-right handle sits at (230, 170) now.
        drag(control, 230, 170, 250, 200);
        // Dragging that corner by (20, 30) keeps the top-left in place and resizes the shape to
        // (130, 120, 250, 200).
        assertEquals(new RectF(130, 120, 250, 200), shape.getRect());
        view.closeControl();
        assertNull(view.getControl());
        assertNull(control.getParent());
    }

    @Test
    public void lineControlMovesTheLineAndItsEnd() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_STRAIGHT, new PointF(100, 100), new PointF(300, 100));
        mPage.appendObject(line);
        SpenControlLine control = new SpenControlLine(mParent.getContext(), mPage);
        control.setObject(line);
        open(control);

        // On the view the line runs from (100, 100) to (500, 100); its body is dragged down by 60.
        drag(control, 300, 101, 300, 161);
        // The line shows at view y (100 - 50) × 2 = 100, and starting at 101 still grabs its body.
        // The 60-unit view drag is 60 / 2 = 30 on the page, so both ends move from y 100 to 130.
        assertEquals(new PointF(100, 130), line.getConnectorPosition(0));
        assertEquals(new PointF(300, 130), line.getConnectorPosition(1));
        // Its end, now at (500, 160) on the view, is dragged to (600, 260).
        drag(control, 500, 160, 600, 260);
        // The end at page (300, 130) shows at ((300 - 50) × 2, (130 - 50) × 2) = (500, 160).
        // Dragging it by (100, 100) there moves only that end, by (50, 50) on the page, to (350,
        // 180).
        assertEquals(new PointF(100, 130), line.getConnectorPosition(0));
        assertEquals(new PointF(350, 180), line.getConnectorPosition(1));
        // Each drag reports rect and then changed, once each, in that order.
        assertEquals("[rect, changed, rect, changed]", mViewSide.calls.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void actionLinkReportsItsLinkWhenItsIconIsTapped() {
        SpenObjectStroke stroke = new SpenObjectStroke("pen", new PointF[] { new PointF(100, 300), new PointF(200, 320) },
                new float[] { 1, 1 }, new int[] { 0, 1 });
        mPage.appendObject(stroke);
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        list.add(stroke);
        final ArrayList<String> clicked = new ArrayList<String>();
        SpenActionLink link = new SpenActionLink(mParent.getContext(), mPage);
        link.setObject(list);
        // The assertion further down shows LINK_TYPE_WEB arriving at the listener as 1, next to
        // the link text.
        link.setActionLinkInfo(7, SpenActionLink.LINK_TYPE_WEB, "www.example.com", 0);
        link.setActionLinkListener(new SpenActionLinkListener() {
            public void onHyperTextClicked(String text, int type, int datetime) {
                clicked.add(text + " " + type);
            }
        });
        open(link);
        Bitmap screen = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        // Drawing into a 1000 by 1000 bitmap checks that the icon is really painted, which relies
        // on the native graphics mode set on this test.
        link.draw(new Canvas(screen));
        // the icon's disc is painted in its rect (100, 469)-(129, 498)
        assertTrue(Color.alpha(screen.getPixel(114, 483)) > 0);

        // The web icon sits above the stroke's left edge (view x 100, top 500).
        long t = SystemClock.uptimeMillis();
        // The click is reported on ACTION_DOWN, before any up; the up then closes the link
        // control, which logs closed but never changed.
        link.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 110, 490, 0));
        assertEquals("[www.example.com 1]", clicked.toString());
        link.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 110, 490, 0));
        assertTrue(link.isClosed());
        assertTrue(mViewSide.calls.contains("closed"));
        assertFalse(mViewSide.calls.contains("changed"));
    }

    @Test
    public void aTouchOutsideClosesTheControlExceptTheFirstMoveOfASelection() {
        SpenControlShape control = new SpenControlShape(mParent.getContext(), mPage);
        control.setObject(shapeAt(100, 100, 200, 150));
        open(control);
        long t = SystemClock.uptimeMillis();
        // The drag that selected the object goes on into the control without a down of its own.
        control.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 900, 900, 0));
        // A move with no down before it, at (900, 900), lies far outside the shape's view rect
        // (100, 100)-(300, 200), yet the control stays open through the move and the up.
        control.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 900, 900, 0));
        assertFalse(control.isClosed());
        // A fresh down at the same outside point does close it.
        control.onTouchEvent(MotionEvent.obtain(t + 20, t + 20, MotionEvent.ACTION_DOWN, 900, 900, 0));
        assertTrue(control.isClosed());
        // Closing in view mode reports the object once more (its text may have been parsed).
        assertEquals("[changed, closed]", mViewSide.calls.toString());
    }

    @Test
    public void listControlScalesEveryObjectIntoTheNewFrame() {
        SpenObjectShape a = shapeAt(100, 100, 200, 150);
        SpenObjectShape b = shapeAt(300, 200, 400, 300);
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        list.add(a);
        list.add(b);
        SpenControlList control = new SpenControlList(mParent.getContext(), mPage);
        control.setObject(list);
        open(control);

        // The frame (100, 100)-(400, 300) on the page grows to (100, 100)-(550, 450).
        drag(control, 700, 500, 1000, 800);
        // The frame spans page (100, 100)-(400, 300), which is view (100, 100)-(700, 500); its
        // corner dragged to view (1000, 800) lands at page (550, 450). Widths thus scale by 450 /
        // 300 = 1.5 and heights by 350 / 200 = 1.75 from the fixed top-left, so a's right edge is
        // 100 + 100 × 1.5 = 250 and its bottom is 100 + 50 × 1.75 = 187.5.
        assertEquals(new RectF(100, 100, 250, 187.5f), a.getRect());
        // For b: left 100 + 200 × 1.5 = 400, top 100 + 100 × 1.75 = 275, right 100 + 300 × 1.5 =
        // 550, bottom 100 + 200 × 1.75 = 450.
        assertEquals(new RectF(400, 275, 550, 450), b.getRect());
        assertEquals("[rect, changed]", mViewSide.calls.toString());
    }

    @Test
    public void textBoxControlWritesTextWithinItsLimitIntoTheObject() {
        SpenObjectTextBox textBox = new SpenObjectTextBox("");
        textBox.setRect(new RectF(100, 100, 300, 200), false);
        mPage.appendObject(textBox);
        SpenControlTextBox control = new SpenControlTextBox(mParent.getContext(), mPage);
        control.setObject(textBox);
        open(control);
        // The control is made editable before any text call.
        control.setEditable(true);

        control.setTextLimit(5);
        // With a limit of 5, only the first five of the eleven characters are kept.
        control.appendText("hello world");
        assertEquals("hello", textBox.getText());
        control.setSelection(1, 3);
        assertEquals("el", control.getText(true));
        // removeText deletes the selected range 1 to 3 and leaves the cursor at its start.
        control.removeText();
        assertEquals("hlo", textBox.getText());
        assertEquals(1, control.getTextCursorPosition());
    }
}
