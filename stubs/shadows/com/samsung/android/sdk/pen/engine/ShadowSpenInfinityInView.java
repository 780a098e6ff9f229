/*
 * Every native entry point of SpenInfinityInView is routed to the InViewEngine found by the long
 * handle that Native_init returns, so Native_init must run before any other call, and the same
 * handle must be passed to all later calls. Setters write fields on that engine and its zoom, pen
 * and shape parts, and getters read those fields back. Native_createHwuiFunctor returns the canvas
 * handle itself, and Native_finalizeOnHwuiThread releases the engine for that handle.
 * Native_setReplaySpeed ignores its speed and always answers true. A tool type with no stored
 * action reads as 0. The Robolectric resetter clears the engine state between tests.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;

/**
 * Stands in for the native canvas behind SpenInfinityInView, a backend of SpenSurfaceView: the
 * natives that its jobs need answer from an InViewEngine (settings read back, zoom and pan within
 * limits, the page, page drag, replay, capture, strokes drawn and the temporary strokes).
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenInfinityInView")
public class ShadowSpenInfinityInView {
    @Implementation
    protected static long Native_init() {
        return InViewEngine.init();
    }

    @Implementation
    protected static boolean Native_construct(long canvas, Context context, SpenInfinityInView view, SpenHwuiHandler handler) {
        return InViewEngine.construct(canvas, view);
    }

    @Implementation
    protected static long Native_createHwuiFunctor(long canvas) {
        return canvas;
    }

    @Implementation
    protected static void Native_finalizeOnHwuiThread(long canvas, long functor) {
        InViewEngine.release(canvas);
    }

    @Implementation
    protected static void Native_setScreenSize(long canvas, int width, int height) {
        InViewEngine.get(canvas).zoom.setScreenSize(width, height);
    }

    @Implementation
    protected static boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean isUpdate) {
        return InViewEngine.get(canvas).setPageDoc(pageDoc);
    }

    @Implementation
    protected static void Native_setPageDocDrag(long canvas, SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
        InViewEngine.get(canvas).setPageDocDrag(prevPageDoc, nextPageDoc);
    }

    @Implementation
    protected static void Native_loadCachePageDoc(long canvas, int direction) {
        InViewEngine.get(canvas).loadCachePageDoc(direction);
    }

    @Implementation
    protected static ArrayList<Object> Native_command(long canvas, int command, ArrayList<Object> list, int size) {
        return InViewEngine.get(canvas).command(command, list);
    }

    @Implementation
    protected static void Native_enableZoom(long canvas, boolean enable) {
        InViewEngine.get(canvas).zoom.zoomable = enable;
    }

    @Implementation
    protected static boolean Native_isZoomable(long canvas) {
        return InViewEngine.get(canvas).zoom.zoomable;
    }

    @Implementation
    protected static void Native_setZoom(long canvas, float centerX, float centerY, float ratio) {
        InViewEngine.get(canvas).zoom.setZoom(centerX, centerY, ratio);
    }

    @Implementation
    protected static float Native_getZoomRatio(long canvas) {
        return InViewEngine.get(canvas).zoom.ratio;
    }

    @Implementation
    protected static boolean Native_setMaxZoomRatio(long canvas, float ratio) {
        return InViewEngine.get(canvas).zoom.setMaxRatio(ratio);
    }

    @Implementation
    protected static float Native_getMaxZoomRatio(long canvas) {
        return InViewEngine.get(canvas).zoom.maxRatio;
    }

    @Implementation
    protected static boolean Native_setMinZoomRatio(long canvas, float ratio) {
        return InViewEngine.get(canvas).zoom.setMinRatio(ratio);
    }

    @Implementation
    protected static float Native_getMinZoomRatio(long canvas) {
        return InViewEngine.get(canvas).zoom.minRatio;
    }

    @Implementation
    protected static void Native_setPan(long canvas, float x, float y, boolean isUpdate) {
        InViewEngine.get(canvas).zoom.setPan(x, y);
    }

    @Implementation
    protected static void Native_getPan(long canvas, PointF pan) {
        pan.set(InViewEngine.get(canvas).zoom.deltaX, InViewEngine.get(canvas).zoom.deltaY);
    }

    @Implementation
    protected static boolean Native_setPenStyle(long canvas, String name) {
        InViewEngine.get(canvas).pen.name = name;
        return true;
    }

    @Implementation
    protected static String Native_getPenStyle(long canvas) {
        return InViewEngine.get(canvas).pen.name;
    }

    @Implementation
    protected static void Native_setPenColor(long canvas, int color) {
        InViewEngine.get(canvas).pen.color = color;
    }

    @Implementation
    protected static int Native_getPenColor(long canvas) {
        return InViewEngine.get(canvas).pen.color;
    }

    @Implementation
    protected static void Native_setPenSize(long canvas, float size) {
        InViewEngine.get(canvas).pen.size = size;
    }

    @Implementation
    protected static float Native_getPenSize(long canvas) {
        return InViewEngine.get(canvas).pen.size;
    }

    @Implementation
    protected static void Native_enablePenCurve(long canvas, boolean curve) {
        InViewEngine.get(canvas).pen.isCurvable = curve;
    }

    @Implementation
    protected static boolean Native_isPenCurve(long canvas) {
        return InViewEngine.get(canvas).pen.isCurvable;
    }

    @Implementation
    protected static void Native_setAdvancedSetting(long canvas, String value) {
        InViewEngine.get(canvas).pen.advancedSetting = value;
    }

    @Implementation
    protected static String Native_getAdvancedSetting(long canvas) {
        return InViewEngine.get(canvas).pen.advancedSetting;
    }

    @Implementation
    protected static void Native_setEraserType(long canvas, int type) {
        InViewEngine.get(canvas).eraserType = type;
    }

    @Implementation
    protected static int Native_getEraserType(long canvas) {
        return InViewEngine.get(canvas).eraserType;
    }

    @Implementation
    protected static void Native_setShapeLineSize(long canvas, float size) {
        InViewEngine.get(canvas).shape.lineSize = size;
    }

    @Implementation
    protected static float Native_getShapeLineSize(long canvas) {
        return InViewEngine.get(canvas).shape.lineSize;
    }

    @Implementation
    protected static void Native_setShapeLineColor(long canvas, int color) {
        InViewEngine.get(canvas).shape.lineColor = color;
    }

    @Implementation
    protected static int Native_getShapeLineColor(long canvas) {
        return InViewEngine.get(canvas).shape.lineColor;
    }

    @Implementation
    protected static void Native_enableShapeLineStroke(long canvas, boolean enable) {
        InViewEngine.get(canvas).shape.isStroke = enable;
    }

    @Implementation
    protected static boolean Native_isShapeLineStroke(long canvas) {
        return InViewEngine.get(canvas).shape.isStroke;
    }

    @Implementation
    protected static void Native_setShapeFillColor(long canvas, int color) {
        InViewEngine.get(canvas).shape.fillColor = color;
    }

    @Implementation
    protected static int Native_getShapeFillColor(long canvas) {
        return InViewEngine.get(canvas).shape.fillColor;
    }

    @Implementation
    protected static void Native_enableShapeFill(long canvas, boolean enable) {
        InViewEngine.get(canvas).shape.isFillEnabled = enable;
    }

    @Implementation
    protected static boolean Native_isShapeFillEnabled(long canvas) {
        return InViewEngine.get(canvas).shape.isFillEnabled;
    }

    @Implementation
    protected static void Native_setEraserSize(long canvas, float size) {
        InViewEngine.get(canvas).eraserSize = size;
    }

    @Implementation
    protected static float Native_getEraserSize(long canvas) {
        return InViewEngine.get(canvas).eraserSize;
    }

    @Implementation
    protected static void Native_setRemoverType(long canvas, int type) {
        InViewEngine.get(canvas).removerType = type;
    }

    @Implementation
    protected static int Native_getRemoverType(long canvas) {
        return InViewEngine.get(canvas).removerType;
    }

    @Implementation
    protected static void Native_setRemoverSize(long canvas, float size) {
        InViewEngine.get(canvas).removerSize = size;
    }

    @Implementation
    protected static float Native_getRemoverSize(long canvas) {
        return InViewEngine.get(canvas).removerSize;
    }

    @Implementation
    protected static void Native_setSelectionType(long canvas, int type) {
        InViewEngine.get(canvas).selectionType = type;
    }

    @Implementation
    protected static int Native_getSelectionType(long canvas) {
        return InViewEngine.get(canvas).selectionType;
    }

    @Implementation
    protected static void Native_setToolTypeAction(long canvas, int toolType, int action) {
        InViewEngine.get(canvas).actions.put(toolType, action);
    }

    @Implementation
    protected static int Native_getToolTypeAction(long canvas, int toolType) {
        Integer action = InViewEngine.get(canvas).actions.get(toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static boolean Native_onTouch(long canvas, MotionEvent event, int toolType) {
        return InViewEngine.get(canvas).onTouch(event, toolType);
    }

    @Implementation
    protected static void Native_startTemporaryStroke(long canvas) {
        InViewEngine.get(canvas).startTemporaryStroke();
    }

    @Implementation
    protected static void Native_stopTemporaryStroke(long canvas) {
        InViewEngine.get(canvas).temporaryStrokes = null;
    }

    @Implementation
    protected static void Native_getTemporaryStroke(long canvas, ArrayList<SpenObjectStroke> list) {
        InViewEngine.get(canvas).getTemporaryStroke(list);
    }

    @Implementation
    protected static boolean Native_startReplay(long canvas) {
        return InViewEngine.get(canvas).startReplay();
    }

    @Implementation
    protected static boolean Native_stopReplay(long canvas) {
        return InViewEngine.get(canvas).stopReplay();
    }

    @Implementation
    protected static boolean Native_pauseReplay(long canvas) {
        return InViewEngine.get(canvas).pauseReplay();
    }

    @Implementation
    protected static boolean Native_resumeReplay(long canvas) {
        return InViewEngine.get(canvas).resumeReplay();
    }

    @Implementation
    protected static int Native_getReplayState(long canvas) {
        return InViewEngine.get(canvas).replayState;
    }

    @Implementation
    protected static boolean Native_setReplaySpeed(long canvas, int speed) {
        return true;
    }

    @Implementation
    protected static boolean Native_setReplayPosition(long canvas, int position) {
        return InViewEngine.get(canvas).setReplayPosition(position);
    }

    @Resetter
    public static void reset() {
        InViewEngine.reset();
    }
}
