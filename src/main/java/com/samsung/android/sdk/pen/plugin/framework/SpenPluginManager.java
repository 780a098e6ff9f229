/*
 * Keeps one fixed, process-wide list of plug-ins, built in the constructor from the preloaded pen
 * names and the recognizer class names, and answers lookups by type or full class name from it.
 * loadPlugin turns a list entry into a live object by reflection. It falls back to NamedPen for a
 * pen class that cannot be found, then calls the optional construct method, onLoad and, for a
 * keyed plug-in, unlock. unloadPlugin is the matching onUnload. Callers reach it only through
 * getInstance.
 */
package com.samsung.android.sdk.pen.plugin.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.pen.preload.ChangeListener;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognizerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed pen and recognizer plug-ins and loads and unloads their objects.
 */
public class SpenPluginManager {
    private static final String TYPE_PEN = "Pen";
    private static final String TYPE_RECOGNIZER = "Recognizer";
    private static final String PRELOAD_PEN = "com.samsung.android.sdk.pen.pen.preload.";

    /**
     * Simple names under PRELOAD_PEN; their order is the order in which getPluginList returns
     * pens.
     */
    private static final String[] PEN_NAMES = {
            "WaterColorBrush", "OilBrush3", "BrushPen", "Pencil3", "Crayon2", "AirBrushPen", "Marker2",
            "FountainPen", "InkPen", "ObliquePen", "Pencil", "Pencil2", "Crayon", "Brush", "ChineseBrush",
            "OilBrush2", "Marker", "MagicPen", "Beautify", "Smudge", "Eraser"
    };
    private static final String[] RECOGNIZER_NAMES = {
            "com.samsung.android.sdk.pen.recognizer.preload.SpenRecognizerPlugin"
    };

    /**
     * Created lazily and guarded by the synchronized getInstance.
     */
    private static SpenPluginManager sInstance;

    /**
     * Filled only in the constructor, pens first, then recognizers.
     */
    private final List<SpenPluginInfo> mPluginList = new ArrayList<SpenPluginInfo>();

    private SpenPluginManager() {
        for (String name : PEN_NAMES) {
            mPluginList.add(new SpenPluginInfo(TYPE_PEN, PRELOAD_PEN + name));
        }
        for (String name : RECOGNIZER_NAMES) {
            mPluginList.add(new SpenPluginInfo(TYPE_RECOGNIZER, name));
        }
    }

