package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {


    /**
     * Screen width and height in pixels and density, passed to the native canvas as one object.
     */
    static public class DisplayInfo {
        public int width;
        public int height;
        public float density;
    };

    private View mView;
    private long nativeCanvas;
    private ContextMenu mContextMenu = null;
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenSettingPenInfo mPenInfo;
    private Paint mBlackPaint;
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;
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
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private OrientationEventListener mOrientationListener = null;
    private SpenSettingTextInfo mTextSettingInfo = null;
    ArrayList <SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenHapticSound mSpenHapticSound;
    private Toast mRemoverToastMessage;
    private DisplayInfo mDisplayInfo;

    private SpenToolTip mToolTip = null;
    private float MIN_STROKE_LENGTH;

    private SpenStrokeFrame mStrokeFrame;
    private int mStrokeFrameType;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;

    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;

    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private SpenAutoRecognizer.Listener mAutoRecognizerListenr;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;
    private boolean mIsMorphing;


    /**
     * Drives the fade of the recognized and unrecognized strokes while shapes morph. Each onUpdate
     * draws at the current alpha, then lowers it by 50 and floors it at 50, so successive frames
     * use 200, 150, 100, 50, 50 and so on. onFinish resets it to 200 so the next morph starts
     * fully visible again.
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
         * Ends the morph by redrawing the real page, leaving temporary-stroke mode and dropping
         * the in-progress stroke. The alpha reset must stay here or the next animation would start
         * faded.
         */
        public void onFinish() {
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    /**
     * Builds the Java-side state around an existing native canvas. Both nativeCanvas and mContext
     * must already be set; either missing throws before any native call is made.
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

        // If the SDK package cannot be found, the error is logged and mSdkResources stays null;
        // construction goes on without it.
        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            mSdkResources = mPackageManager.getResourcesForApplication(Spen.getSpenPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPenInfo = new SpenSettingPenInfo();

        // The native side must be built before the listeners and display info below are handed to
        // it, and a failure throws with the native error code.
        if (!Native_construct(nativeCanvas, mContext, this)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }

        mGestureDetector = new GestureDetector(mContext, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnGestureDoubleTapListener());

        // Display size, density, the display-info command and the smart-scale detector are all set
        // up only when display metrics are available.
        DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        if (mDisplayMetrics != null) {
            if (mDisplayInfo == null) {
                mDisplayInfo = new DisplayInfo();
            }

            // Converts the minimum stroke length from dp to pixels; at density 2.0 a value of 10
            // becomes 20.
            MIN_STROKE_LENGTH *= mDisplayMetrics.density;

            mDisplayInfo.width = mDisplayMetrics.widthPixels;
            mDisplayInfo.height = mDisplayMetrics.heightPixels;
            mDisplayInfo.density = mDisplayMetrics.density;

            Native_setDensity(nativeCanvas, mDisplayMetrics.density);

            ArrayList<Object> objectList = new ArrayList<Object>();
            objectList.add(mDisplayInfo);

            // Hands the display info to the native canvas
            Native_command(nativeCanvas, 10,
                    objectList, 0);

            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(mContext,
                    mDisplayMetrics.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        }

        mScroll = new SpenScrollBar(mContext);
        mHoverPointer = new SpenHoverPointerIconWrapper(mContext, mScroll);

        mBlackPaint = new Paint();
        mBlackPaint.setStyle(Paint.Style.FILL);
        mBlackPaint.setColor(0xFF0D3A4F);

        mPageDragHandler = new SpenGLPageDragHandler(new OnPageDragListener());
        mPageDragHandler.setPaint(mBlackPaint);
        mZoomPadLayer = new ArrayList<Bitmap>();
        mToolTip = new SpenToolTip(mContext);
        mSelectObjectList = new ArrayList<SpenObjectBase>();
        mNotePad = new SpenNotePad(mContext, true);
        mNotePad.setActionListener(new OnNotePadActionListener());
        mRemoverToastMessage = new Toast(mContext);
        mSpenHapticSound = new SpenHapticSound(mContext);

        // Receives the stroke-frame result before passing it on to the caller's listener, so the
        // page is already updated when the outer listener runs.
        mThisStrokeFrameListener = new SpenStrokeFrameListener() {

            public void onCompleted(int frameType, SpenObjectContainer object) {
                // Clears the active frame first so a new stroke frame can be started from within
                // the outer listener callback.
                mStrokeFrame = null;

                // A marker of 1 means the container is not yet on the page, so it is appended
                // exactly once. After this it is set to 2 and a later completion will not append
                // it a second time.
                if(object.getExtraDataInt("STROKE_FRAME") == 1){
                    mPageDoc.appendObject(object);
                }
                object.setVisibility(true);
                object.setExtraDataInt("STROKE_FRAME", 2);

                // Frame type 0 shows child 0 and hides child 1; type 1 does the reverse. Both
                // cases assume the container holds at least two children. Any other type leaves
                // the children's visibility and mStrokeFrameType unchanged.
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

            public void onCanceled(int state, SpenObjectContainer object) {
                mStrokeFrame = null;

                // The object is made visible again only when bit 0 of state is clear and an object
                // was given. When that bit is set, its visibility is left as it is.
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

        // Pushes the current display rotation to the native canvas. The angle passed in is
        // ignored; only Display.getRotation() is forwarded, and only while the native canvas
        // exists.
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
        // Called once by hand so the native canvas gets the rotation at once, before the listener
        // is enabled by a visibility change.
        mOrientationListener.onOrientationChanged(0);

        // Bridges the auto recognizer to the temporary-stroke drawing. mIsMorphing stays true from
        // onStartAnimation until onFinish.
        mAutoRecognizerListenr = new SpenAutoRecognizer.Listener(){
            public void onStartAnimation() {
                update();
                startTemporaryStroke();
                mIsMorphing = true;
            }

            public void onUpdate(ArrayList<SpenObjectBase> recognizedObject) {
                // Recognized objects are drawn fully opaque at 255, with an empty unrecognized
                // list, unlike the fading morph handler.
                drawTemporaryObject(recognizedObject, new ArrayList<SpenObjectBase>(), 255);
            }

            public void onFinish() {
                update();
                stopTemporaryStroke();
                cancelStroke();
                mIsMorphing = false;
            }

            // Returning false tells the recognizer that the surface-level listener has taken the
            // result. Without such a listener it returns true and the recognizer goes on by
            // itself.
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
     * Returns false without a native canvas. The blank color is set before the surface is handed
     * over, so the first native frame is filled with it.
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

    @Override
    public boolean surfaceChanged(Surface surface, int width, int height) {
        // Rotation is pushed again before the resize, because a surface change often follows a
        // rotation.
        if (nativeCanvas != 0) {
            mOrientationListener.onOrientationChanged(0);
            return Native_surfaceChanged(nativeCanvas, surface, width, height);
        }
        return false;
    }

    /**
     * Releases everything in dependency order. The detach receiver is unregistered while mContext
     * is still set, and replay is stopped while the native canvas still exists. Only then is the
     * native canvas finalized and set to 0, which turns every native-guarded method into a no-op.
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

        if (!mSelectObjectList.isEmpty()) {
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

        // The zoom pad is stopped before the note pad is closed, so no zoom-pad work is left
        // pointing at a closed pad.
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

        // Disabled explicitly so orientation events stop before the listener is dropped.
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
     * Pen sound is registered only while the window has focus and released when focus is lost.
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
     * Orientation events are received only while the view is visible, so a hidden view does not
     * make native rotation calls.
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

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Acts only when the native canvas exists and the new size is non-zero and differs from the
     * stored one. Repeated layouts with the same size, or 0x0 layouts, do nothing.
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

                // Any running page drag is finished before the native screen size changes, because
                // it was laid out for the old size.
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
     * Forwards each animation step as a zoom change. Completion recomputes the zoom-dependent
     * sizes before the caller is told.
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
     * Rebuilds the native layer bitmaps for pageDoc when needed. It does nothing without a native
     * canvas or with a null or invalid document.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if ((nativeCanvas != 0) && (pageDoc != null) && (pageDoc.isValid())) {
            // The old size is kept before the fields are overwritten, so the change can be
            // detected below.
            int width = mBitmapWidth;
            int height = mBitmapHeight;
            mBitmapWidth = pageDoc.getWidth();
            mBitmapHeight = pageDoc.getHeight();

            // A zero width or height throws. Because the fields are already updated, they keep the
            // zero value.
            if (mBitmapWidth == 0) {
                SpenError.ThrowUncheckedException(6,
                        "The width of pageDoc is 0");
            } else if (mBitmapHeight == 0) {
                SpenError.ThrowUncheckedException(6,
                        "The height of pageDoc is 0");
            } else {
                // Layers are rebuilt when the size changes, the document reports a layer change,
                // no current page is set, or the layer count differs from mPageDoc. For example,
                // 1080x1920 with 2 layers going to 1080x1920 with 3 layers still rebuilds. This
                // compares against mPageDoc, so it must run before mPageDoc is replaced.
                if ((width != mBitmapWidth) || (height != mBitmapHeight)
                        || (pageDoc.isLayerChanged()) || (mPageDoc == null)
                        || (mPageDoc.getLayerCount() != pageDoc.getLayerCount())) {
                    Log.d("SpenGLInView", "createBitmap Width=" + mBitmapWidth
                            + " Height=" + mBitmapHeight
                            + " IsLayerChanged=" + pageDoc.isLayerChanged());
                    Native_setBitmapSize(nativeCanvas, mBitmapWidth, mBitmapHeight);

                    int layerCount = pageDoc.getLayerCount();
                    Log.d("SpenGLInView", "Added Layer Count=" + layerCount);
                    // All old layer bitmaps are removed before one is added for each layer id, in
                    // index order.
                    Native_removeCanvasBitmap(nativeCanvas);
                    for (int i = 0; i < layerCount; i++) {
                        Native_setCanvasBitmap(nativeCanvas, pageDoc.getLayerIdByIndex(i),
                                mBitmapWidth, mBitmapHeight);
                    }
                    deltaZoomSizeChanged();
                }
            }
        }
    }

    /**
     * Same rule for the neighbouring pages, compared with mPrevPageDoc and mNextPageDoc. It must
     * run before those fields are updated. A null argument leaves that side's bitmaps unchanged.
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

}
