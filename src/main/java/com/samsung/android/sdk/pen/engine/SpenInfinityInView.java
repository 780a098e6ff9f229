/*
 * Drives a pen-drawing page view through a native canvas handle: Native_init creates the handle,
 * construct wires it to an HWUI functor, gesture detectors and helper views, and most calls then
 * forward to Native_ methods. Touch and hover input is shifted by the frame start point, then
 * passed through the active control, page drag, gesture detectors and recognizers before it
 * reaches the canvas. Private hooks such as onZoom, onSelectObject and onUpdateCanvas write zoom,
 * selection and redraw state back into fields. getVariableForOnUpdateCanvas turns those fields
 * into frame geometry for the scroll bar, note pad and controls. Call close before dropping the
 * view; once finalization runs, nativeCanvas is 0 and nearly every call is ignored.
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
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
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
import com.samsung.android.sdk.pen.engine.hyperlink.CustomLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import com.samsung.android.sdk.composer.util.Patterns;
import com.samsung.android.sdk.pen.engine.hyperlink.SpenTextSpan;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * In-view Class to provide  Spen function libraries.
 *
 * Page view that binds page documents to a native canvas handle (nativeCanvas) and manages
 * page-drag, stroke-frame, smart-scale, control and replay state on top of it. Almost every public
 * method returns early or reports failure while nativeCanvas is 0.
 *
 * View-side controller that forwards canvas operations to a native canvas addressed by
 * nativeCanvas. Almost every public method is a no-op while nativeCanvas is 0, so calls made
 * before the native canvas exists, or after it is gone, are ignored rather than failing.
 *
 * HWUI-based infinite canvas view. It wraps a native canvas handle and receives memory and
 * activity lifecycle callbacks.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {

    /**
     * Capture flags are bits that can be OR-ed together. CAPTURE_ALL is the OR of background
     * color, background image and all foreground bits: 268435456 + 16777216 + 273 = 285212945.
     * CAPTURE_FOREGROUND_ALL (273) is CAPTURE_IMAGE | CAPTURE_TEXTBOX | CAPTURE_STROKE, that is
     * 256 + 16 + 1. capturePage(float) sends CAPTURE_ALL to the native capture command, and
     * capturePage(float, int) maps a mode of 0 to the same value.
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
     * These give names to the command ids that Native_command accepts. The methods below pass the
     * bare numbers instead: setForceStretchView sends 1 (stretch), captureCurrentView sends 2
     * (crop) or 11 (capture with blank color), capturePage sends 9 or 6 (transparent),
     * constructDisplay sends 10 (text box display info 2), createShadowDragBitmap sends 12 and
     * drawPartOfNativeLayer sends 13 (crop rect).
     */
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
     * Direction values match the ones the page-drag code checks. setPageDocDrag and
     * OnPageDragListener.onFinish treat 0 as left and 1 as right. Value 2 is rejected when a new
     * page is added and is reported as "none" when a drag ends.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0F;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    /**
     * getReplayState returns one of these values. close, updateScreen, setPageDocDrag and the
     * double-tap handler treat any value other than 0 as a replay in progress, and they either
     * stop it or skip their own work.
     */
    public static final int REPLAY_STATE_PAUSED = 2;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_STOPPED = 0;
    /**
     * A stroke-frame container is tagged through its extra int data under this key. A value of 1
     * (TAKE) marks a container built by takeStrokeFrame that is not on the page yet. A value of 2
     * (RETAKE) marks one that is already on the page: the completion callback appends a TAKE
     * container once and then switches it to RETAKE, and cancelStrokeFrame makes only RETAKE
     * containers visible again.
     */
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final int STROKE_FRAME_TAKE = 1;
    private static final String TAG = "SpenInfinityInView";
    private static final boolean USE_NATIVE_HIGHLIGHT = false;
    /**
     * True only on builds whose Build.TYPE is "eng". It gates printTrace, which writes every touch
     * position as a trace section before the event is passed to the native canvas.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    /**
     * The SDK level is read once when the class loads. printTrace checks it before calling
     * android.os.Trace, which needs API 18.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    //Action Link
    private SpenActionLink mActionLink;
    /**
     * mActionLinkHandler and mActionLinkRunnable close the shown action link 3000 ms after
     * onActionLink creates it. The previous runnable is removed before a new one is posted, so
     * only the newest link's timer is pending.
     */
    private Handler mActionLinkHandler;
    private Runnable mActionLinkRunnable;
    /**
     * The single active selection control: image, stroke, container, text box, shape, line or a
     * multi-object list. setControl closes any existing control before it assigns a new one, and
     * BaseControlListener.onClosed sets this field back to null.
     */
    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation = null;
    private SpenNotePad mNotePad;
    private SpenSettingPenInfo mPenInfo;
    /**
     * Refreshed from SpenEngineUtil in onLayout. When it equals 0 or 8, onHoverHyperText swaps the
     * display width and height while it builds the screen rectangle that clips the link-preview
     * anchor.
     */
    private int mScreenOrientation;
    private SpenHapticSound mSpenHapticSound;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenStrokeFrame mStrokeFrame;
    /**
     * Delayed runnables reused by BaseControlListener.onVisibleUpdated. Posting one removes the
     * pending runnable of the opposite visibility, so only the latest show or hide request reaches
     * Native_inVisibleUpdate after its 20 ms delay.
     */
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    /**
     * onTouchLongPressSkip records the pointer track of the current pen or eraser gesture in
     * mTouchPath. onLongPress measures it with mTouchMeasure and ignores the long press once the
     * track is longer than MIN_STROKE_LENGTH.
     */
    private PathMeasure mTouchMeasure;
    private Path mTouchPath;
    /**
     * Native draw functor created from nativeCanvas in construct and handed to SpenHwuiHandler.
     * finalizeOnHwuiThread releases it together with nativeCanvas through
     * Native_finalizeOnHwuiThread, and both fields are set to 0 at the moment that release is
     * posted.
     */
    private long mNativeHwuiFunctor = 0L;
    //HWUI draw handler
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    /**
     * Set when onTrimMemory receives TRIM_MEMORY_COMPLETE and the native GL resources are dropped.
     * onActivityResumed calls Native_onResume for the owning activity only while this is true,
     * then clears it, so resources are restored once per trim.
     */
    private boolean mIsMemoryTrimed = false;
    private ContextMenu mContextMenu = null;
    /**
     * Page size in page units, taken from the current page doc by both setPageDoc overloads and by
     * a finished page drag. It is 0 when no page is set. Capture bitmaps, zoom pad layers, pan
     * limits and the double-tap target ratio all derive from it.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    //Screen size
    private int mScreenWidth = 0;
    /**
     * View size in pixels, set by onLayout, which ignores zero or unchanged sizes.
     * captureCurrentView throws while either value is still 0.
     */
    private int mScreenHeight = 0;
	// ROI
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    /**
     * Page size in screen pixels, equal to the bitmap size times the zoom ratio, also times the
     * stretch ratio when stretching, truncated to int. For example, 1080 x 3000 at ratio 0.5 gives
     * 540 x 1500.
     */
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    //Hand writing area size
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    //SDK context
    private Context mContext = null;
    //Sdk resources object
    private Resources mSdkResources = null;
    //currently displayed page doc
    private SpenPageDoc mPageDoc = null;
    /**
     * Neighbor pages used by page drag. OnPageDragListener.onFinish rotates these two and mPageDoc
     * when a drag lands on a neighbor, and setPageDocDrag replaces them.
     */
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    /**
     * One full-page ARGB bitmap per layer of the current page. startZoomPad allocates them and
     * stopZoomPad recycles and clears them. Only index 0 is filled from the native layer, by
     * startZoomPad and by a full crop request from the note pad.
     */
    private ArrayList<Bitmap> mZoomPadLayer = null;
    /**
     * The last value reported to the background color listener. The listener fires only when the
     * recomputed value differs: an opaque background color (alpha 255) or a background image makes
     * it true.
     */
    private boolean mMagicPenEnabled = true;
    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    //Post draw listener, called from UpdateCanvas
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    /**
     * Internal listener given to SpenStrokeFrame. It updates the page first and then forwards to
     * mUpdateStrokeFrameListener, which holds the caller's listener from takeStrokeFrame or
     * retakeStrokeFrame.
     */
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenActionLinkListener mActionLinkListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    /**
     * Objects in the current selection. onSelectObject replaces it with the list it receives, and
     * when the selection type is 0 and the new list equals this one, it leaves the current control
     * in place.
     */
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private ActionLinkSelectListener mActionLinkTouchListener = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    //Scroll Bar
    private SpenScrollBar mScroll = null;
    //Page Drag handler
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    /**
     * Enables hover pointer images. setToolTypeAction, the pen, eraser, remover, selection, shape
     * and text setters, and onHoverEvent change the pointer drawable only while this is true.
     */
    private boolean mIsToolTip = false;
    /**
     * 300 ms, the hover time onHoverHyperText waits, using a literal of the same value, before it
     * shows a link preview.
     */
    private final int HOVER_INTERVAL = 300;
    /**
     * -1 while no link hover is pending. Otherwise it holds the wall-clock time at which the
     * pointer first rested on a new link; onHoverHyperText compares it with
     * System.currentTimeMillis.
     */
    private long mHoverEnterTime = -1L;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    //Set while a temporary object is being drawn
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    /**
     * Duration in ms of the last complete touch pass, measured at the end of onTouchEvent and
     * reset on every ACTION_DOWN. onHoverEvent adds it to its 100 ms threshold when it decides
     * whether a hover-enter is stale.
     */
    private long mTouchProcessingTime = 0L;
    //Post draw parameters
    private float mDeltaX = 0.0F;
    private float mDeltaY = 0.0F;
    private float mRatio = 1.0F;
    /**
     * Pan limits computed by getVariableForOnUpdateCanvas. Each is clamped to at least 0, and
     * mMaxDeltaY is replaced by getMaxHeight() whenever that is positive.
     */
    private float mMaxDeltaX = 0.0F;
    private float mMaxDeltaY = 0.0F;
    /**
     * Fill paint that holds the blank color drawn around the page. setBlankColor changes it and
     * hands it to the page-drag handler again, and getBlankColor reads the color back from it.
     */
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    /**
     * Set by setControl and setActionLink. While it is true, onTouchControl forwards events to the
     * control instead of closing it on touch-up. It is cleared on the next ACTION_DOWN or pen-down
     * and after an ACTION_UP has been forwarded.
     */
    private boolean mIsControlSelect = false;
    /**
     * Id of the constructing thread. onUpdateCanvas calls invalidate when it runs on this thread
     * and postInvalidate otherwise.
     */
    private long mThreadId = 0L;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    /**
     * Frame type handed to the next take or retake. The completion callback stores 0 or 1 here, so
     * later frames reuse the user's last choice.
     */
    private int mStrokeFrameType = 1;
    private Toast mRemoverToastMessage = null;
    /**
     * Stretch state set by setForceStretchView. The ratios are the stretch size divided by the
     * page size, for example 2160 / 1080 = 2. They stay 1 when stretching is off or the page size
     * is 0.
     */
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0F;
    private float mStretchYRatio = 1.0F;
    /**
     * Stays true until createShadowDragBitmap has handed the page-turn shadow bitmap to the native
     * canvas once. A missing drawable or an allocation failure leaves it true, so the next drag
     * frame tries again.
     */
    private boolean mInitDragShadowBitmap = true;
    /**
     * Real display metrics filled by constructDisplay and sent to native command 10.
     * onTextCueButtonDown and onHoverHyperText read width, height and density from it, so it must
     * already be built.
     */
    private DisplayInfo mDisplayInfo = null;
    /**
     * Set by onStartDrawStroke and cleared by onEndDrawStroke, cancelStroke and the end of a
     * gesture in onTouchLongPressSkip. While it is set, setPenSettingInfo is ignored,
     * setToolTypeAction cancels the stroke, and touches drive haptics and auto recognition.
     */
    private boolean mIsStrokeDrawing = false;
    /**
     * Set on an eraser or remover touch-down. While it is set, setToolTypeAction and
     * setEraserSettingInfo are ignored; it is cleared at the end of the gesture, by a long press,
     * or by resetEraserInfo.
     */
    private boolean mIsEraserDrawing = false;
    /**
     * Base length of 15 pixels, rescaled to 15 x density in constructDisplay. A long press after a
     * pen or eraser track longer than this is ignored.
     */
    private float MIN_STROKE_LENGTH = 15.0F;
    /**
     * Read from a feature flag in the constructor and forced to true if reading fails. setControl
     * hands it to text box and shape controls.
     */
    private boolean mDisableDoubleTapTextSelection = true;
    /**
     * True for a touch whose tool action is 7. onSelectObject passes it to text and shape controls
     * as the show-soft-input setting, and closing a control on touch-up clears it.
     */
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    /**
     * True between startTemporaryStroke and stopTemporaryStroke. Page changes, page drags and
     * startZoomPad stop a running temporary stroke first.
     */
    private boolean mIsTemporaryStroking = false;
    /**
     * 600 ms, matching the literal delay with which onTouchRecognition schedules shape recognition
     * after a touch-up.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    /**
     * One-shot recognition timer. A new touch-down with action 8 and every setPageDoc(pageDoc,
     * isUpdate) cancel it and drop it, so a stale recognition task does not run on a new stroke or
     * page.
     */
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    //Auto-Recognition
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    /**
     * True between the auto-recognizer's onStartAnimation and onFinish callbacks. While it is
     * true, onTouchEvent marks each new touch-down as skipped, and stopAnimation can stop the
     * recognizer.
     */
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    /**
     * False while neighbor pages are being cached for a drag, and true when setPageDocDrag is
     * given no neighbors. setPageDocDrag(newPageDoc, direction) and onTouchPageDrag refuse to
     * start a drag until it is true.
     */
    private boolean mIsDrawingCachePageDocCompleted = false;
    /**
     * Created on the constructing thread, so the visibility runnables posted from onVisibleUpdated
     * run on that thread's looper.
     */
    private final Handler mTextUpdateHandler = new Handler();
    /**
     * Holds the view only through a weak reference. close removes its callbacks and drops it, and
     * onPageAnimationEnd posts through it only while it is still set.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);
    /**
     * Button state seen by the previous hover event. onHoverEvent swaps the pointer image only
     * when the state changes, not on every hover move.
     */
    private int mPrevHoverButtonState = 0;
    /**
     * Weak-reference handler that redraws and syncs the note pad after a page is set. Both
     * setPageDoc overloads post an empty message to it.
     */
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
	/**
	 * Handle returned by Native_init. A value of 0 means there is no native canvas, and almost
	 * every method then returns a default. finalizeOnHwuiThread sets it to 0 when it posts the
	 * native release.
	 */
	private long nativeCanvas = 0;

    /**
     * Reads the feature flag, creates the native handle and then runs construct. A handle of 0
     * makes construct throw through SpenError instead of building a half-wired view.
     */
    public SpenInfinityInView(Context context, View view) {
        mContext = context;
        try {
            // A PlatformException while reading the flag leaves double-tap text selection disabled
            // (true), which matches the default used in the catch block.
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context)
                    .getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // Must run before construct, because construct checks the handle first and the HWUI
        // functor and Native_construct both take it.
        nativeCanvas = Native_init();
        construct(view);
    }

    /**
     * Wires the native canvas to the view. The HWUI functor is created from the handle and given
     * to SpenHwuiHandler before Native_construct receives this object and the handler; a false
     * result there throws with the native error code. After that it builds the gesture, scroll,
     * drag, tooltip, note pad, haptic, animation and recognizer helpers, then registers memory and
     * lifecycle callbacks.
     */
    private void construct(View view) {
        Log.d(TAG, "nativeCanvas = " + nativeCanvas);
        if (nativeCanvas == 0L) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
        } else if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
        } else {
            try {
                PackageManager manager = mContext.getPackageManager();
                // Loads resources from the pen package. If the package is not found, mSdkResources
                // stays null, and getResourceString and getResourceDrawable then return null.
                mSdkResources = manager.getResourcesForApplication(Spen.getSpenPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mPenInfo = new SpenSettingPenInfo();
            mView = view;
            // The activity is searched through the ContextWrapper chain. Memory and lifecycle
            // callbacks are registered only when one is found.
            mActivity = getActivity();
            mThreadId = Thread.currentThread().getId();
            mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
            mHwuiHandler = new SpenHwuiHandler();
            mHwuiHandler.construct(mView, mNativeHwuiFunctor);
            // Native_construct receives this object and the HWUI handler. On failure the native
            // error code is thrown as an unchecked exception, so the constructor never returns a
            // view without a native canvas.
            if (!Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
            mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());
            // Needs nativeCanvas, because it pushes density and display info to the native side;
            // that is why it runs after Native_construct.
            constructDisplay();
            mScroll = new SpenScrollBar(mContext);
            mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);
            mBlackPaint = new Paint();
            mBlackPaint.setStyle(Paint.Style.FILL);
            // Initial blank color for the area outside the page. setBlankColor replaces it later
            // and sends it to the page-drag handler again.
            mBlackPaint.setColor(-15910321);
            mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
            mPageDragHandler.setPaint(mBlackPaint);
            mZoomPadLayer = new ArrayList<>();
            mToolTip = new SpenToolTip(mContext);
            mSelectObjectList = new ArrayList<>();
            mNotePad = new SpenNotePad(mContext, true);
            mNotePad.setActionListener(new OnNotePadActionListener());
            mRemoverToastMessage = new Toast(mContext);
            mSpenHapticSound = new SpenHapticSound(mContext);
            // Completion path: the page keeps the frame container, marks it RETAKE so later
            // completions do not append it again, and shows the child that matches the chosen
            // frame type. The page is redrawn before the caller's listener is told.
            mThisStrokeFrameListener = new SpenStrokeFrameListener() {
                @Override
                public void onCompleted(int frameType, SpenObjectContainer o) {
                    mStrokeFrame = null;
                    // A newly taken frame is added to the page; a retaken one is already there.
                    if (o.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
                        mPageDoc.appendObject(o);
                    }
                    o.setVisibility(true);
                    o.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                    // Frame type 0 shows child 0 and hides child 1, and type 1 does the reverse.
                    // Any other type leaves the children and mStrokeFrameType unchanged.
                    if (frameType == 0) {
                        o.getObject(0).setVisibility(true);
                        o.getObject(1).setVisibility(false);
                        mStrokeFrameType = frameType;
                    } else if (frameType == 1) {
                        o.getObject(1).setVisibility(true);
                        o.getObject(0).setVisibility(false);
                        mStrokeFrameType = frameType;
                    }
                    SpenInfinityInView.this.update();
                    if (mUpdateStrokeFrameListener != null) {
                        mUpdateStrokeFrameListener.onCompleted(frameType, o);
                    }
                }

                @Override
                public void onCanceled(int state, SpenObjectContainer o) {
                    mStrokeFrame = null;
                    // When bit 0 of the state is clear and a container came back, the container
                    // was hidden for the frame, so it is shown again and the page is redrawn.
                    if ((state & 1) == 0 && o != null) {
                        o.setVisibility(true);
                        SpenInfinityInView.this.update();
                    }
                    if (mUpdateStrokeFrameListener != null) {
                        mUpdateStrokeFrameListener.onCanceled(state, o);
                    }
                }
            };
            mTouchPath = new Path();
            mTouchMeasure = new PathMeasure();
            mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());
            mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
            mMorphingAnimationHandler = new SpenMorphingAnimationHandler(mContext, new OnMorphingAnimation());
            // Morphing callbacks from the auto-recognizer. Start redraws and begins a temporary
            // stroke, updates draw the recognized objects at full alpha 255, and finish redraws,
            // ends the temporary stroke and cancels the pen stroke. mIsMorphing brackets the whole
            // sequence.
            mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
                @Override
                public void onStartAnimation() {
                    SpenInfinityInView.this.update();
                    SpenInfinityInView.this.startTemporaryStroke();
                    mIsMorphing = true;
                }

                @Override
                public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                    SpenInfinityInView.this.drawTemporaryObject(recognizedObject, new ArrayList<>(), 255);
                }

                @Override
                public void onFinish() {
                    SpenInfinityInView.this.update();
                    SpenInfinityInView.this.stopTemporaryStroke();
                    SpenInfinityInView.this.cancelStroke();
                    mIsMorphing = false;
                }

                @Override
                public boolean onRecognized(int count) {
                    // Returns true only when no outer listener handles the result.
                    if (mAutoReconitionListener != null) {
                        mAutoReconitionListener.onRecognized(count);
                        return false;
                    }
                    return true;
                }
            };
            // Registration happens only when an Activity was found. close unregisters both
            // callbacks under the same condition.
            if (mActivity != null) {
                mActivity.registerComponentCallbacks(this);
                mActivity.getApplication().registerActivityLifecycleCallbacks(this);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Reads the real display metrics and pushes density and size to the native canvas through
     * Native_setDensity and command 10. It also builds the smart-scale detector the first time.
     * When the window manager or display is missing, it only logs, and mDisplayInfo may stay null.
     */
    private void constructDisplay() {
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (wm != null) {
            display = wm.getDefaultDisplay();
        } else {
            Log.e(TAG, "Fail to get window manager");
        }

        DisplayMetrics dm;
        if (display != null) {
            if (mDisplayInfo == null) {
                mDisplayInfo = new DisplayInfo();
            }

            dm = new DisplayMetrics();
            // getRealMetrics reports the full physical display size, including system bars, not
            // just the app window.
            display.getRealMetrics(dm);

            // Scales the minimum stroke length to pixels. For example, 15 at density 3.0 gives 45
            // px. It is recomputed from the base value on each call.
            MIN_STROKE_LENGTH = 15.0F * dm.density;
            mDisplayInfo.width = dm.widthPixels;
            mDisplayInfo.height = dm.heightPixels;
            mDisplayInfo.density = dm.density;
            // Density goes to the native canvas before the display info command, and both are sent
            // again on every layout change that calls this method.
            Native_setDensity(nativeCanvas, dm.density);
            ArrayList<Object> args = new ArrayList<>();
            args.add(mDisplayInfo);
            Native_command(nativeCanvas, 10, args, 0);

            // The detector is created once with the density dpi of the first call; later calls
            // keep it even if density changes.
            if (mSmartScaleGestureDetector == null) {
                mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, dm.densityDpi);
                mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
            }

        } else {
            Log.e(TAG, "Fail to get display");
        }
    }

    /**
     * Reports false in every case; the surface is not used.
     */
    @Override
    public boolean surfaceCreated(Surface surface) {
        if (nativeCanvas == 0L) {
        }
        return false;
    }

    /**
     * Holds the view only through a weak reference, so a queued message does not keep a closed
     * view alive. Any message triggers onUpdateCanvas without a rectangle.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;
        UpdateHandler(SpenInfinityInView view) {
            super();
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // update canvas
            SpenInfinityInView spenInfinityInView = mSpenInfinityView.get();
            if (spenInfinityInView != null) {
                spenInfinityInView.onUpdateCanvas(null, false);
            }
        }
    }

    /**
     * Display size and density handed to the native side as the single argument of command 10.
     */
    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * Used after a page is set with an update request. The redraw and note pad sync run later on
     * the handler's looper, after setPageDoc has returned.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        SetPageDocHandler(SpenInfinityInView view) {
            mSpenInfinityView = new WeakReference<>(view);
        }

        /**
         * A collected view makes the message a no-op; otherwise it redraws and then syncs the note
         * pad with the new pan and zoom.
         */
        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if (SpenInfinityView != null) {
                Log.d("SpenInfinityInView", "SetPageDocHandler");
                SpenInfinityView.onUpdateCanvas(null, false);
                SpenInfinityView.updateNotepad();
            }
        }
    }

    /**
     * The zoom animation calls setZoom for each step. Completion recomputes frame geometry and
     * scroll limits once and then notifies the caller.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }
    }

    /**
     * Registered by setPenDetachmentListener for the pen insert action. The "penInsert" extra
     * defaults to false when it is absent, and the result is forwarded to the detachment listener.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPenInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + isPenInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isPenInsert);
            }
        }
    }

    /**
     * SpenActionLink's Listener.
     */
    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int type) {
            // Passes the type the user chose in the action link menu to the native canvas.
            Native_onActionLinkSelected(nativeCanvas, type);
        }
    }

    /**
     * Stretch settings handed to the native side as the single argument of command 1.
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    @Override
    public void surfaceDestroyed() {
        if (nativeCanvas == 0) {
            return;
        }

    }

    @Override
    public boolean surfaceChanged(Surface surface, int width, int height) {
        if (nativeCanvas == 0) {
            return false;
        }
        return false;
    }

    /**
     * Closes the SpenInfinityInView.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
    	Log.d("SpenInfinityInView", " close()");
        // mContext is set to null at the end of close, so a second call returns here. Teardown
        // runs in order: receivers and callbacks, control, replay, handlers, helper views and
        // animations, listeners, note pad, native finalization.
        if (mContext == null) {
            return;
        }

        if (mContext != null && mDetachReceiver != null) {
        	mContext.unregisterReceiver(mDetachReceiver);
        	mDetachReceiver = null;
        }

        if(mActivity != null) {
        	mActivity.unregisterComponentCallbacks(this);
        	mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        // Runs first, while nativeCanvas is still valid, because closeControl does nothing once
        // the handle is 0.
        closeControl();

        // A running replay is stopped while the native handle can still accept the call.
        if (nativeCanvas != 0 && getReplayState() != 0) {
            stopReplay();
        }

        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(null);
            mUpdateHandler = null;
        }

        if (mSelectObjectList != null) {
            if (!mSelectObjectList.isEmpty()) {
                mSelectObjectList.clear();
            }
            mSelectObjectList = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }

        // The scroll bar is detached from the parent it was added to in setParent before it is
        // closed.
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

        // stopZoomPad recycles the pad layer bitmaps and needs nativeCanvas non-zero; it runs
        // before the pad itself is closed.
        if (mNotePad != null) {
            stopZoomPad();
            mNotePad.close();
            mNotePad = null;
        }

        // Drops references to the context, resources, control and all three pages. From here on,
        // close returns at its first check.
        mContext = null;
        mSdkResources = null;
        mControl = null;
        mContextMenu = null;
        mPageDoc = null;
        mPrevPageDoc = null;
        mNextPageDoc = null;
        mParentLayout = null;

        if(mSpenHapticSound != null){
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

        // If the view is already detached, the native canvas is released now. Otherwise mView
        // becomes null and onDetachedFromWindow performs the release when detachment happens.
        if (mView != null) {
            if(!mView.isAttachedToWindow()){
                finalizeOnHwuiThread();
            }
            mView = null;
        }
    }

    /**
     * Zeroes both handles right after posting their release, so every later call sees nativeCanvas
     * == 0 and returns early while the native teardown is still waiting on the main looper. A
     * second call finds 0 and does nothing.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenInfinityInView", "finalizeOnHwuiThread() - Start");

        if (nativeCanvas == 0 || mNativeHwuiFunctor == 0) {
            return;
        }

        postFinalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
        nativeCanvas = 0;
        mNativeHwuiFunctor = 0;
    }

    /**
     * The handles are passed in as copies because the fields are zeroed right after posting. The
     * runnable releases the native canvas and functor on the main looper, then closes the HWUI
     * handler. The result is Handler.post's success flag.
     */
    private boolean postFinalizeOnHwuiThread(final long nativeCanvas, final long functor) {
        Log.d("SpenInfinityInView", "postFinalizeOnHwuiThread() start");
        Handler handler = new Handler(Looper.getMainLooper());
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Native_finalizeOnHwuiThread(nativeCanvas, functor);
                if (mHwuiHandler != null) {
                    mHwuiHandler.close();
                    mHwuiHandler = null;
                }
            }
        });
    }

    /**
     * Pen sound is registered while the window has focus and unregistered when it loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - Start");

        if (hasWindowFocus) {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : true");

            if(mSpenHapticSound != null){
                mSpenHapticSound.registerPensoundSolution();
            }
        }
        else {
            Log.d("SpenInfinityInView", "onWindowFocusChanged() - hasWindowFocus : false");

            if(mSpenHapticSound != null){
                mSpenHapticSound.unregisterPensoundSolution();
            }
        }
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - End");
    }


    @Override
    public void onVisibilityChanged(View view, int visibility) {
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    @SuppressLint("DrawAllocation")
    @Override
    public synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        if (nativeCanvas == 0) {
            return;
        }

        int width = r - l;
        int height = b - t;

        // A zero-sized layout, such as one during a hidden state, keeps the last valid size
        // instead of passing 0 to the native canvas.
        if (width == 0 || height == 0) {
            return;
        }

        if (width == mScreenWidth && height == mScreenHeight) {
            return;
        }

        Log.d("SpenInfinityInView", "onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ")");

        mScreenWidth = width;
        mScreenHeight = height;

        if (mContext != null) {
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
            constructDisplay();
        }

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
           mPageDragHandler.finish(true);
        }

        // Sent last, after the display info, scroll bar and page-drag state have been updated.
        Native_setScreenSize(nativeCanvas, width, height);
    }


    /**
     * Reallocates the native per-layer bitmaps for a neighbor page only when its width, height or
     * layer count differs from the neighbor already held. setPageDocDrag calls this before it
     * replaces mPrevPageDoc and mNextPageDoc, so the comparison is with the old neighbors. A null
     * page leaves that side's bitmaps untouched.
     */
    private void createBitmap(SpenPageDoc prevPage, SpenPageDoc nextPage) {
        if (nativeCanvas == 0) {
            return;
        }

        int index = 0;
        int layerCount = 0;
        int width  = 0;
        int height = 0;
        if (prevPage != null) {
            width  = prevPage.getWidth();
            height = prevPage.getHeight();
            layerCount = prevPage.getLayerCount();

            // Any difference, or no previous neighbor, drops all previous-page bitmaps and creates
            // one per layer id.
            if(mPrevPageDoc == null || mPrevPageDoc.getWidth() != width ||
                    mPrevPageDoc.getHeight() != height || mPrevPageDoc.getLayerCount() != layerCount) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                for (index = 0; index < layerCount; index++) {
                    Native_setPrevCanvasBitmap(nativeCanvas,
                            prevPage.getLayerIdByIndex(index), width, height);
                }
            }
        }
        if (nextPage != null) {
            width  = nextPage.getWidth();
            height = nextPage.getHeight();
            layerCount = nextPage.getLayerCount();

            if(mNextPageDoc == null || mNextPageDoc.getWidth() != width ||
                    mNextPageDoc.getHeight() != height || mNextPageDoc.getLayerCount() != layerCount) {
                Native_removeNextCanvasBitmap(nativeCanvas);
                for (index = 0; index < layerCount; index++) {
                    Native_setNextCanvasBitmap(nativeCanvas,
                            nextPage.getLayerIdByIndex(index), width, height);
                }
            }
        }
    }


    private void updateDottedLine() {
        if (mDottedLineEnable && nativeCanvas != 0) {
            Native_updateDottedLine(nativeCanvas);
        }
    }

    /**
     * Sends every highlight entry to the native canvas again by its index after a zoom or pan. For
     * each one it also works out a screen rectangle: the pan is subtracted, the result is scaled
     * by the ratio and clipped to the frame, then offset by the frame start and clipped to the
     * view.
     */
    private void updateHighlight() {
        if (mHighlightInfoList != null && nativeCanvas != 0) {
            int size = mHighlightInfoList.size();
            RectF rect = new RectF();
            for (int index = 0; index < size; index++) {
                SpenHighlightInfo info = mHighlightInfoList.get(index);

                rect.left   = (info.rect.left   - mDeltaX) * mRatio;
                rect.top    = (info.rect.top    - mDeltaY) * mRatio;
                rect.right  = (info.rect.right  - mDeltaX) * mRatio;
                rect.bottom = (info.rect.bottom - mDeltaY) * mRatio;
                rect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                rect.offset(mScreenStartX, mScreenStartY);
                rect.intersect(0, 0, mScreenWidth, mScreenHeight);

                Native_updateHighLight(nativeCanvas, index, info.rect, info.size, info.color);
            }
        }
    }

    /**
     * Walks the context chain through getBaseContext until it finds an Activity. It returns null
     * when the chain ends at a context that is not a wrapper.
     */
    private Activity getActivity() {
    	Context context = mContext;

    	while (context instanceof ContextWrapper) {
    		if (context instanceof Activity) {
    			Log.d("SpenInfinityInView", "getActivity - Activity found");
    			return (Activity)context;
    		}
    		context = ((ContextWrapper)context).getBaseContext();
    	}

    	Log.d("SpenInfinityInView", "getActivity - Activity NOT found");
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        Log.d("SpenInfinityInView", " onAttachedToWindow() nativeCanvas=" + nativeCanvas);
    }

    @Override
    public void onDetachedFromWindow() {
        Log.d("SpenInfinityInView", " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
        if (mView == null) {
            finalizeOnHwuiThread();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    /**
     * Reacts only to the activity found at construction, and only after a full trim, so GL
     * resources are rebuilt once.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mActivity && mIsMemoryTrimed && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onResume. Restore GL resources");
            Native_onResume(nativeCanvas);
            mIsMemoryTrimed = false;
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
    
    /**
     * Only TRIM_MEMORY_COMPLETE releases native GL resources; lower trim levels are ignored.
     */
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_COMPLETE && nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativeCanvas);
            mIsMemoryTrimed = true;
        }
    }
      
    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onLowMemory() {}

    /**
     * Posts the end of a page animation to the update handler. The runnable checks nativeCanvas
     * again because close may have run before it executes. It then notifies the effect listener,
     * stops the native animation, syncs the note pad and redraws.
     */
    private void onPageAnimationEnd() {
        if (nativeCanvas != 0 && mView != null) {
            if (mUpdateHandler != null) {
                mUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
       	    	 		if (nativeCanvas == 0) {
       	    	 			Log.w("SpenInfinityInView", "in animation mUpdateHandler.post() nativeCanvas == 0");
       	    	 		}else {
       	    	 			if (mPageEffectListener != null) {
       	    	 				mPageEffectListener.onFinish();
       	    	 			}
       	    	 			Native_onPageAnimationStop(nativeCanvas);
       	    	 			updateNotepad();
       	    	 			Native_updateScreen(nativeCanvas);
           	    	 		Log.i("SpenInfinityInView", "animation onFinish page turn call");
                    	}   
                    }
                });
                
            }
        }
    }

    /**
     * Chooses how to redraw. A native page animation draws itself. A non-tap page drag draws its
     * animation frame. An image animation draws and returns without invalidating the view.
     * Otherwise the screen is refreshed and the scroll bar repainted. Without a page, the screen
     * is refreshed directly. The view is then invalidated in a way that suits the current thread.
     */
    private void onUpdateCanvas(RectF rect, boolean isBgSet) {
        if (nativeCanvas != 0 && mView != null) {
            if (mPageDoc != null) {
                if (Native_isWorkingAnimation(nativeCanvas)) {                                     
                	Log.i("SpenInfinityInView", "thread animation running...");                	
                } else if (mPageDragHandler != null && mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                    mPageDragHandler.drawAnimation(null);
                } else if (mImageAnimation != null && mImageAnimation.isWorking()) {
                    mImageAnimation.drawAnimation();
                    return;
                } else {
                    Native_updateScreen(nativeCanvas);
                    if(mScroll != null && mScroll.isScroll()){
                        mScroll.invalidate();
                    }
                }
            } else {
                Native_updateScreen(nativeCanvas);
            }
            
                // invalidate is legal only on the constructing thread; any other thread must use
                // postInvalidate.
                if (mThreadId == Thread.currentThread().getId() && mView != null) {
                	mView.invalidate();        		
            } else {
                mView.postInvalidate();
            }            
        }
    }

    /**
     * Stores the stretch size and derives per-axis ratios from the current page size. For example,
     * stretching a 1080 x 1500 page to 2160 x 1500 gives ratios 2 and 1. It sends the settings as
     * command 1, then recomputes frame geometry. It returns false only when there is no native
     * canvas.
     */
    @Override
    public boolean setForceStretchView(boolean isStretch, int viewWidth, int viewHeight) {
        if (nativeCanvas == 0) {
            return false;
        }

        StretchInfo info = new StretchInfo();
        mIsStretch = isStretch;
        info.isStretch = isStretch;
        mStretchWidth = viewWidth;
        info.stretchWidth = viewWidth;
        mStretchHeight = viewHeight;
        info.stretchHeight = viewHeight;
        mStretchXRatio = 1;
        mStretchYRatio = 1;
        // Ratios stay 1 when stretching is off, and also for any axis whose page size is still 0,
        // which avoids a division by zero.
        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                mStretchXRatio = (float)mStretchWidth / (float)mBitmapWidth;
            }
            if (mBitmapHeight > 0) {
                mStretchYRatio = (float)mStretchHeight / (float)mBitmapHeight;
            }
        }
        ArrayList<Object> arg = new ArrayList<Object>();
        arg.add(info);
        Native_command(nativeCanvas, 1, arg, arg.size());
        deltaZoomSizeChanged();
        return true;
    }

    /**
     * Derives pan limits and frame geometry from page size, view size, zoom and stretch. For a
     * 1080 x 3000 page in a 1080 x 1920 view at ratio 1: max pan is (0, 1080), the frame is 1080 x
     * 1920 and the start x is 0. At ratio 0.5, max pan x goes to 0, the frame is 540 x 1500 and
     * the start x is 270.
     */
    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas != 0) {
            // Set MaxDeltaX, MaxDeltaY

            if (mIsStretch) { //CanvasStretch
                // While stretching, the limit is the stretch width minus the view width in page
                // units, converted back by the stretch ratio.
                mMaxDeltaX = (float) (((float) mStretchWidth) -
                        (mScreenWidth / mRatio)) / mStretchXRatio;
            } else {
                mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
            }
            if (mMaxDeltaX < 0)
                mMaxDeltaX = 0;
            if (mDeltaX > mMaxDeltaX)
                mDeltaX = mMaxDeltaX;

            // A positive native max height overrides the computed vertical limit.
            if(getMaxHeight() > 0) {
                mMaxDeltaY = getMaxHeight();
            } else {
                if (mIsStretch) { //CanvasStretch
                    mMaxDeltaY = (float)(((float)mStretchHeight) - (mScreenHeight/mRatio)) / mStretchYRatio;
                } else {
                    mMaxDeltaY = mBitmapHeight - mScreenHeight/mRatio;
                }
            }

            if(mMaxDeltaY < 0)
                mMaxDeltaY = 0;
            if(mDeltaY > mMaxDeltaY)
                mDeltaY = mMaxDeltaY;

            if (mIsStretch) { //CanvasStretch
                mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
                mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
            } else {
                mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
                mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
            }
            // The frame is the smaller of scaled page and view on each axis, so a zoomed-in page
            // fills the view and a zoomed-out one is centered.
            mRtoBmpItstScrWidth  = (mRatioBitmapWidth < mScreenWidth) ? mRatioBitmapWidth : mScreenWidth;
            mRtoBmpItstScrHeight = (mRatioBitmapHeight < mScreenHeight) ? mRatioBitmapHeight : mScreenHeight;
            mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);

            // The vertical start is recomputed only while the note pad exists and is off. While
            // the pad is on, its own callbacks move mScreenStartY through onMoveCanvas and
            // onSizeChanged.
            if (mNotePad == null || mNotePad.isEnabled()) {
                return;
            }
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    /**
     * Recomputes geometry and pushes it to the smart-scale detector, scroll bar and haptics. It
     * must run after any change to zoom, pan, page size, stretch or max height, so that their
     * limits match the native canvas.
     */
    private void deltaZoomSizeChanged() {
        getVariableForOnUpdateCanvas();
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            if (getMaxHeight() > 0) {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, getMaxHeight());
            } else {
                mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
            }
        }
        if (mScroll != null) {
            // The vertical scroll range is the max pan minus the frame height in page units. For
            // example, 1080 - 1920 / 1 = -840.
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY - (mRtoBmpItstScrHeight / mRatio), mRatioBitmapWidth, mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d("SpenInfinityInView", "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio
                + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY
                + ", ScreenWidth : " + mRtoBmpItstScrWidth + ", ScreenHeight : "+ mRtoBmpItstScrHeight);
    }

    /**
     * Receives the native pan and zoom and copies them into the mirror fields. It then updates the
     * dotted line, highlights, geometry, page drag and image animation, notifies the zoom
     * listener, and refits the active control so it follows the page.
     */
    private void onZoom(float dx, float dy, float r) {
        if (nativeCanvas == 0) {
            return;
        }
        mDeltaX = dx;
        mDeltaY = dy;
        mRatio = r;

        updateDottedLine();
        updateHighlight();

        deltaZoomSizeChanged();

        if (mPageDragHandler != null) {
            mPageDragHandler.setPanY(mDeltaY);
        }

        if (mImageAnimation != null) {
            mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY, mDeltaX, mDeltaY, mRatio);
        }

        if (mZoomListener != null) {
            mZoomListener.onZoom(dx, dy, r);
        }

        // Text box and shape controls refit their internal layout before the generic zoom call.
        if (mControl != null) {
            if (mControl instanceof SpenControlTextBox) {
                ((SpenControlTextBox)mControl).fitInternal(false);
            } else if (mControl instanceof SpenControlShape) {
                ((SpenControlShape)mControl).fitInternal(false);
            }
            mControl.onZoom();
        }
    }

    /**
     * Reports a picked color. When a text control covers the point, its pixel is alpha-blended
     * over the canvas color, so the reported color matches what is on screen.
     */
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d("SpenInfinityInView", "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                int pixel = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                // Example: a control pixel with alpha 128 and red 200 over a picked red of 100
                // gives ratio 0.502 and red 200 x 0.502 + 100 x 0.498, about 150. A fully
                // transparent control pixel (0) leaves the color unchanged.
                if (pixel != 0) {
                    // Blend the control's pixel over the picked color
                    float ratio = Color.alpha(pixel) / 255.0f;
                    float iRatio = 1.0f - ratio;
                    color = Color.argb(255,
                            (int)(Color.red(pixel) * ratio + Color.red(color) * iRatio),
                            (int)(Color.green(pixel) * ratio + Color.green(color) * iRatio),
                            (int)(Color.blue(pixel) * ratio + Color.blue(color) * iRatio)
                    );
                }
            }
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    /**
     * Single-layer replay progress goes only to the plain replay listener.
     */
    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }
    /**
     * Layered replay progress also goes to the plain listener, without the layer id, so both
     * listener kinds can follow it.
     */
    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    /**
     * Replay completion is reported to both replay listeners.
     */
    private void onCompleted() {
        Log.d("SpenInfinityInView" , "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }

    /**
     * Builds a control for a new selection. It returns false when nothing was created, and true
     * when a control was set or the control listener vetoed creation. For each object it computes
     * a screen rectangle from the current pan and zoom. Several objects get a list control; one
     * object gets a control chosen by its type.
     */
    private boolean onSelectObject(ArrayList<SpenObjectBase> selList, int toolType, int type, float x, float y, int targetPointer) {
        // Selection type 0 with the same objects as the current selection keeps the existing
        // control.
        if (mControl != null && type == 0) {
            if (selList.equals(mSelectObjectList)) {
                return false;
            }
        }

        // A control that has touch disabled blocks replacement; otherwise the old control is
        // closed first.
        if (mControl != null) {
            if (mControl.isTouchEnabled() == false) {
                return false;
            }
            closeControl();
        }

        // mSelectObjectList may be null here after an earlier null selList.
        if (mSelectObjectList != null && !mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<>();
        }

        // The caller's list is stored as the current selection even when it turns out to be null
        // or empty below.
        mSelectObjectList = selList;
        if (selList == null) {
            Log.d("SpenInfinityInView", "onSelectObject ObjectList is nulll");
            return false;
        }
        if (selList.size() == 0) {
            Log.d("SpenInfinityInView", "onSelectObject : selected list size is zero.");
            return false;
        }


        ArrayList<Rect> relativeObjectRectList = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> menu = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> style = new ArrayList<Integer>();
        PointF point = new PointF(x, y);
        RectF tempRelativeRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);
        Rect relativeRect;
        SpenObjectBase object;

        // print selList
        Log.d("SpenInfinityInView", "onSelectObject : objectList.size() =" + selList.size());
        // A null element aborts the whole selection with false.
        for (int index = 0; index < selList.size(); index++) {
            object = selList.get(index);
            if (object == null) {
                Log.d("SpenInfinityInView", "onSelectObject : object is null.");
                return false;
            }
            relativeRect = new Rect();
            // Object bounds are converted to screen coordinates with the current pan and zoom,
            // rounded, and joined into boundaryRect.
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    object.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);
            relativeObjectRectList.add(relativeRect);
            boundaryRect.union(relativeRect);
        }
        Log.d("SpenInfinityInView", "onSelectObject : boundaryRect finished");
        // One style slot, defaulting to 0. The control listener may change it before it is applied
        // to the control.
        style.add(0);

        /*
         * If new control is multiple select
         * if(selList.size() > 1)
         * Else
         * Switch(objectType)
         * case STROKE : create stroke control
         * case IMAGE : create image control
         * case TEXTBOX : create textBox control
         * case CONTAINER : create container control
         * case SHAPE : create shape control
         * case LINE : create line control
         */
        if (selList.size() > 1) {
            // For several objects the listener can veto; a veto returns true without creating a
            // control.
            if (mControlListener != null) {
                if (!mControlListener.onCreated(selList, relativeObjectRectList, menu, style, type, point)) {
                    // Stop to create new control
                    return true;
                }
            }

            /*
             * When getSpenObjectList does not select
             * selectObject on here.
             */
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(selList);
                } catch (IllegalArgumentException e) {
                    Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            // Objects are selected in the page doc only when nothing is selected yet. An object
            // outside the current layer, or a page that is not loaded, returns false.
            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(style.get(0));
            control.setContextMenu(menu);
            control.setObject(selList);
            control.setDrawHighlight(true);

            setControl(control);
            return true;
        }

        // A single object also has to be selected in the page doc if nothing is selected, under
        // the same failure rules as the multi-object case.
        object = selList.get(0);
        SpenControlBase control = null;

        /*
         * When getSpenObjectList does not select
         * selectObject on here.
         */
        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e("SpenInfinityInView", "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e("SpenInfinityInView", "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        // Type codes, as the log tags show: 1 stroke, 2 text box, 3 image, 4 container, 7 shape, 8
        // line. Any other type leaves control null, so after the listener runs the method returns
        // false.
        switch (object.getType()) {
            case 3:
                Log.d("SpenInfinityInView", "TYPE_IMAGE");
                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage)control).setObject((SpenObjectImage) object);
                break;
            case 1:
                Log.d("SpenInfinityInView", "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke)control).setObject((SpenObjectStroke) object);
                control.setDrawHighlight(true);
                break;
            case 4:
                Log.d("SpenInfinityInView", "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer)control).setObject((SpenObjectContainer) object);
                break;
            case 2:
                Log.d("SpenInfinityInView", "TYPE_TEXT_BOX");

                // A text box is read-only when any of tool types 1 to 4 is set to action 6, or
                // when the selection type is 2.
                boolean isTextBoxEditable = true;
                if (getToolTypeAction(1) == 6 ||
                        getToolTypeAction(2) == 6 ||
                        getToolTypeAction(3) == 6 ||
                        getToolTypeAction(4) == 6) {
                    isTextBoxEditable = false;
                }

                // Selection type 2 always yields a read-only text box.
                if (type == 2) {
                    isTextBoxEditable = false;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }

                // Current text settings are applied to the object before the control is built,
                // creating default settings when none were stored.
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox)control).setObject((SpenObjectTextBox) object);

                // Soft input is only enabled for an editable text box selected with press type 0
                if (type == 0) {
                    if (isTextBoxEditable) {
                        ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                    }
                }

                ((SpenControlTextBox)control).setEditable(isTextBoxEditable);
                break;
            case 7:
                Log.d("SpenInfinityInView", "TYPE_SHAPE");

                // A shape becomes editable only for selection type 1 while one of tool types 1 to
                // 3 is set to action 7.
                boolean isShapeEditable = false;
                if (getToolTypeAction(1) == 7 ||
                        getToolTypeAction(2) == 7 ||
                        getToolTypeAction(3) == 7) {

                    //prevent to generate editable on dragging out screen
                    if (type == 1) {
                        isShapeEditable = true;
                    }
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }

                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);

                if (isShapeEditable) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }

                ((SpenControlShape) control).setEditable(isShapeEditable);
                break;
            case 8:
                Log.d("SpenInfinityInView", "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine)control).setObject((SpenObjectLine)object);
                break;
        }

        // For a single object, the listener sees the selection after the control is built; a veto
        // returns true and discards the control.
        if (mControlListener != null) {
            if (!mControlListener.onCreated(selList, relativeObjectRectList, menu, style, type, point)) {
                // Stop to create new control
                return true;
            }
        }

        // The control receives the style and menu the listener may have edited and takes focus
        // before setControl adds it to the layout.
        if (control != null) {
            control.setStyle(style.get(0));
            control.setContextMenu(menu);
            control.setFocusable(true);
            control.requestFocus();

            // When the control gains focus, forward a DPAD_RIGHT key event to it
            control.setNextFocusDownId(240784);
            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View arg0, boolean arg1) {
                    if (arg1 && mControl != null) {
                        mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                    }
                }

            });

            setControl(control);
            return true;
        } else {
            return false;
        }

    }



    /**
     * Reports a tapped hypertext. A shape (type 7) is wrapped in a temporary text box that copies
     * its text, spans and paragraphs, because the listener only accepts text boxes. Other object
     * types are ignored.
     */
    private void onHyperText(String text, int style, int runtimeHandle) {
        if (mHyperTextListener != null && mPageDoc != null) {
            SpenObjectBase spenObject = mPageDoc.getObjectByRuntimeHandle(runtimeHandle);
            if (spenObject.getType() == 2) {
                mHyperTextListener.onSelected(text, style, (SpenObjectTextBox)spenObject);
            } else if (spenObject.getType() == 7) {
                SpenObjectTextBox objectTextBox = new SpenObjectTextBox(false);
                objectTextBox.setText(((SpenObjectShape)spenObject).getText());
                objectTextBox.setTextSpan(((SpenObjectShape)spenObject).getTextSpan());
                objectTextBox.setTextParagraph(((SpenObjectShape)spenObject).getTextParagraph());
                mHyperTextListener.onSelected(text, style, objectTextBox);
            }
        }
    }

    /**
     * Dismisses any shown link preview, clears the pending hover and restores the normal pointer
     * icon.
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
	 * Shows a link preview for the hypertext span under a hovering pointer. On a hover move it
	 * converts the point to page coordinates and finds the top text box. It skips boxes that
	 * cannot be selected, are invisible, are being edited or are empty, then finds the hovered
	 * character and its type-3 span. It returns true while a new link is pending or being shown.
	 */
	private boolean onHoverHyperText(MotionEvent event) {
		boolean ret = false;

		if (event != null && nativeCanvas != 0 &&
				mPageDoc != null && mPageDoc.isValid() && mView != null && mHoverPointer != null && mParentLayout != null) {
			int action = event.getActionMasked();

			// Hover exit always cancels a pending or shown preview.
			if (action == MotionEvent.ACTION_HOVER_EXIT) {
				resetVariableForHoverHyperText();
				return ret;
			}

			// When the platform has link preview turned off for this tool, nothing else runs.
			if (SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0)) == false) {
				return ret;
			}

			if (action == MotionEvent.ACTION_HOVER_MOVE) {
				// Shifts the caller's event into frame coordinates; the event stays shifted after
				// this method returns.
				event.offsetLocation(-mScreenStartX, -mScreenStartY);

				RectF tempRect = new RectF(0, 0, event.getX(), event.getY());
				SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
				PointF point = new PointF(tempRect.right, tempRect.bottom);

				SpenObjectTextBox objectText = null;
				if (mPageDoc != null) {
					// Filter 2 matches text boxes, the type code used elsewhere in this class.
					objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
				}

				if (objectText == null || !objectText.isSelectable() || !objectText.isVisible()) {
					resetVariableForHoverHyperText();
					return ret;
				}

				// A text box being edited in the active control handles its own hover, so no
				// preview is shown.
				if (mControl != null && mControl instanceof SpenTextBoxInterface &&
						mControl.getObjectBase().equals(objectText) &&
						((SpenTextBoxInterface) mControl).isEditable()) {
					resetVariableForHoverHyperText();
					return ret;
				}

				if (objectText.getText() == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				int textLength = objectText.getText().length();
				if (textLength <= 0) {
					resetVariableForHoverHyperText();
					return ret;
				}

				PointF inPoint = new PointF(point.x, point.y);
				float rotate = objectText.getRotation();

				RectF drawRect = objectText.getDrawnRect();
				RectF objectRect = objectText.getRect();

				// A rotated box is handled by turning the point by minus the rotation around the
				// drawn center. For 90 degrees, rad is 270 degrees, cos 0 and sin -1, so an offset
				// of (10, 0) becomes (0, -10).
				if (rotate != 0) {
					double rad = 360f - rotate;
					rad = rad / 180f * Math.PI;

					double cosq = Math.cos(rad);
					double sinq = Math.sin(rad);

					double sx = inPoint.x - drawRect.centerX();
					double sy = inPoint.y - drawRect.centerY();

					inPoint.x = (float) (sx * cosq - sy * sinq) + drawRect.centerX();
					inPoint.y = (float) (sx * sinq + sy * cosq) + drawRect.centerY();
				}

				// The point becomes relative to the box's top-left, matching the character
				// rectangles from SpenTextMeasure.
				inPoint.offset(-objectRect.left, -objectRect.top);

				//CHECK : cursor hit box
				int hoverIndex = -1;
				if (mTextMeasure == null) {
					mTextMeasure = new SpenTextMeasure();
				}
				mTextMeasure.setObjectText(objectText);

				RectF rect = null;
				// Linear search for the first character rectangle that contains the point. If none
				// does, hoverIndex stays -1 and the preview is cancelled.
				for (int i = 0; i < textLength; i++) {
					rect = mTextMeasure.getTextRect(i);
					if (rect != null && rect.contains(inPoint.x, inPoint.y)) {
						hoverIndex = i;
						break;
					}
				}

				if (hoverIndex < 0 || hoverIndex >= textLength) {
					resetVariableForHoverHyperText();
					return ret;
				}

				// Only a hypertext span of type 3 at the hovered character produces a preview.
				ArrayList<SpenTextSpanBase> items = objectText.findTextSpan(hoverIndex, hoverIndex);
				if (items == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				SpenHyperTextSpan span = null;
				for (int i = 0; i < items.size(); i++) {
					SpenTextSpanBase tmpSpan = items.get(i);
					if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan &&
							((SpenHyperTextSpan) tmpSpan).getHyperTextType() == 3) {
						span = (SpenHyperTextSpan) tmpSpan;
						break;
					}
				}

				if (span == null) {
					resetVariableForHoverHyperText();
					return ret;
				}

				// The span range is clamped to the text: a start below 1 becomes 0 and an end
				// beyond the length becomes the length.
				int startPos = 0;
				int endPos = textLength;
				if (span.getStart() > 0) startPos = span.getStart();
				if (span.getEnd() > textLength) endPos = textLength;
				else endPos = span.getEnd();

				String url = objectText.getText().substring(startPos, endPos);

				if (url == null || url.length() <= 0) {
					resetVariableForHoverHyperText();
					return ret;
				}

				// show the link preview once a new link has been hovered for over 300 ms
				if (mHoverSpan == null || startPos != mHoverSpan.getStart() || endPos != mHoverSpan.getEnd()) {
					// The first move onto a new link only records the time and switches to the
					// "more" pointer icon. A later move more than 300 ms after that shows the
					// preview and resets the timer.
					if (mHoverEnterTime > 0) {
						if (System.currentTimeMillis() - mHoverEnterTime > 300) {
							if (mHoverSpan != null)
								SpenEngineUtil.dismissHermes(mContext);
							mHoverEnterTime = -1;
							mHoverSpan = span;
                            // The anchor is the hovered character's rectangle, converted from
                            // box-relative to page, then to screen, then offset by the frame
                            // start.
                            RectF urlRect = mTextMeasure.getTextRect(hoverIndex);
							if (urlRect == null) {
								resetVariableForHoverHyperText();
								return ret;
							}
							urlRect.offset(objectRect.left, objectRect.top);
							
							SpenEngineUtil.relativeCoordinate(urlRect, urlRect, mDeltaX, mDeltaY, mRatio);
							SpenEngineUtil.relativeCoordinate(objectRect, objectRect, mDeltaX, mDeltaY, mRatio);
							urlRect.offset(mScreenStartX, mScreenStartY);
							objectRect.offset(mScreenStartX, mScreenStartY);

							if (rotate != 0) {
								Matrix matrix = new Matrix();
								matrix.reset();
								matrix.setRotate(rotate, objectRect.centerX(), objectRect.centerY());
								matrix.mapRect(urlRect);
							}

							// The view's global position turns view coordinates into display
							// coordinates, which the preview API receives.
							Rect offsetRect = new Rect();
							mView.getGlobalVisibleRect(offsetRect);
							urlRect.offset(offsetRect.left, offsetRect.top);

							// For orientations 0 and 8 the display rectangle uses swapped width
							// and height.
							RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
							if (mScreenOrientation == 0 || mScreenOrientation == 8) {
								screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);
							}
							urlRect.intersect(screenRect);

							// The anchor is narrowed to a 1-pixel-wide column at the cursor's raw
							// x, keeping the character's vertical extent.
							int cursorX = (int)event.getRawX();
							urlRect.left = cursorX;
							urlRect.right = cursorX + 1;
							Rect rawRect =  new Rect((int)urlRect.left, (int)urlRect.top, (int)urlRect.right, (int)urlRect.bottom);
							SpenEngineUtil.showHermes(mContext, url, rawRect);
						}
					} else {
						mHoverEnterTime = System.currentTimeMillis();
						if (mHoverPointer != null) {
							mHoverPointer.setSpenIconMore(true);
						}
					}
					ret = true;
				}

			}
		}
		return ret;
	}

	/**
	 * After undo or redo the control's first object may be gone. If it is still in the page, the
	 * control is refitted and redrawn; otherwise it is closed. It reads mPageDoc without a null
	 * check, so it needs a page to be set.
	 */
	private void fitControlToObject() {
		if (mControl != null) {
			if (mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
				mControl.fit();
				mControl.invalidate();

			} else {
				closeControl();
			}
		}

	}
		
	/**
	 * Syncs an enabled note pad with the current pan, zoom and frame start, then lets it recheck
	 * its box and refresh its layout and pad image.
	 */
	private void updateNotepad() {
		if( mNotePad != null && mNotePad.isEnabled() == true) {
			mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			mNotePad.checkBox();
			mNotePad.updateLayout();
			mNotePad.updatePad();
		}
	}

	/**
	 * Only action 1 starts the image animation over the given rectangle; exceptions from it are
	 * logged and ignored.
	 */
	private void onNotifyImageAnimation(int action, int left, int top, int right, int bottom) {
		Log.d("SpenInfinityInView", "onNotifyImageAnimation=" + action + " left=" + left + " top=" + top +" right=" + right + " bottom=" + bottom);

		Rect rect = new Rect(left, top, right, bottom);

		try {
			if( action == 1) {
				mImageAnimation.startAnimation(rect);
			}
		} catch (Exception e) {
			Log.d("SpenInfinityInView","onNotifyImageAnimation=" + e.getMessage());
		}
	}

	/**
	 * Redraws the native canvas, then reports a change in magic-pen availability and syncs the
	 * note pad. For example, a background color of 0x80FFFFFF has alpha 128, so availability is
	 * false unless the page has a background image.
	 */
	@Override
	public synchronized void update() {
		if( nativeCanvas != 0) {
			Native_update(nativeCanvas);
			if (mPageDoc != null && mPageDoc.isValid() == true) {
				if (mBackgroundColorChangeListener != null) {
					// Alpha is taken from the top byte of the background color; only 255 counts as
					// opaque.
					boolean enabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255 || mPageDoc.hasBackgroundImage());
					if (enabled != mMagicPenEnabled) {
						mBackgroundColorChangeListener.onChanged(enabled);
						mMagicPenEnabled = enabled;
					}
				}
			}
			updateNotepad();
		}
	}

	/**
	 * Same availability check as update, but the redraw is animated and the note pad is not
	 * synced.
	 */
	@Override
	public synchronized void updateWithAnimation() {
		if( nativeCanvas != 0 ) {
			Native_updateWithAnimation(nativeCanvas);
			if (mPageDoc != null && mPageDoc.isValid() == true) {
				if (mBackgroundColorChangeListener != null) {
					boolean enabled = ((mPageDoc.getBackgroundColor() >> 24 & 0xff) == 255 || mPageDoc.hasBackgroundImage());
					if (enabled != mMagicPenEnabled) {
						mBackgroundColorChangeListener.onChanged(enabled);
						mMagicPenEnabled = enabled;
					}
				}
			}
		}
	}

	/**
	 * Refreshes the screen only when no replay is running, so a refresh does not interfere with
	 * replay frames.
	 */
	@Override
	public void updateScreen() {
		if( nativeCanvas != 0 && getReplayState() == 0) {
			Log.d("SpenInfinityInView", "updateScreen");
			Native_updateScreen(nativeCanvas);
		}
	}

	/**
	 * Request to update the undo list according to a specified update information.
	 * 
	 * @param userDataList
	 *            An array of UserData which will be included in the undo list.
	 */
	@Override
	public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
		// A null or empty list is logged and ignored. A pending stroke frame is cancelled before
		// the native undo, and a native failure is thrown with its error code. Afterwards the
		// control is refitted or closed and the note pad is synced.
		if( nativeCanvas == 0 ) {
			return;
		}
		if ((userDataList == null) || (userDataList.length == 0)) {
			Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
			return;
		}
		if( mStrokeFrame != null )  {
			cancelStrokeFrame();
		}

		if(!Native_updateUndo(nativeCanvas, userDataList, userDataList.length) ) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		fitControlToObject();
		updateNotepad();
	}

	/**
	 * Request to update the redo list according to a specified update information.
	 * 
	 * @param userDataList
	 *            An array of UserData which will be included in the redo list.
	 */
	@Override
	public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if( nativeCanvas == 0 ) {
            return;
        }
		if ((userDataList == null) || (userDataList.length == 0)) {
			Log.e("SpenInfinityInView", "The parameter 'userDataList' cannot be null.");
			return;
		}

		// A native redo failure throws with the native error code before the control and note pad
		// are touched.
		if( ! Native_updateRedo(nativeCanvas, userDataList, userDataList.length) ) {
			SpenError.ThrowUncheckedException(SpenError.getError());
		}

		fitControlToObject();
		updateNotepad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Input is reported as consumed even when there is no native canvas or context, so the
        // host view does not handle it elsewhere.
        if( event == null || nativeCanvas == 0 || mContext == null) {
            return true;
        }

        // The button that clears touch skipping is the secondary button before API 23 and the
        // stylus primary button from API 23 on.
        int buttActForSkip = (Build.VERSION.SDK_INT < 23) ? MotionEvent.BUTTON_SECONDARY : MotionEvent.BUTTON_STYLUS_PRIMARY;
		// During a zoom animation only the gesture detector sees the shifted event, so a double
		// tap can still be detected; the native canvas gets nothing.
		if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
			event.offsetLocation(-mScreenStartX, -mScreenStartY);

			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
		} else if( mNotePad != null &&  mNotePad.isEnabled() == true) {
		} else {
			// While the note pad is on, nothing here runs and the event is still reported as
			// consumed.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                // The skip flag for the gesture is finally decided by whether a page, image, drag
                // or morphing animation is running. The down-to-now gap only appears in the log
                // line.
                long gap = SystemClock.uptimeMillis() - event.getDownTime();
                mIsSkipTouch = gap > (600L + mTouchProcessingTime);

                if (Native_isWorkingAnimation(nativeCanvas) || (mImageAnimation != null && mImageAnimation.isWorking()) ||
                        (mPageDragHandler != null && mPageDragHandler.isForceWorking()) ||
                        (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning()) || mIsMorphing) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }

                if (mIsSkipTouch == true) {
						long eventTime = event.getEventTime();
						long downTime = event.getDownTime();
						long systemTime = SystemClock.uptimeMillis();
						Log.v("SpenInfinityInView", "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + gap + " mTouchProcessingTime = " + mTouchProcessingTime);
				}
                // Each gesture starts a fresh processing-time measurement.
                mTouchProcessingTime = 0;
            } else if (event.getButtonState() == buttActForSkip) {
                mIsSkipTouch = false;
            }

			// The tool action is looked up for each event from the first pointer's tool type, so
			// pen, finger and eraser can map to different actions.
			int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));
			// If mControl isn't null and consume this event, skip the other touch listener.
			if (!onTextCueButtonDown(event, toolTypeAction) &&!onTouchControl(event, toolTypeAction) && !mIsSkipTouch) {
				// Both helpers receive unshifted view coordinates; the shift to frame coordinates
				// happens after them.
				onTouchLongPressSkip(event, toolTypeAction);
				onTouchPageDrag(event, toolTypeAction);

				// From here on the event is in frame coordinates for the detectors, scroll bar,
				// listeners and native canvas.
				event.offsetLocation(-mScreenStartX, -mScreenStartY);

				if (mSmartScaleGestureDetector != null) {
					mSmartScaleGestureDetector.onTouchEvent(event);
				}

				if (mScroll != null) {
					mScroll.onTouch(event);
				}

				if (mGestureDetector != null) {
					mGestureDetector.onTouchEvent(event);
				}

                long t1 = SystemClock.uptimeMillis();
                Log.v("SpenInfinityInView", "Performance touch process start");

                // A pre-touch listener that consumes the event stops all further processing,
                // including the native canvas.
                if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                    Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = " + action);
                } else {
                    long t2 = SystemClock.uptimeMillis();

                    if (action == MotionEvent.ACTION_DOWN) {
                        // A stylus or mouse touch-down with a pen action clears the hover pointer
                        // image while drawing.
                        if (mIsToolTip == true && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                            if ((toolTypeAction == 2) || (toolTypeAction == 8)) {
                                mHoverPointer.setPointerDrawable(null);
                                Log.d("SpenInfinityInView", "onTouchEvent - tooltip hoverPointer null");
                            }
                        }
                    }
                    onTouchRecognition(event, toolTypeAction);


					// While a page drag is running, its ACTION_UP is withheld from the native
					// canvas; all other actions are passed through.
					if( mPageDragHandler.isWorking() == false || action != MotionEvent.ACTION_UP ) {
                        if( DBG ) {
                            printTrace(event);
                        }
                        Native_onTouch(nativeCanvas, event, event.getToolType(0));
					}

                    // Haptics use view coordinates, so the shift is undone around the call and
                    // then applied again.
                    if (mIsStrokeDrawing) {
                        if (mSpenHapticSound != null) {
                            event.offsetLocation(mScreenStartX, mScreenStartY);
                            mSpenHapticSound.onTouchHaptic(event, toolTypeAction);
                            event.offsetLocation(-mScreenStartX, -mScreenStartY);
                        }
                        onTouchAutoRecognition(event, toolTypeAction);
                    } else {
                        Log.i("SpenInfinityInView", "onTouchEvent - mIsStrokeDrawing:false");
                    }

                    long t3 = SystemClock.uptimeMillis();

                    // Both branches record the total processing time, which onHoverEvent and the
                    // next touch-down read.
                    if (mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                        long t4 = SystemClock.uptimeMillis();
                        mTouchProcessingTime = SystemClock.uptimeMillis() - t1;
                        Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - t1) + " ms pretouch = " + (t2 - t1) + " ms SpenInfinityView = " + (t3 - t2) + " ms posttouch = " + (t4 - t3) + " ms action = " + action);
                    } else {
                        long t4 = SystemClock.uptimeMillis();
                        mTouchProcessingTime = SystemClock.uptimeMillis() - t1;
                        Log.v("SpenInfinityInView", "Performance touch process end total = " + (SystemClock.uptimeMillis() - t1) + " ms pretouch = " + (t2 - t1) + " ms SpenInfinityView = " + (t3 - t2) + " ms posttouch = " + (t4 - t3) + " ms action = " + action);
                    }
                }
			}
		}
		return true;
	}

	/**
	 * Handles a touch-down on the "more" corner of an overflowing text box or shape while the tool
	 * action is 7. Text is treated as overflowing when its minimum height is larger than the box.
	 * A hit notifies the text or shape listener and returns true, which stops all other touch
	 * handling. The text measure is released on every call that reaches it.
	 */
	private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
		boolean isTouchCue = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (toolTypeAction == 7) {
				RectF tempRect = new RectF(0, 0, event.getX() - mScreenStartX,
						event.getY() - mScreenStartY);
				SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
				PointF point = new PointF(tempRect.right, tempRect.bottom);

				SpenObjectShape objectText = null;
				if (mPageDoc != null) {
					// Filter 66 is the object filter used for this cue lookup.
					objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
				}

				if (objectText == null) {
					return false;
				}

				if (mControl != null && mControl instanceof SpenTextBoxInterface &&
						mControl.getObjectBase().equals(objectText) &&
						((SpenTextBoxInterface) mControl).isEditable()) {
					return false;
				}

				PointF inPoint = new PointF(point.x, point.y);
				float rotate = objectText.getRotation();

				RectF objectRect = new RectF();
				SpenEngineUtil.getTextRegionRect(objectText, objectRect);

				// A rotated box is turned back by minus its rotation around the text region's
				// center before the hit test.
				if (rotate != 0) {
					inPoint = SpenControlUtil.getRotatePoint((int) inPoint.x, (int) inPoint.y,
							objectRect.centerX(), objectRect.centerY(), 360f - objectText.getRotation());
				}

				inPoint.offset(-objectRect.left, -objectRect.top);

				//CHECK : text more cue
				if (mTextMeasure == null) {
					mTextMeasure = new SpenTextMeasure();
				}
				mTextMeasure.setObjectText(objectText);

				float minHeight = mTextMeasure.getMinHeight();

				// The corner size scales with the shorter display side. For a 1080 x 2280 display
				// at density 3 the hit zone is 5 x 3 + 1080 x 54 / 1280, about 60.6 units from the
				// right and bottom edges.
				int baseRatio;
				if (mDisplayInfo.width < mDisplayInfo.height) {
					baseRatio = mDisplayInfo.width;
				} else {
					baseRatio = mDisplayInfo.height;
				}

				if (minHeight > objectRect.height()) {
					if (inPoint.x > objectRect.width() - (5 * mDisplayInfo.density) - (baseRatio * 54 / 1280f) &&
							inPoint.x <= objectRect.width() &&
							inPoint.y > objectRect.height() - (5 * mDisplayInfo.density) - (baseRatio * 54 / 1280f) &&
							inPoint.y <= objectRect.height()) {

						if (objectText.getType() == 2) {
							if (mTextChangeListener != null) {
								mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
								isTouchCue = true;
							}
						} else if (objectText.getType() == 7) {
							if (mShapeChangeListener != null) {
								mShapeChangeListener.onTextMoreButtonDown(objectText);
								isTouchCue = true;
							}
						}
					}
				}

				// The measure object is finalized and dropped after each check, so the next
				// touch-down or hover builds a new one.
				try {
					mTextMeasure.finalize();
				} catch (Throwable throwable) {
					Log.d("SpenInfinityInView", "text measure finalize fail");
				}
				mTextMeasure = null;
			}
        }
		return isTouchCue;
	}

	@Override
	public void setAutoRecognition(boolean isSet) {
		// Only stores the flag; onTouchAutoRecognition reads it for each pen touch.
		mbAutoRecogniztion = isSet;
	}

	@Override
	public void stopAnimation() {
		// Stops the recognizer only while a morphing animation is running.
		if (mAutoRecognizer != null && mIsMorphing) {
			mAutoRecognizer.stop();
		}
	}

    /**
     * Bitmap plus target rectangle and scale passed to native capture and crop commands.
     * drawPartOfNativeLayer leaves both ratios at 0.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

	@Override
	public void doAutoRecognition() {
		if (mAutoRecognizer != null) {
			mAutoRecognizer.doRecognition();
		}
	}

	/**
	 * Routes touches to the active control. Any touch-enabled control whose style is not 3 makes
	 * this return true, which stops all other handling in onTouchEvent. While a selection is
	 * fresh, events go to the control. Otherwise a touch-up closes the control. The gesture
	 * detector always sees the shifted event.
	 */
	private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
		boolean ret = false;
		int action = event.getActionMasked();

		mIsTouchPre = false;

		if (toolTypeAction == 7) {
			mIsTouchPre = true;
		}

		// Every new touch-down ends the fresh-selection state set by setControl.
		if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
			mIsControlSelect = false;
		}

		if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
			if (mIsControlSelect) {
				if (action == MotionEvent.ACTION_UP) {
					mIsControlSelect = false;
				}
				mControl.onTouchEvent(event);
				// After the control has taken the event, the caller's event is rewritten as a
				// move, so the gesture detector does not see a down or up from this gesture.
				event.setAction(MotionEvent.ACTION_MOVE);
			} else if ((action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP)) {
				// A tap outside a fresh selection closes the control when the finger or pen lifts.
				closeControl();
				mIsTouchPre = false;
			}

			// The caller's event is shifted into frame coordinates and stays shifted.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Records the track of a pen (actions 2 or 8) or eraser and remover (3 or 4) gesture for the
	 * long-press length check. The track ends on touch-up, pen events, cancel or a second pointer,
	 * which also clears both drawing flags. It returns false, so it never consumes the event.
	 */
	private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A pen touch-down restarts the track; mIsStrokeDrawing is set separately by
			// onStartDrawStroke.
			if (toolTypeAction == 2 || toolTypeAction == 8) {
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			} else if (toolTypeAction == 3 || toolTypeAction == 4) {
				mIsEraserDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			}
		} else if (mIsStrokeDrawing || mIsEraserDrawing) {
			// Points are added only while a stroke or erase is active, so a plain finger pan never
			// grows the track.
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchPath.lineTo(event.getX(), event.getY());
			} else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_UP || action == SpenEngineUtil.ACTION_PEN_MOVE
					|| action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
				// The gesture ends here, so setToolTypeAction and the setting setters no longer
				// see a drawing in progress.
				mIsStrokeDrawing = false;
				mIsEraserDrawing = false;

				Log.d("SpenInfinityInView", "onTouchLongPressSkip - mIsStrokeDrawing:false");
			}
		}

		return false;
	}

	/**
	 * Shape recognition for tool action 8. A touch-down cancels a pending recognition and starts a
	 * temporary stroke. A touch-up schedules a task 600 ms later that sends the temporary strokes,
	 * page and zoom to the morphing handler. The task runs on the Timer thread, and sendMessage
	 * passes the work to the handler's looper.
	 */
	private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new stroke within 600 ms cancels the pending task, so several strokes are
			// recognized together.
			if (toolTypeAction == 8) {
				if (mShapeRecognitionTimer != null) {
					mShapeRecognitionTimer.cancel();
					mShapeRecognitionTimer = null;
				}
				startTemporaryStroke();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (toolTypeAction == 8) {
				// The task reads the zoom ratio and temporary strokes when it runs, not when it
				// was scheduled.
				TimerTask shapeRecognitionTimerTask = new TimerTask() {
					@Override
					public void run() {
						if (mMorphingAnimationHandler != null) {
							mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
							mMorphingAnimationHandler.setPageDoc(mPageDoc);
							ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
							Message msg = new Message();
							msg.obj = strokeList;
							mMorphingAnimationHandler.sendMessage(msg);
						}
					}
				};
				// The timer is reused between strokes until a touch-down or setPageDoc cancels and
				// drops it.
				if (mShapeRecognitionTimer == null) {
					mShapeRecognitionTimer = new Timer();
				}
				Log.d("SpenInfinityInView", "Recognition Start Timer!!");
				mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
			}
		}
		return false;
	}

	/**
	 * Feeds the page-drag handler for the hand tool (action 1). This happens only while the scaled
	 * page is no wider than the view and the neighbor cache is complete. A touch-down configures
	 * the handler with the current geometry and pages, and every event is passed to it with the
	 * current vertical pan. It never consumes the event.
	 */
	private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
		if (toolTypeAction == 1) {
			if (mRatioBitmapWidth <= mScreenWidth && mIsDrawingCachePageDocCompleted) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPageDragHandler != null) {
						mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
						mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth,
								mRtoBmpItstScrHeight);
						mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
					}
				}

				// With no neighbor on either side there is nothing to drag, so the handler does
				// not see the event.
				if (mPrevPageDoc != null || mNextPageDoc != null) {
					if (mPageDragHandler != null) {
						PointF pan = getPan();
						if (pan != null) {
							mPageDragHandler.onTouch(event, pan.y);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Handles stylus hover. It ends a page drag unless the stylus tool is set to the hand action.
	 * It swaps the pointer image when the stylus button changes, passes hover to the pointer and
	 * control, and decides whether a hover-enter is stale. Fresh events then go to the native
	 * canvas, smart scale and hover listener. It always returns true.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if (event == null) {
			return true;
		}

		if (nativeCanvas == 0) {
			return true;
		}

		// Hovering with a stylus that is not set to the hand action finishes any page drag
		// immediately.
		if (mPageDragHandler != null && mPageDragHandler.isWorking()
				&& Native_getToolTypeAction(nativeCanvas, 2) != 1) {
			mPageDragHandler.finish(true);
		}

		// The copied event is recycled right away; this block only releases a text measure left by
		// earlier hover work.
		MotionEvent tmpEvent = MotionEvent.obtain(event);

		if (tmpEvent != null) {
			if (mTextMeasure != null) {
				try {
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenInfinityInView", "text measure finalize fail");
					e.printStackTrace();
				}
				mTextMeasure = null;
			}
			tmpEvent.recycle();
		}

		// Before API 23 the stylus button is reported as 2 (secondary); from API 23 on it is
		// BUTTON_STYLUS_PRIMARY.
		int buttonOnHoverEvent = MotionEvent.BUTTON_STYLUS_PRIMARY;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			buttonOnHoverEvent = 2;
		}
		int curButtonState = event.getButtonState();

		// Holding the button shows the image for tool type 6's action; releasing it shows the
		// stylus tool's action.
		if (curButtonState != mPrevHoverButtonState) {
			if (curButtonState == buttonOnHoverEvent) {
				setHoverPointer(getToolTypeAction(6));
			} else {
				setHoverPointer(getToolTypeAction(2));
			}
		}
		mPrevHoverButtonState = curButtonState;
		// With tooltips on, a hover-enter also tells the control, but only when its first object
		// is still in the page.
		if (mIsToolTip && mHoverPointer != null) {
			mHoverPointer.onHoverEvent(event);
			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
				if (mControl != null) {
					if (mControl.getObjectList() != null && mPageDoc != null
							&& mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
						mControl.onCanvasHoverEnter();
					}
				}
			}
		}
		int action = event.getAction();
		// A hover-enter whose event time is more than 100 ms plus the last touch processing time
		// in the past is skipped. For example, with 20 ms processing, an event 150 ms old is
		// skipped.
		if (action == MotionEvent.ACTION_HOVER_ENTER) {
			long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
			mIsSkipTouch = (diffTime) > (100 + mTouchProcessingTime);
			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();

				Log.d("SpenInfinityInView", "skiptouch hover action = " + action + " eventTime = " + eventTime
						+ " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + (diffTime));
			}
		}

		// The skip flag set on hover-enter applies to the rest of the hover sequence, so stale
		// hovers never reach the native canvas.
		if (!mIsSkipTouch) {
			Native_onHover(nativeCanvas, event, event.getToolType(0));
			if (mControl == null && mSmartScaleGestureDetector != null) {
				mSmartScaleGestureDetector.onHoverEvent(event);
			}
			if (mHoverListener != null) {
				if (mHoverListener.onHover(mView, event)) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Generic motion, such as mouse wheel, is not handled here.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean isLongPressEnabled() {
		return nativeCanvas != 0 && mIsLongPressEnable;
	}

	@Override
	public boolean setLongPressEnabled(boolean enabled) {
		if (nativeCanvas != 0) {
			mIsLongPressEnable = enabled;
			return true;
		}
		return false;
	}

	/**
	 * The cursor flag is a static field of SpenTextBox, so the setting applies to every text box,
	 * not just this view.
	 */
	@Override
	public boolean isTextCursorEnabled() {
		return nativeCanvas != 0 && SpenTextBox.mHoverCursorEnable;
	}

	@Override
	public boolean setTextCursorEnabled(boolean b) {
		if (nativeCanvas != 0) {
			SpenTextBox.mHoverCursorEnable = b;
			return true;
		}
		return false;
	}

	/**
	 * Captures what the frame shows after a screen refresh. Without a background it copies a
	 * frame-sized bitmap through the crop command with full rectangle and scale 1. With a
	 * background it captures the whole view with blank color through command 11. It throws while
	 * the view has no size.
	 */
	@Override
	public Bitmap captureCurrentView(boolean isBackgroundImage) {
		if (nativeCanvas == 0) {
			return null;
		}
		// Before the first layout the size is 0, and an unchecked error is thrown instead of
		// creating an empty bitmap.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenInfinityInView", "Not yet to create view");
			SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
			return null;
		}

		// Refreshes the screen first so the capture includes the latest drawing.
		Native_updateScreen(nativeCanvas);

		Bitmap bmp = null;
		try {
			if (!isBackgroundImage) {
				bmp = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
			} else {
				bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			}
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (!isBackgroundImage) {
			BitmapInfo bmpInfo = new BitmapInfo();
			bmpInfo.bitmap = bmp;
			bmpInfo.rect = new RectF();
			bmpInfo.rect.left = 0;
			bmpInfo.rect.top = 0;
			bmpInfo.rect.right = bmp.getWidth();
			bmpInfo.rect.bottom = bmp.getHeight();
			bmpInfo.ratioX = 1.0f;
			bmpInfo.ratioY = 1.0f;

			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmpInfo);
			int size = inParams.size();
			Native_command(nativeCanvas, 2, inParams, size);
		} else {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			int size = inParams.size();
			Native_command(nativeCanvas, 11, inParams, size);
		}
		// The caller owns the returned bitmap; it is not recycled here.
		return bmp;
	}

	@Override
	public boolean setTransparentBackgroundImage(Bitmap image, int wrap, int viewMode, int sizePercent,
			boolean setDefaultViewMode) {
		if (nativeCanvas == 0) {
			return false;
		} else {
			return Native_setTransparentBackgroundImage(nativeCanvas, image, wrap, viewMode, sizePercent, setDefaultViewMode);
		}
	}

	@Override
	public boolean setTransparentBackgroundColor(boolean fill, int color) {
		if (nativeCanvas == 0) {
			return false;
		} else {
			return Native_setTransparentBackgroundColor(nativeCanvas, fill, color);
		}
	}

	/**
	 * Renders the whole page at page size through command 9 with every capture layer, then returns
	 * a scaled copy. For example, a 1080 x 3000 page at 0.5 gives 540 x 1500. The full-size bitmap
	 * is recycled before returning.
	 */
	@Override
	public Bitmap capturePage(float scaleRatio) {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		ArrayList<Object> inParams = new ArrayList<Object>();
		inParams.add(bmp);
		inParams.add(CAPTURE_ALL);
		int size = inParams.size();
		Native_command(nativeCanvas, 9, inParams, size);
		// Scaled sizes are truncated to int, so a very small ratio can produce a zero dimension.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
				(int) (mBitmapHeight * scaleRatio), true);
		bmp.recycle();
		return scaledBitmap;
	}

	/**
	 * When frontLayerOnly is false this delegates to capturePage(float). When it is true the
	 * transparent capture command 6 renders the page without its background.
	 */
	@Override
	public Bitmap capturePage(float scaleRatio, boolean frontLayerOnly) {
		if (nativeCanvas == 0) {
			return null;
		}
		if (!frontLayerOnly) {
			return capturePage(scaleRatio);
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bmp != null) {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			int size = inParams.size();
			Native_command(nativeCanvas, 6, inParams, size);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
					(int) (mBitmapHeight * scaleRatio), true);
			bmp.recycle();
			return scaledBitmap;
		}
		return null;
	}

	/**
	 * Capture with explicit layer bits. A mode of 0 is replaced by the CAPTURE_ALL value, so
	 * "nothing" means "everything".
	 */
	@Override
	public Bitmap capturePage(float scaleRatio, int bkgMode) {
		if (nativeCanvas == 0) {
			return null;
		}
		if (bkgMode == 0) {
			bkgMode = 285212945;
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		if (bmp != null) {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			inParams.add(bkgMode);
			int size = inParams.size();
			Native_command(nativeCanvas, 9, inParams, size);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
					(int) (mBitmapHeight * scaleRatio), true);
			bmp.recycle();
			return scaledBitmap;
		}
		return null;
	}

	/**
	 * Background capture is not supported here and returns null.
	 */
	@Override
	public Bitmap captureOnBackground() {
		return null;
	}

	/**
	 * Sets a tool's action in the scroll bar, pointer, note pad and native canvas. It is ignored
	 * during an erase. A stroke in progress is cancelled first, so the old action cannot finish
	 * it. Action 5 disables touch on the active control for tool types other than 5, and any other
	 * action enables it.
	 */
	@Override
	public void setToolTypeAction(int toolType, int action) {
		if (nativeCanvas == 0) {
			return;
		}
		if (mIsEraserDrawing) {
			return;
		}
		if (mIsStrokeDrawing) {
			Log.d("SpenInfinityInView", "setToolTypeAction : now stroke drawing");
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

		// Only the stylus tool (type 2) changes the hover pointer image.
		if (toolType == 2) {
			if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
				setHoverPointer(action);
			}
		}

		// The note pad receives the same action and, when one exists, the current pointer image.
		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, action);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}

		// The native canvas is updated last, after every Java-side helper has switched.
		Native_setToolTypeAction(nativeCanvas, toolType, action);
	}

	/**
	 * Chooses the hover pointer image for an action. Pen actions 2 and 8 build it from the native
	 * pen style, color and size. Eraser (3) uses the eraser size, remover (4) uses 20 for type 0
	 * and 40 for type 1, 5 is the hover image and 6 the selection image. The eraser and remover
	 * images are scaled by the stretch ratios while stretching. Other actions clear the pointer.
	 */
	private void setHoverPointer(int action) {
		// The pen hover point follows the pen style only for pen actions; every other branch
		// clears it.
		if (action == 2 || action == 8) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
					Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));

			mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
		} else if (action == 3 && mToolTip != null) {
			// Eraser image sized from the native eraser size, with stretch ratios applied while
			// stretching.
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas),
						mStretchXRatio, mStretchYRatio));
			} else {
				mHoverPointer
						.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
			}

			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 4) {
			// The remover image size depends on the remover type; other remover types leave the
			// image unchanged.
			int removerType = Native_getRemoverType(nativeCanvas);
			if (removerType == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
							20.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (removerType == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
							40.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 6) {
			mHoverPointer.setPointerDrawable(
					mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(null);
		} else {
			mHoverPointer.setPointerDrawable(null);
			mHoverPointer.setPenHoverPoint(null);
		}
	}

	/**
	 * Returns 0 without a native canvas, which the callers treat as "no action".
	 */
	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) {
			return 0;
		} else {
			return Native_getToolTypeAction(nativeCanvas, toolType);
		}
	}

	@Override
	public void setZoomable(boolean b) {
		if (nativeCanvas != 0) {
			Native_enableZoom(nativeCanvas, b);
		}
	}

	@Override
	public boolean isZoomable() {
		if (nativeCanvas != 0) {
			return Native_isZoomable(nativeCanvas);
		}
		return false;
	}

	/**
	 * Zooms around (x, y) in the native canvas; the note pad then picks up the new pan and zoom
	 * from the mirror fields.
	 */
	@Override
	public void setZoom(float x, float y, float level) {
		if (nativeCanvas != 0) {
			Native_setZoom(nativeCanvas, x, y, level);
			updateNotepad();
		}
	}

	/**
	 * Returns 0 without a native canvas; the Java mirror of the current ratio is mRatio.
	 */
	@Override
	public float getZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getZoomRatio(nativeCanvas);
		}
		return 0;
	}

	/**
	 * Frame start offset inside the view, or null without a native canvas.
	 */
	@Override
	public PointF getFrameStartPosition() {
		if (nativeCanvas != 0) {
			return new PointF(mScreenStartX, mScreenStartY);
		}
		return null;
	}

	@Override
	public boolean setMaxZoomRatio(float maxZoom) {
		if (nativeCanvas != 0) {
			return Native_setMaxZoomRatio(nativeCanvas, maxZoom);
		}
		return false;
	}

	@Override
	public float getMaxZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getMaxZoomRatio(nativeCanvas);
		}
		return 0;
	}

	@Override
	public boolean setMinZoomRatio(float minZoom) {
		if (nativeCanvas != 0) {
			return Native_setMinZoomRatio(nativeCanvas, minZoom);
		}
		return false;
	}

	@Override
	public float getMinZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getMinZoomRatio(nativeCanvas);
		}
		return 0;
	}

	/**
	 * Sets the native pan with its last flag set to true. Any positive coordinate first tells an
	 * active text or shape control not to recheck its cursor during this scroll.
	 */
	@Override
	public void setPan(PointF pan) {
		if (nativeCanvas != 0) {
			if (pan.x > 0 || pan.y > 0) {
				if (mControl != null && mControl instanceof SpenTextBoxInterface) {
					if (mControl instanceof SpenControlTextBox) {
						((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
					} else if (mControl instanceof SpenControlShape) {
						((SpenControlShape) mControl).setCheckCursorOnScroll(false);
					}
				}
			}
			Native_setPan(nativeCanvas, pan.x, pan.y, true);
		}
	}

	/**
	 * Returns a new PointF filled by the native canvas, or null without one, so callers must
	 * handle null.
	 */
	@Override
	public PointF getPan() {
		if (nativeCanvas == 0) {
			return null;
		}
		PointF pan = new PointF();
		Native_getPan(nativeCanvas, pan);
		return pan;
	}

	/**
	 * Updates the Java paint, the native blank color and the page-drag paint together, so every
	 * drawing path uses the same color.
	 */
	@Override
	public void setBlankColor(int color) {
		if (nativeCanvas != 0) {
			mBlackPaint.setColor(color);
			Native_setBlankColor(nativeCanvas, color);
			if (mPageDragHandler != null) {
				mPageDragHandler.setPaint(mBlackPaint);
			}
		}
	}

	@Override
	public int getBlankColor() {
		if (nativeCanvas != 0) {
			return mBlackPaint.getColor();
		}
		return 0;
	}

    @Override
    public int getCanvasWidth() {
        return nativeCanvas != 0 && mPageDoc != null ? mPageDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return nativeCanvas != 0 && mPageDoc != null ? mPageDoc.getHeight() : 0;
    }

    /**
     * A null first argument ignores the call. Otherwise the listener is stored and told at once if
     * the current availability differs from the last reported value. The non-short-circuit |
     * always queries hasBackgroundImage.
     */
    @Override
    public void setBackgroundColorChangeListener(Object o,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (o == null) return;
        Log.d("SpenInfinityInView", "setBackgroundColorListener");
        this.mBackgroundColorChangeListener = listener;
        if (mPageDoc != null && mPageDoc.isValid()
                && mBackgroundColorChangeListener != null) {
            // Magic pen is available on an opaque background or a background image
            boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255 | mPageDoc.hasBackgroundImage();
            if (enable != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(enable);
                this.mMagicPenEnabled = enable;
            }
        }

    }

    /**
     * With an active control, the settings go to a text-capable control and the text or shape
     * listener is told with code 2. Without one, they become the default for new text, missing
     * values are filled in, the pointer image is cleared unless a tool is set to action 5, and
     * both listeners are told with code 1.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo textsettinginfo) {
        if (this.nativeCanvas != 0L && textsettinginfo != null) {
            Log.d("SpenInfinityInView", "setTextSettingInfo()" + "\n" + "font size = " + textsettinginfo.size);
            if (mControl != null) {
                if (mControl instanceof SpenTextBoxInterface) {
                    ((SpenTextBoxInterface)mControl).setTextSettingInfo(textsettinginfo);
                }

                SpenObjectBase objectBase = mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(textsettinginfo, 2);
                        }
                    } else if (objectBase.getType() == 7 && mShapeChangeListener != null) {
                        mShapeChangeListener.onTextChanged(textsettinginfo, 2);
                    }
                }
            } else {
                // The caller's object is stored by reference and its fields may be changed below.
                this.mTextSettingInfo = textsettinginfo;
                if (mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5 &&
                        getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 &&
                        getToolTypeAction(3) != 5) {
                    mHoverPointer.setPointerDrawable(null);
                }

                if (mTextSettingInfo != null) {
                    // A negative size becomes 10 per 200 units of page width. For example, a page
                    // 1080 wide gives 10 x 1080 / 200 = 54.
                    if (this.mTextSettingInfo.size < 0.0F) {
                        this.mTextSettingInfo.size = 10.0F * (float)((double)this.getCanvasWidth() / 200.0D);
                    }

                    // A negative style falls back to 0.
                    if (this.mTextSettingInfo.style < 0) {
                        this.mTextSettingInfo.style = 0;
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
     * Returns the active text control's settings, or a copy of the stored defaults. Without stored
     * defaults the new info's size is scaled by page width / 200; for a 1080-wide page that is 5.4
     * times the default. Without a native canvas it returns null.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        SpenSettingTextInfo textsettinginfo;
        if (this.nativeCanvas == 0L) {
            textsettinginfo = null;
        } else {
            if (mControl != null && mControl instanceof SpenTextBoxInterface) {
                textsettinginfo = ((SpenTextBoxInterface)mControl).getTextSettingInfo();
            } else {
                SpenSettingTextInfo info = new SpenSettingTextInfo();
                info.size *= (float)((double)this.getCanvasWidth() / 200.0D);
                if (this.mTextSettingInfo != null) {
                    info.style = this.mTextSettingInfo.style;
                    info.color = this.mTextSettingInfo.color;
                    info.size = this.mTextSettingInfo.size;
                    info.font = this.mTextSettingInfo.font;
                    info.align = this.mTextSettingInfo.align;
                    info.lineIndent = this.mTextSettingInfo.lineIndent;
                    info.lineSpacing = this.mTextSettingInfo.lineSpacing;
                    info.lineSpacingType = this.mTextSettingInfo.lineSpacingType;
                    info.bulletType = this.mTextSettingInfo.bulletType;
                    info.isRTLmode = this.mTextSettingInfo.isRTLmode;
                }

                textsettinginfo = info;
            }

        }
        return textsettinginfo;
    }

    /**
     * Applies pen settings, ignored during a stroke or without a native canvas. A non-zero size
     * level replaces the caller's size through convertSizeLevelToSize, changing the caller's
     * object. The values are copied into mPenInfo, the pointer image is refreshed unless a tool is
     * set to action 5, then native, note pad, haptics and listener are updated in that order.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        if(nativeCanvas != 0 && !mIsStrokeDrawing && penInfo != null) {
            Log.i("SpenInfinityInView", "<<=== setPenSettingInfo =====");
            Log.i("SpenInfinityInView", "setPenSettingInfo name=" + penInfo.name);
            Log.i("SpenInfinityInView", "setPenSettingInfo size=" + penInfo.size);
            Log.i("SpenInfinityInView", "setPenSettingInfo sizeLevel=" + penInfo.sizeLevel);
            Log.i("SpenInfinityInView", "setPenSettingInfo color=" + penInfo.color);
            // A size level of 0 keeps the explicit size in the caller's object.
            if(penInfo.sizeLevel != 0) {
                penInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext, penInfo.name, penInfo.sizeLevel);
                Log.i("SpenInfinityInView", "setPenSettingInfo size2=" + penInfo.size);
            }

            Log.i("SpenInfinityInView", "===== setPenSettingInfo ===>>");
            mPenInfo.name = penInfo.name;
            mPenInfo.size = penInfo.size;
            mPenInfo.sizeLevel = penInfo.sizeLevel;
            mPenInfo.color = penInfo.color;
            mPenInfo.isCurvable = penInfo.isCurvable;
            mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
            mPenInfo.advancedSetting = penInfo.advancedSetting;
            if(mIsToolTip && mHoverPointer != null) {
                if(mToolTip != null) {
                    if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(penInfo.name, penInfo.color, penInfo.size));

                        if(getToolTypeAction(2) == 2 || getToolTypeAction(2) == 8) {
                            mHoverPointer.setPenHoverPoint(penInfo.name);
                        }
                    }
                }
            }

            // The native pen receives the same style, color, size, curve and advanced settings
            // that were just copied.
            Native_setPenStyle(nativeCanvas, penInfo.name);
            Native_setPenColor(nativeCanvas, penInfo.color);
            Native_setPenSize(nativeCanvas, penInfo.size);
            Native_enablePenCurve(nativeCanvas, penInfo.isCurvable);
            Native_setAdvancedSetting(nativeCanvas, penInfo.advancedSetting);
            if(mNotePad != null) {
                mNotePad.setPenSettingInfo(penInfo);
                if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            // Haptics use the size read back from the native canvas, which may differ from the
            // size requested.
            if(mSpenHapticSound != null) {
                mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(nativeCanvas));
            }

            if(mPenChangeListener != null) {
                mPenChangeListener.onChanged(penInfo);
            }
        }

    }

    /**
     * Refreshes name, size, color, curve and advanced settings from the native canvas and returns
     * a copy. Size level and eraser flag come from the last setPenSettingInfo. It returns null
     * without a native canvas.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        SpenSettingPenInfo penInfo;
        if(nativeCanvas == 0) {
            penInfo = null;
        } else {
            mPenInfo.name = Native_getPenStyle(nativeCanvas);
            mPenInfo.size = Native_getPenSize(nativeCanvas);
            mPenInfo.color = Native_getPenColor(nativeCanvas);
            mPenInfo.isCurvable = Native_isPenCurve(nativeCanvas);
            mPenInfo.advancedSetting = Native_getAdvancedSetting(nativeCanvas);
            penInfo = new SpenSettingPenInfo(mPenInfo);
        }

        return penInfo;
    }

    /**
     * Applies eraser settings, ignored during an erase or without a native canvas. The pointer
     * image is refreshed with stretch scaling unless a tool is set to action 5. Type and size go
     * to the native canvas, haptics get the size read back, and the note pad and listener follow.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserInfo) {
        if(nativeCanvas != 0 && !mIsEraserDrawing && eraserInfo != null) {
            if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
                if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(eraserInfo.size));
                    }
                }
            }

            Native_setEraserType(nativeCanvas, eraserInfo.type);
            Native_setEraserSize(nativeCanvas, eraserInfo.size);
            if(mSpenHapticSound != null) {
                mSpenHapticSound.setEraserSize(Native_getEraserSize(nativeCanvas));
            }

            if(mNotePad != null) {
                mNotePad.setEraserSettingInfo(eraserInfo);
                if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }

            if(mEraserChangeListener != null) {
                mEraserChangeListener.onChanged(eraserInfo);
            }
        }

    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        SpenSettingEraserInfo eraserInfo;
        if(nativeCanvas == 0) {
            eraserInfo = null;
        } else {
            eraserInfo = new SpenSettingEraserInfo();
            eraserInfo.size = Native_getEraserSize(nativeCanvas);
            eraserInfo.type = Native_getEraserType(nativeCanvas);
        }

        return eraserInfo;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo removerInfo) {
        // Without a native canvas the call returns here, before the null check.
        if(nativeCanvas == 0) return;
        if (removerInfo == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }

        if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                // Remover type 0 uses a 20-unit pointer and type 1 a 40-unit pointer, matching
                // setHoverPointer; stretch ratios apply while stretching.
                if(removerInfo.type == 0) {
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20.0F, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    }
                } else if(removerInfo.type == 1) {
                    if(mIsStretch) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40.0F, mStretchXRatio, mStretchYRatio));
                    } else {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                }
            }
        }

        Native_setRemoverType(nativeCanvas, removerInfo.type);
        Native_setRemoverSize(nativeCanvas, removerInfo.size);
        if(mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(Native_getRemoverSize(nativeCanvas));
        }

        if(mNotePad != null) {
            mNotePad.setRemoverSettingInfo(removerInfo);
            if(mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
                mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
            }
        }

        if(mRemoverChangeListener != null) {
            mRemoverChangeListener.onChanged(removerInfo);
        }

    }

    /**
     * Builds a new info object from the native type and size each call; null without a native
     * canvas.
     */
    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        SpenSettingRemoverInfo removerInfo;
        if(nativeCanvas == 0) {
            removerInfo = null;
        } else {
            removerInfo = new SpenSettingRemoverInfo();
            removerInfo.type = Native_getRemoverType(nativeCanvas);
            removerInfo.size = Native_getRemoverSize(nativeCanvas);
        }

        return removerInfo;
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo selectionInfo) {
        if(nativeCanvas == 0) return;
        if (selectionInfo == null) {
            SpenError.ThrowUncheckedException(7, " info instance must not be null");
        }

        if(mIsToolTip && mHoverPointer != null && mToolTip != null) {
            if(getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                // The pointer shows the selection image for the new type unless a tool is set to
                // action 5.
                mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(selectionInfo.type));
            }
        }

        Native_setSelectionType(nativeCanvas, selectionInfo.type);
        if(this.mSelectionChangeListener != null) {
            this.mSelectionChangeListener.onChanged(selectionInfo);
        }

    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        SpenSettingSelectionInfo selectionInfo;
        if(nativeCanvas == 0) {
            selectionInfo = null;
        } else {
            selectionInfo = new SpenSettingSelectionInfo();
            selectionInfo.type = Native_getSelectionType(nativeCanvas);
        }

        return selectionInfo;
    }

    @Override
    public void setShapeSettingInfo(SpenSettingShapeInfo shapeInfo) {
        if(nativeCanvas != 0 && shapeInfo != null) {
            // Shape settings clear the pointer image unless a tool is set to action 5, then line
            // size, color, stroke and fill go to the native canvas before the listener is told.
            if(mIsToolTip && mHoverPointer != null && getToolTypeAction(1) != 5 && getToolTypeAction(2) != 5 && getToolTypeAction(4) != 5 && getToolTypeAction(3) != 5) {
                mHoverPointer.setPointerDrawable(null);
            }

            Native_setShapeLineSize(nativeCanvas, shapeInfo.lineSize);
            Native_setShapeLineColor(nativeCanvas, shapeInfo.lineColor);
            Native_enableShapeLineStroke(nativeCanvas, shapeInfo.isStroke);
            Native_setShapeFillColor(nativeCanvas, shapeInfo.fillColor);
            Native_enableShapeFill(nativeCanvas, shapeInfo.isFillEnabled);
            if(mShapeChangeListener != null) {
                mShapeChangeListener.onChanged(shapeInfo);
            }
        }

    }

    @Override
    public SpenSettingShapeInfo getShapeSettingInfo() {
        SpenSettingShapeInfo shapeInfo;
        if(nativeCanvas == 0) {
            shapeInfo = null;
        } else {
            shapeInfo = new SpenSettingShapeInfo();
            shapeInfo.lineSize = Native_getShapeLineSize(nativeCanvas);
            shapeInfo.lineColor = Native_getShapeLineColor(nativeCanvas);
            shapeInfo.fillColor = Native_getShapeFillColor(nativeCanvas);
            shapeInfo.isFillEnabled = Native_isShapeFillEnabled(nativeCanvas);
            shapeInfo.isStroke = Native_isShapeLineStroke(nativeCanvas);
        }

        return shapeInfo;
    }

    /**
     * Switches pages without animation. It returns true for the page already shown and false for a
     * closed page, during an animation, or without a native canvas. First it registers pen sound
     * and cancels pending recognition, temporary stroke, stroke frame, zoom pad, auto-recognizer
     * and control. A null page is allowed and sets the page size to 0.
     */
    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        if(nativeCanvas == 0) return false;
        if(pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        }

        if(pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        }

        // A running page or image animation blocks the switch with false, so the animation is not
        // left with a missing page.
        if(Native_isWorkingAnimation(nativeCanvas) || mImageAnimation != null && mImageAnimation.isWorking()) {
            return false;
        }

        if(mSpenHapticSound != null && mEnableHapticSound) {
            mSpenHapticSound.registerPensoundSolution();
        }

        if(mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if(mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            this.cancelStrokeFrame();
        }

        if(mNotePad != null) {
            if(mNotePad.isEnabled()) {
                stopZoomPad();
            }
        }

        if(mAutoRecognizer != null) {
            mAutoRecognizer.close();
        }

        closeControl();
        // The page size is updated before the native call, so the geometry below uses the new
        // page.
        if(pageDoc != null) {
            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();
        } else {
            mBitmapWidth = 0;
            mBitmapHeight = 0;
        }

        mPageDoc = pageDoc;
        // Magic-pen availability is recomputed for the new page and reported only if it changed.
        if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255;
            boolean hasBackgroundImage = mPageDoc.hasBackgroundImage();
            enable = enable | hasBackgroundImage;
            if(enable != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(enable);
                this.mMagicPenEnabled = enable;
            }
        }

        // isUpdate asks the handler to redraw and sync the note pad after this call returns.
        if(Native_setPageDoc(nativeCanvas, mPageDoc, isUpdate)) {
            if(isUpdate) {
                mSetPageDocHandler.sendEmptyMessage(0);
            }
        } else {
            // A native rejection leaves no page set, but the method still returns true.
            mPageDoc = null;
        }

        // Geometry and scroll limits are recomputed in both outcomes.
        deltaZoomSizeChanged();
        return true;
    }

    /**
     * Switches pages with a transition. A screenshot of the old page is saved, then the new page
     * is set with its pan reset to (0, offset). A second screenshot of the new page is saved and
     * the native animation starts in the given direction. If the first screenshot fails, the page
     * is set with an update request; if only the second fails, a redraw is posted instead of the
     * animation.
     */
    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int direction, int effect, float offset) {
        if(nativeCanvas == 0) return false;
        if(pageDoc != null && pageDoc.equals(mPageDoc)) {
            Log.e("SpenInfinityInView", "setPageDoc is same");
            return true;
        } else if(pageDoc != null && !pageDoc.isValid()) {
            Log.e("SpenInfinityInView", "setPageDoc is closed");
            return false;
        } else {
            // A running image animation is closed here instead of blocking the switch.
            if(mImageAnimation != null && mImageAnimation.isWorking()) {
                mImageAnimation.close();
            }

            if(mSpenHapticSound != null && mEnableHapticSound) {
                mSpenHapticSound.registerPensoundSolution();
            }

            if(mIsTemporaryStroking) {
                this.stopTemporaryStroke();
            }

            if(mStrokeFrame != null) {
                this.cancelStrokeFrame();
            }

            if(mNotePad != null) {
                if(mNotePad.isEnabled()) {
                    stopZoomPad();
                }
            }

            Log.d("SpenInfinityInView", "setPageDoc, direction=" + direction);
            // The effect type is set before the first screenshot.
            Native_setAnimationType(nativeCanvas, effect);
            boolean isMemoryEnough = true;
            if(!Native_saveScreenshotForAnimation(nativeCanvas, true)) {
                Log.e("SpenInfinityInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
                isMemoryEnough = false;
            }

            closeControl();
            if(pageDoc != null) {
                mBitmapWidth = pageDoc.getWidth();
                mBitmapHeight = pageDoc.getHeight();
            } else {
                mBitmapWidth = 0;
                mBitmapHeight = 0;
            }
            mPageDoc = pageDoc;
            // The vertical pan starts at the given offset on the new page, with the last native
            // flag false.
            Native_setPan(nativeCanvas, 0.0F, offset, false);
            if(mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
                boolean enable = (mPageDoc.getBackgroundColor() >> 24 & 255) == 255;
                boolean hasBackgroundImage = mPageDoc.hasBackgroundImage();
                enable = enable | hasBackgroundImage;
                if(enable != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(enable);
                    this.mMagicPenEnabled = enable;
                }
            }

            // The page is set without an update request because the animation redraws it.
            if(isMemoryEnough) {
                Native_setPageDoc(nativeCanvas, mPageDoc, false);
                if(!Native_saveScreenshotForAnimation(nativeCanvas, false)) {
                    Log.e("SpenInfinityInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                    mSetPageDocHandler.sendEmptyMessage(0);
                } else {
                    Native_startAnimation(nativeCanvas, direction);
                }
            } else if(Native_setPageDoc(nativeCanvas, mPageDoc, true)) {
                // Without enough memory for the transition, the page is set with an update request
                // and the redraw is posted; a native rejection leaves no page.
                mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                mPageDoc = null;
            }

            deltaZoomSizeChanged();
            return true;
        }
    }

    /**
     * Sets the current page plus neighbors for dragging. Replay is stopped first, and the page
     * goes through setPageDoc(pageDoc, true). A false result there returns false, and a missing
     * drag listener also returns false. Neighbor bitmaps are resized and the pending stroke work
     * is cancelled. The neighbors are then cached natively, on a background task when
     * onMultiThread is set.
     */
    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc,
                                  final SpenPageDoc nextPageDoc, final boolean onMultiThread) {
        String TAG = "SpenInfinityInView";
        Log.w(TAG, "page drag : onMultiThread = " + onMultiThread);
        if (getReplayState() != 0) {
            stopReplay();
        }

        // This also succeeds for the page already shown, which lets a caller replace only the
        // neighbors.
        if (setPageDoc(pageDoc, true)) {
            if (mPageDragListener == null) {
                Log.e(TAG, "page drag: mPageDragListener is null");
                return false;
            }

            // Runs before the neighbor fields change, so the size comparison is with the previous
            // neighbors.
            createBitmap(prevPageDoc, nextPageDoc);

            mPrevPageDoc = prevPageDoc;
            mNextPageDoc = nextPageDoc;

            if (mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (mStrokeFrame != null) {
                cancelStrokeFrame();
            }

            if (mNotePad != null && mNotePad.isEnabled()) {
                stopZoomPad();
            }

            // Dragging is blocked while the cache is built. With no neighbors there is nothing to
            // cache, and dragging is allowed right away.
            if (prevPageDoc != null || nextPageDoc != null) {
                mIsDrawingCachePageDocCompleted = false;

                // On the background task, native exceptions are logged rather than thrown, since
                // no caller is waiting for the result.
                if (onMultiThread) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            try {
                                Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                            } catch (Exception e) {
                                Log.e("SpenInfinityInView", "page drag: Native_setPageDocDrag failed", e);
                            }
                            return null;
                        }
                    }.execute();
                }
                else {
                    Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                }
            }
            else {
                mIsDrawingCachePageDocCompleted = true;
            }

            return true;
        }

        return false;
    }

    /**
     * Renders the "snote_pageturn_shadow" drawable at its intrinsic size into a bitmap and hands
     * it to the native canvas through command 12. Success happens once per view. A missing
     * drawable or an allocation failure leaves the flag set, so the next drag frame tries again.
     */
    private void createShadowDragBitmap() {
        if (nativeCanvas == 0 || !mInitDragShadowBitmap) {
            return;
        }
        Drawable ShadowBG = getResourceDrawable("snote_pageturn_shadow");
        if (ShadowBG != null) {
            int width = ShadowBG.getIntrinsicWidth();
            int height = ShadowBG.getIntrinsicHeight();

            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }
            Canvas dstCanvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, width, height);
            ShadowBG.setBounds(rect);
            ShadowBG.draw(dstCanvas);

            // Command 12 hands the rendered shadow bitmap to the native engine
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 12, param, param.size());
            // The Java bitmap is recycled right after the command.
            bitmap.recycle();

            mInitDragShadowBitmap = false;
        }
    }

    /**
     * Button-driven page move. With a null newPageDoc it moves to the neighbor in the given
     * direction. Otherwise it inserts newPageDoc beside the current page and moves to it. It
     * requires a current page, a drag listener, a finished neighbor cache and no forced drag in
     * progress. A page no wider than the view is animated by the drag handler; a wider page
     * switches immediately and reports release and finish.
     */
    @Override
    public boolean setPageDocDrag(SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0) {
            return false;
        }

        String TAG = "SpenInfinityInView";
        if (mPageDoc == null) {
            Log.e(TAG, "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e(TAG, "page drag: mPageDragListener is null");
            return false;
        }

        // Dragging before the neighbor cache is complete would show missing pages, so it is
        // refused.
        if (!mIsDrawingCachePageDocCompleted) {
            Log.i(TAG, "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler == null) {
            return false;
        }

        // A forced drag still animating refuses a new one.
        if (mPageDragHandler.isForceWorking()) {
            Log.i(TAG, "page drag: previous animation is not completed");
            return false;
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

        if (getReplayState() != 0) {
            stopReplay();
        }

        // A move with no new page needs an existing neighbor in that direction; without one the
        // method ends with false.
        if (newPageDoc == null) {
            Log.d(TAG, "page drag: move page by button direction = " + (direction == 0 ? "left" : (direction == 1 ? "right" : "none")) + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // A page that fits the view animates; the handler's geometry and pages are refreshed
            // first.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                    return true;
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                    return true;
                }
            }
            else {
                // A wider page switches at once through the four-argument overload; the old
                // current page becomes the opposite neighbor.
                if (direction == 1 && mNextPageDoc != null) {
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d(TAG, "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                    return true;
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                    return true;
                }
            }
        }
        else {
            Log.d(TAG, "page drag: add page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));
            // Inserting a page needs a side, so direction 2 (none) is rejected.
            if (direction == 2) {
                return false;
            }

            // For a narrow page the new page becomes the neighbor, its bitmaps and native cache
            // are rebuilt synchronously, and the animation starts.
            if (mRatioBitmapWidth <= mScreenWidth) {
                if (direction == 1) {
                    mNextPageDoc = newPageDoc;
                }
                else if (direction == 0) {
                    mPrevPageDoc = newPageDoc;
                }
                // Runs after the neighbor field changed, so the size comparison is with the new
                // neighbor itself.
                createBitmap(mPrevPageDoc, mNextPageDoc);
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);

                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
                return true;
            }
            else {
                // For a wide page the new page becomes current right away and the listener is
                // told, even when direction 0 has no previous neighbor.
                if (direction == 1) {
                    setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ends a running drag through the handler and reports whether one was running.
     */
    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isWorking()) {
            Log.d("SpenInfinityInView", "page drag: cancelPageDrag");
            mPageDragHandler.finish(true);

            return true;
        }

        return false;
    }

    /**
     * Cancels a pending take or retake. Only a retaken container (tag 2) is already on the page
     * and hidden, so only that one is made visible again and redrawn.
     */
    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer orginalObject = mStrokeFrame.cancel();
            if (null != orginalObject && orginalObject.getExtraDataInt("STROKE_FRAME") == 2) {
                orginalObject.setVisibility(true);
                update();
            }
            mStrokeFrame = null;
        }
    }

    /**
     * Toggles which of the container's two children is visible; a visible child 0 hides itself and
     * shows child 1. It throws without a valid page or with a null container.
     */
    @Override
    public void changeStrokeFrame(SpenObjectContainer container) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }

        if (container.getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }
        update();
    }

    /**
     * Starts a stroke frame. The strokes are moved out of the page into a container holding an
     * image plus the strokes; a second container holds another image. Both sit in a hidden,
     * non-rotatable outer container tagged TAKE. Camera lock or camera in use cancels with code
     * 33. An active zoom pad returns without telling the listener. The first stroke's pen name is
     * read, so the list must not be empty.
     */
    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> stroke,
                                SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (null == activity || null == viewGroup || null == stroke || null == listener) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = "
                                                       + viewGroup + " stroke = " + stroke + " listener = " + listener);
        }

        // A camera blocked by device policy cancels with code 33 and an empty container; a camera
        // in use cancels with code 33 and null.
        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        // The strokes leave the page here and come back only through completion or the
        // out-of-memory path below.
        SpenObjectContainer strokeContainer = new SpenObjectContainer();
        strokeContainer.appendObject(new SpenObjectImage());
        for (SpenObjectStroke penStroke : stroke) {
            mPageDoc.removeObject(penStroke);
            strokeContainer.appendObject(penStroke);
        }
        update();
        // Child 0 holds the strokes and child 1 the box image; the completion callback shows one
        // of them by frame type.
        SpenObjectContainer boxContainer = new SpenObjectContainer();
        boxContainer.appendObject(new SpenObjectImage());
        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(strokeContainer);
        container.appendObject(boxContainer);
        container.setExtraDataInt("STROKE_FRAME", 1);

        // The caller's listener is stored before any early return below; completion and
        // cancellation forward to it.
        mUpdateStrokeFrameListener = listener;

        Bitmap background = null;

        // A background snapshot is taken only when the first stroke uses the preload magic-pen
        // module.
        if (stroke.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                background = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                // If the background bitmap cannot be allocated, the strokes are appended back to
                // the page and the caller is told with code 33.
                for (SpenObjectStroke penStroke : stroke) {
                    mPageDoc.appendObject(penStroke);
                }
                update();
                listener.onCanceled(33, null);
                return;
            }
            if (background != null) {
                Native_getBackgroundBitmap(nativeCanvas, background);
            }
        }

        // The frame receives the current view capture with background, page size, last frame type,
        // pan, zoom and frame start.
        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), background, mPageDoc.getWidth(), mPageDoc.getHeight(),
                                 mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(),
                                 getFrameStartPosition(), viewGroup);
    }

    /**
     * Starts a new frame for an existing container. Camera lock or camera in use cancels with code
     * 34, and an active zoom pad returns silently. Otherwise the container is hidden and redrawn,
     * and control touch is disabled. A background is taken when the first stroke child of child 0
     * uses the magic pen. The frame then starts, and control touch comes back 30 ms later.
     */
    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer container,
                                  SpenStrokeFrameListener listener) {

        if (mPageDoc == null || !mPageDoc.isValid()) {

            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (null == activity || null == viewGroup || null == container || null == listener) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = "
                                                       + viewGroup + " stroke = " + container + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, container);
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        container.setVisibility(false);
        update();
        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }

        Bitmap background = null;
        // Only the first stroke found in child 0 decides whether a background is needed; the loop
        // breaks after it.
        SpenObjectContainer orginalObject = (SpenObjectContainer) container.getObject(0);
        for (SpenObjectBase obj : orginalObject.getObjectList()) {
            if (obj.getType() == 1) {
                if (((SpenObjectStroke) obj).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        background = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenInfinityInView", "Out of memory error");
                        return;
                    }
                    if (background != null) {
                        Native_getBackgroundBitmap(nativeCanvas, background);
                    }
                }
                break;
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), background, mPageDoc.getWidth(),
                                   mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(),
                                   getZoomRatio(), getFrameStartPosition(), viewGroup);

        // Touch is given back to the control after 30 ms on the calling thread's looper, so the
        // touch that started the retake does not reach the control.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30L);
    }

    @Override
    public void setSmartScaleEnabled(boolean enabled, Rect rect, int durationMs, int holdDelayMs,
                                     float baseScaleRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        // A null region throws through SpenError; without a native canvas the call is ignored
        // before the check.
        if (null == rect) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
      if (mSmartScaleGestureDetector != null) {
          mSmartScaleGestureDetector.enableSmartScale(enabled, rect, durationMs, holdDelayMs, baseScaleRatio);
      }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isSmartScaleEnabled();
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect leftRegion, Rect rightRegion, int durationMs,
                                                int baseVelocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enabled, leftRegion, rightRegion, durationMs, baseVelocity);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enabled, Rect upRegion, Rect downRegion, int durationMs,
                                              int baseVelocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enabled, upRegion, downRegion, durationMs, baseVelocity);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
    }

    /**
     * The flag is stored in Java as well, so isHyperTextViewEnabled works without asking the
     * native canvas.
     */
    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    /**
     * Works without a native canvas and passes the setting to the note pad.
     */
    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenInfinityInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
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
     * The scroll bar is added only to the first non-null parent while it has no parent; the parent
     * is remembered for controls, the note pad and teardown.
     */
    @Override
    public void setParent(ViewGroup parent) {
        if (mScroll != null && mScroll.getParent() == null && parent != null) {
            parent.addView(mScroll);
        }
        mParentLayout = parent;
    }

    /**
     * Makes control the active one. A previous control is closed and dropped, the zoom pad is
     * stopped, and the fresh-selection flag is set. The control gets the base listener and is
     * fitted; text and shape controls also get a text action listener and the double-tap setting.
     * It is then added to the parent layout. A null control throws through SpenError.
     */
    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        String TAG = "SpenInfinityInView";
        Log.d(TAG, "setControl");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        // The next touches go straight to this control until a touch-up or a new touch-down.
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
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }
        return mControl;
    }

    /**
     * Asks the control to close; mControl is cleared only when BaseControlListener.onClosed runs.
     * An IllegalArgumentException from the control is printed and ignored.
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0 || mControl == null) {
            return;
        }
        try {
            mControl.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startReplay() {
        // The control is closed before replay starts, even without a native canvas.
        closeControl();
        if (nativeCanvas != 0) {
            if (!Native_startReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Native failures in the replay calls throw as unchecked errors with the native code; without
     * a native canvas they do nothing.
     */
    @Override
    public void stopReplay() {
        if (nativeCanvas != 0) {
            if (!Native_stopReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas != 0) {
            if (!Native_pauseReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    /**
     * Shows an action link the same way setControl shows a control: the previous link is closed,
     * the zoom pad stopped, the base listener set, the link fitted and added to the parent layout.
     */
    public void setActionLink(SpenActionLink control) {
        if (nativeCanvas == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mActionLink != null) {
            mActionLink.close();
            mActionLink = null;
        }

        String TAG = "SpenInfinityInView";
        Log.d(TAG, "setActionLink");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;

        mActionLink = control;
        mActionLink.setListener(new BaseControlListener());
        mActionLink.fit();

        if (mParentLayout != null) {
            mParentLayout.addView(mActionLink);
        }
    }

    /**
     * Closes and drops the current action link; an IllegalArgumentException from close is printed
     * and the field is kept.
     */
    public synchronized void closeActionLink() {
        if (nativeCanvas == 0 || mActionLink == null) {
            return;
        }
        try {
            mActionLink.close();
            mActionLink = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas != 0) {
            if (!Native_resumeReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public int getReplayState() {
        int ret = 0;
        if (nativeCanvas != 0) {
            ret = Native_getReplayState(nativeCanvas);
        }
        return ret;
    }

    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas != 0) {
            if (!Native_setReplaySpeed(nativeCanvas, speed)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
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
     * The dotted-line flag is stored only after the native call, so updateDottedLine resends it
     * only when it was applied.
     */
    @Override
    public void setDottedLineEnabled(boolean enable, int interval, int color, int thickness, float[] pathIntervals,
                                     float phase) {
        if (nativeCanvas != 0) {
            Native_setDottedLineEnabled(nativeCanvas, enable, interval, color, thickness, pathIntervals, pathIntervals
                    .length, phase);
            mDottedLineEnable = enable;
        }
    }

    @Override
    public boolean isDottedLineEnabled() {
        return nativeCanvas != 0 && mDottedLineEnable;
    }

    /**
     * Replaces all highlights. Old ones are cleared natively, the caller's list is kept by
     * reference for updateHighlight on zoom, and each entry is sent to the native canvas. A null
     * list leaves no highlights.
     */
    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> infoList) {
        if (nativeCanvas == 0) {
            return;
        }
        clearHighlight();
        mHighlightInfoList = infoList;
        if (mHighlightInfoList != null) {
            final int SIZE = mHighlightInfoList.size();
            for (int i = 0; i < SIZE; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    /**
     * The native canvas is cleared only when a list was set, so repeated calls do nothing.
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
    }

    /**
     * The zoom pad is stopped first because temporary strokes are drawn on the main canvas.
     */
    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas != 0) {
            if (mNotePad != null && mNotePad.isEnabled() == true) {
                stopZoomPad();
            }
            mIsTemporaryStroking = true;
            Native_startTemporaryStroke(nativeCanvas);
        }
    }

    /**
     * Ending the temporary stroke also syncs the note pad with the current view.
     */
    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas != 0) {
            mIsTemporaryStroking = false;
            Native_stopTemporaryStroke(nativeCanvas);
            updateNotepad();
        }
    }

    /**
     * The native canvas fills a new list; without a native canvas the result is null rather than
     * empty.
     */
    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        ArrayList<SpenObjectStroke> strokeList = null;
        if (nativeCanvas != 0) {
            strokeList = new ArrayList<SpenObjectStroke>();
            Native_getTemporaryStroke(nativeCanvas, strokeList);
        }
        return strokeList;
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableScroll(enable);
            }
        }
    }

    @Override
    public boolean isScrollBarEnabled() {
        boolean ret = false;

        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isScroll();
            }
        }

        return ret;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableHorizontalScroll(enable);
            }
        }
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        boolean ret = false;
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isHorizontalScroll();
            }
        }
        return ret;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableVerticalScroll(enable);
            }
        }
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        boolean ret = false;
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isVerticalScroll();
            }
        }
        return ret;
    }

    /**
     * True only when the active control is text-capable and currently editable.
     */
    @Override
    public boolean isEditableTextBox() {
        boolean isEdit = false;
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            SpenTextBoxInterface textBox = (SpenTextBoxInterface) mControl;
            isEdit = textBox.isEditable();
        }
        return isEdit;
    }

    /**
     * These zoom pad accessors return null, 0 or false without a native canvas or note pad.
     */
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
            Log.d("ZoomPad", "getZoomPadRect ["
                    + mNotePad.getPadRectF().left + ", "
                    + mNotePad.getPadRectF().top +"]");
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
            Log.d("ZoomPad", "setZoomPadBoxHeight ["
                    + height +"]");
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
    public void setZoomPadBoxPosition(PointF position) {
        if(nativeCanvas != 0 && position != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadBoxPosition ["
                    + position.x + ", "
                    + position.y +"]");
            mNotePad.setBoxPosition(position.x, position.y);
        }
    }

    @Override
    public PointF getZoomPadBoxPosition() {
        if(nativeCanvas != 0 && mNotePad != null){
            PointF point = new PointF(0,0);
            point.x = mNotePad.getStrokeBoxRectF().left;
            point.y = mNotePad.getStrokeBoxRectF().top;
            Log.d("ZoomPad", "getZoomPadBoxPosition ["
                    + point.x + ", "
                    + point.y +"]");
            return point;
        }
        return null;
    }

    @Override
    public void setZoomPadPosition(PointF position) {
        if(nativeCanvas != 0 && position != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadPosition ["
                    + position.x + ", "
                    + position.y +"]");
            mNotePad.setPadPosition(position.x, position.y);
        }
    }

    @Override
    public PointF getZoomPadPosition() {
        if(nativeCanvas != 0 && mNotePad != null){
            PointF point = new PointF(0,0);
            point.x = mNotePad.getPadRectF().left;
            point.y = mNotePad.getPadRectF().top;
            Log.d("ZoomPad", "getZoomPadPosition ["
                    + point.x + ", "
                    + point.y +"]");
            return point;
        }
        return null;
    }

    /**
     * Clears the eraser drawing flag so that starting the zoom pad or a long press does not leave
     * erase blocking in place.
     */
    private void resetEraserInfo(){
        if(mIsEraserDrawing == true){
            mIsEraserDrawing = false;
        }
    }

    /**
     * Starts the zoom pad over the current page when it is not already on, provided there is a
     * page, a parent layout and no stroke frame. The control is closed and drawing is ended, and
     * the pad view is added. A background snapshot and one full-page bitmap per layer are made,
     * with layer 0 filled from the native canvas. The pad receives geometry and layers, and the
     * native canvas is told the pad is active.
     */
    @Override
    public void startZoomPad() {

        Log.d("SpenInfinityInView", "startZoomPad() called");
        if (nativeCanvas != 0 && mNotePad != null && mParentLayout != null
                 && mPageDoc != null && mNotePad.isEnabled() != true) {

            closeControl();
            // A pending stroke frame blocks the pad; the control has already been closed by then.
            if (mStrokeFrame == null) {
                resetEraserInfo();

                if (mIsTemporaryStroking) {
                    stopTemporaryStroke();
                }
                cancelStroke();

                mParentLayout.addView(mNotePad);

                int layerCount = mPageDoc.getLayerCount();
                // Bitmaps are allocated at full page size, one for the background and one per
                // layer, so large pages use a lot of memory here.
                Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                Native_getBackgroundBitmap(nativeCanvas, bmp);

                // Bitmaps left from a previous pad session are recycled before new ones are made.
                if (!mZoomPadLayer.isEmpty()) {
                    for (Bitmap bitmap : mZoomPadLayer) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    mZoomPadLayer.clear();
                }
                for (int i = 0; i < layerCount; i++) {
                    Bitmap layerBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    mZoomPadLayer.add(layerBitmap);
                }

                // Only layer 0 is rendered, using command 13 over the whole page.
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));

                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setLayer(mZoomPadLayer);
                mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

                mNotePad.setReference(bmp);
                // Set last, after the pad has started with its reference image.
                Native_setNotePadState(nativeCanvas, true);
            }
        }
    }

    /**
     * Stops the pad and recycles its layer bitmaps. The native pad state is cleared in the pad's
     * onStop callback, not here.
     */
    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }
        mNotePad.stop();

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap bitmap : mZoomPadLayer) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        boolean res = false;

        if (nativeCanvas != 0 && mNotePad != null) {
            res = mNotePad.isEnabled();
        }

        return res;
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setBoxHeightEnabled(enable);
        }
    }

    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setButtonEnabled(left, right, enter, up, down);
        }
    }

    /**
     * Shorthand for a transparent background, color 0.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, 0);
    }

    /**
     * Renders objects into a new bitmap sized to the width and height of their joined drawn
     * rectangles, truncated to int. The native canvas draws into it. A non-transparent background
     * color gets a second bitmap filled with that color, with the first drawn on top and then
     * recycled. A null or empty list returns null, and so does a native failure.
     */
    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor) {
        Bitmap bitmap = null;
        if (objectList == null) {
            return null;
        }
        final int size = objectList.size();
        if (size == 0) {
            return null;
        }
        RectF rect = new RectF();
        for (SpenObjectBase object : objectList) {
            RectF r = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, r);
        }
        try {
            Bitmap bit = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            // The list size is passed with the list.
            if ((Native_drawObjectList(nativeCanvas, bit, objectList, size)) == true) {

                // Color.TRANSPARENT is 0, so the one-argument overload returns the native bitmap
                // itself.
                if (backgroundColor != Color.TRANSPARENT) {
                    bitmap = Bitmap
                            .createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bit, 0, 0, new Paint());
                    bit.recycle();
                } else {
                    bitmap = bit;
                }
            }
        } catch (Exception e) {
            Log.e("SpenInfinityInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return bitmap;
    }

    /**
     * Ends the current stroke in Java, haptics and native, so a later action change or page change
     * starts cleanly.
     */
    @Override
    public void cancelStroke() {
        Log.d("SpenInfinityInView", "cancelStroke");
        if (nativeCanvas != 0) {
            mIsStrokeDrawing = false;

            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
            Native_cancelStroke(nativeCanvas);
        }
    }

    /**
     * Most listener setters ignore the call without a native canvas; the page-effect, set-page-doc
     * and auto-recognition setters store the listener regardless.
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
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }

    /**
     * Registers the insert receiver the first time a listener is set while a context exists; close
     * unregisters it.
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenDetachmentListener = listener;
        if (mPenDetachmentListener != null && mContext != null && mDetachReceiver == null) {
            final IntentFilter theFilter = new IntentFilter("com.samsung.pen.INSERT");
            theFilter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, theFilter);
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas != 0) {
            mEraserChangeListener = listener;
        }
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas != 0) {
            mRemoverChangeListener = listener;
        }
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas != 0) {
            mTextChangeListener = listener;
        }
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas != 0) {
            mTextScrollListener = listener;
        }
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas != 0) {
            mSelectionChangeListener = listener;
        }
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas != 0) {
            mShapeChangeListener = listener;
        }
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas != 0) {
            mControlListener = listener;
        }
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mFlickListener = listener;
    }

    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "Register setPreDrawListener");
            mPreDrawListener = listener;
        }
    }

    @Override
    public void setPostDrawListener(SpenDrawListener listener) {

        if (nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "Register setPostDrawListener");
            mPostDrawListener = listener;
        }
    }

    @Override
    public boolean isActionLinkEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_isActionLinkEnabled(nativeCanvas);
    }

    /**
     * The recognition worker is initialized before the native canvas enables action links; false
     * without a native canvas.
     */
    @Override
    public boolean setActionLinkEnabled(boolean enable) {
        boolean ret = false;
        if (nativeCanvas != 0) {
            // For actionlink
            SPenRecognitionWorker.initializeSelf(mContext);
            ret = Native_setActionLink(nativeCanvas, enable);
        }
        return ret;
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
        if (nativeCanvas != 0) {
            mActionLinkListener = listener;
        }
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHyperTextListener = listener;
    }

    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas != 0) {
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
    public void setZoomAnimationListener(SpenZoomAnimationListener listener){
        if(nativeCanvas != 0){
            mZoomAnimationListener = listener;
        }
    }

    /**
     * Read by onDoubleTap; without a native canvas the call is ignored.
     */
    @Override
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeCanvas != 0) {
            mDoubleTapZoomable = enable;
        }
    }

    @Override
    public void setPenTooltipImage(String moduleName, Drawable image) {
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(moduleName, image);
        }
    }

    /**
     * @return Objects included in the rectangle, or null if no page doc is set
     * @brief Returns the objects in a rectangle given in screen coordinates (mapped to document coordinates in place)
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(final int filterType, final RectF rect, final boolean bContain) {
        // Without a page the result is null, and the caller's rectangle is left unchanged.
        ArrayList<SpenObjectBase> spenObjectBaseList = null;
        if (mPageDoc != null) {
            Log.d("SpenInfinityInView", "findObjectInRect " + rect.toString());

            float zoomRatio = 1 / getZoomRatio();
            PointF pan = getPan();
            PointF startDraw = getFrameStartPosition();

            if (pan != null && startDraw != null) {
                // Screen-to-page mapping: page = pan + (screen - frameStart) / zoom. For frame
                // start (140, 0), zoom 2 and pan (100, 50), screen (340, 240) maps to (200, 170).
                Matrix matrix = new Matrix();

                matrix.setScale(zoomRatio, zoomRatio);
                matrix.postTranslate(pan.x, pan.y);
                matrix.preTranslate(-startDraw.x, -startDraw.y);
                matrix.mapRect(rect);
            }

            // The page doc searches with the mapped rectangle and the caller's filter and
            // containment flag.
            spenObjectBaseList = mPageDoc.findObjectInRect(filterType, rect, bContain);
        }

        return spenObjectBaseList;
    }

    /**
     * The screen geometry getters return the cached fields directly, even without a native canvas.
     */
    @Override
    public int GetScreenStartX() {
        return mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return mRtoBmpItstScrHeight;
    }

    /**
     * Asks the native canvas, through command 13, to render the given page rectangle into the
     * bitmap; the BitmapInfo ratios are left at 0.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {

        if (nativeCanvas == 0) {
            return;
        }

        BitmapInfo bitmapInfoLocal = new BitmapInfo();
        bitmapInfoLocal.bitmap = bitmap;
        bitmapInfoLocal.rect = rect;
        ArrayList<Object> arrayDrawPartOfNativeLayer = new ArrayList<>();
        arrayDrawPartOfNativeLayer.add(bitmapInfoLocal);
        Native_command(nativeCanvas, 13, arrayDrawPartOfNativeLayer, arrayDrawPartOfNativeLayer.size());
    }

    /**
     * Looks up a string in the pen package resources; it returns null when the resources are
     * missing or the name is unknown.
     */
    private String getResourceString(String resourceName) {
        String resourceString = null;
        if (mSdkResources != null) {
            int id_string = mSdkResources.getIdentifier(resourceName, "string",
                    Spen.getSpenPackageName());
            if (id_string == 0) {
                resourceString = null;
            } else {
                resourceString = mSdkResources.getString(id_string);
            }
        }
        return resourceString;
    }

    private Drawable getResourceDrawable(String drawableName) {
        Drawable d = null;
        if (mSdkResources != null) {
            int id_String = ((mSdkResources.getIdentifier(drawableName,
                    "drawable", Spen.getSpenPackageName())));
            if (id_String == 0) {
                d = null;
            } else {
                d = mSdkResources.getDrawable(id_String);
            }
        }
        return d;
    }

    //Unable to remove heavy lines
    private void onShowRemoverMessage() {
        // The previous toast is cancelled so repeated messages replace each other instead of
        // queuing.
        Log.d("SpenInfinityInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage =
                Toast.makeText(mContext, getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    /**
     * Passed straight to the native canvas.
     */
    @Override
    public void setZoomDistance(int zoomDistance) {
        Native_setZoomDistance(nativeCanvas, zoomDistance);
    }

    /**
     * Always reports an opaque page doc.
     */
    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    @Override
    public boolean GetPageEffectWorking() {
        return (nativeCanvas == 0) ? false : Native_isWorkingAnimation(nativeCanvas);
    }

    /**
     * HWUI draw hook. The canvas is registered as the GL draw target, then the post-draw listener
     * runs with pan, zoom and frame start. It runs only when no native page animation, page drag,
     * drag tap or image animation is in progress.
     */
    @Override
    public void UpdateCanvas(Canvas canvas, RectF rect, boolean bScreenFrameBuffer) {

        if (nativeCanvas == 0) {
            return;
        }

        Log.d("SpenInfinityInView", "UpdateCanvas() called");

        //Spen GLL Set for UpdateView HWUI Cavas
        mHwuiHandler.setGLDrawCallback(canvas);

        if (!Native_isWorkingAnimation(nativeCanvas)) {
            if (mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()) {
                {
                    if (mImageAnimation != null && !mImageAnimation.isWorking()) {
                        if (mPostDrawListener != null) {
                            mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rect);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    /**
     * Needs both HWUI support and native support; it can be called before any instance exists.
     */
    public static boolean isSupported() {
        return (SpenHwuiHandler.isHWUISupported() && Native_isSupported());
    }

    /**
     * Passes the current page to the set-page-doc listener.
     */
    private void onPageDocCompleted(int option) {
        Log.d("SpenInfinityInView", "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    //Auto-Recognition
    private void drawTemporaryObject(ArrayList<SpenObjectBase> list, ArrayList<SpenObjectBase> oldList, int fadeTime) {
        // Nothing is drawn when both lists are null or both are empty; a null list paired with an
        // empty one still reaches the native canvas.
        if (list == null && oldList == null) {
            return;
        }

        if (list != null && list.size() == 0 && oldList != null && oldList.size() == 0) {
            return;
        }
        // Touches are skipped while the native canvas draws. The flag is cleared afterwards
        // whatever its earlier value was.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, list, oldList, fadeTime);
        mIsSkipTouch = false;
    }

    private boolean onTouchAutoRecognition(MotionEvent event, int toolType) {
        //Only the pen action is passed to the recognizer
        if (mAutoRecognizer != null && toolType == 2 && mbAutoRecogniztion) {
            // Only pen action 2 feeds the recognizer, and only while auto recognition is on; the
            // zoom ratio is refreshed for each event. The result is false in every case.
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolType);
            return false;
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener autoReconitionListener) {
        mAutoReconitionListener = autoReconitionListener;
    }

    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas != 0) {
            Native_setUnderline(nativeCanvas, enable);
        }
    }

    @Override
    public void stopTouch(boolean isDelay) {
        if (nativeCanvas != 0) {
            Native_stopTouch(nativeCanvas, isDelay);
        }
    }

    /**
     * Stored only; setPageDoc reads it to decide whether to register pen sound.
     */
    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    /**
     * Mouse-wheel zoom is not supported here; the call does nothing.
     */
    @Override
    public void setMouseWheelZoomEnabled(boolean isEnable) {
        return;
    }

    /**
     * Writes each historical and current touch position, plus the raw position, as an empty trace
     * section, so they appear in system traces.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(MotionEvent event) {
        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int historySize = event.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i) + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() + " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    public void invokeUiThread() {
        Log.d("SpenInfinityInView", "InvokeUiThread");
        // The handler binds to the calling thread's looper, so this must be called from a thread
        // that has one; the handle is checked again when the runnable runs.
        Handler mUiHandler = new Handler();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (nativeCanvas != 0) {
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

    //Action link callback function.
    private void onActionLink(final int actionLinkId, ArrayList<SpenObjectBase> list, String hyperText, int type, int dateTimeType) {
        // Shows the action link for a recognized item unless the same id is already shown. The old
        // link is closed, a new one is built and shown, and a 3000 ms timer is started to close
        // it.
        Log.d("SpenInfinityInView", "onActionLink, id:" + actionLinkId + ", type:" + type + ", hyperText:" + hyperText);

        if (mActionLink != null && mActionLink.getmActionLinkId() == actionLinkId) {
            Log.d("SpenInfinityInView", "ActionLink is already enabled");
            return;
        } else {
            closeActionLink();
            SpenActionLink actionLink = new SpenActionLink(mContext, mPageDoc);
            actionLink.setObject(list);
            actionLink.setActionLinkInfo(actionLinkId, type, hyperText, dateTimeType);
            actionLink.setActionLinkListener(mActionLinkListener);
            actionLink.setActionLinkSelectListener(new ActionLinkSelectListener());
            setActionLink(actionLink);

            if (mActionLinkHandler != null) {
                mActionLinkHandler.removeCallbacks(mActionLinkRunnable);
            }
            mActionLinkRunnable = new Runnable() {
                @Override
                public void run() {
                    closeActionLink();
                }
            };
            mActionLinkHandler = new Handler();
            mActionLinkHandler.postDelayed(mActionLinkRunnable, 3000);
        }
    }

    @Override
    public void semSetPointerIcon(int type, PointerIcon icon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(type, icon);
        }
    }

    //Check if Word has HyperText
    //Returns the hypertext type and stores its range in point (x: start, y: end) when exactly one is found
    private int checkHyperText(String text, Point point) {
        // Returns the hypertext type of the only link found in the text and stores its start and
        // end in point.x and point.y. Empty text, no link, or more than one link returns 0 and
        // leaves point unchanged.
        if (text == null || text.isEmpty()) {
            return 0;
        }

        Log.d("SpenInfinityInView", "checkHyperText :" + text);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ArrayList<SpenTextSpan> spanList = new ArrayList<>();
        // Custom links are collected into spanList first; their URL spans are then removed from
        // the builder so that phone matching starts clean.
        CustomLinkify.addLinks(builder, 15, spanList);

        URLSpan[] oldSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (int i = oldSpans.length - 1; i >= 0; i--) {
            builder.removeSpan(oldSpans[i]);
        }

        //Phone numbers need more than six characters
        Linkify.MatchFilter telMatchFilter = new Linkify.MatchFilter() {
            // Accepts a phone match only when it spans more than 6 characters. For example,
            // "555-12" (6 characters) is rejected and "5551234" (7) is accepted.
            @Override
            public boolean acceptMatch(CharSequence s, int start, int end) {
                return end > start + 6;
            }
        };
        Linkify.addLinks(builder, Patterns.PHONE, "tel:", telMatchFilter, null);

        // Each phone match becomes a span of hypertext type 3 in spanList.
        URLSpan[] phoneSpans = builder.getSpans(0, builder.length(), URLSpan.class);
        for (URLSpan urlSpan : phoneSpans) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            SpenTextSpan textSpan = new SpenTextSpan(16, start, end, 2);
            textSpan.setHypertextType(3);
            spanList.add(textSpan);
        }

        // Date and time matches are appended last, so they count toward the single-link rule.
        DateTimeLinkify.addLinks(builder, 16, mContext, spanList);

        for (SpenTextSpan textSpan : spanList) {
            Log.d("SpenInfinityInView", "hyperType:" + textSpan.getHypertextType() + ", dateType:" + textSpan.getDateTimeType()
                    + ", [" + textSpan.getStart() + "~" + textSpan.getEnd() + "]");
        }

        // Zero or several candidates are treated as no hypertext.
        if (spanList.size() != 1) {
            return 0;
        }

        SpenTextSpan textSpan = spanList.get(0);
        point.x = textSpan.getStart();
        point.y = textSpan.getEnd();
        return textSpan.getHypertextType();
    }

    /**
     * Called when a native stroke begins and ends; the flag drives haptics, auto recognition,
     * long-press filtering and blocks pen setting changes.
     */
    private void onStartDrawStroke() {
        Log.d("SpenInfinityInView", "onStartDrawStroke - mIsStrokeDrawing:true");
        mIsStrokeDrawing = true;
    }

    private void onEndDrawStroke() {
        Log.d("SpenInfinityInView", "onEndDrawStroke - mIsStrokeDrawing:false");
        mIsStrokeDrawing = false;
    }

    @Override
    public String getCanvasCacheFilePath(int type) {
        return (nativeCanvas == 0) ? null : Native_getCanvasCacheFilePath(nativeCanvas, type);
    }

    @Override
    public SpenTextureInfo[] getCurrentTexture(int type) {
        return (nativeCanvas == 0) ? null : Native_getCurrentTexture(nativeCanvas, type);
    }

    @Override
    public boolean setExternalTexture(int type, SpenTextureInfo[] info) {
        return (nativeCanvas == 0) ? false : Native_setExternalTexture(nativeCanvas, type, info);
    }

    @Override
    public void resetExternalTexture(int type) {
        if (nativeCanvas != 0) {
            Native_resetExternalTexture(nativeCanvas, type);
        }
    }

    /**
     * Sends the limit to the native canvas and recomputes geometry, since a positive max height
     * replaces the vertical pan limit.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        Native_setMaxHeight(nativeCanvas, maxHeight);
        deltaZoomSizeChanged();
    }

    @Override
    public int getMaxHeight() {
        return Native_getMaxHeight(nativeCanvas);
    }

    /////////////////////////////////////////////////////////////
    ////                 Native interface                  ////
    /////////////////////////////////////////////////////////////
    private static native long Native_init();

    /**
     * Every native call takes the handle as its first argument. These methods are static, so the
     * handle is the only link to a canvas instance.
     */
    private static native boolean Native_construct(long nativeCanvas, Context context, SpenInfinityInView infinityInView, SpenHwuiHandler hwuiHandler);

    private static native long Native_createHwuiFunctor(long nativeCanvas);

    private static native void Native_finalizeOnHwuiThread(long nativeCanvas, long functor);

    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean screenshot);

    private static native boolean Native_setActionLink(long nativeCanvas, boolean status);

    private static native boolean Native_isActionLinkEnabled(long nativeCanvas);

    private static native void Native_setScreenSize(long nativeCanvas, int width, int height);

    private static native void Native_setBitmapSize(long nativeCanvas, int width, int height);

    private static native void Native_removeCanvasBitmap(long nativeCanvas);

    private static native void Native_setDensity(long nativeCanvas, float density);

    private static native void Native_setScreenOrientation(long nativeCanvas, int orientation);

    private static native void Native_setScreenFrameBuffer(long nativeCanvas, Bitmap bitmap);

    private static native boolean Native_setMaxZoomRatio(long nativeCanvas, float maxZoomRatio);

    private static native float Native_getMaxZoomRatio(long nativeCanvas);

    private static native boolean Native_setMinZoomRatio(long nativeCanvas, float minZoomRatio);

    private static native float Native_getMinZoomRatio(long nativeCanvas);

    private static native float Native_getZoomRatio(long nativeCanvas);

    private static native void Native_getPan(long nativeCanvas, PointF point);

    private static native void Native_onTrimMemory(long nativeCanvas);

    private static native void Native_onResume(long nativeCanvas);

    private static native void Native_loadCachePageDoc(long nativeCanvas, int width);

    private static native int Native_getReplayState(long nativeCanvas);

    private static native boolean Native_pauseReplay(long nativeCanvas);

    private static native boolean Native_resumeReplay(long nativeCanvas);

    private static native boolean Native_setReplaySpeed(long nativeCanvas, int speed);

    private static native boolean Native_setReplayPosition(long nativeCanvas, int progress);

    private static native void Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);

    private static native void Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> list);

    private static native void Native_setCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_setPrevCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_setNextCanvasBitmap(long nativeCanvas, int width, int height, int size);

    private static native void Native_removePrevCanvasBitmap(long nativeCanvas);

    private static native void Native_removeNextCanvasBitmap(long nativeCanvas);

    private static native void Native_setScreenStartPointY(long nativeCanvas, int screenStartY);

    private static native void Native_setBlankColor(long nativeCanvas, int blankColor);

    private static native void Native_setDragState(long nativeCanvas, int width);

    private static native void Native_setImgAniState(long nativeCanvas, int width);

    private static native void Native_setAnimationType(long nativeCanvas, int width);

    private static native void Native_setPageDocDrag(long nativeCanvas, SpenPageDoc from, SpenPageDoc to);

    private static native void Native_onPageAnimationStop(long nativeCanvas);

    private static native void Native_setToolTypeAction(long nativeCanvas, int toolType, int action);

    private static native String Native_getAdvancedSetting(long nativeCanvas);

    private static native void Native_setAdvancedSetting(long nativeCanvas, String info);

    private static native boolean Native_isWorkingAnimation(long nativeCanvas);

    private static native String Native_getCanvasCacheFilePath(long nativeCanvas, int type);

    private static native SpenTextureInfo[] Native_getCurrentTexture(long nativeCanvas, int type);

    private static native boolean Native_setExternalTexture(long nativeCanvas, int type, SpenTextureInfo[] info);

    private static native void Native_resetExternalTexture(long nativeCanvas, int type);

    private static native void Native_setMaxHeight(long nativeCanvas, int height);

    private static native int Native_getMaxHeight(long nativeCanvas);

    private static native void Native_setObjectHighlight(long nativeCanvas, ArrayList<SpenObjectBase> list);

    private static native void Native_inVisibleUpdate(long nativeCanvas, int type, boolean backup, boolean highlight);

    private static native void Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> list, ArrayList<SpenObjectBase> oldList, int fadeTime);

    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int toolType);

    private static native boolean Native_isSupported();

    private static native void Native_enablePenCurve(long nativeCanvas, boolean withPenCurve);

    private static native boolean Native_isPenCurve(long nativeCanvas);

    private static native void Native_enablePostDraw(long nativeCanvas, boolean enable);

    private static native void Native_enablePreDraw(long nativeCanvas, boolean enable);

    /**
     * Generic native entry: callers pass a command id, an argument list and its size.
     */
    private static native ArrayList<Object> Native_command(long nativeCanvas, int command, ArrayList<Object> arrayList, int size);

    private static native void Native_cancelStroke(long nativeCanvas);

    private static native void Native_setNotePadState(long nativeCanvas, boolean state);

    private static native int Native_getPenColor(long nativeCanvas);

    private static native void Native_setPenColor(long nativeCanvas, int color);

    private static native float Native_getPenSize(long nativeCanvas);

    private static native void Native_setPenSize(long nativeCanvas, float width);

    private static native void Native_setPan(long nativeCanvas, float pan, float pan1, boolean bool1);

    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int toolType);

    private static native int Native_getEraserType(long nativeCanvas);

    private static native void Native_setEraserType(long nativeCanvas, int eraserType);

    private static native float Native_getRemoverSize(long nativeCanvas);

    private static native void Native_setRemoverType(long nativeCanvas, int removeType);

    private static native int Native_getRemoverType(long nativeCanvas);

    private static native void Native_setRemoverSize(long nativeCanvas, float size);

    private static native int Native_getToolTypeAction(long nativeCanvas, int toolType);

    private static native float Native_getEraserSize(long nativeCanvas);

    private static native void Native_setEraserSize(long nativeCanvas, float eraserSize);

    private static native int Native_getSelectionType(long nativeCanvas);

    private static native void Native_setSelectionType(long nativeCanvas, int selectionType);

    private static native float Native_getShapeLineSize(long nativeCanvas);

    private static native void Native_setShapeLineSize(long nativeCanvas, float width);

    private static native int Native_getShapeLineColor(long nativeCanvas);

    private static native void Native_setShapeLineColor(long nativeCanvas, int color);

    private static native int Native_getShapeFillColor(long nativeCanvas);

    private static native void Native_setShapeFillColor(long nativeCanvas, int color);

    private static native int Native_getShapeFillAlpha(long nativeCanvas);

    private static native void Native_setShapeFillAlpha(long nativeCanvas, int fillAlpha);

    /**
     * Callers pass their update flag as the third argument.
     */
    private static native boolean Native_setPageDoc(long nativeCanvas, SpenPageDoc pageDoc, boolean invisibleBackup);

    private static native boolean Native_setTransparentBackgroundColor(long nativeCanvas, boolean setBackgroundColor, int color);

    private static native void Native_enableShapeLineStroke(long nativeCanvas, boolean isSetShapeLineStroke);

    private static native boolean Native_isShapeLineStroke(long nativeCanvas);

    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);

    private static native void Native_enableShapeFill(long nativeCanvas, boolean withFillColor);

    private static native void Native_enableZoom(long nativeCanvas, boolean isZoomable);

    private static native boolean Native_isZoomable(long nativeCanvas);

    private static native boolean Native_setPenStyle(long nativeCanvas, String pentype);

    private static native String Native_getPenStyle(long nativeCanvas);

    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> list, int selectColor);

    private static native void Native_progressUiThread(long nativeCanvas);

    private static native void Native_setHighLight(long nativeCanvas, RectF rect, float width, int color);

    private static native void Native_clearHighLight(long nativeCanvas);

    private static native void Native_setDottedLineEnabled(long nativeCanvas, boolean enable, int color, int dottedLineType, int dottedLineJointType, float[] dottedLineLength, int dottedLineLegnthArraySize, float scale);

    private static native int Native_getShapeLineAlpha(long nativeCanvas);

    private static native void Native_setShapeLineAlpha(long nativeCanvas, int alpha);

    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent arg, int toolType);

    private static native void Native_drawObjectPreview(long nativeCanvas, SpenObjectBase object);

    private static native void Native_setHyperTextViewEnabled(long nativeCanvas, boolean enable);

    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent arg, int toolType);

    private static native boolean Native_onActionLinkSelected(long nativeCanvas, int type);

    private static native int Native_getCanvasPixel(long nativeCanvas, int x, int y);

    private static native void Native_startTemporaryStroke(long nativeCanvas);

    private static native void Native_stopTemporaryStroke(long nativeCanvas);

    private static native void Native_updateDottedLine(long nativeCanvas);

    private static native void Native_updateHighLight(long nativeCanvas, int color, RectF bound, float width,
            int type);

    private static native void Native_updateWithAnimation(long nativeCanvas);

    private static native void Native_startAnimation(long nativeCanvas, int mode);

    private static native void Native_update(long nativeCanvas);

    private static native void Native_updateScreen(long canvas);

    private static native void Native_stopTouch(long nativeCanvas, boolean cancel);
    private static native void Native_updateImgAniParams(long nativeCanvas, RectF area, float value);

    private static native void Native_setUnderline(long nativeCanvas, boolean arg0);

    private static native void Native_setZoom(long pHandle, float deltaX, float deltaY,
            float ratio);

    private static native void Native_setZoomDistance(long pHandle, int distance);

    private static native boolean Native_setTransparentBackgroundImage(long handle, Bitmap bitmap,
            int viewWidth, int viewHeight, int offsetWidth, boolean portraitMode);

    private static native boolean Native_updateUndo(long nativeCanvas,
            SpenPageDoc.HistoryUpdateInfo[] pageDocInfo, int length);

    private static native boolean Native_updateRedo(long nativeCanvas,
            SpenPageDoc.HistoryUpdateInfo[] pageDocInfo, int length);

    private static native boolean Native_startReplay(long nativeCanvas);

    private static native boolean Native_stopReplay(long nativeCanvas);

    private static native void Native_updateDragRects(long nativeCanvas, RectF bmpLayerRange,
                                                      RectF textLayerRange, RectF textSelectionRange,
                                                      RectF dirtyRegion, RectF eraserCursorPos);

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {

        /**
         * Zoom pad stop: the native pad state is cleared and the pad view removed. Geometry is
         * recomputed, including the centered vertical start, and that start is pushed to the
         * native canvas. Then the screen is refreshed, the control refitted and the listener told.
         */
        @Override
        public void onStop() {
            Log.d("SpenInfinityInView", " onStop() called");
            if (nativeCanvas != 0) {
                Native_setNotePadState(nativeCanvas, false);
                if (mParentLayout != null) {
                    mParentLayout.removeView(mNotePad);
                }
                getVariableForOnUpdateCanvas();
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
                updateScreen();

                if (mControl != null) {
                    mControl.fit();
                }

                if (mZoomPadListener != null) {
                    mZoomPadListener.onStop();
                }
            }
        }

        /**
         * Pans the native canvas without its last flag and sends the mirrored pan, zoom and frame
         * start back to an enabled pad.
         */
        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas != 0) {
                Log.i("SpenInfinityInView", " onChangePan() ");
                Native_setPan(nativeCanvas, deltaX, deltaY, false);
                updateScreen();
                if (mNotePad != null && mNotePad.isEnabled()) {
                    mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                    mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
                }
            }
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenInfinityInView", "onCancelStroke() ");
            cancelStroke();
        }

        /**
         * Turns a touch inside the pad into a single-pointer canvas event: coordinate times rate
         * plus the pad offset, minus the frame start. For example, x 100 at rate 0.5 with offset
         * 200 and frame start 140 gives 110. The event uses pointer id 0, keeps the original
         * timing and state, and is recycled after the native canvas handles it.
         */
        @Override
        public void onViewTouchEvent(MotionEvent event, float startX, float startY, float rateX,
                                     float rateY) {
            if (nativeCanvas == 0 || mNotePad == null) {
                return;
            }

            float x = event.getX();
            float y = event.getY();

            int action = event.getAction() & MotionEvent.ACTION_MASK;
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

            MotionEvent.PointerProperties[] pointerProperties =
                    new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()};
            pointerProperties[0].toolType = event.getToolType(0);

            MotionEvent.PointerCoords[] touchPointInfos = new MotionEvent.PointerCoords[] {
                    new MotionEvent.PointerCoords()
            };
            pointerProperties[0].id = 0;
            touchPointInfos[0].x = x * rateX + startX - mScreenStartX;
            touchPointInfos[0].y = y * rateY + startY - mScreenStartY;

            MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, action, 1,
                    pointerProperties, touchPointInfos, metaState, buttonState, xPrecision,
                    yPrecision, deviceId, edgeFlags, source, flags);

            Native_onTouch(nativeCanvas, event2, event2.getToolType(0));
            event2.recycle();
        }

        @Override
        public void onUpdate(MotionEvent event) {
            if (nativeCanvas != 0) {
                if(mPageDoc != null) {
                    if (event != null) {
                        Native_onTouch(nativeCanvas, event, event.getToolType(0));
                    }
                }
            }
        }

        /**
         * Re-centers the frame vertically when the pad changes size and pushes the new start and
         * view state to the native canvas and the pad.
         */
        @Override
        public void onSizeChanged() {
            Log.i("SpenInfinityInView", " onSizeChanged() ");
            if (mNotePad != null) {
                mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        /**
         * Moves the frame vertically by the pad's delta, truncated to int; for example, 140 and
         * -30.7 give 109. The screen is refreshed and the control refitted.
         */
        @Override
        public boolean onMoveCanvas(float deltaY) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenInfinityInView", "onMoveCanvas() " + mScreenStartY);
            mScreenStartY = (int) (mScreenStartY + deltaY);
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            Native_updateScreen(nativeCanvas);
            if (mControl != null) {
                mControl.fit();
            }
            return true;
        }

        /**
         * Lets the view's pre-touch and post-touch listeners consume pad touches the same way they
         * do on the canvas.
         */
        @Override
        public boolean onPreTouch(MotionEvent event) {
            if(mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = "
                        + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {
            if(mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance posttouch listener has consumed action = "
                        + event.getAction());
                return true;
            }
            return false;
        }

        /**
         * Refreshes pad imagery. A partial update converts the screen rectangle to page
         * coordinates, widens it to whole pixels, renders that area into cropBitmap and returns
         * true. A full update renders the whole page into layer 0 and returns false; layer 0 must
         * already exist.
         */
        @Override
        public boolean onCropBitmap(Bitmap cropBitmap, RectF rect, boolean isBoxMoveResize) {

            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenInfinityInView", " onCropBitmap() " + isBoxMoveResize);
            if (!isBoxMoveResize) {
                Log.d("SpenInfinityInView", " crop partial update floating pad");
                SpenEngineUtil.absoluteCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                Rect rtRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(rtRect, rect);
                rect.set(rtRect);
                drawPartOfNativeLayer(cropBitmap, rect);
                return true;
            } else {
                Log.d("SpenInfinityInView", " crop FULL update floating pad");
                Bitmap b = mZoomPadLayer.get(0);
                drawPartOfNativeLayer(b, new RectF(0, 0, mBitmapWidth, mBitmapHeight));
            }
            return false;
        }

    }

    /**
     * Passes text control events to the text listener for text boxes (type 2) or the shape
     * listener for shapes (type 7), based on the active control's object.
     */
    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onFocusChanged(hasFocus);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextFocusChanged(hasFocus);
                        }
                    }
                }
            }
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(settingInfo, 0);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextChanged(settingInfo, 0);
                        }
                    }
                }
            }
        }

        /**
         * Only the text listener can decide the result; shapes and missing listeners return true.
         */
        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            return mTextChangeListener.onSelectionChanged(start, end);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextSelectionChanged(start, end);
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Routes by the object's own type rather than the active control's.
         */
        @Override
        public void onMoreButtonDown(SpenObjectShape objTextBox) {
            if(objTextBox.getType() == 2) {
                if(mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)objTextBox);
                }
            } else if(objTextBox.getType() == 7) {
                if(mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objTextBox);
                }
            }
        }

        /**
         * Cursor rectangles are passed on only for text boxes.
         */
        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextScrollListener != null) {
                            mTextScrollListener.onUpdateCursorRect(rect);
                        }
                    }
                }
            }
        }
    }

    /**
     * Smart-scale gestures. Zooming and panning close any control whose style is not 3, so the
     * control does not drift from its object.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdate() {
        }

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            if ((mControl != null) && (mControl.getStyle() != 3)) {
                closeControl();
            }
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (nativeCanvas != 0) {
                if ((mControl != null) && (mControl.getStyle() != 3)) {
                    closeControl();
                }
                setPan(new PointF(x, y));
            }
        }

        /**
         * While a page, image or drag animation runs the flick is consumed (true); otherwise the
         * flick listener decides, and without one it is not consumed.
         */
        @Override
        public boolean onFlick(int direction) {
            if (nativeCanvas != 0) {
                Log.d("SpenInfinityInView", "onFlick direction = " + direction);
                if (!(Native_isWorkingAnimation(nativeCanvas) ||
                        (mImageAnimation != null && mImageAnimation.isWorking()) ||
                        (mPageDragHandler != null && mPageDragHandler.isWorking()))) {
                    if (mFlickListener != null) {
                        return mFlickListener.onFlick(direction);
                    }
                } else {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }
    };

    /**
     * Fades the original strokes during morphing. Alpha starts at 200 and drops by 50 per update
     * to a floor of 50: 200, 150, 100, 50, 50. It is reset to 200 on finish.
     */
    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;
        @Override
        public void onUpdate(ArrayList<SpenObjectBase> listRecognized,
                             ArrayList<SpenObjectBase> listOriginal) {
            drawTemporaryObject(listRecognized, listOriginal, mAlpha);
            mAlpha -= 50;
            if(mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onUpdate(RectF area, float value) {
            if (nativeCanvas != 0) {
                Native_setImgAniState(nativeCanvas, 1);
                // The animation value is divided by 255, so 255 gives 1.0 in the native
                // parameters.
                Native_updateImgAniParams(nativeCanvas, area, value / 255);
                Native_updateScreen(nativeCanvas);
            }
        }

        /**
         * Clears the native image-animation state, redraws, and tells the listener.
         */
        @Override
        public void onFinish() {
            if (nativeCanvas != 0) {
                Native_setImgAniState(nativeCanvas, 0);
                Native_updateScreen(nativeCanvas);
                Log.d("SpenInfinityInView", "onCompleleImageAnimation()");
                if (mImageAnimationListener != null) {
                    mImageAnimationListener.onCompleleImageAnimation();
                }
            }
        }
    };

    /**
     * Closes the current action link when run; the stored id does not affect what it closes.
     */
    private class actionLinkRunnable implements Runnable {
        private int mId;

        actionLinkRunnable(int id) {
            mId = id;
        }

        @Override
        public void run() {
            closeActionLink();
        }
    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        /**
         * Redraw requests from the drag handler use the same path as other updates.
         */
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
        public void onRelease(int state) {
            if (mPageDragListener != null) {
                Log.v("SpenInfinityInView", "page drag: onRelease "
                        + ((state == 0) ? "left"
                        : ((state == 1) ? "right" : "none")));
                mPageDragListener.onRelease(state);
            }
        }

        /**
         * Finishes a drag. State 0 makes the previous page current, state 1 the next one, and any
         * other state keeps the page and reports 2. The native cache is switched and sizes and
         * geometry are updated, then the view is redrawn and touch re-enabled.
         */
        @Override
        public void onFinish(int state, float velocityX) {
            if (nativeCanvas == 0) {
                return;
            }

            if (state == 0) {
                // change SpenPageDoc
                if (mPrevPageDoc != null) {
                    // The three references rotate left to right: the old next becomes the previous
                    // page, the current page becomes next, and the previous page becomes current.
                    SpenPageDoc temp = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = temp;

                    Native_loadCachePageDoc(nativeCanvas, 0);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }

                deltaZoomSizeChanged();

                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(state);
                }

            } else if (state == 1) {
                // change SpenPageDoc
                if (mNextPageDoc != null) {
                    // The mirror rotation: the old previous page becomes next, the current page
                    // becomes previous, and the next page becomes current.
                    SpenPageDoc temp = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = temp;

                    Native_loadCachePageDoc(nativeCanvas, 1);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }

                deltaZoomSizeChanged();

                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish right");
                    mPageDragListener.onFinish(state);
                }
            } else {
                Log.v("SpenInfinityInView", "page drag: onFinish none");
                if (mPageDragListener != null) {
                    mPageDragListener.onFinish(2);
                }
            }

            // A final redraw and touch re-enable happen for every state.
            onUpdateCanvas(null, false);
            mIsSkipTouch = false;
        }

        /**
         * For each drag frame, the shadow bitmap is made on first use, then the drag state and
         * source and destination rectangles go to the native canvas. The screen is refreshed here
         * only when the handler is not animating.
         */
        @Override
        public void onDrawAnimation(Rect rLeftSrc, Rect rLeftDst, Rect rRightSrc, Rect rRightDst, Rect rMem, int state, boolean isAnimating) {
            if (nativeCanvas == 0) {
                return;
            }

            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, state);
            Native_updateDragRects(nativeCanvas,
                    new RectF(rLeftSrc), new RectF(rLeftDst),
                    new RectF(rRightSrc), new RectF(rRightDst),
                    new RectF(rMem));

            if (!isAnimating) {
                Native_updateScreen(nativeCanvas);
            }
        }

        /**
         * Clears the native drag state when the drag handler finishes.
         */
        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }

            Log.d("SpenInfinityInView", "page drag: onFinished()");
            Native_setDragState(nativeCanvas, 0);
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // do nothing
        }

        /**
         * Single taps go to the native canvas but are never reported as consumed.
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
         * Long press goes to the listener and the native canvas unless touch is being skipped,
         * long press is off, or the current stroke or erase track is longer than the scaled
         * minimum length. A short track clears the eraser state so the long press can run.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("SpenInfinityInView", "onLongPress");

            if (nativeCanvas == 0) {
                return;
            }
            if (mIsSkipTouch
                    || !mIsLongPressEnable) {
                return;
            }

            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                } else {
                    resetEraserInfo();
                }
            }

            if (mLongPressListener != null) {
                Log.d("SpenInfinityInView", "mLongPressListener.onLongPressed" );
                mLongPressListener.onLongPressed(e);
            }

            // Erasing ends with a long press, so later setting changes are allowed again.
            mIsEraserDrawing = false;

            // native
            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

        /**
         * Fling is handled only for the hand tool (action 1), and it goes to smart scale.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null
                    && (getToolTypeAction(e1.getToolType(0)) == 1)
                    && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        /**
         * Animated double-tap zoom. It is ignored while the note pad is on, a control is open,
         * replay is running, double-tap zoom is off, or the tool action is 0, 2, 3, 4, 5 or 8. A
         * running drag is cancelled. The target ratio toggles between fit-width and 1.5 times
         * fit-width.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if ((mNotePad != null && mNotePad.isEnabled())
                    || !mDoubleTapZoomable
                    || ( getToolTypeAction(e.getToolType(0)) == 2)
                    || ( getToolTypeAction(e.getToolType(0)) == 3)
                    || ( getToolTypeAction(e.getToolType(0)) == 4)
                    || ( getToolTypeAction(e.getToolType(0)) == 5)
                    || ( getToolTypeAction(e.getToolType(0)) == 8)
                    || ( getToolTypeAction(e.getToolType(0)) == 0)
                    || mControl != null
                    || getReplayState() != 0) {
                return false;
            }
            Log.d("SpenInfinityInView", "one finger double tab");

            if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                mPageDragHandler.finish(false); //page drag cancel
            }

            // For a 1080-wide page in a 1080-wide view at ratio 1 the page exactly fills the
            // width, so the target is 1080 x 1.5 / 1080 = 1.5. At 1.5 the widths differ, so the
            // next double tap goes back to 1080 / 1080 = 1.
            float toRatio;
            if (mRatioBitmapWidth == mScreenWidth) {
                toRatio = (mScreenWidth * 1.5F / mBitmapWidth);
            } else {
                toRatio = (((float) mScreenWidth) / mBitmapWidth);
            }

            // The animation starts from the current ratio at the tap point, and each step calls
            // setZoom.
            if (mSpenZoomAnimation != null) {
                mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, toRatio);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {

        /**
         * Control teardown. The control and action link views are removed, the page selection is
         * cleared, both references are dropped and the listener is told. The page is redrawn when
         * it still has objects, so the selection frame disappears.
         */
        @Override
        public void onClosed(ArrayList<SpenObjectBase> object) {
            Log.d("SpenInfinityInView", "BaseControlListener onClosed");

            // View
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mActionLink != null && mParentLayout != null) {
                mParentLayout.removeView(mActionLink);
            }

            // page doc
            if (mPageDoc != null && mPageDoc.isValid()) {
                // Selecting null clears the page doc's selection; failures are printed and
                // ignored.
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Control
            mControl = null;
            mActionLink = null;

            // listener
            if (mControlListener != null) {
                mControlListener.onClosed(object);
            }

            if (mPageDoc != null && mPageDoc.isValid()
                    && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        /**
         * Object changes are ignored without a native canvas or active control; otherwise the
         * listener is told and the page redrawn.
         */
        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> object) {
            Log.d("SpenInfinityInView", "onObjectChanged");

            if (nativeCanvas == 0) {
                return;
            }
            if (mControl == null) {
                return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged(object);
            }

            update();
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> object, int itemId) {
            // listener
            if (mControlListener != null) {
                mControlListener.onMenuSelected(object, itemId);
            }
        }

        /**
         * Fills the control's coordinate request with the visible frame rectangle and the current
         * pan and zoom.
         */
        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        /**
         * Scrolls by adding the delta to the current native pan, with the last flag set to true.
         */
        @Override
        public void onRequestScroll(float deltaX, float deltaY) {
            if (nativeCanvas != 0) {
                PointF pan = new PointF();
                Native_getPan(nativeCanvas, pan);

                pan.x = pan.x + deltaX;
                pan.y = pan.y + deltaY;

                Native_setPan(nativeCanvas, pan.x, pan.y, true);
            }
        }

        /**
         * A background capture is provided only when the host view is a SurfaceView; otherwise
         * null.
         */
        @Override
        public Bitmap onRequestBackground() {
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            } else {
                return null;
            }
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }

        /**
         * Reads a canvas pixel from the native canvas; it returns 0 without one.
         */
        @Override
        public int onRequestPixel(int x, int y) {
            if (nativeCanvas == 0) {
                Log.e("SpenInfinityInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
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
         * Shows or hides the control's object in the native canvas. An immediate request updates
         * at once using the control's object handle. A delayed one posts a reusable runnable with
         * the list's first object after 20 ms. Either way the pending opposite request is removed
         * first, so the latest call wins.
         */
        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> object, boolean visible,
                                               boolean immediateUpdate) {
            Log.d("SpenInfinityInView", "onVisibleUpdated : visible = " + (visible ? "true" : "false")
                    + ", drawImmediately = " + (immediateUpdate ? "true" : "false"));

            if (object == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : objectList is null.");
            } else if (object.size() == 0 || object.get(0) == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : the size of list is zero.");
            } else {

                if (visible == false) {
                    if (mTextVisibleUpdateRunnable != null) {
                        mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                    }

                    // The immediate path uses the active control's object, not the list's first
                    // object, so it needs an active control.
                    if (immediateUpdate == true) {
                        Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(),
                                false, false);
                    } else {
                        if (mTextInvisibleUpdateRunnable == null) {
                            mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, object.get(0), false);
                        } else {
                            mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextInvisibleUpdateRunnable.setObject(object.get(0));
                        }
                        // The same runnable object is reposted, so several quick requests collapse
                        // into one native update after the last.
                        mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                    }
                } else if (visible == true) {
                    if (mTextInvisibleUpdateRunnable != null) {
                        mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                    }

                    if (immediateUpdate == true) {
                        Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(),
                                true, true);
                    } else {
                        if (mTextVisibleUpdateRunnable == null) {
                            mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, object.get(0), true);
                        } else {
                            mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextVisibleUpdateRunnable.setObject(object.get(0));
                        }
                        mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                    }
                }

            }
        }
    }

    /**
     * Delayed visibility update. Page and object can be replaced before it runs, and it checks the
     * handle and page validity again when it executes, because the view may have closed in the
     * meantime.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;
        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean visible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }
        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            if ((nativeCanvas != 0) && (doc != null) && (doc.isValid()) && (obj != null)) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }
}
