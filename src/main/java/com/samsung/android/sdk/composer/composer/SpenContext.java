/*
 * Bridges an Android view and activity to a native composer context. The constructor creates the
 * native context and writing handles, then pushes screen metrics, layout direction, rotation,
 * accessibility, font, pen and locale settings into them. Nearly every setter forwards to a static
 * native method only while nativeContext is non-zero, so calls made before init or after close are
 * dropped. onConfigurationChanged and onActivityResumed re-push the settings that can change at
 * runtime, and a content observer re-pushes the TalkBack state when its watched setting changes.
 * close releases the native context and the accessibility helper, and clears the view and activity
 * references.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.directpeninput.SemDirectPenInput;
import com.samsung.android.sdk.composer.util.ComposerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SpenContext {
    private static final String TAG = "SpenContext";
    /**
     * Native context handle. 0 means not created or already finalized, and every native-backed
     * setter checks it before crossing into native code.
     */
    private long nativeContext = 0;
    /**
     * Handle returned by Native_writingInit. It is exposed through getWriting and is only zeroed
     * in close.
     */
    private long nativeWriting = 0;
    private View mParent = null;
    private Activity mActivity = null;
    private AccessibilityUtil mAccessibilityUtil = null;
    /**
     * Reflection cache shared by all instances, so getDebugLevel looks up SystemProperties once
     * per process unless an earlier lookup failed.
     */
    private static Class<?> mSystemPropertiesClazz = null;
    private static Method mGetIntMethod = null;
    /**
     * Last pen-hovering value read in setAirViewEnabled. It stays false until that method runs
     * with a live native context.
     */
    private boolean mIsAirViewEnabled = false;
    
    /**
     * Inside this class an unqualified System means this nested holder, not java.lang.System, so
     * Settings.System must stay fully qualified.
     */
    private final static class System {
        private final static String PEN_HOVERING = "pen_hovering";
    }

    public static final int MODE_NONE = 0;
    public static final int MODE_VIEW = 1;
    public static final int MODE_EDIT = 2;
    public static final int MODE_EDIT_WRITING = 6;

    /**
     * These values match View.LAYOUT_DIRECTION_*, which is what Configuration.getLayoutDirection
     * returns and what init passes through unchanged.
     */
    public static final int LAYOUT_DIRECTION_LTR = 0;
    public static final int LAYOUT_DIRECTION_RTL = 1;
    public static final int LAYOUT_DIRECTION_INHERIT = 2;
    public static final int LAYOUT_DIRECTION_LOCALE = 3;

    /**
     * These values match the Surface.ROTATION_* codes returned by Display.getRotation, which init
     * and onConfigurationChanged pass straight to native.
     */
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_90 = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_270 = 3;

    public static final int HOVER_ICON_DEFAULT = 0;
    public static final int HOVER_ICON_UP = 1;
    public static final int HOVER_ICON_DOWN = 2;
    public static final int HOVER_ICON_CURSOR = 3;
    public static final int HOVER_ICON_UP_DOWN_ARROW = 4;
    public static final int HOVER_ICON_4_DIRECTION_ARROW = 5;

    public static final int HOVER_ICON_WRITING_PEN = 6;
    public static final int HOVER_ICON_WRITING_ERASER = 7;
    public static final int HOVER_ICON_WRITING_SELECTION = 8;
    public static final int HOVER_ICON_WRITING_COLORPICKER = 9;

    public static final int HOVER_ICON_WRITING_CONTROL_CURSOR = 10;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_0 = 11;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_1 = 12;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_2 = 13;
    public static final int HOVER_ICON_WRITING_CONTROL_RESIZE_3 = 14;
    public static final int HOVER_ICON_WRITING_CONTROL_MOVE = 15;
    public static final int HOVER_ICON_WRITING_CONTROL_ROTATE = 16;

    public static final int HOVER_ICON_HAND = 17;
    public static final int HOVER_ICON_TOP_LEFT_RESIZE = 18;
    public static final int HOVER_ICON_TOP_RIGHT_RESIZE = 19;

    /**
     * Bound to the looper of the thread that constructs this object, so observer callbacks arrive
     * on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * On any change to the observed setting, re-reads TalkBack through the accessibility helper
     * and forwards it. After close the read yields false and the setter does nothing.
     */
    private final AccessibilityContentObserver mAccessibilityContentResolver = new AccessibilityContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.d(TAG, "AccessibilityContentObserver.onChange: " + uri.toString());
            setTalkBackEnabled(isTalkBackEnabled());
        }
    };

    private final static Method mCanStartDirectPenInput;

    static {
        Method canStartDirectPenInput = null;
        try {
            canStartDirectPenInput = SemDirectPenInput.class.getDeclaredMethod("canStartDirectPenInput", boolean.class);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, e.getMessage());
        }
        mCanStartDirectPenInput = canStartDirectPenInput;
    }

    /**
     * With a null parent nothing native is created and the object stays inert. With a non-null
     * parent, activity must also be non-null, because init reads its application context and
     * content resolver.
     */
    public SpenContext(View parent, Activity activity) {
        mParent = parent;
        mActivity = activity;
        init();
    }

    public long getWriting() {
        return nativeWriting;
    }

    private void init() {
        // The native handle is created first because every set call below is ignored while
        // nativeContext is 0.
        if (mParent != null) {
            // Native_init receives whole-device metrics from the system resources.
            // setLocalScreenSize below then sends the parent view's own resource metrics.
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            nativeContext = Native_init(this, dm.widthPixels, dm.heightPixels, dm.density);
            nativeWriting = Native_writingInit(nativeContext, mActivity.getApplicationContext());

            mAccessibilityUtil = new AccessibilityUtil(mParent.getContext());

            Resources res = mParent.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration config = res.getConfiguration();
            Display display = ((WindowManager)mParent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            setLocalScreenSize(metrics.widthPixels, metrics.heightPixels);
            setRealDimension(metrics.xdpi, metrics.ydpi);
            setDensity(metrics.density, metrics.scaledDensity);
            setLayoutDirection(config.getLayoutDirection());
            setScreenOrientation(display.getRotation());
            setDebugLevel(getDebugLevel());
            setDesktopMode(isDesktopMode());
            setWindowFocus(mParent.hasWindowFocus());
            setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());
            setSystemFontPath(getSystemFontPath());
            setDirectPenInputEnabled();
            setAirViewEnabled();
            setLocaleList();

            // Registered last, after the initial TalkBack value has been pushed, so the observer
            // only delivers later changes.
            mAccessibilityContentResolver.register(mActivity.getContentResolver());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
        // Order matters: the accessibility helper is closed and the native context finalized
        // before the observer is unregistered. A second close finds both guards false and only
        // repeats the null and zero assignments.
        if (mAccessibilityUtil != null) {
            mAccessibilityUtil.close();
            mAccessibilityUtil = null;
        }
        if (nativeContext != 0) {
            Native_finalize(nativeContext);
            nativeContext = 0;
        }

        // This unregister reads mActivity, so it is skipped once the activity has been cleared.
        if (mActivity != null) {
            mAccessibilityContentResolver.unregister(mActivity.getContentResolver());
        }

        nativeWriting = 0;
        mActivity = null;
        mParent = null;
    }

    public void setLocalScreenSize(int w, int h) {
        if (nativeContext != 0) {
            Native_setLocalScreenSize(nativeContext, w, h);
        }
    }

    public void setRealDimension(float xdpi, float ydpi) {
        if (nativeContext != 0) {
            Native_setRealDimension(nativeContext, xdpi, ydpi);
        }
    }

    public void setScreenSize(int w, int h) {
        if (nativeContext != 0) {
            Native_setScreenSize(nativeContext, w, h);
        }
    }

    public void setDensity(float d, float f) {
        if (nativeContext != 0) {
            Native_setDensity(nativeContext, d, f);
        }
    }

    public void setLayoutDirection(int d) {
        if (nativeContext != 0) {
            Native_setLayoutDirection(nativeContext, d);
        }
    }

    public void setMode(int m) {
        if (nativeContext != 0) {
            Native_setMode(nativeContext, m);
        }
    }

    /**
     * Reads the persist.sys.composer.debug system property through the hidden
     * SystemProperties.getInt, with a default of 0. Any reflective failure is swallowed and also
     * yields 0. Because the method is static, it works without a native context.
     */
    public static int getDebugLevel() {
        int debugLevel = 0;
        try {
            if (mSystemPropertiesClazz == null || mGetIntMethod == null) {
                mSystemPropertiesClazz = Class.forName("android.os.SystemProperties");
                mGetIntMethod = mSystemPropertiesClazz.getMethod("getInt", new Class[] { String.class, Integer.TYPE });
            }
            // getInt is static, so invoke ignores the Class object passed as its receiver.
            if (mSystemPropertiesClazz != null && mGetIntMethod != null) {
                debugLevel = ((Integer)mGetIntMethod.invoke(mSystemPropertiesClazz, new Object[] { "persist.sys.composer.debug", 0 })).intValue();
            }
        } catch (Exception e) { }
        return debugLevel;
    }

    public void setDebugLevel(int debugLevel) {
        if (nativeContext != 0) {
            Native_setDebugLevel(nativeContext, debugLevel);
        }
    }

    public void setScreenOrientation(int orientation) {
        if (nativeContext != 0) {
            Native_setScreenOrientation(nativeContext, orientation);
        }
    }

    public void setHighlightText(String text) {
        if (nativeContext != 0) {
            Native_setHighlightText(nativeContext, text);
        }
    }

    public void setSystemFontPath(String s) {
        if (nativeContext != 0) {
            Native_setSystemFontPath(nativeContext, s);
        }
    }

    public void setDesktopMode(boolean b) {
        if (nativeContext != 0) {
            Native_setDesktopMode(nativeContext, b);
        }
    }

    public void setWindowFocus(boolean b) {
        if (nativeContext != 0) {
            Native_setWindowFocus(nativeContext, b);
        }
    }

    private void setTalkBackEnabled(boolean b) {
        if (nativeContext != 0) {
            Native_setTalkBackEnabled(nativeContext, b);
        }
    }

    public void setDoubleTapSelectionEnabled(boolean b) {
        if (nativeContext != 0) {
            Native_setDoubleTapSelectionEnabled(nativeContext, b);
        }
    }

    public void setRippleEffectEnabled(boolean b) {
        if (nativeContext != 0) {
            Native_setRippleEffectEnabled(nativeContext, b);
        }
    }

    public int getMode() {
        // Reports MODE_NONE instead of calling native once the context is gone.
        return (nativeContext != 0) ? Native_getMode(nativeContext) : MODE_NONE;
    }

    /**
     * newConfig itself is not read; values are re-read from the parent's resources instead. Only
     * metrics, direction, rotation and locales are refreshed. Font path, desktop mode and focus
     * keep the values they had at init.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mParent != null) {
            Resources res = mParent.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            Display display = ((WindowManager)mParent.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            setLocalScreenSize(metrics.widthPixels, metrics.heightPixels);
            setRealDimension(metrics.xdpi, metrics.ydpi);
            setDensity(metrics.density, metrics.scaledDensity);
            setLayoutDirection(res.getConfiguration().getLayoutDirection());
            setScreenOrientation(display.getRotation());
            setLocaleList();
        }
    }

    /**
     * Re-pushes settings the user can change while the activity is paused. The activity argument
     * is not read. The guard on mAccessibilityUtil skips everything before an init that had a
     * parent, and everything after close.
     */
    public void onActivityResumed(Activity activity) {
        if (mAccessibilityUtil != null) {
            setTalkBackEnabled(mAccessibilityUtil.isTalkBackEnabled());
            setDebugLevel(getDebugLevel());
            setDirectPenInputEnabled();
            setAirViewEnabled();
        }
    }

    public static boolean isDesktopMode() {
        // The API 24 check runs first, so the Samsung desktop-mode manager is never called on
        // older releases.
        return Build.VERSION.SDK_INT >= 24 && SemDesktopModeManager.isDesktopMode();
    }

    /**
     * Asks Typeface for the current font's path, through a Samsung-specific reflective method on
     * SEM devices or a hidden method otherwise. Any failure is printed and null is returned, which
     * init then forwards to setSystemFontPath.
     */
    private String getSystemFontPath() {
        String fontPath = null;
        try {
            if (ComposerUtil.isSemDevice()) {
                fontPath = (String) Typeface.class.getMethod("semGetFontPathOfCurrentFontStyle", Context.class, int.class).invoke(null, mParent.getContext(), 1);
            } else {
                Class<?> cls = Class.forName("android.graphics.Typeface");
                Method method = cls.getDeclaredMethod("getFontPathFlipFont", Context.class, int.class);
                fontPath = (String)method.invoke(null, mParent.getContext(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fontPath;
    }

    /**
     * Private and not called from Java here. Routes text to the accessibility helper for speech
     * with vibration, and does nothing after close.
     */
    private void onSpeak(String content) {
        Log.d(TAG, "onSpeak content : " + content);
        if (mAccessibilityUtil != null) {
            mAccessibilityUtil.speakWithVibrator(content);
        }
    }

    public void setBackgroundPattern(int pattern) {
        if (nativeContext != 0) {
            Native_setBackgroundPattern(nativeContext, pattern);
        }
    }

    /**
     * Public; like the other setters it does nothing while nativeContext is 0.
     */
    public void setDirectPenInputEnabled() {
        // The early return leaves mParent and the reflective calls untouched when no native
        // context exists.
        if (nativeContext == 0) {
            return;
        }
        try {
            // The probe turns direct pen input on for the parent view, asks the view's direct pen
            // input instance whether input can start, then turns the view's setting off again
            // before the result is sent to native.
            if (mCanStartDirectPenInput != null && mParent != null) {
                mParent.getClass().getMethod("semSetDirectPenInputEnabled", boolean.class).invoke(mParent, true);
                // Access to the cached Method is opened only for this one invoke and closed again
                // right after.
                mCanStartDirectPenInput.setAccessible(true);
                boolean directPenInputEnabled = ((Boolean) mCanStartDirectPenInput.invoke(mParent.getClass().getMethod("semGetDirectPenInputInstance", boolean.class).invoke(mParent, true), true)).booleanValue();
                Log.d(TAG, "directPenInputEnabled=" + directPenInputEnabled);
                mCanStartDirectPenInput.setAccessible(false);
                mParent.getClass().getMethod("semSetDirectPenInputEnabled", boolean.class).invoke(mParent, false);
                Native_setDirectPenInputEnabled(nativeContext, directPenInputEnabled);
            } else {
                // Without the reflected method or a parent, native is told the feature is off.
                Native_setDirectPenInputEnabled(nativeContext, false);
            }
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void setAirViewEnabled() {
        if (nativeContext != 0) {
            // Any non-zero pen_hovering value counts as enabled, and a missing setting reads as 0,
            // meaning disabled. mParent is non-null here because it is set and cleared together
            // with nativeContext.
            mIsAirViewEnabled = (Settings.System.getInt(mParent.getContext().getContentResolver(), System.PEN_HOVERING, 0) != 0);
            Native_setAirViewEnabled(nativeContext, mIsAirViewEnabled);
        }
    }

    /**
     * Returns the cached value from the last setAirViewEnabled run, not a fresh read of the
     * setting.
     */
    public boolean isAirViewEnabled() {
        return mIsAirViewEnabled;
    }

    /**
     * On API 24 and later, sends every default locale as a BCP 47 tag; for example, en-US and
     * ko-KR give a two-item list with count 2. Older releases send only the single default locale
     * with count 1.
     */
    private void setLocaleList() {
        if (nativeContext != 0) {
            ArrayList<String> localeList = new ArrayList<String>();
            int localeCount = 0;
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList list = LocaleList.getDefault();
                for (int i = 0; i < list.size(); i++) {
                    localeList.add(list.get(i).toLanguageTag());
                }
                localeCount = localeList.size();
            } else {
                localeList.add(Locale.getDefault().toLanguageTag());
                localeCount = 1;
            }
            
            Native_setLocaleList(nativeContext, localeList, localeCount);
        }
    }

    /**
     * False before an init that had a parent and after close, because the helper is null then.
     */
    public boolean isTalkBackEnabled() {
        return mAccessibilityUtil != null && mAccessibilityUtil.isTalkBackEnabled();
    }

    /**
     * Every native call after Native_init takes the handle that Native_init returned. These
     * methods are static, so native code reaches this Java object only through the reference
     * passed to Native_init.
     */
    private static native long Native_init(SpenContext spenContext, int screenWidth, int screenHeight, float density);
    private static native long Native_writingInit(long nativeContext, Context context);
    private static native void Native_setLocalScreenSize(long nativeContext, int width, int height);
    private static native void Native_setRealDimension(long nativeContext, float xdpi, float ydpi);
    private static native void Native_setScreenSize(long nativeContext, int width, int height);
    private static native void Native_setDensity(long nativeContext, float density, float scaledDensity);
    private static native void Native_setLayoutDirection(long nativeContext, int layoutDirection);
    private static native void Native_setMode(long nativeContext, int mode);
    private static native void Native_setDebugLevel(long nativeContext, int debugLevel);
    private static native void Native_setScreenOrientation(long nativeContext, int orientation);
    private static native void Native_setDesktopMode(long nativeContext, boolean isDesktopMode);
    private static native void Native_setWindowFocus(long nativeContext, boolean hasWindowFocus);
    private static native void Native_setBackgroundPattern(long nativeContext, int pattern);
    private static native void Native_setHighlightText(long nativeContext, String text);
    private static native void Native_setSystemFontPath(long nativeContext, String fontPath);
    private static native void Native_setTalkBackEnabled(long nativeContext, boolean isTalkBackEnabled);
    private static native void Native_setDoubleTapSelectionEnabled(long nativeContext, boolean isDoubleTapSelectionEnabled);
    private static native void Native_setRippleEffectEnabled(long nativeContext, boolean isRippleEffectEnabled);
    private static native int Native_getMode(long nativeContext);
    private static native void Native_setDirectPenInputEnabled(long nativeContext, boolean isDirectPenInputEnabled);
    private static native void Native_setAirViewEnabled(long nativeContext, boolean isAirViewEnabled);
    private static native void Native_setLocaleList(long nativeContext, ArrayList<String> localeList, int localeCount);
    private static native void Native_setPdfViewEnabled(long nativeContext, boolean isPdfViewEnabled);
    private static native boolean Native_isPdfViewEnabled(long nativeContext);
    private static native void Native_setAGifEnabled(long nativeContext, boolean isAGifEnabled);
    private static native boolean Native_isAGifEnabled(long nativeContext);
    private static native void Native_finalize(long nativeContext);

    public void setPdfViewingEnabled(boolean isEnabled) {
        if (nativeContext != 0) {
            Native_setPdfViewEnabled(nativeContext, isEnabled);
        }
    }
    public boolean isPdfViewingEnabled() {
        // Reports false instead of calling native when no context exists.
        return (nativeContext != 0) ? Native_isPdfViewEnabled(nativeContext) : false;
    }
    public void setAGifEnabled(boolean isEnabled) {
        if (nativeContext != 0) {
            Native_setAGifEnabled(nativeContext, isEnabled);
        }
    }
    public boolean isAGifEnabled() {
        return (nativeContext != 0) ? Native_isAGifEnabled(nativeContext) : false;
    }

    /**
     * Follows the accessibility helper rather than the native handle, so it is false when the view
     * was null at construction and after close.
     */
    public boolean isInitialized() {
        return mAccessibilityUtil != null && mAccessibilityUtil.isInitialized();
    }
}
