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
import android.view.Display;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {

    /**
     * The sum of the background colour, background image and foreground flags: 268435456 +
     * 16777216 + 273 = 285212945.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    /**
     * The sum of the image, text box and stroke flags: 256 + 16 + 1 = 273.
     */
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    public static final int CAPTURE_IMAGE = 256;
    public static final int CAPTURE_NONE = 0;
    public static final int CAPTURE_STROKE = 1;
    public static final int CAPTURE_TEXTBOX = 16;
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
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;
    private static final float RECOGNITION_CONNECTION_TRESHOLD = 70.0F;
    public static final int RECOGNITION_FAILURE_ACTION_REMAIN_STROKE = 1;
    public static final int RECOGNITION_FAILURE_ACTION_REMOVE_STROKE = 0;
    public static final int REPLAY_STATE_PAUSED = 2;
    public static final int REPLAY_STATE_PLAYING = 1;
    public static final int REPLAY_STATE_STOPPED = 0;
    private static final String STROKE_FRAME_KEY = "STROKE_FRAME";
    private static final int STROKE_FRAME_RETAKE = 2;
    private static final int STROKE_FRAME_TAKE = 1;
    private static final String TAG = "SpenInfinityInView";
    private static final boolean USE_NATIVE_HIGHLIGHT = false;
    /**
     * Evaluated once when the class loads, so debug logging cannot be switched at run time.
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private SpenActionLink mActionLink;
    private Handler mActionLinkHandler;
    private Runnable mActionLinkRunnable;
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
    private long mNativeHwuiFunctor = 0L;
    private SpenHwuiHandler mHwuiHandler = null;
    private Activity mActivity = null;
    private boolean mIsMemoryTrimed = false;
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
    private SpenSetPageDocListener mSpenSetPageDocListener = null;
    private SpenActionLinkListener mActionLinkListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private ActionLinkSelectListener mActionLinkTouchListener = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;
    private boolean mIsToolTip = false;
    private final int HOVER_INTERVAL = 300;
    private long mHoverEnterTime = -1L;
    private SpenHyperTextSpan mHoverSpan = null;
    private SpenTextMeasure mTextMeasure = null;
    private boolean mIsSkipTouch = true;
    private boolean mIsLongPressEnable = true;
    private long mTouchProcessingTime = 0L;
    private float mDeltaX = 0.0F;
    private float mDeltaY = 0.0F;
    private float mRatio = 1.0F;
    private float mMaxDeltaX = 0.0F;
    private float mMaxDeltaY = 0.0F;
    private Paint mBlackPaint = null;
    private boolean mDottedLineEnable = false;
    private boolean mDoubleTapZoomable = true;
    private boolean mIsHyperText = false;
    private boolean mIsControlSelect = false;
    private long mThreadId = 0L;
    private View mView = null;
    private ViewGroup mParentLayout = null;
    private int mStrokeFrameType = 1;
    private Toast mRemoverToastMessage = null;
    private boolean mIsStretch = false;
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    private float mStretchXRatio = 1.0F;
    private float mStretchYRatio = 1.0F;
    private boolean mInitDragShadowBitmap = true;
    private DisplayInfo mDisplayInfo = null;
    private boolean mIsStrokeDrawing = false;
    private boolean mIsEraserDrawing = false;
    /**
     * Given in density-independent units here and scaled to pixels in constructDisplay, so its
     * value depends on that having run.
     */
    private float MIN_STROKE_LENGTH = 15.0F;
    private boolean mDisableDoubleTapTextSelection = true;
    private boolean mIsTouchPre = false;
    private boolean mEnableHapticSound = true;
    private boolean mIsTemporaryStroking = false;
    private final int RECOGNITION_TOUCH_UP_INTERVAL_MS = 600;
    private Timer mShapeRecognitionTimer = null;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
    private boolean mbAutoRecogniztion = false;
    private SpenAutoRecognizer mAutoRecognizer = null;
    private boolean mIsMorphing = false;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr = null;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener = null;
    private boolean mIsDrawingCachePageDocCompleted = false;
    /**
     * Bound to the looper of the thread that builds this view, so the view must be created on a
     * thread that has one.
     */
    private final Handler mTextUpdateHandler = new Handler();
    /**
     * The handler holds this view only through a weak reference, so queued messages do not keep a
     * discarded view alive.
     */
    private Handler mUpdateHandler = new UpdateHandler(this);
    private int mPrevHoverButtonState = 0;
    private Handler mSetPageDocHandler = new SetPageDocHandler(this);
    private long nativeCanvas;

    public SpenInfinityInView(Context context, View view) {
        mContext = context;
        try {
            // If the feature key is absent, double-tap text selection stays enabled (false).
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(context)
                    .getBoolean("CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            // If the feature source cannot be read, double-tap text selection is disabled, unlike
            // the default for a missing key.
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }
        // The native canvas must exist before construct runs, because construct rejects a zero
        // handle at its start.
        nativeCanvas = Native_init();
        construct(view);
    }

    private void construct(View view) {
        Log.d(TAG, "nativeCanvas = " + nativeCanvas);
        // Every later native call passes this handle, so construction stops here instead of
        // running with a zero handle.
        if (nativeCanvas == 0L) {
            SpenError.ThrowUncheckedException(8, " : nativeCanvas must not be null");
        } else if (mContext == null) {
            SpenError.ThrowUncheckedException(8, " : context must not be null");
        } else {
            try {
                PackageManager manager = mContext.getPackageManager();
                // If the package is not found, mSdkResources stays null and later users of it must
                // cope with that.
                mSdkResources = manager.getResourcesForApplication(Spen.getSpenPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mPenInfo = new SpenSettingPenInfo();
            mView = view;
            // Resolved after mView is set, since finding the activity may depend on the view.
            mActivity = getActivity();
            // Records the constructing thread so later calls can be compared against it.
            mThreadId = Thread.currentThread().getId();
            // The functor is created from the native canvas and then passed to the HWUI handler.
            // Native_construct receives that handler, so this order must stay.
            mNativeHwuiFunctor = Native_createHwuiFunctor(nativeCanvas);
            mHwuiHandler = new SpenHwuiHandler();
            mHwuiHandler.construct(mView, mNativeHwuiFunctor);
            // A failed native construct throws with the error code the native layer reports.
            if (!Native_construct(nativeCanvas, mContext.getApplicationContext(), this, mHwuiHandler)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
            mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
            mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());
            // Runs after Native_construct, because it sends density and display size to the native
            // canvas.
            constructDisplay();
            mScroll = new SpenScrollBar(mContext);
            mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);
            mBlackPaint = new Paint();
            mBlackPaint.setStyle(Paint.Style.FILL);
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
            mThisStrokeFrameListener = new SpenStrokeFrameListener() {
                @Override
                public void onCompleted(int frameType, SpenObjectContainer o) {
                    // The pending frame is cleared first, so a new frame can start even if a
                    // listener below throws.
                    mStrokeFrame = null;
                    // A newly taken frame is added to the page; a retaken one is already there.
                    if (o.getExtraDataInt(STROKE_FRAME_KEY) == STROKE_FRAME_TAKE) {
                        mPageDoc.appendObject(o);
                    }
                    o.setVisibility(true);
                    // Once marked for retake, a later completion will not append the container to
                    // the page a second time.
                    o.setExtraDataInt(STROKE_FRAME_KEY, STROKE_FRAME_RETAKE);
                    // Frame type 0 shows the first child and hides the second. Type 1 does the
                    // reverse. Any other type leaves both children and mStrokeFrameType unchanged.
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
                    // The container is made visible again only when bit 0 of state is clear and a
                    // container was given.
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
            // Morphing begins with a temporary stroke and ends by stopping it and cancelling the
            // stroke. mIsMorphing is true between those two points.
            mAutoRecognizerListenr = new SpenAutoRecognizer.Listener() {
                @Override
                public void onStartAnimation() {
                    SpenInfinityInView.this.update();
                    SpenInfinityInView.this.startTemporaryStroke();
                    mIsMorphing = true;
                }

                @Override
                public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                    // Only the recognized objects are drawn, with an empty second list, at full
                    // alpha (255).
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
            // Lifecycle and memory callbacks are registered only when an activity was found.
            // Without one, this view gets neither.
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

    private void constructDisplay() {
        // Without a window manager or display, nothing below runs: density, display info and the
        // smart-scale detector stay unset.
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (wm != null) {
            display = wm.getDefaultDisplay();
        } else {
            Log.e(TAG, "Fail to get window manager");
        }

        DisplayMetrics dm;
        if (display != null) {
            // An existing DisplayInfo is reused, so native code that keeps it sees the updated
            // fields.
            if (mDisplayInfo == null) {
                mDisplayInfo = new DisplayInfo();
            }

            dm = new DisplayMetrics();
            // Uses real metrics, which include system decoration areas, so width and height are
            // the full physical screen.
            display.getRealMetrics(dm);

            // Scales the minimum stroke length to pixels. For example, 15 at density 3.0 gives 45
            // px. Each call multiplies again, so this must run only once.
            MIN_STROKE_LENGTH *= dm.density;
            mDisplayInfo.width = dm.widthPixels;
            mDisplayInfo.height = dm.heightPixels;
            mDisplayInfo.density = dm.density;
            Native_setDensity(nativeCanvas, dm.density);
            ArrayList<Object> args = new ArrayList<>();
            args.add(mDisplayInfo);
            // Command 10 is the value of NATIVE_COMMAND_TEXT_BOX_SET_DISPLAY_INFO_2. It carries
            // the display info as the only argument.
            Native_command(nativeCanvas, 10, args, 0);

            // Built with the real density DPI, so gesture thresholds follow the physical screen.
            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext, dm.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

        } else {
            Log.e(TAG, "Fail to get display");
        }
    }

    @Override
    public boolean surfaceCreated(Surface surface) {
        if (nativeCanvas == 0L) {
        }
        return false;
    }

    /**
     * Every message, whatever its content, triggers a full canvas update. Nothing happens if the
     * view has been collected.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        UpdateHandler(final SpenInfinityInView SpenInfinityView) {
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(SpenInfinityView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if (SpenInfinityView != null) {
                SpenInfinityView.onUpdateCanvas(null, false);
            }
        }
    }

    public static class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    /**
     * After a page document is set, the canvas is redrawn before the note pad is updated.
     */
    private static class SetPageDocHandler extends Handler {
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        SetPageDocHandler(final SpenInfinityInView SpenInfinityView) {
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(SpenInfinityView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if (SpenInfinityView != null) {
                Log.d(TAG, "SetPageDocHandler");
                SpenInfinityView.onUpdateCanvas(null, false);
                SpenInfinityView.updateNotepad();
            }
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        @Override
        public void onCompleted() {
            // Size-dependent state is recalculated only once the animation ends, not at each
            // intermediate scale step.
            deltaZoomSizeChanged();
            if (mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            // Each animation step applies its zoom at once, around the given centre.
            setZoom(centerX, centerY, ratio);
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "penInsert" extra is reported as false, that is, as a detach.
            boolean penInsert =
                    intent.getBooleanExtra("penInsert", false);

            Log.d(TAG, "intent="+ intent.getAction() + " penInsert="+ penInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(final int selectActionLinkId) {
            // Forwards the selected link id to the native canvas without checking it.
            Native_onActionLinkSelected(nativeCanvas,selectActionLinkId);
        }
    }

}