    /**
     * The context is not used; the first call creates the instance and every later call returns
     * it.
     */
    public static synchronized SpenPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SpenPluginManager();
        }
        return sInstance;
    }

    /**
     * A new list on every call, so a caller may clear what it was given.
     */
    public List<SpenPluginInfo> getPluginList(String type) {
        List<SpenPluginInfo> list = new ArrayList<SpenPluginInfo>();
        for (SpenPluginInfo info : mPluginList) {
            // Exact, case-sensitive match; a null or unknown type gives an empty list.
            if (info.type.equals(type)) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The plug-in of the full class name, or null.
     */
    public SpenPluginInfo getPluginInfo(String className) {
        for (SpenPluginInfo info : mPluginList) {
            // Linear scan that rebuilds each full name; the first exact match wins.
            if ((info.packageName + "." + info.canonicalClassName).equals(className)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Creates the plug-in's object from its class. A pen whose class the app does not hold gets an
     * object that keeps its settings, while the engine draws it by its name. A plug-in with a
     * private key must accept the given key.
     */
    public Object loadPlugin(Context context, SpenPluginInfo info, String key)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (info == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'info' is null");
        }
        String className = info.packageName + "." + info.canonicalClassName;
        Object plugin;
        try {
            // Needs an accessible no-argument constructor; InstantiationException and
            // IllegalAccessException from it pass to the caller.
            plugin = Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            // Only pens have a fallback; a recognizer whose class cannot be found fails here.
            if (!TYPE_PEN.equals(info.type)) {
                throw e;
            }
            plugin = new NamedPen(context, className);
        }
        // getMethod finds only a public, parameterless construct; NamedPen has none, so it takes
        // the NoSuchMethodException branch.
        try {
            // A plug-in with a native side builds it in construct(), once it exists.
            plugin.getClass().getMethod("construct").invoke(plugin);
        } catch (NoSuchMethodException e) {
            // nothing to construct
        } catch (InvocationTargetException e) {
            // A failure inside construct comes out unchecked, with its own exception as the cause.
            throw new UndeclaredThrowableException(e.getCause());
        }
        // construct has already run, so onLoad and unlock see a constructed plug-in.
        if (plugin instanceof SpenPenInterface) {
            SpenPenInterface pen = (SpenPenInterface) plugin;
            pen.onLoad(context);
            // A failed unlock unloads the pen before throwing, so the caller gets no object and
            // has nothing to unload.
            if (info.hasPrivateKey && !pen.unlock(key)) {
                pen.onUnload();
                throw new IllegalAccessException("E_INVALID_ARG : wrong key for " + className);
            }
        } else if (plugin instanceof SpenRecognizerInterface) {
            SpenRecognizerInterface recognizer = (SpenRecognizerInterface) plugin;
            recognizer.onLoad(context);
            if (info.hasPrivateKey && !recognizer.unlock(key)) {
                recognizer.onUnload();
                throw new IllegalAccessException("E_INVALID_ARG : wrong key for " + className);
            }
        }
        // An object of neither interface comes back as is, without onLoad or unlock.
        return plugin;
    }

    /**
     * Null and objects of neither interface are ignored, since instanceof is false for them.
     */
    public void unloadPlugin(Object plugin) {
        if (plugin instanceof SpenPenInterface) {
            ((SpenPenInterface) plugin).onUnload();
        } else if (plugin instanceof SpenRecognizerInterface) {
            ((SpenRecognizerInterface) plugin).onUnload();
        }
    }

    public String getPrivateKeyHint(SpenPluginInfo info)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        if (!info.hasPrivateKey) {
            return null;
        }
        // Makes a fresh instance, with no construct, onLoad or NamedPen fallback; a class that
        // cannot be found throws ClassNotFoundException.
        Object plugin = Class.forName(info.packageName + "." + info.canonicalClassName).newInstance();
        if (plugin instanceof SpenPenInterface) {
            return ((SpenPenInterface) plugin).getPrivateKeyHint();
        } else if (plugin instanceof SpenRecognizerInterface) {
            return ((SpenRecognizerInterface) plugin).getPrivateKeyHint();
        }
        return null;
    }

    /**
     * A pen known by its name alone: it keeps the settings the app gives it, with defaults scaled
     * to the shorter screen side over 360 units, and leaves the drawing to the engine.
     */
    private static final class NamedPen implements SpenPenInterface {
        /**
         * Reference width: default sizes assume a shorter screen side of 360 units.
         */
        private static final float SCREEN_UNIT = 360.0f;

        private final String mName;
        private final float mMaxSettingValue;
        private int mScreenWidth;
        private float mSize;
        private int mColor;
        private boolean mCurve = true;
        private boolean mEraser = false;
        private String mAdvancedSetting = "";
        private Bitmap mBitmap;

        NamedPen(Context context, String name) {
            mName = name;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Uses the shorter side, so portrait and landscape give the same defaults.
            mScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
            boolean isEraser = name.endsWith("Eraser");
            // The size range is 1 to 100 for an eraser and 1 to 20 for other pens.
            mMaxSettingValue = isEraser ? 100.0f : 20.0f;
            // On a 1080 by 2340 screen this gives 1080 * 5 / 360 = 15 for a pen and 1080 * 20 /
            // 360 = 60 for an eraser.
            mSize = Math.round(mScreenWidth * (isEraser ? 20.0f : 5.0f) / SCREEN_UNIT);
            // getPenAttribute reads mName, which is why mName is set first. Markers, MagicPen and
            // Pencil2 get black with alpha 0x7F, an eraser gets opaque white, and other pens get
            // opaque black.
            mColor = getPenAttribute(1) ? 0x7F000000 : (isEraser ? 0xFFFFFFFF : 0xFF000000);
        }

        @Override
        public void onLoad(Context context) {
        }

        @Override
        public String getPrivateKeyHint() {
            return null;
        }

        @Override
        public boolean unlock(String key) {
            // There is no key to check, so any key unlocks.
            return true;
        }

        @Override
        public void onUnload() {
            // Drops the bitmap reference; the other settings stay.
            mBitmap = null;
        }

        @Override
        public void setProperty(Bundle propertyMap) {
        }

        @Override
        public void getProperty(Bundle propertyMap) {
        }

        @Override
        public long getNativeHandle() {
            // Has no native side, so the handle is 0.
            return 0;
        }

        @Override
        public void draw(MotionEvent event, RectF dirtyRect) {
        }

        @Override
        public void redrawPen(MotionEvent event, RectF dirtyRect) {
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return mBitmap;
        }

        @Override
        public void setReferenceBitmap(Bitmap bitmap) {
        }

        @Override
        public void setDepthMapBitmap(Bitmap bitmap) {
        }

        @Override
        public void setSize(float size) {
            mSize = size;
        }

        @Override
        public float getSize() {
            return mSize;
        }

        @Override
        public float getMinSettingValue() {
            return 1.0f;
        }

        @Override
        public float getMaxSettingValue() {
            return mMaxSettingValue;
        }

        @Override
        public void setColor(int color) {
            mColor = color;
        }

        @Override
        public int getColor() {
            return mColor;
        }

        @Override
        public void setCurveEnabled(boolean curve) {
            mCurve = curve;
        }

        @Override
        public boolean isCurveEnabled() {
            return mCurve;
        }

        @Override
        public void setEraserEnabled(boolean eraser) {
            mEraser = eraser;
        }

        @Override
        public boolean isEraserEnabled() {
            return mEraser;
        }

        @Override
        public void setScreenResolution(int screenWidth, int screenHeight) {
            // Only the shorter side is kept; the size already set is not rescaled.
            mScreenWidth = Math.min(screenWidth, screenHeight);
        }

        @Override
        public void setAdvancedSetting(String advancedSetting) {
            mAdvancedSetting = advancedSetting;
        }

        @Override
        public String getAdvancedSetting() {
            return mAdvancedSetting;
        }

        @Override
        public void showAdvancedSetting(Context context, ChangeListener changeListener, ViewGroup parent) {
        }

        @Override
        public void hideAdvancedSetting() {
        }

        /**
         * The points' bounds widened by half the stroke width.
         */
        @Override
        public RectF getStrokeRect(PointF[] pointListBuffer, float[] pressureListBuffer,
                int[] timeStampBuffer, float strokeWidth, boolean isCurve, String advancedSetting) {
            // Null or no points give an empty rectangle at the origin.
            if (pointListBuffer == null || pointListBuffer.length == 0) {
                return new RectF();
            }
            RectF rect = new RectF(pointListBuffer[0].x, pointListBuffer[0].y,
                    pointListBuffer[0].x, pointListBuffer[0].y);
            for (PointF point : pointListBuffer) {
                rect.union(point.x, point.y);
            }
            // A negative inset widens the box: points (10,10) and (30,20) with width 4 give
            // (8,8)-(32,22). Pressures, timestamps, isCurve and the advanced setting do not affect
            // the result.
            rect.inset(-strokeWidth / 2, -strokeWidth / 2);
            return rect;
        }

        @Override
        public boolean getPenAttribute(int attribute) {
            switch (attribute) {
                case 1:
                    // mName is the full class name; contains("Marker") takes both Marker and
                    // Marker2, while endsWith("Pencil2") leaves out Pencil and Pencil3.
                    return mName.contains("Marker") || mName.endsWith("MagicPen") || mName.endsWith("Pencil2");
                case 3:
                    // Every pen but the eraser and Smudge reports curve drawing.
                    return !mName.endsWith("Eraser") && !mName.endsWith("Smudge");
                // Attribute 4 and all others are false, so every NamedPen reports the advanced
                // setting string as absent.
                default:
                    return false;
            }
        }
    }
}
