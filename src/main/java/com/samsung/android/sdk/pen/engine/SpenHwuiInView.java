/*
 * Connects a host view to a native drawing canvas reached through the handle nativeCanvas, and
 * turns the view's settings, page, touch and hover calls into native calls. The constructor
 * creates the handle and an HWUI functor, builds gesture detectors, the scroll bar, hover pointer,
 * note pad, page-drag and animation helpers, and registers for component and activity lifecycle
 * callbacks. Touch and hover events pass through control, text-button, page-drag, gesture, haptic
 * and recognition handling before Native_onTouch or Native_onHover. Page docs enter through
 * setPageDoc or setPageDocDrag, which size the native layer bitmaps through createBitmap. Pan and
 * zoom values are turned by getVariableForOnUpdateCanvas into the visible frame that the scroll
 * bar, note pad, haptics and controls share. Almost every method first checks nativeCanvas, which
 * finalizeOnHwuiThread sets back to 0 once close has run and the view is detached.
 */
package com.samsung.android.sdk.pen.engine;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;
import com.samsung.android.spen.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Hardware-accelerated drawing view: its native canvas, bitmaps for pages, highlights, stretching,
// lifecycle callbacks and the teardown of its listeners and helpers.
/**
 * Java-side wrapper around a native canvas handle. Every public call first checks nativeCanvas and
 * returns a neutral value (false, 0 or null) while the handle is 0, so callers may use it before
 * creation or after release.
 *
 * Bridges the view's settings API to a native canvas addressed by nativeCanvas; nearly every
 * method is a no-op, or returns 0 or null, while that handle is 0.
 *
 * Hosts the page doc, stroke frame, smart scale, control and replay calls for a view whose drawing
 * is done by a native canvas. Nearly every call is a no-op or returns a default while nativeCanvas
 * is 0, so a native handle of 0 means the view is not ready or already closed.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SpenHwuiInView";
    /**
     * True only when Build.TYPE is "eng"; onTouchEvent then calls printTrace on every event it
     * passes to the native canvas, writing the touch positions as systrace sections.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);

    /**
     * Extra-data key stored on a stroke frame container. STROKE_FRAME_TAKE marks a frame built by
     * takeStrokeFrame that is not yet on the page; STROKE_FRAME_RETAKE marks one that has been
     * appended. The internal frame listener appends a container only while it still holds TAKE and
     * then switches it to RETAKE, and cancelStrokeFrame shows a container again only when it holds
     * RETAKE.
     */
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_TAKE = 1;
    private static final int STROKE_FRAME_RETAKE = 2;

    /**
     * Bit flags that capturePage hands to native command 9 to choose what is drawn into the page
     * bitmap. capturePage(ratio) always passes CAPTURE_ALL, and capturePage(ratio, option)
     * replaces an option of 0 with the same value.
     */
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_TEXTBOX = 16;
    public static final int CAPTURE_FOREGROUND_ALL = 273; // CAPTURE_STROKE | CAPTURE_IMAGE | CAPTURE_TEXTBOX
    /**
     * The background flags sit in high bits so they combine with the foreground flags by OR.
     * CAPTURE_ALL (285212945) is CAPTURE_FOREGROUND_ALL | CAPTURE_BACKGROUND_IMAGE |
     * CAPTURE_BACKGROUND_COLOR, that is 273 + 16777216 + 268435456.
     */
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_ALL = 285212945;

    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;

    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;

    // Native Command
    private static final int NATIVE_COMMAND_STRETCH = 1;
    /**
     * Command ids for Native_command. Several call sites pass the number itself rather than the
     * constant: 1 in setForceStretchView, 2 and 11 in captureCurrentView, 9 and 6 in capturePage,
     * 12 in createShadowDragBitmap and 13 in drawPartOfNativeLayer. Changing a value here
     * therefore does not change those calls.
     */
    private static final int NATIVE_COMMAND_CROP = 2;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_TRANSPARENT = 6;
    private static final int NATIVE_COMMAND_CAPTUREPAGE = 9;
    private static final int NATIVE_COMMAND_CAPTUREPAGE_WITH_BLANK_COLOR = 11;
    private static final int NATIVE_COMMAND_SET_LOCALE = 8;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO = 3;
    private static final int NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2 = 10;
    private static final int NATIVE_COMMAND_SET_DRAG_SHADOW = 12;
    private static final int NATIVE_COMMAND_PENBUTTON_SELECTION_ENABLE = 5;
    private static final int NATIVE_COMMAND_CROP_RECT = 13;

    /**
     * Values returned by getReplayState. close, setPageDocDrag and the button-driven page move
     * stop a replay when the state is anything other than REPLAY_STATE_STOPPED, and updateScreen
     * does nothing while the state is not 0.
     */
    public static final int REPLAY_STATE_STOPPED = 0;

    public static final int REPLAY_STATE_PLAYING = 1;

    public static final int REPLAY_STATE_PAUSED = 2;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    /**
     * Page-drag directions. These match the direction numbers that the drag code tests: 0 moves to
     * the previous page, 1 to the next, and 2 is reported as no move by
     * OnPageDragListener.onFinish and refused by setPageDocDrag(pageDoc, direction) when a page is
     * given.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0f;
    /**
     * Read once when the class loads; printTrace returns early below API 18, since
     * android.os.Trace is not available there.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    // Variables for control, note pad, zoom
    private SpenControlBase       mControl       = null;

    /**
     * Image animation driven through OnImageAnimationListener. While it reports isWorking,
     * onUpdateCanvas draws its frame and returns, onTouchEvent skips the touch, setPageDoc refuses
     * a new page and onFlick consumes the flick.
     */
    private SpenGLImageAnimation mImageAnimation;

    /**
     * Zoom pad. While it is enabled onTouchEvent returns at once, so only OnNotePadActionListener
     * feeds pad touches to the native canvas, and getVariableForOnUpdateCanvas stops recentring
     * mScreenStartY, which the pad moves through onMoveCanvas instead.
     */
    private SpenNotePad           mNotePad       = null;

    /**
     * Cached pen settings. setPenSettingInfo copies the caller's fields in, and getPenSettingInfo
     * refreshes them from native values before building a new SpenSettingPenInfo from this object,
     * so callers are never handed this instance.
     */
    private SpenSettingPenInfo mPenInfo;

    /**
     * Screen orientation from SpenEngineUtil, refreshed in onLayout on each real size change;
     * onHoverHyperText swaps display width and height when it reads 0 or 8.
     */
    private int mScreenOrientation;

    /**
     * Pen sound and haptics. deltaZoomSizeChanged tells it the visible frame, the pen, eraser and
     * remover setters tell it sizes, onTouchEvent lets it consume touches before the native
     * canvas, and setPageDoc re-registers its sound unless haptic sound was disabled.
     */
    private SpenHapticSound mSpenHapticSound;

    /**
     * Double-tap zoom animation. Each step calls setZoom through OnZoomAnimationListener, and
     * while it reports isWorking onTouchEvent gives events only to the gesture detector, shifted
     * into frame coordinates.
     */
    private SpenZoomAnimation mSpenZoomAnimation;

    /**
     * Non-null only between takeStrokeFrame or retakeStrokeFrame and the frame's completion or
     * cancellation, when the internal listener sets it back to null. Undo, page changes and page
     * drags cancel it, and startZoomPad refuses to start while it is set.
     */
    private SpenStrokeFrame mStrokeFrame;

    /**
     * Delayed tasks that hide or show one object's drawing 20 ms after a control asks. Each is
     * created once and then reused with a new page and object; posting one removes the pending
     * opposite one, so the latest visibility request is the one that runs.
     */
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;

    /**
     * Measures mTouchPath when a long press fires. A path longer than MIN_STROKE_LENGTH means the
     * pen moved while drawing or erasing, and onLongPress then drops the long press.
     */
    private PathMeasure mTouchMeasure;

	//for stroke
    private Path mTouchPath;

    /**
     * Native draw functor created from nativeCanvas and handed to mHwuiHandler.
     * finalizeOnHwuiThread needs both this and nativeCanvas non-zero, and clears both together so
     * the native side is released once.
     */
    private long mNativeHwuiFunctor = 0;
    // Java variable
    private SpenHwuiHandler mHwuiHandler = null;
    /**
     * Activity found by unwrapping mContext; null when no Activity is found, in which case
     * construct registers no component or lifecycle callbacks and close has nothing to unregister.
     */
    private Activity mActivity = null;
    /**
     * Set by onTrimMemory after a complete trim and cleared by onActivityResumed after
     * Native_onResume restores native resources, so a resume without an earlier complete trim does
     * nothing.
     */
    private boolean mIsMemoryTrimed = false;

    // Context menu
    private ContextMenu mContextMenu = null;

    /**
     * Page size in page pixels, taken from the page doc by createBitmap or by a finished page
     * drag; the capture methods, the zoom pad and stroke frames allocate bitmaps of this size.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * View size set by onLayout; 0 until the first layout with a non-zero size, and
     * captureCurrentView throws while either side is 0.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Top-left corner of the drawn page inside the view. The page is centred when it is smaller
     * than the view, so these are 0 when the zoomed page fills or overflows the view.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size after zoom and stretch, in view pixels; e.g. a 1000-pixel-wide page at zoom ratio
     * 0.5 gives 500.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    /**
     * Visible page area: per axis the smaller of the zoomed page size and the view size. E.g. a
     * zoomed width of 500 in a 720-wide view gives 500 and a start x of (720 - 500) / 2 = 110; a
     * zoomed width of 2000 gives 720 and a start x of 0.
     */
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    /**
     * Context passed to the constructor; close clears it, and onTouchEvent ignores touches while
     * it is null.
     */
    private Context mContext = null;
    /**
     * Resources of the pen package, used to look up strings and drawables by name. It stays null
     * when the package lookup fails, and both lookups then return null.
     */
    private Resources mSdkResources = null;

	// Page information

    private SpenPageDoc mPageDoc = null;
    /**
     * Neighbour pages used for page dragging. setPageDocDrag and the button-driven page move set
     * them, and OnPageDragListener.onFinish rotates them with mPageDoc when a drag ends.
     */
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    /**
     * One bitmap per page layer, created by startZoomPad and handed to the note pad. Only index 0
     * is filled from the native layer, there and again in onCropBitmap; stopZoomPad recycles and
     * clears them all.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;

    /**
     * Last value given to mBackgroundColorChangeListener: true while the page background is fully
     * opaque or has an image. The listener is told only when the value changes, and the field
     * starts true, so a first page that qualifies causes no call.
     */
    private boolean mMagicPenEnabled = true;

    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    /* setting info */
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
	// Hover
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    /**
     * Internal listener handed to each SpenStrokeFrame. It updates the page and the frame state
     * and then forwards the result to mUpdateStrokeFrameListener, the listener the caller passed
     * to takeStrokeFrame or retakeStrokeFrame.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    // Variables for page drag and zoomin/out, etc.
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;

    private OrientationEventListener mOrientationListener = null;
    /**
     * Told the current page doc when onPageDocCompleted runs.
     */
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    /**
     * Text settings for new text. setTextSettingInfo stores the caller's object here when no
     * control is open, and onSelectObject applies it to a text box or shape before building its
     * control, creating a default object there when none is stored.
     */
    private SpenSettingTextInfo mTextSettingInfo = null;

    /**
     * List last given to setHighlight and kept by reference; null means no highlights, and
     * clearHighlight calls the native clear only while it is non-null.
     */
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

    /**
     * Objects of the last selection. onSelectObject compares a new list with it to skip
     * reselecting the same objects, and then replaces it with the new list, which may be null.
     */
    ArrayList<SpenObjectBase> mSelectObjectList = null;

    /**
     * Broadcast receiver for pen insert and remove; registered once by setPenDetachmentListener
     * and unregistered in close.
     */
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Created only when display metrics are available. Pinch zoom, pan and flick arrive from it
     * through OnSmartScaleGestureDetectorListener, and deltaZoomSizeChanged keeps its pan limits
     * current.
     */
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    /**
     * Scroll bar view; setParent adds it to the parent layout, and close removes and closes it.
     */
    private SpenScrollBar mScroll = null;
    /**
     * Page-drag handler; its listener, OnPageDragListener, swaps pages and draws drag frames, and
     * close closes it.
     */
    private SpenGLPageDragHandler mPageDragHandler = null;
    // for hover point
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    /**
     * Source of pointer icons for the current tool, and of the pen icon images set through
     * setPenTooltipImage.
     */
    private SpenToolTip mToolTip = null;
    /**
     * When true the hover pointer icon follows the current tool and settings; setToolTipEnabled
     * sets it and passes it on to the note pad.
     */
    private boolean mIsToolTip = false;
    /**
     * Hover delay in ms before a link preview; onHoverHyperText compares against the number 300
     * directly.
     */
    private final int HOVER_INTERVAL = 300;
    /**
     * Time at which the pointer first rested on a new link, or -1 while none is pending; a value
     * of 0 or less starts a new wait.
     */
    private long mHoverEnterTime = -1;
    /**
     * Duration of the last onTouchEvent pass from gesture handling to its end. onHoverEvent adds
     * it to its 100 ms lateness limit, and each new touch down resets it to 0.
     */
    private long mTouchProcessingTime = 0;
    /**
     * Link span whose preview is currently shown; null when none is shown.
     */
    private SpenHyperTextSpan mHoverSpan = null;
	//Text Measure
    private SpenTextMeasure mTextMeasure = null;

    /**
     * When true, onTouchEvent stops after control handling and onHoverEvent skips native hover. It
     * starts true, and a touch down or hover enter recomputes it.
     */
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;

    /**
     * Pan and zoom from the last onZoom call. mDeltaX and mDeltaY are the page coordinates at the
     * frame's top-left corner and mRatio is view pixels per page pixel, so a page point x lands at
     * (x - mDeltaX) * mRatio + mScreenStartX.
     */
    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    /**
     * Largest pan that still keeps the page edge at the view edge, computed in
     * getVariableForOnUpdateCanvas and never below 0.
     */
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;

    /**
     * Paint that fills the blank area during a page drag. setBlankColor changes its colour, and
     * getBlankColor reads it back without a native call.
     */
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;

    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
	// View information

    private boolean mIsControlSelect = false;

    /**
     * Id of the thread that built the view; onUpdateCanvas calls invalidate when running on this
     * thread and postInvalidate from any other.
     */
    private long mThreadId = 0;
    // Variables
    private View mView = null;
    /**
     * Parent layout from setParent; controls, the scroll bar and the note pad are added to it and
     * removed from it.
     */
    private ViewGroup mParentLayout = null;
    /**
     * Frame type last reported as completed, 0 or 1. It is passed to the next take or retake so
     * the frame opens in the same mode.
     */
    private int mStrokeFrameType = STROKE_FRAME_TAKE;
    private Toast mRemoverToastMessage = null;
	//setting pointerIcon
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    /**
     * Stretch ratios from setForceStretchView: stretch size divided by page size, or 1 when not
     * stretching or while the page size is unknown. E.g. a 1000-wide page stretched to 1500 gives
     * 1.5; eraser and remover pointer icons are scaled by these ratios.
     */
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;

    /**
     * True until the drag shadow bitmap has been sent to the native side; createShadowDragBitmap
     * leaves it true when the drawable is missing or allocation fails, so the next drag frame
     * tries again.
     */
    private boolean mInitDragShadowBitmap = true;

    /**
     * Display width, height and density. construct sends it to native command 10, and
     * onTextCueButtonDown and onHoverHyperText use it to size the 'more' area and bound link
     * previews.
     */
    public static class DisplayInfo {
        public float density = 0;
        public int width = 0;
        public int height = 0;
    }

    private DisplayInfo mDisplayInfo = null;
    /**
     * Set on a touch down with tool action 2 or 8 and cleared on the end events listed in
     * onTouchLongPressSkip, on a long press, and by cancelStroke. setPenSettingInfo refuses
     * changes while it is set, and setToolTypeAction cancels the stroke first.
     */
    private boolean mIsStrokeDrawing = false;
    /**
     * Set on a touch down with tool action 3 or 4. setToolTypeAction and setEraserSettingInfo do
     * nothing while it is set; resetEraserInfo and onLongPress clear it.
     */
    private boolean mIsEraserDrawing = false;

    /**
     * Minimum path length in dp that counts as drawing rather than holding; construct multiplies
     * it by the display density, e.g. density 3 gives 45 pixels.
     */
    private float MIN_STROKE_LENGTH = 15.0f;
    /**
     * Read from a CSC feature flag in the constructor and passed to each text box or shape
     * control; true when the flag cannot be read.
     */
    private boolean mDisableDoubleTapTextSelection = true;
	//for touch process
    private boolean mIsTouchPre = false;

    /**
     * When false, setPageDoc does not re-register the pen sound on a page change.
     */
    private boolean mEnableHapticSound = true;

    /**
     * True between startTemporaryStroke and stopTemporaryStroke; page changes, page drags and
     * startZoomPad stop temporary stroking first.
     */
    private boolean mIsTemporaryStroking = false;
    /**
     * Delay before shape recognition after a pen up; onTouchRecognition schedules its timer with
     * the number 600 directly.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    /**
     * Timer for delayed shape recognition. A new down with tool action 8 or a page change cancels
     * it, so pending recognition does not run against the strokes of a later gesture or another
     * page.
     */
    private Timer mShapeRecognitionTimer = null;
	//for auto recognition
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    /**
     * Whether onTouchAutoRecognition passes touches with tool action 2 to the auto recognizer; set
     * by setAutoRecognition.
     */
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    /**
     * True between the auto recognizer's onStartAnimation and onFinish; touch downs are skipped
     * while it is set, and stopAnimation acts only then.
     */
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    /**
     * Whether the neighbour pages are ready for dragging. setPageDocDrag sets it true at once when
     * there are no neighbours and false while Native_setPageDocDrag fills the cache; touch page
     * drags and button page moves are refused while it is false.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;
    /**
     * Handler bound to the looper of the constructing thread; it runs the delayed visibility
     * updates posted by BaseControlListener.onVisibleUpdated.
     */
    private final Handler mTextUpdateHandler = new Handler();
    /**
     * Button state of the previous hover event; onHoverEvent rebuilds the pointer icon only when
     * the button state changes.
     */
    private int mPrevHoverButtonState = 0;
    /**
     * Redraws the canvas and resyncs the note pad on the looper after a page change. It holds the
     * view only through a weak reference, and close clears it.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    // Native c++ canvas instance
    private long nativeCanvas;

    /**
     * Reads the double-tap text selection flag, creates the native canvas and then runs construct,
     * which reports a 0 handle or a null context through SpenError.
     */
    public SpenHwuiInView(Context context, View view) {
        mContext = context;

        try {
            // A failing platform lookup falls back to disabling double-tap text selection.
            CscFeatureWrapper feature = CscFeatureWrapper.create(context);
            mDisableDoubleTapTextSelection = feature.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch(PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }

        nativeCanvas = Native_init();

        construct(view);
    }

    /**
     * Builds every helper after the native canvas exists. The order matters: the native handle is
     * checked first, the functor and SpenHwuiHandler are made before Native_construct, which
     * receives this instance and the handler, and lifecycle callbacks are registered last, once
     * all fields they may touch are set.
     */
    private void construct(View view) {

        Log.d(TAG, "nativeCanvas = " + nativeCanvas);

        // Each failed check is reported through SpenError and followed by a return, so later steps
        // never run with a 0 handle or a null context.
        if (0 == nativeCanvas) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
            return;
        }

        if (null == mContext) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        // Pen package resources are optional; when the package is not found the stack trace is
        // printed and mSdkResources stays null.
        try {
            PackageManager pm = mContext.getPackageManager();
            mSdkResources = pm.getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        mPenInfo = new SpenSettingPenInfo();

        mView = view;
        // Needs mContext set, since it unwraps that context to find the Activity.
        mActivity = getActivity();

        // Stored for onUpdateCanvas, which calls invalidate on this thread and postInvalidate on
        // any other.
        mThreadId = Thread.currentThread().getId();

        // The functor must exist before the handler is built, and both before Native_construct;
        // when Native_construct returns false the error the native side recorded is thrown through
        // SpenError.
        mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);
        if (false == Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        // Gesture detector for single tap, long press, fling and double tap; events reach it in
        // frame coordinates.
        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        final DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        // Without display metrics, the display info and the smart scale detector stay null and
        // MIN_STROKE_LENGTH stays in dp.
        if (null != mDisplayMetrics) {
            if (null == mDisplayInfo)
                mDisplayInfo = new DisplayInfo();
            MIN_STROKE_LENGTH = MIN_STROKE_LENGTH * mDisplayMetrics.density;
            mDisplayInfo.width = mDisplayMetrics.widthPixels;
            mDisplayInfo.height = mDisplayMetrics.heightPixels;
            mDisplayInfo.density = mDisplayMetrics.density;
            Native_setDensity(nativeCanvas, mDisplayMetrics.density);
            ArrayList<Object> objList = new ArrayList<Object>();
            objList.add(mDisplayInfo);
            // Sends display size and density to native command 10
            // (NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2) as a one-element list.
            Native_command(nativeCanvas, NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, objList, 0);

            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, mDisplayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }
        // Scroll bar view; it joins the view tree only when setParent is called.
        mScroll = new SpenScrollBar(mContext);

        // HoverPointer
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        // page drag
        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        // Default colour of the blank area shown during page drags; setBlankColor replaces it.
        mBlackPaint.setColor(0xff0d3a4f);

        // The drag handler reports through OnPageDragListener and fills blank areas with
        // mBlackPaint.
        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);

        mZoomPadLayer = new ArrayList<Bitmap>();
        // tool tip
        mToolTip = new SpenToolTip(mContext);

        mSelectObjectList = new ArrayList<SpenObjectBase>();

        // The zoom pad reports pad touches, moves, crops and stops through
        // OnNotePadActionListener.
        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());

        mRemoverToastMessage = new Toast(mContext);

        // haptic & sound
        mSpenHapticSound = new SpenHapticSound(mContext);

        mThisStrokeFrameListener = new SpenStrokeFrameListener() {

            // Runs when the user finishes a stroke frame. The container is appended to the page
            // only on its first completion, while it still holds TAKE, and is then marked RETAKE
            // so a later retake does not append it again. Frame type 0 shows child 0 and hides
            // child 1, type 1 the reverse, and the type is remembered for the next take; any other
            // type leaves visibility as it was.
            @Override
            public void onCompleted(int frameType, SpenObjectContainer o) {
                mStrokeFrame = null;

                if (o.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE)
                    mPageDoc.appendObject(o);

                o.setVisibility(true);
                o.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                if (frameType == 0) {
                    o.getObject(0).setVisibility(true);
                    o.getObject(1).setVisibility(false);
                    mStrokeFrameType = frameType;
                } else if  (frameType == 1) {
                    o.getObject(1).setVisibility(true);
                    o.getObject(0).setVisibility(false);
                    mStrokeFrameType = frameType;
                }

                SpenHwuiInView.this.update();

                if (null != mUpdateStrokeFrameListener)
                    mUpdateStrokeFrameListener.onCompleted(frameType, o);
            }

            // Runs when the frame is cancelled. When bit 0 of state is clear and a container is
            // given, the hidden container is shown again and the page redrawn; the caller's
            // listener is told in either case.
            @Override
            public void onCanceled(int state, SpenObjectContainer o) {
                mStrokeFrame = null;
                if ((state & 1) == 0) {
                    if (null != o) {
                        o.setVisibility(true);
                        SpenHwuiInView.this.update();
                    }
                }
                if (null != mUpdateStrokeFrameListener)
                    mUpdateStrokeFrameListener.onCanceled(state, o);

            }
        };

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();

        mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());

        // zoom animation
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mMorphingAnimationHandler = new SpenMorphingAnimationHandler(mContext, new OnMorphingAnimation());

        // Bridges the auto recognizer to temporary-stroke drawing: recognized shapes are drawn at
        // full alpha while the morph runs, and at the end the page is redrawn and the temporary
        // and current strokes are dropped.
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {

            @Override
            public void onStartAnimation() {
                SpenHwuiInView.this.update();
                SpenHwuiInView.this.startTemporaryStroke();
                mIsMorphing = true;
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                drawTemporaryObject(recognizedObject, new ArrayList<SpenObjectBase>(), 255);
            }

            @Override
            public void onFinish() {
                SpenHwuiInView.this.update();
                SpenHwuiInView.this.stopTemporaryStroke();
                SpenHwuiInView.this.cancelStroke();
                mIsMorphing = false;
            }

            // Returns true only when no recognition listener is set; with a listener the result is
            // passed on and false is returned.
            @Override
            public boolean onRecognized(int result) {
                boolean actionUp = false;
                if (null != mAutoReconitionListener) {
                    mAutoReconitionListener.onRecognized(result);
                    actionUp = false;
                } else {
                    actionUp = true;
                }
                return actionUp;
            }

        };
        // Unregistered in close; the lifecycle callbacks go to the application, so they fire for
        // every activity and onActivityResumed filters by mActivity.
        if (null != mActivity) {
            mActivity.registerComponentCallbacks(this);
            mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public boolean surfaceCreated(Surface surface) {
        if (0 == nativeCanvas) {
        }
        return false;
    }

    @Override
    public void surfaceDestroyed() {
        if (0 == nativeCanvas) {
        }
    }

    @Override
    public boolean surfaceChanged(Surface surface, int width, int height) {
        if (0 == nativeCanvas) {
        }
        return false;
    }

    /**
     * Weak reference lets the view be collected while a message is queued; a message that arrives
     * after collection is dropped.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        SetPageDocHandler(SpenHwuiInView spenSurfaceView) {
            mSpenView = new WeakReference<SpenHwuiInView>(spenSurfaceView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its content, triggers a canvas redraw followed by a note pad
            // resync.
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {

                Log.d(TAG, "SetPageDocHandler");

                spenView.onUpdateCanvas(null, false);
                spenView.updateNotepad();
            }
        }
    }

    /**
     * Handler for redraw requests; onPageAnimationEnd also posts its end-of-animation work through
     * it, and close clears it.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);

    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        UpdateHandler(SpenHwuiInView cursorView) {
            mSpenView = new WeakReference<>(cursorView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {
                spenView.onUpdateCanvas(null, false);
            }
        }
    }

    /**
     * Each zoom animation step goes through setZoom like a user zoom; onCompleted recomputes the
     * frame and reports the end to the zoom animation listener.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            SpenHwuiInView.this.setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

	// Forwards pen insert/remove broadcasts to the pen detachment listener.
	private class DetachReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false.
			boolean penInsert = intent.getBooleanExtra("penInsert", false);
			Log.d("SpenHwuiInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
			if(mPenDetachmentListener != null) {
				mPenDetachmentListener.onDetached(penInsert);
			}
		}
	}

	/**
	 * Tears the view down in order: receiver and callbacks first so no new events arrive, then the
	 * control and any replay while nativeCanvas is still valid, then helpers and listeners. The
	 * native canvas is freed here only when the view is already detached; otherwise
	 * onDetachedFromWindow frees it once it sees mView null. A second call does nothing because
	 * mContext is null after the first.
	 */
	@Override
	@TargetApi(19)
	public void close() {
		Log.d(TAG, " close()");
		if (mContext != null) {
			if (mContext != null && mDetachReceiver != null) {
				mContext.unregisterReceiver(mDetachReceiver);
				mDetachReceiver = null;
			}

			if (mActivity != null) {
				mActivity.unregisterComponentCallbacks(this);
				mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}

			closeControl();
			// A replay still running is stopped while the native handle exists; stopReplay throws
			// through SpenError when the native stop fails.
			if (nativeCanvas != 0 && getReplayState() != 0) {
				stopReplay();
			}

			if (mUpdateHandler != null) {
				mUpdateHandler.removeCallbacks(null);
				mUpdateHandler = null;
			}
			if (mSelectObjectList != null) {
				if (mSelectObjectList.isEmpty() == false) {
					mSelectObjectList.clear();
				}
				mSelectObjectList = null;
			}
			if (mToolTip != null) {
				mToolTip.close();
				mToolTip = null;
			}
			// The scroll bar is removed only when it has a parent and the parent layout is known.
			if (mScroll != null) {
				if (mScroll.getParent() != null && mParentLayout != null) {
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

			// From here on fields are dropped without calls into them; listeners are cleared so no
			// callback reaches the caller after close.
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

			// stopZoomPad must run before the pad is closed and dropped, because it stops the pad
			// and recycles its layer bitmaps.
			if (mNotePad != null) {
				stopZoomPad();
				mNotePad.close();
				mNotePad = null;
			}

			// mContext is cleared only after every step that needs it, and it is what makes a
			// second close do nothing.
			mContext = null;
			mSdkResources = null;
			mControl = null;
			mContextMenu = null;
			mPageDoc = null;
			mPrevPageDoc = null;
			mNextPageDoc = null;

			mParentLayout = null;

			if (mSpenHapticSound != null) {
				mSpenHapticSound.close();
				mSpenHapticSound = null;
			}
			mHoverSpan = null;

			if (mOrientationListener != null) {
				mOrientationListener.disable();
				mOrientationListener = null;
			}

			if (mAutoRecognizer != null) {
				mAutoRecognizer.close();
				mAutoRecognizer = null;
			}

			// A view still attached keeps the native canvas until onDetachedFromWindow, which
			// frees it once it sees mView null.
			if (mView != null) {
				if (!mView.isAttachedToWindow()) {
					finalizeOnHwuiThread();
				}
				mView = null;
			}
		}
	}

	/**
	 * Frees the native canvas and functor together and zeroes both, so it runs at most once and
	 * every guarded method afterwards returns its default.
	 */
	private void finalizeOnHwuiThread() {
		Log.d(TAG, "finalizeOnHwuiThread() - Start");
		if (nativeCanvas != 0 && mNativeHwuiFunctor != 0) {
			Native_finalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
			nativeCanvas = 0;
			mNativeHwuiFunctor = 0;
		}
	}

	/**
	 * The pen sound is registered while the window has focus and unregistered when it loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d(TAG, "onWindowFocusChanged() - Start");
		if (hasWindowFocus) {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");
			if (mSpenHapticSound != null) {
				mSpenHapticSound.registerPensoundSolution();
			}
		} else {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");
			if (mSpenHapticSound != null) {
				mSpenHapticSound.unregisterPensoundSolution();
			}
		}
		Log.d(TAG, "onWindowFocusChanged() - End");
	}

	@Override
	public void onVisibilityChanged(View changedView, int visibility) {

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	/**
	 * Reacts only to a real size change with both sides non-zero; a layout at the same size or
	 * with a 0 side is ignored. A running page drag is finished first, since its geometry was set
	 * for the old size. Synchronized with update, updateWithAnimation, setPageDoc and closeControl
	 * on this instance.
	 */
	@Override
	@SuppressLint("DrawAllocation")
	public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (nativeCanvas != 0) {
			int w = right - left, h = bottom - top;
			if (w != 0 && h != 0 && (w != mScreenWidth || h != mScreenHeight)) {
				Log.d(TAG, "onLayout(" + changed + ", " + left + ", " + top + ", " + right + ", " + bottom + ")");
				mScreenWidth = w;
				mScreenHeight = h;
				
				if (mContext != null) {
					mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
				}

				if (mScroll != null) {
					mScroll.setScreenSize(w, h);
				}

				if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
					mPageDragHandler.finish(true);
				}

				Native_setScreenSize(nativeCanvas, w, h);
			}
		}
	}

	/**
	 * Keeps the native layer bitmaps in step with pageDoc. They are rebuilt when the size differs
	 * from the last page, the page reports a layer change, no page is set yet, or the layer count
	 * differs from the current page; each layer gets one bitmap keyed by its layer id. A page with
	 * a 0 side is reported through SpenError after the size fields were already overwritten.
	 */
	private void createBitmap(SpenPageDoc pageDoc) {
		if (nativeCanvas != 0 && pageDoc != null && pageDoc.isValid()) {
			// The old size is saved before the fields are overwritten, so the change test compares
			// the previous page with the new one.
			int width = mBitmapWidth;
			int height = mBitmapHeight;

			mBitmapWidth = pageDoc.getWidth();
			mBitmapHeight = pageDoc.getHeight();

			if (mBitmapWidth == 0) {
				SpenError.ThrowUncheckedException(6, "The width of pageDoc is 0");
				return;
			} else if (mBitmapHeight == 0) {
				SpenError.ThrowUncheckedException(6, "The height of pageDoc is 0");
				return;
			} else if (width != mBitmapWidth || height != mBitmapHeight || pageDoc.isLayerChanged() || mPageDoc == null
					|| mPageDoc.getLayerCount() != pageDoc.getLayerCount()) {
				Log.d(TAG,
						"createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight + " IsLayerChanged=" + pageDoc.isLayerChanged());

				Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);
				Log.d(TAG, "Added Layer Count=" + pageDoc.getLayerCount());

				// All layer bitmaps are removed before any are added, so switching to a page with
				// fewer layers leaves none behind.
				Native_removeCanvasBitmap(nativeCanvas);

				for (int pos = 0; pos < pageDoc.getLayerCount(); pos++) {
					Native_setCanvasBitmap(nativeCanvas, pageDoc.getLayerIdByIndex(pos), mBitmapWidth, mBitmapHeight);
				}

				// A new page size changes the pan limits and the visible area.
				deltaZoomSizeChanged();
			}
		}
	}

	/**
	 * Same check for the neighbour pages, compared with the neighbours held now, so it must run
	 * before mPrevPageDoc and mNextPageDoc are replaced. A null neighbour leaves its native
	 * bitmaps as they were.
	 */
	private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
		if (nativeCanvas != 0) {
			if (prevPageDoc != null) {
				int width = prevPageDoc.getWidth();
				int height = prevPageDoc.getHeight();
				int layerCount = prevPageDoc.getLayerCount();

				if (mPrevPageDoc == null
						|| (mPrevPageDoc.getWidth() != width || mPrevPageDoc.getHeight() != height || mPrevPageDoc.getLayerCount() != layerCount)) {
					Native_removePrevCanvasBitmap(nativeCanvas);

					for (int pos = 0; pos < layerCount; pos++) {
						Native_setPrevCanvasBitmap(nativeCanvas, prevPageDoc.getLayerIdByIndex(pos), width, height);
					}
				}
			}
			if (nextPageDoc != null) {
				int width = nextPageDoc.getWidth();
				int height = nextPageDoc.getHeight();
				int layerCount = nextPageDoc.getLayerCount();

				if (mNextPageDoc == null
						|| (mNextPageDoc.getWidth() != width || mNextPageDoc.getHeight() != height || mNextPageDoc.getLayerCount() != layerCount)) {
					Native_removeNextCanvasBitmap(nativeCanvas);

					for (int pos = 0; pos < layerCount; pos++) {
						Native_setNextCanvasBitmap(nativeCanvas, nextPageDoc.getLayerIdByIndex(pos), width, height);
					}
				}
			}
		}
	}

	/**
	 * Refreshes the native dotted line only while it is enabled; onZoom calls it after each zoom
	 * or pan.
	 */
	private void updateDottedLine() {
		if (mDottedLineEnable == true && nativeCanvas != 0) {
			Native_updateDottedLine(nativeCanvas);
		}
	}

	/**
	 * Re-sends each highlight to the native side with its index after a zoom or pan.
	 */
	private void updateHighlight() {

		if (mHighlightInfoList == null || nativeCanvas == 0) {
			return;
		}

		int count = mHighlightInfoList.size();
		RectF rect = new RectF();
		SpenHighlightInfo info;
		for (int i = 0; i < count; i++) {
			info = mHighlightInfoList.get(i);
			// Converts a page rect to view pixels: subtract the pan, multiply by the zoom, clip to
			// the visible area, shift by the frame start and clip to the view. E.g. left 300 with
			// pan 100 and ratio 2 gives 400 before clipping.
			rect.left = info.rect.left - mDeltaX;
			rect.left *= mRatio;
			rect.top = info.rect.top - mDeltaY;
			rect.top *= mRatio;
			rect.right = info.rect.right - mDeltaX;
			rect.right *= mRatio;
			rect.bottom = info.rect.bottom - mDeltaY;
			rect.bottom *= mRatio;

			rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
			rect.offset(mScreenStartX, mScreenStartY);
			rect.intersect(0, 0, mScreenWidth, mScreenHeight);

			Native_updateHighLight(nativeCanvas, i, info.rect, info.size, info.color);
		}
	}

	/**
	 * Walks base contexts through ContextWrapper until an Activity is found; the walk stops with
	 * null at the first context that is not a wrapper.
	 */
	private Activity getActivity() {
		Context context = mContext;
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				Log.d(TAG, "getActivity - Activity found");
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		Log.d(TAG, "getActivity - Activity NOT found");
		return null;
	}

	@Override
	public void onAttachedToWindow() {
		Log.d(TAG, " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
	}

	/**
	 * Frees the native side only after close has cleared mView; detaching a view that is still
	 * open keeps the native canvas.
	 */
	@Override
	public void onDetachedFromWindow() {
		Log.d(TAG, " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
		if (mView == null) {
			finalizeOnHwuiThread();
		}
	}

	/**
	 * Texture, action link, cache file and maximum height requests are not handled here and return
	 * empty defaults.
	 */
	@Override
	public SpenTextureInfo[] getCurrentTexture(int textureType) {
		return new SpenTextureInfo[0];
	}

	@Override
	public boolean setExternalTexture(int textureType, SpenTextureInfo[] textureInfo) {
		return false;
	}

	@Override
	public void resetExternalTexture(int textureType) {
		// Not supported
	}

	@Override
	public boolean isActionLinkEnabled() {
		return false;
	}

	@Override
	public boolean setActionLinkEnabled(boolean isEnabled) {
		return false;
	}

	@Override
	public void setActionLinkListener(SpenActionLinkListener ActionLinkListener) {
		// nop
	}

	@Override
	public String getCanvasCacheFilePath(int page) {
		return null;
	}

	@Override
	public void setMaxHeight(int height) {

	}

	@Override
	public int getMaxHeight() {
		return 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	/**
	 * Restores native resources only for this view's own activity, and only after a complete
	 * memory trim freed them.
	 */
	@Override
	public void onActivityResumed(Activity activity) {
		if (activity == mActivity && mIsMemoryTrimed == true) {
			if (nativeCanvas != 0) {
				Log.d(TAG, "onResume. Restore GL resources");
				Native_onResume(nativeCanvas);
				mIsMemoryTrimed = false;
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	/**
	 * Only TRIM_MEMORY_COMPLETE frees native resources; lower trim levels are ignored.
	 */
	@Override
	public void onTrimMemory(int level) {
		if (level == TRIM_MEMORY_COMPLETE) {
			if (nativeCanvas != 0) {
				Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
				Native_onTrimMemory(nativeCanvas);
				mIsMemoryTrimed = true;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onLowMemory() {

	}

	/**
	 * Posts the end-of-page-animation work to the update handler. nativeCanvas is checked again
	 * inside the task because the view may have been finalized before it runs. The listener is
	 * told first, then native animation state is stopped, the note pad resynced and the screen
	 * refreshed.
	 */
	private void onPageAnimationEnd() {

		if (nativeCanvas != 0 && mView != null && mUpdateHandler != null) {
			mUpdateHandler.post(new Runnable() {
				@Override
				public void run() {
					if (nativeCanvas != 0) {
						if (mPageEffectListener != null) {
							mPageEffectListener.onFinish();
						}
						Native_onPageAnimationStop(nativeCanvas);
						updateNotepad();
						Native_updateScreen(nativeCanvas);
						Log.i(TAG, "animation onFinish page turn call");
					} else {
						Log.w(TAG, "in animation mUpdateHandler.post() nativeCanvas == 0");
					}
				}
			});
		}

	}

	/**
	 * Chooses what a redraw request draws: nothing extra while the native page animation runs, the
	 * drag frame while a non-tap drag runs, or the image animation frame, which returns without
	 * invalidating. Otherwise the native screen is refreshed and a visible scroll bar redrawn.
	 * Without a page the screen is only refreshed. The view is then invalidated directly on the
	 * building thread or through postInvalidate from any other.
	 */
	private void onUpdateCanvas(RectF dirty, boolean icCurrent) {

		if (nativeCanvas != 0 && mView != null) {

			if (mPageDoc != null) {
				if (Native_isWorkingAnimation(nativeCanvas)) { // thread
																// animation.
					Log.i(TAG, "thread animation running...");
				} else if (mPageDragHandler != null && mPageDragHandler.isWorking()
						&& !mPageDragHandler.isTap()) {// drag animation is running, drawing
													// directly
					mPageDragHandler.drawAnimation(null);
				} else {
					if (mImageAnimation != null && mImageAnimation.isWorking()) {
						mImageAnimation.drawAnimation();
						return;
					}
					Native_updateScreen(nativeCanvas);
					if (mScroll != null && mScroll.isScroll()) {
						mScroll.invalidate();
					}
				}
			} else {
				Native_updateScreen(nativeCanvas);
			}

			if (mThreadId == Thread.currentThread().getId()) {
				mView.invalidate();
			} else {
				mView.postInvalidate();
			}
		}
	}

	/**
	 * Stores stretch state, derives the stretch ratios from the current page size and sends them
	 * as command 1 (NATIVE_COMMAND_STRETCH), then recomputes the frame. E.g. an 800 x 1000 page
	 * stretched to 1200 x 1500 gives ratios 1.5 and 1.5; with the page size still 0 the ratios
	 * stay 1. Returns false only without a native canvas.
	 */
	@Override
	public boolean setForceStretchView(boolean enable, int width, int height) {
		boolean result = true;
		if (nativeCanvas == 0) {
			result = false;
		} else {
			StretchInfo stretchInfo = new StretchInfo();
			mIsStretch = enable;
			stretchInfo.isStretch = enable;
			mStretchWidth = width;
			stretchInfo.stretchWidth = width;
			mStretchHeight = height;
			stretchInfo.stretchHeight = height;
			mStretchXRatio = mStretchYRatio = 1.f;
			if (mIsStretch) {
				if (mBitmapWidth > 0) {
					mStretchXRatio = mStretchWidth / (float) mBitmapWidth;
				}
				if (mBitmapHeight > 0) {
					mStretchYRatio = mStretchHeight / (float) mBitmapHeight;
				}
			}
			ArrayList<Object> commands = new ArrayList<Object>();
			commands.add(stretchInfo);
			// The last argument is the list size, 1.
			Native_command(nativeCanvas, 1, commands, commands.size());

			deltaZoomSizeChanged();
		}
		return result;
	}

    /**
     * This is stretch information.
     * @hide
     */
    public static class StretchInfo {
        public int stretchWidth = 0;
        public int stretchHeight = 0;
        public boolean isStretch = false;
    }

    /**
     * Derives frame geometry from pan, zoom, stretch and sizes. The pan limit is the page size
     * minus the view size in page units, clamped at 0, and the current pan is clamped to it. E.g.
     * page width 1000, view 720, ratio 1 gives a limit of 280; at ratio 0.5, 1000 - 1440 is
     * negative so the limit is 0, zoomed width 500, visible width 500 and start x 110.
     */
    private void getVariableForOnUpdateCanvas() {
        if(nativeCanvas == 0) {
            return;
        }

        if(mIsStretch) {
            // In stretch mode the stretched size sets the limit, and dividing by the stretch ratio
            // brings it back to page units; e.g. stretch width 1500, view 720, ratio 1, x ratio
            // 1.5 gives (1500 - 720) / 1.5 = 520.
            mMaxDeltaX = (mStretchWidth - (mScreenWidth / mRatio)) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - (mScreenWidth / mRatio);
        }
        if( mMaxDeltaX < 0 )
            mMaxDeltaX = 0.0f;
        if( mDeltaX > mMaxDeltaX )
            mDeltaX = mMaxDeltaX;
        if(mIsStretch) {
            mMaxDeltaY = (mStretchHeight - (mScreenHeight / mRatio)) / mStretchYRatio;
        } else {
            mMaxDeltaY = mBitmapHeight - (mScreenHeight / mRatio);
        }
        if( mMaxDeltaY < 0 )
            mMaxDeltaY = 0.0f;
        if( mDeltaY > mMaxDeltaY )
            mDeltaY = mMaxDeltaY;

        if(mIsStretch) {
            // The zoomed size includes the stretch ratios, so a stretched page occupies more view
            // pixels than its page size times the zoom.
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int)(mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int)(mBitmapHeight * mRatio);
        }

        mRtoBmpItstScrWidth = mRatioBitmapWidth<mScreenWidth?mRatioBitmapWidth:mScreenWidth;
        mRtoBmpItstScrHeight= mRatioBitmapHeight<mScreenHeight?mRatioBitmapHeight:mScreenHeight;
        mScreenStartX = (int) ((mScreenWidth-mRtoBmpItstScrWidth)/2.0f);

        // mScreenStartY is recentred only when a note pad exists and is not enabled; while the pad
        // is open it moves the start itself through onMoveCanvas and onSizeChanged.
        if(mNotePad != null && !mNotePad.isEnabled()) {
            mScreenStartY = (int) ((mScreenHeight-mRtoBmpItstScrHeight)/2.0f);
        }
    }

    /**
     * Recomputes the frame and pushes pan, pan limits and the visible area to the smart scale
     * detector, scroll bar and haptics. Call it after any change to pan, zoom, page size, screen
     * size or stretch, or those helpers keep stale geometry.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();

        if(mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }
        if(mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        if(mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }
        Log.d("SpenHwuiInView","onZoom. dx : "+mDeltaX+", dy : "+mDeltaY+", r : "+mRatio+", MaxDx : "+mMaxDeltaX+", MaxDy : "+mMaxDeltaY);
    }

    /**
     * Takes new pan and zoom: the first two arguments become mDeltaX and mDeltaY and the third
     * becomes mRatio. Dotted line, highlights and frame are updated before the drag handler, image
     * animation, zoom listener and control are told, because those later steps read the frame
     * values deltaZoomSizeChanged computes.
     */
    private void onZoom(float pCenterX, float pCenterY, float pRatio) {
        if(nativeCanvas == 0) {
            return;
        }
        mDeltaX = pCenterX;
        mDeltaY = pCenterY;
        mRatio = pRatio;

        updateDottedLine();
        updateHighlight();
        deltaZoomSizeChanged();

        if(mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if(mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if( mZoomListener != null ) {
            mZoomListener.onZoom(pCenterX, pCenterY, pRatio);
        }
        // Text box and shape controls are refitted with fitInternal(false) before every control
        // gets onZoom.
        if(mControl != null) {
            if(mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            }else if(mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }
            mControl.onZoom();
        }

        return;
    }

    /**
     * Reports the colour under the picker. Over an open text box control, the control's pixel
     * there is blended over the canvas colour: result = control * a + canvas * (1 - a). E.g.
     * control red 200 at alpha 128 (a about 0.502) over canvas red 0 gives about 100. A control
     * pixel of 0 leaves the canvas colour as it is.
     */
    private void onColorPickerChanged(int pX, int pY, int pColor)
    {
        Log.d("SpenHwuiInView","onColorPickerChanged color" + pColor);
        if( mColorPickerListener != null ) {
            if( mControl != null && mControl instanceof SpenTextBoxInterface) {
                int tempColor = mControl.getPixel(mScreenStartX+pX, mScreenStartY+pY);
                if(tempColor != 0) {
                    float alpha = (float)Color.alpha(tempColor)/255;
                    float ialpha = 1-alpha;

                    int red = (int)((float)Color.red(tempColor)*alpha+(float)Color.red(pColor)*ialpha);
                    int green = (int)((float)Color.green(tempColor)*alpha+(float)Color.green(pColor)*ialpha);
                    int blue = (int)((float)Color.blue(tempColor)*alpha+(float)Color.blue(pColor)*ialpha);
                    pColor = Color.argb(255, red, green, blue);
                }
            }
            mColorPickerListener.onChanged(pColor, pX, pY);
        }
    }

    private void onProgressChanged(int pProgress, int pID) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(pProgress, pID);
        }
    }

    /**
     * The layered variant reports to both listeners; the plain replay listener gets the progress
     * and id without the layer id.
     */
    private void onProgressChanged(int pProgress, int pLayerID, int pID)
    {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(pProgress, pID);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(pProgress, pLayerID, pID);
        }
    }

    /**
     * Replay completion goes to both the plain and the layered replay listener.
     */
    private void onCompleted() {
        Log.d("SpenHwuiInView","Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Builds a control for a selection. It returns false without change when the same list is
     * selected again with selectType 0 while a control is open, or when the open control refuses
     * touch. Otherwise the open control is closed and objectList adopted. Several objects get a
     * SpenControlList; one object gets a control chosen by its type. A control listener returning
     * false vetoes the control, and true is then returned with none set.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int toolType, int selectType, float pOrgX, float pOrgY, int pObjPtr) {
        SpenObjectBase object;
        // ArrayList.equals compares the two lists element by element, so a new list holding the
        // same objects counts as the same selection.
        SpenControlBase Control = null;

        //checks same object
        if( mControl != null && selectType == 0 &&  objectList.equals(mSelectObjectList) ) {
            return false;
        } else {
            if(mControl != null) {
                if(mControl.isTouchEnabled() == false)
                    return false;

                // Closing happens before the new list is stored, so the old control's onClosed
                // sees the previous selection.
                closeControl();
            }
            // mSelectObjectList may be null here after an earlier null objectList. It is then
            // replaced by objectList, which may itself be null.
            if(mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
                mSelectObjectList = null;
                mSelectObjectList   = new ArrayList<SpenObjectBase>();
            }
            mSelectObjectList = objectList;
            if(objectList == null) {
                Log.d("SpenHwuiInView","onSelectObject ObjectList is nulll");
                return false;
            }

            int objNum = objectList.size();
            if(objNum == 0) {
                Log.d("SpenHwuiInView","onSelectObject : selected list size is zero.");
                return false;
            }

            ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
            ArrayList<SpenContextMenuItemInfo> menuList = new ArrayList<SpenContextMenuItemInfo>();
            ArrayList<Integer> styleList = new ArrayList<Integer>();
            PointF point = new PointF(pOrgX, pOrgY);

            RectF tempRelativeRectF = new RectF();
            Rect boundaryRect = new Rect(0,0,0,0);
            Log.d("SpenHwuiInView","onSelectObject : objectList.size() ="+objectList.size());
            for(int idx = 0; idx < objectList.size(); idx++) {
                SpenObjectBase tempObject = objectList.get(idx);
                if(tempObject == null) {
                    Log.d("SpenHwuiInView","onSelectObject : object is null.");
                    return false;
                }
                Rect relativeRect = new Rect();
                // Each object rect is converted to view coordinates with the current pan and zoom
                // and rounded to whole pixels; the listener receives these rects.
                SpenEngineUtil.relativeCoordinate(tempRelativeRectF, tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
                tempRelativeRectF.round(relativeRect);
                relativeObjectRectList.add(relativeRect);
                boundaryRect.union(relativeRect);
            }
            Log.d("SpenHwuiInView","onSelectObject : boundaryRect finished");

            // The style list starts with one default entry 0; the control reads element 0 only
            // after the listener has been given the list.
            styleList.add(0);

            if(objNum > 1) {
                if(mControlListener != null) {
                    // For several objects the listener is asked before anything is selected on the
                    // page, so a veto leaves the page selection untouched.
                    boolean processEvent = mControlListener.onCreated(objectList, relativeObjectRectList,menuList, styleList, selectType, point);
                    if(!processEvent)
                        return true;
                }

                // The page selection is set only when nothing is selected yet; an object outside
                // the current layer or an unloaded page aborts with false.
                if(mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        mPageDoc.selectObject(objectList);
                    } catch(IllegalArgumentException e) {
                        Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                        return false;
                    } catch(IllegalStateException e) {
                        Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }
                SpenControlList control = new SpenControlList(mContext, mPageDoc);
                control.setStyle(styleList.get(0));
                control.setContextMenu(menuList);
                control.setObject(objectList);
                setControl(control);

                return true;
            }else if(objNum == 1){
                object = objectList.get(0);

                if(mPageDoc.getSelectedObjectCount() == 0) {
                    try {
                        mPageDoc.selectObject(object);
                    } catch(IllegalArgumentException e) {
                        Log.e("SpenHwuiInView", "selectObject : object is not in current layer");
                        return false;
                    } catch(IllegalStateException e) {
                        Log.e("SpenHwuiInView", "selectObject : pageDoc is not loaded");
                        return false;
                    }
                }

                switch (object.getType()) {
                    case 1:
                        Log.d("SpenHwuiInView","TYPE_STROKE");
                        Control = new SpenControlStroke(mContext, mPageDoc);
                        ((SpenControlStroke)Control).setObject((SpenObjectStroke)object);
                        break;
                    case 8:
                        Log.d("SpenHwuiInView","TYPE_LINE");
                        Control = new SpenControlLine(mContext, mPageDoc);
                        ((SpenControlLine)Control).setObject((SpenObjectLine)object);
                        break;
                    case 3:
                        Log.d("SpenHwuiInView","TYPE_IMAGE");
                        Control = new SpenControlImage(mContext, mPageDoc);
                        ((SpenControlImage)Control).setObject((SpenObjectImage)object);
                        break;
                    case 2:
                        Log.d("SpenHwuiInView","TYPE_TEXT_BOX");
                        // A text box is read-only when any of tool types 1 to 4 has action 6, or
                        // when selectType is 2.
                        boolean editable = true;

                        if(getToolTypeAction(1) == 6 ||
                                getToolTypeAction(2) == 6 ||
                                getToolTypeAction(3) == 6 ||
                                getToolTypeAction(4) == 6 ||
                                (selectType == 2)) {
                            editable = false;
                        }
                        if(mTextSettingInfo == null) {
                            mTextSettingInfo = new SpenSettingTextInfo();
                        }
                        // Stored text settings, or fresh defaults, are applied to the object
                        // before its control is built.
                        SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                        Control = new SpenControlTextBox(mContext, mPageDoc);

                        ((SpenControlTextBox)Control).setObject((SpenObjectTextBox)object);
                        if(selectType == 0 && editable) {
                            ((SpenControlTextBox)Control).setShowSoftInputEnable(mIsTouchPre);
                        }
                        ((SpenControlTextBox)Control).setEditable(editable);
                        break;
                    case 7:
                        Log.d("SpenHwuiInView","TYPE_SHAPE");
                        // A shape's text is editable only when tool types 1 to 3 include action 7
                        // and selectType is 1.
                        editable = false;

                        if(((getToolTypeAction(1) == 7) ||
                                getToolTypeAction(2) == 7 ||
                                getToolTypeAction(3) == 7) &&
                                (selectType == 1)) {
                            editable = true;
                        }
                        if(mTextSettingInfo == null) {
                            mTextSettingInfo = new SpenSettingTextInfo();
                        }
                        SpenEngineUtil.applyTextSetting((SpenObjectShape)object, mTextSettingInfo);
                        Control = new SpenControlShape(mContext, mPageDoc);
                        ((SpenControlShape)Control).setObject((SpenObjectShape)object);
                        if(editable) {
                            ((SpenControlShape)Control).setShowSoftInputEnable(mIsTouchPre);
                        }
                        ((SpenControlShape)Control).setEditable(editable);
                        break;
                    case 4:
                        Log.d("SpenHwuiInView","TYPE_CONTAINER");
                        Control = new SpenControlContainer(mContext, mPageDoc);
                        ((SpenControlContainer)Control).setObject((SpenObjectContainer)object);
                        break;
                    // Any other object type leaves Control null, so after the listener call the
                    // method returns false.
                    default:
                        break;
                }
            }

            // For a single object the listener is consulted after the control was built but before
            // it is attached.
            if(mControlListener != null) {
                boolean processEvent = mControlListener.onCreated(objectList, relativeObjectRectList,menuList, styleList, selectType, point);
                if(!processEvent)
                    return true;
            }

            if(Control != null) {
                Control.setStyle(styleList.get(0));
                Control.setContextMenu(menuList);
                // The new control takes focus; whenever it gains focus again, the current control
                // receives a DPAD_RIGHT key down.
                Control.setFocusable(true);
                Control.requestFocus();
                Control.setNextFocusDownId(R.id.InView);
                Control.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(hasFocus == true && mControl != null) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                    }
                });
                setControl(Control);
                return true;
            }else
                return false;
        }
    }

    /**
     * Resolves the object from its runtime handle. A text box is passed as it is; for a shape, its
     * text, spans and paragraphs are set on a temporary text box, so the listener always receives
     * a SpenObjectTextBox.
     */
    private void onHyperText(String urlDescript, int anchorType, int btnPointer) {
        SpenObjectBase obj;
        if(mHyperTextListener != null && mPageDoc != null) {
            obj = mPageDoc.getObjectByRuntimeHandle(btnPointer);
            if(obj.getType() == 2) {
                mHyperTextListener.onSelected(urlDescript, anchorType, (SpenObjectTextBox)obj);
            }
            else if(obj.getType() == 7) {
                SpenObjectTextBox temp = new SpenObjectTextBox(false);
                temp.setText(((SpenObjectShape)obj).getText());
                temp.setTextSpan(((SpenObjectShape)obj).getTextSpan());
                temp.setTextParagraph(((SpenObjectShape)obj).getTextParagraph());
                mHyperTextListener.onSelected(urlDescript, anchorType, (SpenObjectTextBox)temp);
            }
        }
    }

    /**
     * Dismisses any shown link preview, clears the pending hover timer and drops the 'more'
     * pointer icon.
     */
    private void resetVariableForHoverHyperText() {
        if (mHoverSpan != null) {
            SpenEngineUtil.dismissHermes(mContext);
            mHoverSpan = null;
        }
        mHoverEnterTime = -1;
        if (mHoverPointer != null) {
            mHoverPointer.setSpenIconMore(false);
        }
    }

    /**
     * Full redraw: resizes layer bitmaps when the page changed shape, redraws natively, reports a
     * change in background opacity and resyncs the note pad.
     */
    @Override
    public synchronized void update() {
        if (nativeCanvas == 0) {
            return;
        }

        createBitmap(mPageDoc);
        Native_update(nativeCanvas);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // The background allows the magic pen when its alpha byte is 255 or it has an image;
            // e.g. 0x80FFFFFF with no image gives alpha 128, so false.
            boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255 | mPageDoc.hasBackgroundImage();
            if (isMagicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPen);
                mMagicPenEnabled = isMagicPen;
            }
        }

        updateNotepad();
    }

    /**
     * Same background check as update, but without resizing bitmaps or resyncing the note pad.
     */
    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_updateWithAnimation(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255 | mPageDoc.hasBackgroundImage();
            if (isMagicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPen);
                mMagicPenEnabled = isMagicPen;
            }
        }
    }

    /**
     * Pan, zoom and frame start are set before the box check, layout and pad redraw, since those
     * read the new values.
     */
    private void updateNotepad() {
        if (mNotePad == null || !mNotePad.isEnabled()) {
            return;
        }

        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.checkBox();
        mNotePad.updateLayout();
        mNotePad.updatePad();
    }

    /**
     * After undo or redo the control's first object may no longer be on the page; the control is
     * then closed, otherwise refitted and redrawn.
     */
    private void fitControlToObject() {
        if (mControl != null) {
            SpenObjectBase obj = (SpenObjectBase) mControl.getObjectList().get(0);
            if (mPageDoc.isObjectContained(obj)) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    /**
     * Applies undo history. A running stroke frame is cancelled first, bitmaps are resized before
     * the native undo, and a native failure is thrown through SpenError. A null or empty history
     * is logged and ignored.
     */
    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenHwuiInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        createBitmap(mPageDoc);
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    /**
     * Applies redo history like updateUndo, except that a running stroke frame is left in place.
     */
    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenHwuiInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        createBitmap(mPageDoc);
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) {
            return;
        }

        // No screen refresh while the replay state is not 0.
        int replayState = getReplayState();
        if (replayState != 0) {
            return;
        }

        Log.d("SpenHwuiInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void setAutoRecognition(boolean set) {
        mbAutoRecogniztion = set;
    }

    /**
     * Routes a touch through a fixed chain, returning true in every case. During a zoom animation
     * only the gesture detector sees it, and an enabled note pad takes none. Text 'more' buttons,
     * open controls and the skip flag can end handling early. Then long-press tracking, page drag,
     * smart scale, scroll bar and gestures see the event, the pre-touch listener and haptics may
     * consume it, and the rest goes to recognition, Native_onTouch, auto recognition and the
     * post-touch listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        if (nativeCanvas == 0 || mContext == null)
            return true;

        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            // Gesture detectors work in frame coordinates, so the frame start is subtracted from
            // the caller's event.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        // The pen side button is reported as a different button state before API 23
        int buttonBitMask = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < 23)
            buttonBitMask = MotionEvent.BUTTON_SECONDARY;

        int toolAction = event.getAction() & MotionEvent.ACTION_MASK;
        if (toolAction == MotionEvent.ACTION_DOWN) {
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = diffTime > 600 + mTouchProcessingTime;
            // On each down the skip is recomputed: the gesture is dropped while a native page
            // animation, image animation, forced drag, morphing handler or recognizer morph is
            // running. The value then holds for the rest of the gesture.
            mIsSkipTouch = Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || mIsMorphing;

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log.v("SpenHwuiInView", "skiptouch action = " + toolAction + " eventTime = " + eventTime
                        + " downTime = " + downTime + " systemTime = " + systemTime
                        + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            // Reset at each down so the value measures only the latest gesture.
            mTouchProcessingTime = 0;
        } else if (event.getButtonState() == buttonBitMask) {
            // An event whose button state is exactly the pen side button clears the skip, so a
            // side-button gesture can start mid-stream.
            mIsSkipTouch = false;
        }

        int deviceType = event.getToolType(0);
        // The tool action for the first pointer's tool type decides every branch below.
        int toolTypeAction = Native_getToolTypeAction(nativeCanvas, deviceType);

        // The text 'more' button is tried before the control, and a skipped touch still lets an
        // open control see it.
        if (onTextCueButtonDown(event, toolTypeAction)
                || onTouchControl(event, toolTypeAction) || mIsSkipTouch) {
            return true;
        }

        // Only records the stroke or erase path for onLongPress; it never consumes.
        onTouchLongPressSkip(event, toolTypeAction);

        // Page drag sees the event in view coordinates and never consumes it.
        onTouchPageDrag(event, toolTypeAction);

        // Page zoom
        // Scrollbar
        // Long click
        // gesture
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        // Smart scale, scroll bar and gesture detector each see the same shifted event.
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onTouchEvent(event);
        }
        if (mScroll != null) {
            mScroll.onTouch(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // Start of the timed part, whose duration onHoverEvent uses.
        long touchStartTime = SystemClock.uptimeMillis();
        Log.v("SpenHwuiInView", "Performance touch process start");
        // Touch listener
        if (mPreTouchListener != null) {
            if (mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + toolAction);
                return true;
            }
        }
        long touchAfterPreTouchTime = SystemClock.uptimeMillis();
        // Haptics work in view coordinates, so the shift is undone here and applied again
        // afterwards for the native touch.
        event.offsetLocation(mScreenStartX, mScreenStartY);

        /****************************************************************************
         * Haptic touch
         *****************************************************************************/
        if (mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(event,
                toolTypeAction)) {
            return true;
        }

        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        /***************************************************************************
         * clear the tooltip pen icon
         ***************************************************************************/
        if (toolAction == MotionEvent.ACTION_DOWN && mIsToolTip
                && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event
                .getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
                && (toolTypeAction == 2 ||
                toolTypeAction == 8)
                ) {
            // A stylus or eraser down with tool action 2 or 8 clears the tooltip pointer icon.
            mHoverPointer.setPointerDrawable(null);

            Log.d("SpenHwuiInView", "onTouchEvent - tooltip hoverPointer null");
        }

        // Runs before Native_onTouch, so temporary stroking is already started when the native
        // canvas receives the down.
        onTouchRecognition(event, toolTypeAction);

        // An up that arrives while a page drag is working is kept from the native canvas.
        if (!mPageDragHandler.isWorking()
                || toolAction != MotionEvent.ACTION_UP) {
            if (DBG) {
                printTrace(event);
            }
            // The native canvas receives the event in frame coordinates.
            Native_onTouch(nativeCanvas, event, event.getToolType(0));
        }

        // Runs after Native_onTouch so the recognizer sees the stroke the native canvas has just
        // drawn.
        onTouchAutoRecognition(event, toolTypeAction);

        long touchBeforePostTouchTime = SystemClock.uptimeMillis();
        if (mTouchListener != null) {
            if (mTouchListener.onTouch(mView, event)) {
                long touchEndTime = SystemClock.uptimeMillis();
                mTouchProcessingTime = SystemClock.uptimeMillis() - touchStartTime;
                Log.v("SpenHwuiInView", "Performance touch process end total = "
                        + (SystemClock.uptimeMillis() - touchStartTime) + " ms pretouch = "
                        + (touchAfterPreTouchTime - touchStartTime) + " ms spenview = "
                        + (touchBeforePostTouchTime - touchAfterPreTouchTime) + " ms posttouch = "
                        + (touchEndTime - touchBeforePostTouchTime) + " ms" + " action = " + toolAction);
                return true;
            }
        }
        long touchEndTime = SystemClock.uptimeMillis();
        // Both paths store the time from the start of the timed part to the end; the post-touch
        // listener's result only decides which log line is written.
        mTouchProcessingTime = SystemClock.uptimeMillis() - touchStartTime;
        Log.v("SpenHwuiInView", "Performance touch process end total = "
                + (SystemClock.uptimeMillis() - touchStartTime) + " ms pretouch = "
                + (touchAfterPreTouchTime - touchStartTime) + " ms spenview = "
                + (touchBeforePostTouchTime - touchAfterPreTouchTime) + " ms posttouch = "
                + (touchEndTime - touchBeforePostTouchTime) + " ms" + " action = " + toolAction);
        return true;
    }

    /**
     * On a down with tool action 7, finds the top object under the touch that matches filter 66
     * and reports a press in its 'more' area. Returns true only when a listener was told, which
     * ends touch handling; an editable control over the same object keeps the touch.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && toolTypeAction == 7) {
            // A rect from 0,0 to the point lets absoluteCoordinate convert the point into page
            // coordinates as the rect's right and bottom.
            RectF eventRect = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            SpenEngineUtil.absoluteCoordinate(eventRect, eventRect, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(eventRect.right, eventRect.bottom);

            SpenObjectShape objectText = null;

            if (mPageDoc != null) {
                objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
            }

            if (objectText == null) {
                return false;
            }

            if (mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals(objectText)) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    return false;
                }
            }

            PointF relativePoint = new PointF(point.x, point.y);
            float rotateAngle = objectText.getRotation();
            RectF theRect = new RectF();
            SpenEngineUtil.getTextRegionRect(objectText, theRect);

            // For a rotated object the point is rotated back by the object's angle around the text
            // centre, then made relative to the text rect's top-left corner.
            if (rotateAngle != 0) {
                relativePoint = SpenControlUtil.getRotatePoint((int) relativePoint.x, (int) relativePoint.y, theRect.centerX(), theRect.centerY(), 360 - objectText.getRotation());

            }
            relativePoint.offset(-theRect.left, -theRect.top);


            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);

            float contentHeight = mTextMeasure.getMinHeight();
            boolean isTextShown = false;

            // s is the shorter display side, so the hot area keeps its size in either orientation.
            int s;
            if (mDisplayInfo.width < mDisplayInfo.height) {
                s = mDisplayInfo.width;
            } else {
                s = mDisplayInfo.height;
            }

            // The "more" button sits in the bottom right corner of clipped text
            if (contentHeight > theRect.height() &&
                    relativePoint.x > theRect.width() - 5 * mDisplayInfo.density - s * 54 / 1280f
                    && relativePoint.x <= theRect.width() &&
                    relativePoint.y > theRect.height() - 5 * mDisplayInfo.density - s * 54 / 1280f
                    && relativePoint.y <= theRect.height()) {
                // Reached when the text is taller than its box and the point lies in the
                // bottom-right square of side 5 dp plus 54/1280 of the shorter display side; e.g.
                // density 3 and a 1080 short side give 15 + 45.6, about 60.6 pixels.
                if (objectText.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                        isTextShown = true;
                    }
                } else if (objectText.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextMoreButtonDown(objectText);
                        isTextShown = true;

                    }
                }
            }

            // The measure object is finalized and dropped after each check, so the next press
            // builds a fresh one.
            try {
                mTextMeasure.finalize();
            } catch (Throwable e) {
                Log.d("SpenHwuiInView", "text measure finalize fail");
            }
            mTextMeasure = null;

            return isTextShown;
        }
        return false;
    }

    /**
     * Shows a link preview when a pointer rests on a hyper text span of a text box. A new span
     * starts a 300 ms wait and shows the 'more' icon; a hover after the wait builds the preview.
     * Returns true while waiting or after showing, false when the same span is already shown, and
     * false after clearing state whenever the pointer is not over a link.
     */
    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeCanvas == 0 || mPageDoc == null
                || !mPageDoc.isValid() || mView == null
                || mHoverPointer == null)
            return false;

        if (mParentLayout == null)
            return false;

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }

        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }

        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // The caller's event is shifted into frame coordinates here and is not shifted back.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            RectF eventRect = new RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(eventRect, eventRect, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(eventRect.right, eventRect.bottom);

            SpenObjectTextBox objectText = null;

            if (mPageDoc != null) {
                objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }

            if (objectText == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (!objectText.isSelectable() || !objectText.isVisible()) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals(objectText)) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    resetVariableForHoverHyperText();
                    return false;
                }
            }

            int textLength;
            if (objectText.getText() == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            textLength = objectText.getText().length();

            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            PointF relativePoint = new PointF(point.x, point.y);
            float rotateAngle = objectText.getRotation();
            RectF drawnRect = objectText.getDrawnRect();
            RectF theRect = objectText.getRect();

            // Rotates the point back around the drawn rect's centre by the standard 2D rotation.
            // E.g. a box rotated 90 degrees gives an angle of 270 degrees, sin -1 and cos 0, so an
            // offset (10, 0) from the centre becomes (0, -10).
            if (rotateAngle != 0) {
                double angle = (360 - rotateAngle) / 180.0 * Math.PI;

                double sinq = Math.sin(angle);
                double cosq = Math.cos(angle);

                double x1 = relativePoint.x - drawnRect.centerX();
                double y1 = relativePoint.y - drawnRect.centerY();

                relativePoint.x = (float) (x1 * cosq - y1 * sinq) + drawnRect.centerX();
                relativePoint.y = (float) (x1 * sinq + y1 * cosq) + drawnRect.centerY();
            }
            relativePoint.offset(-theRect.left, -theRect.top);

            int index = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);

            int i;
            // Linear search for the first character whose measured rect contains the point.
            for (i = 0; i < textLength; i++) {
                RectF rect = mTextMeasure.getTextRect(i);
                if (rect != null && rect.contains(relativePoint.x, relativePoint.y)) {
                    index = i;
                    break;
                }
            }

            if (index < 0 || index >= textLength) {
                resetVariableForHoverHyperText();
                return false;
            }

            ArrayList<SpenTextSpanBase> arrList = objectText.findTextSpan(index, index);
            if (arrList == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            SpenTextSpanBase tmpSpan;
            SpenHyperTextSpan foundSpan = null;

            // Only a SpenHyperTextSpan whose type is 3 counts; the first one found is used.
            for (i = 0; i < arrList.size(); i++) {
                tmpSpan = arrList.get(i);
                if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan) {
                    if (((SpenHyperTextSpan) tmpSpan).getHyperTextType() == 3) {
                        foundSpan = (SpenHyperTextSpan) tmpSpan;
                        break;
                    }
                }
            }
            if (foundSpan == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            int start;
            int end;
            // Span bounds are clamped to the text; e.g. a span 5..40 over 30 characters gives the
            // substring 5..30.
            if (foundSpan.getStart() > 0) {
                start = foundSpan.getStart();
            } else {
                start = 0;
            }

            if (foundSpan.getEnd() > textLength) {
                end = textLength;
            } else {
                end = foundSpan.getEnd();
            }

            String linkUrl = objectText.getText().substring(start, end);

            if (linkUrl == null || linkUrl.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            boolean needToUpdate = true;
            if (mHoverSpan == null || start != mHoverSpan.getStart() || end != mHoverSpan.getEnd()) {
                // The first hover over a new span only records the time and shows the 'more' icon;
                // the preview waits for a later hover event.
                if (mHoverEnterTime <= 0) {
                    mHoverEnterTime = System.currentTimeMillis();

                    if (mHoverPointer != null) {
                        mHoverPointer.setSpenIconMore(true);
                    }

                    return true;
                }

                long curTime = System.currentTimeMillis();
                long diffTime = curTime - mHoverEnterTime;
                // After the wait, any shown preview is dismissed before the new span becomes
                // current.
                if (diffTime > 300) {
                    if (mHoverSpan != null) {
                        SpenEngineUtil.dismissHermes(mContext);
                    }
                    mHoverEnterTime = -1;
                    mHoverSpan = foundSpan;
                    needToUpdate = true;
                } else {
                    return true;
                }
            } else {
                needToUpdate = false;
            }

            if (needToUpdate) {
                RectF rect = mTextMeasure.getTextRect(index);
                if (rect == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // The character rect is taken back to page coordinates, then to view coordinates
                // with pan and zoom, then shifted by the frame start; the text rect goes through
                // the same steps so rotation uses its centre.
                rect.offset(theRect.left, theRect.top);
                SpenEngineUtil.relativeCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                SpenEngineUtil.relativeCoordinate(theRect, theRect, mDeltaX, mDeltaY, mRatio);

                rect.offset(mScreenStartX, mScreenStartY);
                theRect.offset(mScreenStartX, mScreenStartY);

                if (rotateAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.setRotate(rotateAngle, theRect.centerX(), theRect.centerY());
                    matrix.mapRect(rect);
                }

                Rect viewRect = new Rect();
                mView.getGlobalVisibleRect(viewRect);

                // Shifts from view coordinates to window coordinates using the view's visible rect
                // on screen.
                rect.offset(viewRect.left, viewRect.top);

                RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                // Swap the screen bounds for orientations 0 and 8
                if (mScreenOrientation == 0
                        || mScreenOrientation == 8)
                    screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);

                // The rect is clipped to the display bounds.
                rect.intersect(screenRect);

                // The preview anchor is narrowed to a 1-pixel column at the pointer's raw x,
                // keeping the character's top and bottom.
                rect.left = (int) event.getRawX();
                rect.right = rect.left + 1;
                Rect viewPortRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

                SpenEngineUtil.showHermes(mContext, linkUrl, viewPortRect);

                return true;
            }
        }

        return false;
    }

    /**
     * Starts the image animation for type 1 only; any startup exception is logged and dropped.
     */
    private void onNotifyImageAnimation(int type, int left, int top, int right,
                                        int bottom) {
        Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + type + " left=" + left
                + " top=" + top + " right=" + right + " bottom=" + bottom);
        Rect r = new Rect(left, top, right, bottom);
        if (type == 1) {
            try {
                mImageAnimation.startAnimation(r);
            } catch (Exception e) {
                Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + e.getMessage());
            }
        }
    }

    /**
     * Argument object for native commands 2 and 13: the target bitmap, the source rect and the
     * scale ratios, which the callers here set to 1 or leave at 0.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;

        public float ratioX = 0;
        public float ratioY = 0;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }
	@Override
	public boolean isLongPressEnabled() {
		if (nativeCanvas != 0)
			return mIsLongPressEnable;
		else
			return false;
	}
	@Override
	public boolean setLongPressEnabled(boolean enable) {
		boolean result = false;
		if (nativeCanvas != 0) {
			mIsLongPressEnable = enable;
			result = true;
		}
		return result;
	}
	/**
	 * The hover cursor flag is a static field of SpenTextBox, so it applies to every text box, not
	 * only to this view's.
	 */
	@Override
	public boolean isTextCursorEnabled() {
		if (nativeCanvas != 0)
			return SpenTextBox.mHoverCursorEnable;
		else
			return false;
	}

	@Override
	public boolean setTextCursorEnabled(boolean enable) {
		boolean result = false;
		if (nativeCanvas != 0) {
			SpenTextBox.mHoverCursorEnable = enable;
			result = true;
		}
		return result;
	}

    /**
     * Stops the recognizer only while a morph is running.
     */
    @Override
    public void stopAnimation() {
		if(mAutoRecognizer != null && mIsMorphing) {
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
	 * Returns the visible page area (fullscreen false) or the whole view (true) as a new ARGB
	 * bitmap. The native screen is refreshed first so the capture is current, and a 0 screen size
	 * is reported through SpenError.
	 */
	public Bitmap captureCurrentView(boolean fullscreen) {
		if (nativeCanvas == 0) {
			return null;
		}

		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenHwuiInView", "Not yet to create view");
			SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
			return null;
		}
		Native_updateScreen( nativeCanvas);

		Bitmap bitmap = null;

		try {
			if (!fullscreen) {
				bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
			} else
				bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);

		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (!fullscreen) {
			BitmapInfo item = new BitmapInfo();

			item.bitmap = bitmap;
			item.rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			item.ratioX = (float)1;
			item.ratioY = (float)1;
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(item);
			// command 2: copy the visible canvas area into the bitmap
			Native_command(nativeCanvas, 2, list, list.size());
		} else {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			// command 11: capture the whole screen with its background
			Native_command(nativeCanvas, 11, list, list.size());
		}

		return bitmap;
	}

	public boolean setTransparentBackgroundImage(Bitmap image, int wrappingMode, int width, int height, boolean isNavigationEnabled)  {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundImage(nativeCanvas, image, wrappingMode, width, height, isNavigationEnabled);
	}

	public boolean setTransparentBackgroundColor(boolean enable, int color) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundColor(nativeCanvas, enable, color);
	}

	/**
	 * Draws the full page at page size with CAPTURE_ALL, then scales it by ratio and recycles the
	 * full-size bitmap; e.g. a 1000 x 1400 page at 0.5 gives 500 x 700.
	 */
	public Bitmap capturePage(float ratio) {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		ArrayList<Object> list = new ArrayList<Object>();
		list.add(bitmap);
		list.add(CAPTURE_ALL);
		// command 9: draw the page into the bitmap using the given draw flags
		Native_command(nativeCanvas, 9, list, list.size());

		Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int)(mBitmapWidth*ratio), (int)(mBitmapHeight*ratio), true);

		bitmap.recycle();

		return retBitmap;
	}

	/**
	 * With isDrawBackGroundImage false this is capturePage(ratio); otherwise command 6 draws into
	 * the page-size bitmap without capture flags before the same scaling.
	 */
	public Bitmap capturePage(float ratio, boolean isDrawBackGroundImage) {
		if (nativeCanvas == 0) {
			return null;
		}

		if (!isDrawBackGroundImage) {
			return capturePage(ratio);
		}

		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bitmap != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			Native_command(nativeCanvas, 6, list, list.size());
			Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio), (int) (mBitmapHeight * ratio), true);
			bitmap.recycle();
			return retBitmap;
		}

		return null;
	}

	/**
	 * Like capturePage(ratio) but with caller-chosen capture flags; the default for 0, 285212945,
	 * equals CAPTURE_ALL.
	 */
	public Bitmap capturePage(float ratio, int option) {
		if (nativeCanvas == 0) {
			return null;
		}

		// default draw flags when none are given
		if (option == 0)
			option = 285212945;

		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bitmap != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			list.add(option);
			Native_command(nativeCanvas, 9, list, list.size());
			Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio), (int) (mBitmapHeight * ratio), true);
			bitmap.recycle();
			return retBitmap;
		}

		return null;

	}

	public Bitmap captureOnBackground() {

		return null;
	}

