/*
 * Keeps one Pen of settings per handle in a static map. native_init_64 hands out handles 1, 2, 3
 * and so on. The getters and setters look the handle up and dereference the result, so a handle
 * not made since the last reset throws NullPointerException. Reset clears the map but keeps the
 * counter, so handle numbers keep rising across tests. The screen resolution and bitmap are
 * ignored. Only attributes 1 and 3 answer true.
 */
package com.samsung.android.sdk.pen.pen.preload;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native airbrush pen behind AirBrushPen (64-bit entry points): each pen object
 * keeps the settings it is given, takes a bitmap and draws nothing. Its size range is 1 to 30 units
 * of a 360-unit screen; its colour carries its alpha and it draws curves.
 */
@Implements(className = "com.samsung.android.sdk.pen.pen.preload.AirBrushPen")
public class ShadowAirBrushPen {
    private static final Map<Long, Pen> sPens = new HashMap<Long, Pen>();
    private static long sLastHandle = 0;

    private static final class Pen {
        float size = 20.0f;
        int color = 0xFF000000;
        boolean curve = true;
        boolean eraser = false;
        String advancedSetting = "";
    }

    @Implementation
    protected static long native_init_64() {
        sPens.put(++sLastHandle, new Pen());
        return sLastHandle;
    }

    @Implementation
    protected static boolean native_construct(long nativePtr) {
        return sPens.containsKey(nativePtr);
    }

    @Implementation
    protected static boolean native_setBitmap(long nativePtr, Bitmap bitmap) {
        return sPens.containsKey(nativePtr);
    }

    @Implementation
    protected static boolean native_setSize(long nativePtr, float size) {
        sPens.get(nativePtr).size = size;
        return true;
    }

    @Implementation
    protected static float native_getSize(long nativePtr) {
        return sPens.get(nativePtr).size;
    }

    @Implementation
    protected static float native_getMinSettingValue(long nativePtr) {
        return 1.0f;
    }

    @Implementation
    protected static float native_getMaxSettingValue(long nativePtr) {
        return 30.0f;
    }

    @Implementation
    protected static boolean native_setColor(long nativePtr, int color) {
        sPens.get(nativePtr).color = color;
        return true;
    }

    @Implementation
    protected static int native_getColor(long nativePtr) {
        return sPens.get(nativePtr).color;
    }

    @Implementation
    protected static boolean native_setCurveEnabled(long nativePtr, boolean curve) {
        sPens.get(nativePtr).curve = curve;
        return true;
    }

    @Implementation
    protected static boolean native_isCurveEnabled(long nativePtr) {
        return sPens.get(nativePtr).curve;
    }

    @Implementation
    protected static boolean native_setEraserEnabled(long nativePtr, boolean eraser) {
        sPens.get(nativePtr).eraser = eraser;
        return true;
    }

    @Implementation
    protected static boolean native_isEraserEnabled(long nativePtr) {
        return sPens.get(nativePtr).eraser;
    }

    @Implementation
    protected static boolean native_setScreenResolution(long nativePtr, int screenWidth, int screenHeight) {
        return true;
    }

    @Implementation
    protected static boolean native_setAdvancedSetting(long nativePtr, String advancedSetting) {
        sPens.get(nativePtr).advancedSetting = advancedSetting;
        return true;
    }

    @Implementation
    protected static String native_getAdvancedSetting(long nativePtr) {
        return sPens.get(nativePtr).advancedSetting;
    }

    @Implementation
    protected static boolean native_getPenAttribute(long nativePtr, int attribute) {
        return attribute == 1 || attribute == 3;
    }

    @Resetter
    public static void reset() {
        sPens.clear();
    }
}
