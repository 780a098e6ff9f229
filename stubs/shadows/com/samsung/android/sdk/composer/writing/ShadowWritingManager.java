/*
 * Every native is keyed by the handle given to Native_init, which records the manager whose mView
 * is the composer view. Each call looks the page up again through view, focused item, note and
 * first page, so a change of focus takes effect on the next call. Touch coordinates go from view
 * pixels to page units through the width ratio: a 1080-pixel view over a 540-wide page halves each
 * coordinate. A gesture is collected only after ACTION_DOWN and resolved at ACTION_UP with the
 * action read at the down, so changing the action mid-gesture does not affect it. A text box is
 * placed below the bottom of the visible objects, or at 0 when there are none. Its height is the
 * line count times the text size, and the split keeps trailing empty lines, so "a\n" at size 20 is
 * 40 high.
 */
package com.samsung.android.sdk.composer.writing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.composer.SpenComposerView;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.PageStrokes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stands in for the composer engine's handwriting side behind WritingManager's natives: keeps
 * each writing handle's action (2 pen, 4 eraser, 6 selection), the action of each tool type,
 * pen-only mode and whether the easy writing pad is open, so modes set are read back, and the pen,
 * remover and text size settings and whether shape recognition is on. It writes on the first page
 * of the note of the composer view's focused handwriting content (appending the page when the note
 * has none); the page starts at the view's top left, its width across the view's, as the focus
 * move tells the manager's onZoom. On that page, a touch on the view (through the composer view's
 * stand-in) draws a stroke with the pen, removes the strokes it crosses with the eraser as one
 * step, and with the selection a tap (no move) on a text box hands it to onTextBoxFocusChanged, a
 * tap off it takes it back. A text box or an image (at its picture's size, none for a missing
 * picture) is appended under what is drawn; undo and redo are the page's history; clear all
 * removes everything as one step; the drawn rect is the bounds of the objects and the selected
 * data paints their strokes; shape recognition turns strokes into the shapes the recognizer
 * finds. Without such a page these calls change nothing.
 */
@Implements(className = "com.samsung.android.sdk.composer.writing.WritingManager")
public class ShadowWritingManager {
    private static final int ACTION_PEN = 2;
    private static final int ACTION_ERASER = 4;
    private static final int ACTION_SELECTION = 6;
    private static final int TEXT_BOX_MASK = 2;
    private static final int ALL_MASK = 0xffffffff;
    private static final HashMap<Long, Integer> sActions = new HashMap<>();
    private static final HashMap<String, Integer> sToolTypeActions = new HashMap<>();
    private static final HashMap<Long, Boolean> sPenOnly = new HashMap<>();
    private static final HashMap<Long, Boolean> sEasyWritingPadOpen = new HashMap<>();
    private static final HashMap<Long, Writing> sWritings = new HashMap<>();

    /** A writing handle's manager, settings and touch. */
    private static final class Writing {
        WritingManager manager;
        final SpenSettingPenInfo pen = new SpenSettingPenInfo();
        float removerSize = new SpenSettingRemoverInfo().size;
        float textSize = new SpenSettingTextInfo().size;
        boolean shapeRecognition;
        ArrayList<PointF> touchPoints;
        int touchAction;
        boolean moved;
        SpenObjectShape textBox;
    }

    @Resetter
    public static void reset() {
        sActions.clear();
        sToolTypeActions.clear();
        sPenOnly.clear();
        sEasyWritingPadOpen.clear();
        sWritings.clear();
    }

    private static View view(long handler) {
        Writing writing = sWritings.get(handler);
        return writing == null ? null : ReflectionHelpers.<View>getField(writing.manager, "mView");
    }

    /** The focused handwriting content's page, or null. */
    private static SpenPageDoc page(long handler) {
        View view = view(handler);
        SpenContentBase focus = view instanceof SpenComposerView ? ((SpenComposerView) view).getFocusItem() : null;
        SpenNoteDoc note = focus instanceof SpenContentHandWriting ? ((SpenContentHandWriting) focus).getNoteDoc() : null;
        if (note == null) {
            return null;
        }
        return note.getPageCount() > 0 ? note.getPage(0) : note.appendPage();
    }

    /** View pixels a page unit: the page's width spans the view's. */
    private static float zoomRatio(long handler, SpenPageDoc page) {
        return (float) view(handler).getWidth() / page.getWidth();
    }

    /** A handwriting content took the focus: the manager hears the page's zoom. */
    public static void onFocus(long handler) {
        SpenPageDoc page = page(handler);
        if (page != null && view(handler).getWidth() > 0) {
            ReflectionHelpers.callInstanceMethod(sWritings.get(handler).manager, "onZoom",
                    ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(float.class, zoomRatio(handler, page)));
        }
    }

