/*
 * Collects usage events and hands each one to an app-supplied SpenAnalyticsListener after writing
 * it to logcat. A single instance is created lazily by getInstance. Its constructor obtains a
 * native handle and passes both the handle and the instance to Native_construct. Callers register
 * a listener with setListener and then report events through the insertLog overloads, which turn
 * the integer arguments into strings. The constants hold the screen, event and extra codes that
 * callers pass in.
 */
package com.samsung.android.sdk.composer.util;

import android.util.Log;

import com.samsung.android.sdk.composer.SpenAnalyticsListener;

/**
 * @exclude
 */
public class SpenAnalyticsUtil {
    /**
     * insertLog passes any String argument to the listener unchanged, so these codes reach it
     * exactly as written here.
     */
    public static final String EXTRA_OTHERS = "Others";
    public static final String EXTRA_PEN = "Pe";
    public static final String EXTRA_FOUNTAIN_PEN = "Fo";
    public static final String EXTRA_MARKER_PEN = "Hi";
    public static final String EXTRA_PENCIL = "Pc";
    public static final String EXTRA_CALI_PEN = "Ca";
    public static final String EXTRA_CLOSE_BUTTON = "Close button";
    public static final String EXTRA_TOUCH_CANVAS = "Canvas touch";
    public static final String EXTRA_LINE_BY_LINE = "1";
    public static final String EXTRA_TOUCHED_AREA = "2";
    public static final String EXTRA_COLOR_DEFINED = "def";
    public static final String EXTRA_COLOR_CUSTOMIZED = "cus";

    /**
     * This event code and SCREEN_VIEW are Strings, unlike the int codes around them, so they
     * cannot be passed to the int parameters of insertLog and fit only where a String is accepted.
     */
    public static final String EVENT_VIEW_VOICE_RECORDING = "3009";

    public static final int EVENT_EDIT_RECORDING = 4051;
    public static final int EVENT_EDIT_DISCARD_RECORDING = 4052;
    public static final int EVENT_EDIT_PAUSE_START_RECORDING = 4062;
    public static final int EVENT_EDIT_DELETE_RECORDING = 4063;
    public static final int EVENT_EDIT_STOP_RECORDING = 4061;
    public static final int EVENT_EDIT_RESIZE_HANDLER = 4058;

    public static final int EVENT_EDIT_PLAY = 4072;
    public static final int EVENT_EDIT_STOP_PLAYING = 4071;
    public static final int EVENT_EDIT_SEEK = 4074;
    public static final int EVENT_EDIT_DELETE_PLAYING = 4073;

    public static final int EVENT_EDIT_SELECT_ALL_VOICE = 4075;
    public static final int EVENT_EDIT_COPY_VOICE = 4076;
    public static final int EVENT_EDIT_RENAME_VOICE = 4077;

    public static final int EVENT_EDIT_PEN_PEN_SETTINGS_FIRST_WRITING = 9933;
    public static final int EVENT_EDIT_PEN_PEN_SETTINGS_OPEN_AND_CLOSE = 9934;
    public static final int EVENT_EDIT_PEN_ERASER_SETTINGS_OPEN_AND_CLOSE = 9935;
    public static final int EVENT_EDIT_PEN_SELECTION_SETTINGS_OPEN_AND_CLOSE = 9936;
    public static final int EVENT_EDIT_PEN_SELECTION_MODE = 9937;

    public static final int EVENT_EDIT_PEN_SHAPE_OBJECT_TEXTBOX = 9961;
    public static final int EVENT_EDIT_PEN_TEXTBOX = 9962;

    public static final int EVENT_WRITING_PEN_SETTINGS = 4101;
    public static final int EVENT_WRITING_ERASER_SETTINGS = 4102;
    public static final int EVENT_WRITING_SELECTION_MODE = 4103;

    public static final int EVENT_WRITING_UNDO = 4104;
    public static final int EVENT_WRITING_REDO = 4105;
    public static final int EVENT_WRITING_EXPAND_CANVAS = 4106;
    public static final int EVENT_WRITING_ZOOM_IN = 4111;

    public static final int EVENT_WRITING_PEN_SETTING_CLOSE = 4121;
    public static final int EVENT_WRITING_PEN_TYPE = 4122;
    public static final int EVENT_WRITING_PEN_SIZE = 4123;
    public static final int EVENT_WRITING_PEN_COLOR = 4124;
    public static final int EVENT_WRITING_COLOR_PICKER = 4125;

    public static final int EVENT_WRITING_ERASER_SETTING_CLOSE = 4131;
    public static final int EVENT_WRITING_ERASE_AREA = 4132;
    public static final int EVENT_WRITING_ERASER_SIZE = 4133;
    public static final int EVENT_WRITING_ERASE_ALL = 4134;

