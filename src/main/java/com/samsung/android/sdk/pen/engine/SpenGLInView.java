package com.samsung.android.sdk.pen.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

class SpenGLInView implements SpenInViewInterface {
    /**
     * Holds the view only weakly, so queued messages do not keep a discarded view alive. Messages
     * that arrive after the view is collected are dropped.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        SetPageDocHandler(SpenGLInView sf) {
            mSpenView = new WeakReference<>(sf);
        }

        /**
         * Redraws the canvas first and then refreshes the notepad, so the notepad is built from
         * the freshly updated canvas.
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

    // Forwards pen insert/detach broadcasts to the registered detachment listener
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is reported as a detach, because the default is false.
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);
            // No listener is required. Without one, the broadcast is only logged.
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    /**
     * Equals the OR of every other capture bit: 268435456 + 16777216 + 273 = 285212945
     * (0x11000111). Update it whenever a capture flag is added or changed.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    /**
     * The foreground bits combined: stroke 1 + textbox 16 + image 256 = 273. The background bits
     * sit far higher, so the two groups never overlap.
     */
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_TEXTBOX = 16;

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
     * The values are not in order. NONE is 2, and LEFT and RIGHT take 0 and 1, so treat them as
     * discrete codes rather than a range.
     */
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    /**
     * The type values share the numbers 0 and 1 with the direction values, so keep the two groups
     * apart when passing them.
     */
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;

    public static final int REPLAY_STATE_STOPPED = 0;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_PAUSED = 2;

    private static final String TAG = "SpenGLInView";
    /**
     * True only on "eng" builds, so debug-only paths never run on user or userdebug builds.
     */
    private static final boolean DBG = "eng".equals(android.os.Build.TYPE);
    /**
     * Read once when the class loads. The platform version does not change while the process runs.
     */
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private long nativeCanvas;

    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenHapticSound mSpenHapticSound;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenStrokeFrame mStrokeFrame;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private ContextMenu mContextMenu = null;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private int mScreenOrientation;
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;

    private boolean mMagicPenEnabled = true;

    private SpenControlListener mControlListener = null;
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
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

    private SpenSettingPenInfo mPenInfo;

    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    private SpenSettingTextInfo mTextSettingInfo = null;

    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;

    private DetachReceiver mDetachReceiver = null;

    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    /**
     * Measured in milliseconds and compared against time elapsed since mHoverEnterTime.
     */
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1;
    private SpenHyperTextSpan mHoverSpan = null;

    private SpenTextMeasure mTextMeasure = null;
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private long mTouchProcessingTime = 0;
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    private float mMaxDeltaX = 0;
    private float mMaxDeltaY = 0;

    private Paint mBlackPaint = null;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    /**
     * New views start in take mode. STROKE_FRAME_RETAKE (2) is the only other defined value.
     */
    private int mStrokeFrameType = STROKE_FRAME_TAKE;
    private Toast mRemoverToastMessage = null;

    // Stretch
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    /**
     * A ratio of 1 means no stretch. These ratios only take effect while mIsStretch is set.
     */
    private float mStretchXRatio = 1;
    private float mStretchYRatio = 1;

    // DragShadow
    private boolean mInitDragShadowBitmap = true;

    // DisplayInfo
    private DisplayInfo mDisplayInfo = null;
    /**
     * A plain value holder with public fields and no validation. Width and height are in pixels,
     * as given by the caller.
     */
    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * The length is measured in the same units as the touch path measured through mTouchMeasure.
     */
    private float MIN_STROKE_LENGTH = 15;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTouchPre = false;

    private boolean mEnableHapticSound = true;

    private boolean mIsTemporaryStroking = false;
    /**
     * Measured in milliseconds, used with mShapeRecognitionTimer after touch up.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;

    private boolean mIsDrawingCachePageDocCompleted = false;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.f;

    /**
     * Bound to the constructing thread's Looper, like the other handlers. Posted text updates
     * therefore run on that thread.
     */
    private final Handler mTextUpdateHandler = new Handler();

    private boolean mMouseWheelZoomEnabled = false;
    private boolean mIsTextCueButtonDown = false;

    /**
     * Same weak-reference pattern as SetPageDocHandler. This one only triggers a canvas redraw.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView sf) {
            mSpenView = new WeakReference<>(sf);
        }

        public void handleMessage(Message msg) {
            SpenGLInView sf = mSpenView.get();
            if (sf != null) {
                sf.onUpdateCanvas();
            }
        }
    }

    /**
     * Created during field initialization, so this handler binds to the Looper of the thread that
     * constructs the view. Construction must happen on a thread that has a Looper, normally the UI
     * thread.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);

    private static final int STROKE_FRAME_TAKE = 1;
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";

    private final float ZOOM_RATIO_STEP = 0.05f;
    private final float PAN_SCROLL_STEP = 5.0f;

    private int mPrevHoverButtonState = 0;

    private Handler mSetPageDocHandler = new SetPageDocHandler(this);

    public SpenGLInView(Context context, View view) {
        mContext = context;
        mView = view;

        try {
            // The feature lookup returns false when the key is absent. The field's own initial
            // value and the catch path both use true, so a failed lookup and a missing key give
            // different results.
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context).getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            // Platforms that throw here get double-tap text selection disabled.
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // The native handle is assigned before construct() runs, so everything construct() does
        // already has a valid nativeCanvas.
        nativeCanvas = Native_init();
        construct();
    }
}
