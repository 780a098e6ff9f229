/*
 * Robolectric tests of SpenWritingControl cover pen, eraser and selection settings and modes,
 * setting views, page coordinates, strokes, erasing, appended objects, undo and redo, clear all,
 * the drawn rect and thumbnail, shape recognition and text editing. newControl places a new
 * SpenComposerView at 300 by 400 in the root and returns its writing control. focusedControl first
 * appends a 600 by 800 handwriting note, so view point (100, 100) lands at (200, 200) on the page.
 * Touches go through drag, and the page's objects are read back from mPage.
 */
package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.SpenWritingControl.CommandType;
import com.samsung.android.sdk.composer.SpenWritingControl.TextSpanType;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenWritingControlTest {
    private static final String PENCIL = "com.samsung.android.sdk.pen.pen.preload.Pencil";
    private static final int RED = 0xFFF44336;

    private Activity mActivity;
    private RelativeLayout mRoot;
    private SpenSDoc mDoc;
    private SpenComposerView mView;
    private SpenPageDoc mPage;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new RelativeLayout(mActivity);
        mActivity.setContentView(mRoot);
        mDoc = new SpenSDoc(mActivity, new File(mActivity.getFilesDir(), "note.sdoc").getPath(), null, null);
    }

    private SpenWritingControl newControl() {
        mView = new SpenComposerView(mActivity);
        mRoot.addView(mView, new RelativeLayout.LayoutParams(300, 400));
        mView.setSettingContainer(mRoot);
        mView.setDocument(mDoc);
        // Idles the looper so the view's queued work has run before its control is returned.
        ShadowLooper.idleMainLooper();
        return mView.getWritingControl();
    }

    /** A control on a view focused on a handwriting content whose note is twice the view's width. */
    private SpenWritingControl focusedControl() throws Exception {
        SpenContentHandWriting handWriting = new SpenContentHandWriting(SpenContentHandWriting.CANVAS_TYPE_FINITE);
        // A 600 by 800 note in a 300 by 400 view is what gives the page scale of 2 used in the
        // expected values below.
        handWriting.createNoteDoc(mActivity, 600, 800);
        mDoc.appendContent(handWriting);
        SpenWritingControl control = newControl();
        mView.setFocus(handWriting);
        // mPage is the note's first page, where the tests count and read the objects.
        mPage = handWriting.getNoteDoc().getPage(0);
        return control;
    }

    /** Touches the view through the points {x0, y0, x1, y1, ...}: down, moves, up. */
    private void drag(float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is ACTION_DOWN, the last ACTION_UP and all others ACTION_MOVE. A
            // two-point call is a down then an up, which is a tap when both points are equal.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step by the array index, so the events of one drag keep their order.
            MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0);
            mView.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, since obtain takes it from a shared pool.
            event.recycle();
        }
    }

    /**
     * Searches the view tree depth-first for the first Button whose text equals text, and returns
     * null when none matches.
     */
    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            Button found = child instanceof ViewGroup ? findButton((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Values set through one control are read back through a second control on a new view over the
     * same document.
     */
    @Test
    public void penEraserAndSelectionSettingsOutliveTheirManager() {
        SpenWritingControl control = newControl();
        control.command(CommandType.setPenType, PENCIL);
        control.command(CommandType.setPenColor, RED);
        control.command(CommandType.setEraserType, 1);
        control.command(CommandType.setSelectionType, 1);
        assertEquals(PENCIL, control.command(CommandType.getCurrentPenType, null));

        SpenWritingControl next = newControl();
        assertEquals(PENCIL, next.command(CommandType.getCurrentPenType, null));
        assertEquals(RED, next.command(CommandType.getCurrentPenColor, null));
        assertEquals(1, next.command(CommandType.getEraserType, null));
        assertEquals(1, next.command(CommandType.getSelectionType, null));
    }

    @Test
    public void modesAndSettingViewsFollowTheCommands() {
        SpenWritingControl control = newControl();
        // A new control starts in pen mode, and each set...Mode command switches off the mode
        // before it.
        assertEquals(true, control.command(CommandType.isPenMode, null));
        control.command(CommandType.setEraserMode, null);
        assertEquals(true, control.command(CommandType.isEraserMode, null));
        assertEquals(false, control.command(CommandType.isPenMode, null));
        control.command(CommandType.setSelectionMode, null);
        assertEquals(true, control.command(CommandType.isSelectionMode, null));

        // opening one setting view closes the others, and opening it again closes it
        control.command(CommandType.openPenSetting, null);
        assertEquals(true, control.command(CommandType.isPenSettingOpened, null));
        control.command(CommandType.openEraserSetting, null);
        assertEquals(true, control.command(CommandType.isEraserSettingOpened, null));
        assertEquals(false, control.command(CommandType.isPenSettingOpened, null));
        control.command(CommandType.openEraserSetting, null);
        assertEquals(false, control.command(CommandType.isEraserSettingOpened, null));
        control.command(CommandType.openSelectionSetting, null);
        control.command(CommandType.closeSelectionSetting, null);
        assertEquals(false, control.command(CommandType.isSelectionSettingOpened, null));
    }

    @Test
    public void theFocusedHandwritingsPageSizesTextAndPasteLocations() throws Exception {
        // Without a focused handwriting, the size stays at 12 and there is no paste location.
        SpenWritingControl unfocused = newControl();
        SpenSettingTextInfo info = new SpenSettingTextInfo();
        info.size = 12;
        unfocused.updateTextSettingInfo(info, TextSpanType.TYPE_FONT_SIZE);
        assertEquals(12, info.size, 0);
        assertNull(unfocused.getPasteLocation());

        SpenWritingControl control = focusedControl();
        control.updateTextSettingInfo(info, TextSpanType.TYPE_FONT_SIZE);
        // Focused on the 600-wide note, the size is scaled: in int arithmetic 12 * 600 / 360 =
        // 7200 / 360 = 20.
        assertEquals(12 * 600 / 360, info.size, 0);
        assertEquals(new PointF(0, 0), control.getPasteLocation());
    }

    @Test
    public void aPenDragWritesAStrokeOnThePageAndAnEraserDragRemovesIt() throws Exception {
        SpenWritingControl control = focusedControl();
        control.command(CommandType.setPenColor, RED);
        // Each view point is doubled on the page, so the drag from (100, 100) to (200, 200) gives
        // a stroke rect of (200, 200, 400, 400).
        drag(100, 100, 150, 150, 200, 200);
        assertEquals(1, mPage.getObjectCount(true));
        SpenObjectStroke stroke = (SpenObjectStroke) mPage.getObject(0);
        assertEquals(RED, stroke.getColor());
        assertEquals(new RectF(200, 200, 400, 400), stroke.getRect());

        control.command(CommandType.setEraserMode, null);
        // This drag maps to (500, 200)-(580, 120) on the page, beside the stroke's rect, so
        // nothing is erased.
        drag(250, 100, 290, 60);
        assertEquals(1, mPage.getObjectCount(true));
        // This drag maps to (200, 400)-(400, 200), which crosses the stroke at (300, 300), so the
        // stroke is removed.
        drag(100, 200, 200, 100);
        assertEquals(0, mPage.getObjectCount(true));
    }

    @Test
    public void appendedTextAndImagesGoOnThePage() throws Exception {
        SpenWritingControl control = focusedControl();
        control.appendTextObject("hello");
        File picture = new File(mActivity.getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a 30 by 20 PNG into the files folder for appendImageObject to read.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        control.appendImageObject(picture.getPath());
        // A path with no file adds nothing, which is why the page ends with two objects and one
        // image.
        control.appendImageObject(new File(mActivity.getFilesDir(), "missing.png").getPath());

        assertEquals(2, mPage.getObjectCount(true));
        assertEquals("hello", ((SpenObjectShape) mPage.getObject(0)).getText());
        assertEquals(1, control.getImageObjectCount());
        RectF image = mPage.getObject(1).getRect();
        assertEquals(30, image.width(), 0);
        assertEquals(20, image.height(), 0);
        // The image sits directly under the text object (its top equals the text's bottom) and
        // keeps its 30 by 20 size, not doubled.
        assertEquals(mPage.getObject(0).getRect().bottom, image.top, 0);
    }

    @Test
    public void undoAndRedoGoThroughThePagesHistory() throws Exception {
        SpenWritingControl control = focusedControl();
        // A fresh page has nothing to undo.
        assertFalse(control.isUndoable());
        drag(100, 100, 200, 200);
        control.appendTextObject("hello");
        assertTrue(control.isUndoable());

        // Undo takes back the last step, the text object, and leaves the stroke.
        control.undo();
        assertEquals(1, mPage.getObjectCount(true));
        assertTrue(control.isRedoable());
        control.redo();
        assertEquals(2, mPage.getObjectCount(true));
        assertFalse(control.isRedoable());
    }

    @Test
    public void clearAllEmptiesThePageAsOneStep() throws Exception {
        SpenWritingControl control = focusedControl();
        drag(100, 100, 200, 200);
        control.appendTextObject("hello");
        control.command(CommandType.openEraserSetting, null);
        // Clear all is reached by clicking the button of the open eraser setting, found by its
        // label under the root, which serves as the setting container.
        findButton(mRoot, mActivity.getString(com.samsung.android.spen.R.string.pen_string_clear_all)).performClick();
        assertEquals(0, mPage.getObjectCount(true));

        // One undo brings back both objects, so clear all was recorded as a single step.
        control.undo();
        assertEquals(2, mPage.getObjectCount(true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawnRectBoundsThePageAndTheThumbnailPaintsIt() throws Exception {
        SpenWritingControl control = focusedControl();
        control.command(CommandType.setPenColor, RED);
        drag(50, 50, 100, 150);
        drag(150, 50, 100, 150);
        // The strokes map to (100, 100)-(200, 300) and (300, 100)-(200, 300) on the page; their
        // union is (100, 100, 300, 300).
        assertEquals(new RectF(100, 100, 300, 300), control.getDrawnRect());

        Bitmap thumbnail = control.getThumbnail();
        assertEquals(200, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
        // The 200 by 200 thumbnail starts at page (100, 100). Pixel (50, 100) is page point (150,
        // 200), which lies on the first stroke. Pixel (100, 50) is page point (200, 150), which
        // falls between the two strokes and stays 0.
        assertEquals(RED, thumbnail.getPixel(50, 100));
        assertEquals(0, thumbnail.getPixel(100, 50));
    }

    @Test
    public void shapeRecognitionTurnsAClosedStrokeIntoAShape() throws Exception {
        SpenWritingControl control = focusedControl();
        // Nine points trace a closed, nearly square loop from (50, 50) round through (150, 150)
        // and back near the start.
        drag(50, 50, 100, 51, 150, 50, 149, 100, 150, 150, 100, 149, 50, 150, 51, 100, 50, 53);
        control.requestShapeRecognition();
        // With recognition off, the request leaves the stroke as it is.
        assertEquals(SpenObjectBase.TYPE_STROKE, mPage.getObject(0).getType());

        mView.setShapeRecognitionEnabled(true);
        control.requestShapeRecognition();
        assertEquals(1, mPage.getObjectCount(true));
        assertEquals(SpenObjectBase.TYPE_SHAPE, mPage.getObject(0).getType());
        // The recognised shape keeps the stroke's page bounds: view 50..150 doubled to 100..300.
        assertEquals(new RectF(100, 100, 300, 300), mPage.getObject(0).getRect());
    }

    @Test
    public void aTapOnATextObjectEditsItsTextAndATapOffLeavesIt() throws Exception {
        SpenWritingControl control = focusedControl();
        final ArrayList<Boolean> focus = new ArrayList<>();
        control.setWritingControlListener(new SpenWritingControlListener() {
            @Override
            public void onTextBoxFocusChanged(boolean hasFocus) {
                focus.add(hasFocus);
            }
        });
        control.appendTextObject("hello");
        // In selection mode, the taps below pick or leave the text object rather than draw a
        // stroke.
        control.command(CommandType.setSelectionMode, null);

        // A tap at view (100, 10), page (200, 20), puts the text object into editing, which the
        // listener reports as focus true.
        drag(100, 10, 100, 10);
        control.selectAllText();
        assertEquals("hello", control.getSelectedText());
        // appendText replaces the selected "hello" with "bye".
        control.appendText("bye");
        assertEquals("bye", ((SpenObjectShape) mPage.getObject(0)).getText());

        // A tap at view (100, 500), below the view's 400-pixel height, leaves the text box: focus
        // becomes false and no text is selected.
        drag(100, 500, 100, 500);
        assertNull(control.getSelectedText());
        assertEquals("[true, false]", focus.toString());
    }
}
