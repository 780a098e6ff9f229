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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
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
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenTextureInfo;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

// Hardware-accelerated drawing view: its native canvas, bitmaps for pages, highlights, stretching,
// lifecycle callbacks and the teardown of its listeners and helpers.
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
	private static final String TAG = "SpenHwuiInView";

	private long mNativeHwuiFunctor = 0;
	private long nativeCanvas;
	private Activity mActivity = null;
	private boolean mIsMemoryTrimed = false;

	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private int mScreenStartX = 0;
	private int mScreenStartY = 0;

	private int mRtoBmpItstScrWidth = 0;// real intersect screen width
	private int mRtoBmpItstScrHeight = 0;// real intersect screen height
	private int mScreenOrientation;
	private Context mContext = null;
	private Resources mSdkResources = null;
	private SpenControlBase mControl;
	private SpenPageDoc mPageDoc = null, mPrevPageDoc = null, mNextPageDoc = null;
	private SpenControlListener mControlListener = null;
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
	private SpenImageAnimationListener mImageAnimationListener = null;
	private SpenZoomAnimationListener mZoomAnimationListener = null;
	private OrientationEventListener mOrientationListener = null;

	private SpenSettingPenInfo mPenInfo;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;

	private SpenSettingTextInfo mTextSettingInfo = null;
	private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;

	ArrayList<SpenObjectBase> mSelectObjectList = null;

	private DetachReceiver mDetachReceiver = null;
	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenScrollBar mScroll = null;
	private SpenGLImageAnimation mImageAnimation;
	private SpenZoomAnimation mSpenZoomAnimation;
	private SpenGLPageDragHandler mPageDragHandler = null;

	private ContextMenu mContextMenu = null;
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip mToolTip = null;
	private SpenHyperTextSpan mHoverSpan;

	private SpenNotePad mNotePad;
	private float mDeltaX, mDeltaY, mRatio;
	private Paint mBlackPaint;
	private boolean mDottedLineEnable;
	private long mThreadId;
	private View mView;
	private ViewGroup mParentLayout;
	private Toast mRemoverToastMessage;
	private boolean mIsStretch;
	private int mStretchWidth;
	private int mStretchHeight;
	private float mStretchXRatio;
	private float mStretchYRatio;
	private SpenMorphingAnimationHandler mMorphingAnimationHandler;
	private SpenHapticSound mSpenHapticSound;
	private SpenAutoRecognizer mAutoRecognizer;
	private Handler mUpdateHandler;
	private Handler mSetPageDocHandler;

	@Override
	@TargetApi(19)
	public void close() {
		Log.d(TAG, " close()");
		// Everything is inside this check and mContext is nulled below, so calling close() twice
		// does no work the second time.
		if (mContext != null) {
			if (mContext != null && mDetachReceiver != null) {
				mContext.unregisterReceiver(mDetachReceiver);
				mDetachReceiver = null;
			}

			// The same instance is registered for component and lifecycle callbacks, so both are
			// removed here to stop trim and resume calls after close.
			if (mActivity != null) {
				mActivity.unregisterComponentCallbacks(this);
				mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}

			closeControl();
			// Replay is stopped while nativeCanvas is still non-zero, because finalizeOnHwuiThread
			// may zero it later in this method.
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

			// The zoom pad is stopped before the note pad is closed and released.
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

			// Native teardown is split between here and onDetachedFromWindow. A view still
			// attached to a window is finalized later, when it detaches and sees mView already
			// null. A detached view gets no further detach callback, so it is finalized right
			// away.
			if (mView != null) {
				if (!mView.isAttachedToWindow()) {
					finalizeOnHwuiThread();
				}
				mView = null;
			}
		}
	}

	private void finalizeOnHwuiThread() {
		Log.d(TAG, "finalizeOnHwuiThread() - Start");
		// Both handles are zeroed after release, so a second call does nothing and the native
		// finalize runs at most once.
		if (nativeCanvas != 0 && mNativeHwuiFunctor != 0) {
			Native_finalizeOnHwuiThread(nativeCanvas, mNativeHwuiFunctor);
			nativeCanvas = 0;
			mNativeHwuiFunctor = 0;
		}
	}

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

	@Override
	@SuppressLint("DrawAllocation")
	public synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (nativeCanvas != 0) {
			int w = right - left, h = bottom - top;
			// A zero-sized layout is ignored, and so is one with an unchanged size. The native
			// screen size is set only for a real change.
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

				// A page drag in progress is finished before the screen size changes.
				if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
					mPageDragHandler.finish(true);
				}

				Native_setScreenSize(nativeCanvas, w, h);
			}
		}
	}

	private void createBitmap(SpenPageDoc pageDoc) {
		if (nativeCanvas != 0 && pageDoc != null && pageDoc.isValid()) {
			// The old size is saved before the fields are overwritten, so the change check
			// compares the previous page with the new one.
			int width = mBitmapWidth;
			int height = mBitmapHeight;

			mBitmapWidth = pageDoc.getWidth();
			mBitmapHeight = pageDoc.getHeight();

			// A page with zero width or height raises an unchecked error. The return only runs if
			// that call does not throw.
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

				// Old layer bitmaps are removed before adding one bitmap per layer, so stale
				// layers do not remain.
				Native_removeCanvasBitmap(nativeCanvas);

				for (int pos = 0; pos < pageDoc.getLayerCount(); pos++) {
					Native_setCanvasBitmap(nativeCanvas, pageDoc.getLayerIdByIndex(pos), mBitmapWidth, mBitmapHeight);
				}

				deltaZoomSizeChanged();
			}
		}
	}

	private void createBitmap(SpenPageDoc prevPageDoc, SpenPageDoc nextPageDoc) {
		if (nativeCanvas != 0) {
			if (prevPageDoc != null) {
				int width = prevPageDoc.getWidth();
				int height = prevPageDoc.getHeight();
				int layerCount = prevPageDoc.getLayerCount();

				// The neighbouring page bitmaps follow the same rule: they are rebuilt when no
				// page was held before, or when width, height or layer count differs. A null
				// argument leaves that side untouched.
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

	private void updateDottedLine() {
		// Dotted lines are refreshed only when enabled and a native canvas exists.
		if (mDottedLineEnable == true && nativeCanvas != 0) {
			Native_updateDottedLine(nativeCanvas);
		}
	}

	private void updateHighlight() {

		if (mHighlightInfoList == null || nativeCanvas == 0) {
			return;
		}

		int count = mHighlightInfoList.size();
		RectF rect = new RectF();
		SpenHighlightInfo info;
		for (int i = 0; i < count; i++) {
			info = mHighlightInfoList.get(i);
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

	private Activity getActivity() {
		Context context = mContext;
		// The context is unwrapped through base contexts until an Activity is found. The result is
		// null when the chain ends without one.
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

	@Override
	public void onDetachedFromWindow() {
		Log.d(TAG, " onDetachedFromWindow() nativeCanvas=" + nativeCanvas);
		// mView is null only after close(), so a detach before close() keeps the native canvas for
		// a later reattach.
		if (mView == null) {
			finalizeOnHwuiThread();
		}
	}

	/**
	 * Texture, action link, cache path and max height calls are not backed by this view. They
	 * return empty or neutral values.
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

	@Override
	public void onActivityResumed(Activity activity) {
		// Resources are restored only for the owning activity and only after a trim. The flag is
		// cleared only when a native canvas was there to restore.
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

	@Override
	public void onTrimMemory(int level) {
		// GL resources are dropped only at TRIM_MEMORY_COMPLETE. The flag records this so
		// onActivityResumed knows it must restore them.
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

	private void onPageAnimationEnd() {

		// Page-end work is posted to mUpdateHandler and rechecks nativeCanvas when it runs,
		// because close() may release the canvas before the post executes.
		if (nativeCanvas != 0 && mView != null && mUpdateHandler != null) {
			mUpdateHandler.post(new Runnable() {
				@Override
				public void run() {
					if (nativeCanvas != 0) {
						if (mPageEffectListener != null) {
							mPageEffectListener.onFinish();
						}
						// The page effect listener is told first, then the native animation stops,
						// then the note pad and screen are refreshed.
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

	private void onUpdateCanvas(RectF dirty, boolean icCurrent) {

		if (nativeCanvas != 0 && mView != null) {

			if (mPageDoc != null) {
				// While a native thread animation runs, the screen is not redrawn from here. Only
				// the view invalidation below happens.
				if (Native_isWorkingAnimation(nativeCanvas)) { // thread
																// animation.
					Log.i(TAG, "thread animation running...");
				} else if (mPageDragHandler != null && mPageDragHandler.isWorking()
						&& !mPageDragHandler.isTap()) {// drag animation is running, drawing
													// directly
					mPageDragHandler.drawAnimation(null);
				} else {
					// An image animation draws its own frame and returns early, skipping the view
					// invalidation below.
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

			// invalidate() is used on the thread stored in mThreadId, and postInvalidate() is used
			// from any other thread.
			if (mThreadId == Thread.currentThread().getId()) {
				mView.invalidate();
			} else {
				mView.postInvalidate();
			}
		}
	}

	@Override
	public boolean setForceStretchView(boolean enable, int width, int height) {
		boolean result = true;
		// Without a native canvas, nothing is stored and false is returned.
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
			// Each ratio is the target size over the bitmap size, for example 2048 / 1024 = 2.0. A
			// ratio stays 1 when stretching is off or that bitmap dimension is not yet known,
			// which avoids dividing by zero.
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
			// The stretch settings go to native as command 1, carrying a single StretchInfo.
			Native_command(nativeCanvas, 1, commands, commands.size());

			deltaZoomSizeChanged();
		}
		return result;
	}

	/**
	 * Stretch settings passed to native through Native_command.
	 */
	public static class StretchInfo {
		public boolean isStretch;
		public int stretchWidth;
		public int stretchHeight;
	}
}
