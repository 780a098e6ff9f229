/*
 * Each Native_init makes a fresh Engine under the next value of a counter that starts after 0 and
 * is never reset, not even by reset(), so handles are not reused across tests. Most natives look
 * the handle up and dereference it at once, so a handle that was never made, or was finalized or
 * cleared, ends in a NullPointerException. Native_construct must attach the view before touches,
 * redraws or page changes, since those call back into it by reflection.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native drawing engine behind SpenInDirectView. Each engine keeps the pen,
 * eraser, remover and selection settings, the tool actions and whether the hypertext viewer is on
 * (off at first) as it is given them, and the zoom (1 to 3 unless set otherwise) and pan, kept
 * within their limits and reported back through the view's onZoom. With the pen action (2), a touch
 * drag appends a stroke of the touched points, in the pen's name, colour and size, to the page; the
 * frame buffer shows the page's background colour and image with each stroke as a polyline. With
 * the remover (4), a drag removes the strokes that it comes within the remover's size of, as one
 * step of the page's history. With the colour picker (5), each touched point tells the view's
 * onColorPickerChanged the frame buffer's pixel there. With the select tool (6), a tap (a touch
 * that stays within TAP_SLOP pixels) hands the view's onSelectObject the topmost object whose
 * rectangle lies within TAP_SLOP of it, a drag all the objects whose rectangles meet the rectangle
 * it spans. A touch keeps the action it started with. Default actions: finger 1 (gesture), stylus
 * and mouse 2 (pen), eraser 3.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenInDirectView")
public class ShadowSpenInDirectView {
    private static final int ACTION_PEN = 2;
    private static final int ACTION_REMOVER = 4;
    private static final int ACTION_SPOID = 5;
    private static final int ACTION_SELECT = 6;
    private static final int ALL_MASK = 0xffffffff;
    /** How far, in screen pixels, a touch may move and still be a tap. */
    private static final float TAP_SLOP = 8;
    private static final Map<Long, Engine> sEngines = new HashMap<Long, Engine>();
    private static long sLastHandle = 0;

    private static final class Engine {
        SpenInDirectView view;
        Bitmap frameBuffer;
        SpenPageDoc page;
        final SpenSettingPenInfo pen = new SpenSettingPenInfo();
        float eraserSize = new SpenSettingEraserInfo().size;
        int removerType = new SpenSettingRemoverInfo().type;
        float removerSize = new SpenSettingRemoverInfo().size;
        int selectionType = 0;
        boolean hyperTextViewEnabled;
        final Map<Integer, Integer> actions = new HashMap<Integer, Integer>();
        final EngineZoom zoom = new EngineZoom(this::zoomChanged);
        ArrayList<PointF> touchPoints;
        int touchAction;

        Engine() {
            actions.put(MotionEvent.TOOL_TYPE_FINGER, 1);
            actions.put(MotionEvent.TOOL_TYPE_STYLUS, ACTION_PEN);
            actions.put(MotionEvent.TOOL_TYPE_MOUSE, ACTION_PEN);
            actions.put(MotionEvent.TOOL_TYPE_ERASER, 3);
        }

        int pageWidth() {
            return frameBuffer == null ? 0 : frameBuffer.getWidth();
        }

        int pageHeight() {
            return frameBuffer == null ? 0 : frameBuffer.getHeight();
        }

        /** Where the page starts on the screen, as the view centres it. */
        float startX() {
            return (zoom.screenWidth - Math.min((int) (pageWidth() * zoom.ratio), zoom.screenWidth)) / 2;
        }

        float startY() {
            return (zoom.screenHeight - Math.min((int) (pageHeight() * zoom.ratio), zoom.screenHeight)) / 2;
        }

        void zoomChanged() {
            zoom.changed(view, pageWidth(), pageHeight());
        }

        /** Paints the page into the frame buffer and asks the view to draw it. */
        void redraw() {
            if (frameBuffer == null || frameBuffer.isRecycled()) {
                return;
            }
            Canvas canvas = new Canvas(frameBuffer);
            if (page != null && page.isValid()) {
                PageStrokes.paint(canvas, page, true);
            } else {
                canvas.drawColor(0, PorterDuff.Mode.SRC);
            }
            if (view != null) {
                ReflectionHelpers.callInstanceMethod(view, "onUpdateCanvas", ClassParameter.from(RectF.class, null),
                        ClassParameter.from(boolean.class, false));
            }
        }

        void onTouch(MotionEvent event, int toolAction) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchPoints = new ArrayList<PointF>();
                touchAction = toolAction;
            }
            if (touchPoints == null) {
                return;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                touchPoints = null;
                return;
            }
            zoom.addTouchPoints(touchPoints, event, startX(), startY());
            if (touchAction == ACTION_SPOID) {
                pickColor(event.getX(), event.getY());
            }
            if (action == MotionEvent.ACTION_UP) {
                if (touchAction == ACTION_PEN) {
                    appendStroke();
                } else if (touchAction == ACTION_REMOVER) {
                    removeCrossedStrokes();
                } else if (touchAction == ACTION_SELECT) {
                    select(event);
                }
                touchPoints = null;
            }
        }

        /** Tells the view the colour of the page's pixel under (x, y), a point of the screen. */
        void pickColor(float x, float y) {
            PointF point = touchPoints.get(touchPoints.size() - 1);
            if (frameBuffer == null || point.x < 0 || point.y < 0 || point.x >= pageWidth() || point.y >= pageHeight()) {
                return;
            }
            ReflectionHelpers.callInstanceMethod(view, "onColorPickerChanged",
                    ClassParameter.from(int.class, (int) (x - startX())), ClassParameter.from(int.class, (int) (y - startY())),
                    ClassParameter.from(int.class, frameBuffer.getPixel((int) point.x, (int) point.y)));
        }

        /** Removes, as one step, the strokes whose lines come within the remover's half size of the touch. */
        void removeCrossedStrokes() {
            if (page == null || !page.isValid()) {
                return;
            }
            PageStrokes.removeCrossed(page, touchPoints, removerSize);
            redraw();
        }

        /** Hands the view the objects that a tap or a drag selects, if any. */
        void select(MotionEvent event) {
            if (page == null || !page.isValid()) {
                return;
            }
            PointF first = touchPoints.get(0);
            RectF area = new RectF(first.x, first.y, first.x, first.y);
            for (PointF point : touchPoints) {
                area.union(point.x, point.y);
            }
            float slop = TAP_SLOP / zoom.ratio;
            boolean tap = area.width() <= slop && area.height() <= slop;
            area.inset(-slop, -slop);
            ArrayList<SpenObjectBase> objects = page.findObjectInRect(ALL_MASK, area, !tap);
            if (objects.isEmpty()) {
                return;
            }
            ReflectionHelpers.callInstanceMethod(view, "onSelectObject", ClassParameter.from(ArrayList.class, objects),
                    ClassParameter.from(int.class, event.getToolType(0)), ClassParameter.from(int.class, 0),
                    ClassParameter.from(float.class, event.getX()), ClassParameter.from(float.class, event.getY()),
                    ClassParameter.from(int.class, 0));
        }

        void appendStroke() {
            if (page == null || !page.isValid()) {
                return;
            }
            page.appendObject(PageStrokes.stroke(pen, touchPoints));
            redraw();
        }
    }

    @Implementation
    protected static long Native_init() {
        sEngines.put(++sLastHandle, new Engine());
        return sLastHandle;
    }

    @Implementation
    protected static boolean Native_construct(long nativeDirect, Context context,
            SpenInDirectView view, RectF rect) {
        sEngines.get(nativeDirect).view = view;
        return true;
    }

    @Implementation
    protected static void Native_finalize(long nativeDirect) {
        sEngines.remove(nativeDirect);
    }

    @Implementation
    protected static boolean Native_setResolution(long nativeDirect, int width, int height) {
        // The resolution is ignored and success is always reported; the page size comes only from
        // the bitmap set by Native_setBitmap.
        return true;
    }

    @Implementation
    protected static void Native_setScreenSize(long nativeDirect, int width, int height) {
        sEngines.get(nativeDirect).zoom.setScreenSize(width, height);
    }

    @Implementation
    protected static void Native_setBitmap(long nativeDirect, Bitmap bitmap) {
        sEngines.get(nativeDirect).frameBuffer = bitmap;
    }

    @Implementation
    protected static boolean Native_setPageDoc(long nativeDirect, SpenPageDoc pageDoc, boolean isUpdate) {
        Engine engine = sEngines.get(nativeDirect);
        engine.page = pageDoc;
        engine.touchPoints = null;
        engine.zoom.deltaX = 0;
        engine.zoom.deltaY = 0;
        if (pageDoc != null) {
            engine.zoomChanged();
            engine.redraw();
            ReflectionHelpers.callInstanceMethod(engine.view, "onPageDocCompleted", ClassParameter.from(int.class, 0));
        }
        return true;
    }

    @Implementation
    protected static boolean Native_update(long nativeDirect) {
        sEngines.get(nativeDirect).redraw();
        return true;
    }

    @Implementation
    protected static boolean Native_updateUndo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] userDataList, int count) {
        // The history entries and count are ignored: undo and redo just repaint the whole page as
        // it stands.
        return Native_update(nativeDirect);
    }

    @Implementation
    protected static boolean Native_updateRedo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] userDataList, int count) {
        return Native_update(nativeDirect);
    }

    @Implementation
    protected static boolean Native_isClearedFloatingLayer(long nativeDirect) {
        // Always reports the floating layer as cleared, whatever has been drawn.
        return true;
    }

    @Implementation
    protected static boolean Native_onTouch(long nativeDirect, MotionEvent event, int toolType) {
        // Always reports the touch as handled, whatever the action; gesture and eraser actions (1
        // and 3) record the points but change nothing.
        sEngines.get(nativeDirect).onTouch(event, Native_getToolTypeAction(nativeDirect, toolType));
        return true;
    }

    @Implementation
    protected static void Native_stopTouch(long nativeDirect, boolean cancelStroke) {
        // The cancelStroke flag is ignored: the points are always dropped and no stroke is
        // appended, even mid-drag with the pen.
        sEngines.get(nativeDirect).touchPoints = null;
    }

    @Implementation
    protected static boolean Native_setToolTypeAction(long nativeDirect, int toolType, int action) {
        sEngines.get(nativeDirect).actions.put(toolType, action);
        return true;
    }

    @Implementation
    protected static int Native_getToolTypeAction(long nativeDirect, int toolType) {
        Integer action = sEngines.get(nativeDirect).actions.get(toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static boolean Native_setPenStyle(long nativeDirect, String name) {
        sEngines.get(nativeDirect).pen.name = name;
        return true;
    }

    @Implementation
    protected static String Native_getPenStyle(long nativeDirect) {
        return sEngines.get(nativeDirect).pen.name;
    }

    @Implementation
    protected static void Native_setPenColor(long nativeDirect, int color) {
        sEngines.get(nativeDirect).pen.color = color;
    }

    @Implementation
    protected static int Native_getPenColor(long nativeDirect) {
        return sEngines.get(nativeDirect).pen.color;
    }

    @Implementation
    protected static void Native_setPenSize(long nativeDirect, float size) {
        sEngines.get(nativeDirect).pen.size = size;
    }

    @Implementation
    protected static float Native_getPenSize(long nativeDirect) {
        return sEngines.get(nativeDirect).pen.size;
    }

    @Implementation
    protected static void Native_enablePenCurve(long nativeDirect, boolean curve) {
        sEngines.get(nativeDirect).pen.isCurvable = curve;
    }

    @Implementation
    protected static boolean Native_isPenCurve(long nativeDirect) {
        return sEngines.get(nativeDirect).pen.isCurvable;
    }

    @Implementation
    protected static void Native_setAdvancedSetting(long nativeDirect, String advancedSetting) {
        sEngines.get(nativeDirect).pen.advancedSetting = advancedSetting;
    }

    @Implementation
    protected static String Native_getAdvancedSetting(long nativeDirect) {
        return sEngines.get(nativeDirect).pen.advancedSetting;
    }

    @Implementation
    protected static boolean Native_setEraserSize(long nativeDirect, float size) {
        sEngines.get(nativeDirect).eraserSize = size;
        return true;
    }

    @Implementation
    protected static float Native_getEraserSize(long nativeDirect) {
        return sEngines.get(nativeDirect).eraserSize;
    }

    @Implementation
    protected static void Native_setRemoverType(long nativeDirect, int type) {
        sEngines.get(nativeDirect).removerType = type;
    }

    @Implementation
    protected static int Native_getRemoverType(long nativeDirect) {
        return sEngines.get(nativeDirect).removerType;
    }

    @Implementation
    protected static void Native_setRemoverSize(long nativeDirect, float size) {
        sEngines.get(nativeDirect).removerSize = size;
    }

    @Implementation
    protected static float Native_getRemoverSize(long nativeDirect) {
        return sEngines.get(nativeDirect).removerSize;
    }

    @Implementation
    protected static void Native_setSelectionType(long nativeDirect, int type) {
        sEngines.get(nativeDirect).selectionType = type;
    }

    @Implementation
    protected static int Native_getSelectionType(long nativeDirect) {
        return sEngines.get(nativeDirect).selectionType;
    }

    @Implementation
    protected static void Native_setHyperTextViewEnabled(long nativeDirect, boolean enable) {
        sEngines.get(nativeDirect).hyperTextViewEnabled = enable;
    }

    @Implementation
    protected static boolean Native_isHyperTextViewEnabled(long nativeDirect) {
        return sEngines.get(nativeDirect).hyperTextViewEnabled;
    }

    @Implementation
    protected static void Native_enableZoom(long nativeDirect, boolean enable) {
        sEngines.get(nativeDirect).zoom.zoomable = enable;
    }

    @Implementation
    protected static boolean Native_isZoomable(long nativeDirect) {
        return sEngines.get(nativeDirect).zoom.zoomable;
    }

    @Implementation
    protected static void Native_setZoom(long nativeDirect, float centerX, float centerY, float ratio) {
        sEngines.get(nativeDirect).zoom.setZoom(centerX, centerY, ratio);
    }

    @Implementation
    protected static float Native_getZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).zoom.ratio;
    }

    @Implementation
    protected static boolean Native_setMaxZoomRatio(long nativeDirect, float ratio) {
        return sEngines.get(nativeDirect).zoom.setMaxRatio(ratio);
    }

    @Implementation
    protected static float Native_getMaxZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).zoom.maxRatio;
    }

    @Implementation
    protected static boolean Native_setMinZoomRatio(long nativeDirect, float ratio) {
        return sEngines.get(nativeDirect).zoom.setMinRatio(ratio);
    }

    @Implementation
    protected static float Native_getMinZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).zoom.minRatio;
    }

    @Implementation
    protected static void Native_setPan(long nativeDirect, float x, float y, boolean isUpdate) {
        sEngines.get(nativeDirect).zoom.setPan(x, y);
    }

    @Implementation
    protected static void Native_getPan(long nativeDirect, PointF point) {
        Engine engine = sEngines.get(nativeDirect);
        point.set(engine.zoom.deltaX, engine.zoom.deltaY);
    }

    @Resetter
    public static void reset() {
        sEngines.clear();
    }
}
