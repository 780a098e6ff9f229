/*
 * Bridges an Android view and a native GL drawing canvas: surface lifecycle, layout, touch, hover
 * and wheel events are filtered in Java and forwarded to Native_* calls keyed by the handle that
 * Native_init returns and close releases. Pan, zoom and screen geometry are cached in Java fields
 * (mDeltaX, mDeltaY, mRatio, mScreenStartX and the sizes derived from them); onZoom stores new
 * values, and deltaZoomSizeChanged derives the rest and pushes it to the scroll bar, gesture
 * detector and haptics. A current page plus optional previous and next pages back page turns and
 * drag animations, while a single selection control, the zoom pad, stroke-frame capture and shape
 * recognition each take over part of the touch path while active. Call order matters: onLayout
 * before geometry means anything, setPageDoc before captures because page size comes from it, and
 * closeControl or stopReplay before close releases the handle.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings facade over a native canvas handle; every public method checks nativeCanvas first and,
 * when it is 0, does nothing or returns 0, false or null instead of calling native code.
 *
 * Java front for a native GL canvas held as an opaque handle in nativeCanvas. Every Native_ call
 * takes that handle first, and most public methods return early while it is 0, so calls made
 * before construction or after release are silently dropped.
 */
class SpenGLInView implements SpenInViewInterface {
    /**
     * Redraws and refreshes the zoom pad after setPageDoc has handed a page to the native canvas;
     * posting the work means the redraw runs after setPageDoc returns. The view is held through a
     * WeakReference, so a message still queued after the view has been collected does nothing.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        SetPageDocHandler(SpenGLInView sf) {
            mSpenView = new WeakReference<>(sf);
        }

        /**
         * The message content is ignored; both setPageDoc overloads send an empty message 0, and
         * every message triggers the same redraw followed by updateNotepad.
         */
        public void handleMessage(Message msg) {
            SpenGLInView sf = mSpenView.get();
            if (sf != null) {
                Log.d(TAG, "SetPageDocHandler");
                sf.onUpdateCanvas();
                sf.updateNotepad();
            }
        }
    }

    /**
     * Registered by setPenDetachmentListener and unregistered in close; each received broadcast
     * becomes one onDetached call carrying the boolean extra penInsert, which reads as false when
     * the extra is missing.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean mode = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + mode);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(mode);
            }
        }
    }

    /**
     * Capture flags are single bits that combine by OR: CAPTURE_FOREGROUND_ALL is CAPTURE_IMAGE |
     * CAPTURE_TEXTBOX | CAPTURE_STROKE (256 + 16 + 1 = 273), and CAPTURE_ALL adds
     * CAPTURE_BACKGROUND_COLOR and CAPTURE_BACKGROUND_IMAGE (268435456 + 16777216 + 273 =
     * 285212945). capturePage(float, int) substitutes that CAPTURE_ALL value when given 0.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_TEXTBOX = 16;

    /**
     * Command codes for Native_command. The call sites pass bare literals equal to these values
     * (10 display info, 1 stretch, 2 crop, 11 blank-color capture, 9 page capture, 6 transparent
     * capture, 14 background capture, 12 drag shadow, 13 crop rect), so editing a constant here
     * does not change any call.
     */
    private static final int NATIVE_COMMAND_CAPTUREONBG = 14;
    private static final int NATIVE_COMMAND_CAPTUREPAGE = 9;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT = 6;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR = 11;
    private static final int NATIVE_COMMAND_CROP = 2;
    private static final int NATIVE_COMMAND_CROP_RECT = 13;
    private static final int NATIVE_COMMAND_PENBUTTON_SELECTION_ENABLE = 5;
    private static final int NATIVE_COMMAND_SET_DRAG_SHADOW = 12;
    private static final int NATIVE_COMMAND_SET_LOCALE = 8;
    private static final int NATIVE_COMMAND_STRETCH = 1;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO = 3;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2 = 10;

    /**
     * Direction and type values for the animated setPageDoc; setPageDocDrag logs direction 0 as
     * left and 1 as right, and refuses direction 2 when adding a page.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;

    /**
     * getReplayState returns REPLAY_STATE_STOPPED when no native canvas exists; close,
     * updateScreen and both setPageDocDrag overloads compare against that value to decide whether
     * a replay must be stopped or a redraw skipped.
     */
    public static final int REPLAY_STATE_STOPPED = 0;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_PAUSED = 2;

    private static final String TAG = "SpenGLInView";
    /**
     * True only on eng builds; onTouchEvent then emits printTrace sections for every event it
     * passes to the native canvas.
     */
    private static final boolean DBG = "eng".equals(android.os.Build.TYPE);
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Opaque handle from Native_init; 0 means not yet constructed or already released by close.
     * Nearly every method returns early on 0, and work posted for later rechecks it because close
     * may run in between.
     */
    private long nativeCanvas = 0;

    /**
     * The one selection control currently shown. setControl closes any previous control before
     * replacing it; closeControl only asks the control to close, and it is
     * BaseControlListener.onClosed that detaches the view and sets this field to null.
     */
    private SpenControlBase mControl;
    /**
     * Image fade animation; while it works, onUpdateCanvas lets it draw instead of a plain redraw,
     * and setPageDoc and touch downs are refused.
     */
    private SpenGLImageAnimation mImageAnimation;
    /**
     * Zoom pad view. While enabled it owns touch input (onTouchEvent returns at once), keeps its
     * own vertical screen start, and receives tool, pen, eraser and remover settings mirrored from
     * this view.
     */
    private SpenNotePad mNotePad = null;
    /*
    * For HapticSound
    * */
    private SpenHapticSound mSpenHapticSound = null;
    /**
     * Animated zoom used by double tap; while it runs, onTouchEvent only feeds the gesture
     * detector.
     */
    private SpenZoomAnimation mSpenZoomAnimation = null;
    /**
     * Active take or retake session; non-null stops startZoomPad, and setPageDoc, page drags and
     * updateUndo cancel it.
     */
    private SpenStrokeFrame mStrokeFrame;
    /**
     * Reusable delayed runnables for onVisibleUpdated; scheduling one direction removes any
     * pending run of the other, so the latest visibility request wins.
     */
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private ContextMenu mContextMenu = null;
    /**
     * the bitmap width of screen view
     */
    private int mBitmapWidth = 0;
    /**
     * the bitmap height of screen view
     */
    private int mBitmapHeight = 0;
    /**
     * View size from onLayout; 0 until the first non-empty layout, and captureCurrentView refuses
     * to run while either is 0.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Top-left of the page image inside the view, centering a page smaller than the view: half the
     * gap between view size and visible page size. Added to or subtracted from event coordinates
     * to switch between view space and canvas space.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size after zoom and, when stretched, stretch ratio; compared with mScreenWidth to
     * decide whether the page fits horizontally for page dragging and double-tap zoom.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Visible part of the scaled page: the smaller of the scaled page size and the view size on
     * each axis.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    /**
     * Set on each layout change; onHoverHyperText swaps display width and height when it holds a
     * landscape value.
     */
    private int mScreenOrientation;
    private Context mContext = null;
    private Resources mSdkResources = null;
    /**
     * Current, previous and next pages; the neighbors are only set by setPageDocDrag and feed the
     * page-drag animation, which rotates all three when a drag finishes.
     */
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    /**
     * One bitmap per page layer while the zoom pad runs; startZoomPad fills it and stopZoomPad
     * recycles and clears it.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;

    /**
     * Last opacity state reported to the background color listener: true when the page background
     * alpha is 0xFF or the page has a background image. Starting at true means a first transparent
     * page is reported at once, an opaque one is not.
     */
    private boolean mMagicPenEnabled = true;

    /**
     * Told by onSelectObject before a control is built; returning false from onCreated suppresses
     * the control while the selection counts as handled.
     */
    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    /**
     * Receives the picked color after onColorPickerChanged has blended it with any text-control
     * pixel.
     */
    private SpenColorPickerListener mColorPickerListener = null;
    /**
     * Setting either draw listener also switches the matching native pre-draw or post-draw pass on
     * or off.
     */
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    /**
     * Consulted for smart-scale flicks only when no page, image or drag animation runs.
     */
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    /**
     * Told when a page-turn animation ends, from the runnable that onPageAnimationEnd posts.
     */
    private SpenPageEffectListener mPageEffectListener = null;
    // ////////////////////////////////////////////////////////////
    // HyperText
    // ////////////////////////////////////////////////////////////
    private SpenHyperTextListener mHyperTextListener = null;
    /**
     * Receives long presses that pass the stroke-length test in OnGestureListener.onLongPress.
     */
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    /**
     * Replay progress and completion; the layered listener also receives the layer id.
     */
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    /**
     * Internal listener handed to every SpenStrokeFrame; it updates page and container state, then
     * forwards to mUpdateStrokeFrameListener, the caller's listener set by takeStrokeFrame.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    /**
     * Runs before native touch handling and can consume the event; the zoom pad consults it too
     * through onPreTouch.
     */
    private SpenTouchListener mPreTouchListener = null;
    /**
     * Told about every pan or zoom that passes through onZoom.
     */
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    /**
     * Required by both setPageDocDrag overloads, which return false without it.
     */
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    /**
     * Ignores the angle it is given and reads the display rotation instead, so it can also be
     * called directly with 0 to push the current rotation to native code.
     */
    private OrientationEventListener mOrientationListener = null;

    /**
     * Pen settings cache; setPenSettingInfo writes into it and getPenSettingInfo refreshes it from
     * native code before building a new SpenSettingPenInfo from it.
     */
    private SpenSettingPenInfo mPenInfo;

    /**
     * Receives the page held in mPageDoc when onPageDocCompleted runs; set without a canvas check.
     */
    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    /**
     * Default text settings used when no text control is active; created on demand in
     * onSelectObject and replaced in setTextSettingInfo, which keeps the caller's object itself.
     */
    private SpenSettingTextInfo mTextSettingInfo = null;

    /**
     * The caller's list from setHighlight, kept by reference and resent by index on every zoom;
     * clearHighlight sets it to null.
     */
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    /**
     * Last list passed to onSelectObject, compared with a new list so a repeated selection with
     * eventType 0 does not rebuild the control.
     */
    ArrayList<SpenObjectBase> mSelectObjectList = null;

    private DetachReceiver mDetachReceiver = null;

    /**
     * Fed canvas-space events (shifted by the screen start first); supplies single tap, long
     * press, fling and double tap.
     */
    private GestureDetector mGestureDetector = null;
    // resource for smart scaling
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    // resource for scroll-bar
    private SpenScrollBar mScroll = null;
    /**
     * Animates dragging between mPrevPageDoc, mPageDoc and mNextPageDoc; while it works,
     * onUpdateCanvas lets it draw and the touch-up is withheld from native code.
     */
    private SpenGLPageDragHandler mPageDragHandler = null;
    /* for ToolTip */
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    /**
     * Supplies pointer drawables for each tool; they reach the hover pointer only while mIsToolTip
     * is true.
     */
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    /**
     * Dwell time before a hyperlink preview appears; onHoverHyperText uses the literal 300L for
     * the same check.
     */
    private final int HOVER_INTERVAL = 300;
    /**
     * Time the hover first reached a new link span, or -1 when no dwell is in progress.
     */
    private long mHoverEnterTime = -1;
    // Hover HyperText
    private SpenHyperTextSpan mHoverSpan = null;

    /**
     * Character-layout helper created on demand; onHoverEvent and onTextCueButtonDown finalize it
     * and set it back to null.
     */
    private SpenTextMeasure mTextMeasure = null;
    /**
     * When true, onTouchEvent drops the rest of the gesture after the text-cue and control
     * handlers. It starts true, so events before the first accepted down are dropped; it is
     * recomputed at each down and hover enter.
     */
    private boolean mIsSkipTouch = true;
    // - Primitive type
    private boolean mIsLongPressEnable = true;
    /**
     * Time spent handling the previous event that reached the post-touch step; added to the
     * lateness allowance of the next down (600 ms) and hover enter (100 ms).
     */
    private long mTouchProcessingTime = 0;
    /**
     * Pan in page coordinates and zoom ratio as last reported through onZoom; every conversion
     * between view and page space in this class uses them.
     */
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    /**
     * Largest allowed pan, clamped at 0 when the scaled page fits; computed in
     * getVariableForOnUpdateCanvas.
     */
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;

    /**
     * Holds the blank color painted around the page (default 0xFF0D3A4F); getBlankColor reads it
     * back, and surfaceCreated and the page-drag handler use it.
     */
    private Paint mBlackPaint = null;
    /**
     * Path of the current pen or eraser gesture, measured on long press so that a drawn stroke is
     * not taken for a long press.
     */
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    /**
     * Tracks setDottedLineEnabled so zooms only resend dotted lines while enabled.
     */
    private boolean mDottedLineEnable = false;
    /**
     * Set by setDoubleTapZoomable; when false a double tap does nothing.
     */
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    /**
     * True from setControl until the end of the gesture that selected the control; meanwhile
     * onTouchControl hands events to the control.
     */
    private boolean mIsControlSelect = false;
    /**
     * View of screen
     */
    private View mView = null;
    /**
     * Parent into which the scroll bar, selection control and zoom pad are added; without it
     * startZoomPad does nothing and controls are not attached.
     */
    private ViewGroup mParentLayout = null;
    /**
     * Which child of a stroke frame container is shown; starts as 1, is replaced by 0 or 1
     * whenever a frame completes, and is passed to the next take or retake.
     */
    private int mStrokeFrameType = STROKE_FRAME_TAKE;
    /**
     * Cancelled before each new message so repeated remover warnings replace one another.
     */
    private Toast mRemoverToastMessage = null;

    // Stretch
    private boolean mIsStretch = false;
    /**
     * Stretch target size and its ratios to the page size; the ratios stay 1 unless stretching
     * with a non-zero page size.
     */
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1;
    private float mStretchYRatio = 1;

    // DragShadow
    private boolean mInitDragShadowBitmap = true;

    // DisplayInfo
    private DisplayInfo mDisplayInfo = null;
    /**
     * Display size in pixels and density, sent to native code by construct and used for hyperlink
     * preview clipping and the text more-button hit area.
     */
    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * True during a pen gesture (actions 2 or 8) recorded by onTouchLongPressSkip;
     * setPenSettingInfo is ignored and setToolTypeAction cancels the stroke while it is set.
     */
    private boolean mIsStrokeDrawing = false;
    /**
     * True during an eraser gesture (actions 3 or 4); setToolTypeAction and setEraserSettingInfo
     * are ignored while it is set.
     */
    private boolean mIsEraserDrawing = false;
    /**
     * Longest gesture path, in pixels, that still counts as a long press; construct multiplies it
     * by density, so 15 becomes 30 at density 2.
     */
    private float MIN_STROKE_LENGTH = 15;
    /**
     * Passed to text and shape controls; defaults to true when the CSC feature cannot be read.
     */
    private boolean mDisableDoubleTapTextSelection = true;
    /**
     * True while the current event's tool action is 7; passed to controls to decide whether the
     * soft keyboard may show.
     */
    private boolean mIsTouchPre = false;

    /**
     * When false, setPageDoc does not register the pen sound solution.
     */
    private boolean mEnableHapticSound = true;

    /**
     * True between startTemporaryStroke and stopTemporaryStroke; page changes and startZoomPad
     * stop the temporary stroke first.
     */
    private boolean mIsTemporaryStroking = false;
    /**
     * Delay between pen-up and recognition; onTouchRecognition schedules with the literal 600.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    /**
     * Pending recognition timer; each action-8 down cancels it, so strokes made within 600 ms of
     * each other are recognized together.
     */
    private Timer mShapeRecognitionTimer = null;
    /**
     * Animates recognized shapes from temporary strokes; its callbacks go to OnMorphingAnimation.
     */
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    /**
     * Set by setAutoRecognition; gates feeding action-2 touches to mAutoRecognizer.
     */
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    /**
     * True while the auto recognizer's morph animation runs; touch downs are skipped meanwhile.
     */
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    /**
     * When set, onRecognized reports the count to it and returns false.
     */
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    /**
     * Offscreen surface for the pre and post draw listeners; createSurfaceTexture builds it on a
     * GL texture id, sized to the view.
     */
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;

    /**
     * Gates touch page drags and button page moves; setPageDocDrag sets it true at once when there
     * are no neighbor pages and false while neighbor caches are built.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.f;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that built this
     * view, so delayed visibility updates run there.
     */
    private final Handler mTextUpdateHandler = new Handler();

    /**
     * Chooses whether the mouse wheel zooms or pans in onGenericMotionEvent.
     */
    private boolean mMouseWheelZoomEnabled = false;
    /**
     * Set when a text more button is hit on down; the rest of that gesture is then consumed by
     * onTextCueButtonDown.
     */
    private boolean mIsTextCueButtonDown = false;

    /**
     * Redraws the canvas on the handler's thread; holds the view weakly like SetPageDocHandler.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView view) {
            mSpenView = new WeakReference<SpenGLInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenGLInView spenView = mSpenView.get();
            if (spenView != null) {
                spenView.onUpdateCanvas();
            }
        }
    }

    /**
     * Used by onPageAnimationEnd to run end-of-turn work on this handler's thread; close sets it
     * to null, after which that work is no longer posted.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Values of the STROKE_FRAME extra data: 1 marks a container not yet in the page (a fresh
     * take), 2 one already appended. The code writes the key string and the literals 1 and 2
     * directly.
     */
    private static final int STROKE_FRAME_TAKE = 1;
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";

    /**
     * Mouse-wheel zoom and pan steps; onGenericMotionEvent uses the literals 0.05f and 5.
     */
    private final float ZOOM_RATIO_STEP = 0.05f;
    private final float PAN_SCROLL_STEP = 5.0f;

    /**
     * Button state of the previous hover event; the pointer icon changes only when the state
     * differs.
     */
    private int mPrevHoverButtonState = 0;

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    /**
     * Native_init must run before construct, which throws when the handle is 0. The CSC read
     * decides whether controls disable double-tap text selection, falling back to true on
     * PlatformException.
     */
    public SpenGLInView(Context context, View view) {
        mContext = context;
        mView = view;

        try {
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context).getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        nativeCanvas = Native_init();
        construct();
    }


    /**
     * Fades morphing frames: the alpha starts at 200 and drops by 50 per update with a floor of
     * 50, so frames draw at 200, 150, 100, 50, 50 and so on. onFinish restores 200 for the next
     * animation.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener{
        private int mAlpha = 200;

        public void onUpdate(ArrayList<SpenObjectBase> recognizedObject,
                             ArrayList<SpenObjectBase> unrecognizedObject) {
            drawTemporaryObject(recognizedObject, unrecognizedObject, mAlpha);

            mAlpha -=50;

            if( mAlpha < 50 ) {
                mAlpha = 50;
            }
        }

        /**
         * Redraws, ends the temporary stroke and cancels the native stroke, leaving only the
         * committed result drawn.
         */
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    /**
     * Builds the Java helpers around a live native canvas. Both guards throw before native code is
     * touched; Native_construct receives this instance and must succeed before display info is
     * sent. MIN_STROKE_LENGTH is multiplied by density here, and construct runs only from the
     * constructor, so the scale is applied once.
     */
    private void construct() {
        Log.d("SpenGLInView", "construct() - nativeCanvas = " + nativeCanvas);
        if (nativeCanvas == 0) {
            SpenError.ThrowUncheckedException(8,
                    " : nativeCanvas must not be null");
            return;      // Must not occur
        }

        if (mContext == null) {
            SpenError.ThrowUncheckedException(8,
                    " : context must not be null");
            return;      // Must not occur
        }

        // Resources of the pen SDK package, used for the remover toast text and the drag shadow;
        // on NameNotFoundException it stays null and those lookups return null.
        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            mSdkResources = mPackageManager.getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        // On failure the error code recorded by SpenError becomes an unchecked exception.
        if (!Native_construct(nativeCanvas, mContext, this)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        // Everything density-related is skipped when metrics are missing, including the
        // smart-scale detector, which then stays null.
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            if (mDisplayInfo == null) {
                mDisplayInfo = new DisplayInfo();
            }

            MIN_STROKE_LENGTH *= mDisplayMetrics.density;

            mDisplayInfo.width = mDisplayMetrics.widthPixels;
            mDisplayInfo.height = mDisplayMetrics.heightPixels;
            mDisplayInfo.density = mDisplayMetrics.density;

            Native_setDensity(nativeCanvas, mDisplayMetrics.density);

            // Sends DisplayInfo through command 10; unlike the other commands, the last argument
            // here is 0 rather than the list size.
            ArrayList<Object> objectList = new ArrayList<Object>();
            objectList.add(mDisplayInfo);

            // Hands the display info to the native canvas
            Native_command(nativeCanvas, 10,
                    objectList, 0);

            // Gets the dpi so its gesture thresholds follow the screen density.
            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext,
                    mDisplayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }

        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xFF0D3A4F);

        // The drag handler paints the blank area with the same paint object, which setBlankColor
        // updates.
        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);
        mZoomPadLayer = new ArrayList<Bitmap>();
        mToolTip = new SpenToolTip(mContext);
        mSelectObjectList = new ArrayList<SpenObjectBase>();
        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());
        mRemoverToastMessage = new Toast(mContext);
        mSpenHapticSound = new SpenHapticSound(mContext);

        mThisStrokeFrameListener = new SpenStrokeFrameListener() {

            // Marker 1 means the container is not in the page yet, so it is appended; it is then
            // marked 2 so later retakes do not append it again. frameType 0 shows child 0 and
            // hides child 1, frameType 1 does the reverse, and both are remembered in
            // mStrokeFrameType; any other value leaves visibility and the remembered type
            // unchanged.
            public void onCompleted(int frameType, SpenObjectContainer object) {
                mStrokeFrame = null;

                if(object.getExtraDataInt("STROKE_FRAME") == 1){
                    mPageDoc.appendObject(object);
                }
                object.setVisibility(true);
                object.setExtraDataInt("STROKE_FRAME", 2);

                if (frameType == 0) {
                    object.getObject(0).setVisibility(true);
                    object.getObject(1).setVisibility(false);
                    mStrokeFrameType = frameType;
                } else if (frameType == 1) {
                    object.getObject(1).setVisibility(true);
                    object.getObject(0).setVisibility(false);
                    mStrokeFrameType = frameType;
                }

                update();

                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCompleted(frameType, object);
                }
            }

            // Bit 0 of state decides whether the container is shown again: with state 34 (binary
            // 100010) bit 0 is clear and a non-null container becomes visible, with 33 (100001) it
            // stays as it is. The caller's listener is told in both cases.
            public void onCanceled(int state, SpenObjectContainer object) {
                mStrokeFrame = null;

                if (((state & 1) == 0) && (object != null)) {
                    object.setVisibility(true);
                    update();
                }

                if (mUpdateStrokeFrameListener != null) {
                    mUpdateStrokeFrameListener.onCanceled(state, object);
                }
            }
        };

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();

        mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mMorphingAnimationHandler = new SpenMorphingAnimationHandler(mContext, new OnMorphingAnimation());

        // Each callback reads the display rotation rather than the angle; the direct call with 0
        // right after pushes the initial rotation, and onVisibilityChanged enables the listener
        // only while the view is visible.
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.d("TEST","onOrientationChanged");
                if (nativeCanvas != 0) {
                    Display display = ((WindowManager)mContext.
                            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Native_setScreenOrientation(nativeCanvas, display.getRotation());
                }
            }
        };
        mOrientationListener.onOrientationChanged(0);

        // Drives temporary drawing during auto recognition: onStartAnimation enters
        // temporary-stroke mode and blocks touch through mIsMorphing, onUpdate draws recognized
        // objects at alpha 255, onFinish undoes both.
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener(){
            public void onStartAnimation() {
                update();
                startTemporaryStroke();
                mIsMorphing = true;
            }

            public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                drawTemporaryObject(recognizedObject, new ArrayList<SpenObjectBase>(), 255);
            }

            // Same cleanup as OnMorphingAnimation.onFinish, plus releasing the touch block.
            public void onFinish() {
                update();
                stopTemporaryStroke();
                cancelStroke();
                mIsMorphing = false;
            }

            // Returns false when an external AutoRecognitionListener exists and has been given the
            // count, true otherwise.
            public boolean onRecognized(int count) {
                boolean ret = true;

                if (mAutoReconitionListener != null) {
                    mAutoReconitionListener.onRecognized(count);
                    ret = false;
                }

                return ret;
            }
        };
    }

    /**
     * The blank color reaches native code before the surface does, so the first frame already uses
     * it; returns false without a canvas.
     */
    @Override
    public boolean surfaceCreated(Surface surface) {
        if (nativeCanvas == 0) {
            return false;
        }
        Native_setBlankColor(nativeCanvas, mBlackPaint.getColor());
        return Native_surfaceCreated(nativeCanvas, surface);
    }

    @Override
    public void surfaceDestroyed() {
        if (nativeCanvas != 0) {
            Native_surfaceDestroyed(nativeCanvas);
        }
    }

    /**
     * Re-sends the display rotation before forwarding the new size, since a surface change can
     * follow a rotation.
     */
    @Override
    public boolean surfaceChanged(Surface surface, int width, int height) {
        if (nativeCanvas != 0) {
            mOrientationListener.onOrientationChanged(0);
            return Native_surfaceChanged(nativeCanvas, surface, width, height);
        }
        return false;
    }

    /**
     * Releases everything in dependency order. The receiver goes first; closeControl and
     * stopReplay run while the handle is still valid, since both return early once it is 0;
     * Native_finalize then drops the native canvas and the handle becomes 0; after that, Java
     * helpers are closed and every listener and reference is cleared, so later calls on this
     * object become no-ops.
     */
    @Override
    @TargetApi(16)
    public void close() {
        if (mContext != null) {
            if (mDetachReceiver != null) {
                mContext.unregisterReceiver(mDetachReceiver);
                mDetachReceiver = null;
            }
        }

        closeControl();

        if ((nativeCanvas != 0) && (getReplayState() != 0)) {
            stopReplay();
        }
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (nativeCanvas != 0) {
            Native_finalize(nativeCanvas);
            nativeCanvas = 0;
        }

        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        if (mScroll != null) {
            if ((mScroll.getParent() != null) && (mParentLayout != null)) {
                mParentLayout.removeView(mScroll);
            }

            mScroll.close();
            mScroll = null;
        }

        mHoverPointer = null;

        if (mPageDragHandler != null) {
            mPageDragHandler.close();
            mPageDragHandler = null;
        }

        if (mGestureDetector != null) {
            mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }

        if (mRemoverToastMessage != null) {
            mRemoverToastMessage.cancel();
            mRemoverToastMessage = null;
        }

        if (mImageAnimation != null) {
            mImageAnimation.close();
            mImageAnimation = null;
        }

        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }

        if (mMorphingAnimationHandler != null) {
            mMorphingAnimationHandler.close();
            mMorphingAnimationHandler = null;
        }

        mPenInfo = null;
        mBlackPaint = null;

        mTextSettingInfo = null;
        mHighlightInfoList = null;

        mControlListener = null;
        mEraserChangeListener = null;
        mRemoverChangeListener = null;
        mColorPickerListener = null;
        mPreDrawListener = null;
        mPostDrawListener = null;
        mFlickListener = null;
        mHoverListener = null;
        mPageEffectListener = null;
        mHyperTextListener = null;
        mLongPressListener = null;
        mPenChangeListener = null;
        mReplayListener = null;
        mLayeredReplayListener = null;
        mPenDetachmentListener = null;
        mTextChangeListener = null;
        mTextScrollListener = null;
        mSelectionChangeListener = null;
        mShapeChangeListener = null;
        mThisStrokeFrameListener = null;
        mUpdateStrokeFrameListener = null;
        mTouchListener = null;
        mPreTouchListener = null;
        mZoomListener = null;
        mZoomPadListener = null;
        mImageAnimationListener = null;
        mZoomAnimationListener = null;
        mBackgroundColorChangeListener = null;

        if (mSetPageDocHandler != null) {
            mSetPageDocHandler.removeCallbacks(null);
            mSetPageDocHandler = null;
        }

        if (mNotePad != null) {
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;
        mView = null;

        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        mHoverSpan = null;

        if ( mOrientationListener != null ) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if( mAutoRecognizer != null ) {
            mAutoRecognizer.close();
            mAutoRecognizer = null;
        }
    }

    /**
     * Registers the pen sound solution while the window has focus and unregisters it when focus is
     * lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenGLInView", "onWindowFocusChanged() - Start");

        if (hasWindowFocus) {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : true");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.registerPensoundSolution();
            }
        } else {
            Log.d("SpenGLInView", "onWindowFocusChanged() - hasWindowFocus : false");
            if (mSpenHapticSound != null) {
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d("SpenGLInView", "onWindowFocusChanged() - End");
    }

    /**
     * Orientation events are only listened for while the view is visible.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if ( mOrientationListener != null ) {
            if ( visibility == View.VISIBLE ) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }

    /**
     * Size changes are handled in onLayout instead.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Acts only on a non-empty size that differs from the last one, e.g. 1080x1920 turning into
     * 1920x1080; a zero-size pass or relayout at the same size changes nothing. A running page
     * drag is finished first because its geometry is about to change, then native code gets the
     * new size and the canvas is redrawn.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativeCanvas != 0) {
            int w = right - left;
            int h = bottom - top;
            if ((w != 0) && (h != 0) && ((w != mScreenWidth) || (h != mScreenHeight))) {
                Log.d("SpenGLInView", "onLayout(" + changed + ", " + left + ", " + top + ", "
                        + right + ", " + bottom + ")");
                mScreenWidth = w;
                mScreenHeight = h;
                mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);

                if (mScroll != null) {
                    mScroll.setScreenSize(w, h);
                }

                if (mPageDragHandler != null) {
                    if (mPageDragHandler.isWorking()) {
                        mPageDragHandler.finish(true);
                    }
                }

                Native_setScreenSize(nativeCanvas, w, h);
                onUpdateCanvas();
            }
        }
    }


    /**
     * Each animation step goes through setZoom; on completion geometry is recomputed before the
     * caller's listener hears of it.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }

        public void onCompleted() {
            deltaZoomSizeChanged();

            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }

    }

    /**
     * Allocates native layer bitmaps for a page when anything that shapes them changes: size,
     * layer set, layer count, or no current page. It compares against mPageDoc, so callers must
     * run it before replacing that field, as setPageDoc does. Example: a 1440x2560 page with 3
     * layers replacing one with 2 layers removes all layer bitmaps and adds 3. Width or height 0
     * raises error 6 and allocates nothing.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if ((nativeCanvas != 0) && (pageDoc != null) && (pageDoc.isValid())) {
            // Old size kept for the change test, since the fields are overwritten just below.
            int width = mBitmapWidth;
            int height = mBitmapHeight;
            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();

            if (mBitmapWidth == 0) {
                SpenError.ThrowUncheckedException(6,
                        "The width of pageDoc is 0");
            } else if (mBitmapHeight == 0) {
                SpenError.ThrowUncheckedException(6,
                        "The height of pageDoc is 0");
            } else {
                if ((width != mBitmapWidth) || (height != mBitmapHeight)
                        || (pageDoc.isLayerChanged()) || (mPageDoc == null)
                        || (mPageDoc.getLayerCount() != pageDoc.getLayerCount())) {
                    Log.d("SpenGLInView", "createBitmap Width=" + mBitmapWidth
                            + " Height=" + mBitmapHeight
                            + " IsLayerChanged=" + pageDoc.isLayerChanged());
                    Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);

                    int layerCount = pageDoc.getLayerCount();
                    Log.d("SpenGLInView", "Added Layer Count=" + layerCount);
                    Native_removeCanvasBitmap(nativeCanvas);
                    for (int i = 0; i < layerCount; i++) {
                        Native_setCanvasBitmap(nativeCanvas, pageDoc.getLayerIdByIndex(i),
                                mBitmapWidth, mBitmapHeight);
                    }
                    // Pan limits depend on page size, so they are recomputed after any
                    // reallocation.
                    deltaZoomSizeChanged();
                }
            }
        }
    }

    /**
     * Same test for the neighbor pages used by page drag, against mPrevPageDoc and mNextPageDoc;
     * setPageDocDrag calls it before assigning those fields. A null neighbor leaves its native
     * bitmaps as they were.
     */
    private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
        if (nativeCanvas != 0) {
            if (prevPageDoc != null) {
                int width = prevPageDoc.getWidth();
                int height = prevPageDoc.getHeight();
                int layerCount = prevPageDoc.getLayerCount();

                if ((mPrevPageDoc == null) || (mPrevPageDoc.getWidth() != width)
                        || (mPrevPageDoc.getHeight() != height)
                        || (mPrevPageDoc.getLayerCount() != layerCount)) {
                    Native_removePrevCanvasBitmap(nativeCanvas);
                    for (int i = 0; i < layerCount; i++) {
                        Native_setPrevCanvasBitmap(nativeCanvas, prevPageDoc.getLayerIdByIndex(i),
                                width, height);
                    }
                }
            }

            if (nextPageDoc != null) {
                int width = nextPageDoc.getWidth();
                int height = nextPageDoc.getHeight();
                int layerCount = nextPageDoc.getLayerCount();

                if ((mNextPageDoc == null) || (mNextPageDoc.getWidth() != width)
                        || (mNextPageDoc.getHeight() != height)
                        || (mNextPageDoc.getLayerCount() != layerCount)) {
                    Native_removeNextCanvasBitmap(nativeCanvas);
                    for (int i = 0; i < layerCount; i++) {
                        Native_setNextCanvasBitmap(nativeCanvas, nextPageDoc.getLayerIdByIndex(i),
                                width, height);
                    }
                }
            }
        }
    }

    /**
     * Sent through command 1 by setForceStretchView.
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    /**
     * Resends dotted lines only while enabled; called on every zoom.
     */
    private void updateDottedLine() {
        if (mDottedLineEnable == true) {
            if (nativeCanvas != 0) {
                Native_updateDottedLine(nativeCanvas);
            }
        }
    }

    /**
     * Resends every stored highlight to native code by its index after a pan or zoom.
     */
    private void updateHighlight() {
        if (mHighlightInfoList != null) {
            if (nativeCanvas != 0) {
                int size = mHighlightInfoList.size();
                RectF relativeRect = new RectF();
                for (int i = 0; i < size; i++) {
                    SpenHighlightInfo highlightInfo = mHighlightInfoList.get(i);
                    relativeRect.left = (highlightInfo.rect.left - mDeltaX) * mRatio;
                    relativeRect.top = (highlightInfo.rect.top - mDeltaY) * mRatio;
                    relativeRect.right = (highlightInfo.rect.right - mDeltaX) * mRatio;
                    relativeRect.bottom = (highlightInfo.rect.bottom - mDeltaY) * mRatio;
                    relativeRect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    relativeRect.offset(mScreenStartX, mScreenStartY);
                    relativeRect.intersect(0, 0, mScreenWidth, mScreenHeight);
                    Native_updateHighLight(nativeCanvas, i, highlightInfo.rect, highlightInfo.size,
                            highlightInfo.color);
                }
            }
        }
    }

    /**
     * Defers end-of-page-turn work to mUpdateHandler's thread. The posted runnable rechecks the
     * handle because close may run in between; it notifies the page effect listener, stops the
     * native animation, refreshes the zoom pad and redraws, in that order.
     */
    private void onPageAnimationEnd() {
        if (nativeCanvas != 0) {
            if (mView == null) {
                return;
            }
            if (mUpdateHandler == null) {
                return;
            }

            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w(TAG, "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i(TAG, "animation onFinish page turn call");
                }
            });
        }
    }

    /**
     * Chooses what draws this frame. With a page: nothing while a native page animation runs; the
     * image animation, or a plain redraw plus scroll-bar invalidate, when no drag is in progress
     * or the drag is only a tap; otherwise the drag handler draws. Without a page it always does a
     * plain redraw.
     */
    private void onUpdateCanvas() {
        if (nativeCanvas != 0) {
            if (mPageDoc != null) {
                if (Native_isWorkingAnimation(nativeCanvas)) {
                    Log.i(TAG, "thread animation running...");
                } else if (mPageDragHandler == null
                        || !mPageDragHandler.isWorking() || mPageDragHandler.isTap()) {

                    if (mImageAnimation != null && mImageAnimation.isWorking()) {
                        mImageAnimation.drawAnimation();
                    } else {
                        Native_updateScreen(nativeCanvas);

                        if (mScroll != null && mScroll.isScroll()) {
                            mScroll.invalidate();
                        }
                    }
                } else {
                    mPageDragHandler.drawAnimation(null);
                }
            } else {
                Native_updateScreen(nativeCanvas);
            }
        }
    }

    /**
     * Replaces any previous texture and surface; the buffer takes the current view size, so it is
     * 0x0 if built before the first layout.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void createSurfaceTexture(int id) {
        releaseSurfaceTexture();

        mSurfaceTexture = new SurfaceTexture(id);
        mSurfaceTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);

        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Surface before texture; both fields are nulled so preDrawing and postDrawing see no surface
     * afterwards.
     */
    private void releaseSurfaceTexture() {
        if (mSurface != null) {
            mSurface.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        mSurface = null;
        mSurfaceTexture = null;
    }

    /**
     * Lets the pre-draw listener paint into the offscreen surface with the current pan, zoom and
     * screen start, then posts it and latches the frame into the GL texture with updateTexImage,
     * which has to run on the thread owning the GL context. Without a surface it only logs.
     */
    @SuppressLint("WrongCall")
    private void preDrawing(RectF area) {
        if (nativeCanvas != 0) {

            if (mSurface == null) {
                Log.d(TAG, "preDrawing - mSurface is null");
            } else {
                Canvas canvas = mSurface.lockCanvas(null);
                if(mPreDrawListener != null) {
                    mPreDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, area);
                }
                mSurface.unlockCanvasAndPost(canvas);
                mSurfaceTexture.updateTexImage();
            }
        }
    }

    /**
     * Same flow as preDrawing, for the post-draw listener.
     */
    @SuppressLint("WrongCall")
    private void postDrawing(RectF area) {
        if (nativeCanvas != 0) {
            if (mSurface == null) {
                Log.d(TAG, "postDrawing - mSurface is null");
            } else {
                Canvas canvas = mSurface.lockCanvas(null);
                if(mPostDrawListener != null) {
                    mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, area);
                }
                mSurface.unlockCanvasAndPost(canvas);
                mSurfaceTexture.updateTexImage();
            }
        }
    }

    /**
     * Stores the stretch target and derives ratios to the page size; stretching a 1000-wide page
     * to 2000 gives an x ratio of 2. A ratio stays 1 while the page size is 0 or stretching is
     * off. Native code gets the request through command 1, then geometry is recomputed. Returns
     * false only when no canvas exists.
     */
    @Override
	public boolean setForceStretchView(boolean isStretch, int width, int height) {
        boolean isSuccess = false;

        if ((nativeCanvas == 0)) {
            return isSuccess;
        }

        StretchInfo stretchInfo = new StretchInfo();

        mIsStretch = isStretch;
        stretchInfo.isStretch = isStretch;

        mStretchWidth = width;
        stretchInfo.stretchWidth = width;

        mStretchHeight = height;
        stretchInfo.stretchHeight = height;

        mStretchYRatio = 1;
        mStretchXRatio = 1;

        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float) mStretchWidth / (float) mBitmapWidth;
            }

            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / (float) mBitmapHeight;
            }
        }

        ArrayList<Object> input = new ArrayList<Object>();
        input.add(stretchInfo);

        Native_command(nativeCanvas, 1, input, input.size());
        deltaZoomSizeChanged();
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Derives view geometry from page size, view size, zoom and stretch. Example without stretch:
     * page 1000x2000, view 1080x1920, ratio 0.5: max pan X is 1000 − 1080/0.5 = −1160, clamped to
     * 0, likewise Y; scaled page 500x1000; visible 500x1000; start X = (1080 − 500)/2 = 290, start
     * Y = (1920 − 1000)/2 = 460. The current pan is clamped to the new maximum.
     */
    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStretch == true) {
            // With stretch, the view width is first expressed in stretched units and the result
            // divided by the stretch ratio, so the limit stays in page coordinates.
            mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        }

        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        if (mIsStretch == true) {
            mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
        } else {
            mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
        }

        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch == true) {
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
        }

        mRtoBmpItstScrWidth = ((mRatioBitmapWidth) < (mScreenWidth)) ?
                (mRatioBitmapWidth) : (mScreenWidth);

        mRtoBmpItstScrHeight = ((mRatioBitmapHeight) < (mScreenHeight)) ?
                (mRatioBitmapHeight) : (mScreenHeight);

        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);
        // While the zoom pad is enabled the vertical start is left alone, because the pad's
        // onMoveCanvas and onSizeChanged callbacks set it themselves.
        if (mNotePad != null && mNotePad.isEnabled() == false) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    /**
     * Recomputes geometry and pushes it to every consumer that caches it: smart-scale detector
     * (pan, zoom and limits), scroll bar and haptics. Needed after anything that changes page
     * size, view size, stretch or zoom.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }

        if (mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth,
                    mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX,
                    mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth,
                    mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d(TAG, "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio
                + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
    }

    /**
     * Stores the new pan and zoom first, since every following step reads the fields. Dotted lines
     * and highlights are resent, geometry recomputed, then the drag handler, image animation, the
     * caller's zoom listener and the active control are told; text and shape controls run
     * fitInternal(false) before onZoom.
     */
    private void onZoom(float deltaX, float deltaY, float ratio) {
        if (nativeCanvas != 0) {

            mDeltaX = deltaX;
            mDeltaY = deltaY;
            mRatio = ratio;

            updateDottedLine();
            updateHighlight();

            deltaZoomSizeChanged();

            if (mPageDragHandler != null) {
                mPageDragHandler.setPanY(mDeltaY);
            }

            if (mImageAnimation != null) {
                mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY,
                        mDeltaX, mDeltaY, mRatio);
            }

            if (mZoomListener != null) {
                mZoomListener.onZoom(deltaX, deltaY, ratio);
            }

            if(mControl != null) {
                if(mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox)mControl).fitInternal(false);
                } else if(mControl instanceof SpenControlShape) {
                    ((SpenControlShape)mControl).fitInternal(false);
                }
                mControl.onZoom();
            }
        }
    }

    /**
     * When a text control shows a non-transparent pixel at the picked point, the reported color is
     * that pixel blended over the canvas color by the pixel's alpha, and comes out fully opaque.
     * Example: control pixel red 255 at alpha 128 over canvas red 0: alpha ≈ 0.502, red ≈ 255 ×
     * 0.502 + 0 × 0.498 = 128. Otherwise the canvas color passes through unchanged.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            if(mControl != null && mControl instanceof SpenTextBoxInterface) {
                // x and y are in canvas space while the control is read in view space, hence the
                // screen-start offset.
                int bgColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                if(bgColor != 0x00000000) {
                    float fgAlpha = Color.alpha(bgColor) / 255.f;
                    float bgAlpha = 1 - fgAlpha;
                    int fgR = Color.red(bgColor);
                    int fgG = Color.green(bgColor);
                    int fgB = Color.blue(bgColor);
                    int bgR = Color.red(color);
                    int bgG = Color.green(color);
                    int bgB = Color.blue(color);
                    color = Color.argb(255,(int)((fgR * fgAlpha) + (bgR * bgAlpha)),
                                           (int)((fgG * fgAlpha) + (bgG * bgAlpha)),
                                           (int)((fgB * fgAlpha) + (bgB * bgAlpha)));
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * The two-argument form only informs the plain replay listener; the layered form informs both.
     */
    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }

    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    /**
     * Replay completion reaches both listeners.
     */
    private void onCompleted() {
        Log.d(TAG, "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }


    /**
     * Builds the control for a selection. eventType 0 with the same list while a control is shown
     * returns false; a control that refuses touch blocks the new selection. Each object's
     * rectangle is converted to view space for mControlListener, which may add context menu items
     * and set the style in template element 0, or return false to take over, and the method then
     * reports true without a control. Several objects get a SpenControlList, one object a control
     * for its type.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int selectType,
                                   int eventType, float ex, float ey, int nativeReturn) {

        boolean result = false;

        if (mControl != null && eventType == 0) {
            // ArrayList.equals compares element by element, so an equal list selected again with
            // eventType 0 is ignored while a control is shown.
            if (objectList.equals(mSelectObjectList)) {
                return result;
            }
        }

        if (mControl != null) {
            if (!mControl.isTouchEnabled()) {
                return false;
            }

            // The old control is closed before anything new is built.
            closeControl();
        }

        // Runs before the null check below, so a null mSelectObjectList is skipped here.
        // Afterwards mSelectObjectList always holds objectList itself, including a null or empty
        // list, not a copy.
        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<SpenObjectBase>();
        }

        mSelectObjectList = objectList;
        if (objectList == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return result;
        }

        if (objectList.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return result;
        }

        // retclist collects each object's rectangle in view space for the listener; list collects
        // context menu items the listener adds.
        ArrayList<Rect> retclist = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> list = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> template = new ArrayList<Integer>();
        PointF point = new PointF(ex, ey);

        RectF tempRelativeRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());

        // A null entry ends the selection with false.
        for (int i = 0; i < objectList.size(); i++) {
            SpenObjectBase tempObject = objectList.get(i);
            if (tempObject == null) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }

            Rect relativeRect = new Rect();
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);

            retclist.add(relativeRect);
            boundaryRect.union(relativeRect);
        }

        Log.d(TAG, "onSelectObject : boundaryRect finished");

        // Default style 0; the listener may replace this single element.
        template.add(Integer.valueOf(0));

        // Multi-object path: listener first, then page selection, then the list control.
        if (objectList.size() > 1) {
            if (mControlListener != null) {
                result = mControlListener.onCreated(objectList, retclist, list, template,
                        eventType, point);
                if (result == false) {
                    return true;
                }
            }

            // The page selection is set only when nothing is selected yet, so an existing
            // selection is kept; an object outside the current layer or an unloaded page ends with
            // false.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            // The list control takes the style and menu the listener left.
            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(template.get(0).intValue());
            control.setContextMenu(list);

            control.setObject(objectList);

            setControl(control);
            result = true;

            return result;
        }

        // Single-object path, choosing the control class by object type.
        SpenObjectBase object = objectList.get(0);
        SpenControlBase control = null;

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        switch (object.getType()) {
            case SpenObjectBase.TYPE_STROKE:
                Log.d(TAG, "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) object);
                break;

            case SpenObjectBase.TYPE_SHAPE:
                Log.d(TAG, "TYPE_SHAPE");
                boolean isEditable = false;

                // Shape text becomes editable only for eventType 1 and only when tool type 1, 2 or
                // 3 is set to action 7; the soft keyboard is enabled only in that case.
                if ((getToolTypeAction(1) == 7)
                        || (getToolTypeAction(2) == 7)
                        || (getToolTypeAction(3) == 7)) {

                    if ((eventType == 1)) {
                        isEditable = true;
                    }
                }

                // Settings are created on demand so a settings object is always applied to shape
                // and text-box objects.
                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);

                if (isEditable == true) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }

                ((SpenControlShape) control).setEditable(isEditable);
                break;

            case SpenObjectBase.TYPE_TEXT_BOX:
                Log.d(TAG, "TYPE_TEXT_BOX");
                boolean isTextEditable = true;

                // A text box is editable unless any of tool types 1 to 4 has action 6 or eventType
                // is 2; the keyboard may show only for eventType 0 on an editable box.
                if ((getToolTypeAction(1) == 6)
                        || (getToolTypeAction(2) == 6)
                        || (getToolTypeAction(3) == 6)
                        || (getToolTypeAction(4) == 6)
                        || (eventType == 2)) {
                    isTextEditable = false;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);

                if ((eventType == 0) && (isTextEditable == true)) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isTextEditable);
                break;

            case SpenObjectBase.TYPE_CONTAINER:
                Log.d(TAG, "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) object);
                break;

            case SpenObjectBase.TYPE_LINE:
                Log.d(TAG, "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) object);
                break;

            case SpenObjectBase.TYPE_IMAGE:
                Log.d(TAG, "TYPE_IMAGE");

                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) object);
                break;

            default:
                break;
        }

        // An object type outside the cases leaves control null, so after the listener the method
        // returns false.
        if (mControlListener != null) {
            result = mControlListener.onCreated(objectList, retclist,
                    list, template, eventType, point);
            if (result == false) {
                return true;
            }
        }

        // Focus setup lets the control receive key input.
        if (control != null) {
            control.setStyle(template.get(0).intValue());
            control.setContextMenu(list);
            control.setFocusable(true);
            control.requestFocus();

            control.setNextFocusDownId(240784);

            // When the control regains focus, a synthetic DPAD_RIGHT key-down is delivered to the
            // current control.
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == true) {
                        if (mControl != null) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                    }
                }
            });

            setControl(control);
            return true;
        }

        return false;
    }

    /**
     * Looks up the object by runtime handle. Type 2 objects are passed as text boxes directly;
     * type 7 shapes have their text, spans and paragraphs copied into a new temporary text box, so
     * the listener receives a SpenObjectTextBox in both cases. Other types are ignored.
     */
    private void onHyperText( String text, int start, int handle ) {
        if ( mHyperTextListener != null && mPageDoc != null ) {
            SpenObjectBase foundedObj = mPageDoc.getObjectByRuntimeHandle( handle );
            if ( foundedObj.getType() == 2 ) {
                mHyperTextListener.onSelected( text, start, ( (SpenObjectTextBox) foundedObj ) );
            } else if ( foundedObj.getType() == 7 ) {
                SpenObjectTextBox tempObjectTextBox = new SpenObjectTextBox( false );
                tempObjectTextBox.setText( ( (SpenObjectShape) foundedObj ).getText() );
                tempObjectTextBox.setTextSpan( ( (SpenObjectShape) foundedObj ).getTextSpan() );
                tempObjectTextBox.setTextParagraph( ( (SpenObjectShape) foundedObj ).getTextParagraph() );
                mHyperTextListener.onSelected( text, start, tempObjectTextBox );
            }
        }
    }

    /**
     * Dismisses any shown preview, clears the dwell time and removes the more icon from the
     * pointer.
     */
    private void resetVariableForHoverHyperText() {
        if ( mHoverSpan != null ) {
            SpenEngineUtil.dismissHermes( mContext );
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;

        if ( mHoverPointer != null ) {
            mHoverPointer.setSpenIconMore( false );
        }
    }

    /**
     * Shows a link preview when the pen dwells over a type 3 hypertext span in a visible,
     * selectable text box that is not being edited. Hover exit resets state; actions other than
     * move return false. The first move onto a new span records the time and shows the more icon;
     * a later move, while no preview is shown and more than 300 ms after, shows it, and moves over
     * that span then return false. There is no timer, so a pen held still shows nothing until it
     * moves.
     */
    private boolean onHoverHyperText( MotionEvent event ) {
        if ( event != null && nativeCanvas != 0 && mPageDoc != null && mPageDoc.isValid() && mView != null && mHoverPointer != null
                && mParentLayout != null ) {
            final int action = event.getActionMasked();
            if ( action == MotionEvent.ACTION_HOVER_EXIT ) {
                resetVariableForHoverHyperText();
                return false;
            } else if ( !SpenEngineUtil.isLinkPreviewEnabled( mContext, event.getToolType( 0 ) ) ) {
                return false;
            }

            if ( action == MotionEvent.ACTION_HOVER_MOVE ) {
                // The event itself is shifted into canvas space and stays shifted after this
                // method returns.
                event.offsetLocation( -mScreenStartX, -mScreenStartY );

                // Convert coordinate(screen-->absolute)
                RectF rect = new RectF( 0.0F, 0.0F, event.getX(), event.getY() );
                // Converts only the point: a rectangle from the origin to the point is mapped, and
                // its right-bottom corner is read as the page position.
                SpenEngineUtil.absoluteCoordinate( rect, rect, mDeltaX, mDeltaY, mRatio );
                PointF point = new PointF( rect.right, rect.bottom );

                // Find textBox
                SpenObjectTextBox objectText = null;
                // Filter 2 is searched and the result cast directly to a text box.
                SpenObjectBase objTop = null;
                if ( mPageDoc != null ) {
                    objTop = mPageDoc.findTopObjectAtPosition( 2, point.x, point.y );
                    objectText = (SpenObjectTextBox) objTop;
                }
                if ( objectText == null || !objectText.isSelectable() || !objectText.isVisible() ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // Check text
                if ( mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals( objectText ) ) {
                    // A box being edited in the active control shows no preview.
                    if ( ( (SpenTextBoxInterface) mControl ).isEditable() ) {
                        resetVariableForHoverHyperText();
                        return false;
                    }
                }
                if ( objectText.getText() == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                int textLength = objectText.getText().length();
                if ( textLength <= 0 ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // Check hyperText of point
                PointF inPoint = new PointF( point.x, point.y );
                // For a rotated box the point is turned back by 360° minus the rotation around the
                // drawn rect's center. Example at 90°: the angle is 270°, cos 0, sin −1, so a
                // point 10 units right of center becomes 10 units above it.
                float rotation = objectText.getRotation();
                RectF drawRect = objectText.getDrawnRect();
                RectF rangeRect = objectText.getRect();
                if ( rotation != 0 ) {
                    double angle = ( 360.0f - rotation );
                    double radian = ( angle / 180.0f * Math.PI );

                    double angleCos = Math.cos( radian );
                    double angleSin = Math.sin( radian );

                    double dx = inPoint.x - drawRect.centerX();
                    double dy = inPoint.y - drawRect.centerY();

                    inPoint.x = (float) ( dx * angleCos - dy * angleSin ) + drawRect.centerX();
                    inPoint.y = (float) ( dx * angleSin + dy * angleCos ) + drawRect.centerY();
                }
                // Character rectangles are relative to the box's top-left, so the point is moved
                // into that space.
                inPoint.offset( -rangeRect.left, -rangeRect.top );

                int checkTextIdx = -1;
                if ( mTextMeasure == null ) {
                    mTextMeasure = new SpenTextMeasure();
                }
                mTextMeasure.setObjectText( objectText );
                int cnt = 0;
                // Linear scan; the first character whose rectangle contains the point wins.
                for ( ; cnt < textLength; ++cnt ) {
                    RectF textRect = mTextMeasure.getTextRect( cnt );
                    if ( textRect != null ) {
                        if ( textRect.contains( inPoint.x, inPoint.y ) ) {
                            checkTextIdx = cnt;
                            break;
                        }
                    }
                }

                // Check hyperText of textIdx
                if ( checkTextIdx < 0 || checkTextIdx >= textLength ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // Spans covering just the found character.
                ArrayList<SpenTextSpanBase> textSpans = objectText.findTextSpan( checkTextIdx, checkTextIdx );
                if ( textSpans == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                SpenHyperTextSpan textSpan = null;
                // Only a hypertext span of type 3 qualifies; the first one found is used.
                for ( cnt = 0; cnt < textSpans.size(); ++cnt ) {
                    SpenTextSpanBase tempSpan = textSpans.get( cnt );
                    if ( tempSpan != null && tempSpan instanceof SpenHyperTextSpan ) {
                        if ( ( (SpenHyperTextSpan) tempSpan ).getHyperTextType() == 3 ) {
                            textSpan = (SpenHyperTextSpan) tempSpan;
                            break;
                        }
                    }
                }
                if ( textSpan == null ) {
                    resetVariableForHoverHyperText();
                    return false;
                }
                // Span bounds are clamped to the text: a span 5..40 on 30 characters yields 5..30.
                int start = textSpan.getStart() > 0 ? textSpan.getStart() : 0;
                int end = textSpan.getEnd() > textLength ? textLength : textSpan.getEnd();
                String urlString = objectText.getText().substring( start, end );
                if ( urlString == null || urlString.length() <= 0 ) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                if ( mHoverSpan == null || start != mHoverSpan.getStart() || end != mHoverSpan.getEnd() ) {
                    // New hyperText

                    // Check ENTER DURATION
                    if ( mHoverEnterTime > 0 ) {
                        // Dwell check: more than 300 ms since the first move onto a span.
                        if ( System.currentTimeMillis() - mHoverEnterTime > 300L ) {
                            if ( mHoverSpan != null ) {
                                SpenEngineUtil.dismissHermes( mContext );
                            }
                            mHoverEnterTime = -1;
                            mHoverSpan = textSpan;

                            // Get TextRect
                            RectF textRect = mTextMeasure.getTextRect( checkTextIdx );
                            // The character rectangle is rebuilt in screen space: back to page
                            // coordinates of the box, through pan and zoom, plus the screen start,
                            // rotated around the box center, then offset by the view's position in
                            // the window.
                            if ( textRect == null ) {
                                resetVariableForHoverHyperText();
                                return false;
                            }
                            textRect.offset( rangeRect.left, rangeRect.top );

                            // Convert Coordinate(absolute-->screen)
                            SpenEngineUtil.relativeCoordinate( textRect, textRect, mDeltaX, mDeltaY, mRatio );
                            SpenEngineUtil.relativeCoordinate( rangeRect, rangeRect, mDeltaX, mDeltaY, mRatio );
                            textRect.offset( mScreenStartX, mScreenStartY );
                            rangeRect.offset( mScreenStartX, mScreenStartY );

                            // Apply Rotation
                            if ( rotation != 0 ) {
                                Matrix matrix = new Matrix();
                                matrix.reset();
                                matrix.setRotate( rotation, rangeRect.centerX(), rangeRect.centerY() );
                                matrix.mapRect( textRect );
                            }

                            // Apply Screen_Position (for 0, 8 case)
                            Rect partRect = new Rect();
                            // Visible position of the view, so the rectangle lines up with raw
                            // screen coordinates.
                            mView.getGlobalVisibleRect( partRect );
                            textRect.offset( partRect.left, partRect.top );
                            RectF screenRect = new RectF( 0, 0, mDisplayInfo.width, mDisplayInfo.height );
                            // Display info holds the size read at construction, so width and
                            // height are swapped for landscape values.
                            if ( mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ) {
                                screenRect = new RectF( 0, 0, mDisplayInfo.height, mDisplayInfo.width );
                            }
                            textRect.intersect( screenRect );

                            // Anchor the preview at the hover x position
                            final int rawX = (int) event.getRawX();
                            // The preview anchor is narrowed to a 1-pixel-wide column at the pen's
                            // raw x.
                            textRect.left = rawX;
                            textRect.right = rawX + 1;

                            // Show Hermes
                            Rect rect2 = new Rect( (int) textRect.left, (int) textRect.top, (int) textRect.right, (int) textRect.bottom );
                            SpenEngineUtil.showHermes( mContext, urlString, rect2 );
                        }
                    } else {
                        // Set ENTER DURATION
                        mHoverEnterTime = System.currentTimeMillis();

                        // The more icon marks the dwell.
                        if ( mHoverPointer != null ) {
                            mHoverPointer.setSpenIconMore( true );
                        }
                    }
                    return true;
                } else {
                    // Old hyperText
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * After undo or redo the control's first object may no longer be on the page; the control is
     * refitted when it is, and closed otherwise.
     */
    private void fitControlToObject() {
        if ( mControl != null ) {
            if ( mPageDoc.isObjectContained( mControl.getObjectList().get( 0 ) ) ) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    /**
     * Copies the current pan, zoom, limits and screen start into the zoom pad and redraws it;
     * nothing happens while the pad is disabled.
     */
    private void updateNotepad() {
        if ( mNotePad != null && mNotePad.isEnabled() ) {
            mNotePad.setPanAndZoom( mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio );
            mNotePad.setScreenStart( mScreenStartX, mScreenStartY );
            mNotePad.checkBox();
            mNotePad.updateLayout();
            mNotePad.updatePad();
        }
    }

    /**
     * Only status 1 starts the image animation, at the given rectangle; an exception from starting
     * is logged and dropped.
     */
    private void onNotifyImageAnimation( int status, int left, int top, int right, int bottom ) {
        Log.d( "SpenGLInView", "onNotifyImageAnimation=" + status + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom );
        Rect location = new Rect( left, top, right, bottom );
        try {
            if ( status == 1 ) {
                mImageAnimation.startAnimation( location );
            }
        } catch ( Exception e ) {
            Log.d( "SpenGLInView", "onNotifyImageAnimation=" + e.getMessage() );
        }
    }

    /**
     * Reallocates layer bitmaps if the page shape changed, asks native code to redraw, reports a
     * change in background opacity, and refreshes the zoom pad.
     */
    @Override
    public synchronized void update() {
        if ( nativeCanvas != 0 ) {
            createBitmap( mPageDoc );

            Native_update( nativeCanvas );

            if ( mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null ) {
                // The shift sign-extends, so 0xFFFFFFFF >> 24 is −1 and the 0xff mask turns it
                // into 255. Example 0x80FFFFFF gives 0x80, false unless the page has a background
                // image. The non-short-circuit | evaluates both operands.
                boolean magicPenEnabled = ( ( ( mPageDoc.getBackgroundColor() >> 24 ) & 0xff ) == 0xff ) | mPageDoc.hasBackgroundImage();
                if ( magicPenEnabled != mMagicPenEnabled ) {
                    mBackgroundColorChangeListener.onChanged( magicPenEnabled );
                    mMagicPenEnabled = magicPenEnabled;
                }
            }
            updateNotepad();
        }
    }

    /**
     * Updates the canvas using animation.
     */
    @Override
    public synchronized void updateWithAnimation() {
        // Unlike update, no bitmap reallocation and no zoom-pad refresh happen here.
        if ( nativeCanvas != 0 ) {
            Native_updateWithAnimation( nativeCanvas );
            if ( mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null ) {
                boolean magicPenEnabled = ( ( ( mPageDoc.getBackgroundColor() >> 24 ) & 0xff ) == 0xff ) | mPageDoc.hasBackgroundImage();
                if ( magicPenEnabled != mMagicPenEnabled ) {
                    mBackgroundColorChangeListener.onChanged( magicPenEnabled );
                    mMagicPenEnabled = magicPenEnabled;
                }
            }
        }
    }

    /**
     * Skipped unless the replay state is 0.
     */
    @Override
    public void updateScreen() {
        if ( nativeCanvas != 0 ) {
            if ( getReplayState() == 0 ) {
                Log.d( "SpenGLInView", "updateScreen" );
                Native_updateScreen( nativeCanvas );
            }
        }
    }

    /**
     * A null or empty history list only logs. A running stroke frame is cancelled first, layer
     * bitmaps are rechecked since undo can change layers, and a native failure becomes an
     * unchecked exception before the control is refitted.
     */
    @Override
    public void updateUndo( SpenPageDoc.HistoryUpdateInfo[] historyInfo ) {
        if ( nativeCanvas != 0 ) {
            if ( historyInfo == null || historyInfo.length == 0 ) {
                Log.e( "SpenGLInView", "The parameter 'userDataList' cannot be null." );
                return;
            }

            if ( mStrokeFrame != null ) {
                cancelStrokeFrame();
            }

            createBitmap( mPageDoc );

            if ( Native_updateUndo( nativeCanvas, historyInfo, historyInfo.length ) == false ) {
                SpenError.ThrowUncheckedException( SpenError.getError() );
            }

            fitControlToObject();
            updateNotepad();
        }
    }

    /**
     * Same flow as updateUndo except that an active stroke frame keeps running.
     */
    @Override
    public void updateRedo( SpenPageDoc.HistoryUpdateInfo[] historyInfo ) {
        if ( nativeCanvas != 0 ) {
            if ( historyInfo == null || historyInfo.length == 0 ) {
                Log.e( "SpenGLInView", "The parameter 'userDataList' cannot be null." );
                return;
            }

            createBitmap( mPageDoc );

            if ( Native_updateRedo( nativeCanvas, historyInfo, historyInfo.length ) == false ) {
                SpenError.ThrowUncheckedException( SpenError.getError() );
            }

            fitControlToObject();
            updateNotepad();
        }
    }

    /**
     * Filters and routes one touch event. Zoom animation and zoom pad take precedence; a down
     * decides whether the gesture is skipped; text-cue and control handlers run even for skipped
     * gestures. Long-press tracking and page drag see view space; detectors, scroll bar and
     * pre-touch listener see canvas space; haptics sees view space again; native code and the
     * touch listener see canvas space. Every path returns true.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( event == null || nativeCanvas == 0 ) {
            return true;
        }

        // During a zoom animation only the gesture detector sees events, shifted into canvas
        // space.
        if ( mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking() ) {
            event.offsetLocation( -mScreenStartX, -mScreenStartY );
            if ( mGestureDetector != null ) {
                mGestureDetector.onTouchEvent( event );
            }
            return true;
        } else if ( mNotePad != null && mNotePad.isEnabled() ) {
            // The enabled zoom pad receives touches itself, so events are consumed here.
            return true;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if ( action == MotionEvent.ACTION_DOWN ) {
            // How long ago the finger went down. Example: handled 700 ms late after a 50 ms
            // previous event, 700 exceeds 650 and the whole gesture is skipped until the next
            // down.
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();

            // Skip a down event that arrives too late or while an animation is running
            mIsSkipTouch = diffTime > ( 600 + mTouchProcessingTime );
            if ( Native_isWorkingAnimation( nativeCanvas ) || ( mImageAnimation != null && mImageAnimation.isWorking() )
                    || ( mPageDragHandler != null && mPageDragHandler.isForceWorking() )
                    || ( mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning() )
                    || mIsMorphing ) {
                mIsSkipTouch = true;
            }

            if ( mIsSkipTouch ) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long sysTime = SystemClock.uptimeMillis();

                Log.v( "SpenGLInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = "
                        + sysTime + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime );
            }
            // Reset so the next down's allowance counts only events handled after this one.
            mTouchProcessingTime = 0;
        }

        // The action configured for the first pointer's tool type drives every routing choice
        // below.
        int toolTypeAction = Native_getToolTypeAction( nativeCanvas, event.getToolType( 0 ) );

        // Text Gesture selection
        if ( onTextCueButtonDown( event, toolTypeAction ) ) {
            return true;
        }

        // The control sees the event before the skip check and consumes it whenever it is shown
        // and touchable.
        if ( onTouchControl( event, toolTypeAction ) ) {
            return true;
        }

        // Skipped gestures stop here, after the text-cue and control handlers.
        if ( mIsSkipTouch ) {
            return true;
        }

        // Both run in view space, before the shift below.
        onTouchLongPressSkip( event, toolTypeAction );
        onTouchPageDrag( event, toolTypeAction );
        // From here the event is in canvas space, except around the haptic call.
        event.offsetLocation( -mScreenStartX, -mScreenStartY );

        // Smart scale, scroll bar and gesture detector see the same canvas-space event before any
        // listener.
        if ( mSmartScaleGestureDetector != null ) {
            mSmartScaleGestureDetector.onTouchEvent( event );
        }

        if ( mScroll != null ) {
            mScroll.onTouch( event );
        }

        if ( mGestureDetector != null ) {
            mGestureDetector.onTouchEvent( event );
        }

        long start, pretouch, spentouch, posttouch;

        start = SystemClock.uptimeMillis();

        Log.v( "SpenGLInView", "Performance touch process start" );

        // A consuming pre-touch listener ends processing before native code, and
        // mTouchProcessingTime is not updated for that event.
        if ( mPreTouchListener != null && mPreTouchListener.onTouch( mView, event ) ) {
            Log.v( "SpenGLInView", "Performance pretouch listener has consumed action = " + action );
            return true;
        }

        pretouch = SystemClock.uptimeMillis();

        // Haptics works in view space, so the offset is undone briefly; an event consumed by
        // haptics never reaches native code.
        event.offsetLocation( mScreenStartX, mScreenStartY );

        if ( mSpenHapticSound != null && event.getPointerCount() == 1 ) {
            if ( mSpenHapticSound.onTouchHaptic( event, toolTypeAction ) ) {
                return true;
            }
        }

        event.offsetLocation( -mScreenStartX, -mScreenStartY );

        // With tooltips on, a stylus or mouse down in action 2 or 8 clears the pointer drawable.
        if ( action == MotionEvent.ACTION_DOWN && mIsToolTip && ( event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_STYLUS ||
                event.getToolType( 0 ) == MotionEvent.TOOL_TYPE_MOUSE ) && ( toolTypeAction == 2 ||
                toolTypeAction == 8 ) ) {
            mHoverPointer.setPointerDrawable( null );
        }

        // Engine touch
        onTouchRecognition( event, toolTypeAction );

        // Native code gets every event except the up that ends a running page drag.
        if ( !mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP ) {
            if ( DBG ) {
                printTrace( event );
            }
            Native_onTouch( nativeCanvas, event, event.getToolType( 0 ) );
        }

        // Auto recognition sees the event after native code.
        onTouchAutoRecognition( event, toolTypeAction );

        spentouch = SystemClock.uptimeMillis();

        // Both branches only record timing; the listener's result does not change the return
        // value.
        if ( mTouchListener != null && mTouchListener.onTouch( mView, event ) ) {
            posttouch = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - start;
            Log.v( "SpenGLInView", "Performance touch process end total = " + ( SystemClock.uptimeMillis() - start ) + " ms" + " pretouch = "
                    + ( pretouch - start ) + " ms" + " spenview = " + ( spentouch - pretouch ) + " ms" + " posttouch = "
                    + ( posttouch - spentouch ) + " ms" + " action = " + action );
        } else {
            posttouch = SystemClock.uptimeMillis();
            mTouchProcessingTime = SystemClock.uptimeMillis() - start;
            Log.v( "SpenGLInView", "Performance touch process end total = " + ( SystemClock.uptimeMillis() - start ) + " ms" + " pretouch = "
                    + ( pretouch - start ) + " ms" + " spenview = " + ( spentouch - pretouch ) + " ms" + " posttouch = "
                    + ( posttouch - spentouch ) + " ms" + " action = " + action );
        }

        return true;
    }

    /**
     * Wheel events from pointer devices. With wheel zoom on, each step adds 0.05 times the
     * vertical axis: ratio 1.0 and +1 gives 1.05. Otherwise the pan moves against the axes by 5
     * units per step, so a vertical value of −1 raises pan y by 5. Always returns true.
     */
    @Override
    public boolean onGenericMotionEvent( MotionEvent ev ) {
        if ( ( ev.getSource() & InputDevice.SOURCE_CLASS_POINTER ) != 0 ) {
            switch ( ev.getAction() ) {
                case MotionEvent.ACTION_SCROLL:

                    if ( ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) < 0.0f ) {
                        Log.v( "SpenGLInView", "ACTION_SCROLL:Zoom Out = " + ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                    } else {
                        Log.v( "SpenGLInView", "ACTION_SCROLL:Zoom In = " + ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                    }
                    if ( mMouseWheelZoomEnabled ) {
                        setZoom( ev.getX(), ev.getY(), getZoomRatio() + ( 0.05f * ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) ) );
                    } else {
                        PointF currentPan = getPan();
                        if ( currentPan != null ) {
                            currentPan.x -= ( 5 * ev.getAxisValue( MotionEvent.AXIS_HSCROLL ) );
                            currentPan.y -= ( 5 * ev.getAxisValue( MotionEvent.AXIS_VSCROLL ) );
                            setPan( currentPan );
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Input to commands 2 and 13; drawPartOfNativeLayer leaves the ratios at 0.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    /**
     * Handles the more button of overflowing text, for action 7 only. On down the top object of
     * filter 66 at the point is found; unless it is the text being edited, the point is turned
     * back by the rotation and made local to the text region. When the text's minimum height
     * exceeds the region, a corner box of 5 × density + shortAxis × 54 / 1280 per side is tested:
     * density 3 with a 1440 short axis gives 15 + 60.75 = 75.75.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        boolean ret = false;
        if (toolTypeAction == 7) {
            RectF editRect = new RectF();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                editRect.set(0, 0, (float) (event.getX() - mScreenStartX), (float) (event.getY() - mScreenStartY));
                SpenEngineUtil.absoluteCoordinate(editRect, editRect, mDeltaX, mDeltaY, mRatio);
                PointF textPos = new PointF(editRect.right, editRect.bottom);
                SpenObjectShape textShape = null;

                if (mPageDoc != null) {
                    textShape = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, textPos.x, textPos.y);
                }

                if (textShape != null) {
                    if (mControl == null
                            || !(mControl instanceof SpenTextBoxInterface)
                            || !mControl.getObjectBase().equals(textShape)
                            || !((SpenTextBoxInterface) mControl).isEditable()) {
                        float px = textPos.x, py = textPos.y;
                        float rotate = textShape.getRotation();
                        RectF shapeRect = new RectF();
                        SpenEngineUtil.getTextRegionRect(textShape, shapeRect);
                        if (rotate != 0) {
                            PointF changedPos = SpenControlUtil.getRotatePoint((int) px,
                                    (int) py,
                                    shapeRect.centerX(),
                                    shapeRect.centerY(),
                                    (float) 360 - textShape.getRotation());
                            px = changedPos.x;
                            py = changedPos.y;
                        }
                        px -= shapeRect.left;
                        py -= shapeRect.top;
                        if (mTextMeasure == null) {
                            mTextMeasure = new SpenTextMeasure();
                        }
                        mTextMeasure.setObjectText(textShape);
                        int viewWidth = mDisplayInfo.width;
                        int viewHeight = mDisplayInfo.height;
                        float textViewHeight;
                        int shortAxis;
                        textViewHeight = mTextMeasure.getMinHeight();
                        if (viewWidth < viewHeight) {
                            shortAxis = viewWidth;
                        } else {
                            shortAxis = viewHeight;
                        }
                        // The more button sits in the bottom-right corner of a text region whose text overflows
                        if (textViewHeight > shapeRect.height()) {
                            if (px > (shapeRect.width() - 5 * mDisplayInfo.density - shortAxis * 54 / 1280.0F) &&
                                    px <= shapeRect.width() &&
                                    py > (shapeRect.height() - 5 * mDisplayInfo.density - shortAxis * 54 / 1280.0F) &&
                                    py <= (shapeRect.height())
                                    ) {
                                // Returns true only when a listener exists for the object's type;
                                // the rest of the gesture is then consumed too.
                                if (textShape.getType() == 2) {
                                    if (mTextChangeListener != null) {
                                        mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) textShape);
                                        mIsTextCueButtonDown = true;
                                        ret = true;
                                    }
                                } else if (textShape.getType() == 7) {
                                    if (mShapeChangeListener != null) {
                                        mShapeChangeListener.onTextMoreButtonDown(textShape);
                                        mIsTextCueButtonDown = true;
                                        ret = true;
                                    }
                                }
                            }

                        }
                        // The measure helper is discarded after each down, so the next text
                        // rebuilds it.
                        try {
                            mTextMeasure.finalize();
                        } catch (Throwable tw) {
                            Log.d("SpenGLInView", "text measure finalize fail");
                        }
                        mTextMeasure = null;
                    }
                }
            } else {
                // Later events of a gesture that hit the button are consumed; the up clears the
                // flag and is consumed as well.
                ret = mIsTextCueButtonDown;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsTextCueButtonDown = false;
                }
            }
        }
        return ret;
    }

    /**
     * Only stores the flag; onTouchAutoRecognition reads it.
     */
    @Override
    public void setAutoRecognition(boolean set) {
        mbAutoRecogniztion = set;
    }

    /**
     * Stops the recognizer only while its morph animation runs.
     */
    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    /**
     * Routes touches while a control is shown, touchable and not of style 3, returning true then.
     * Right after setControl, the gesture's events are forwarded to the control and rewritten to
     * ACTION_MOVE before the gesture detector sees them, so the detector never sees that gesture's
     * up. Later, an up closes the control and other events are consumed without reaching native
     * code.
     */
    private boolean onTouchControl(MotionEvent event, int toolTypeActoin) {
        boolean isTouchProcessed = false;
        int action = event.getActionMasked();

        // mIsTouchPre reflects only the current event.
        mIsTouchPre = false;
        if (toolTypeActoin == 7) {
            mIsTouchPre = true;
        }

        // A new gesture clears the handover flag; setControl sets it again when a control appears
        // mid-gesture.
        if (action == MotionEvent.ACTION_DOWN
                || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }

        // Style 3 controls are not handled here, so their touches continue to native code.
        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            if (mIsControlSelect) {

                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                // The rewrite means every later consumer sees a move, not the original action.
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP
                    || action == SpenEngineUtil.ACTION_PEN_UP) {

                // Any up outside the handover closes the control.
                closeControl();
                mIsTouchPre = false;
            }

            // Shifted for the gesture detector only; the caller returns right after.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            isTouchProcessed = true;
        }
        return isTouchProcessed;
    }

    /**
     * Records the pen or eraser gesture path in view space for onLongPress. Actions 2 and 8 mark
     * pen drawing, 3 and 4 eraser drawing; up, cancel, a second pointer or any pen-button event
     * ends it. Always returns false.
     */
    private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (toolTypeAction == 2
                    || toolTypeAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolTypeAction == 3
                    || toolTypeAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            // Moves extend the path; any ending event clears both flags.
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_UP
                    || action == SpenEngineUtil.ACTION_PEN_MOVE
            ) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            }
        }
        return false;
    }

    /**
     * Collects action-8 strokes for shape recognition. A down cancels any pending recognition and
     * enters temporary-stroke mode; an up schedules recognition 600 ms later. Because each down
     * cancels the timer, strokes drawn less than 600 ms apart are recognized together. Always
     * returns false.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {

            // cancel a pending recognition and start collecting a temporary stroke
            if (toolTypeAction == 8) {
                if (mShapeRecognitionTimer != null) {
                    mShapeRecognitionTimer.cancel();
                    mShapeRecognitionTimer = null;
                }
                this.startTemporaryStroke();
            }

        } else if (action == MotionEvent.ACTION_UP) {


            // start recognizing the temporary strokes after a delay
            if (toolTypeAction == 8) {
                // Runs on the Timer's own thread rather than the view's; it hands the temporary
                // strokes, zoom and page to the morphing handler as a message.
                TimerTask shapeRecognitionTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (mMorphingAnimationHandler != null) {
                            mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                            mMorphingAnimationHandler.setPageDoc(mPageDoc);

                            ArrayList<SpenObjectStroke> tempStrokes = getTemporaryStroke();
                            Message msg = new Message();
                            msg.obj = tempStrokes;
                            mMorphingAnimationHandler.sendMessage(msg);
                        }
                    }
                };
                // One Timer is reused until a down or setPageDoc cancels it.
                if (mShapeRecognitionTimer == null) {
                    mShapeRecognitionTimer = new Timer();
                }
                Log.d("SpenGLInView", "Recognition Start Timer!!");
                mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
            }
        }

        return false;
    }


    /**
     * Touch page dragging needs action 1, a page no wider than the view and finished neighbor
     * caches. Events are fed only when a neighbor exists, together with the current vertical pan.
     * Always returns false.
     */
    private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
        if (toolTypeAction == 1
                && mRatioBitmapWidth <= mScreenWidth && mIsDrawingCachePageDocCompleted) {
            // Geometry and page triple are refreshed at each down, since zoom or layout may have
            // changed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }

            // Drag input needs at least one neighbor page.
            if (((mPrevPageDoc != null) || (mNextPageDoc != null)) && mPageDragHandler != null) {
                PointF currentPan = getPan();
                if (currentPan != null) {
                    mPageDragHandler.onTouch(event, currentPan.y);
                }
            }
        }
        return false;
    }


    /**
     * Routes hover events: finishes a page drag, drops the text measure helper, swaps the pointer
     * when the side-button state changes, feeds tooltips, and decides skipping at hover enter.
     * Skipped hovers reach neither native code nor the hover listener. Always returns true.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {

        if (event != null && nativeCanvas != 0) {



            // Tool type 2 is the stylus value of MotionEvent; a running drag is finished when the
            // stylus action is not 1.
            if (mPageDragHandler != null && mPageDragHandler.isWorking() && Native_getToolTypeAction(nativeCanvas, 2) != 1) {
                mPageDragHandler.finish(true);
            }

            // The obtained copy is recycled at once; it only gates dropping the text measure
            // helper.
            MotionEvent tmpEvent = MotionEvent.obtain(event);
            if (tmpEvent != null) {
                if (mTextMeasure != null) {
                    try {
                        mTextMeasure.finalize();
                    } catch (Throwable tw) {
                        Log.d("SpenGLInView", "text measure finalize fail");
                        tw.printStackTrace();
                    }
                    mTextMeasure = null;
                }
                tmpEvent.recycle();
            }

            // Button state reported while the pen side button is pressed
            final int MOTION_EVENT_BUTTON_SECONDARY;
            // API level M and later report the stylus button as BUTTON_STYLUS_PRIMARY; earlier
            // ones use BUTTON_SECONDARY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                MOTION_EVENT_BUTTON_SECONDARY = MotionEvent.BUTTON_SECONDARY;
            } else {
                MOTION_EVENT_BUTTON_SECONDARY = MotionEvent.BUTTON_STYLUS_PRIMARY;
            }

            int currentButtonState = event.getButtonState();
            // Only transitions change the pointer: the side button selects tool type 6's action,
            // releasing it returns to tool type 2's.
            if (currentButtonState != mPrevHoverButtonState) {
                // State is changed

                if (currentButtonState == MOTION_EVENT_BUTTON_SECONDARY) {
                    // Changed to secondary button pressed
                    setHoverPointer(getToolTypeAction(6));
                } else {
                    // Changed from secondary button pressed
                    setHoverPointer(getToolTypeAction(2));
                }
            }
            // Stored after the comparison, for the next event.
            mPrevHoverButtonState = currentButtonState;

            if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);

                // On hover enter the control is notified only if its first object is still on the
                // page.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                        && mControl != null
                        && mControl.getObjectList() != null
                        && mPageDoc != null
                        && mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                    mControl.onCanvasHoverEnter();
                }
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                long curTime = SystemClock.uptimeMillis() - event.getEventTime();
                if (curTime > 100 + mTouchProcessingTime) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }

                if (mIsSkipTouch) {
                    long eventTime = event.getEventTime();
                    long downTime = event.getDownTime();
                    long systemTime = SystemClock.uptimeMillis();
                    Log.d("SpenGLInView", "skiptouch hover action = " + action +
                            " eventTime = " + eventTime +
                            " downTime = " + downTime +
                            " systemTime = " + systemTime +
                            " diffTime = " + curTime);
                }
            }

            // A hover enter more than 100 ms late, plus last processing time, skips hover events
            // until the next enter.
            if (!mIsSkipTouch) {
                Native_onHover(nativeCanvas, event, event.getToolType(0));

                // Smart-scale hover handling runs only without a control.
                if (mControl == null && mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onHoverEvent(event);
                }

                // The listener's result does not change the return value
                if (mHoverListener != null) {
                    // Called for its side effects; the result is not used.
                    if (mHoverListener.onHover(mView, event)) {
                    }
                }
            }

        }
        return true;
    }

    /**
     * The flag lives in Java and is checked by onLongPress; false without a canvas.
     */
    @Override
    public boolean isLongPressEnabled() {
        if (nativeCanvas == 0)
            return false;
        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(boolean set) {
        if (nativeCanvas == 0)
            return false;
        mIsLongPressEnable = set;
        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        return (SpenTextBox.mHoverCursorEnable) ? true : false;
    }

    @Override
    public boolean setTextCursorEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        // A static field of SpenTextBox, so the change applies to every text box, not only this
        // view's.
        SpenTextBox.mHoverCursorEnable = enable;
        return true;
    }


    /**
     * Captures what the view shows. Without background, the bitmap is the visible page area and is
     * filled through command 2 with a BitmapInfo covering it at ratio 1; with background it is the
     * whole view, filled through command 11. A view not yet laid out raises error 4.
     */
    @Override
    public Bitmap captureCurrentView(boolean isIncludeBackground) {
        if (nativeCanvas == 0)
            return null;
        Bitmap captureBitmap = null;
        ArrayList<Object> objectList = null;
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenGLInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        // Redraw first so the capture matches the latest state.
        Native_updateScreen(nativeCanvas);

        try {
            if (!isIncludeBackground) {
                captureBitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth,
                        mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } else {
                captureBitmap = Bitmap.createBitmap(mScreenWidth,
                        mScreenHeight, Bitmap.Config.ARGB_8888);

            }
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (!isIncludeBackground) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            bitmapInfo.bitmap = captureBitmap;
            bitmapInfo.rect = new RectF(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight());

            bitmapInfo.ratioX = 1f;
            bitmapInfo.ratioY = 1f;

            objectList = new ArrayList<Object>();
            objectList.add(bitmapInfo);
            Native_command(nativeCanvas, 2, objectList, objectList.size());
        } else {
            objectList = new ArrayList<Object>();
            objectList.add(captureBitmap);
            Native_command(nativeCanvas, 11, objectList, objectList.size());
        }
        return captureBitmap;
    }

    /**
     * Thin native forwards; false without a canvas.
     */
    @Override
    public boolean setTransparentBackgroundImage(Bitmap image, int type, int repeatX, int repeatY, boolean defaultColor) {
        if (nativeCanvas == 0)
            return false;
        return Native_setTransparentBackgroundImage(nativeCanvas, image, type, repeatX, repeatY, defaultColor);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean set, int color) {
        if (nativeCanvas == 0)
            return false;
        return Native_setTransparentBackgroundColor(nativeCanvas, set, color);
    }

    /**
     * Renders the whole page at full size through command 9 with the CAPTURE_ALL flags, then
     * returns a scaled copy and recycles the full-size bitmap. Example: a 1440x2560 page at scale
     * 0.5 yields 720x1280.
     */
    @Override
    public Bitmap capturePage(float scale) {
        if (nativeCanvas == 0)
            return null;
        ArrayList<Object> objectList = null;
        Bitmap rtnBitmap = null;

        Bitmap noteBitmap = null;
        try {
            noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        objectList = new ArrayList<Object>();

        objectList.add(noteBitmap);
        objectList.add(Integer.valueOf(CAPTURE_ALL));
        Native_command(nativeCanvas, 9, objectList, objectList.size());

        rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
        noteBitmap.recycle();
        return rtnBitmap;
    }

    /**
     * With transparency the full-size render goes through command 6, which takes no flag;
     * otherwise this is capturePage(scale).
     */
    @Override
    public Bitmap capturePage(float scale, boolean transparency) {
        if (nativeCanvas == 0)
            return null;
        Bitmap rtnBitmap = null;

        if (!transparency) {
            rtnBitmap = capturePage(scale);
        } else {
            ArrayList<Object> objectList = null;
            Bitmap noteBitmap = null;
            try {
                noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
            if (noteBitmap != null) {
                objectList = new ArrayList<Object>();
                objectList.add(noteBitmap);
                Native_command(nativeCanvas, 6, objectList, objectList.size());
                rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
                noteBitmap.recycle();
            }
        }
        return rtnBitmap;
    }

    @Override
    public Bitmap capturePage(float scale, int flag) {
        if (nativeCanvas == 0)
            return null;
        Bitmap rtnBitmap = null;

        // 0 selects the CAPTURE_ALL value; any other flag is passed through as given.
        if (flag == 0) {
            // If no flag is given, use the default layer flag.
            flag = 285212945;
        }
        Bitmap noteBitmap = null;
        try {
            noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (noteBitmap != null) {
            ArrayList<Object> objectList = new ArrayList<Object>();
            objectList.add(noteBitmap);
            objectList.add(Integer.valueOf(flag));
            Native_command(nativeCanvas, 9, objectList, objectList.size());
            rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
            noteBitmap.recycle();
        }
        return rtnBitmap;
    }

    /**
     * Sized to the page's background image and filled through command 14; any Throwable while
     * reading the image size or allocating raises error 2.
     */
    @Override
    public Bitmap captureOnBackground() {
        if (nativeCanvas == 0)
            return null;
        ArrayList<Object> objectList = null;
        Bitmap rtnBitmap = null;

        try {
            Bitmap bgBitmap = mPageDoc.getBackgroundImage();
            rtnBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (rtnBitmap != null) {
            objectList = new ArrayList<Object>();
            objectList.add(rtnBitmap);

            Native_command(nativeCanvas, 14, objectList, objectList.size());
        }
        return rtnBitmap;
    }

    /**
     * Ignored while erasing. A running pen stroke is cancelled first; a control stops taking touch
     * when any tool type other than 5 is set to action 5 and resumes for other actions. Tool type
     * 2 also refreshes the tooltip pointer.
     */
    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (nativeCanvas == 0 || mIsEraserDrawing) {
            return;
        }

        if (mIsStrokeDrawing) {
            cancelStroke();
        }

        if (mControl != null && toolType != 5) {
            if (action == 5) {
                mControl.setTouchEnabled(false);
            } else {
                mControl.setTouchEnabled(true);
            }
        }

        if (mScroll != null) {
            mScroll.setToolTypeAction(toolType, action);
        }

        if (toolType == 2) {
            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                setHoverPointer(action);
            }
        }

        // The pad mirrors the mapping and takes the new pointer icon.
        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, action);
            if (mHoverPointer != null) {
                if (mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
        }


        // Native code is updated last, after every Java-side consumer.
        Native_setToolTypeAction(nativeCanvas, toolType, action);
    }

    /**
     * Picks the pointer drawable per action: pen icon for 2 and 8 with a pen hover point, eraser
     * sized by native size for 3, remover sized 20 for type 0 or 40 for type 1 for 4, hover icon
     * for 5, selection icon for 6, none otherwise. Eraser and remover icons are scaled by the
     * stretch ratios while stretching; a remover type other than 0 or 1 keeps the previous
     * drawable.
     */
    private void setHoverPointer(int hoverAction) {
        switch (hoverAction) {
            case 2:
            case 8:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(
                        Native_getPenStyle(nativeCanvas), Native_getPenColor(nativeCanvas),
                        Native_getPenSize(nativeCanvas)));
                mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
                break;
            case 3:
                if (mToolTip != null) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                Native_getEraserSize(nativeCanvas),mStretchXRatio,mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                Native_getEraserSize(nativeCanvas)));
                    mHoverPointer.setPenHoverPoint(null);
                } else {
                    mHoverPointer.setPointerDrawable(null);
                    mHoverPointer.setPenHoverPoint(null);
                }
                break;
            case 4:
                int removerType = Native_getRemoverType(nativeCanvas);
                if (removerType == 0) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                20.0F, mStretchXRatio, mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                } else if (removerType == 1) {
                    if (mIsStretch)
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                40.0F, mStretchXRatio, mStretchYRatio));
                    else
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
                mHoverPointer.setPenHoverPoint(null);
                break;
            case 5:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
                mHoverPointer.setPenHoverPoint(null);
                break;
            case 6:
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(
                        Native_getSelectionType(nativeCanvas)));
                mHoverPointer.setPenHoverPoint(null);
                break;
            default:
                mHoverPointer.setPointerDrawable(null);
                mHoverPointer.setPenHoverPoint(null);
                break;
        }
    }

    /**
     * 0 without a native canvas.
     */
    @Override
    public int getToolTypeAction(int toolType) {
        int toolTypeAction;
        if (nativeCanvas == 0L) {
            toolTypeAction = 0;
        } else {
            toolTypeAction = Native_getToolTypeAction(nativeCanvas, toolType);
        }
        return toolTypeAction;
    }

    @Override
    public void setZoomable(boolean enable) {
        if (nativeCanvas != 0L) {
            Native_enableZoom(nativeCanvas, enable);
        }
    }

    @Override
    public boolean isZoomable() {
        boolean zoomable;
        if (nativeCanvas == 0L) {
            zoomable = false;
        } else {
            zoomable = Native_isZoomable(nativeCanvas);
        }
        return zoomable;
    }

    /**
     * The native zoom is followed by a zoom-pad refresh using the cached pan and zoom fields.
     */
    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativeCanvas != 0L) {
            Native_setZoom(nativeCanvas, centerX, centerY, ratio);
            updateNotepad();
        }
    }

    /**
     * 0 without a canvas, which findObjectInRect then inverts.
     */
    @Override
    public float getZoomRatio() {
        float zoomRatio;
        if (nativeCanvas == 0L) {
            zoomRatio = 0.0f;
        } else {
            zoomRatio = Native_getZoomRatio(nativeCanvas);
        }
        return zoomRatio;
    }

    /**
     * Screen start as a point; null without a canvas, which findObjectInRect uses to skip its
     * conversion.
     */
    @Override
    public PointF getFrameStartPosition() {
        PointF startPoint;
        if (nativeCanvas == 0L) {
            startPoint = null;
        } else {
            startPoint = new PointF(mScreenStartX, mScreenStartY);
        }
        return startPoint;
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        boolean result;
        if (nativeCanvas == 0L) {
            result = false;
        } else {
            result = Native_setMaxZoomRatio(nativeCanvas, maxZoomRatio);
        }
        return result;
    }

    @Override
    public float getMaxZoomRatio() {
        float maxZoomRatio;
        if (nativeCanvas == 0L) {
            maxZoomRatio = 0.0f;
        } else {
            maxZoomRatio = Native_getMaxZoomRatio(nativeCanvas);
        }
        return maxZoomRatio;
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        boolean result;
        if (nativeCanvas == 0L) {
            result = false;
        } else {
            result = Native_setMinZoomRatio(nativeCanvas, minZoomRatio);
        }
        return result;
    }

    @Override
    public float getMinZoomRatio() {
        float minZoomRatio;
        if (nativeCanvas == 0L) {
            minZoomRatio = 0.0f;
        } else {
            minZoomRatio = Native_getMinZoomRatio(nativeCanvas);
        }
        return minZoomRatio;
    }

    /**
     * A positive pan on either axis turns off cursor-on-scroll checking in an active text or shape
     * control before panning with animation.
     */
    @Override
    public void setPan(PointF pan) {
        if (nativeCanvas != 0L) {
            if ((pan.x > 0 || pan.y > 0) && mControl != null &&
                    mControl instanceof SpenTextBoxInterface) {
                if (mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
                } else if (mControl instanceof SpenControlShape) {
                    ((SpenControlShape) mControl).setCheckCursorOnScroll(false);
                }
            }
            Native_setPan(nativeCanvas, pan.x, pan.y, true);
        }
    }

    /**
     * A new PointF per call, filled by native code; null without a canvas.
     */
    @Override
    public PointF getPan() {
        PointF pan = null;
        if (nativeCanvas != 0L) {
            pan = new PointF();
            Native_getPan(nativeCanvas, pan);
        }
        return pan;
    }

    /**
     * The paint keeps the color, so getBlankColor, later surfaces and the drag handler see the
     * same value.
     */
    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas != 0L) {
            mBlackPaint.setColor(color);
            Native_setBlankColor(nativeCanvas, color);

            if (mPageDragHandler != null) {
                mPageDragHandler.setPaint(mBlackPaint);
            }
        }
    }

    @Override
    public int getBlankColor() {
        int blankColor;
        if (nativeCanvas == 0L) {
            blankColor = 0;
        } else {
            blankColor = mBlackPaint.getColor();
        }
        return blankColor;
    }

    /**
     * Page width, 0 without canvas or page; used to scale default text sizes.
     */
    @Override
    public int getCanvasWidth() {
        int canvasWidth;
        if (nativeCanvas == 0L || mPageDoc == null) {
            canvasWidth = 0;
        } else {
            canvasWidth = mPageDoc.getWidth();
        }
        return canvasWidth;
    }

    @Override
    public int getCanvasHeight() {
        int canvasHeight;
        if (nativeCanvas == 0L || mPageDoc == null) {
            canvasHeight = 0;
        } else {
            canvasHeight = mPageDoc.getHeight();
        }
        return canvasHeight;
    }

    /**
     * Only the context's nullness is checked. The current page's opacity is reported at once if it
     * differs from the last reported value, as described at mMagicPenEnabled.
     */
    @Override
    public void setBackgroundColorChangeListener(Object context,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (context != null) {
            Log.d("SpenGLInView", "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean visible = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255;
                boolean transparentGlow = mPageDoc.hasBackgroundImage();
                visible |= transparentGlow;

                // If it is not equal to previous, update it immediately
                if (visible != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(visible);
                    mMagicPenEnabled = visible;
                }
            }
        }
    }

    /**
     * With a control, settings go to a text-capable control and listeners hear reason 2 by object
     * type (2 text box, 7 shape). Without one, the caller's object becomes the default: a negative
     * size becomes 10 × canvas width / 200 (72 for a 1440-wide page), a negative style becomes 0,
     * and both listeners hear reason 1.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo settingInfo) {
        if (nativeCanvas != 0L && settingInfo != null) {
            Log.d("SpenGLInView", "setTextSettingInfo()\nfont size = " + settingInfo.size);
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    ((SpenTextBoxInterface) mControl).setTextSettingInfo(settingInfo);
                }
                SpenObjectBase obj = mControl.getObjectBase();
                if (obj != null) {
                    if (obj.getType() == 2 && mTextChangeListener != null) {
                        mTextChangeListener.onChanged(settingInfo, 2);
                    } else if (obj.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(settingInfo, 2);
                    }
                }
            } else {
                mTextSettingInfo = settingInfo;

                if (mIsToolTip && mHoverPointer != null) { //ToolTip
                    // only when no tool type is in action 5
                    if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                            && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5)
                        mHoverPointer.setPointerDrawable(null);
                }
                if (mTextSettingInfo != null) {
                    if (mTextSettingInfo.size < 0f) {
                        mTextSettingInfo.size = 10.0f * (float) (getCanvasWidth() / 200.0);
                    }
                    if (mTextSettingInfo.style < 0) {
                        mTextSettingInfo.style = 0;
                    }
                }
                if (mTextChangeListener != null) {
                    mTextChangeListener.onChanged(mTextSettingInfo, 1);
                }
                if (mShapeChangeListener != null) {
                    mShapeChangeListener.onTextChanged(mTextSettingInfo, 1);
                }
            }
        }
    }

    /**
     * From the text control when one is active; otherwise a new object whose size starts at its
     * default times canvas width / 200 and is then overwritten, with every other listed field, by
     * the stored default when one exists.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        SpenSettingTextInfo textSettingInfo;
        if (nativeCanvas == 0L) {
            textSettingInfo = null;
        } else if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            textSettingInfo = ((SpenTextBoxInterface) mControl).getTextSettingInfo();
        } else {
            textSettingInfo = new SpenSettingTextInfo();
            textSettingInfo.size *= (float) (getCanvasWidth() / 200.0);
            if (mTextSettingInfo != null) {
                textSettingInfo.style = mTextSettingInfo.style;
                textSettingInfo.color = mTextSettingInfo.color;
                textSettingInfo.size = mTextSettingInfo.size;
                textSettingInfo.font = mTextSettingInfo.font;
                textSettingInfo.align = mTextSettingInfo.align;
                textSettingInfo.lineIndent = mTextSettingInfo.lineIndent;
                textSettingInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                textSettingInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                textSettingInfo.bulletType = mTextSettingInfo.bulletType;
                textSettingInfo.isRTLmode = mTextSettingInfo.isRTLmode;
            }
        }
        return textSettingInfo;
    }

    /**
     * Ignored mid-stroke. A non-zero size level is converted to a size written back into the
     * caller's object. Cache, tooltip (only when none of tool types 1 to 4 is in action 5), native
     * pen, zoom pad and haptics are updated before the pen change listener is told.
     */
    @Override

    public void setPenSettingInfo(SpenSettingPenInfo settingInfo) {
        if (nativeCanvas != 0L && !mIsStrokeDrawing && settingInfo != null) {
            Log.i("SpenGLInView", "<<=== setPenSettingInfo =====");
            Log.i("SpenGLInView", "setPenSettingInfo name=" + settingInfo.name);
            Log.i("SpenGLInView", "setPenSettingInfo size=" + settingInfo.size);
            Log.i("SpenGLInView", "setPenSettingInfo sizeLevel=" + settingInfo.sizeLevel);
            Log.i("SpenGLInView", "setPenSettingInfo color=" + settingInfo.color);
            if (settingInfo.sizeLevel != 0) {
                settingInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, settingInfo.name, settingInfo.sizeLevel);
                Log.i("SpenGLInView", "setPenSettingInfo size2=" + settingInfo.size);
            }
            Log.i("SpenGLInView", "===== setPenSettingInfo ===>>");
            mPenInfo.name = settingInfo.name;
            mPenInfo.size = settingInfo.size;
            mPenInfo.sizeLevel = settingInfo.sizeLevel;
            mPenInfo.color = settingInfo.color;
            mPenInfo.isCurvable = settingInfo.isCurvable;
            mPenInfo.isEraserEnabled = settingInfo.isEraserEnabled;
            mPenInfo.advancedSetting = settingInfo.advancedSetting;

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(settingInfo.name, settingInfo.color, settingInfo.size));
                    // The pen hover point is set only when the stylus action is 2 or 8.
                    if (getToolTypeAction(2) == 2 ||
                            getToolTypeAction(2) == 8)
                        mHoverPointer.setPenHoverPoint(settingInfo.name);
                }
            }

            Native_setPenStyle(nativeCanvas, settingInfo.name);
            Native_setPenColor(nativeCanvas, settingInfo.color);
            Native_setPenSize(nativeCanvas, settingInfo.size);
            Native_enablePenCurve(nativeCanvas, settingInfo.isCurvable);
            Native_setAdvancedSetting(nativeCanvas, settingInfo.advancedSetting);

            if (mNotePad != null) {
                mNotePad.setPenSettingInfo(settingInfo);
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if (mSpenHapticSound != null) {
                // Haptics gets the size as native code holds it after setting.
                mSpenHapticSound.setPenSize(settingInfo.name, Native_getPenSize(nativeCanvas));
            }

            if (mPenChangeListener != null) {
                mPenChangeListener.onChanged(settingInfo);
            }
        }
    }

    /**
     * Name, size, color, curve and advanced setting are re-read from native code; size level and
     * eraser flag keep the values last set through setPenSettingInfo.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo penSettingInfo;
        if (nativeCanvas == 0L) {
            penSettingInfo = null;
        } else {
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
            penSettingInfo = new SpenSettingPenInfo(mPenInfo);
        }
        return penSettingInfo;
    }

    /**
     * Ignored mid-erase; otherwise tooltip, native eraser, haptics and zoom pad are updated before
     * the listener. The tooltip change is skipped while any of tool types 1 to 4 is in action 5.
     */
    @Override

    public void setEraserSettingInfo(SpenSettingEraserInfo settingInfo) {
        if (nativeCanvas != 0L && !mIsEraserDrawing && settingInfo != null) {

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    if (mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(settingInfo.size, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(settingInfo.size));
                    }
                }
            }

            Native_setEraserType(nativeCanvas, settingInfo.type);
            Native_setEraserSize(nativeCanvas, settingInfo.size);

            if (mSpenHapticSound != null) {
                mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
            }

            if (mNotePad != null) {
                mNotePad.setEraserSettingInfo(settingInfo);
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) { //ToolTip
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
            if (mEraserChangeListener != null) {
                mEraserChangeListener.onChanged(settingInfo);
            }
        }
    }

    /**
     * A new object from native values on each call.
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        SpenSettingEraserInfo eraserSettingInfo;
        if (nativeCanvas == 0L) {
            eraserSettingInfo = null;
        } else {
            eraserSettingInfo = new SpenSettingEraserInfo();
            eraserSettingInfo.size = Native_getEraserSize(nativeCanvas);
            eraserSettingInfo.type = Native_getEraserType(nativeCanvas);
        }
        return eraserSettingInfo;
    }

    /**
     * A null info raises error 7. Tooltip sizes follow the remover type as in setHoverPointer.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo settingInfo) {
        if (nativeCanvas != 0L) {
            if (settingInfo == null) {
                SpenError.ThrowUncheckedException(7, " info instance must not be null");
            }

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 &&
                        getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    if (settingInfo.type == 0) {
                        if (mIsStretch)
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    20.0F, mStretchXRatio, mStretchYRatio));
                        else
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    } else if (settingInfo.type == 1) {
                        if (mIsStretch)
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
                                    40.0F, mStretchXRatio, mStretchYRatio));
                        else
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }

            Native_setRemoverType(nativeCanvas, settingInfo.type);
            Native_setRemoverSize(nativeCanvas, settingInfo.size);

            if (mSpenHapticSound != null) {
                mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
            }

            if (mNotePad != null) {
                mNotePad.setRemoverSettingInfo(settingInfo);
                if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) { //ToolTip
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if (mRemoverChangeListener != null) {
                mRemoverChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo removerSettingInfo;
        if (nativeCanvas == 0L) {
            removerSettingInfo = null;
        } else {
            removerSettingInfo = new SpenSettingRemoverInfo();
            removerSettingInfo.type = Native_getRemoverType(nativeCanvas);
            removerSettingInfo.size = Native_getRemoverSize(nativeCanvas);
        }
        return removerSettingInfo;
    }

    /**
     * A null info raises error 7; the native selection type is set before the listener is told.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo settingInfo) {
        if (nativeCanvas != 0L) {
            if (settingInfo == null) {
                SpenError.ThrowUncheckedException(7, " info instance must not be null");
            }

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if (getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 &&
                        getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(settingInfo.type));
                }
            }

            Native_setSelectionType(nativeCanvas, settingInfo.type);

            if (mSelectionChangeListener != null) {
                mSelectionChangeListener.onChanged(settingInfo);
            }
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        SpenSettingSelectionInfo selectionSettingInfo;
        if (nativeCanvas == 0L) {
            selectionSettingInfo = null;
        } else {
            selectionSettingInfo = new SpenSettingSelectionInfo();
            selectionSettingInfo.type = Native_getSelectionType(nativeCanvas);
        }
        return selectionSettingInfo;
    }

    /**
     * Clears the tooltip drawable unless a tool is in action 5, then pushes line and fill
     * settings.
     */
    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo shapeSettingInfo) {
        if (nativeCanvas != 0L && shapeSettingInfo != null) {
            if (mIsToolTip && mHoverPointer != null) { //ToolTip
                if (getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5
                        && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5)
                    mHoverPointer.setPointerDrawable(null);
            }
            Native_setShapeLineSize(nativeCanvas, shapeSettingInfo.lineSize);
            Native_setShapeLineColor(nativeCanvas, shapeSettingInfo.lineColor);
            Native_enableShapeLineStroke(nativeCanvas, shapeSettingInfo.isStroke);

            Native_setShapeFillColor(nativeCanvas, shapeSettingInfo.fillColor);
            Native_enableShapeFill(nativeCanvas, shapeSettingInfo.isFillEnabled);

            if (mShapeChangeListener != null) {
                mShapeChangeListener.onChanged(shapeSettingInfo);
            }
        }
    }

    /**
     * A new object from native shape values on each call.
     */
    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        SpenSettingShapeInfo shapeSettingInfo;
        if (nativeCanvas == 0L) {
            shapeSettingInfo = null;
        } else {
            shapeSettingInfo = new SpenSettingShapeInfo();
            shapeSettingInfo.lineSize = Native_getShapeLineSize(nativeCanvas);
            shapeSettingInfo.lineColor = Native_getShapeLineColor(nativeCanvas);
            shapeSettingInfo.fillColor = Native_getShapeFillColor(nativeCanvas);
            shapeSettingInfo.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            shapeSettingInfo.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }
        return shapeSettingInfo;
    }

    /**
     * Switches pages. null detaches the page from native code and returns false; the same page
     * returns true; a closed page, or a running page or image animation, returns false. Otherwise
     * recognition, temporary stroke, stroke frame, zoom pad, recognizer and control are shut down,
     * bitmaps checked, the page stored and opacity reported. If native code rejects it, mPageDoc
     * becomes null yet true is returned; on acceptance with setDoc a redraw is posted.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean setDoc) {
        if (this.nativeCanvas == 0L) {
            return false;
        }

        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(this.nativeCanvas, pageDoc, setDoc);
            this.mPageDoc = pageDoc;
            return false;
        }

        if (pageDoc.equals(this.mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }

        if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        // Page switches are refused during animations, leaving the old page in place.
        if (Native_isWorkingAnimation(this.nativeCanvas)
                || (this.mImageAnimation != null && this.mImageAnimation.isWorking())) {
            return false;
        }

        // Pen sound is registered for the new page while haptics are enabled.
        if (this.mSpenHapticSound != null && this.mEnableHapticSound) {
            this.mSpenHapticSound.registerPensoundSolution();
        }

        if(mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if(mAutoRecognizer != null) {
            this.mAutoRecognizer.close();
        }

        closeControl();
        // Must precede the assignment below, because createBitmap compares against the old page.
        createBitmap(pageDoc);

        this.mPageDoc = pageDoc;

        if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
            int BACKGROUND_COLOR_ALPHA_BITMASK = 0xff;
            int BACKGROUND_COLOR_ALPHA_SHIFT = 24;
            boolean magicPenEnabled = ((this.mPageDoc.getBackgroundColor() >> BACKGROUND_COLOR_ALPHA_SHIFT) & BACKGROUND_COLOR_ALPHA_BITMASK) == BACKGROUND_COLOR_ALPHA_BITMASK;
            // magicPenEnabled = paper color | background image
            magicPenEnabled = magicPenEnabled | this.mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                this.mMagicPenEnabled = magicPenEnabled;
            }
        }

        if (!Native_setPageDoc(this.nativeCanvas, this.mPageDoc, setDoc)) {
            this.mPageDoc = null;
        } else if (setDoc) {
            this.mSetPageDocHandler.sendEmptyMessage(0);
        }
        return true;
    }

    /**
     * Animated page switch: the old screen is captured, the new page installed with the given
     * vertical pan, the new screen captured, and the native transition started. If the first
     * capture fails the page is set without animation; if the second fails a plain redraw is
     * posted. Unlike the other overload, the recognition timer and recognizer are left as they
     * are.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int pageTransitionEffectDirection, int pageTransitionEffectType, float panY) {
        if (this.nativeCanvas == 0L) {
            return false;
        }
        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(this.nativeCanvas, pageDoc, false);
            this.mPageDoc = pageDoc;
            return false;
        }
        if (pageDoc.equals(this.mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }
        if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        if (Native_isWorkingAnimation(this.nativeCanvas)
                || (this.mImageAnimation != null && this.mImageAnimation.isWorking())) {
            return false;
        }

        if (this.mSpenHapticSound != null && this.mEnableHapticSound) {
            this.mSpenHapticSound.registerPensoundSolution();
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenGLInView", "setPageDoc, direction=" + pageTransitionEffectDirection);
        // The transition type is set before the first capture.
        Native_setAnimationType(this.nativeCanvas, pageTransitionEffectType);
        boolean hasMemoryForAnimation;
        // First capture: the old page.
        if (!Native_saveScreenshotForAnimation(this.nativeCanvas, true)) {
            Log.e("SpenGLInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
            hasMemoryForAnimation = false;
        } else {
            hasMemoryForAnimation = true;
        }

        closeControl();
        createBitmap(pageDoc);

        this.mPageDoc = pageDoc;
        // Pan is set without animation so the second capture shows the new page at panY.
        Native_setPan(this.nativeCanvas, 0.0f, panY, false);

        if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
            int BACKGROUND_COLOR_ALPHA_BITMASK = 0xff;
            int BACKGROUND_COLOR_ALPHA_SHIFT = 24;
            boolean magicPenEnabled = ((this.mPageDoc.getBackgroundColor() >> BACKGROUND_COLOR_ALPHA_SHIFT) & BACKGROUND_COLOR_ALPHA_BITMASK) == BACKGROUND_COLOR_ALPHA_BITMASK;
            // magicPenEnabled = paper color | background image
            magicPenEnabled = magicPenEnabled | this.mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                this.mMagicPenEnabled = magicPenEnabled;
            }
        }
        if (hasMemoryForAnimation) {
            Native_setPageDoc(this.nativeCanvas, this.mPageDoc, false);
            // Second capture: the new page.
            if (!Native_saveScreenshotForAnimation(this.nativeCanvas, false)) {
                Log.e("SpenGLInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                this.mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                Native_startAnimation(this.nativeCanvas, pageTransitionEffectDirection);
            }
        } else {
            if (!Native_setPageDoc(this.nativeCanvas, this.mPageDoc, true)) {
                this.mPageDoc = null;
            } else {
                this.mSetPageDocHandler.sendEmptyMessage(0);
            }
        }
        return true;
    }

    /**
     * Installs a page with neighbors for dragging. Any replay is stopped and the page set through
     * setPageDoc(pageDoc, true); a missing drag listener returns false after that. Neighbor
     * bitmaps are checked before the fields change. With no neighbor the cache counts as ready;
     * otherwise it is marked not ready while native code builds neighbor caches, on an AsyncTask
     * thread when requested.
     */
    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc, final SpenPageDoc nextPageDoc,
                                  boolean useOtherThreadForDrawingCache) {
        Log.w("SpenGLInView", "page drag : onMultiThread = " + useOtherThreadForDrawingCache);

        if (this.getReplayState() != 0) {
            this.stopReplay();
        }
        if (setPageDoc(pageDoc, true) == false) {
            return false;
        }
        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        createBitmap(prevPageDoc, nextPageDoc);

        this.mPrevPageDoc = prevPageDoc;
        this.mNextPageDoc = nextPageDoc;

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(this.mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (prevPageDoc == null && nextPageDoc == null) {
            this.mIsDrawingCachePageDocCompleted = true;
        } else {
            this.mIsDrawingCachePageDocCompleted = false;

            if (useOtherThreadForDrawingCache) {
                // The background task uses the final parameters rather than the fields, and logs
                // instead of rethrowing a failure.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenGLInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }

                }.execute();
            } else {
                Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
            }
        }

        return true;
    }

    /**
     * Renders the SDK's page-turn shadow drawable at its intrinsic size and hands it to native
     * code through command 12, once. The flag is cleared only after success, so a missing drawable
     * or allocation failure retries on the next drag frame. The Java bitmap is recycled right
     * after the command.
     */
    private void createShadowDragBitmap() {
        if (nativeCanvas == 0L || !mInitDragShadowBitmap) {
            return;
        }

        Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
        if (shadowDrawable == null) {
            return;
        }

        int width = shadowDrawable.getIntrinsicWidth();
        int height = shadowDrawable.getIntrinsicHeight();
        Bitmap shadowBitmap;
        try {
            shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("SpenGLInView", "Out of memory error");
            return;
        }

        // render the shadow drawable into a bitmap and hand it to the native canvas
        Canvas canvas = new Canvas(shadowBitmap);
        shadowDrawable.setBounds(new Rect(0, 0, width, height));
        shadowDrawable.draw(canvas);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(shadowBitmap);
        Native_command(nativeCanvas, 12, list, list.size());
        shadowBitmap.recycle();
        mInitDragShadowBitmap = false;
    }

    /**
     * Turns the page by a button. A null newPageDoc moves to an existing neighbor, a non-null one
     * is inserted as the neighbor in that direction. A page no wider than the view animates
     * through the drag handler; a wider one switches at once through setPageDocDrag and reports
     * release and finish. Direction 2 or a missing neighbor returns false; a page, drag listener,
     * finished caches and an idle drag handler are required.
     */
    @Override
    public boolean setPageDocDrag(final SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0L) {
            return false;
        }

        if (mPageDoc == null) {
            Log.e("SpenGLInView", "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        if (mIsDrawingCachePageDocCompleted == false) {
            Log.i("SpenGLInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler != null) {
            if (mPageDragHandler.isForceWorking()) {
                Log.i("SpenGLInView", "page drag: previous animation is not completed");
                return false;
            }
        } else {
            return false;
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(this.mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (this.getReplayState() != 0) {
            this.stopReplay();
        }

        // direction: 0 = left, 1 = right
        if (newPageDoc == null) {
            Log.d("SpenGLInView", "page drag: move page by button direction = "
                            + ((direction == 0) ? "left" :
                            ((direction == 1) ? "right" : "none"))
                            + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth)
            );

            // Width decides between animating and switching immediately.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                }
                else {
                    return false;
                }
            }
            else {
                // Wide page moving right: the current page becomes previous, next becomes current,
                // and there is no next page.
                if (direction == 1 && mNextPageDoc != null) {
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else {
                    return false;
                }
            }
        }
        else {
            Log.d("SpenGLInView", "page drag: add page by button direction = "
                            + ((direction == 0) ? "left" :
                            ((direction == 1) ? "right" : "none"))
                            + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth)
            );

            if (direction != 2) {
                if (mRatioBitmapWidth <= mScreenWidth) {
                    // The new page replaces that neighbor, caches are rebuilt on this thread, and
                    // the drag animates toward it.
                    if (direction == 1) {
                        mNextPageDoc = newPageDoc;
                    }
                    else if (direction == 0) {
                        mPrevPageDoc = newPageDoc;
                    }

                    createBitmap(mPrevPageDoc, mNextPageDoc);
                    Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);

                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                    mPageDragHandler.startAnimator(direction);
                }
                else {
                    if (direction == 1) {
                        // Wide page moving right: the new page goes between the current page and
                        // the old next page and becomes current.
                        setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                        Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                        mPageDragListener.onRelease(direction);
                        mPageDragListener.onFinish(direction);
                    }
                    else if (direction == 0 && mPrevPageDoc != null) {
                        // Wide page moving left: the new page goes between the old previous page
                        // and the current one and becomes current; this path needs an existing
                        // previous page.
                        setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                        Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                        mPageDragListener.onRelease(direction);
                        mPageDragListener.onFinish(direction);
                    }
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    /**
     * Finishes a running drag and returns true; false when none runs.
     */
    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isWorking()) {
            Log.d("SpenGLInView", "page drag: cancelPageDrag");
            mPageDragHandler.finish(true);
            return true;
        }

        return false;
    }

    /**
     * The cancelled container is shown again only when it carries marker 2, i.e. it was already on
     * the page and hidden for a retake.
     */
    @Override
    public void cancelStrokeFrame() {
        if(mStrokeFrame != null) {
            SpenObjectContainer frameContainer = mStrokeFrame.cancel();
            if(frameContainer != null) {
                // a retaken frame was hidden while retaking, so show it again
                if(frameContainer.getExtraDataInt("STROKE_FRAME") == 2) {
                    frameContainer.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    /**
     * Swaps which child is visible: children 0 and 1 trade visibility, then the canvas is redrawn.
     */
    @Override
    public void changeStrokeFrame(SpenObjectContainer frameContainer) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (frameContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        // change captureContainer/backgroundContainer visibility
        if (frameContainer.getObject(0).isVisible()) {
            frameContainer.getObject(0).setVisibility(false);
            frameContainer.getObject(1).setVisibility(true);
        } else {
            frameContainer.getObject(1).setVisibility(false);
            frameContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    /**
     * Starts capturing a frame around the selected strokes. Camera lock or camera in use reports
     * cancel code 33; an enabled zoom pad returns without notifying. The strokes move from the
     * page into a capture container, the view is redrawn without them, and a hidden outer
     * container marked 1 is built from capture and background containers; completion appends it
     * through mThisStrokeFrameListener.
     */
    @Override
    public void takeStrokeFrame(Activity activity,
            ViewGroup viewGroup, List<SpenObjectStroke> selectionInfoList,
            SpenStrokeFrameListener strokeFrameListener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || selectionInfoList == null
                || strokeFrameListener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + selectionInfoList + " listener = " + strokeFrameListener);
        }

        // This path passes an empty container, the camera-in-use path passes null.
        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
    	    SpenObjectContainer emptyCon = new SpenObjectContainer();
    	    strokeFrameListener.onCanceled(33, emptyCon);
            return;
        }
        if(SpenEngineUtil.isCameraInUse()) {
            strokeFrameListener.onCanceled(33, null);
            return;
        }
        if(mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        Bitmap bgBitmap = null;
        SpenObjectContainer captureContainer = new SpenObjectContainer();
        captureContainer.appendObject(new SpenObjectImage()); // capture bitmap
        // Each stroke leaves the page and joins the capture container after the image placeholder
        // at index 0.
        for (SpenObjectStroke objectStroke : selectionInfoList) {
            mPageDoc.removeObject(objectStroke);
            captureContainer.appendObject(objectStroke);
        }

        update(); // Draw without selected stroke.

        SpenObjectContainer backgroundContainer = new SpenObjectContainer();
        backgroundContainer.appendObject(new SpenObjectImage());   // background bitmap
    
        SpenObjectContainer strokeFrameContainer = new SpenObjectContainer();
        // The outer frame stays hidden until take completes and cannot rotate; marker 1 tells the
        // completion handler to append it.
        strokeFrameContainer.setRotatable(false);
        strokeFrameContainer.setVisibility(false); // set invisible until take function is end.
        strokeFrameContainer.appendObject(captureContainer);
        strokeFrameContainer.appendObject(backgroundContainer);
        strokeFrameContainer.setExtraDataInt("STROKE_FRAME", 1);
        mUpdateStrokeFrameListener = strokeFrameListener;
        // Only the first stroke's pen decides whether the page background is captured; the bitmap
        // has page size.
        if(selectionInfoList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (java.lang.OutOfMemoryError e) {
                Log.e("SpenGLInView", "Out of memory error");
                // If the background bitmap cannot be allocated, the strokes go back to the page
                // and the take is cancelled.
                for (SpenObjectStroke objectStroke : selectionInfoList) {
                    mPageDoc.appendObject(objectStroke);
                }
                update();
                strokeFrameListener.onCanceled(33, null);
                return;
            }
            if(bgBitmap != null) {
                // capture the background image for pen stroke(Magic pen).
                Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        // The screenshot includes the blank area around the page; pan, zoom and frame start are
        // passed along with it.
        mStrokeFrame.take(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    /**
     * Redoes the capture of an existing frame. Camera problems report code 34 with the container;
     * an enabled zoom pad returns without notifying. The container is hidden and the control's
     * touch disabled during setup; the first type 1 object in child 0 decides whether a background
     * bitmap is captured. Any current session is cancelled before the new one starts, and the
     * control's touch returns 30 ms later.
     */
    @Override
    public void retakeStrokeFrame(Activity activity,
            ViewGroup viewGroup, SpenObjectContainer strokeFrameContainer,
            SpenStrokeFrameListener strokeFrameListener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || strokeFrameContainer == null
                || strokeFrameListener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokeFrameContainer + " listener = " + strokeFrameListener);
        }

        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            strokeFrameListener.onCanceled(34, strokeFrameContainer);
            return;
        }
        if(SpenEngineUtil.isCameraInUse()) {
            strokeFrameListener.onCanceled(34, strokeFrameContainer);
            return;
        }
        if(mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        // hide the frame container while retaking
        strokeFrameContainer.setVisibility(false);
        // Redraw without the hidden frame before capturing the view.
        update();

        if(mControl != null) {
            // disable all touch event
            mControl.setTouchEnabled(false);
        }

        Bitmap bgBitmap = null;
        SpenObjectContainer strokeContainer = (SpenObjectContainer) strokeFrameContainer.getObject(0);
        // The loop stops at the first stroke whichever pen it uses.
        for(SpenObjectBase spenObjectStroke: strokeContainer.getObjectList()) {
            if(spenObjectStroke.getType() == 1) {
                if(((SpenObjectStroke)spenObjectStroke).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (java.lang.OutOfMemoryError e) {
                        Log.e("SpenGLInView", "Out of memory error");
                        return;
                    }
                    if(bgBitmap != null) {
                        Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
                    }
                }
                break;
            }
        }

        // The old session is cancelled only after the background bitmap is ready.
        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);

        // Bound to the calling thread's looper.
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                // enable all touch event
                if(mControl != null) {
                    // Runs 30 ms after retake starts.
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }

    /**
     * A null region raises error 7; the rest goes to the smart-scale detector when it exists.
     */
    @Override
    public void setSmartScaleEnabled(boolean enable, Rect region, int effectFrame,
                                     int zoomOutResponseTime, float zoomRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        if (region == null) {
            SpenError.ThrowUncheckedException(7,
                    " region instance must not be null");
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, region, effectFrame,
                    zoomOutResponseTime, zoomRatio);
        }
        return;
    }

    /**
     * false without a canvas or detector.
     */
    @Override
    public boolean isSmartScaleEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isSmartScaleEnabled() : false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion,
                                                Rect rightScrollRegion, int responseTime, int velocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, leftScrollRegion,
                    rightScrollRegion, responseTime, velocity);
        }
        return;
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled() : false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion,
                                              Rect bottomScrollRegion, int responseTime, int velocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, topScrollRegion,
                    bottomScrollRegion, responseTime, velocity);
        }
        return;
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isVerticalSmartScrollEnabled() : false;
    }

    /**
     * Stored and forwarded; isHyperTextViewEnabled returns the stored flag without a canvas check.
     */
    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
        return;
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    /**
     * Stored without a canvas check and mirrored to the zoom pad.
     */
    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenGLInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
        return;
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    /**
     *  Interface to set ViewGroup using SpenGLView.
     * @param view The view to be set.
     * @see SpenGLInView#mParentLayout
     */
    @Override
    public void setParent(ViewGroup view) {
        // The scroll bar is added once, to the first non-null parent seen while it has no parent;
        // later parents only replace mParentLayout.
        if (mScroll != null && mScroll.getParent() == null && view != null) {
            view.addView(mScroll);
        }
        mParentLayout = view;
    }

    /**
     * Replaces the active control: the old one is closed, the zoom pad stopped, and the new one
     * wired to BaseControlListener, fitted, given text actions when it edits text, and added to
     * the parent. mIsControlSelect makes onTouchControl hand the rest of the current gesture to
     * it. A null control raises error 7.
     */
    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }

        if (control == null) {
            SpenError.ThrowUncheckedException(7,
                    " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenGLInView", "setControl");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
        mControl.fit();

        if (control instanceof SpenControlTextBox) {
            ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
            ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if (control instanceof SpenControlShape) {
            ((SpenControlShape) control).setActionListener(new OnTextActionListener());
            ((SpenControlShape) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }
        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
        return;
    }

    @Override
    public SpenControlBase getControl() {
        return (nativeCanvas == 0) ? null : mControl;
    }

    /**
     * Synchronized like update and the first setPageDoc; an IllegalArgumentException from closing
     * is printed and dropped.
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }
        if (mControl == null) {
            return;
        }
        try {
            mControl.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * The control is closed before the handle check; a native failure becomes an unchecked
     * exception.
     */
    @Override
    public void startReplay() {
        closeControl();

        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    /**
     * A native failure becomes an unchecked exception; nothing happens without a canvas.
     */
    @Override
    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    /**
     * 0 without a canvas.
     */
    @Override
    public int getReplayState() {
        return (nativeCanvas == 0) ? 0 : Native_getReplayState(nativeCanvas);
    }

    @Override
    public void setReplaySpeed(int interval) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplaySpeed(nativeCanvas, interval)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplayPosition(nativeCanvas, position)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    /**
     * pathIntervals must be non-null, since its length is read for the call.
     */
    @Override
    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
        mDottedLineEnable = enable;
        return;
    }

    @Override
    public boolean isDottedLineEnabled() {
        return (nativeCanvas == 0) ? false : mDottedLineEnable;
    }

    /**
     * Previous highlights are cleared first; the caller's list is stored by reference and each
     * entry sent in order, so its index matches the one updateHighlight uses.
     */
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        clearHighlight();
        mHighlightInfoList = highlightInfo;
        if (mHighlightInfoList != null) {
            for (int i = 0, l = mHighlightInfoList.size(); i < l; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
        return;
    }

    /**
     * Native code is called only when a list was stored.
     */
    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
        return;
    }

    /**
     * An enabled zoom pad is stopped before temporary strokes start.
     */
    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
        return;
    }

    /**
     * Leaves temporary mode and refreshes the zoom pad.
     */
    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        updateNotepad();
        return;
    }

    /**
     * A new list filled by native code; null without a canvas.
     */
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        ArrayList< SpenObjectStroke > list = null;
        if (nativeCanvas == 0) {
            return list;
        }

        list = new ArrayList< SpenObjectStroke >();
        Native_getTemporaryStroke(nativeCanvas, list);
        return list;
    }

    /**
     * Forwarded to the scroll bar when it exists.
     */
    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(enable);
        }
        return;
    }

    @Override
    public boolean isScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isScroll();
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(enable);
        }
        return;
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isHorizontalScroll();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableVerticalScroll(enable);
        }
        return;
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isVerticalScroll();
    }

    /**
     * No canvas check; true only for a text-capable control in edit mode.
     */
    @Override
    public boolean isEditableTextBox() {
        return mControl != null && mControl instanceof SpenTextBoxInterface
                && ((SpenTextBoxInterface) mControl).isEditable();
    }

    /**
     * null without a canvas or pad; otherwise the pad's stroke box rectangle.
     */
    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }
        return mNotePad.getStrokeBoxRectF();
    }

    /**
     * The pad rectangle is read twice for the log and once more for the result.
     */
    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        Log.d("ZoomPad",
                "getZoomPadRect [" + mNotePad.getPadRectF().left + ", " + mNotePad.getPadRectF().top + "]");

        return mNotePad.getPadRectF();
    }

    /**
     * Whether the pad is mid-stroke; false without a canvas or pad.
     */
    @Override
    public boolean isZoomPadDrawing() {
        return nativeCanvas == 0 ? false
                : (mNotePad == null) ? false : mNotePad.isStroking();
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");

        mNotePad.setBoxHeight(height);
    }

    @Override
    public float getZoomPadBoxHeight() {
        return nativeCanvas == 0 ? 0
                : (mNotePad == null) ? 0 : mNotePad.getBoxHeight();
    }

    @Override
    public void setZoomPadBoxPosition(PointF point) {
        if (nativeCanvas == 0 || point == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxPosition [" + point.x + ", " + point.y + "]");

        mNotePad.setBoxPosition(point.x, point.y);
    }

    /**
     * Top-left of the pad's stroke box as a new point; null without a canvas or pad.
     */
    @Override
    public PointF getZoomPadBoxPosition() {
        PointF point = null;
        if (nativeCanvas == 0 || mNotePad == null) {
            return point;
        }

        point = new PointF(0, 0);
        point.x = mNotePad.getStrokeBoxRectF().left;
        point.y = mNotePad.getStrokeBoxRectF().top;

        Log.d("ZoomPad", "getZoomPadBoxPosition [" + point.x + ", " + point.y + "]");

        return point;
    }

    @Override
    public void setZoomPadPosition(PointF point) {
        if (nativeCanvas == 0 || point == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadPosition [" + point.x + ", " + point.y + "]");

        mNotePad.setPadPosition(point.x, point.y);
    }

    /**
     * Top-left of the pad itself as a new point.
     */
    @Override
    public PointF getZoomPadPosition() {
        PointF point = null;
        if (nativeCanvas == 0 || mNotePad == null) {
            return point;
        }

        point = new PointF(0, 0);
        point.x = mNotePad.getPadRectF().left;
        point.y = mNotePad.getPadRectF().top;

        Log.d("ZoomPad", "getZoomPadPosition [" + point.x + ", " + point.y + "]");

        return point;
    }

    /**
     * Clears the eraser gesture flag so setToolTypeAction and setEraserSettingInfo are accepted
     * again.
     */
    private void resetEraserInfo() {
        if (mIsEraserDrawing == true) {
            mIsEraserDrawing = false;
        }
    }

    /**
     * Opens the zoom pad over the page. Needs a canvas, parent and page, and does nothing if
     * already enabled. Eraser flag, temporary stroke and the current stroke are reset, the pad
     * view attached, the page background read from native code, old layer bitmaps recycled and one
     * page-sized bitmap made per layer.
     */
    @Override
    public void startZoomPad() {
        Log.d("SpenGLInView", "startZoomPad() called");

        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        if (mParentLayout == null || mPageDoc == null) {
            return;
        }

        if (mNotePad.isEnabled() == true) {
            return;
        }

        closeControl();

        // Checked after closeControl, so an active stroke frame blocks the pad but the control is
        // still closed.
        if (mStrokeFrame != null) {
            return;
        }

        resetEraserInfo();

        if (mIsTemporaryStroking == true) {
            stopTemporaryStroke();
        }

        // Any stroke in progress is cancelled before the pad starts.
        cancelStroke();

        // start notepad.(draw image)
        mParentLayout.addView(mNotePad);

        // before starting notepad, get this information from native.
        Bitmap backgroundBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        // Page background read into a page-sized bitmap.
        Native_getBackgroundBitmap(nativeCanvas, backgroundBitmap);

        // Old layer bitmaps are recycled before new ones are allocated.
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap mBitmap : mZoomPadLayer) {
                if (mBitmap != null && false == mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }

        // One page-sized bitmap per layer.
        for (int i = 0; i < mPageDoc.getLayerCount(); i++) {
            Bitmap layerBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layerBitmap);
        }

        // Only the first layer bitmap is filled, through command 13 over the whole page.
        drawPartOfNativeLayer(mZoomPadLayer.get(0),
                new RectF(0, 0, mBitmapWidth, mBitmapHeight));

        // The pad receives geometry before start and the reference background after it; native pad
        // mode is switched on last.
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

        // draw background image.
        mNotePad.setReference(backgroundBitmap);

        // notepad started. change inking state.
        Native_setNotePadState(nativeCanvas, true);
        return;
    }

    /**
     * Stops the pad and frees the layer bitmaps; native pad mode is switched off in
     * OnNotePadActionListener.onStop.
     */
    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.stop();
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap mBitmap : mZoomPadLayer) {
                if (mBitmap != null && false == mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
        return;
    }

    @Override
    public boolean isZoomPadEnabled() {
        return nativeCanvas == 0 ? false
                : (mNotePad == null) ? false : mNotePad.isEnabled();
    }


    /**
     * Forwarded to the pad; nothing without a canvas or pad.
     */
    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }
        mNotePad.setBoxHeightEnabled(enable);
        return;
    }

    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setButtonEnabled(left, right, enter, up, down);
    }

    /**
     * Transparent background, so the native render is returned as it is.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> list) {
        return drawObjectList(list, Color.TRANSPARENT);
    }

    /**
     * Renders objects into a bitmap the size of the union of their drawn rectangles.
     * Color.TRANSPARENT is 0, so any other value, even a zero-alpha one such as 0x00FF0000, takes
     * the path that paints the color first and draws the render on top. An empty list or failed
     * render returns null; an exception raises error 2.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> list, int backgroundColor) {
        Bitmap bitmap = null;

        if (list == null || list.size() == 0) {
            return bitmap;
        }

        // The union starts from an empty rectangle at the origin and grows through
        // SpenEngineUtil.joinRect.
        RectF rect = new RectF();
        for (SpenObjectBase object : list) {
            RectF objectRect = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, objectRect);
        }

        try {
            Bitmap temp = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            if (Native_drawObjectList(nativeCanvas, temp, list, list.size())) {
                if (backgroundColor != Color.TRANSPARENT) {
                    bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(temp, 0, 0, new Paint());
                    temp.recycle();
                } else {
                    bitmap = temp;
                }
            }
        } catch (Exception e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }

        return bitmap;
    }

    /**
     * Clears the pen-gesture flag and the haptic stroke before cancelling natively.
     */
    @Override
    public void cancelStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        mIsStrokeDrawing = false;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
        return;
    }

    /**
     * The listener setters from here ignore calls made without a canvas, except
     * setPageEffectListener.
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTouchListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHoverListener = listener;
        return;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
        return;
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
        return;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
        return;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
        return;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
        return;
    }

    /**
     * Stored without a canvas check; used when a page turn ends.
     */
    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    /**
     * Returns the handle stored in nativeCanvas; 0 makes construct throw.
     */
    private native static long Native_init();

    private native static boolean Native_isSupported();

    /**
     * Called once by close; the handle is zeroed right after.
     */
    private native static void Native_finalize(long canvas);

    /**
     * Receives this instance along with the context.
     */
    private native static boolean Native_construct(long canvas, Context context,
            SpenGLInView inView);

    /**
     * Queried before page switches, touch downs and flicks to hold work back while a page
     * animation runs.
     */
    private native static boolean Native_isWorkingAnimation(long canvas);

    private native static void Native_setScreenSize(long canvas, int width, int height);

    private native static void Native_setScreenStartPointY(long canvas, int y);

    private native static void Native_setBitmapSize(long canvas, int width, int height);

    private native static void Native_setDensity(long canvas, float density);

    private native static void Native_setScreenOrientation(long canvas, int orientation);

    private native static void Native_enablePreDraw(long canvas, boolean enable);

    private native static void Native_enablePostDraw(long canvas, boolean enable);

    private native static void Native_onPageAnimationStop(long canvas);

    private native static void Native_setPan(long canvas, float panX, float panY, boolean animation);

    private native static void Native_setZoom(long canvas, float centerX, float centerY, float zoom);

    private native static void Native_setZoomDistance(long canvas, int distance);

    private native static boolean Native_isZoomable(long canvas);

    private native static void Native_enableZoom(long canvas, boolean enable);

    /**
     * Fills a page-sized bitmap with the page background; used by the zoom pad and stroke frames.
     */
    private native static void Native_getBackgroundBitmap(long canvas, Bitmap bitmap);

    private native static float Native_getMaxZoomRatio(long canvas);

    private native static float Native_getMinZoomRatio(long canvas);

    private native static boolean Native_setMaxZoomRatio(long canvas, float max_ratio);

    private native static boolean Native_setMinZoomRatio(long canvas, float min_ratio);

    private native static int Native_getPenColor(long canvas);

    private native static String Native_getPenStyle(long canvas);

    private native static float Native_getPenSize(long canvas);

    private native static boolean Native_isPenCurve(long canvas);

    private native static boolean Native_setPenStyle(long canvas, String penName);

    private native static void Native_setPenColor(long canvas, int color);

    private native static void Native_setPenSize(long canvas, float size);

    private native static void Native_enablePenCurve(long canvas, boolean enable);

    private native static float Native_getEraserSize(long canvas);

    private native static int Native_getEraserType(long canvas);

    private native static void Native_setEraserSize(long canvas, float size);

    private native static void Native_setEraserType(long canvas, int type);

    /**
     * The flag named backup receives setPageDoc's setDoc argument, or a fixed value in the
     * animated overload.
     */
    private native static boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean backup);

    private native static boolean Native_setTransparentBackgroundColor(long canvas, boolean enable, int color);

    private native static boolean Native_setTransparentBackgroundImage(long canvas, Bitmap bitmap, int x, int y, int alpha, boolean filter);

    /**
     * Option 0 after a left drag, 1 after a right drag.
     */
    private native static void Native_loadCachePageDoc(long canvas, int option);

    /**
     * Callers pass the previous and next pages.
     */
    private native static void Native_setPageDocDrag(long canvas, SpenPageDoc pageDoc_cur, SpenPageDoc pageDoc_next);

    private native static boolean Native_surfaceCreated(long canvas, Surface surface);

    /**
     * surfaceChanged passes width and height in the last two slots.
     */
    private native static boolean Native_surfaceChanged(long canvas, Surface surface, int format, int width);

    private native static void Native_surfaceDestroyed(long canvas);

    /**
     * Callers pass a layer id, the page width and the page height in these three slots; the prev
     * and next variants are used the same way.
     */
    private native static void Native_setCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_setNextCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_setPrevCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_removeCanvasBitmap(long canvas);

    private native static void Native_removeNextCanvasBitmap(long canvas);

    private native static void Native_removePrevCanvasBitmap(long canvas);

    private native static void Native_update(long canvas);

    private native static void Native_updateWithAnimation(long canvas);

    private native static void Native_updateScreen(long canvas);

    private native static void Native_updateDottedLine(long canvas);

    private native static void Native_inVisibleUpdate(long canvas, int left, boolean attached, boolean visible);

    private native static void Native_startTemporaryStroke(long canvas);

    private native static void Native_stopTemporaryStroke(long canvas);

    /**
     * Receives the image animation rectangle and a visibility scaled to 0..1.
     */
    private native static void Native_updateImgAniParams(long canvas, RectF rect, float degree);

    private native static void Native_setImgAniState(long canvas, int option);

    private native static boolean Native_startReplay(long canvas);

    private native static boolean Native_stopReplay(long canvas);

    private native static boolean Native_resumeReplay(long canvas);

    private native static boolean Native_pauseReplay(long canvas);

    private native static boolean Native_setReplaySpeed(long canvas, int speed);

    private native static int Native_getReplayState(long canvas);

    private native static boolean Native_setReplayPosition(long canvas, int position);

    /**
     * Callers pass the event's first tool type as the last argument; the same holds for
     * Native_onHover, Native_onLongPress and Native_onSingleTapUp.
     */
    private native static boolean Native_onTouch(long canvas, MotionEvent event, int resourceIndex);

    private native static void Native_stopTouch(long canvas, boolean flag);

    private native static void Native_cancelStroke(long canvas);

    private native static boolean Native_onHover(long canvas, MotionEvent event, int enterExitEvent);

    /**
     * The last argument receives the history array length, for undo and redo alike.
     */
    private native static boolean Native_updateUndo(long canvas, SpenPageDoc.HistoryUpdateInfo[] undoList,
            int type);

    private native static boolean Native_updateRedo(long canvas, SpenPageDoc.HistoryUpdateInfo[] undoList,
            int type);

    private native static boolean Native_onLongPress(long canvas, MotionEvent event,
            int flickResource);

    private native static boolean Native_onSingleTapUp(long canvas, MotionEvent event,
            int actionPointerDownType);

    private native static void Native_setSelectionType(long canvas, int type);

    private native static int Native_getSelectionType(long canvas);

    private native static void Native_setRemoverSize(long canvas, float size);

    private native static float Native_getRemoverSize(long canvas);

    private native static void Native_setRemoverType(long canvas, int type);

    private native static int Native_getRemoverType(long canvas);

    private native static void Native_setToolTypeAction(long canvas, int toolType, int typeAction);

    /**
     * Given a MotionEvent tool type, returns the action configured for it.
     */
    private native static int Native_getToolTypeAction(long canvas, int toolType);

    private native static float Native_getZoomRatio(long canvas);

    private native static void Native_getPan(long canvas, PointF pan);

    private native static int Native_getCanvasPixel(long canvas, int x, int y);

    private native static void Native_setUnderline(long canvas, boolean enable);

    private native static void Native_setHyperTextViewEnabled(long canvas, boolean enable);

    /**
     * setDottedLineEnabled passes enable, interval height, color, thickness, the intervals, their
     * count and phase in this order.
     */
    private native static void Native_setDottedLineEnabled(long canvas, boolean enable,
            int normalTypeWidth, int normalTypeColor, int checkedListTypeWidth,
            float[] checkedListTypePatternIntervals, int objectTypeColor, float objectTypeWidth);

    private native static void Native_setNotePadState(long canvas, boolean enable);

    private native static void Native_updateDragRects(long canvas, RectF copyRect,
            RectF cutBounds, RectF copyMoveRect, RectF pasteMoveRect, RectF hyperLinkRect);

    /**
     * The last slot receives the list size.
     */
    private native static boolean Native_drawObjectList(long canvas, Bitmap bitmap,
            ArrayList<SpenObjectBase> objectList, int left);

    private native static void Native_drawObjectPreview(long canvas, SpenObjectBase object);

    private native static int Native_getShapeLineColor(long canvas);

    private native static void Native_setShapeLineColor(long canvas, int color);

    private native static int Native_getShapeLineAlpha(long canvas);

    private native static void Native_setShapeLineAlpha(long canvas, int alpha);

    private native static float Native_getShapeLineSize(long canvas);

    private native static void Native_setShapeLineSize(long canvas, float size);

    private native static int Native_getShapeFillColor(long canvas);

    private native static void Native_setShapeFillColor(long canvas, int color);

    private native static int Native_getShapeFillAlpha(long canvas);

    private native static void Native_setShapeFillAlpha(long canvas, int alpha);

    private native static void Native_enableShapeLineStroke(long canvas, boolean enable);

    private native static boolean Native_isShapeLineStroke(long canvas);

    private native static void Native_enableShapeFill(long canvas, boolean enable);

    private native static boolean Native_isShapeFillEnabled(long canvas);

    /**
     * Receives the transition direction.
     */
    private native static void Native_startAnimation(long canvas, int mode);

    private native static void Native_setAnimationType(long canvas, int mode);

    /**
     * A false result is logged as lack of memory, and setPageDoc then switches without animation.
     */
    private native static boolean Native_saveScreenshotForAnimation(long canvas,
            boolean captureBackground);

    private native static void Native_getTemporaryStroke(long canvas,
            ArrayList<SpenObjectStroke> rtn);

    /**
     * updateHighlight passes the index, rect, size and color in these slots.
     */
    private native static void Native_updateHighLight(long canvas, int event,
            android.graphics.RectF rect, float eraserSize, int eraserType);

    private native static void Native_clearHighLight(long canvas);

    private native static void Native_setHighLight(long canvas, android.graphics.RectF rect,
            float eraserSize, int eraserType);

    /**
     * 0 when no drag runs; otherwise the drag direction from the drag handler.
     */
    private native static void Native_setDragState(long canvas, int state);

    private native static void Native_setAdvancedSetting(long canvas, String value);

    private native static String Native_getAdvancedSetting(long canvas);

    private native static void Native_setBlankColor(long canvas, int blankColor);

    /**
     * alpha comes from the morph fade sequence, or 255 for auto recognition.
     */
    private native static void Native_drawTemporaryObject(long canvas, ArrayList<SpenObjectBase> recogniztionObj,
            ArrayList<SpenObjectBase> unrecognizedObj, int alpha);

    /**
     * Generic channel: cmd is one of the NATIVE_COMMAND values, obj carries inputs such as
     * bitmaps, BitmapInfo, StretchInfo or a flag, and the last argument is the list size at every
     * call except the display-info one, which passes 0.
     */
    private native static ArrayList<Object> Native_command(long canvas, int cmd,
            ArrayList<Object> obj, int commandOption);

    /**
     * The broadcast receiver is registered on the first non-null listener and kept until close,
     * even if the listener is later set to null.
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPenDetachmentListener = listener;
        if (this.mPenDetachmentListener != null && this.mContext != null) {
            if (this.mDetachReceiver == null) {
                IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
                filter.addAction("com.samsung.pen.INSERT");
                this.mDetachReceiver = new DetachReceiver();
                this.mContext.registerReceiver(this.mDetachReceiver, filter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mEraserChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mTextChangeListener = listener;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mTextScrollListener = listener;
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mSelectionChangeListener = listener;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mShapeChangeListener = listener;
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mControlListener = listener;
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mFlickListener = listener;
    }

    /**
     * Native pre-drawing runs only while a listener is set.
     */
    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPreDrawListener");
        this.mPreDrawListener = listener;
        if (this.mPreDrawListener == null) {
            Native_enablePreDraw(nativeCanvas, false);
        } else {
            Native_enablePreDraw(nativeCanvas, true);
        }
    }

    @Override
    public void setPostDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPostDrawListener");
        this.mPostDrawListener = listener;
        if (this.mPostDrawListener == null) {
            Native_enablePostDraw(nativeCanvas, false);
        } else {
            Native_enablePostDraw(nativeCanvas, true);
        }
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener hyperTextListener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mHyperTextListener = hyperTextListener;
    }

    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mZoomPadListener = listener;
    }

    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPageDragListener = listener;
    }

    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (nativeCanvas == 0)
            return;
        this.mImageAnimationListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeCanvas == 0)
            return;
        this.mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeCanvas == 0)
            return;
        this.mDoubleTapZoomable = enable;
    }

    /**
     * No canvas check; works whenever the tooltip helper exists.
     */
    @Override
    public void setPenTooltipImage(String penName, Drawable icon) {
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(penName, icon);
        }
    }

    /**
     * Maps the caller's view-space rectangle into page space in place, then searches. The matrix
     * subtracts the frame start, divides by zoom and adds the pan. Example: start 290, zoom 0.5,
     * pan 0: view x 290 becomes 0 and 790 becomes 1000. Without a canvas the pan and start are
     * null and the rectangle is searched as given.
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int filter, RectF rect, boolean partial) {
        if (this.mPageDoc == null) {
            return null;
        }
        Log.d("SpenGLInView", "findObjectInRect " + rect.toString());

        float zoomRatio = 1.0f / getZoomRatio();
        PointF pan = getPan();
        PointF startPosition = getFrameStartPosition();

        if (pan != null && startPosition != null) {
            Matrix matrixForZoom = new Matrix();
            matrixForZoom.setScale(zoomRatio, zoomRatio);
            matrixForZoom.postTranslate(pan.x, pan.y);
            matrixForZoom.preTranslate(-startPosition.x, -startPosition.y);
            matrixForZoom.mapRect(rect);
        }
        return this.mPageDoc.findObjectInRect(filter, rect, partial);
    }

    @Override
    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0)
            return false;
        return Native_isWorkingAnimation(nativeCanvas);
    }

    /**
     * Cached geometry getters; no canvas check.
     */
    @Override
    public int GetScreenStartX() {
        return this.mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return this.mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return this.mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return this.mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return this.mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return this.mRtoBmpItstScrHeight;
    }

    /**
     * Wraps the bitmap and rectangle in a BitmapInfo with ratios left at 0; used for zoom-pad
     * layer 0 and partial pad updates.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if (nativeCanvas == 0) {
            return;
        }
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.bitmap = bitmap;
        bitmapInfo.rect = rect;

        ArrayList<Object> arrayListParam;
        arrayListParam = new ArrayList<>();
        arrayListParam.add(bitmapInfo);
        // command 13: draw the given bitmap part into the native layer
        Native_command(nativeCanvas, 13, arrayListParam, arrayListParam.size());
    }

    /**
     * null when the SDK resources are missing or the name is not found (identifier 0).
     */
    private String getResourceString(String name) {
        String value = null;
        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if (id == 0) {
                value = null;
            } else {
                value = mSdkResources.getString(id);
            }
        }
        return value;
    }

    /**
     * Same lookup for drawables.
     */
    private Drawable getResourceDrawable(String name) {
        Drawable value = null;
        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(name, "drawable", Spen.getSpenPackageName());
            if (id == 0) {
                value = null;
            } else {
                value = mSdkResources.getDrawable(id);
            }
        }
        return value;
    }

    /**
     * The previous toast is cancelled before a new one is made, so rapid calls show one message.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenGLInView", "onShowRemoverMessage");
        this.mRemoverToastMessage.cancel();
        this.mRemoverToastMessage = Toast.makeText(this.mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        this.mRemoverToastMessage.show();
    }

    /**
     * No canvas check here, unlike most setters.
     */
    @Override
    public void setZoomDistance(int distance) {
        Native_setZoomDistance(nativeCanvas, distance);
    }

    /**
     * Fixed to false for this view.
     */
    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    /**
     * No-op.
     */
    @Override
    public void UpdateCanvas(Canvas canvas, RectF updateRect, boolean isScreenFramebuffer) {
        return;
    }

    /**
     * Stored without a canvas check.
     */
    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        this.mSpenSetPageDocListener = listener;
    }

    /**
     * Static: asks native code whether this canvas is available, without needing an instance.
     */
    public static boolean isSupported() {
        return Native_isSupported();
    }

    /**
     * The document id is not used; the listener receives the current page.
     */
    private void onPageDocCompleted(int documentId) {
        Log.d("SpenGLInView", "onPageDocCompleted");
        if (this.mSpenSetPageDocListener != null) {
            this.mSpenSetPageDocListener.onCompleted(this.mPageDoc);
        }
    }

    /**
     * Returns early only when both lists are null or both are empty; one empty and one null still
     * draws. mIsSkipTouch is set during the native draw and cleared after it, whatever it was
     * before.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> recogniztionObj, ArrayList<SpenObjectBase> unrecognizedObj, int alpha) {
        if (recogniztionObj == null && unrecognizedObj == null) {
            return;
        }
        if (recogniztionObj != null && recogniztionObj.size() == 0 && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }

        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recogniztionObj, unrecognizedObj, alpha);
        mIsSkipTouch = false;
    }

    /**
     * Feeds action-2 events to the recognizer only while auto recognition is on; always returns
     * false so touch handling continues.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int nativeEventType) {

        if (mAutoRecognizer != null) {
            if (nativeEventType == 2 && mbAutoRecogniztion) {
                mAutoRecognizer.setZoomRatio(getZoomRatio());
                mAutoRecognizer.onTouch(event, nativeEventType);
            }
            return false;
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    /**
     * Native underline toggle; ignored without a canvas.
     */
    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setUnderline(nativeCanvas, enable);
    }

    /**
     * Forwards the flag to native touch handling; ignored without a canvas.
     */
    @Override
    public void stopTouch(boolean flag) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_stopTouch(nativeCanvas, flag);
    }

    /**
     * Only affects later setPageDoc calls.
     */
    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    @Override
    public void setMouseWheelZoomEnabled(boolean enabled) {
        mMouseWheelZoomEnabled = enabled;
    }

    /**
     * Emits trace sections whose names carry historical, current and raw positions; each section
     * ends at once, so only the markers carry information.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(MotionEvent event) {
        //do not include logic message here.

        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (int i = 0, historySize = event.getHistorySize(); i < historySize; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection(
                    "SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection(
                    "SPenSDK InputPosition rawX : " + event.getRawX() +
                            " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    /**
     * Forwarded to the scroll bar when it exists.
     */
    @Override
    public void semSetPointerIcon(int index, PointerIcon icon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(index, icon);
        }
    }

	
	/**
	 * Maps zoom-pad events onto the canvas and keeps this view's geometry in step with the pad.
	 */
	private class OnNotePadActionListener implements SpenNotePad.ActionListener {

		/**
		 * Rebuilds a single-pointer event at the canvas position the pad maps to: bmpStart + src ×
		 * partialSize − screen start. Example: bmpStartX 400, srcX 100, partialSizeX 0.5, screen
		 * start 290 gives 400 + 50 − 290 = 160. Other pointers are dropped, and the rebuilt event
		 * is recycled after native code has handled it.
		 */
		@Override
		public void onViewTouchEvent(MotionEvent orgEvent, float bmpStartX, float bmpStartY, float partialSizeX, float partialSizeY) {
			if (nativeCanvas == 0 || mNotePad == null) {
				return;
			}

			float srcX = orgEvent.getX();
			float srcY = orgEvent.getY();
			
			int action = orgEvent.getAction() & MotionEvent.ACTION_MASK;
			long downTime = orgEvent.getDownTime();
			long eventTime = orgEvent.getEventTime();
			int metaSate = orgEvent.getMetaState();
			int buttonState = orgEvent.getButtonState();
			float xPrecision = orgEvent.getXPrecision();
			float yPrecision = orgEvent.getYPrecision();
			int deviceId = orgEvent.getDeviceId();
			int edgeFlags =	orgEvent.getEdgeFlags();
			int source = orgEvent.getSource();
			int flags =	orgEvent.getFlags();
			
			// Change input point to the coordinate of SpenGLInView
			MotionEvent.PointerProperties[] pp =	{ new MotionEvent.PointerProperties() };
			pp[0].toolType = orgEvent.getToolType(0);
			MotionEvent.PointerCoords[] pc =	{ new MotionEvent.PointerCoords() };
			pp[0].id = 0;
			pc[0].x = bmpStartX + (srcX * partialSizeX) - mScreenStartX;
			pc[0].y = bmpStartY + (srcY * partialSizeY) - mScreenStartY;
			MotionEvent viewEvent =
					MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaSate, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			
			Native_onTouch(nativeCanvas, viewEvent, viewEvent.getToolType(0));
			
			viewEvent.recycle();
		}
		
		/**
		 * Passes the pad event to native code without conversion.
		 */
		@Override
		public void onUpdate(MotionEvent orgEvent) {
			if (nativeCanvas == 0 || mPageDoc == null || orgEvent == null) {
				return;
			}
			Native_onTouch(nativeCanvas, orgEvent, orgEvent.getToolType(0));
		}

		/**
		 * Cancels the current stroke along with its haptic state.
		 */
		@Override
		public void onCancelStroke() {
			Log.i("SpenGLInView", "onCancelStroke() ");
			cancelStroke();
		}

		/**
		 * Leaves pad mode: native state off, pad view removed, geometry recomputed and the
		 * vertical start pushed to native code, then a redraw and control refit before the pad
		 * listener hears of it.
		 */
		@Override
		public void onStop() {
			Log.d("SpenGLInView", " onStop() called");
			
			if (nativeCanvas == 0) {
				return;
			}

			Native_setNotePadState(nativeCanvas, false);
			
			if(mParentLayout != null)
				mParentLayout.removeView(mNotePad);

			// Recomputed after the pad is removed so the vertical start can be centered again.
			getVariableForOnUpdateCanvas();
			Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
			updateScreen();
			if (mControl != null) {
				mControl.fit();
			}

			if(mZoomPadListener != null)
				mZoomPadListener.onStop();
		}

		/**
		 * Partial update: the dirty rectangle goes from view to page space, is widened to whole
		 * pixels, and is rendered into the given bitmap; returns true. Full update re-renders
		 * layer 0 for the whole page and returns false.
		 */
		@Override
		public boolean onCropBitmap(Bitmap bitmap, RectF dirtyRectF, boolean resetZoomPad) {
			if (nativeCanvas == 0) {
				return false;
			}

			Log.i("SpenGLInView", " onCropBitmap() " + resetZoomPad);
			if (!resetZoomPad) {
				Log.d("SpenGLInView", " crop partial update floating pad");
				SpenEngineUtil.absoluteCoordinate(dirtyRectF, dirtyRectF, mDeltaX, mDeltaY, mRatio);
				Rect dirtyRect = new Rect();
				SpenEngineUtil.ExtendRectFromRectF(dirtyRect, dirtyRectF);
				dirtyRectF.set(dirtyRect);
				drawPartOfNativeLayer(bitmap, dirtyRectF);
				return true;
			} else {
				Log.d("SpenGLInView", " crop FULL update floating pad");
				drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
			}
			return false;
		}
		
		/**
		 * Lets the pre-touch listener consume pad events the same way as view events.
		 */
		@Override
		public boolean onPreTouch(MotionEvent event) {
			boolean isConsumed = false;

			if (mPreTouchListener != null
					&& mPreTouchListener.onTouch(mView, event)) {
				Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " + event.getAction());
				isConsumed = true;
			}

			return isConsumed;
		}

		/**
		 * Lets the touch listener consume pad events after native handling.
		 */
		@Override
		public boolean onPostTouch(MotionEvent event) {
			boolean isConsumed = false;

			if (mTouchListener != null
					&& mTouchListener.onTouch(mView, event)) {
				Log.v("SpenGLInView", "Performance posttouch listener has consumed action = " + event.getAction());
				isConsumed = true;
			}

			return isConsumed;
		}
		
		/**
		 * Recenters the page vertically in the view and pushes the new start to native code and
		 * the pad.
		 */
		@Override
		public void onSizeChanged() {
			Log.i("SpenGLInView", " onSizeChanged() ");
			if(mNotePad != null) {
				mScreenStartY = (int)((mScreenHeight - mRtoBmpItstScrHeight) / 2.f);
				Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}
		
		/**
		 * Moves the page vertically by height pixels. The compound assignment truncates: start 460
		 * moved by −120.7 becomes (int) 339.3 = 339.
		 */
		@Override
		public boolean onMoveCanvas(float height) {
			if (nativeCanvas == 0)
				return false;
			
			Log.i("SpenGLInView", "onMoveCanvas() " + mScreenStartY);
			mScreenStartY += height;
			Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			Native_updateScreen(nativeCanvas);
			
			if (mControl != null) {
				mControl.fit();
			}
			
			return true;
		}

		/**
		 * Sets the pan without animation; updateScreen then skips the redraw during a replay.
		 */
		@Override
		public void onChangePan(float deltaX, float deltaY) {
			if (nativeCanvas == 0) {
				return;
			}

			Log.i("SpenGLInView", " onChangePan() ");
			Native_setPan(nativeCanvas, deltaX, deltaY, false);
			updateScreen();
			
			if (mNotePad != null && mNotePad.isEnabled() == true) {
				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}
	}
	
	/**
	 * Forwards text events from the active control by object type: 2 to the text listener, 7 to
	 * the shape listener.
	 */
	private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

		/**
		 * Reason 0 marks edits from the control, next to the 1 and 2 used by setTextSettingInfo.
		 */
		@Override
		public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							mTextChangeListener.onChanged(settingInfo, 0);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextChanged(settingInfo, 0);
						}
					}
				}
			}
		}
		
		/**
		 * Returns the text listener's answer for a text box; every other case returns true.
		 */
		@Override
		public boolean onSelectionChanged(int selStart, int selEnd) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							return mTextChangeListener.onSelectionChanged(selStart, selEnd);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextSelectionChanged(selStart, selEnd);
						}
					}
				}
			}
			
			return true;
		}
		
		/**
		 * Routed by the shape's own type rather than the control's.
		 */
		@Override
		public void onMoreButtonDown(SpenObjectShape shape) {
			if (shape.getType() == 2) {
				if (mTextChangeListener != null) {
					mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)shape);
				}
			} else if (shape.getType() == 7) {
				if (mShapeChangeListener != null) {
					mShapeChangeListener.onTextMoreButtonDown(shape);
				}
			}
		}

		@Override
		public void onFocusChanged(boolean gainFocus) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							mTextChangeListener.onFocusChanged(gainFocus);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextFocusChanged(gainFocus);
						}
					}
				}
			}
		}
		
		/**
		 * Only text boxes report cursor rectangles.
		 */
		@Override
		public void onUpdateCursorRect(RectF rect) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();

				if (obj != null && obj.getType() == 2) {
					if (mTextScrollListener != null) {
						mTextScrollListener.onUpdateCursorRect(rect);
					}
				}
			}
		}
	}
	
	/**
	 * Image animation steps set native state 1 and pass visibility scaled to 0..1 (128 becomes
	 * about 0.502); finishing sets state 0 and redraws.
	 */
	private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {

		@Override
		public void onFinish() {
			if (nativeCanvas == 0) {
				return;
			}
			
			Native_setImgAniState(nativeCanvas, 0);
			Native_updateScreen(nativeCanvas);	// Redraw native screen
			Log.d("SpenGLInView", "onCompleleImageAnimation()");
			if(mImageAnimationListener != null)
				mImageAnimationListener.onCompleleImageAnimation();
		}

		@Override
		public void onUpdate(RectF rect, float visibility) {
			if (nativeCanvas == 0) {
				return;
			}

			Native_setImgAniState(nativeCanvas, 1);
			Native_updateImgAniParams(nativeCanvas, rect, visibility / 255.0f);
			Native_updateScreen(nativeCanvas);
			onUpdateCanvas();
		}
		
	}
	
	/**
	 * Smart-scale callbacks. Flicks reach the listener only when no page, image or drag animation
	 * runs and are consumed otherwise; pan and zoom changes close a control unless its style is 3.
	 */
	private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

		/**
		 * No-ops.
		 */
		@Override
		public void onUpdateScreenFrameBuffer() {
		}

		@Override
		public void onUpdate() {
		}

		@Override
		public boolean onFlick(int direction) {
			boolean isConsumed = false;

			if (nativeCanvas == 0) {
				return isConsumed;
			}

			Log.d("SpenGLInView", "onFlick direction = " + direction);
			if (Native_isWorkingAnimation(nativeCanvas) == false
					&& (mImageAnimation == null || mImageAnimation.isWorking() == false)
					&& (mPageDragHandler == null || mPageDragHandler.isWorking() == false)) {
				if (mFlickListener != null) {
					isConsumed = mFlickListener.onFlick(direction);
				}
			} else {
				isConsumed = true;
			}

			return isConsumed;
		}

		/**
		 * Pan changes go through setPan, with animation.
		 */
		@Override
		public void onChangePan(float offsetX, float offsetY) {
			if (nativeCanvas == 0)
				return;
			
			if (mControl != null && mControl.getStyle() != 3) {
				closeControl();
			}

			setPan(new PointF(offsetX, offsetY));
		}

		@Override
		public void onChangeScale(float centerX, float centerY, float ratio) {
			if (mControl != null && mControl.getStyle() != 3) {
				closeControl();
			}

			setZoom(centerX, centerY, ratio);
		}
	}

    /**
     * Delayed visibility update; validity is checked when it runs, 20 ms after posting, because
     * page or object may have changed by then.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase object, boolean visible) {
            this.doc = doc;
            this.obj = object;
            this.isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase object) {
            this.obj = object;
        }

        public void run() {
            if (nativeCanvas != 0 && doc != null && doc.isValid() && obj != null) {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }

    /**
     * Drag handler callbacks; onFinish rotates the page triple.
     */
    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {

        public void onUpdate() {
            if (nativeCanvas != 0) {
                onUpdateCanvas();
            }
        }

        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        public void onRelease(int pageDragDir) {
            if (mPageDragListener != null) {
                Log.v("SpenGLInView", "page drag: onRelease " + (pageDragDir == 0
                        ? "left" : (pageDragDir == 1 ? "right" : "none")));
                mPageDragListener.onRelease(pageDragDir);
            }
        }

        /**
         * Direction 0 rotates prev, current, next from A, B, C to C, A, B; direction 1 from A, B,
         * C to B, C, A. Native caches follow through Native_loadCachePageDoc and the bitmap size
         * is taken from the new page. Without the needed neighbor nothing rotates, but geometry
         * and the listener still update. Touch skipping is cleared at the end.
         */
        public void onFinish(int pageDragDir, float delta) {
            if (nativeCanvas != 0) {
                if (pageDragDir == 0) {
                    if (mPrevPageDoc != null) {
                        SpenPageDoc docTemp = mNextPageDoc;
                        mNextPageDoc = mPageDoc;
                        mPageDoc = mPrevPageDoc;
                        mPrevPageDoc = docTemp;

                        Native_loadCachePageDoc(nativeCanvas, 0);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }

                    deltaZoomSizeChanged();

                    if (mPageDragListener != null) {
                        Log.v("SpenGLInView", "page drag: onFinish left");
                        mPageDragListener.onFinish(0);
                    }
                } else if (pageDragDir == 1) {
                    if (mNextPageDoc != null) {
                        SpenPageDoc docTemp = mPrevPageDoc;
                        mPrevPageDoc = mPageDoc;
                        mPageDoc = mNextPageDoc;
                        mNextPageDoc = docTemp;

                        Native_loadCachePageDoc(nativeCanvas, 1);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }

                    deltaZoomSizeChanged();

                    if (mPageDragListener != null) {
                        Log.v("SpenGLInView", "page drag: onFinish right");
                        mPageDragListener.onFinish(1);
                    }
                } else {
                    Log.v("SpenGLInView", "page drag: onFinish none");
                    if (mPageDragListener != null) {
                        mPageDragListener.onFinish(2);
                    }
                }

                // Redraw, and touches are accepted again.
                onUpdateCanvas();
                mIsSkipTouch = false;

            }
        }

        /**
         * The shadow bitmap is prepared on first use; the native screen is redrawn unless
         * createBitmapAtFirst is true.
         */
        public void onDrawAnimation(Rect lSrc, Rect lDst, Rect rSrc, Rect rDst,
                                    Rect blank, int pageDragDir, boolean createBitmapAtFirst) {
            if (nativeCanvas != 0) {
                createShadowDragBitmap();
                Native_setDragState(nativeCanvas, pageDragDir);
                Native_updateDragRects(nativeCanvas, new RectF(lSrc), new RectF(lDst),
                        new RectF(rSrc), new RectF(rDst), new RectF(blank));
                if (!createBitmapAtFirst) {
                    Native_updateScreen(nativeCanvas);
                }
            }
        }

        /**
         * Resets native drag state to 0.
         */
        public void onFinished() {
            if (nativeCanvas != 0) {
                Log.d("SpenGLInView", "page drag: onFinished()");
                Native_setDragState(nativeCanvas, 0);
            }
        }

    }

    /**
     * Forwards single tap and long press to native code and flings to smart scale; other gestures
     * are ignored.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Forwarded to native code; reported as unhandled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (nativeCanvas != 0) {
                Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Runs only for accepted gestures with long press enabled. During a pen or eraser gesture,
         * a path longer than MIN_STROKE_LENGTH is treated as a stroke and nothing happens: at
         * density 2 a 25 px path still counts as a long press, a 35 px one does not. Otherwise the
         * drawing flags and haptic stroke are cleared before the native long press.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("SpenGLInView", "onLongPress");
            if(nativeCanvas != 0 && !mIsSkipTouch && mIsLongPressEnable) {
                if (mIsStrokeDrawing || mIsEraserDrawing) {
                    mTouchMeasure.setPath(mTouchPath, false);
                    if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                        return;
                    }
                    resetEraserInfo();
                }
                if (mLongPressListener != null) {
                    Log.d("SpenGLInView", "mLongPressListener.onLongPressed");
                    mLongPressListener.onLongPressed(e);
                }
                mIsEraserDrawing = false;
                mIsStrokeDrawing = false;
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.cancelStroke();
                }
                Native_onLongPress(nativeCanvas, e, e.getToolType(0));
            }
        }

        /**
         * Only when the first event's tool has action 1.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if ( event1 == null || getToolTypeAction(event1.getToolType(0)) != 1 || mSmartScaleGestureDetector == null) {
                return false;
            }
            mSmartScaleGestureDetector.onFling(event1, event2, velocityX, velocityY);
            return true;
        }
    }

    /**
     * Double tap toggles between fitting the page to the view width and 1.5 times that. Example:
     * view 1080, page 1440: at fit width the scaled width equals 1080, so the new ratio is 1.5 ×
     * 1080 / 1440 = 1.125; at any other width it returns to 1080 / 1440 = 0.75. Ignored with the
     * zoom pad, when disabled, for actions 0, 2, 3, 4, 5 and 8, with a control, or during replay.
     */
    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if ((mNotePad == null || !mNotePad.isEnabled())) {
                if (!mDoubleTapZoomable) {
                    return false;
                }
                if (getToolTypeAction(event.getToolType(0)) != 2 &&
                        getToolTypeAction(event.getToolType(0)) != 3 &&
                        getToolTypeAction(event.getToolType(0)) != 4 &&
                        getToolTypeAction(event.getToolType(0)) != 5 &&
                        getToolTypeAction(event.getToolType(0)) != 8 &&
                        getToolTypeAction(event.getToolType(0)) != 0 &&
                        mControl == null && getReplayState() == 0) {
                    Log.d("SpenGLInView", "one finger double tab");

                    // A running page drag is finished, with argument false, before zooming.
                    if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                        mPageDragHandler.finish(false);
                    }

                    float newRatio;
                    if (mRatioBitmapWidth == mScreenWidth) {
                        newRatio = (mScreenWidth * 1.5f) / mBitmapWidth;
                    } else {
                        newRatio = (float) mScreenWidth / mBitmapWidth;
                    }
                    if (mSpenZoomAnimation != null) {
                        mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), mRatio, newRatio);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    }

    /**
     * Control callbacks, mostly forwarded to mControlListener.
     */
    private class BaseControlListener implements SpenControlBase.ActionListener {
        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int menu) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, menu);
            }
        }

        /**
         * Removes the control view, clears the page selection and sets mControl to null before
         * telling the listener; redraws only when the page has objects.
         */
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "BaseControlListener onClosed");
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mControl = null;

            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(angle, object);
            }
        }

        /**
         * Ignored once the control is gone or the canvas released.
         */
        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "onObjectChanged");
            if (nativeCanvas != 0 && mControl != null) {
                if (mControlListener != null) {
                    mControlListener.onObjectChanged(objectList);
                }
                update();
            }
        }

        /**
         * The frame is the visible page area in view coordinates.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
            coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth,
                    mScreenStartY + mRtoBmpItstScrHeight);
            coordinateInfo.pan = getPan();
            coordinateInfo.zoomRatio = getZoomRatio();
        }

        /**
         * Scrolls relative to the current native pan, with animation.
         */
        @Override
        public void onRequestScroll(float offsetX, float offsetY) {
            if (nativeCanvas != 0) {
                PointF pan = new PointF();
                Native_getPan(nativeCanvas, pan);
                pan.x += offsetX;
                pan.y += offsetY;
                Native_setPan(nativeCanvas, pan.x, pan.y, true);
            }
        }

        /**
         * Only a SurfaceView-based view provides a background capture.
         */
        @Override
        public Bitmap onRequestBackground() {
            return (mView instanceof SurfaceView)
                    ? captureCurrentView(true) : null;
        }

        /**
         * The hover pointer's current drawable; null when there is none.
         */
        @Override
        public Drawable onRequestHoveringImage() {
            return (mHoverPointer == null) ? null : mHoverPointer.getPointerDrawable();
        }

        /**
         * Reads one pixel of the native canvas; 0 without a canvas.
         */
        @Override
        public int onRequestPixel(int x, int y) {
            if (nativeCanvas == 0) {
                Log.e("SpenGLInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
        }

        /**
         * Hides or shows the control's object in native drawing. Immediate requests use the active
         * control's object; deferred ones use the list's first object 20 ms later. A request in
         * one direction removes a pending run of the other, so a quick hide then show leaves only
         * the show.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean immediately) {
            Log.d("SpenGLInView", "onVisibleUpdated : visible = " + (visible ? "true" : "false") + ", drawImmediately = " + (immediately ? "true" : "false") );
            if (objectList == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : objectList is null." );
                return;
            } else if (objectList.size() == 0 || objectList.get(0) == null ) {
                Log.d("SpenGLInView", "onVisibleUpdated : the size of list is zero." );
                return;
            }

            if (!visible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if ( immediately ) {
                    // The immediate path reads the object from mControl, not from the list.
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // The runnable is created once, then retargeted to the current page and object
                    // on later requests.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (visible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }

                if ( immediately ) {
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                } else {
                    if (mTextVisibleUpdateRunnable == null) {
                        mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), true);
                    } else {
                        mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                }
            }
        }
    }
}
