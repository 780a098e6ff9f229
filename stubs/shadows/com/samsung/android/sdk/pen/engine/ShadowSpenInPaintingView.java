/*
 * Engines live in a static map keyed by a counter that starts after 0 and is never reset, not even
 * by reset(), so a handle is never reused. Only Native_construct checks for a missing engine and
 * returns false; every other native dereferences the lookup, so an unknown or finalized handle
 * ends in a NullPointerException.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native painting engine behind SpenInPaintingView: each engine keeps the
 * painting, the pen and eraser settings, the tool actions and the blank colour it is given, and
 * captures the page as the painting's background colour when the capture asks for it; it draws no
 * strokes. The zoom and pan are kept within their limits as the direct view's engine keeps them.
 */
@Implements(className = "com.samsung.android.sdk.pen.engine.SpenInPaintingView")
public class ShadowSpenInPaintingView {
    private static final int CAPTURE_BACKGROUND_COLOR = 0x10000000;
    private static final Map<Long, Engine> sEngines = new HashMap<Long, Engine>();
    private static long sLastHandle = 0;

    private static final class Engine {
        SpenInPaintingView view;
        SpenPaintingDoc paintingDoc;
        final EngineZoom zoom = new EngineZoom(this::zoomChanged);
        final SpenSettingPenInfo pen = new SpenSettingPenInfo();
        final SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
        final Map<Integer, Integer> actions = new HashMap<Integer, Integer>();
        /**
         * The blank colour is only stored and read back; capture never uses it.
         */
        int blankColor = 0xFF0D3A4F;

        void zoomChanged() {
            zoom.changed(view, paintingDoc == null ? 0 : paintingDoc.getWidth(),
                    paintingDoc == null ? 0 : paintingDoc.getHeight());
        }
    }

    @Implementation
    protected static long Native_init() {
        sEngines.put(++sLastHandle, new Engine());
        return sLastHandle;
    }

    @Implementation
    protected static boolean Native_construct(long nativeObject, Context context, SpenInPaintingView instance) {
        Engine engine = sEngines.get(nativeObject);
        if (engine == null) {
            return false;
        }
        engine.view = instance;
        return true;
    }

    @Implementation
    protected static void Native_finalize(long nativeObject) {
        sEngines.remove(nativeObject);
    }

    @Implementation
    protected static boolean Native_setPaintingDoc(long nativeObject, SpenPaintingDoc paintingDoc, boolean isUpdate) {
        Engine engine = sEngines.get(nativeObject);
        engine.paintingDoc = paintingDoc;
        // The zoom is told of the change even for a null painting, reporting a page size of 0 by
        // 0; the isUpdate flag is ignored.
        engine.zoomChanged();
        return true;
    }

    @Implementation
    protected static void Native_setScreenSize(long nativeObject, int width, int height) {
        sEngines.get(nativeObject).zoom.setScreenSize(width, height);
    }

    @Implementation
    protected static void Native_enableZoom(long nativeObject, boolean enable) {
        sEngines.get(nativeObject).zoom.zoomable = enable;
    }

    @Implementation
    protected static boolean Native_isZoomable(long nativeObject) {
        return sEngines.get(nativeObject).zoom.zoomable;
    }

    @Implementation
    protected static void Native_setZoom(long nativeObject, float centerX, float centerY, float ratio) {
        sEngines.get(nativeObject).zoom.setZoom(centerX, centerY, ratio);
    }

    @Implementation
    protected static float Native_getZoomRatio(long nativeObject) {
        return sEngines.get(nativeObject).zoom.ratio;
    }

    @Implementation
    protected static boolean Native_setMaxZoomRatio(long nativeObject, float ratio) {
        return sEngines.get(nativeObject).zoom.setMaxRatio(ratio);
    }

    @Implementation
    protected static float Native_getMaxZoomRatio(long nativeObject) {
        return sEngines.get(nativeObject).zoom.maxRatio;
    }

    @Implementation
    protected static boolean Native_setMinZoomRatio(long nativeObject, float ratio) {
        return sEngines.get(nativeObject).zoom.setMinRatio(ratio);
    }

