/*
 * Tests SpenPageDoc on pages appended to a new 800 by 600 SpenNoteDoc: objects made by
 * SpenObjectFactory, hit testing that respects stacking order, visibility and a type mask, the
 * selection, grouped undo and redo, and what closing the note does to its pages. It also tests a
 * line's constructor and how editing a text box moves its cursor and text spans. Objects stack in
 * the order they are appended, so the last one appended lies on top.
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenPageDocTest {
    /** The type masks of the page's find methods. */
    private static final int MASK_TEXT_BOX = 2;
    private static final int MASK_SHAPE = 64;

    @Test
    public void aPageHoldsTheObjectsTheFactoryMakes() {
        SpenPageDoc page = new SpenNoteDoc(800, 600).appendPage();
        // Objects are appended in this order, so index 1 holds type 2 (found by the text box mask)
        // and index 4 holds type 7 (found by the shape mask).
        for (int type : new int[] {1, 2, 3, 4, 7, 8}) {
            SpenObjectBase object = SpenObjectFactory.createObject(type, false);
            assertEquals(type, object.getType());
            page.appendObject(object);
        }
        // The factory gives null for type 5.
        assertNull(SpenObjectFactory.createObject(5));

        SpenObjectBase shape = page.getObject(4);
        SpenObjectBase textBox = page.getObject(1);
        shape.setRect(new RectF(0, 0, 100, 100), false);
        textBox.setRect(new RectF(50, 50, 150, 150), false);
        // The shape was appended after the text box, so it lies on top where they overlap.
        assertSame(shape, page.findTopObjectAtPosition(MASK_SHAPE | MASK_TEXT_BOX, 75, 75));
        assertSame(textBox, page.findTopObjectAtPosition(MASK_TEXT_BOX, 75, 75));
        // At (125, 125) only the text box covers the point, so it is found even though the shape
        // lies on top.
        assertSame(textBox, page.findTopObjectAtPosition(MASK_SHAPE | MASK_TEXT_BOX, 125, 125));
        assertSame(textBox, page.getObjectByRuntimeHandle(textBox.getRuntimeHandle()));

        page.removeObject(textBox);
        assertFalse(page.isObjectContained(textBox));
        // Six objects were appended and one removed, leaving 5.
        assertEquals(5, page.getObjectCount(true));
        assertNull(page.findTopObjectAtPosition(MASK_TEXT_BOX, 75, 75));
    }

    @Test
    public void aLineKeepsItsTypeAndEnds() {
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_CURVE, new PointF(10, 20), new PointF(110, 70));
        assertEquals(SpenObjectLine.TYPE_CURVE, line.getLineType());
        assertEquals(new PointF(10, 20), line.getConnectorPosition(SpenObjectLine.CONNECTOR_BEGIN));
        assertEquals(new PointF(110, 70), line.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        try {
            // Line type 3 is refused at construction.
            new SpenObjectLine(3, new PointF(), new PointF());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void findingSkipsHiddenObjectsAndCountsThemOnlyWhenAsked() {
        SpenPageDoc page = new SpenNoteDoc(800, 600).appendPage();
        SpenObjectShape bottom = new SpenObjectShape();
        SpenObjectShape top = new SpenObjectShape();
        bottom.setRect(new RectF(0, 0, 100, 100), false);
        top.setRect(new RectF(0, 0, 100, 100), false);
        page.appendObjectList(new ArrayList<SpenObjectBase>(Arrays.asList(bottom, top)));
        // Hidden after appending, so the shape on top is now invisible.
        top.setVisibility(false);

        // The hidden top shape is skipped and the one below it is found.
        assertSame(bottom, page.findTopObjectAtPosition(MASK_SHAPE, 50, 50));
        assertNull(page.findTopObjectAtPosition(MASK_SHAPE, 105, 50));
        // x 105 lies 5 past the right edge; with the extra argument 10 the point still hits the
        // bottom shape.
        assertSame(bottom, page.findTopObjectAtPosition(MASK_SHAPE, 105, 50, 10));
        assertNull(page.findTopObjectAtPosition(MASK_TEXT_BOX, 50, 50));
        assertEquals(1, page.getObjectCount(MASK_SHAPE, false));
        // The boolean decides whether hidden objects count: 1 without them, 2 with them.
        assertEquals(2, page.getObjectCount(MASK_SHAPE, true));
    }

    @Test
    public void theSelectionHoldsOnlyObjectsOnThePage() {
        SpenPageDoc page = new SpenNoteDoc(800, 600).appendPage();
        SpenObjectStroke stroke = new SpenObjectStroke("pen");
        page.appendObject(stroke);
        page.selectObject(stroke);
        assertEquals(1, page.getSelectedObjectCount());
        // Removing a selected object also drops it from the selection.
        page.removeObject(stroke);
        assertEquals(0, page.getSelectedObjectCount());
        try {
            // An object no longer on the page cannot be selected.
            page.selectObject(stroke);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aHistoryGroupIsOneStepAndANewChangeDropsTheRedoSteps() {
        SpenPageDoc page = new SpenNoteDoc(800, 600).appendPage();
        SpenObjectStroke first = new SpenObjectStroke("pen");
        SpenObjectShape second = new SpenObjectShape();
        page.appendObject(first);
        // The removal and the append between start and stop form one undo step.
        page.startHistoryGroup();
        page.removeObject(first);
        page.appendObject(second);
        page.stopHistoryGroup();

        // One undo returns an entry for each change in the group, in order: type 1 for the stroke
        // and type 7 for the shape.
        SpenPageDoc.HistoryUpdateInfo[] undone = page.undo();
        assertEquals(2, undone.length);
        assertEquals(1, undone[0].type);
        assertEquals(7, undone[1].type);
        assertSame(first, page.getObject(0));
        assertEquals(1, page.getObjectCount(true));
        assertTrue(page.isRedoable());

        // The second undo takes back the first append, leaving nothing to undo.
        page.undo();
        assertEquals(0, page.getObjectCount(true));
        assertFalse(page.isUndoable());
        page.redo();
        // A new change after a redo drops what was left to redo, so the next redo throws.
        page.appendObject(second);
        assertFalse(page.isRedoable());
        try {
            page.redo();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void closingTheNoteClosesItsPages() {
        SpenNoteDoc note = new SpenNoteDoc(800, 600);
        SpenPageDoc page = note.appendPage();
        // Closing the note invalidates its pages; any later call on one throws
        // SpenAlreadyClosedException.
        note.close();
        assertFalse(page.isValid());
        try {
            page.getObjectList(1);
            fail();
        } catch (SpenAlreadyClosedException expected) {
        }
    }

    @Test
    public void editingTextMovesTheCursorAndTheSpans() {
        SpenObjectTextBox box = new SpenObjectTextBox("hello world");
        SpenBoldSpan bold = new SpenBoldSpan();
        bold.setPosition(6, 11);
        box.appendTextSpan(bold);

        // Inserting 4 characters at the span's start 6 keeps the start at 6 and moves the end from
        // 11 to 15; the cursor ends at 15, the length of the new text.
        box.insertText("big ", 6);
        assertEquals("hello big world", box.getText());
        assertEquals(15, box.getCursorPosition());
        assertEquals(6, bold.getStart());
        assertEquals(15, bold.getEnd());

        // Removing the 6 characters of "hello " moves the span back 6, so it now runs from 0 to 9.
        box.removeText(0, 6);
        assertEquals("big world", box.getText());
        assertEquals(0, bold.getStart());
        // Position 4 lies inside the span, so the search finds it.
        ArrayList<SpenTextSpanBase> found = box.findTextSpan(4, 4);
        assertSame(bold, found.get(0));

        // Removing all 9 remaining characters drops the span and puts the cursor back at 0.
        box.removeText(0, 9);
        assertNull(box.getTextSpan());
        assertEquals(0, box.getCursorPosition());
    }
}