    public static final int EVENT_WRITING_SELECTION_SETTING_CLOSE = 4141;
    public static final int EVENT_WRITING_LASSO = 4142;
    public static final int EVENT_WRITING_RECTANGLE = 4143;

    public static final int EVENT_WRITING_SELECTION_CUT = 4151;
    public static final int EVENT_WRITING_SELECTION_COPY = 4152;
    public static final int EVENT_WRITING_SELECTION_DELETE = 4153;
    public static final int EVENT_WRITING_SELECTION_MOVE_FRONT = 4154;
    public static final int EVENT_WRITING_SELECTION_MOVE_BACK = 4155;

    /**
     * SCREEN_NONE is 0, which is the value that the insertLog overloads taking two or more
     * arguments turn into a null first argument for the listener.
     */
    public static final int SCREEN_NONE = 0;
    public static final String SCREEN_VIEW = "301";
    public static final int SCREEN_EDIT = 401;
    public static final int SCREEN_WRITING = 411;

    public static final int EXTRA_NONE = 2;
    public static final int EXTRA_EDIT = 1;

    /**
     * Assigned only by getInstance, so once it is created the same instance is returned for the
     * life of the class.
     */
    private static SpenAnalyticsUtil mInstance;

    /**
     * Handle returned by Native_init. A value of 0 means native setup failed and Native_construct
     * was skipped.
     */
    private long mNativeInstance;
    /**
     * Receives every insertLog call. While it is null, events are only written to logcat.
     */
    private SpenAnalyticsListener mListener;
    private static final String TAG = "SpenAnalyticsUtil";
    static {
        mInstance = null;
    }

    /**
     * The order matters: Native_construct needs the handle from Native_init and also receives this
     * instance. A zero handle leaves the object usable only for Java-side logging.
     */
    private SpenAnalyticsUtil() {
        mNativeInstance = 0;
        mListener = null;
        mNativeInstance = Native_init();
        if (mNativeInstance != 0) {
            Native_construct(mNativeInstance, this);
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create one instance and one
     * native handle.
     */
    public static synchronized SpenAnalyticsUtil getInstance() {
        if (SpenAnalyticsUtil.mInstance == null) {
            SpenAnalyticsUtil.mInstance = new SpenAnalyticsUtil();
        }
        return SpenAnalyticsUtil.mInstance;
    }

    public void init() {
    }

    public void setListener(SpenAnalyticsListener listener) {
        mListener = listener;
    }

    /**
     * Forwards the single code as is, so 0 reaches the listener as "0" rather than null, unlike
     * the other overloads.
     */
    public void insertLog(int s) {
        Log.d(TAG, "insertLog s:" + s);
        if (mListener != null) {
            mListener.onInsertLog(String.valueOf(s));
        }
    }

    /**
     * Each of the following overloads logs first, then maps a first argument of 0 to null and
     * turns the second into a string. For example, insertLog(SCREEN_WRITING, EVENT_WRITING_UNDO)
     * calls onInsertLog("411", "4104"), while insertLog(0, 4104) calls onInsertLog(null, "4104").
     */
    public void insertLog(int s, int e) {
        Log.d(TAG, "insertLog s:" + s + " e:" + e);
        if (mListener != null) {
            mListener.onInsertLog(s == 0 ? null : String.valueOf(s), String.valueOf(e));
        }
    }

    /**
     * v reaches the listener as an int, without conversion.
     */
    public void insertLog(int s, int e, int v) {
        Log.d(TAG, "insertLog s:" + s + ", e:" + e + ", v : " + v);
        if (mListener != null) {
            mListener.onInsertLog(s == 0 ? null : String.valueOf(s), String.valueOf(e), v);
        }
    }

    /**
     * d is passed through unchanged, including null, which the log line prints as "null".
     */
    public void insertLog(int s, int e, String d) {
        Log.d(TAG, "insertLog s:" + s + ", e:" + e + ", d:" + d);
        if (mListener != null) {
            mListener.onInsertLog(s == 0 ? null : String.valueOf(s), String.valueOf(e), d);
        }
    }

    /**
     * Combines the two previous variants: d is passed unchanged and v is passed unconverted.
     */
    public void insertLog(int s, int e, String d, int v) {
        Log.d(TAG, "insertLog s:" + s + ", e:" + e + ", d:" + d + ", v : " + v);
        if (mListener != null) {
            mListener.onInsertLog(s == 0 ? null : String.valueOf(s), String.valueOf(e), d, v);
        }
    }

    private static native long Native_init();

    private static native boolean Native_construct(long l, final SpenAnalyticsUtil analyticsUtil);

    private static native void Native_finalize(long l);
}
