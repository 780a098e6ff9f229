package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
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
 * eraser, remover and selection settings and the tool actions it is given, and the zoom (1 to 3
 * unless set otherwise) and pan, kept within their limits and reported back through the view's
 * onZoom. With the pen action (2), a touch drag appends a stroke of the touched points, in the
 * pen's name, colour and size, to the page; the frame buffer shows the page's background colour
 * and image with each stroke as a polyline. Default actions: finger 1 (gesture), stylus and mouse 2 (pen),
 * eraser 3.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenInDirectView")
public class ShadowSpenInDirectView {
    private static final int ACTION_PEN = 2;
    private static final int STROKE_MASK = 1;
    private static final Map<Long, Engine> sEngines = new HashMap<Long, Engine>();
    private static long sLastHandle = 0;

    private static final class Engine {
        SpenInDirectView view;
        Bitmap frameBuffer;
        SpenPageDoc page;
        int screenWidth;
        int screenHeight;
        final SpenSettingPenInfo pen = new SpenSettingPenInfo();
        float eraserSize = new SpenSettingEraserInfo().size;
        int removerType = new SpenSettingRemoverInfo().type;
        float removerSize = new SpenSettingRemoverInfo().size;
        int selectionType = 0;
        final Map<Integer, Integer> actions = new HashMap<Integer, Integer>();
        boolean zoomable = true;
        float ratio = 1.0f;
        float minRatio = 1.0f;
        float maxRatio = 3.0f;
        float deltaX;
        float deltaY;
        ArrayList<PointF> touchPoints;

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
            return (screenWidth - Math.min((int) (pageWidth() * ratio), screenWidth)) / 2;
        }

        float startY() {
            return (screenHeight - Math.min((int) (pageHeight() * ratio), screenHeight)) / 2;
        }

        /** Keeps the ratio and the pan within their limits and tells the view. */
        void zoomChanged() {
            ratio = Math.max(minRatio, Math.min(maxRatio, ratio));
            float maxDeltaX = Math.max(0, pageWidth() - screenWidth / ratio);
            float maxDeltaY = Math.max(0, pageHeight() - screenHeight / ratio);
            deltaX = Math.max(0, Math.min(maxDeltaX, deltaX));
            deltaY = Math.max(0, Math.min(maxDeltaY, deltaY));
            if (view != null) {
                ReflectionHelpers.callInstanceMethod(view, "onZoom", ClassParameter.from(float.class, deltaX),
                        ClassParameter.from(float.class, deltaY), ClassParameter.from(float.class, ratio));
            }
        }

