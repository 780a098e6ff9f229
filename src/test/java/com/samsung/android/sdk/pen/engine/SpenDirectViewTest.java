/*
 * Drives a SpenDirectView inside a Robolectric activity with native graphics, feeding it synthetic
 * stylus, finger and hover MotionEvents, and checks what lands on the page document and in
 * captured bitmaps. setUp gives the view and a white page the same 400 by 400 size, and the
 * assertions compare touch coordinates directly with stroke points and pixels. The helper event
 * builds every event, while drag and tap chain down, move and up events that share one down time.
 * setToolTypeAction changes what a finger or stylus does in the later tests, from drawing to
 * selecting, colour picking or removing.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenDirectViewTest {
    private SpenDirectView mView;
    private SpenPageDoc mPage;

    @Before
    public void setUp() {
        // A fully set-up activity hosts the view; the explicit layout gives it its 400 by 400
        // bounds at once, before the page is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        mView = new SpenDirectView(activity);
        parent.addView(mView, new FrameLayout.LayoutParams(400, 400));
        mView.layout(0, 0, 400, 400);
        // The page matches the view's size, so at zoom 1 a view point and a page point coincide,
        // which the point and pixel checks below rely on.
        mPage = new SpenNoteDoc(400, 400).appendPage();
        mPage.setBackgroundColor(Color.WHITE);
        assertTrue(mView.setPageDoc(mPage, true));
    }

    /**
     * Builds a one-pointer event with pressure 1 and the given tool type, timed now; the trailing
     * arguments leave meta state, buttons, device, edge flags, source and flags at 0, with x and y
     * precision 1.
     */
    static MotionEvent event(long downTime, int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Sends down, one move at the midpoint and up, which gives a stroke of three points, as the
     * first test checks.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        mView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, x0, y0, MotionEvent.TOOL_TYPE_STYLUS));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, MotionEvent.TOOL_TYPE_STYLUS));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_UP, x1, y1, MotionEvent.TOOL_TYPE_STYLUS));
    }

    /**
     * Down and up at one point with no move between them, using whichever tool type the test
     * chose.
     */
    private void tap(float x, float y, int toolType) {
        long down = SystemClock.uptimeMillis();
        mView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, toolType));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_UP, x, y, toolType));
    }

    @Test
    public void dragAddsStrokeThatCaptureShows() {
        SpenSettingPenInfo pen = new SpenSettingPenInfo();
        pen.color = Color.RED;
        pen.size = 6;
        mView.setPenSettingInfo(pen);
        // A horizontal red stroke across y 200.
        drag(50, 200, 350, 200);

        assertEquals(1, mPage.getObjectCount(true));
        SpenObjectStroke stroke = (SpenObjectStroke) mPage.getObject(0);
        assertEquals(Color.RED, stroke.getColor());
        assertEquals(6, stroke.getPenSize(), 0);
        assertEquals(3, stroke.getPoints().length);

        // At scale 0.5 the 400 wide page captures as 200 wide; capture pixel (100, 100) is page
        // point (200, 200) on the stroke, and (100, 20) is page point (200, 40), well above it.
        Bitmap page = mView.capturePage(0.5f);
        assertEquals(200, page.getWidth());
        assertEquals(Color.RED, page.getPixel(100, 100));
        assertEquals(Color.WHITE, page.getPixel(100, 20));
    }

    @Test
    public void undoTakesTheStrokeOffThePageAndRedoBringsItBack() {
        SpenSettingPenInfo pen = new SpenSettingPenInfo();
        pen.color = Color.RED;
        mView.setPenSettingInfo(pen);
        drag(50, 200, 350, 200);

        // The page's undo result is handed to updateUndo so the view shows the change, which the
        // capture then confirms; redo follows the same pattern.
        mView.updateUndo(mPage.undo());
        assertEquals(0, mPage.getObjectCount(true));
        assertEquals(Color.WHITE, mView.capturePage(0.5f).getPixel(100, 100));

        mView.updateRedo(mPage.redo());
        assertEquals(1, mPage.getObjectCount(true));
        assertEquals(Color.RED, mView.capturePage(0.5f).getPixel(100, 100));
    }

    @Test
    public void settingsReadBack() {
        SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
        eraser.size = 42;
        mView.setEraserSettingInfo(eraser);
        SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
        remover.type = 1;
        remover.size = 30;
        mView.setRemoverSettingInfo(remover);
        SpenSettingSelectionInfo selection = new SpenSettingSelectionInfo();
        selection.type = 1;
        mView.setSelectionSettingInfo(selection);
        SpenSettingTextInfo text = new SpenSettingTextInfo();
        text.size = 24;
        text.color = Color.BLUE;
        mView.setTextSettingInfo(text);
        mView.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 3);
        // the view has no call of its own for the hypertext viewer; its backend has
        assertFalse(mView.mSpenInDirectView.isHyperTextViewEnabled());
        mView.mSpenInDirectView.setHyperTextViewEnabled(true);

        assertTrue(mView.mSpenInDirectView.isHyperTextViewEnabled());
        assertEquals(42, mView.getEraserSettingInfo().size, 0);
        assertEquals(1, mView.getRemoverSettingInfo().type);
        assertEquals(30, mView.getRemoverSettingInfo().size, 0);
        assertEquals(1, mView.getSelectionSettingInfo().type);
        assertEquals(24, mView.getTextSettingInfo().size, 0);
        assertEquals(Color.BLUE, mView.getTextSettingInfo().color);
        assertEquals(3, mView.getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER));
    }

    @Test
    public void zoomAndPanStayWithinLimits() {
        // A maximum of 2 is accepted and a minimum of 3 above it is refused; asking for 5 then
        // clamps the ratio to that maximum.
        assertTrue(mView.setMaxZoomRatio(2));
        assertFalse(mView.setMinZoomRatio(3));
        mView.setZoom(0, 0, 5);
        assertEquals(2, mView.getZoomRatio(), 0);

        // at ratio 2 a 400 wide view shows 200 of the page, so the pan goes from 0 to 200
        mView.setPan(new PointF(150, 500));
        assertEquals(new PointF(150, 200), mView.getPan());
        // A negative x pan is clamped to the lower limit 0.
        mView.setPan(new PointF(-10, 0));
        assertEquals(0, mView.getPan().x, 0);
    }

    @Test
    public void smartScaleZoomsInAndLeavesZoomingOn() {
        // The smart-scale region is the whole 400 by 400 view, so the hover at its centre falls
        // inside it.
        mView.setSmartScaleEnabled(true, new Rect(0, 0, 400, 400), 1, 1000, 1, 2);
        long down = SystemClock.uptimeMillis();
        mView.onHoverEvent(event(down, MotionEvent.ACTION_HOVER_ENTER, 200, 200, MotionEvent.TOOL_TYPE_STYLUS));
        mView.onHoverEvent(event(down, MotionEvent.ACTION_HOVER_MOVE, 200, 200, MotionEvent.TOOL_TYPE_STYLUS));
        // Idling the main looper runs any work the hover queued before the ratio is read.
        ShadowLooper.idleMainLooper();

        assertEquals(2, mView.getZoomRatio(), 0);
        // isZoomable stays true after the smart-scale zoom.
        assertTrue(mView.isZoomable());
    }

    @Test
    public void drawObjectListTakesTheObjectsAreaOnTheCurrentPage() {
        SpenObjectShape shape = new SpenObjectShape(1);
        shape.setRect(new RectF(100, 100, 200, 200), false);
        mPage.appendObject(shape);
        // The bitmap covers only the shape's 100 by 100 rectangle, so its pixel (50, 50) is the
        // ellipse's centre, drawn in the given colour.
        Bitmap bitmap = mView.drawObjectList(new ArrayList<SpenObjectBase>(Arrays.asList(shape)), Color.RED);
        assertEquals(100, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(50, 50));

        // a pen that draws through the floating layer, then a larger page
        SpenSettingPenInfo marker = new SpenSettingPenInfo();
        marker.name = "com.samsung.android.sdk.pen.pen.preload.Marker";
        mView.setPenSettingInfo(marker);
        SpenPageDoc large = new SpenNoteDoc(800, 800).appendPage();
        assertTrue(mView.setPageDoc(large, true));
        SpenObjectShape across = new SpenObjectShape(1);
        across.setRect(new RectF(300, 300, 500, 500), false);
        large.appendObject(across);
        // The 200 wide rectangle from 300 to 500 still sets the bitmap width, on the 800 wide page
        // with the marker in use.
        assertEquals(200, mView.drawObjectList(new ArrayList<SpenObjectBase>(Arrays.asList(across)), Color.RED).getWidth());
    }

    @Test
    public void aMarkerChosenBeforeAnyPageIsKept() {
        // A fresh view that has never been given a page.
        SpenDirectView view = new SpenDirectView(mView.getContext());
        SpenSettingPenInfo marker = new SpenSettingPenInfo();
        marker.name = "com.samsung.android.sdk.pen.pen.preload.Marker";
        view.setPenSettingInfo(marker);
        // The marker's name reads back unchanged although no page was set.
        assertEquals(marker.name, view.getPenSettingInfo().name);
    }

    @Test
    public void strokesLeavingTheViewAreCutAtItsEdge() {
        // With rejection on, strokes are expected to stop at the view's edge; 399 is the last
        // pixel of the 400 wide view.
        mView.setRejectionOutsideTouch(true);
        long down = SystemClock.uptimeMillis();
        int pen = MotionEvent.TOOL_TYPE_STYLUS;
        mView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 100, pen));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 500, 100, pen));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_UP, 500, 100, pen));
        // a stroke coming in from outside starts at the edge
        down = SystemClock.uptimeMillis();
        mView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 200, 500, pen));
        // The move that brings the stylus inside is expected to return false from onTouchEvent.
        assertFalse(mView.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, 200, 300, pen)));
        mView.onTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 250, pen));

        assertEquals(2, mPage.getObjectCount(true));
        PointF[] out = ((SpenObjectStroke) mPage.getObject(0)).getPoints();
        // The outgoing stroke ends at x 399, not at 500.
        assertEquals(new PointF(399, 100), out[out.length - 1]);
        PointF[] in = ((SpenObjectStroke) mPage.getObject(1)).getPoints();
        // The incoming stroke starts at y 399, the edge it crossed, and keeps its own end at y
        // 250.
        assertEquals(new PointF(200, 399), in[0]);
        assertEquals(new PointF(200, 250), in[in.length - 1]);

        // without rejection a touch outside goes on as it is
        mView.setRejectionOutsideTouch(false);
        drag(300, 300, 300, 450);
        PointF[] free = ((SpenObjectStroke) mPage.getObject(2)).getPoints();
        // The last point stays at y 450, past the 400 high view.
        assertEquals(450, free[free.length - 1].y, 0);
    }

    @Test
    public void aStrokeLeavingInOneMoveKeepsTheSamplesBeforeTheEdge() {
        mView.setRejectionOutsideTouch(true);
        long down = SystemClock.uptimeMillis();
        int pen = MotionEvent.TOOL_TYPE_STYLUS;
        mView.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 100, pen));
        // one move carries the samples at x 150, 200 and 250, then ends outside at 500
        MotionEvent move = event(down, MotionEvent.ACTION_MOVE, 150, 100, pen);
        move.addBatch(move.getEventTime(), 200, 100, 1, 1, 0);
        move.addBatch(move.getEventTime(), 250, 100, 1, 1, 0);
        move.addBatch(move.getEventTime(), 500, 100, 1, 1, 0);
        mView.onTouchEvent(move);
        mView.onTouchEvent(event(down, MotionEvent.ACTION_UP, 500, 100, pen));

        // The samples inside the view follow the down point in order, and the sample at 500
        // becomes the edge point 399.
        PointF[] out = ((SpenObjectStroke) mPage.getObject(0)).getPoints();
        assertEquals(new PointF(150, 100), out[1]);
        assertEquals(new PointF(200, 100), out[2]);
        assertEquals(new PointF(399, 100), out[out.length - 1]);
    }

    @Test
    public void selectTapOpensTheControlOfTheShapeUnderIt() {
        SpenObjectShape shape = new SpenObjectShape(1);
        shape.setRect(new RectF(100, 100, 200, 200), false);
        mPage.appendObject(shape);
        // Finger action 6 is the select action this test's name refers to.
        mView.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);

        tap(300, 300, MotionEvent.TOOL_TYPE_FINGER);
        // A tap on empty page at (300, 300) opens no control.
        assertNull(mView.getControl());

        tap(150, 150, MotionEvent.TOOL_TYPE_FINGER);
        // A tap at the ellipse's centre opens a shape control bound to that very object and
        // selects only it.
        assertTrue(mView.getControl() instanceof SpenControlShape);
        assertSame(shape, mView.getControl().getObjectBase());
        assertEquals(1, mPage.getSelectedObjectCount());
    }

    @Test
    public void selectDragOpensAListControlOfTheObjectsItSpans() {
        // Two horizontal strokes, at y 100 and y 300.
        drag(50, 100, 350, 100);
        drag(50, 300, 350, 300);
        mView.setToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS, 6);

        // The stylus drag from (20, 50) to (380, 350) spans both strokes; the list control holds
        // them in page order.
        drag(20, 50, 380, 350);
        assertTrue(mView.getControl() instanceof SpenControlList);
        assertEquals(Arrays.asList(mPage.getObject(0), mPage.getObject(1)), mView.getControl().getObjectList());
    }

    @Test
    public void spoidTapReportsTheColourUnderTheFinger() {
        SpenSettingPenInfo pen = new SpenSettingPenInfo();
        pen.color = Color.RED;
        mView.setPenSettingInfo(pen);
        drag(50, 200, 350, 200);
        // The listener stores colour, x and y into this array so the assertions can read what it
        // reported.
        final int[] heard = new int[3];
        mView.setColorPickerListener(new SpenColorPickerListener() {
            @Override
            public void onChanged(int color, int x, int y) {
                heard[0] = color;
                heard[1] = x;
                heard[2] = y;
            }
        });
        // Finger action 5 turns taps into colour picks.
        mView.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 5);

        tap(200, 200, MotionEvent.TOOL_TYPE_FINGER);
        assertEquals(Color.RED, heard[0]);
        assertEquals(200, heard[1]);
        // A tap at (200, 50) lies above the stroke, on the white background, and reports y 50.
        tap(200, 50, MotionEvent.TOOL_TYPE_FINGER);
        assertEquals(Color.WHITE, heard[0]);
        assertEquals(50, heard[2]);
    }

    @Test
    public void removerDragRemovesTheStrokesItCrossesAsOneStep() {
        // Three vertical strokes at x 100, 200 and 300, each from y 50 to 350.
        drag(100, 50, 100, 350);
        drag(200, 50, 200, 350);
        drag(300, 50, 300, 350);
        // Kept by reference to check that the survivor is this very object.
        SpenObjectStroke kept = (SpenObjectStroke) mPage.getObject(2);
        mView.setToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS, 4);

        // from 50 to 250 the drag crosses the first two strokes, and ends 50 short of the third
        drag(50, 200, 250, 200);
        assertEquals(1, mPage.getObjectCount(true));
        assertSame(kept, mPage.getObject(0));
        // At scale 1 the pixel (100, 100) lay on the first stroke and is white again.
        assertEquals(Color.WHITE, mView.capturePage(1).getPixel(100, 100));

        mView.updateUndo(mPage.undo());
        // One undo brings both removed strokes back, so the removal was a single step.
        assertEquals(3, mPage.getObjectCount(true));
    }
}
