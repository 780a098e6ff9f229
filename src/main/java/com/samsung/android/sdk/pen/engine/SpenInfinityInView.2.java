package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * In-view Class to provide  Spen function libraries.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
                                    Application.ActivityLifecycleCallbacks {
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private Paint mBlackPaint;
    private boolean mDottedLineEnable;
    private SpenControlBase mControl;
    private long mThreadId;
    private long mNativeHwuiFunctor = 0;
    private long nativeCanvas;
    private SpenHwuiHandler mHwuiHandler = null;
    private View mView;
    private SpenHapticSound mSpenHapticSound;
    private Activity mActivity = null;
    private boolean mIsMemoryTrimed = false;
    private SpenNotePad mNotePad;
    private SpenSettingPenInfo mPenInfo;
    private int mScreenOrientation;
    private SpenHyperTextSpan mHoverSpan;
    private ViewGroup mParentLayout;
    private Toast mRemoverToastMessage;
    private boolean mIsStretch;
    private int mStretchWidth;
    private int mStretchHeight;
    private float mStretchXRatio;
    private float mStretchYRatio;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private SpenAutoRecognizer mAutoRecognizer;
    private Handler mUpdateHandler;
    private Handler mSetPageDocHandler;

    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    /**
     * Without a native canvas there is nothing to release.
     */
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

    private ContextMenu mContextMenu = null;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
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
    private SpenShapeChangeListener  mShapeChangeListener = null;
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
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private DetachReceiver mDetachReceiver = null;
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip mToolTip = null;

    /**
     * Closes the SpenInfinityInView.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void close() {
    	Log.d("SpenInfinityInView", " close()");
        // A null context means close() already ran or the view was never set up, so a repeated
        // close() does nothing.
        if (mContext == null) {
            return;
        }

        if (mContext != null && mDetachReceiver != null) {
        	mContext.unregisterReceiver(mDetachReceiver);
        	mDetachReceiver = null;
        }

        // Undoes the component and lifecycle callback registration, so that onTrimMemory and
        // onActivityResumed stop reaching an object that is being torn down.
        if(mActivity != null) {
        	mActivity.unregisterComponentCallbacks(this);
        	mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }

        // closeControl() runs before listeners and the page doc are cleared, since closing a
        // control may still call back through them.
        closeControl();

        // Replay is stopped while nativeCanvas is still valid; the replay state can only be
        // queried on a live native canvas.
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

        // stopZoomPad() is called before the notepad is closed, so zoom pad state is torn down
        // while mNotePad still exists.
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

        // If the view is still attached, finalization waits for onDetachedFromWindow(), which acts
        // once mView is null. If it is already detached, that callback will not come again, so
        // finalization happens here.
        if (mView != null) {
            if(!mView.isAttachedToWindow()){
                finalizeOnHwuiThread();
            }
            // Clearing mView is what lets onDetachedFromWindow() know close() has already run and
            // start finalization.
            mView = null;
        }
    }

    /**
     * Releases the native canvas and HWUI functor once, off the current call. Both handles are
     * zeroed before the posted task runs, so a second call from close() or onDetachedFromWindow()
     * finds them zero and returns without posting again.
     */
    private void finalizeOnHwuiThread() {
        Log.d("SpenInfinityInView", "finalizeOnHwuiThread() - Start");

        if (nativeCanvas == 0 || mNativeHwuiFunctor == 0) {
            return;
        }

        // The handles are passed by value because the fields are cleared on the next lines. The
        // posted task must not read nativeCanvas or mNativeHwuiFunctor, or it would see 0.
        postFinalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
        nativeCanvas = 0;
        mNativeHwuiFunctor = 0;
    }

    /**
     * Runs the native finalize on the main looper and then closes the HWUI handler. It returns
     * whether the Runnable was queued; false means the handles were already cleared here but never
     * released.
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

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.d("SpenInfinityInView", "onWindowFocusChanged() - Start");

        // Pen sound is only registered while the window has focus, so a window in the background
        // does not hold it.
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

    /**
     * Skips zero-sized layouts and layouts whose size has not changed, so native screen setup and
     * display construction run only on a real size change. Example: a re-layout at 1080x1920 after
     * an earlier 1080x1920 returns early.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        if (nativeCanvas == 0) {
            return;
        }

        int width = r - l;
        int height = b - t;

        if (width == 0 || height == 0) {
            return;
        }

        if (width == mScreenWidth && height == mScreenHeight) {
            return;
        }

        Log.d("SpenInfinityInView", "onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ")");

        mScreenWidth = width;
        mScreenHeight = height;

        // The orientation is read before constructDisplay() because the display setup depends on
        // the current screen orientation.
        if (mContext != null) {
            mScreenOrientation = SpenEngineUtil.getScreenOrientation(mContext);
            constructDisplay();
        }

        if (mScroll != null) {
            mScroll.setScreenSize(width, height);
        }

        // A page drag in progress is finished when the screen size changes, since its geometry was
        // computed for the old size.
        if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
           mPageDragHandler.finish(true);
        }

        Native_setScreenSize(nativeCanvas, width, height);
    }


    /**
     * Rebuilds the native bitmaps for the previous or next page only when the new page differs
     * from the cached one in width, height or layer count. Otherwise the existing bitmaps are
     * reused. A null page leaves its bitmaps untouched.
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

            if(mPrevPageDoc == null || mPrevPageDoc.getWidth() != width ||
                    mPrevPageDoc.getHeight() != height || mPrevPageDoc.getLayerCount() != layerCount) {
                Native_removePrevCanvasBitmap(nativeCanvas);
                // One bitmap is made per layer, keyed by layer id, and all share the page size.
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
     * Maps each highlight from page coordinates to the screen: subtract the scroll delta, scale by
     * the zoom ratio, clip to the visible bitmap area, shift by the screen origin, then clip to
     * the screen. Example: left 150, mDeltaX 50, mRatio 2 gives 200 before clipping.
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

                // The native call receives info.rect, the page-space rectangle, not the screen
                // rectangle computed above.
                Native_updateHighLight(nativeCanvas, index, info.rect, info.size, info.color);
            }
        }
    }

    /**
     * Walks the ContextWrapper chain until an Activity is found. It returns null when the context
     * is not an Activity and wraps none, such as an application context.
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

    /**
     * Native resources are only released here after close() has nulled mView. A detach while the
     * view is still in use leaves the canvas alive for a later reattach.
     */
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
     * Restores GL resources only for the activity this view belongs to, and only after
     * onTrimMemory dropped them. The flag makes each trim lead to at most one restore.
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
     * Only TRIM_MEMORY_COMPLETE frees GL resources; lower levels are ignored. mIsMemoryTrimed
     * marks that onActivityResumed must rebuild them.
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
     * The finish work is posted to mUpdateHandler and runs later, so nativeCanvas is checked again
     * inside the Runnable in case close() ran in between.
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
     * Only one drawing path runs per update, in this order: native animation, page drag, image
     * animation, then a plain screen update. The image animation returns early and skips the
     * invalidate below.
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
            
                // invalidate() is only allowed on the thread that owns the view, recorded as
                // mThreadId. Any other thread uses postInvalidate().
                if (mThreadId == Thread.currentThread().getId() && mView != null) {
                	mView.invalidate();        		
            } else {
                mView.postInvalidate();
            }            
        }
    }

    /**
     * Stores the stretch size and sends it to native as command 1. Ratios stay 1 when stretch is
     * off or the bitmap size is still 0, which avoids dividing by zero. Example: stretching a
     * 1000-wide bitmap to 1500 gives mStretchXRatio 1.5.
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
        // Zoom-dependent sizes are recomputed after the native side has the new stretch state.
        deltaZoomSizeChanged();
        return true;
    }

}
