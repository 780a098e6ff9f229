package com.samsung.android.sdk.pen.engine;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SpenHwuiInView";
    /**
     * Debug logging is on only for "eng" builds.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);

    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_TAKE = 1;
    private static final int STROKE_FRAME_RETAKE = 2;

    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_TEXTBOX = 16;
    /**
     * These flags are separate bits, so they can be combined with OR.
     */
    public static final int CAPTURE_FOREGROUND_ALL = 273; // CAPTURE_STROKE | CAPTURE_IMAGE | CAPTURE_TEXTBOX
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    /**
     * Sum of CAPTURE_FOREGROUND_ALL and both background flags: 273 + 16777216 + 268435456 =
     * 285212945. If any flag changes, this total must be recomputed.
     */
    public static final int CAPTURE_ALL = 285212945;

    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;

    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;

    // Native Command
    private static final int NATIVE_COMMAND_STRETCH = 1;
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

    public static final int REPLAY_STATE_STOPPED = 0;

    public static final int REPLAY_STATE_PLAYING = 1;

    public static final int REPLAY_STATE_PAUSED = 2;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0f;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private SpenControlBase mControl;

    private SpenGLImageAnimation mImageAnimation;

    private SpenNotePad mNotePad;

    private SpenSettingPenInfo mPenInfo;

    private int mScreenOrientation;

    private SpenHapticSound mSpenHapticSound;

    private SpenZoomAnimation mSpenZoomAnimation;

    private SpenStrokeFrame mStrokeFrame;

    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;

    private PathMeasure mTouchMeasure;

    private Path mTouchPath;

    private long mNativeHwuiFunctor = 0;
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    private boolean mIsMemoryTrimed = false;

    // Context menu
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
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1;
    private long mTouchProcessingTime = 0;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;

    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;

    private float mDeltaX = 0.0f;
    private float mDeltaY = 0.0f;
    private float mRatio = 1.0f;
    private float mMaxDeltaX = 0.0f;
    private float mMaxDeltaY = 0.0f;

    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;

    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;

    private long mThreadId = 0;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    /**
     * A new stroke frame starts out as a first take.
     */
    private int mStrokeFrameType = STROKE_FRAME_TAKE;
    private Toast mRemoverToastMessage = null;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0f;
    private float mStretchYRatio = 1.0f;

    private boolean mInitDragShadowBitmap = true;

    public static class DisplayInfo {
        public float density = 0;
        public int width = 0;
        public int height = 0;
    }

    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;

    private float MIN_STROKE_LENGTH = 15.0f;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTouchPre = false;

    private boolean mEnableHapticSound = true;

    private boolean mIsTemporaryStroking = false;
    /**
     * Delay in ms after touch-up before shape recognition runs.
     */
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    private boolean mIsDrawingCachePageDocCompleted = false;
    private final Handler mTextUpdateHandler = new Handler();
    private int mPrevHoverButtonState = 0;
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    private long nativeCanvas;

    public SpenHwuiInView(Context context, View view) {
        mContext = context;

        try {
            CscFeatureWrapper feature = CscFeatureWrapper.create(context);
            mDisableDoubleTapTextSelection = feature.getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch(PlatformException e) {
            // If the feature lookup throws, double-tap text selection is treated as disabled,
            // which matches the field's initial value.
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }

        nativeCanvas = Native_init();

        construct(view);
    }

    private void construct(View view) {

        Log.d(TAG, "nativeCanvas = " + nativeCanvas);

        // A native handle of 0 means Native_init failed. Construction stops here so no later step
        // uses an invalid handle.
        if (0 == nativeCanvas) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
            return;
        }

        if (null == mContext) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }

        try {
            PackageManager pm = mContext.getPackageManager();
            // If the pen package cannot be found, mSdkResources stays null and construction goes
            // on.
            mSdkResources = pm.getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        mPenInfo = new SpenSettingPenInfo();

        mView = view;
        // The activity is needed further down to register lifecycle and memory callbacks.
        mActivity = getActivity();

        // Records the thread that built the view, so later calls can be compared against it.
        mThreadId = Thread.currentThread().getId();

        // The functor has to exist before the handler is built around it. The handler in turn is
        // passed to Native_construct, so these three steps must keep this order.
        mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);
        // A false return means the native side failed to set up. The stored SpenError code is
        // raised instead of continuing with a half-built canvas.
        if (false == Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        final DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        // Without display metrics, mDisplayInfo stays null and no smart-scale detector is created.
        // The stroke length also keeps its unscaled value.
        if (null != mDisplayMetrics) {
            if (null == mDisplayInfo)
                mDisplayInfo = new DisplayInfo();
            // The minimum stroke length is given in dp and converted to pixels here, so density
            // 3.0 turns 15 into 45 px. This runs once per construct, so it must not be repeated on
            // the same instance or the value would be scaled twice.
            MIN_STROKE_LENGTH = MIN_STROKE_LENGTH * mDisplayMetrics.density;
            mDisplayInfo.width = mDisplayMetrics.widthPixels;
            mDisplayInfo.height = mDisplayMetrics.heightPixels;
            mDisplayInfo.density = mDisplayMetrics.density;
            Native_setDensity(nativeCanvas, mDisplayMetrics.density);
            // The native command takes its arguments as a list, so the display info is wrapped as
            // a single element.
            ArrayList<Object> objList = new ArrayList<Object>();
            objList.add(mDisplayInfo);
            Native_command(nativeCanvas, NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2, objList, 0);

            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, mDisplayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }
        mScroll = new SpenScrollBar(mContext);

        // HoverPointer
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        // page drag
        mBlackPaint = new Paint();
        // Fill paint handed to the page drag handler for drawing during page drags.
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xff0d3a4f);

        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);

        mZoomPadLayer = new ArrayList<Bitmap>();
        // tool tip
        mToolTip = new SpenToolTip(mContext);

        mSelectObjectList = new ArrayList<SpenObjectBase>();

        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());

        mRemoverToastMessage = new Toast(mContext);

        // haptic & sound
        mSpenHapticSound = new SpenHapticSound(mContext);

        // Wraps the caller's stroke-frame listener, so page and visibility updates always happen
        // before the caller is notified.
        mThisStrokeFrameListener = new SpenStrokeFrameListener() {

            @Override
            public void onCompleted(int frameType, SpenObjectContainer o) {
                // The frame reference is cleared before anything else. This lets the forwarded
                // listener call below start a new stroke frame.
                mStrokeFrame = null;

                // Only a first take appends the container to the page. Right after, it is
                // re-tagged as RETAKE, so completing a later retake of the same container does not
                // append it a second time.
                if (o.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE)
                    mPageDoc.appendObject(o);

                o.setVisibility(true);
                o.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                // Child 0 and child 1 are alternative renderings, and exactly one is shown. Any
                // frameType other than 0 or 1 leaves both children and mStrokeFrameType unchanged.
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

            @Override
            public void onCanceled(int state, SpenObjectContainer o) {
                mStrokeFrame = null;
                // The hidden container is shown again only when bit 0 of state is clear. The
                // container may be null here, and in that case there is nothing to restore.
                if ((state & 1) == 0) {
                    if (null != o) {
                        o.setVisibility(true);
                        SpenHwuiInView.this.update();
                    }
                }
                // The outer listener is notified whether or not the container was restored.
                if (null != mUpdateStrokeFrameListener)
                    mUpdateStrokeFrameListener.onCanceled(state, o);

            }
        };

        mTouchPath = new Path();
        mTouchMeasure = new PathMeasure();

        mImageAnimation = new SpenGLImageAnimation(new OnImageAnimationListener());

        // zoom animation
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {

            @Override
            public void onStartAnimation() {
                // The temporary stroke starts only after a refresh, and mIsMorphing is set last.
                SpenHwuiInView.this.update();
                SpenHwuiInView.this.startTemporaryStroke();
                mIsMorphing = true;
            }

            @Override
            public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                // No objects are passed for the second list, and alpha 255 draws the recognized
                // shapes fully opaque while morphing.
                drawTemporaryObject(recognizedObject, new ArrayList<SpenObjectBase>(), 255);
            }

            @Override
            public void onFinish() {
                // The canvas is refreshed before the temporary stroke is stopped and the pending
                // stroke cancelled. After this, mIsMorphing is reset so normal drawing resumes.
                SpenHwuiInView.this.update();
                SpenHwuiInView.this.stopTemporaryStroke();
                SpenHwuiInView.this.cancelStroke();
                mIsMorphing = false;
            }

            @Override
            public boolean onRecognized(int result) {
                // Returns true only when no external recognition listener is set. When a listener
                // exists, the result is handed to it and false is returned.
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
        // Lifecycle and trim-memory callbacks are registered only when an activity could be found
        // for the view. Without one, this instance gets neither.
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
     * Holds the view weakly so that queued messages do not keep a discarded view alive. A message
     * arriving after the view is collected is dropped.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        SetPageDocHandler(SpenHwuiInView spenSurfaceView) {
            mSpenView = new WeakReference<SpenHwuiInView>(spenSurfaceView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {

                Log.d(TAG, "SetPageDocHandler");

                // The canvas is redrawn before the notepad is updated, so the notepad sees the new
                // page content.
                spenView.onUpdateCanvas(null, false);
                spenView.updateNotepad();
            }
        }
    }

    private Handler mUpdateHandler = new UpdateHandler(this);

    /**
     * Uses the same weak-reference pattern as SetPageDocHandler but only redraws the canvas.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        UpdateHandler(SpenHwuiInView spenSurfaceView) {
            mSpenView = new WeakReference<SpenHwuiInView>(spenSurfaceView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {
                spenView.onUpdateCanvas(null, false);
            }
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            SpenHwuiInView.this.setZoom(centerX, centerY, ratio);
        }

        /**
         * The zoom-size bookkeeping is updated before the outside listener hears that the
         * animation finished.
         */
        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as the pen having been removed (false).
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + penInsert);

            if (null != mPenDetachmentListener)
                mPenDetachmentListener.onDetached(penInsert);
        }
    }
}