        /** Paints the page into the frame buffer and asks the view to draw it. */
        void redraw() {
            if (frameBuffer == null || frameBuffer.isRecycled()) {
                return;
            }
            Canvas canvas = new Canvas(frameBuffer);
            canvas.drawColor(page != null && page.isValid() ? page.getBackgroundColor() : 0, PorterDuff.Mode.SRC);
            if (page != null && page.isValid()) {
                if (page.getBackgroundImage() != null) {
                    canvas.drawBitmap(page.getBackgroundImage(), null,
                            new android.graphics.Rect(0, 0, page.getWidth(), page.getHeight()), null);
                }
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                for (SpenObjectBase object : page.getObjectList(STROKE_MASK)) {
                    PointF[] points = ((SpenObjectStroke) object).getPoints();
                    if (!object.isVisible() || points == null) {
                        continue;
                    }
                    paint.setColor(((SpenObjectStroke) object).getColor());
                    paint.setStrokeWidth(((SpenObjectStroke) object).getPenSize());
                    if (points.length == 1) {
                        canvas.drawPoint(points[0].x, points[0].y, paint);
                    }
                    for (int i = 1; i < points.length; i++) {
                        canvas.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, paint);
                    }
                }
            }
            if (view != null) {
                ReflectionHelpers.callInstanceMethod(view, "onUpdateCanvas", ClassParameter.from(RectF.class, null),
                        ClassParameter.from(boolean.class, false));
            }
        }

        void addTouchPoint(float x, float y) {
            touchPoints.add(new PointF((x - startX()) / ratio + deltaX, (y - startY()) / ratio + deltaY));
        }

        void onTouch(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchPoints = new ArrayList<PointF>();
            }
            if (touchPoints == null) {
                return;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                touchPoints = null;
                return;
            }
            for (int i = 0; i < event.getHistorySize(); i++) {
                addTouchPoint(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            addTouchPoint(event.getX(), event.getY());
            if (action == MotionEvent.ACTION_UP) {
                appendStroke();
                touchPoints = null;
            }
        }

        void appendStroke() {
            if (page == null || !page.isValid()) {
                return;
            }
            int count = touchPoints.size();
            float[] pressures = new float[count];
            int[] timestamps = new int[count];
            java.util.Arrays.fill(pressures, 1.0f);
            SpenObjectStroke stroke = new SpenObjectStroke(pen.name, touchPoints.toArray(new PointF[count]), pressures,
                    timestamps);
            stroke.setColor(pen.color);
            stroke.setPenSize(pen.size);
            stroke.setCurveEnabled(pen.isCurvable);
            page.appendObject(stroke);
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
        return true;
    }

    @Implementation
    protected static void Native_setScreenSize(long nativeDirect, int width, int height) {
        Engine engine = sEngines.get(nativeDirect);
        engine.screenWidth = width;
        engine.screenHeight = height;
        engine.zoomChanged();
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
        engine.deltaX = 0;
        engine.deltaY = 0;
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
        return Native_update(nativeDirect);
    }

    @Implementation
    protected static boolean Native_updateRedo(long nativeDirect, SpenPageDoc.HistoryUpdateInfo[] userDataList, int count) {
        return Native_update(nativeDirect);
    }

    @Implementation
    protected static boolean Native_isClearedFloatingLayer(long nativeDirect) {
        return true;
    }

    @Implementation
    protected static boolean Native_onTouch(long nativeDirect, MotionEvent event, int toolType) {
        Engine engine = sEngines.get(nativeDirect);
        if (Native_getToolTypeAction(nativeDirect, toolType) == ACTION_PEN) {
            engine.onTouch(event);
        }
        return true;
    }

    @Implementation
    protected static void Native_stopTouch(long nativeDirect, boolean cancelStroke) {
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
    protected static void Native_enableZoom(long nativeDirect, boolean enable) {
        sEngines.get(nativeDirect).zoomable = enable;
    }

    @Implementation
    protected static boolean Native_isZoomable(long nativeDirect) {
        return sEngines.get(nativeDirect).zoomable;
    }

    /** Zooms around (centerX, centerY) of the page frame: the page point there stays there. */
    @Implementation
    protected static void Native_setZoom(long nativeDirect, float centerX, float centerY, float ratio) {
        Engine engine = sEngines.get(nativeDirect);
        if (!engine.zoomable) {
            return;
        }
        float pageX = engine.deltaX + centerX / engine.ratio;
        float pageY = engine.deltaY + centerY / engine.ratio;
        engine.ratio = Math.max(engine.minRatio, Math.min(engine.maxRatio, ratio));
        engine.deltaX = pageX - centerX / engine.ratio;
        engine.deltaY = pageY - centerY / engine.ratio;
        engine.zoomChanged();
    }

    @Implementation
    protected static float Native_getZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).ratio;
    }

    /** Refuses a maximum below the minimum. */
    @Implementation
    protected static boolean Native_setMaxZoomRatio(long nativeDirect, float ratio) {
        Engine engine = sEngines.get(nativeDirect);
        if (ratio <= 0 || ratio < engine.minRatio) {
            return false;
        }
        engine.maxRatio = ratio;
        engine.zoomChanged();
        return true;
    }

    @Implementation
    protected static float Native_getMaxZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).maxRatio;
    }

    /** Refuses a minimum above the maximum. */
    @Implementation
    protected static boolean Native_setMinZoomRatio(long nativeDirect, float ratio) {
        Engine engine = sEngines.get(nativeDirect);
        if (ratio <= 0 || ratio > engine.maxRatio) {
            return false;
        }
        engine.minRatio = ratio;
        engine.zoomChanged();
        return true;
    }

    @Implementation
    protected static float Native_getMinZoomRatio(long nativeDirect) {
        return sEngines.get(nativeDirect).minRatio;
    }

    @Implementation
    protected static void Native_setPan(long nativeDirect, float x, float y, boolean isUpdate) {
        Engine engine = sEngines.get(nativeDirect);
        engine.deltaX = x;
        engine.deltaY = y;
        engine.zoomChanged();
    }

    @Implementation
    protected static void Native_getPan(long nativeDirect, PointF point) {
        Engine engine = sEngines.get(nativeDirect);
        point.set(engine.deltaX, engine.deltaY);
    }

    @Resetter
    public static void reset() {
        sEngines.clear();
    }
}