    @Implementation
    protected static float Native_getMinZoomRatio(long nativeObject) {
        return sEngines.get(nativeObject).zoom.minRatio;
    }

    @Implementation
    protected static void Native_setPan(long nativeObject, float x, float y, boolean isUpdate) {
        sEngines.get(nativeObject).zoom.setPan(x, y);
    }

    @Implementation
    protected static void Native_getPan(long nativeObject, PointF point) {
        point.set(sEngines.get(nativeObject).zoom.deltaX, sEngines.get(nativeObject).zoom.deltaY);
    }

    @Implementation
    protected static boolean Native_capturePage(long nativeObject, Bitmap bitmap, int option) {
        SpenPaintingDoc doc = sEngines.get(nativeObject).paintingDoc;
        if (doc == null) {
            return false;
        }
        // Only the background bit of the option is read. Without it the bitmap is cleared to 0,
        // transparent, and no strokes are drawn either way.
        bitmap.eraseColor((option & CAPTURE_BACKGROUND_COLOR) != 0 ? doc.getBackgroundColor() : 0);
        return true;
    }

    @Implementation
    protected static boolean Native_setPenStyle(long nativeObject, String name) {
        sEngines.get(nativeObject).pen.name = name;
        return true;
    }

    @Implementation
    protected static String Native_getPenStyle(long nativeObject) {
        return sEngines.get(nativeObject).pen.name;
    }

    @Implementation
    protected static void Native_setPenColor(long nativeObject, int color) {
        sEngines.get(nativeObject).pen.color = color;
    }

    @Implementation
    protected static int Native_getPenColor(long nativeObject) {
        return sEngines.get(nativeObject).pen.color;
    }

    @Implementation
    protected static void Native_setPenSize(long nativeObject, float size) {
        sEngines.get(nativeObject).pen.size = size;
    }

    @Implementation
    protected static float Native_getPenSize(long nativeObject) {
        return sEngines.get(nativeObject).pen.size;
    }

    @Implementation
    protected static void Native_enablePenCurve(long nativeObject, boolean enable) {
        sEngines.get(nativeObject).pen.isCurvable = enable;
    }

    @Implementation
    protected static boolean Native_isPenCurve(long nativeObject) {
        return sEngines.get(nativeObject).pen.isCurvable;
    }

    @Implementation
    protected static void Native_setAdvancedPenSetting(long nativeObject, String setting) {
        sEngines.get(nativeObject).pen.advancedSetting = setting;
    }

    @Implementation
    protected static String Native_getAdvancedPenSetting(long nativeObject) {
        return sEngines.get(nativeObject).pen.advancedSetting;
    }

    @Implementation
    protected static void Native_setEraserType(long nativeObject, int eraserType) {
        sEngines.get(nativeObject).eraser.type = eraserType;
    }

    @Implementation
    protected static int Native_getEraserType(long nativeObject) {
        return sEngines.get(nativeObject).eraser.type;
    }

    @Implementation
    protected static void Native_setEraserSize(long nativeObject, float size) {
        sEngines.get(nativeObject).eraser.size = size;
    }

    @Implementation
    protected static float Native_getEraserSize(long nativeObject) {
        return sEngines.get(nativeObject).eraser.size;
    }

    @Implementation
    protected static void Native_setToolTypeAction(long nativeObject, int toolType, int action) {
        sEngines.get(nativeObject).actions.put(toolType, action);
    }

    @Implementation
    protected static int Native_getToolTypeAction(long nativeObject, int toolType) {
        Integer action = sEngines.get(nativeObject).actions.get(toolType);
        return action == null ? 0 : action;
    }

    @Implementation
    protected static void Native_setBlankColor(long nativeObject, int color) {
        sEngines.get(nativeObject).blankColor = color;
    }

    @Implementation
    protected static int Native_getBlankColor(long nativeObject) {
        return sEngines.get(nativeObject).blankColor;
    }

    @Resetter
    public static void reset() {
        sEngines.clear();
    }
}
