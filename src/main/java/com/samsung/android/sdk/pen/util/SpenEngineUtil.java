/*
 * Static helpers for a pen drawing engine, grouped around several unrelated jobs. They convert
 * rectangles between screen space and document space using a pan offset and zoom ratio, widen
 * float rects to covering integer rects, and merge rects. They also probe platform state (a
 * camera-lock system property, camera availability, screen orientation, a hover setting), and call
 * a platform class loaded by name through reflection. Other helpers fill default text styling on a
 * shape, compute the text region of a rotated shape, and map a 1–100 size level to a pen size
 * through a loaded plugin. The only mutable shared state is the lazily cached class reference used
 * by showHermes and dismissHermes.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.spen.libwrapper.MotionEventWrapper;
import com.samsung.android.spen.libwrapper.SettingsSystemWrapper;
import com.samsung.android.spen.libwrapper.SystemPropertiesWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SpenEngineUtil {
    public static final String SPEN_FEEDBACK_HAPTIC = "spen_feedback_haptic"; //$NON-NLS-1$
    public static final String SPEN_FEEDBACK_HAPTIC_PEN_GESTURE = "spen_feedback_haptic_pen_gesture"; //$NON-NLS-1$
    public static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    /**
     * Pen action codes are re-exported from the wrapper so callers can compare MotionEvent actions
     * without depending on the wrapper class directly.
     */
    public static final int ACTION_PEN_DOWN = MotionEventWrapper.ACTION_PEN_DOWN;
    public static final int ACTION_PEN_UP = MotionEventWrapper.ACTION_PEN_UP;
    public static final int ACTION_PEN_MOVE = MotionEventWrapper.ACTION_PEN_MOVE;
    public static final int ACTION_PEN_CANCEL = MotionEventWrapper.ACTION_PEN_CANCEL;
    /**
     * Chosen once by SDK level at class load: 50022 on API 23 and later, 22 below.
     */
    public static final int VIBE_TEXT_SELECTION = (SDK_VERSION >= 23) ? 50022 : 22;

    private static String TAG = "SpenEngineUtil"; //$NON-NLS-1$
    /**
     * Shared by showHermes and dismissHermes; stays null until a Class.forName lookup succeeds, so
     * a failed lookup is retried on the next call rather than remembered.
     */
    private static Class<?> hermesManagerClass = null;

    /**
     * Maps a view-space rect to document space by dividing by the zoom and then adding the offset;
     * e.g. left 200 with zoom 2 and offsetX 50 gives 150. It is the inverse of relativeCoordinate;
     * a zoom of 0 yields infinite values.
     */
    public static void absoluteCoordinate(RectF dstRectF, RectF srcRectF, float displayOffsetX, float displayOffsetY, float displayZoomRatio) {
        dstRectF.left = (srcRectF.left / displayZoomRatio) + displayOffsetX;
        dstRectF.right = (srcRectF.right / displayZoomRatio) + displayOffsetX;
        dstRectF.top = (srcRectF.top / displayZoomRatio) + displayOffsetY;
        dstRectF.bottom = (srcRectF.bottom / displayZoomRatio) + displayOffsetY;
    }

    /**
     * Same mapping as the RectF overload, but the int cast truncates toward zero rather than
     * flooring or ceiling, so 150.7 becomes 150 and -0.5 becomes 0; the result may not fully cover
     * the float rect.
     */
    public static void absoluteCoordinate(Rect dstRect, float left, float top, float right, float bottom, float displayOffsetX,
            float displayOffsetY, float displayZoomRatio) {
        dstRect.left = (int) ((left / displayZoomRatio) + displayOffsetX);
        dstRect.right = (int) ((right / displayZoomRatio) + displayOffsetX);
        dstRect.top = (int) ((top / displayZoomRatio) + displayOffsetY);
        dstRect.bottom = (int) ((bottom / displayZoomRatio) + displayOffsetY);
    }

    /**
     * Inverse of absoluteCoordinate: subtract the offset, then multiply by the zoom; 150 with
     * offsetX 50 and zoom 2 gives 200. Each edge reads only the same edge of src before writing
     * dst, so dst and src may be the same object.
     */
    public static void relativeCoordinate(RectF dstRect, RectF srcRect, float displayOffsetX, float displayOffsetY, float displayZoomRatio) {
        dstRect.left = (srcRect.left - displayOffsetX) * displayZoomRatio;
        dstRect.right = (srcRect.right - displayOffsetX) * displayZoomRatio;
        dstRect.top = (srcRect.top - displayOffsetY) * displayZoomRatio;
        dstRect.bottom = (srcRect.bottom - displayOffsetY) * displayZoomRatio;
    }

    /**
     * Floors left/top and ceils right/bottom so the integer rect always fully covers the float
     * one; e.g. (1.2, 3.7, 5.1, 8.0) becomes (1, 3, 6, 8).
     */
    public static Rect MakeNewExtendRect(RectF src) {
        return new Rect((int) Math.floor(src.left),
                (int) Math.floor(src.top),
                (int) Math.ceil(src.right),
                (int) Math.ceil(src.bottom));
    }

    /**
     * Same covering rounding as MakeNewExtendRect, written into an existing Rect instead of
     * allocating a new one.
     */
    public static void ExtendRectFromRectF(Rect dst, RectF src) {
        dst.left = (int) Math.floor(src.left);
        dst.top = (int) Math.floor(src.top);
        dst.right = (int) Math.ceil(src.right);
        dst.bottom = (int) Math.ceil(src.bottom);
    }

    /**
     * Unlike the RectF overload there is no null check, so rect must be non-null.
     */
    public static void printRect(String tag, String message, Rect rect) {
        Log.d(tag, message + " (" + rect.left + ", " + rect.top + ") (" + rect.right + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                + rect.bottom + ") w = " + rect.width() + " h = " + rect.height()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static void printRect(String tag, String message, RectF rect) {
        if (rect == null) {
            Log.d(tag, message + " null"); //$NON-NLS-1$
        } else {
            Log.d(tag, message + " (" + rect.left + ", " + rect.top + ") (" + rect.right + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
                    + rect.bottom + ") w = " + rect.width() + " h = " + rect.height()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Grows dest in place to the union of both rects. A null argument, or a src whose width or
     * height is zero or negative, leaves dest untouched. An empty dest is replaced by src.
     * Otherwise each edge only widens: dest (0,0,10,10) joined with src (5,-2,20,4) becomes
     * (0,-2,20,10).
     */
    public static void joinRect(RectF dest, RectF src) {
        if (dest == null || src == null || (src.left >= src.right) || (src.top >= src.bottom)) {
            return;
        }
        if ((dest.left >= dest.right) || (dest.top >= dest.bottom)) {
            dest.left = src.left;
            dest.right = src.right;
            dest.top = src.top;
            dest.bottom = src.bottom;
        } else {
            if (src.left < dest.left) {
                dest.left = src.left;
            }
            if (src.top < dest.top) {
                dest.top = src.top;
            }
            if (src.right > dest.right) {
                dest.right = src.right;
            }
            if (src.bottom > dest.bottom) {
                dest.bottom = src.bottom;
            }
        }
    }

    /**
     * Returns false only when the camera-lock property equals "camera_lock.enabled"; a null or
     * other value, or a PlatformException from the wrapper, leaves the default true.
     */
    public static boolean checkMDMCameraLock(Context context) {
        boolean isAllowed = true;
        try {
            SystemPropertiesWrapper systemProperties = SystemPropertiesWrapper.create(context);
            String result = systemProperties.get(new String("persist.sys.camera_lock")); //$NON-NLS-1$
            if (result != null) {
                if ("camera_lock.enabled".equals(result)) { //$NON-NLS-1$
                    isAllowed = false;
                }
            }
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return isAllowed;
    }

    /**
     * Probes the camera by trying to open it: any exception is taken to mean another client holds
     * it, and the method returns true. Camera.open() returns null on devices without a back-facing
     * camera, which yields false.
     */
    public static boolean isCameraInUse() {
        Camera testCamera = null;
        boolean isCameraUsed = false;
        try {
            testCamera = Camera.open();
        } catch (Exception e) {
            isCameraUsed = true;
        } finally {
            if (isCameraUsed && testCamera != null) {
                testCamera.release();
            }
        }

        // A successful open must be released at once so this probe does not itself keep the camera
        // busy; this path returns false.
        if (testCamera != null) {
            testCamera.release();
        }

        return isCameraUsed;
    }

    /**
     * Combines the configuration orientation with the display rotation. In portrait, rotation 0 or
     * 270 gives PORTRAIT and 90 or 180 gives REVERSE_PORTRAIT. In landscape, 0 or 90 gives
     * LANDSCAPE and 180 or 270 gives REVERSE_LANDSCAPE. Any other configuration value returns
     * UNSPECIFIED.
     */
    public static int getScreenOrientation(Context context) {
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return screenOrientation;
    }

    /**
     * Resolves the class by name once, then on each call builds a new instance from the context
     * and invokes its showHermes(String, Rect, int) with a fixed third argument of 1. Every listed
     * reflective failure is printed and swallowed, so the caller gets no signal of failure.
     */
    public static void showHermes(Context context, String url, Rect rect) {
        if (hermesManagerClass == null) {
            try {
                hermesManagerClass = Class.forName("com.samsung.android.hermes.HermesServiceManager"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        Class<?>[] paramType = new Class<?>[1];
        paramType[0] = Context.class;

        try {
            Constructor<?> constructor = hermesManagerClass.getConstructor(paramType);
            constructor.setAccessible(true);
            // Exceptions thrown inside the constructor or the invoked method arrive wrapped in
            // InvocationTargetException.
            Object parameters = constructor.newInstance(context);
            Class<?>[] parameterTypes = new Class<?>[] {String.class, Rect.class,  int.class};
            Method showHermesMethod = hermesManagerClass.getMethod("showHermes", parameterTypes); //$NON-NLS-1$
            // The int 1 is boxed to Integer here, and reflection unboxes it to match the int
            // parameter type.
            Object[] showHermesParameters = new Object[] {url, rect, 1};
            showHermesMethod.invoke(parameters, showHermesParameters);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same lookup pattern as showHermes but calls the no-argument dismissHermes on a
     * fresh instance; it does not reuse the instance that showHermes created.
     */
    public static void dismissHermes(Context context) {
        if (hermesManagerClass == null) {
            try {
                hermesManagerClass = Class.forName("com.samsung.android.hermes.HermesServiceManager"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        Class<?>[] paramType = new Class<?>[1];
        paramType[0] = Context.class;

        try {
            Constructor<?> constructor = hermesManagerClass.getConstructor(paramType);
            constructor.setAccessible(true);
            Object parameters = constructor.newInstance(context);
            Method dismissHermesMethod = hermesManagerClass.getMethod("dismissHermes"); //$NON-NLS-1$
            dismissHermesMethod.invoke(parameters);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a stylus can yield true. Finger and mouse return false explicitly, and any other tool
     * type falls through the switch with the initial false.
     */
    public static boolean isLinkPreviewEnabled(Context context, int toolType) {
        boolean ret = false;
        switch (toolType) {
            case MotionEvent.TOOL_TYPE_STYLUS:
                try {
                    SettingsSystemWrapper settingsSystem = SettingsSystemWrapper.create(context);
                    // PEN_HOVERING is read for the owner user, defaulting to 0 when absent; any
                    // nonzero value counts as enabled.
                    if (settingsSystem.getIntForUser(context.getContentResolver(), SettingsSystemWrapper.PEN_HOVERING, 0,
                            SettingsSystemWrapper.USER_OWNER) == 0) {
                        ret = false;
                    } else {
                        ret = true;
                    }
                    // Below API 24 a second setting must also be nonzero, read with user handle
                    // -3; on API 24 and later the hover setting alone decides.
                    if (ret && SDK_VERSION < 24) {
                        if (settingsSystem.getIntForUser(context.getContentResolver(),
                                "pen_hovering_link_preview", 0, -3) == 0) { //$NON-NLS-1$
                            ret = false;
                        } else {
                            ret = true;
                        }
                    }
                } catch (PlatformException e) {
                    // A failure to create or read the settings wrapper disables the preview rather
                    // than propagating.
                    e.printStackTrace();
                    ret = false;
                }
                break;
            case MotionEvent.TOOL_TYPE_FINGER:
            case MotionEvent.TOOL_TYPE_MOUSE:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Fills in default styling only where the shape has none. Spans and paragraphs are checked
     * independently, so existing spans are kept even when paragraphs are added, and vice versa.
     * Positioned entries cover the whole text range [0, length); a null text gives endPos 0 and
     * zero-length ranges.
     */
    public static void applyTextSetting(SpenObjectShape object, SpenSettingTextInfo info) {
        if (object == null || info == null) {
            return;
        }

        Log.d("Spen", "applyTextSetting()"); //$NON-NLS-1$
        int endPos = 0;
        String text = object.getText();
        if (text != null) {
            endPos = text.length();
        }

        ArrayList<SpenTextSpanBase> span = object.getTextSpan();
        if (span == null) {
            span = new ArrayList<SpenTextSpanBase>();

            SpenFontSizeSpan fsSpan = new SpenFontSizeSpan();
            fsSpan.setPosition(0, endPos);
            fsSpan.setSize(info.size);
            span.add(fsSpan);
            Log.d("Spen", "size = " + info.size); //$NON-NLS-1$ //$NON-NLS-2$

            SpenForegroundColorSpan fcSpan = new SpenForegroundColorSpan();
            fcSpan.setPosition(0, endPos);
            fcSpan.setColor(info.color);
            span.add(fcSpan);
            Log.d("Spen", "color = " + info.color); //$NON-NLS-1$ //$NON-NLS-2$

            // style bit flags: 1 = bold, 2 = italic, 4 = underline
            SpenBoldSpan bsSpan = new SpenBoldSpan();
            bsSpan.setPosition(0, endPos);
            bsSpan.setBoldStyleEnabled((info.style & 1) == 1);
            span.add(bsSpan);
            Log.d("Spen", "bold = " + (bsSpan.isBoldStyleEnabled() == true ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            SpenItalicSpan isSpan = new SpenItalicSpan();
            isSpan.setPosition(0, endPos);
            isSpan.setItalicStyleEnabled((info.style & 2) == 2);
            span.add(isSpan);
            Log.d("Spen", "italic = " + (isSpan.isItalicStyleEnabled() == true ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            SpenUnderlineSpan usSpan = new SpenUnderlineSpan();
            usSpan.setPosition(0, endPos);
            usSpan.setUnderlineStyleEnabled((info.style & 4) == 4);
            span.add(usSpan);
            Log.d("Spen", "underline = " + (usSpan.isUnderlineStyleEnabled() == true ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            SpenFontNameSpan fnSpan = new SpenFontNameSpan();
            fnSpan.setPosition(0, endPos);
            fnSpan.setName(info.font);
            span.add(fnSpan);
            Log.d("Spen", "font = " + info.font); //$NON-NLS-1$ //$NON-NLS-2$

            // The list is handed to the shape only after all six spans are added.
            object.setTextSpan(span);
        }

        ArrayList<SpenTextParagraphBase> paragraph = object.getTextParagraph();
        if (paragraph == null) {
            paragraph = new ArrayList<SpenTextParagraphBase>();

            SpenAlignmentParagraph align = new SpenAlignmentParagraph();
            align.setAlignment(info.align);
            align.setPosition(0, endPos);
            paragraph.add(align);
            Log.d("Spen", "align = " + info.align); //$NON-NLS-1$ //$NON-NLS-2$

            SpenBulletParagraph bullet = new SpenBulletParagraph();
            bullet.setBulletType(info.bulletType);
            paragraph.add(bullet);
            Log.d("Spen", "bullet = " + info.bulletType); //$NON-NLS-1$ //$NON-NLS-2$

            SpenLineSpacingParagraph lineSpacing = new SpenLineSpacingParagraph();
            lineSpacing.setLineSpacingType(info.lineSpacingType);
            lineSpacing.setLineSpacing(info.lineSpacing);
            lineSpacing.setPosition(0, endPos);
            paragraph.add(lineSpacing);
            Log.d("Spen", "lineSpacing = " + info.lineSpacingType); //$NON-NLS-1$ //$NON-NLS-2$

            // Set after the span list, so a shape with neither gets both in this order.
            object.setTextParagraph(paragraph);
        }
    }

    /**
     * Copies the two-element array from getLocationOnScreen into a Point, with index 0 as x and
     * index 1 as y, giving the view's top-left corner in screen pixels.
     */
    public static Point getScreenPointOfView(View view) {
        Point screenPointOfView = new Point();
        int[] screenOffsetOfView = new int[2];
        view.getLocationOnScreen(screenOffsetOfView);
        screenPointOfView.x = screenOffsetOfView[0];
        screenPointOfView.y = screenOffsetOfView[1];
        return screenPointOfView;
    }

    /**
     * Insets the shape rect by its base margins and rotates the two corners about the shape
     * centre. It then un-rotates them about their own midpoint, giving an axis-aligned rect the
     * size of the inset rect, centred where the rotated inset centre lies. Example: rect
     * (0,0,100,50), left margin 10, rotation 180: the corners go to (90,50) and (0,0), the
     * midpoint is (45,25), and un-rotating yields (0,0,90,50).
     */
    public static void getTextRegionRect(SpenObjectShape objectShape, RectF returnRect) {
        float points[] = new float[] {objectShape.getRect().left + objectShape.getLeftBaseMargin(),
                objectShape.getRect().top + objectShape.getTopBaseMargin(),
                objectShape.getRect().right - objectShape.getRightBaseMargin(),
                objectShape.getRect().bottom - objectShape.getBottomBaseMargin()};
        // Get text region with the rotation.
        Matrix matrix = new Matrix();
        matrix.setRotate(objectShape.getRotation(), objectShape.getRect().centerX(), objectShape.getRect().centerY());
        matrix.mapPoints(points);

        // Remove rotation around the center of the rotated text region.
        matrix.reset();
        matrix.setRotate(-objectShape.getRotation(), (points[0] + points[2]) / 2F, (points[1] + points[3]) / 2F);
        matrix.mapPoints(points);

        // The corners are assumed to stay ordered after the round trip, since rotate and un-rotate
        // cancel; returnRect must be non-null and is overwritten.
        returnRect.set(points[0], points[1], points[2], points[3]);
    }

    /**
     * Returns 0 when the plugin manager is missing, the plugin fails to load, or anything throws,
     * including a ClassCastException if the loaded plugin is not a SpenPenInterface. Otherwise the
     * size scales with the display's shorter side.
     */
    public static float convertSizeLevelToSize(Context context, String penName, int sizeLevel) {
        // Get screen resolution
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // The shorter side is used so the result is the same in portrait and landscape.
        int width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        Log.i(TAG, "convertSizeLevelToSize - pen name=" + penName + ", sizelevel=" + sizeLevel + ", width=" + width); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        SpenPluginManager pluginManager = SpenPluginManager.getInstance(context);
        if (pluginManager == null) {
            return 0;
        }
        SpenPluginInfo pluginInfo = pluginManager.getPluginInfo(penName);
        try {
            SpenPenInterface pen = (SpenPenInterface) pluginManager.loadPlugin(context, pluginInfo, ""); //$NON-NLS-1$
            if (pen == null) {
                Log.e(TAG,"Fail - loadPlugin"); //$NON-NLS-1$
                return 0;
            }
            float maxSettingValue = pen.getMaxSettingValue();
            float minSettingValue = pen.getMinSettingValue();
            // The plugin is only needed for its two limits, so it is unloaded before the size is
            // computed.
            pluginManager.unloadPlugin(pen);

            // Limits are scaled by width/360, and Math.round makes them whole numbers; e.g. width
            // 1080, max 36, min 1 gives max 108 and min 3.
            float maxPenSize = Math.round(width * maxSettingValue / 360);
            float minPenSize = Math.round(width * minSettingValue / 360);
            Log.i(TAG, "convertSizeLevelToSize - min=" + minPenSize + "(" + minSettingValue + ")" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            ", max=" + maxPenSize + "(" + maxSettingValue + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            float size = 0;
            // Levels at or below 1 clamp to the minimum and levels at or above 100 clamp to the
            // maximum. In between it interpolates linearly and rounds: with min 3 and max 108,
            // level 50 gives 105*50/100 + 3 = 55.5, which rounds to 56.
            if (sizeLevel <= 1) {
                size = minPenSize;
            } else if (sizeLevel >= 100) {
                size = maxPenSize;
            } else {
                size = Math.round((maxPenSize - minPenSize) * sizeLevel / 100 + minPenSize);
            }
            Log.i(TAG, "convertSizeLevelToSize - size=" + size); //$NON-NLS-1$
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