    /** Takes a touch on the composer view to the page, with the action it started with. */
    public static boolean onTouch(long handler, MotionEvent event) {
        SpenPageDoc page = page(handler);
        if (page == null || view(handler).getWidth() <= 0) {
            return false;
        }
        Writing writing = sWritings.get(handler);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            writing.touchPoints = new ArrayList<>();
            writing.touchAction = Native_getAction(handler);
            writing.moved = false;
        }
        if (writing.touchPoints == null) {
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            writing.touchPoints = null;
            return true;
        }
        writing.moved |= action == MotionEvent.ACTION_MOVE;
        float ratio = zoomRatio(handler, page);
        for (int i = 0; i < event.getHistorySize(); i++) {
            writing.touchPoints.add(new PointF(event.getHistoricalX(i) / ratio, event.getHistoricalY(i) / ratio));
        }
        writing.touchPoints.add(new PointF(event.getX() / ratio, event.getY() / ratio));
        if (action == MotionEvent.ACTION_UP) {
            if (writing.touchAction == ACTION_PEN) {
                page.appendObject(PageStrokes.stroke(writing.pen, writing.touchPoints));
            } else if (writing.touchAction == ACTION_ERASER) {
                PageStrokes.removeCrossed(page, writing.touchPoints, writing.removerSize);
            } else if (writing.touchAction == ACTION_SELECTION && !writing.moved) {
                PointF point = writing.touchPoints.get(0);
                focusTextBox(writing, (SpenObjectShape) page.findTopObjectAtPosition(TEXT_BOX_MASK, point.x, point.y));
            }
            writing.touchPoints = null;
        }
        return true;
    }

    /** Moves the text box focus to textBox (null: off), telling the manager as the engine does. */
    private static void focusTextBox(Writing writing, SpenObjectShape textBox) {
        if (writing.textBox == textBox) {
            return;
        }
        if (writing.textBox != null) {
            writing.textBox = null;
            callTextBoxFocusChanged(writing, null, false);
        }
        if (textBox != null) {
            writing.textBox = textBox;
            callTextBoxFocusChanged(writing, textBox, true);
        }
    }

    private static void callTextBoxFocusChanged(Writing writing, SpenObjectShape shape, boolean focus) {
        ReflectionHelpers.callInstanceMethod(writing.manager, "onTextBoxFocusChanged",
                ClassParameter.from(SpenObjectShape.class, shape), ClassParameter.from(boolean.class, focus));
    }

    /** The bounds of the page's visible objects; empty for none. */
    private static RectF drawnRect(SpenPageDoc page) {
        RectF rect = new RectF();
        for (SpenObjectBase object : page.getObjectList(ALL_MASK)) {
            if (object.isVisible()) {
                rect.union(object.getDrawnRect());
            }
        }
        return rect;
    }

    @Implementation
    protected static void Native_init(WritingManager entity, long handler) {
        Writing writing = new Writing();
        writing.manager = entity;
        sWritings.put(handler, writing);
    }

    @Implementation
    protected static void Native_setAction(long handler, int action) {
        sActions.put(handler, action);
    }

    @Implementation
    protected static int Native_getAction(long handler) {
        Integer action = sActions.get(handler);
        return action == null ? ACTION_PEN : action;
    }

    @Implementation
    protected static void Native_setToolTypeAction(long handler, int toolType, int action) {
        sToolTypeActions.put(handler + ":" + toolType, action);
    }

    @Implementation
    protected static int Native_getToolTypeAction(long handler, int toolType) {
        Integer action = sToolTypeActions.get(handler + ":" + toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static void Native_setPenOnlyMode(long handler, boolean enable) {
        sPenOnly.put(handler, enable);
    }

    @Implementation
    protected static boolean Native_isPenOnlyMode(long handler) {
        return Boolean.TRUE.equals(sPenOnly.get(handler));
    }

    @Implementation
    protected static void Native_setEasyWritingPadEnabled(long handler, boolean enable) {
        sEasyWritingPadOpen.put(handler, enable);
    }

    @Implementation
    protected static boolean Native_isEasyWritingPadEnabled(long handler) {
        return Boolean.TRUE.equals(sEasyWritingPadOpen.get(handler));
    }

    @Implementation
    protected static void Native_setPenSettingInfo(long handler, String penName, float penSize, int penColor,
            String advancedSetting, boolean isCurvable, boolean isEraserEnabled) {
        SpenSettingPenInfo pen = sWritings.get(handler).pen;
        pen.name = penName;
        pen.size = penSize;
        pen.color = penColor;
        pen.advancedSetting = advancedSetting;
        pen.isCurvable = isCurvable;
    }

    @Implementation
    protected static void Native_setRemoverSettingInfo(long handler, int type, float size) {
        sWritings.get(handler).removerSize = size;
    }

    @Implementation
    protected static void Native_setTextSettingInfo(long handler, int mAlign, int mBgColor, int mBullet,
            int mColor, int mDirection, String mFont, boolean mIsRTL, int mLineIndent, float mLineSpacing,
            int mLineSpacingType, float mSize, int mStyle) {
        sWritings.get(handler).textSize = mSize;
    }

    @Implementation
    protected static void Native_setShapeRecognitionEnabled(long handler, boolean enable) {
        sWritings.get(handler).shapeRecognition = enable;
    }

    @Implementation
    protected static SpenPageDoc Native_getPageDoc(long handler) {
        return page(handler);
    }

    /** The page starts at the view's top left. */
    @Implementation
    protected static PointF Native_getStartPos(long handler) {
        return new PointF();
    }

    /** A text box across the page under what is drawn, a line of the text size a line of text. */
    @Implementation
    protected static void Native_appendTextObject(long handler, String text) {
        SpenPageDoc page = page(handler);
        if (page == null) {
            return;
        }
        float top = drawnRect(page).bottom;
        SpenObjectTextBox textBox = new SpenObjectTextBox(text);
        textBox.setRect(new RectF(0, top, page.getWidth(),
                top + text.split("\n", -1).length * sWritings.get(handler).textSize), false);
        page.appendObject(textBox);
    }

    /** An image under what is drawn, at its picture's size, narrowed to the page's width. */
    @Implementation
    protected static void Native_appendImageObject(long handler, String imagePath) {
        SpenPageDoc page = page(handler);
        if (page == null || !new File(imagePath).isFile()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        float scale = Math.min(1f, (float) page.getWidth() / options.outWidth);
        float top = drawnRect(page).bottom;
        SpenObjectImage image = new SpenObjectImage();
        image.setImage(imagePath);
        image.setRect(new RectF(0, top, options.outWidth * scale, top + options.outHeight * scale), false);
        page.appendObject(image);
    }

    @Implementation
    protected static boolean Native_isUndoable(long handler) {
        SpenPageDoc page = page(handler);
        return page != null && page.isUndoable();
    }

    @Implementation
    protected static boolean Native_isRedoable(long handler) {
        SpenPageDoc page = page(handler);
        return page != null && page.isRedoable();
    }

    @Implementation
    protected static void Native_undo(long handler) {
        if (Native_isUndoable(handler)) {
            page(handler).undo();
        }
    }

    @Implementation
    protected static void Native_redo(long handler) {
        if (Native_isRedoable(handler)) {
            page(handler).redo();
        }
    }

    /** Removes every object of the page as one step. */
    @Implementation
    protected static void Native_clearAll(long handler) {
        SpenPageDoc page = page(handler);
        if (page == null || page.getObjectCount(true) == 0) {
            return;
        }
        page.startHistoryGroup();
        for (SpenObjectBase object : page.getObjectList(ALL_MASK)) {
            page.removeObject(object);
        }
        page.stopHistoryGroup();
    }

    @Implementation
    protected static RectF Native_getSelectedRect(long handler) {
        SpenPageDoc page = page(handler);
        return page == null ? null : drawnRect(page);
    }

    /** Paints the strokes within rect into bitmap, rect's corner at its origin, and lists the objects there. */
    @Implementation
    protected static boolean Native_getSelectedData(long handler, Bitmap bitmap, ArrayList<SpenObjectBase> objectList,
            RectF rect) {
        SpenPageDoc page = page(handler);
        if (page == null) {
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        PageStrokes.paint(canvas, page, false);
        objectList.addAll(page.findObjectInRect(ALL_MASK, rect, true));
        return true;
    }

    @Implementation
    protected static void Native_requestShapeRecognition(long handler) {
        SpenPageDoc page = page(handler);
        if (page != null && sWritings.get(handler).shapeRecognition) {
            PageStrokes.recognizeShapes(view(handler).getContext(), page, zoomRatio(handler, page));
        }
    }

    @Implementation
    protected static void Native_finalize(long handler) {
        sActions.remove(handler);
        sPenOnly.remove(handler);
        sEasyWritingPadOpen.remove(handler);
        sWritings.remove(handler);
    }
}