/**
 * Lets an open control own the touch. Tool action 7 sets mIsTouchPre for onSelectObject. While the
 * control is touch-enabled and its style is not 3, every event is consumed: events of the gesture
 * that created it go to the control, while in any other gesture an up closes the control. The
 * gesture detector still sees each consumed event in frame coordinates.
 */
private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        boolean isConsume = false;

        mIsTouchPre = false;
        if (toolTypeAction == 7) {

            mIsTouchPre = true;
        }

        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            // A new down ends the control's ownership of the gesture that created it.
            mIsControlSelect = false;
        }
        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
			if (mIsControlSelect) {
				if(action == MotionEvent.ACTION_UP)
					mIsControlSelect = false;
				mControl.onTouchEvent(event);
				// After the control has the event it is rewritten as a move, so the gesture
				// detector below does not see the down or up.
				event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                closeControl();
                mIsTouchPre = false;
            }

            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            isConsume = true;
        }
        return isConsume;
    }

	/**
	 * Records the path of a stroke (tool actions 2 and 8) or an erase (3 and 4) from the down
	 * through each move; an up, cancel, second pointer or any pen event ends the record.
	 * onLongPress measures this path. Always returns false.
	 */
	private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();

		boolean isConsume = false;
		if (action == MotionEvent.ACTION_DOWN)
		{
			if (toolTypeAction == 2 || toolTypeAction == 8) {

				mIsStrokeDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			} else if (toolTypeAction == 3 || toolTypeAction == 4) {

				mIsEraserDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			}
		} else if(mIsStrokeDrawing || mIsEraserDrawing) {
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_POINTER_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_UP
					|| action == SpenEngineUtil.ACTION_PEN_MOVE) {
				mIsStrokeDrawing = false;
				mIsEraserDrawing = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				mTouchPath.lineTo(event.getX(), event.getY());
			}
		}
		return isConsume;
	}

	/**
	 * For tool action 8, a down cancels pending recognition and starts temporary stroking; an up
	 * schedules recognition 600 ms later on a timer thread, which sends the zoom, page and
	 * collected strokes to the morphing handler. A new down within 600 ms cancels the timer before
	 * it fires.
	 */
	private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		boolean isConsume = false;

		if(action ==  MotionEvent.ACTION_DOWN && toolTypeAction == 8){
			// A cancelled java.util.Timer cannot schedule again, so the field is cleared and a new
			// Timer is made on the next up.
			if(mShapeRecognitionTimer != null) {
				mShapeRecognitionTimer.cancel();
				mShapeRecognitionTimer = null;
			}
			startTemporaryStroke();
		} else if(action ==  MotionEvent.ACTION_UP && toolTypeAction == 8){
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread and hands the strokes to the handler as a message
					// rather than drawing here.
					if(mMorphingAnimationHandler != null) {
						mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
						mMorphingAnimationHandler.setPageDoc(mPageDoc);
						ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
						Message msg = new Message();
						msg.obj = strokeList;
						mMorphingAnimationHandler.sendMessage(msg);
					}
				}
			};
			if(mShapeRecognitionTimer == null) {
				mShapeRecognitionTimer = new Timer();
			}
			Log.d("SpenHwuiInView", "Recognition Start Timer!!");
			mShapeRecognitionTimer.schedule(timerTask, 600);
		}
		return isConsume;
	}

	/**
	 * Handles page dragging for tool action 1 only when the zoomed page fits the view width and
	 * the neighbour cache is ready. On a down the drag handler gets the current geometry and
	 * pages; each event is then passed with the current vertical pan while a neighbour exists.
	 * Always returns false so onTouchEvent carries on.
	 */
	private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
		if (toolTypeAction != 1 || mRatioBitmapWidth > mScreenWidth || !mIsDrawingCachePageDocCompleted)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN && mPageDragHandler != null) {
			mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
			mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
					mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
			mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
		}

		if ((mPrevPageDoc != null || mNextPageDoc != null) && mPageDragHandler != null) {
			PointF pan = getPan();
			if (pan != null) {
				mPageDragHandler.onTouch(event, pan.y);
			}
		}

		return false;
	}
	/**
	 * Hover chain: ends a page drag when the stylus action is no longer 1, drops any text measure,
	 * rebuilds the pointer icon when the side button state changes, gives the event to the tooltip
	 * pointer, skips late hover enters, then passes it to native hover, to smart scale when no
	 * control is open, and to the hover listener. Always returns true.
	 */
	public boolean onHoverEvent(MotionEvent event) {
		if (event == null || nativeCanvas == 0)
			return true;

		if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
			if (Native_getToolTypeAction(nativeCanvas, MotionEvent.TOOL_TYPE_STYLUS) != 1) {
				mPageDragHandler.finish(true);
			}
		}

		MotionEvent tmpEvent = MotionEvent.obtain(event);
		if(tmpEvent != null) {
			if(mTextMeasure != null) {
				try {
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenHwuiInView", "text measure finalize fail");
					e.printStackTrace();
				}
				mTextMeasure = null;
			}
			tmpEvent.recycle();
		}

		int PEN_BUTTON = MotionEvent.BUTTON_STYLUS_PRIMARY;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			PEN_BUTTON = MotionEvent.BUTTON_SECONDARY;
		}

		int curButtonState = event.getButtonState();
		if (curButtonState != mPrevHoverButtonState) {
			// With the side button held the icon follows tool type 6's action, otherwise the
			// stylus action.
			if (curButtonState == PEN_BUTTON) {
				setHoverPointer(getToolTypeAction(6));
			} else {
				setHoverPointer(getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS));
			}
		}
		mPrevHoverButtonState = curButtonState;

		if(mIsToolTip) {
			if (mHoverPointer != null) {
				mHoverPointer.onHoverEvent(event);

				// A hover enter reaches the control only while its first object is still on the
				// page.
				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
					if (mControl != null && mControl.getObjectList() != null && mPageDoc != null && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
						mControl.onCanvasHoverEnter();
					}
				}
			}
		}
		int action = event.getAction();

		long diffTime = SystemClock.uptimeMillis() - event.getEventTime();

		// skip hover handling when the event arrives too late
		if (action == MotionEvent.ACTION_HOVER_ENTER) {
			// An enter older than 100 ms plus the last touch's processing time sets the skip, e.g.
			// 30 ms processing allows 130 ms. The value holds for the following hover events until
			// the next enter or touch down.
			mIsSkipTouch = diffTime > (100 + mTouchProcessingTime);
			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();
				Log.d("SpenHwuiInView", "skiptouch" + " hover" + " action = " + action
						+ " eventTime = " + eventTime
						+ " downTime = " + downTime
						+ " systemTime = " + systemTime
						+ " diffTime = " + diffTime);
			}
		}

		if (!mIsSkipTouch) {
			Native_onHover(nativeCanvas, event, event.getToolType(0));
			if (mControl == null && mSmartScaleGestureDetector != null) {
				mSmartScaleGestureDetector.onHoverEvent(event);
			}

			if(mHoverListener != null)
				if(mHoverListener.onHover(mView, event)) {
				}
		}

		return true;
	}

	/**
	 * Picks the pointer icon for a tool action: the pen icon from native style, colour and size
	 * for 2 and 8, eraser and remover circles for 3 and 4 (scaled by the stretch ratios while
	 * stretching), hover and selection icons for 5 and 6, and no icon otherwise.
	 */
	private void setHoverPointer(int toolType) {
		switch (toolType) {
			case 2:
			case 8:
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas) , Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
				mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
				break;
			case 3:
				if (mToolTip == null) {
					mHoverPointer.setPointerDrawable(null);
					mHoverPointer.setPenHoverPoint(null);
					break;
				}
				if(mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
				}
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 4:
				int removerType = Native_getRemoverType(nativeCanvas);
				// Remover type 0 uses size 20 and type 1 size 40; any other type leaves the
				// drawable as it was and clears only the hover point.
				if (removerType == 0) {
					if(mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20, mStretchXRatio, mStretchYRatio));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
					}
				} else if (removerType == 1) {
					if(mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40, mStretchXRatio, mStretchYRatio));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
					}
				}
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 5:
				mHoverPointer.setPointerDrawable((mToolTip.getDrawableHoverImage()));
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 6:
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
				mHoverPointer.setPenHoverPoint(null);
				break;
			default:
				mHoverPointer.setPointerDrawable(null);
				mHoverPointer.setPenHoverPoint(null);
				break;
		}
	}

	/**
	 * Ignored entirely during an erase, while a running stroke is cancelled first. Action 5
	 * disables touch on an open control and any other action enables it, unless the tool type
	 * itself is 5. Scroll bar, stylus pointer icon and note pad are updated before the native
	 * call.
	 */
	@Override
	public void setToolTypeAction(int toolType, int toolTypeAction) {
		if (nativeCanvas == 0)
			return;

		if (mIsEraserDrawing) {
			return;
		}

		if (mIsStrokeDrawing) {
			Log.d("SpenHwuiInView", "setToolTypeAction : now stroke drawing");
			cancelStroke();
		}

		if (mControl != null &&
				toolType != 5) {
			if (toolTypeAction == 5) {
				mControl.setTouchEnabled(false);
			} else {
				mControl.setTouchEnabled(true);
			}
		}

		if (mScroll != null) {
			mScroll.setToolTypeAction(toolType, toolTypeAction);
		}

		// The pointer icon follows only the stylus tool, and only while tooltips are on.
		if (toolType == MotionEvent.TOOL_TYPE_STYLUS && mIsToolTip && mHoverPointer != null && mToolTip != null) {
			setHoverPointer(toolTypeAction);
		}

		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, toolTypeAction);
			// The note pad mirrors whatever icon the hover pointer now shows.
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				Drawable drawable = mHoverPointer.getPointerDrawable();
				mNotePad.setPointerDrawable(drawable);
			}
		}

		Native_setToolTypeAction(nativeCanvas, toolType, toolTypeAction);
	}

	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) {
			return 0;
		}

		return Native_getToolTypeAction(nativeCanvas, toolType);
	}

	public void setZoomable(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_enableZoom(nativeCanvas, enable);
	}

	public boolean isZoomable() {
		if (nativeCanvas == 0) {
			return false;
		}

		return Native_isZoomable(nativeCanvas);
	}

	// Zoom
	public void setZoom(float focusX, float focusY, float zoomRatio) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_setZoom	(nativeCanvas, focusX, focusY, zoomRatio);
		updateNotepad();
	}

	public float getZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getZoomRatio(nativeCanvas);
	}

	/**
	 * Returns a new point each call, or null without a native canvas; callers such as
	 * findObjectInRect check for null.
	 */
	public PointF getFrameStartPosition() {

		if (nativeCanvas == 0) {
			return null;
		}
		return new PointF(mScreenStartX, mScreenStartY);
	}

	public boolean setMaxZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMaxZoomRatio(nativeCanvas, ratio);
	}

	public float getMaxZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getMaxZoomRatio(nativeCanvas);
	}

	public boolean setMinZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMinZoomRatio(nativeCanvas, ratio);
	}

	public float getMinZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getMinZoomRatio(nativeCanvas);
	}

	// Move
	public void setPan(PointF nPan) {
		if (nativeCanvas == 0) {
			return;
		}

		// With a positive x or y, an open text box or shape control gets
		// setCheckCursorOnScroll(false) before the native pan.
		if( (nPan.x > 0 || nPan.y > 0) && mControl != null && mControl instanceof SpenTextBoxInterface)
		{
			if(mControl instanceof SpenControlTextBox)
				((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
			else if(mControl instanceof SpenControlShape)
				((SpenControlShape) mControl).setCheckCursorOnScroll(false);
		}

		Native_setPan(nativeCanvas, nPan.x, nPan.y, true);
	}

	/**
	 * Returns a new point filled by the native side, or null without a native canvas;
	 * onTouchPageDrag checks for null.
	 */
	public PointF getPan() {
		if (nativeCanvas == 0)
			return null;

		PointF pan = new PointF();
		Native_getPan(nativeCanvas, pan);

		return pan;
	}

    /**
     * The colour is kept in the Java paint too, so getBlankColor needs no native call and the drag
     * handler fills with the same colour.
     */
    @Override
    public void setBlankColor(int color) {
        if (nativeCanvas!= 0) {
            mBlackPaint.setColor(color);
            Native_setBlankColor(nativeCanvas, color);
            if(mPageDragHandler != null){
                mPageDragHandler.setPaint(mBlackPaint);
            }
        }
    }

    @Override
    public int getBlankColor() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            return mBlackPaint.getColor();
        }
    }

    @Override
    public int getCanvasWidth() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            // The canvas size is the page size, or 0 while no page is set.
            if(mPageDoc != null) {
                return mPageDoc.getWidth();
            }
            return 0;
        }
    }

    @Override
    public int getCanvasHeight() {
        if (nativeCanvas== 0) {
            return 0;
        } else {
            if(mPageDoc != null) {
                return mPageDoc.getHeight();
            }
            return 0;
        }
    }

    /**
     * mainLayer only gates the call: when it is null the listener is not changed. A new listener
     * is told at once only when the current page's state differs from the last reported value.
     */
    @Override
    public void setBackgroundColorChangeListener(Object mainLayer, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (mainLayer != null) {
            Log.d("SpenHwuiInView", "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;
            if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean isMagicEnable = false;

                if (((mPageDoc.getBackgroundColor() >> 24) & 0xff) == 255 |
                        mPageDoc.hasBackgroundImage()) {
                    isMagicEnable = true;
                }
                if (isMagicEnable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(isMagicEnable);
                    mMagicPenEnabled = isMagicEnable;
                }
            }
        }
    }
    
	/**
	 * With an open control the settings go to that control, and the text or shape listener is told
	 * with code 2 according to the object type. Without one, the caller's object is stored as the
	 * defaults for new text, with code 1 to both listeners.
	 */
	@Override
	public void setTextSettingInfo(SpenSettingTextInfo info) {
        if (nativeCanvas == 0 || info == null) return;
       
        Log.d("SpenHwuiInView", "setTextSettingInfo()" + "\n" +
                "font size = " + info.size);
        
        if (mControl != null) {
            if (mControl instanceof SpenTextBoxInterface) {
                ((SpenTextBoxInterface) mControl).setTextSettingInfo(info);
            }
            
            SpenObjectBase object = mControl.getObjectBase();
            if (object != null) {
                if (object.getType() == 2 &&
                        mTextChangeListener != null) {
                    mTextChangeListener.onChanged(info, 2);
                } else if (object.getType() == 7 &&
                        mShapeChangeListener != null) {
                    mShapeChangeListener.onTextChanged(info, 2);
                }
            }
        } else {
            mTextSettingInfo = info;
            // The pointer icon is cleared unless one of tool types 1 to 4 uses action 5.
            if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5
                    && getToolTypeAction(2) != 5
                    && getToolTypeAction(4) != 5
                    && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }

            if (mTextSettingInfo != null) {
                // A negative size defaults to 10 per 200 page pixels of width, e.g. a 1080-wide
                // page gives 10 * 5.4 = 54; the caller's object is changed in place because it is
                // the stored one.
                if (mTextSettingInfo.size < 0) {
                    double fontScale = (double) getCanvasWidth() / 200;
                    mTextSettingInfo.size = 10.0f * (float) fontScale;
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

	@Override
	public SpenSettingTextInfo getTextSettingInfo() {
        SpenSettingTextInfo settingTextInfo = null;

        if(nativeCanvas != 0) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                settingTextInfo = ((SpenTextBoxInterface) mControl).getTextSettingInfo();
            } else {
                settingTextInfo = new SpenSettingTextInfo();
                // The default size is scaled like setTextSettingInfo's fallback, then overwritten
                // by the stored defaults when they exist.
                settingTextInfo.size *= (float) ((double) getCanvasWidth() / 200);
                if (mTextSettingInfo != null) {
                    settingTextInfo.style = mTextSettingInfo.style;
                    settingTextInfo.color = mTextSettingInfo.color;
                    settingTextInfo.size = mTextSettingInfo.size;
                    settingTextInfo.font = mTextSettingInfo.font;
                    settingTextInfo.align = mTextSettingInfo.align;
                    settingTextInfo.lineIndent = mTextSettingInfo.lineIndent;
                    settingTextInfo.lineSpacing = mTextSettingInfo.lineSpacing;
                    settingTextInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
                    settingTextInfo.bulletType = mTextSettingInfo.bulletType;
                    settingTextInfo.isRTLmode = mTextSettingInfo.isRTLmode;
                }
            }
        }
        return settingTextInfo;
	}

	@Override
	public void setPenSettingInfo(SpenSettingPenInfo info) {
        // Refused while a stroke is being drawn, so the pen never changes mid-stroke.
        if (nativeCanvas == 0 || mIsStrokeDrawing || info == null) return;
        Log.i("SpenHwuiInView", "<<=== setPenSettingInfo =====");
        Log.i("SpenHwuiInView", "setPenSettingInfo name="+info.name);
        Log.i("SpenHwuiInView", "setPenSettingInfo size="+info.size);
        Log.i("SpenHwuiInView", "setPenSettingInfo sizeLevel="+info.sizeLevel);
        Log.i("SpenHwuiInView", "setPenSettingInfo color="+info.color);
        // A non-zero size level overrides size, and the result is written back into the caller's
        // info before it is cached.
        if (info.sizeLevel != 0) {
            info.size = SpenEngineUtil.convertSizeLevelToSize(mContext, info.name, info.sizeLevel);
            Log.i("SpenHwuiInView", "setPenSettingInfo size2="+info.size);
        }
        Log.i("SpenHwuiInView", "===== setPenSettingInfo ===>>");
        mPenInfo.name = info.name;
        mPenInfo.size = info.size;
        mPenInfo.sizeLevel = info.sizeLevel;
        mPenInfo.color = info.color;
        mPenInfo.isCurvable = info.isCurvable;
        mPenInfo.isEraserEnabled = info.isEraserEnabled;
        mPenInfo.advancedSetting = info.advancedSetting;

        // The pointer icon is rebuilt when tooltips are on and no tool uses action 5; the pen
        // hover point is set only when tool type 2 draws with action 2 or 8.
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(mPenInfo.name, mPenInfo.color, mPenInfo.size));
            if (getToolTypeAction(2) == 2 ||
                    getToolTypeAction(2) == 8) {
                mHoverPointer.setPenHoverPoint(mPenInfo.name);
            }
        }
        Native_setPenStyle(nativeCanvas, mPenInfo.name);
        Native_setPenColor(nativeCanvas, mPenInfo.color);
        Native_setPenSize(nativeCanvas, mPenInfo.size);
        Native_enablePenCurve(nativeCanvas, mPenInfo.isCurvable);
        Native_setAdvancedSetting(nativeCanvas,mPenInfo.advancedSetting);

        if(mNotePad != null) {
            mNotePad.setPenSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        // Haptics get the size the native side reports after the change.
        if(mSpenHapticSound != null){
            mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativeCanvas));
        }

        if (mPenChangeListener != null) {
            mPenChangeListener.onChanged(info);
        }
	}

	@Override
	public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo info = null;

        if (nativeCanvas != 0) {
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);

            info = new SpenSettingPenInfo(mPenInfo);
        }

        return info;
	}

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info)
    {
        // Refused while an erase is under way.
        if (nativeCanvas == 0 || mIsEraserDrawing || info == null) return;

        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            if (mIsStretch) {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchXRatio, mStretchYRatio));
            } else {
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
            }
        }

        Native_setEraserType(nativeCanvas, info.type);
        Native_setEraserSize(nativeCanvas, info.size);

        if(mSpenHapticSound != null){
            mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
        }

        if(mNotePad != null) {
            mNotePad.setEraserSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if (mEraserChangeListener != null) {
            mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo()
    {
        SpenSettingEraserInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingEraserInfo();
            info.size = Native_getEraserSize(nativeCanvas);
            info.type = Native_getEraserType(nativeCanvas);
        }
        return info;
    }


	@Override
	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        // A null info is reported through SpenError; the pointer icon uses size 20 for type 0 and
        // 40 for type 1.
        if (nativeCanvas == 0) return;
        if (info == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            if (info.type == 0) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                }
            } else if (info.type == 1) {
                if (mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0f, mStretchXRatio, mStretchYRatio));
                } else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                }
            }
        }

        Native_setRemoverType(nativeCanvas, info.type);
        Native_setRemoverSize(nativeCanvas, info.size);
        if(mSpenHapticSound != null){
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }
        if(mNotePad != null) {
            mNotePad.setRemoverSettingInfo(info);
            if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }
        if (mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingRemoverInfo();
            info.type = Native_getRemoverType(nativeCanvas);
            info.size = Native_getRemoverSize(nativeCanvas);
        }
        return info;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo info)
    {
        if (nativeCanvas == 0) return;
        if (info == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }
        if (mIsToolTip && mHoverPointer != null && mToolTip != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(info.type));
        }

        Native_setSelectionType(nativeCanvas, info.type);

        if (mSelectionChangeListener != null) {
            mSelectionChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo()
    {
        SpenSettingSelectionInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingSelectionInfo();
            info.type = Native_getSelectionType(nativeCanvas);
        }
        return info;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo info)
    {
        if (nativeCanvas == 0|| info == null) return;

        if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5
                && getToolTypeAction(2) != 5
                && getToolTypeAction(4) != 5
                && getToolTypeAction(3) != 5)
        {
            mHoverPointer.setPointerDrawable(null);
        }

        Native_setShapeLineSize(nativeCanvas, info.lineSize);
        Native_setShapeLineColor(nativeCanvas, info.lineColor);
        Native_enableShapeLineStroke(nativeCanvas, info.isStroke);
        Native_setShapeFillColor(nativeCanvas, info.fillColor);
        Native_enableShapeFill(nativeCanvas, info.isFillEnabled);
        
        if (mShapeChangeListener != null) {
            mShapeChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo()
    {
        SpenSettingShapeInfo info = null;
        if (nativeCanvas == 0) {
            info = null;
        } else {
            info = new SpenSettingShapeInfo();
            info.lineSize = Native_getShapeLineSize(nativeCanvas);
            info.lineColor = Native_getShapeLineColor(nativeCanvas);
            info.fillColor = Native_getShapeFillColor(nativeCanvas);
            info.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            info.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }
        return info;
    }

    /**
     * Sets the page without a transition effect. Null detaches the native page and returns false;
     * the same page returns true at once; an invalid page or a running animation returns false.
     * Otherwise recognition, temporary stroking, stroke frame, zoom pad, auto recognizer and
     * control are ended before the page switches. A native refusal clears mPageDoc.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean animationEnable) {
        boolean result = false;
        if (nativeCanvas== 0)
            return false;

        if (pageDoc == null) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, null, animationEnable);
            mPageDoc = null;
            return false;
        } else if (pageDoc.equals(mPageDoc)) {
            Log.e("SpenHwuiInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();
        // createBitmap compares against the old mPageDoc's layer count, so it must run before
        // mPageDoc is replaced.
        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isMagicEnable = false;

            if (((mPageDoc.getBackgroundColor() >> 24) &0xff) == 255
                    | mPageDoc.hasBackgroundImage()) {
                isMagicEnable = true;
            }
            if (isMagicEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicEnable);
                mMagicPenEnabled = isMagicEnable;
            }
        }

        if (Native_setPageDoc(nativeCanvas, mPageDoc, animationEnable)) {
            if (animationEnable) {
                // With animation, a message makes SetPageDocHandler redraw the canvas and note pad
                // later on the looper.
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            mPageDoc = null;
        }
        result = true;
        return result;
    }

    /**
     * Page change with a transition effect: a screenshot of the old page is taken, the new page is
     * set, a second screenshot of it is taken, and the native animation starts in direction type.
     * When either screenshot fails for lack of memory the page is set directly and a redraw
     * message replaces the animation.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int type, int effect, float panY) {
        boolean result = false;

        if (nativeCanvas== 0)
            return false;

        if (pageDoc == null) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            Native_setPageDoc(nativeCanvas, pageDoc, false);
            mPageDoc = null;
            return false;
        } else if (pageDoc.equals(mPageDoc)) {
            Log.e("SpenHwuiInView", "setPageDoc is same");
            return true;
        } else if (!pageDoc.isValid()) {
            Log.e("SpenHwuiInView", "setPageDoc is closed");
            return false;
        } else if (Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if (mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }

        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenHwuiInView", "setPageDoc, direction=" + type);
        Native_setAnimationType(nativeCanvas, effect);
        // true takes the screenshot of the page still shown; false below takes it of the new one.
        boolean animationEnable = Native_saveScreenshotForAnimation(nativeCanvas, true);

        if (!animationEnable) {
            Log.e("SpenHwuiInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
        }

        closeControl();

        createBitmap(pageDoc);
        mPageDoc = pageDoc;

        // The new page opens at horizontal pan 0 and the given vertical pan.
        Native_setPan(nativeCanvas, 0.f, panY, false);

        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean isMagicEnable = false;

            if (((mPageDoc.getBackgroundColor() >> 24) &0xff) == 255
                    | mPageDoc.hasBackgroundImage()) {
                isMagicEnable = true;
            }
            if (isMagicEnable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicEnable);
                mMagicPenEnabled = isMagicEnable;
            }
        }

        result = true;

        if (animationEnable) {
            // The page is set without the native animation flag so that the second screenshot can
            // be taken before the animation starts.
            Native_setPageDoc(nativeCanvas, mPageDoc, false);
            animationEnable = Native_saveScreenshotForAnimation(nativeCanvas, false);
            if (animationEnable == false) {
                Log.e("SpenHwuiInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                Native_startAnimation(nativeCanvas, type);
            }
        } else if (Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
            result = true;
            mSetPageDocHandler.sendEmptyMessage(0);
        } else {
            mPageDoc= null;
        }

        return result;
    }

    /**
     * Sets the current page through setPageDoc and then the neighbours used for dragging.
     * Neighbour bitmaps are sized before the fields change. With no neighbours the cache counts as
     * ready at once; otherwise it is filled by Native_setPageDocDrag, on an AsyncTask when
     * onMultiThread is true or on the calling thread otherwise. Returns false when setPageDoc
     * fails or no page drag listener is set.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc, final SpenPageDoc nextPageDoc, final boolean onMultiThread) {
        Log.w("SpenHwuiInView", "page drag : onMultiThread = " + onMultiThread);
        if (getReplayState() != 0) {
            stopReplay();
        }
        boolean result = setPageDoc(pageDoc, true);
        if (result) {
            if (this.mPageDragListener == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
                return false;
            }
            createBitmap(prevPageDoc, nextPageDoc);
            this.mPrevPageDoc = prevPageDoc;
            this.mNextPageDoc = nextPageDoc;
            if (this.mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            if (prevPageDoc == null && nextPageDoc == null) {
                this.mIsDrawingCachePageDocCompleted = true;
            } else {
                this.mIsDrawingCachePageDocCompleted = false;
                // The neighbour pages must be in the native drag cache before the button-driven
                // drag accepts a move. The flag starts false here and the native side sets it back
                // to true once it has filled the cache.
                if (onMultiThread) {
                    final SpenPageDoc dragPrevPageDoc = prevPageDoc;
                    // The background task reads nativeCanvas when it runs and uses the page
                    // references captured here.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                SpenHwuiInView.Native_setPageDocDrag(SpenHwuiInView.this.nativeCanvas, dragPrevPageDoc, nextPageDoc);
                                return null;
                            } catch (Exception e) {
                                Log.e("SpenHwuiInView", "page drag: Native_setPageDocDrag failed", e);
                                return null;
                            }
                        }
                    }.execute(new Void[0]);
                } else {
                    Native_setPageDocDrag(this.nativeCanvas, prevPageDoc, nextPageDoc);
                }
            }
        }
        return result;
    }

    /**
     * Renders the page-turn shadow drawable once into a bitmap of its intrinsic size, sends it as
     * command 12 and recycles the Java copy.
     */
    private void createShadowDragBitmap() {
        if (this.nativeCanvas != 0) {
            if (this.mInitDragShadowBitmap) {
                Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
                if (shadowDrawable != null) {
                    int shadowWidth = shadowDrawable.getIntrinsicWidth();
                    int shadowHeight = shadowDrawable.getIntrinsicHeight();
                    Bitmap shadowBitmap;
                    try {
                        shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenHwuiInView", "Out of memory error");
                        return;
                    }
                    Canvas canvas = new Canvas(shadowBitmap);
                    Rect bounds = new Rect(0, 0, shadowWidth, shadowHeight);
                    shadowDrawable.setBounds(bounds);
                    shadowDrawable.draw(canvas);
                    // hand the rendered shadow bitmap to the native canvas
                    ArrayList<Object> arrayList = new ArrayList<>();
                    arrayList.add(shadowBitmap);
                    Native_command(this.nativeCanvas, 12, arrayList, arrayList.size());
                    shadowBitmap.recycle();
                    this.mInitDragShadowBitmap = false;
                }
            }
        }
    }

    /**
     * Button-driven page move. It needs a page, a drag listener, a ready cache and a drag handler,
     * with no forced drag animation running. A null pageDoc moves to an existing neighbour; a
     * non-null one first becomes the neighbour in that direction, and direction 2 is refused. A
     * page that fits the view slides through the drag handler; a wider page switches at once and
     * reports release and finish.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean setPageDocDrag(SpenPageDoc pageDoc, int direction) {
        if (this.nativeCanvas != 0) {
            if (this.mPageDoc == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDoc is null");
                return false;
            } else if (this.mPageDragListener == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
                return false;
            } else if (!this.mIsDrawingCachePageDocCompleted) {
                Log.i("SpenHwuiInView", "page drag: drawing cache pagedoc is not completed");
                return false;
            } else if (this.mPageDragHandler == null) {
                return false;
            } else {
                if (this.mPageDragHandler.isForceWorking()) {
                    Log.i("SpenHwuiInView", "page drag: previous animation is not completed");
                    return false;
                }
                if (this.mIsTemporaryStroking) {
                    stopTemporaryStroke();
                }
                if (this.mStrokeFrame != null) {
                    cancelStrokeFrame();
                }
                if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                    stopZoomPad();
                }
                if (getReplayState() != 0) {
                    stopReplay();
                }
                if (pageDoc == null) {
                    Log.d("SpenHwuiInView", "page drag: move page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                    // Fit-to-view pages slide: the handler gets fresh geometry and pages and
                    // animates toward an existing neighbour; without one the call returns false.
                    if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                        this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                        this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                        this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                        if (direction == 1 && this.mNextPageDoc != null) {
                            this.mPageDragHandler.startAnimator(direction);
                        } else if (direction == 0 && this.mPrevPageDoc != null) {
                            this.mPageDragHandler.startAnimator(direction);
                        } else {
                            return false;
                        }
                    } else if (direction == 1 && this.mNextPageDoc != null) {
                        // A page wider than the view switches at once: the next page becomes
                        // current, the old current page becomes previous, and the next slot is
                        // cleared.
                        setPageDocDrag(this.mPageDoc, this.mNextPageDoc, null, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    } else if (direction != 0 || this.mPrevPageDoc == null) {
                        return false;
                    } else {
                        // Moving left: the previous page becomes current, the old current becomes
                        // next, and the previous slot is cleared.
                        setPageDocDrag(null, this.mPrevPageDoc, this.mPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    }
                } else {
                    Log.d("SpenHwuiInView", "page drag: add page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                    if (direction == 2) {
                        return false;
                    }
                    if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                        if (direction == 1) {
                            // The new page is placed in the neighbour slot, its bitmaps made and
                            // the cache filled synchronously before sliding toward it.
                            this.mNextPageDoc = pageDoc;
                        } else if (direction == 0) {
                            this.mPrevPageDoc = pageDoc;
                        }
                        createBitmap(this.mPrevPageDoc, this.mNextPageDoc);
                        Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
                        this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                        this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                        this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                        this.mPageDragHandler.startAnimator(direction);
                    } else if (direction == 1) {
                        // A wider page switches at once to the new page, keeping the old current
                        // page as previous and the old next page as next.
                        setPageDocDrag(this.mPageDoc, pageDoc, this.mNextPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    } else if (direction == 0 && this.mPrevPageDoc != null) {
                        setPageDocDrag(this.mPrevPageDoc, pageDoc, this.mPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean cancelPageDrag() {
        // Returns true only when a drag was working and has been finished.
        if (this.mPageDragHandler == null) {
            return false;
        }
        if (!this.mPageDragHandler.isWorking()) {
            return false;
        }
        Log.d("SpenHwuiInView", "page drag: cancelPageDrag");
        this.mPageDragHandler.finish(true);
        return true;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void cancelStrokeFrame() {
        // A cancelled retake (marked 2) was hidden while being edited, so it is shown again and
        // the page redrawn; a new take is not on the page yet.
        if (this.mStrokeFrame != null) {
            SpenObjectContainer oc = this.mStrokeFrame.cancel();
            if (oc != null && oc.getExtraDataInt("STROKE_FRAME") == 2) {
                oc.setVisibility(true);
                update();
            }
            this.mStrokeFrame = null;
        }
    }

    /**
     * Toggles which of the container's two children is visible and redraws. A missing page is
     * reported through SpenError and a null container throws IllegalArgumentException.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void changeStrokeFrame(SpenObjectContainer strokeFrameContainer) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (strokeFrameContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (strokeFrameContainer.getObject(0).isVisible()) {
            strokeFrameContainer.getObject(0).setVisibility(false);
            strokeFrameContainer.getObject(1).setVisibility(true);
        } else {
            strokeFrameContainer.getObject(1).setVisibility(false);
            strokeFrameContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    /**
     * Opens a stroke frame over the given strokes. Camera lock or a camera in use cancels at once
     * with state 33, and an enabled note pad makes the call do nothing. Otherwise the strokes move
     * from the page into a hidden container marked TAKE, and the frame is opened with a capture of
     * the whole view.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void takeStrokeFrame(Activity activity, ViewGroup controlLayout, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || controlLayout == null || strokeList == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + controlLayout + " stroke = " + strokeList + " listener = " + listener);
        }
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
        } else if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
        } else if (this.mNotePad != null && this.mNotePad.isEnabled()) {
        } else {
            // Child 0 holds an empty image followed by the strokes; child 1 is a container holding
            // one empty image.
            SpenObjectContainer baseContainer = new SpenObjectContainer();
            baseContainer.appendObject(new SpenObjectImage());
            // Strokes are moved out of the page into the frame. An out-of-memory return below puts
            // them back and cancels.
            for (SpenObjectStroke stroke : strokeList) {
                this.mPageDoc.removeObject(stroke);
                baseContainer.appendObject(stroke);
            }
            update();
            SpenObjectContainer buttonContainer = new SpenObjectContainer();
            buttonContainer.appendObject(new SpenObjectImage());
            SpenObjectContainer container = new SpenObjectContainer();
            container.setRotatable(false);
            container.setVisibility(false);
            container.appendObject(baseContainer);
            container.appendObject(buttonContainer);
            container.setExtraDataInt("STROKE_FRAME", 1);
            // The caller's listener receives the frame's result after the internal listener has
            // updated the page.
            this.mUpdateStrokeFrameListener = listener;
            Bitmap out = null;
            // When the first stroke uses the preloaded magic pen, the page background is captured
            // at page size and handed to the frame as well.
            if (strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    out = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e("SpenHwuiInView", "Out of memory error");
                    // On allocation failure the strokes go back to the page and the caller gets a
                    // cancel, so nothing is lost.
                    for (SpenObjectStroke stroke : strokeList) {
                        this.mPageDoc.appendObject(stroke);
                    }
                    update();
                    listener.onCanceled(33, null);
                    return;
                }
                if (out != null) {
                    Native_getBackgroundBitmap(this.nativeCanvas, out);
                }
            }
            this.mStrokeFrame = new SpenStrokeFrame();
            this.mStrokeFrame.take(activity, captureCurrentView(true), out, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, container, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), controlLayout);
        }
    }

    /**
     * Reopens an existing frame container. Camera lock or a camera in use cancels with state 34
     * and the same container, and an enabled note pad makes the call do nothing. Otherwise the
     * container is hidden, control touch is disabled while the frame opens, and touch is
     * re-enabled 30 ms later on the calling thread's looper.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void retakeStrokeFrame(Activity activity, ViewGroup controlLayout, SpenObjectContainer strokeFrameContainer, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || controlLayout == null || strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + controlLayout + " stroke = " + strokeFrameContainer + " listener = " + listener);
        }
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(34, strokeFrameContainer);
        } else if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, strokeFrameContainer);
        } else if (this.mNotePad != null && this.mNotePad.isEnabled()) {
        } else {
            strokeFrameContainer.setVisibility(false);
            update();
            if (this.mControl != null) {
                this.mControl.setTouchEnabled(false);
            }
            Bitmap out = null;
            // only the first stroke of the original container decides whether a background is needed
            Iterator<SpenObjectBase> it = ((SpenObjectContainer) ((SpenObjectContainer) strokeFrameContainer.getObject(0))).getObjectList().iterator();
            // The loop stops at the first stroke child; other object types before it are skipped.
            while (true) {
                if (it.hasNext()) {
                    SpenObjectBase object = it.next();
                    if (object.getType() == 1) {
                        if (((SpenObjectStroke) object).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                            try {
                                out = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                            } catch (OutOfMemoryError e) {
                                Log.e("SpenHwuiInView", "Out of memory error");
                                return;
                            }
                            if (out != null) {
                                Native_getBackgroundBitmap(this.nativeCanvas, out);
                            }
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
            this.mStrokeFrame = new SpenStrokeFrame();
            this.mStrokeFrame.retake(activity, captureCurrentView(true), out, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, strokeFrameContainer, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), controlLayout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SpenHwuiInView.this.mControl != null) {
                        SpenHwuiInView.this.mControl.setTouchEnabled(true);
                    }
                }
            }, 30);
        }
    }

    /**
     * Requires a region rect: a null one is reported through SpenError before the detector is
     * configured.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setSmartScaleEnabled(boolean isEnable, Rect regionRect, int zoomInResponseTime, int zoomOutResponseTime, float level) {
        if (this.nativeCanvas != 0) {
            if (regionRect == null) {
                SpenError.ThrowUncheckedException(7, " region instance must not be null");
            }
            if (this.mSmartScaleGestureDetector != null) {
                this.mSmartScaleGestureDetector.enableSmartScale(isEnable, regionRect, zoomInResponseTime, zoomOutResponseTime, level);
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isSmartScaleEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isSmartScaleEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setHorizontalSmartScrollEnabled(boolean isEnable, Rect rectLeft, Rect rectRight, int responseTime, int repeatScrollSpeed) {
        if (this.nativeCanvas != 0 && this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableHorizontalSmartScroll(isEnable, rectLeft, rectRight, responseTime, repeatScrollSpeed);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isHorizontalSmartScrollEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setVerticalSmartScrollEnabled(boolean isEnable, Rect rectTop, Rect rectBottom, int responseTime, int repeatScrollSpeed) {
        if (this.nativeCanvas != 0 && this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableVerticalSmartScroll(isEnable, rectTop, rectBottom, responseTime, repeatScrollSpeed);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isVerticalSmartScrollEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setHyperTextViewEnabled(boolean enable) {
        if (this.nativeCanvas != 0) {
            this.mIsHyperText = enable;
            Native_setHyperTextViewEnabled(this.nativeCanvas, this.mIsHyperText);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isHyperTextViewEnabled() {
        return this.mIsHyperText;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenHwuiInView", "setToolTipEnabled=" + enable);
        this.mIsToolTip = enable;
        if (this.mNotePad != null) {
            this.mNotePad.setToolTipEnabled(enable);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isToolTipEnabled() {
        return this.mIsToolTip;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setView(View view) {
        this.mView = view;
    }

    /**
     * The scroll bar is added only when it has no parent yet; controls and the note pad are later
     * added to the stored layout.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setParent(ViewGroup view) {
        if (this.mScroll != null) {
            if (this.mScroll.getParent() == null && view != null) {
                view.addView(this.mScroll);
            }
        }
        this.mParentLayout = view;
    }

    /**
     * Replaces any open control by closing it, stops the zoom pad, and marks the next events as
     * belonging to the new control. Its listener is set and it is fitted to the view before it is
     * added to the parent layout. A null control is reported through SpenError.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setControl(SpenControlBase control) {
        if (this.nativeCanvas != 0) {
            if (control == null) {
                SpenError.ThrowUncheckedException(7, " control instance must not be null");
            }
            if (this.mControl != null) {
                this.mControl.close();
                this.mControl = null;
            }
            Log.d("SpenHwuiInView", "setControl");
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            this.mIsControlSelect = true;
            this.mControl = control;
            this.mControl.setListener(new BaseControlListener());
            this.mControl.fit();
            if (control instanceof SpenControlTextBox) {
                ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
                ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(this.mDisableDoubleTapTextSelection);
            } else if (control instanceof SpenControlShape) {
                ((SpenControlShape) control).setActionListener(new OnTextActionListener());
                ((SpenControlShape) control).setDisableDoubleTapTextSelection(this.mDisableDoubleTapTextSelection);
            }
            if (this.mParentLayout != null) {
                this.mParentLayout.addView(this.mControl);
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public SpenControlBase getControl() {
        if (this.nativeCanvas == 0) {
            return null;
        }
        return this.mControl;
    }

    /**
     * Only asks the control to close; mControl is cleared by BaseControlListener.onClosed, not
     * here. Illegal-argument errors from the control's close are printed and ignored.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public synchronized void closeControl() {
        if (this.nativeCanvas != 0) {
            if (this.mControl != null) {
                try {
                    this.mControl.close();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes any control before replaying; each replay call throws the native error through
     * SpenError when the native side reports failure.
     */
    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void startReplay() {
        closeControl();
        if (this.nativeCanvas != 0 && !Native_startReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void stopReplay() {
        if (this.nativeCanvas != 0 && !Native_stopReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void pauseReplay() {
        if (this.nativeCanvas != 0 && !Native_pauseReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void resumeReplay() {
        if (this.nativeCanvas != 0 && !Native_resumeReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public int getReplayState() {
        if (this.nativeCanvas != 0) {
            return Native_getReplayState(this.nativeCanvas);
        }
        return 0;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setReplaySpeed(int speed) {
        if (this.nativeCanvas != 0 && !Native_setReplaySpeed(this.nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

	@Override
	public void setReplayPosition(int position) {
		if (nativeCanvas != 0) {
			if (!Native_setReplayPosition(nativeCanvas, position)) {
				SpenError.ThrowUncheckedException(SpenError.getError());
			}
		}
	}

	/**
	 * pathIntervals must not be null, since its length is passed with it.
	 */
	@Override
	public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
		if (nativeCanvas != 0) {
			Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
			mDottedLineEnable = enable;
		}
	}

	@Override
	public boolean isDottedLineEnabled() {
		return nativeCanvas != 0 && mDottedLineEnable;
	}

	/**
	 * Old highlights are cleared before the new ones are sent; the list is kept by reference so
	 * updateHighlight can re-send it after zoom or pan.
	 */
	@Override
	public void setHighlight(ArrayList<SpenHighlightInfo> list) {
		if (nativeCanvas != 0) {
			clearHighlight();
			mHighlightInfoList = list;

			if (mHighlightInfoList != null) {
				int count = mHighlightInfoList.size();
				for (int i = 0; i < count; ++i) {
					SpenHighlightInfo info = mHighlightInfoList.get(i);
					Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
				}
			}
		}
	}

	@Override
	public void clearHighlight() {
		if (nativeCanvas != 0) {
			if (mHighlightInfoList != null) {
				mHighlightInfoList = null;
				Native_clearHighLight(nativeCanvas);
			}
		}
	}

	/**
	 * Stops the zoom pad first, since temporary strokes and the pad are not used together.
	 */
	@Override
	public void startTemporaryStroke() {
		if (nativeCanvas != 0) {
			if (mNotePad != null && mNotePad.isEnabled()) {
				stopZoomPad();
			}
			mIsTemporaryStroking = true;
			Native_startTemporaryStroke(nativeCanvas);
		}
	}

	@Override
	public void stopTemporaryStroke() {
		if (nativeCanvas != 0) {
			mIsTemporaryStroking = false;
			Native_stopTemporaryStroke(nativeCanvas);
			updateNotepad();
		}
	}

	/**
	 * The native side fills a new list; null without a native canvas.
	 */
	@Override
	public ArrayList<SpenObjectStroke> getTemporaryStroke() {
		ArrayList<SpenObjectStroke> list = null;
		if (nativeCanvas != 0) {
			list = new ArrayList<SpenObjectStroke>();
			Native_getTemporaryStroke(nativeCanvas, list);
		}
		return list;
	}

	@Override
	public void setScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableScroll(enable);
			}
		}
	}

	@Override
	public boolean isScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isScroll();
		}
		return false;
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableHorizontalScroll(enable);
			}
		}
	}

	@Override
	public boolean isHorizontalScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isHorizontalScroll();
		}
		return false;
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableVerticalScroll(enable);
			}
		}
	}

	@Override
	public boolean isVerticalScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isVerticalScroll();
		}
		return false;
	}

    @Override
    public boolean isEditableTextBox() {
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface)mControl).isEditable();
        }
        return false;
    }
    @Override
    public RectF getZoomPadBoxRect() {
        if(nativeCanvas != 0 && mNotePad != null){
            return mNotePad.getStrokeBoxRectF();
        }
        return null;
    }
    @Override
    public RectF getZoomPadRect() {
        if(nativeCanvas != 0 && mNotePad != null){
            Log.d("ZoomPad", "getZoomPadRect ["+mNotePad.getPadRectF().left+", "+mNotePad.getPadRectF().top+"]");
            return mNotePad.getPadRectF();
        }
        return null;
    }

    @Override
    public boolean isZoomPadDrawing() {
        if(nativeCanvas != 0 && mNotePad != null){
            return mNotePad.isStroking();
        }
        return false;
    }

	@Override
	public void setZoomPadBoxHeight(float height) {
		if(nativeCanvas != 0 && mNotePad != null){
		    Log.d("ZoomPad", "setZoomPadBoxHeight ["+height+"]");
			mNotePad.setBoxHeight(height);
		}
	}

	@Override
	public float getZoomPadBoxHeight() {
		if(nativeCanvas != 0 && mNotePad != null){
			return mNotePad.getBoxHeight();
		}
		return 0;
	}

	@Override
	public void setZoomPadBoxPosition(PointF pos) {
		if(nativeCanvas != 0 && pos != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadBoxPosition ["+pos.x+", "+pos.y+"]");
			mNotePad.setBoxPosition(pos.x, pos.y);
		}
	}

	@Override
	public PointF getZoomPadBoxPosition() {
		PointF pos = null;
		if(nativeCanvas != 0 && mNotePad != null){
			pos = new PointF(0, 0);
			pos.x = mNotePad.getStrokeBoxRectF().left;
	        pos.y = mNotePad.getStrokeBoxRectF().top;
			 Log.d("ZoomPad", "getZoomPadBoxPosition ["+pos.x+", "+pos.y+"]");
		}
		return pos;
	}

	@Override
	public void setZoomPadPosition(PointF pos) {
		if(nativeCanvas != 0 && pos != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadPosition ["+pos.x+", "+pos.y+"]");
			mNotePad.setPadPosition(pos.x, pos.y);
		}
	}

	@Override
	public PointF getZoomPadPosition() {
		PointF pos = null;
		if(nativeCanvas != 0 && mNotePad != null){
			pos = new PointF(0, 0);
			pos.x = mNotePad.getPadRectF().left;
	        pos.y = mNotePad.getPadRectF().top;
			 Log.d("ZoomPad", "getZoomPadPosition ["+pos.x+", "+pos.y+"]");
		}
		return pos;
	}

	private void resetEraserInfo() {
		if (mIsEraserDrawing) {
			mIsEraserDrawing = false;
		}
	}

	/**
	 * Opens the zoom pad. It needs a native canvas, a pad, a parent and a page, with the pad not
	 * yet enabled. The control is closed even when an active stroke frame then stops the start.
	 * Then eraser state, temporary strokes and the current stroke are ended, the pad is added,
	 * background and layer bitmaps are made, and the native side is told last.
	 */
	@Override
	public void startZoomPad() {
		Log.d("SpenHwuiInView", "startZoomPad() called");
	    if(nativeCanvas != 0 && mNotePad != null && mParentLayout != null && mPageDoc!= null && !mNotePad.isEnabled()){
			closeControl();

			if (mStrokeFrame != null) {
			    return;
			}

	        resetEraserInfo();

			if(mIsTemporaryStroking){
				stopTemporaryStroke();
			}
			cancelStroke();
			mParentLayout.addView(mNotePad);
			// The background bitmap is allocated at page size and filled by the native side; it
			// becomes the pad's reference image.
			Bitmap bgBitmap = Bitmap.createBitmap(mBitmapWidth,mBitmapHeight,Bitmap.Config.ARGB_8888);
			Native_getBackgroundBitmap(nativeCanvas, bgBitmap);

			// Bitmaps from an earlier session are recycled before new ones are allocated.
			if(!mZoomPadLayer.isEmpty()){
	            for (Bitmap bitmap: mZoomPadLayer) {
	                if(bitmap != null && !bitmap.isRecycled()){
	                    bitmap.recycle();
	                }
	            }
				mZoomPadLayer.clear();
			}

			for(int i = 0; i<mPageDoc.getLayerCount(); i++){
	            Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth,mBitmapHeight,Bitmap.Config.ARGB_8888);
	            mZoomPadLayer.add(bitmap);
			}

			// Only layer 0 is copied from the native canvas through command 13; the other layer
			// bitmaps start empty.
			drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
			mNotePad.setLayer(mZoomPadLayer);
			mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

			mNotePad.setReference(bgBitmap);

			Native_setNotePadState(nativeCanvas, true);
	    }
	}

	/**
	 * Stops the pad and recycles its layer bitmaps; the native side is told the pad closed in the
	 * pad's onStop callback.
	 */
	@Override
	public void stopZoomPad() {

		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.stop();

			if(!mZoomPadLayer.isEmpty()){
	            for (Bitmap bitmap: mZoomPadLayer) {
	                if(bitmap != null && !bitmap.isRecycled()){
	                    bitmap.recycle();
	                }
	            }
				mZoomPadLayer.clear();
			}
		}
	}

	@Override
	public boolean isZoomPadEnabled() {
		if(nativeCanvas != 0 && mNotePad != null){
			return mNotePad.isEnabled();
		}
		return false;
	}

	@Override
	public void setZoomPadBoxHeightEnabled(boolean enabled) {
		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.setBoxHeightEnabled(enabled);
		}
	}

	@Override
	public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {

		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.setButtonEnabled(left, right, enter, up, down);
		}
	}

	@Override
	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
		return drawObjectList(objectList, 0);
	}

	/**
	 * Renders the objects into a bitmap sized to their drawn rects joined together, with fractions
	 * dropped by the int casts. With bgColor non-zero, the result is drawn over a bitmap filled
	 * with that colour. Returns null for a null or empty list or when the native draw fails;
	 * allocation errors are reported through SpenError.
	 */
	@Override
	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
		Bitmap bitmap = null;
		if(objectList != null && objectList.size() != 0)
		{
			RectF finalRect = new RectF();
			for (SpenObjectBase object : objectList) {
				RectF objectRect = object.getDrawnRect();
				SpenEngineUtil.joinRect(finalRect, objectRect);
			}

			try {
				bitmap = Bitmap.createBitmap((int)finalRect.width(), (int)finalRect.height(), Bitmap.Config.ARGB_8888);
				if(Native_drawObjectList(nativeCanvas, bitmap, objectList, objectList.size())) {
					if(bgColor != 0) {
						Bitmap retBitmap = Bitmap.createBitmap(
								(int)finalRect.width(), (int)finalRect.height(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(retBitmap);
						canvas.drawColor(bgColor);
						canvas.drawBitmap(bitmap, 0, 0, new Paint());
						bitmap.recycle();
						bitmap = retBitmap;
					}
				} else {
					bitmap = null;
				}
			} catch (Exception e) {
				bitmap = null;
				Log.e("SpenHwuiInView", "Failed to create bitmap");
				SpenError.ThrowUncheckedException(2);
			}
		}
		return bitmap;
	}

	@Override
	public void cancelStroke() {
		// Clears the Java stroke flag and tells haptics before the native side drops the stroke.
		if(nativeCanvas != 0){
		    mIsStrokeDrawing = false;
            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
			Native_cancelStroke(nativeCanvas);
		}
	}

	@Override
	public void setPreTouchListener(SpenTouchListener listener) {
		if(nativeCanvas != 0){
			mPreTouchListener = listener;
		}
	}

	@Override
	public void setTouchListener(SpenTouchListener listener) {
		if(nativeCanvas != 0){
			mTouchListener = listener;
		}
	}

	@Override
	public void setHoverListener(SpenHoverListener listener) {
		if(nativeCanvas != 0){
			mHoverListener = listener;
		}
	}

	@Override
	public void setLongPressListener(SpenLongPressListener listener) {
		if(nativeCanvas != 0){
			mLongPressListener = listener;
		}
	}

	@Override
	public void setReplayListener(SpenReplayListener listener) {
		if(nativeCanvas != 0){
			mReplayListener = listener;
		}
	}

	@Override
	public void setReplayListener(SpenLayeredReplayListener listener) {
		if(nativeCanvas != 0){
			mLayeredReplayListener = listener;
		}
	}

	@Override
	public void setColorPickerListener(SpenColorPickerListener listener) {
		if(nativeCanvas != 0){
			mColorPickerListener = listener;
		}
	}

	@Override
	public void setZoomListener(SpenZoomListener listener) {
		if (nativeCanvas != 0) {
			mZoomListener = listener;
		}
	}

	@Override
	public void setPageEffectListener(SpenPageEffectListener listener) {
		mPageEffectListener = listener;
	}

	/**
	 * The receiver is registered once, for the first non-null listener; a later null listener
	 * leaves it registered until close.
	 */
	@Override
	public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
		if(nativeCanvas != 0) {
			mPenDetachmentListener = listener;
			if(mPenDetachmentListener != null && mContext != null && mDetachReceiver == null){
				IntentFilter mPenFilters = new IntentFilter("com.samsung.pen.INSERT");
				mPenFilters.addAction("com.samsung.pen.INSERT");

				mDetachReceiver = new DetachReceiver();
				mContext.registerReceiver(mDetachReceiver, mPenFilters);
			}
		}
	}


	@Override
	public void setPenChangeListener(SpenPenChangeListener listener) {
		if(nativeCanvas != 0){
			mPenChangeListener = listener;
		}
	}

	@Override
	public void setEraserChangeListener(SpenEraserChangeListener listener) {
		if(nativeCanvas != 0){
			mEraserChangeListener = listener;
		}
	}

	@Override
	public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
		if(nativeCanvas != 0){
			mRemoverChangeListener = listener;
		}
	}

	@Override
	public void setTextChangeListener(SpenTextChangeListener listener) {
		if(nativeCanvas != 0){
			mTextChangeListener = listener;
		}
	}

	@Override
	public void setTextScrollListener(SpenTextScrollListener listener) {
		//not supported
	}

	@Override
	public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
		if(nativeCanvas != 0){
			mSelectionChangeListener = listener;
		}
	}

	@Override
	public void setShapeChangeListener(SpenShapeChangeListener listener) {
		if(nativeCanvas != 0){
			mShapeChangeListener = listener;
		}
	}

	@Override
	public void setControlListener(SpenControlListener listener) {
		if(nativeCanvas != 0){
			mControlListener = listener;
		}
	}

	@Override
	public void setFlickListener(SpenFlickListener listener) {
		if(nativeCanvas != 0){
			mFlickListener = listener;
		}
	}

	@Override
	public void setPreDrawListener(SpenDrawListener listener) {
		if(nativeCanvas != 0){
			Log.d("SpenHwuiInView","Register setPreDrawListener");
			mPreDrawListener = listener;
		}
	}

	@Override
	public void setPostDrawListener(SpenDrawListener listener) {
		if(nativeCanvas != 0){
			Log.d("SpenHwuiInView","Register setPostDrawListener");
			mPostDrawListener = listener;
		}
	}

	@Override
	public void setHyperTextListener(SpenHyperTextListener listener) {
		if(nativeCanvas != 0){
			mHyperTextListener = listener;
		}
	}

	@Override
	public void setZoomPadListener(SpenZoomPadListener listener) {
		if(nativeCanvas != 0){
			mZoomPadListener = listener;
		}
	}

	@Override
	public void setPageDragListener(SpenPageDragListener listener) {
		if (nativeCanvas != 0) {
			mPageDragListener = listener;
		}
	}

	@Override
	public void setImageAnimationListener(SpenImageAnimationListener listener) {
		if (nativeCanvas != 0) {
			mImageAnimationListener = listener;
		}
	}

	@Override
	public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
		if (nativeCanvas != 0) {
			mZoomAnimationListener = listener;
		}
	}

	@Override
	public void setDoubleTapZoomable(boolean doubleTapZoomable) {
	    if (nativeCanvas != 0) {
	        mDoubleTapZoomable = doubleTapZoomable;
	    }
	}

    @Override
    public void setPenTooltipImage(String toolType, Drawable image) {
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(toolType, image);
        }
    }

	/**
	 * Maps a view rect into page coordinates before searching, changing the caller's rect in
	 * place: subtract the frame start, divide by the zoom, add the pan. E.g. start 110, zoom 2,
	 * pan 50: view x 310 becomes (310 - 110) / 2 + 50 = 150.
	 */
	@Override
	public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean intersect){
		ArrayList<SpenObjectBase> list = null;
		if (mPageDoc != null) {
			Log.d("SpenHwuiInView", "findObjectInRect " + rect.toString());

			// Map the screen rect into page coordinates
			float scale = 1.0f / getZoomRatio();
			PointF pan = getPan();
			PointF startPosition = getFrameStartPosition();
			if (pan != null && startPosition != null) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(pan.x, pan.y);
				matrix.preTranslate(-startPosition.x, -startPosition.y);
				matrix.mapRect(rect);
			}
			list = mPageDoc.findObjectInRect(type, rect, intersect);
		}
		return list;
	}

	@Override
	public boolean GetPageEffectWorking() {
		return nativeCanvas == 0 ? false : Native_isWorkingAnimation(nativeCanvas);
	}

	@Override
	public int GetScreenStartX(){
		return mScreenStartX;
	}

	@Override
	public int GetScreenStartY(){
		return mScreenStartY;
	}
	@Override
	public int GetScreenWidth(){
		return mScreenWidth;
	}
	@Override
	public int GetScreenHeight(){
		return mScreenHeight;
	}
	@Override
	public int GetRtoBmpItstScrWidth(){
		return mRtoBmpItstScrWidth;
	}
	@Override
	public int GetRtoBmpItstScrHeight(){
		return mRtoBmpItstScrHeight;
	}


    /**
     * An identifier of 0 means there is no such resource, and null is returned.
     */
    private String getResourceString(String strName) {
        String strRet = null;

        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(strName, "string", Spen.getSpenPackageName());
            if (id == 0)
                return null;

            strRet = mSdkResources.getString(id);
        }

        return strRet;
    }

    private Drawable getResourceDrawable(String strName) {
        Drawable drawableRet = null;

        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(strName, "drawable", Spen.getSpenPackageName());
            if (id == 0)
                return null;

            drawableRet = mSdkResources.getDrawable(id);
        }

        return drawableRet;
    }

    /**
     * Replaces any toast still showing with the remover message from the pen package resources.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenHwuiInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"),
                Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    @Override
    public void setZoomDistance(int value) {
        Native_setZoomDistance(nativeCanvas, value);
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Hands the HWUI canvas to the handler, then lets the post-draw listener draw on top with the
     * current pan, zoom and frame start, but only while no page animation, drag, drag tap or image
     * animation is running.
     */
    @Override
    public void UpdateCanvas(Canvas canvas, RectF rectf, boolean isScreenFramebuffer) {
        if (nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "UpdateCanvas() called");
            mHwuiHandler.setGLDrawCallback(canvas);
            // Post draw only while no page or image animation is running
            if (!Native_isWorkingAnimation(nativeCanvas)
                    && mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()
                    && mImageAnimation != null && !mImageAnimation.isWorking()
                    && mPostDrawListener != null) {
                mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rectf);
            }
        }
    }

    /**
     * Returns when both lists are null, or both are empty; otherwise the native side draws them at
     * the given alpha. mIsSkipTouch is true only during the native call and is false afterwards,
     * whatever it was before.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> unrecognizedObj, int alpha) {
        if (recognizedObj == null && unrecognizedObj == null) {
            return;
        }
        if (recognizedObj != null && recognizedObj.size() == 0
                && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recognizedObj, unrecognizedObj, alpha);
        mIsSkipTouch = false;
    }

    /**
     * Passes the touch to the auto recognizer with the current zoom only for tool action 2 while
     * auto recognition is on; never consumes.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        if (mAutoRecognizer != null && toolTypeAction == 2 && mbAutoRecogniztion) {
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolTypeAction);
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas != 0) {
            Native_setUnderline(nativeCanvas, enable);
        }
    }

    @Override
    public void stopTouch(boolean cancelStroke) {
        if (nativeCanvas != 0) {
            Native_stopTouch(nativeCanvas, cancelStroke);
        }
    }

    @Override
    public void semSetPointerIcon(int toolType, PointerIcon pointerIcon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(toolType, pointerIcon);
        }
    }

    // SpenHwuiHandler
    private static native boolean Native_construct(long nativeCanvas,
                                                   Context jcontext,
                                                   SpenHwuiInView jclass,
                                                   SpenHwuiHandler hwuiHandler);
    /**
     * Creates the native canvas and returns its handle; 0 means failure, which construct reports.
     */
    private static native long Native_init();
    private static native boolean Native_isSupported();
    private static native long Native_createHwuiFunctor(long nativeCanvas);
    private static native void Native_finalizeOnHwuiThread(long nativeCanvas, long functor);

    // SpenCanvasView
    private static native void Native_cancelStroke(long nativeCanvas);
    private static native void Native_clearHighLight(long nativeCanvas);
    /**
     * Generic native command: cmdType selects the operation and arglistIn carries its arguments;
     * callers here pass the list size as the last argument.
     */
    private static native ArrayList<Object> Native_command(long nativeCanvas, int cmdType, ArrayList<Object> arglistIn, int cmdVersion);
    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> objList, int forceRedraw);
    private static native void   Native_drawObjectPreview(long nativeCanvas, SpenObjectBase object);
    private static native void   Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> objList, ArrayList<SpenObjectBase> objListSub, int alpha);
    private static native void   Native_enablePenCurve(long nativeCanvas, boolean enable);
    private static native void   Native_enablePostDraw(long nativeCanvas, boolean enable);
    private static native void   Native_enablePreDraw(long nativeCanvas, boolean enable);
    private static native void   Native_enableShapeFill(long nativeCanvas, boolean enable);
    private static native void   Native_enableShapeLineStroke(long nativeCanvas, boolean enable);
    private static native void   Native_enableZoom(long nativeCanvas, boolean enable);
    private static native String Native_getAdvancedSetting(long nativeCanvas);
    private static native void   Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);
    private static native int    Native_getCanvasPixel(long nativeCanvas, int pointX, int pointY);
    private static native float  Native_getEraserSize(long nativeCanvas);
    private static native int    Native_getEraserType(long nativeCanvas);
    private static native float  Native_getMaxZoomRatio(long nativeCanvas);
    private static native float  Native_getMinZoomRatio(long nativeCanvas);
    private static native void   Native_getPan(long nativeCanvas, PointF point);
    private static native int    Native_getPenColor(long nativeCanvas);
    private static native float  Native_getPenSize(long nativeCanvas);
    private static native String Native_getPenStyle(long nativeCanvas);
    private static native float  Native_getRemoverSize(long nativeCanvas);
    private static native int    Native_getRemoverType(long nativeCanvas);
    private static native int    Native_getReplayState(long nativeCanvas);
    private static native int    Native_getSelectionType(long nativeCanvas);
    private static native int    Native_getShapeFillAlpha(long nativeCanvas);
    private static native int    Native_getShapeLineColor(long nativeCanvas);
    private static native int    Native_getShapeFillColor(long nativeCanvas);
    private static native float  Native_getShapeLineSize(long nativeCanvas);
    private static native int    Native_getShapeLineAlpha(long nativeCanvas);
    private static native void   Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> outStrokeList);
    private static native int    Native_getToolTypeAction(long nativeCanvas, int toolType);
    private static native float  Native_getZoomRatio(long nativeCanvas);
    private static native void   Native_inVisibleUpdate(long nativeCanvas, int value, boolean option, boolean isClearScreen);
    private static native boolean Native_isZoomable(long nativeCanvas);
    private static native void   Native_onTrimMemory(long nativeCanvas);
    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int eventTime);
    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent event, int pointCount);
    private static native void   Native_onResume(long nativeCanvas);
    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int pointCount);
    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent event, int eventTime);
    private static native boolean Native_pauseReplay(long nativeCanvas);
    private static native void   Native_removeCanvasBitmap(long nativeCanvas);
    private static native void   Native_removeNextCanvasBitmap(long nativeCanvas);
    private static native void   Native_removePrevCanvasBitmap(long nativeCanvas);
    private static native boolean Native_setMinZoomRatio(long nativeCanvas, float ratio);
    private static native boolean Native_setMaxZoomRatio(long nativeCanvas, float ratio);
    private static native boolean Native_resumeReplay(long nativeCanvas);
    private static native void   Native_setAdvancedSetting(long nativeCanvas, String advancedSettingPackageName);
    private static native void   Native_setBitmapSize(long nativeCanvas, int width, int height);
    private static native void   Native_setBlankColor(long nativeCanvas, int rgb);
    private static native void   Native_setCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setNextCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setPrevCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setDensity(long nativeCanvas, float density);
    private static native void   Native_setEraserSize(long nativeCanvas, float eraserSize);
    private static native void   Native_setDragState(long nativeCanvas, int pageNum);
    private static native void   Native_setEraserType(long nativeCanvas, int eraserType);
    private static native void   Native_setHighLight(long nativeCanvas, RectF rect, float ratio, int color);
    private static native void   Native_setHyperTextViewEnabled(long nativeCanvas, boolean enablePrintDialog);
    private static native boolean Native_setPageDoc(long nativeCanvas, SpenPageDoc jpageDoc, boolean orientationChanged);
    private static native void   Native_setPan(long nativeCanvas, float panX, float panY, boolean useZoomPoint);
    private static native void   Native_setPenColor(long nativeCanvas, int penColor);
    private static native void   Native_setPenSize(long nativeCanvas, float penSize);
    private static native boolean Native_setPenStyle(long nativeCanvas, String penName);
    private static native void   Native_setRemoverSize(long nativeCanvas, float removerSize);
    private static native void   Native_setRemoverType(long nativeCanvas, int removerType);
    private static native boolean Native_setReplayPosition(long nativeCanvas, int replayPositionMs);
    private static native boolean Native_setReplaySpeed(long nativeCanvas, int replaySpeed);
    private static native void   Native_setScreenFrameBuffer(long nativeCanvas, Bitmap frameBuffer);
    private static native void   Native_setSelectionType(long nativeCanvas, int selectionType);
    private static native void   Native_setShapeFillAlpha(long nativeCanvas, int alpha);
    private static native void   Native_setShapeFillColor(long nativeCanvas, int color);
    private static native void   Native_setToolTypeAction(long nativeCanvas, int toolType, int action);
    private static native boolean Native_setTransparentBackgroundColor(long nativeCanvas, boolean isTransparent, int rgb);
    private static native boolean Native_setTransparentBackgroundImage(long nativeCanvas, Bitmap bitmap, int screenWidth, int screenHeight, int bitmapType, boolean isTransparent);
    private static native void   Native_setZoom(long nativeCanvas, float zoomRatio, float zoomPointX, float zoomPointY);
    private static native void   Native_setZoomDistance(long nativeCanvas, int distance);
    private static native boolean Native_startReplay(long nativeCanvas);
    private static native boolean Native_stopReplay(long nativeCanvas);
    private static native void   Native_stopTemporaryStroke(long nativeCanvas);
    private static native void   Native_update(long nativeCanvas);
    private static native void   Native_updateHighLight(long nativeCanvas, int color, RectF rect, float ratio, int duration);
    private static native boolean Native_updateRedo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int checkNeedUpdatePage);
    private static native boolean Native_updateUndo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int checkNeedUpdatePage);
    private static native void   Native_updateScreen(long nativeCanvas);
    private static native void   Native_setShapeLineSize(long nativeCanvas, float fShapeLineWidth);
    private static native void   Native_setShapeLineColor(long nativeCanvas, int nShapeLineColor);
    private static native void   Native_setShapeLineAlpha(long nativeCanvas, int nShapeLineAlpha);
    private static native boolean Native_isShapeLineStroke(long nativeCanvas);
    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);
    private static native void   Native_startAnimation(long nativeCanvas, int nDirection);

    private static native void   Native_updateWithAnimation(long nativeCanvas);

    private static native boolean Native_isPenCurve(long nativeCanvas);
    private static native void   Native_updateDragRects(long nativeCanvas, RectF screenRect, RectF transRect, RectF leftBackRect, RectF rightBackRect, RectF imageAnimRect);
    private static native void   Native_loadCachePageDoc(long nativeCanvas, int nPageNum);
    private static native void   Native_progressUiThread(long nativeCanvas);
    private static native void   Native_onPageAnimationStop(long nativeCanvas);
    private static native void   Native_setImgAniState(long nativeCanvas, int state);

    //animation
    private static native void   Native_updateImgAniParams(long nativeCanvas, RectF LeftRect, float posY);
    private static native boolean Native_isWorkingAnimation(long nativeCanvas);
    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean isForce);
    private static native void   Native_setAnimationType(long nativeCanvas, int type);
    private static native void   Native_setScreenSize(long nativeCanvas, int width, int height);
    private static native void   Native_setScreenOrientation(long nativeCanvas, int orientation);
    private static native void  Native_setScreenStartPointY(long nativeCanvas, int startY);
    private static native void  Native_updateDottedLine(long nativeCanvas);
    private static native void Native_setDottedLineEnabled(final long nativeCanvas, boolean enable, int minDelay, int maxDelay, int timeOut, float[] widthInfo, int drawDelay, float zoomRatio);
    private static native void   Native_startTemporaryStroke(long nativeCanvas);
    private static native void   Native_setPageDocDrag(long nativeCanvas, SpenPageDoc pageDoc, SpenPageDoc nextpageDoc);
    private static native void Native_setUnderline(final long nativeCanvas, boolean isUnderline);
    private static native void Native_stopTouch(final long nativeCanvas, boolean isCancel);
    private static native void Native_setNotePadState(final long nativeCanvas, boolean isOpenedNotePad);

    /**
     * Tells the page doc listener, with the current page, that setting the page finished.
     */
    private void onPageDocCompleted(int result) {
        Log.d("SpenHwuiInView", "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Needs both platform HWUI support and native support.
     */
    public static boolean isSupported() {
        return SpenHwuiHandler.isHWUISupported()
                && Native_isSupported();
    }

    /**
     * Copies a page-coordinate rect of the native layer into the bitmap through command 13
     * (NATIVE_COMMAND_CROP_RECT).
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if ( nativeCanvas != 0 ) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            bitmapInfo.bitmap = bitmap;
            bitmapInfo.rect = rect;

            ArrayList<Object> arglistIn = new ArrayList<Object>();
            arglistIn.add(bitmapInfo);

            int cmdType = 13;
            Native_command(nativeCanvas, cmdType, arglistIn, arglistIn.size());
        }
    }

    @Override
    public void enableHapticSound(boolean isEnable) {
        mEnableHapticSound = isEnable;
    }

    /**
     * Writes each historical position and the current position as empty trace sections so they
     * show up in systrace.
     */
    @TargetApi(18)
    private void printTrace(MotionEvent event) {
        if(SDK_VERSION < 18) {
            return;
        }
        int size = event.getHistorySize();
        for(int i = 0;i < size; i++) {
            Trace.beginSection("SPenSDK InputPosition historicalX : " +
                                event.getHistoricalX(i) + " , historicalY : " +
                                event.getHistoricalY(i));
            Trace.endSection();
        }

        Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
        Trace.endSection();
        Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() +
                            " , rawY : " + event.getRawY());
        Trace.endSection();
    }

    @Override
    public void setMouseWheelZoomEnabled(boolean enabled) {
        //do nothing
    }

    /**
     * Posts Native_progressUiThread to the looper of the calling thread, since new Handler() binds
     * to that thread; nativeCanvas is checked again when the task runs.
     */
    public void invokeUiThread() {
        Log.d("SpenHwuiInView", "InvokeUiThread");
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                if(nativeCanvas != 0){
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

    /**
     * Each image animation step sets native animation state 1 and passes the rect and alpha scaled
     * to 0..1, e.g. 128 becomes about 0.502, then refreshes; finishing resets the state to 0
     * before the listener is told.
     */
    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        public void onUpdate(RectF updateRect, float alpha) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                SpenHwuiInView.Native_setImgAniState(SpenHwuiInView.this.nativeCanvas, 1);
                SpenHwuiInView.Native_updateImgAniParams(SpenHwuiInView.this.nativeCanvas, updateRect, alpha / 255.0f);
                SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
            }
        }

        public void onFinish() {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                SpenHwuiInView.Native_setImgAniState(SpenHwuiInView.this.nativeCanvas, 0);
                SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
                Log.d("SpenHwuiInView", "onCompleleImageAnimation()");
                if (SpenHwuiInView.this.mImageAnimationListener != null) {
                    SpenHwuiInView.this.mImageAnimationListener.onCompleleImageAnimation();
                }
            }
        }
    }

    /**
     * Forwards text events from a text box or shape control to the text listener for object type 2
     * or the shape listener for type 7.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                            SpenHwuiInView.this.mTextChangeListener.onChanged(settingInfo, 0);
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                        SpenHwuiInView.this.mShapeChangeListener.onTextChanged(settingInfo, 0);
                    }
                }
            }
        }

        /**
         * Returns the text listener's answer for a text box; in every other case, including no
         * control or no listener, it returns true.
         */
        public boolean onSelectionChanged(int start, int end) {
            if (SpenHwuiInView.this.mControl == null) {
                return true;
            }
            SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
            if (objectBase == null) {
                return true;
            }
            if (objectBase.getType() == 2) {
                if (SpenHwuiInView.this.mTextChangeListener != null) {
                    return SpenHwuiInView.this.mTextChangeListener.onSelectionChanged(start, end);
                }
            } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                SpenHwuiInView.this.mShapeChangeListener.onTextSelectionChanged(start, end);
            }
            return true;
        }

        public void onMoreButtonDown(SpenObjectShape objectText) {
            if (objectText.getType() == 2) {
                if (SpenHwuiInView.this.mTextChangeListener != null) {
                    SpenHwuiInView.this.mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                }
            } else if (objectText.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                SpenHwuiInView.this.mShapeChangeListener.onTextMoreButtonDown(objectText);
            }
        }

        public void onFocusChanged(boolean isFocused) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                            SpenHwuiInView.this.mTextChangeListener.onFocusChanged(isFocused);
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                        SpenHwuiInView.this.mShapeChangeListener.onTextFocusChanged(isFocused);
                    }
                }
            }
        }

        public void onUpdateCursorRect(RectF rect) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                    }
                }
            }
        }
    }

    /**
     * Zoom and pan from smart scale first close any open control whose style is not 3.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        public void onChangeScale(float x, float y, float ratio) {
            if (!(SpenHwuiInView.this.mControl == null || SpenHwuiInView.this.mControl.getStyle() == 3)) {
                SpenHwuiInView.this.closeControl();
            }
            SpenHwuiInView.this.setZoom(x, y, ratio);
        }

        public void onChangePan(float x, float y) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                if (!(SpenHwuiInView.this.mControl == null || SpenHwuiInView.this.mControl.getStyle() == 3)) {
                    SpenHwuiInView.this.closeControl();
                }
                SpenHwuiInView.this.setPan(new PointF(x, y));
            }
        }

        /**
         * Returns true, consuming the flick, while any page, image or drag animation is running,
         * so no flick action starts; otherwise the flick listener decides, and false is returned
         * without one.
         */
        public boolean onFlick(int direction) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenHwuiInView", "onFlick direction = " + direction);
            if (SpenHwuiInView.Native_isWorkingAnimation(SpenHwuiInView.this.nativeCanvas)) {
                return true;
            }
            if ((SpenHwuiInView.this.mImageAnimation != null && SpenHwuiInView.this.mImageAnimation.isWorking()) || (SpenHwuiInView.this.mPageDragHandler != null && SpenHwuiInView.this.mPageDragHandler.isWorking())) {
                return true;
            }
            if (SpenHwuiInView.this.mFlickListener != null) {
                return SpenHwuiInView.this.mFlickListener.onFlick(direction);
            }
            return false;
        }

        public void onUpdateScreenFrameBuffer() {
        }

        public void onUpdate() {
        }
    }

    /**
     * Fades recognition previews: alpha starts at 200 and drops by 50 each update down to 50 (200,
     * 150, 100, 50, 50, ...), and is reset to 200 when the morph finishes.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        public void onUpdate(ArrayList<SpenObjectBase> recognizedObject, ArrayList<SpenObjectBase> unrecognizedObject) {
            SpenHwuiInView.this.drawTemporaryObject(recognizedObject, unrecognizedObject, this.mAlpha);
            this.mAlpha -= 50;
            if (this.mAlpha < 50) {
                this.mAlpha = 50;
            }
        }

        public void onFinish() {
            SpenHwuiInView.this.update();
            SpenHwuiInView.this.stopTemporaryStroke();
            SpenHwuiInView.this.cancelStroke();
            this.mAlpha = 200;
        }
    }

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        /**
         * Pad touches that arrive in canvas coordinates go straight to the native canvas while a
         * page is set.
         */
        public void onUpdate(MotionEvent event) {
            if (SpenHwuiInView.this.nativeCanvas != 0 && SpenHwuiInView.this.mPageDoc != null && event != null) {
                SpenHwuiInView.Native_onTouch(SpenHwuiInView.this.nativeCanvas, event, event.getToolType(0));
            }
        }

        /**
         * Tells the native side the pad closed, removes the pad view, recomputes the frame, pushes
         * the new start y to native, redraws, refits the control and tells the zoom pad listener.
         */
        public void onStop() {
            Log.d("SpenHwuiInView", " onStop() called");
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                SpenHwuiInView.Native_setNotePadState(SpenHwuiInView.this.nativeCanvas, false);
                if (SpenHwuiInView.this.mParentLayout != null) {
                    SpenHwuiInView.this.mParentLayout.removeView(SpenHwuiInView.this.mNotePad);
                }
                SpenHwuiInView.this.getVariableForOnUpdateCanvas();
                SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
                SpenHwuiInView.this.updateScreen();
                if (SpenHwuiInView.this.mControl != null) {
                    SpenHwuiInView.this.mControl.fit();
                }
                if (SpenHwuiInView.this.mZoomPadListener != null) {
                    SpenHwuiInView.this.mZoomPadListener.onStop();
                }
            }
        }

        /**
         * Rebuilds a single-pointer event with the pad point mapped into frame coordinates: x *
         * rateW + startX - frame start x. E.g. pad x 100, rateW 0.5, startX 200, frame start 110
         * gives 140. The copy is recycled after the native call.
         */
        public void onViewTouchEvent(MotionEvent event, float startX, float startY, float rateW, float rateH) {
            if (SpenHwuiInView.this.nativeCanvas != 0 && SpenHwuiInView.this.mNotePad != null) {
                float x = event.getX();
                float y = event.getY();
                int action = event.getAction() & 255;
                long downTime = event.getDownTime();
                long eventTime = event.getEventTime();
                int metaState = event.getMetaState();
                int buttonState = event.getButtonState();
                float xPrecision = event.getXPrecision();
                float yPrecision = event.getYPrecision();
                int deviceId = event.getDeviceId();
                int edgeFlags = event.getEdgeFlags();
                int source = event.getSource();
                int flags = event.getFlags();
                MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()};
                pp[0].toolType = event.getToolType(0);
                MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()};
                pp[0].id = 0;
                // Map the pad's touch point into canvas screen coordinates
                pc[0].x = (rateW * x) + startX - ((float) SpenHwuiInView.this.mScreenStartX);
                pc[0].y = (rateH * y) + startY - ((float) SpenHwuiInView.this.mScreenStartY);
                MotionEvent eventclone = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
                SpenHwuiInView.Native_onTouch(SpenHwuiInView.this.nativeCanvas, eventclone, eventclone.getToolType(0));
                eventclone.recycle();
            }
        }

        public boolean onPreTouch(MotionEvent event) {
            if (SpenHwuiInView.this.mPreTouchListener == null || !SpenHwuiInView.this.mPreTouchListener.onTouch(SpenHwuiInView.this.mView, event)) {
                return false;
            }
            Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + event.getAction());
            return true;
        }

        public boolean onPostTouch(MotionEvent event) {
            if (SpenHwuiInView.this.mTouchListener == null || !SpenHwuiInView.this.mTouchListener.onTouch(SpenHwuiInView.this.mView, event)) {
                return false;
            }
            Log.v("SpenHwuiInView", "Performance posttouch listener has consumed action = " + event.getAction());
            return true;
        }

        /**
         * Recentres the frame vertically for the new pad size and pushes the result to native and
         * to the pad.
         */
        public void onSizeChanged() {
            Log.i("SpenHwuiInView", " onSizeChanged() ");
            if (SpenHwuiInView.this.mNotePad != null) {
                SpenHwuiInView.this.mScreenStartY = (int) (((float) (SpenHwuiInView.this.mScreenHeight - SpenHwuiInView.this.mRtoBmpItstScrHeight)) / 2.0f);
                SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
                SpenHwuiInView.this.mNotePad.setPanAndZoom(SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mMaxDeltaX, SpenHwuiInView.this.mMaxDeltaY, SpenHwuiInView.this.mRatio);
                SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
            }
        }

        public void onChangePan(float deltaX, float deltaY) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                Log.i("SpenHwuiInView", " onChangePan() ");
                SpenHwuiInView.Native_setPan(SpenHwuiInView.this.nativeCanvas, deltaX, deltaY, false);
                SpenHwuiInView.this.updateScreen();
                if (SpenHwuiInView.this.mNotePad != null && SpenHwuiInView.this.mNotePad.isEnabled()) {
                    SpenHwuiInView.this.mNotePad.setPanAndZoom(SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mMaxDeltaX, SpenHwuiInView.this.mMaxDeltaY, SpenHwuiInView.this.mRatio);
                    SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
                }
            }
        }

        /**
         * Shifts the frame start vertically by value, e.g. 300 with value -50 gives 250, then
         * redraws and refits the control. Returns false only without a native canvas.
         */
        public boolean onMoveCanvas(float value) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenHwuiInView", "onMoveCanvas() " + SpenHwuiInView.this.mScreenStartY);
            SpenHwuiInView.this.mScreenStartY = (int) (((float) SpenHwuiInView.this.mScreenStartY) + value);
            SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
            SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
            SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
            if (SpenHwuiInView.this.mControl != null) {
                SpenHwuiInView.this.mControl.fit();
            }
            return true;
        }

        public void onCancelStroke() {
            Log.i("SpenHwuiInView", "onCancelStroke() ");
            SpenHwuiInView.this.cancelStroke();
        }

        /**
         * A box move or resize recopies the whole layer into pad layer 0 and returns false;
         * otherwise only cropRect, converted to page coordinates and widened to whole pixels, is
         * copied into the given bitmap and true is returned.
         */
        public boolean onCropBitmap(Bitmap bitmap, RectF cropRect, boolean isBoxMoveResize) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenHwuiInView", " onCropBitmap() " + isBoxMoveResize);
            boolean updateRequested = false;
            if (isBoxMoveResize) {
                Log.d("SpenHwuiInView", " crop FULL update floating pad");
                SpenHwuiInView.this.drawPartOfNativeLayer((Bitmap) SpenHwuiInView.this.mZoomPadLayer.get(0), new RectF(0.0f, 0.0f, (float) SpenHwuiInView.this.mBitmapWidth, (float) SpenHwuiInView.this.mBitmapHeight));
            } else {
                Log.d("SpenHwuiInView", " crop partial update floating pad");
                SpenEngineUtil.absoluteCoordinate(cropRect, cropRect, SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mRatio);
                Rect newCropRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(newCropRect, cropRect);
                cropRect.set(newCropRect);
                SpenHwuiInView.this.drawPartOfNativeLayer(bitmap, cropRect);
                updateRequested = true;
            }
            return updateRequested;
        }
    }

    /**
     * Deferred visibility update for one object. Page validity and the native handle are checked
     * when it runs, since 20 ms may have passed; visible objects are redrawn with both flags true,
     * hidden ones with both false.
     */
    private class UpdateRunnable implements Runnable {

        private final boolean isVisible;
        private SpenPageDoc doc;
        private SpenObjectBase obj;

        UpdateRunnable(SpenPageDoc pageDoc, SpenObjectBase spenObject, boolean isVisible) {
            doc = pageDoc;
            obj = spenObject;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc pageDoc) {
            doc = pageDoc;
        }

        public void setObject(SpenObjectBase spenObject) {
            obj = spenObject;
        }

        @Override
        public void run() {
            if (nativeCanvas != 0 && doc != null && doc.isValid() && obj != null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }

    // Base class of control listener
    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Runs when a control closes: its view is removed, the page selection cleared and mControl
         * dropped before the control listener is told, then the page is redrawn when it still has
         * objects.
         */
        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenHwuiInView", "BaseControlListener onClosed");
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
            if (mPageDoc != null && mPageDoc.isValid()) {
                if (mPageDoc.getObjectCount(true) > 0) {
                    update();
                }
            }

        }

        /**
         * Redraws only while a control is open, after the control listener has seen the change.
         */
        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenHwuiInView", "onObjectChanged");
            if (nativeCanvas != 0 && mControl != null) {
                if (mControlListener != null) {
                    mControlListener.onObjectChanged(objectList);
                }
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

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int which) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, which);
            }
        }

        /**
         * The frame rect is the visible page area in view coordinates; pan and zoom come fresh
         * from the native side.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);

            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        /**
         * Only a SurfaceView host supplies a background capture; other views get null.
         */
        @Override
        public Bitmap onRequestBackground() {
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }
            return null;
        }

        /**
         * Scrolls by adding the distances to the current native pan.
         */
        @Override
        public void onRequestScroll(float distanceX, float distanceY) {
            if (nativeCanvas != 0) {
                PointF pt = new PointF();
                Native_getPan(nativeCanvas, pt);
                pt.x = pt.x + distanceX;
                pt.y = pt.y + distanceY;
                Native_setPan(nativeCanvas, pt.x, pt.y, true);
            }
        }

        /**
         * Hides or shows the control object's drawing, either at once or after 20 ms; the pending
         * request of the opposite kind is removed first. A null or empty list, or a null first
         * element, does nothing. Immediate requests use the control's object, delayed ones the
         * list's first object.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean drawImmediately) {
            Log.d("SpenHwuiInView", "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            if (objectList == null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : objectList is null.");
                return;
            } else if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : the size of list is zero.");
                return;
            }

            if (!isVisible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d("SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (isVisible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d("SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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

        @Override
        public Drawable onRequestHoveringImage() {
            return mHoverPointer == null ? null : mHoverPointer.getPointerDrawable();
        }

        /**
         * Reads a canvas pixel from the native side; 0 without a native canvas.
         */
        @Override
        public int onRequestPixel(int x, int y) {
            int ret = 0;
            if (nativeCanvas == 0) {
                Log.e("SpenHwuiInView", "onRequestPixel : nativeCanvas is not created");
            } else {
                ret = Native_getCanvasPixel(nativeCanvas, x, y);
            }
            return ret;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        /**
         * Double-tap zoom toggles between fit width and 1.5 times fit width: when the zoomed page
         * exactly fills the view width it zooms to 1.5 times fit, otherwise to fit. E.g. view
         * 1080, page 1440: fit is 0.75, and at fit the target is 1.125. A running drag is finished
         * first. Always returns false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Double tap zoom is skipped while the note pad is enabled
            boolean contentActionAll = false;
            if (mNotePad != null && mNotePad.isEnabled()) {
                contentActionAll = true;
            }
            // Tool type actions that block double tap zoom: 2, 3, 4, 5, 8 and 0
            if (!contentActionAll && mDoubleTapZoomable
                    && getToolTypeAction(motionEvent.getToolType(0)) != 2
                    && getToolTypeAction(motionEvent.getToolType(0)) != 3
                    && getToolTypeAction(motionEvent.getToolType(0)) != 4
                    && getToolTypeAction(motionEvent.getToolType(0)) != 5
                    && getToolTypeAction(motionEvent.getToolType(0)) != 8
                    && getToolTypeAction(motionEvent.getToolType(0)) != 0
                    && mControl == null
                    && getReplayState() == 0) {
                Log.d("SpenHwuiInView", "one finger double tab");
                float ratio;
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }
                if (mRatioBitmapWidth == mScreenWidth) {
                    ratio = mScreenWidth * 1.5F / mBitmapWidth;
                } else {
                    ratio = (float) mScreenWidth / mBitmapWidth;
                }
                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(motionEvent.getX(), motionEvent.getY(), mRatio, ratio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        /**
         * Single taps go to the native canvas; the tap is not reported as consumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (nativeCanvas != 0) {
                Native_onSingleTapUp(nativeCanvas, motionEvent, motionEvent.getToolType(0));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Ignored when the touch is skipped or long press is disabled. During a stroke or erase, a
         * path longer than MIN_STROKE_LENGTH means the pen moved and no long press happens;
         * otherwise the stroke state is cleared, haptics cancel their stroke and the native side
         * handles the long press after the listener.
         */
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d("SpenHwuiInView", "onLongPress");
            if (nativeCanvas != 0
                    && !mIsSkipTouch
                    && mIsLongPressEnable) {
                if (mIsStrokeDrawing || mIsEraserDrawing) {
                    mTouchMeasure.setPath(mTouchPath, false);
                    if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                        return;
                    }
                    resetEraserInfo();
                }
                if (mLongPressListener != null) {
                    Log.d("SpenHwuiInView", "mLongPressListener.onLongPressed");
                    mLongPressListener.onLongPressed(motionEvent);
                }
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.cancelStroke();
                }
                Native_onLongPress(nativeCanvas, motionEvent, motionEvent.getToolType(0));
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // Tool type action 1 lets the smart scale detector handle the fling
            if (motionEvent != null
                    && (getToolTypeAction(motionEvent.getToolType(0)) == 1)
                    && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(motionEvent, motionEvent1, velocityX, velocityY);
                return true;
            } else {
                return false;
            }
        }
    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        @Override
        public void onUpdate() {
            if (nativeCanvas != 0) {
                onUpdateCanvas(null, false);
            }
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int direction) {
            if (mPageDragListener != null) {
                Log.v("SpenHwuiInView", "page drag: onRelease " +
                        ((direction == 0) ? "left" :
                                ((direction == 1) ? "right" : "none")));
                mPageDragListener.onRelease(direction);
            }
        }

        /**
         * Rotates the three page slots when a drag ends. Left makes the previous page current, the
         * current page next and the old next page previous; right does the reverse. The native
         * cache is told the direction and the page size refreshed before the frame is recomputed.
         * Direction 2 only reports. The skip flag is cleared at the end.
         */
        @Override
        public void onFinish(int direction, float animatePanY) {
            if (nativeCanvas != 0) {
                if (direction == 0) {
                    // move to prev page
                    if (mPrevPageDoc != null) {
                        SpenPageDoc tempPageDoc = mNextPageDoc;
                        mNextPageDoc = mPageDoc;
                        mPageDoc = mPrevPageDoc;
                        mPrevPageDoc = tempPageDoc;
                        Native_loadCachePageDoc(nativeCanvas, 0);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }
                    deltaZoomSizeChanged();
                    if (mPageDragListener != null) {
                        Log.v("SpenHwuiInView", "page drag: onFinish left");
                        mPageDragListener.onFinish(0);
                    }
                } else if (direction == 1) {
                    // move to next page
                    if (mNextPageDoc != null) {
                        SpenPageDoc tempPageDoc = mPrevPageDoc;
                        mPrevPageDoc = mPageDoc;
                        mPageDoc = mNextPageDoc;
                        mNextPageDoc = tempPageDoc;
                        Native_loadCachePageDoc(nativeCanvas, 1);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }
                    deltaZoomSizeChanged();
                    if (mPageDragListener != null) {
                        Log.v("SpenHwuiInView", "page drag: onFinish right");
                        mPageDragListener.onFinish(1);
                    }
                } else {
                    Log.v("SpenHwuiInView", "page drag: onFinish none");
                    if (mPageDragListener != null) {
                        mPageDragListener.onFinish(2);
                    }
                }

                onUpdateCanvas(null, false);
                mIsSkipTouch = false;
            }
        }

        /**
         * Sends the shadow bitmap on the first drag frame, then the drag state and rects; the
         * screen is refreshed here only when not actively dragging.
         */
        @Override
        public void onDrawAnimation(Rect onA, Rect onADest, Rect onB, Rect onBDest, Rect blank,
                                    int viewDirection, boolean dragging) {
            if (nativeCanvas != 0) {
                createShadowDragBitmap();

                Native_setDragState(nativeCanvas, viewDirection);
                Native_updateDragRects(nativeCanvas, new RectF(onA), new RectF(onADest),
                                               new RectF(onB), new RectF(onBDest), new RectF(blank));
                if (!dragging) {
                    Native_updateScreen(nativeCanvas);
                }
            }
        }

        /**
         * Resets the native drag state to 0 when the drag handler finishes.
         */
        @Override
        public void onFinished() {
            if (nativeCanvas != 0) {
                Log.d("SpenHwuiInView", "page drag: onFinished()");
                Native_setDragState(nativeCanvas, 0);
            }
        }
    }
}
