/*
 * Connects an Android View to a native painting engine whose output is drawn through the HWUI
 * renderer. The host view forwards layout, attach, draw, touch and hover calls here, and most
 * public methods check the native handle and then call a matching static native method with it. A
 * touch passes through the pre-touch and haptic hooks, the gesture, smart-scale and scroll helpers
 * and optional ruler snapping before it reaches the engine, and its coordinates are shifted
 * between view space and the centered canvas frame on the way. Pen settings are cached on the Java
 * side, so the side button, the eraser tip or pen-down actions can swap between the current pen
 * and a stored eraser pen. Native resources are released on the HWUI thread, either in close()
 * when the view is already detached or in onDetachedFromWindow() after close() has run. After that
 * the handle is zero, and methods that test it return their defaults.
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
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPaintingDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;
import com.samsung.android.sdk.pen.util.SpenToolTip;

/**
 * Forwards user touch events to the native painting engine and draws its result
 * through the HWUI renderer.
 */
public class SpenHwuiInPaintingView implements SpenInPaintingViewInterface,
ComponentCallbacks2, Application.ActivityLifecycleCallbacks{
    /**
     * A value for capturing option of capturePage() - ALL handwriting objects.
     */
    public static final int CAPTURE_ALL = 0x11000111;
    /**
     * A value for capturing option of capturePage() - BACKGROUND COLOR.
     */
    public static final int CAPTURE_BACKGROUND_COLOR = 0x10000000; // 1 << 28
    /**
     * A value for capturing option of capturePage() - BACKGROUND IMAGE.
     */
    public static final int CAPTURE_BACKGROUND_IMAGE = 0x01000000; // 1 << 24
 
    /**
     * A value for capturing option.
     */
    private static final int CAPTURE_STROKE = 1;
    /**
     * A value for capturing option.
     */
    private static final int CAPTURE_TEXTBOX = 1 << 4;
    /**
     * A value for capturing option.
     */
    private static final int CAPTURE_IMAGE = 1 << 8;
    /**
     * A value for capturing option - ALL foreground handwriting objects.
     */
    public static final int CAPTURE_FOREGROUND_ALL = (CAPTURE_STROKE | CAPTURE_TEXTBOX | CAPTURE_IMAGE);
 
    /**
     * Pen style name that marks a settings object as the eraser pen. setPenSettingInfo caches such
     * settings separately, and getPenSettingInfo takes the size level from that cache while this
     * style is active.
     */
    private static final String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    
    private static final String TAG = "SpenHwuiInPaintingView";
    
    /**
     * Handle of the native painting engine returned by Native_init. Zero means construction failed
     * or the engine has been finalized. Most methods test for zero before calling native code and
     * return a default instead.
     */
    private long                    nativePainting;
    /**
     * Handle of the native HWUI draw functor created for this engine and bound to mHwuiHandler. It
     * is released together with nativePainting in finalizeOnHwuiThread and zeroed at the same
     * time.
     */
    private long					mNativeHwuiFunctor = 0;
    /**
     * Links the host view and the native functor. doDraw hands it each canvas the view draws with.
     */
    private SpenHwuiHandler			mHwuiHandler = null;
    private Context					mContext = null;
    private SpenZoomAnimation		mSpenZoomAnimation;
    /**
     * Host view whose touch, hover and layout calls arrive here. close() sets it to null, and
     * onDetachedFromWindow reads that null as the sign that native resources may be released.
     */
    private View					mView = null;
    private SpenPaintingDoc         mPaintingDoc;
    /**
     * View size in pixels from the last onLayout. captureCurrentView requires both values to be
     * non-zero, and onZoom and onDoubleTap compare canvas sizes against them.
     */
    private int                     mScreenWidth = 0;
    private int                     mScreenHeight = 0;
    /**
     * Top-left of the canvas frame inside the view, computed by onZoom so that a zoomed canvas
     * smaller than the screen is centered. onTouchEvent subtracts it to turn view coordinates into
     * frame coordinates for the helpers and listeners.
     */
    private int                     mScreenStartX = 0;
    private int                     mScreenStartY = 0;
    /**
     * Zoomed canvas size clipped to the screen, as set by onZoom. captureCurrentView without
     * background uses it as the bitmap size, and the scroll bar and haptics receive it as the
     * screen info.
     */
    private int                     mRtoCvsItstFrmWidth = 0;
    private int                     mRtoCvsItstFrmHeight = 0;
    /**
     * Set on ACTION_DOWN when the event was delivered late. While it is set, ruler snapping is
     * skipped for the rest of that stroke.
     */
    private boolean                 mIsSkipTouch = true;
    /**
     * How long the previous touch event took to handle, in milliseconds. It raises the lateness
     * threshold for the next down, so a slow previous event does not make the next down look late.
     */
    private long                    mTouchProcessingTime = 0;
    /**
     * Scroll bar view added beside the host view in onAttachedToWindow. It receives touches,
     * screen sizes and the zoom frame.
     */
    private SpenScrollBar           mScroll = null;
    private GestureDetector         mGestureDetector = null;
    /**
     * Detector for pinch, pan, fling and smart scroll. Its pan and scale results go back to the
     * engine through OnSmartScaleGestureDetectorListener.
     */
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private SpenToolTip             mToolTip = null;
    /**
     * Turns hover pointer updates on and off for pen, eraser and tool-action changes. Only
     * setToolTipEnabled changes it.
     */
    private boolean                 mIsToolTip = false;
    private SpenHapticSound         mSpenHapticSound;
    private DetachReceiver          mDetachReceiver = null;
    /**
     * Force-stretch state from setForceStretchView. While it is on, the zoom and double-tap
     * calculations scale canvas sizes by mStretchRatio.
     */
    private boolean                 mIsStretch = false;
    private int                     mStretchWidth = 0;
    private int                     mStretchHeight = 0;
    /**
     * Stretch size divided by canvas size, per axis. It stays 1 until stretching is turned on
     * while the canvas is non-empty.
     */
    private PointF                  mStretchRatio = new PointF(1,1);
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenPenChangeListener   mPenChangeListener = null;
    /**
     * Told about each event after the engine has handled it, in frame coordinates. Its return
     * value is ignored.
     */
    private SpenTouchListener       mTouchListener = null;
    /**
     * Sees each event first, in view coordinates. Returning true consumes the event before
     * haptics, helpers or the engine see it.
     */
    private SpenTouchListener       mPreTouchListener = null;
    private SpenLongPressListener   mLongPressListener = null;
    private SpenZoomListener        mZoomListener = null;
    private SpenPenDetachmentListener   mPenDetachmentListener = null;
    private OrientationEventListener    mOrientationListener = null;
    private SpenEraserChangeListener    mEraserChangeListener = null;
    private SpenZoomAnimationListener   mZoomAnimationListener = null;
    private SpenSetPaintingDocListener  mSpenSetPaintingDocListener = null;
    private SpenColorPickerListener     mColorPickerListener = null;
    /**
     * Largest projection distance from the ruler at which a touch point is moved onto the ruler.
     */
    private final static float RULER_THRESHOLD = 100;
    private SpenRuler               mRuler = null;
    /**
     * Parent of the host view while it is attached. The ruler is added to and removed from this
     * layout, and it is null before attach and after detach.
     */
    private ViewGroup               mParentLayout = null;
    private SpenLayeredReplayListener   mReplayListener = null;
    private SpenWetdryStrokeHandler mWetdryStrokeHandler = null;
    /**
     * Event time of the last up or cancel of an action 2 stroke while wet-dry is on. A down within
     * WETDRY_TIME of it continues the previous stroke without a history commit.
     */
    private long                    mTouchUpTime = 0;
    /**
     * Milliseconds between strokes below which a new stroke counts as a continuation of the
     * previous one.
     */
    private static final int WETDRY_TIME = 500;
    /**
     * Last settings that were passed with the eraser pen name. They are applied when the eraser
     * tip, the side button or a pen-down action switches to erasing.
     */
    private SpenSettingPenInfo mEraserPenInfo = new SpenSettingPenInfo();
    /**
     * Last settings passed to setPenSettingInfo, for any pen. They are restored when the eraser
     * switch turns off.
     */
    private SpenSettingPenInfo mCurPenInfo = new SpenSettingPenInfo();
    /**
     * Whether mEraserPenInfo is currently applied. setEraserPen acts only when the requested state
     * differs from it.
     */
    private boolean                 mIsEraserPenEnable = false;
    /**
     * Activity found by unwrapping the context. When it is null, no component or lifecycle
     * callbacks are registered, so memory trimming and resume restoring never run.
     */
    private Activity                mActivity  = null;
	/**
	 * Set when a complete memory trim has released native GL resources. It is cleared when the
	 * same activity resumes and the resources are restored.
	 */
	private boolean                 mIsMemoryTrimed = false;
	/**
	 * Whether the hover pointer is shown, as opposed to hidden while the stylus is over a
	 * smart-scale hover region.
	 */
	private boolean                 mIsHoverPointer = false;
	/**
	 * Button state and tool type from the previous hover event, so the eraser switch reacts only
	 * to changes. A hover exit resets both to zero.
	 */
	private int                     mPrevHoverButtonState = 0;
	private int                     mPrevHoverToolType = 0;
    /**
     * @hide
     * Constructor. Creates the native painting engine and its helpers
     * and registers the lifecycle callbacks.
     *
     * @param context Context of application
     * @param view View of application
     */
    public SpenHwuiInPaintingView(Context context, View view) {
        mView = view;
        mContext = context;
        // The activity must be known before construct() runs, because construct() registers the
        // component and lifecycle callbacks on it.
        mActivity = getActivity();
        construct(context);
    }
    
    /**
     * get activity from context.
     * @return Activity
     */
    private Activity getActivity() {
    	// Walks the chain of ContextWrapper base contexts until it meets an Activity. A context
    	// that is not a wrapper, such as the base of an application context, ends the loop with
    	// null.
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
    
    /**
     * Applies pan and scale results from the smart-scale detector straight to the engine through
     * setPan and setZoom. The update callbacks do nothing, and flicks are never reported as
     * consumed.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdateScreenFrameBuffer() {}
        @Override
        public void onUpdate() {}
        @Override
        public void onChangePan(float x, float y) {
            setPan(new PointF(x, y));
        }
        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }
        @Override
        public boolean onFlick(int direction) {
            return false;
        }
    }
    
    private void construct(Context context) {
        // The native engine has to exist before anything else, because the HWUI functor and
        // handler are built from its handle and Native_construct receives both.
        nativePainting = Native_init();
        Log.d(TAG, "nativePainting = " + nativePainting);
        // A zero handle or a null context raises an unchecked error. The context is only checked
        // after Native_init has already run.
        if (nativePainting == 0) {
            SpenError.ThrowUncheckedException(8,
                    " : nativePainting must not be null");
            return;
        } else if (context == null) {
            SpenError.ThrowUncheckedException(7,
                    " : context must not be null");
            return;
        }

        // The functor is created and bound to the handler before Native_construct, which receives
        // that handler.
        mNativeHwuiFunctor = Native_createHwuiFunctor(nativePainting);
        mHwuiHandler = new SpenHwuiHandler();
        mHwuiHandler.construct(mView, mNativeHwuiFunctor);

        boolean ret = Native_construct(nativePainting, context, this, mHwuiHandler);
        // A failed native construction raises whatever error code SpenError reports at that
        // moment.
        if (!ret) {
            int error = SpenError.getError();
            SpenError.ThrowUncheckedException(error);
        }

        mSpenHapticSound = new SpenHapticSound(context);
        mScroll = new SpenScrollBar(context);
        mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
        mToolTip = new SpenToolTip(context);
        
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
        mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());
        // The native resolution comes from the display metrics, not from the view. The view size
        // arrives later through onLayout.
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        Native_setResolution(nativePainting, outMetrics.widthPixels, outMetrics.heightPixels);
        // The smart-scale detector is given the display density along with the context.
        mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context, outMetrics.densityDpi);
        mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());
        // The orientation listener starts disabled. onWindowVisibilityChanged and
        // onScreenStateChanged turn it on and off, and each orientation change sends the current
        // display rotation to the engine.
        mOrientationListener = new OrientationEventListener(context) {
            public void onOrientationChanged(int orientation) {
                if(nativePainting != 0){
                    Display display = ((WindowManager)context.
                            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Native_setScreenOrientation(nativePainting, display.getRotation());
                }
            }
        }; 

        /* Animation */
        mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());
        mRuler = new SpenRuler(context);

        // The wet-dry handler calls back through this listener when it decides a stroke should be
        // committed.
        mWetdryStrokeHandler = new SpenWetdryStrokeHandler();
        mWetdryStrokeHandler.setListener(new OnWetdryStrokeHandlerListener());

        /* register lifecycle callbacks on the activity */
        if(mActivity != null){
        	mActivity.registerComponentCallbacks(this);
        	mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Releases the Java helpers and removes the ruler from its parent layout. Native release
     * depends on attach state: if the view is already detached it happens here, otherwise
     * onDetachedFromWindow does it later, when mView is already null.
     */
    @TargetApi(19)
    @Override
    public void close() {
        if (mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mActivity != null) {
            mActivity.unregisterComponentCallbacks(this);
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        if (nativePainting != 0) {
            long painting = nativePainting;
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        if (mRuler != null) {
            if ((mRuler.getParent() != null) && (mParentLayout != null)) {
                mParentLayout.removeView(mRuler);
            }
            mRuler.close();
            mRuler = null;
        }
        if (mWetdryStrokeHandler != null) {
            mWetdryStrokeHandler.close();
            mWetdryStrokeHandler = null;
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.close();
            mSmartScaleGestureDetector = null;
        }
        if (mScroll != null) {
            mScroll.close();
            mScroll = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        mParentLayout = null;
        mReplayListener = null;
        if (mHoverPointer != null) {
            mHoverPointer.removeHoveringIcon();
        }
        mHoverPointer = null;
        mPreTouchListener = null;
        mSpenSetPaintingDocListener = null;
        if (mSpenZoomAnimation != null) {
            mSpenZoomAnimation.close();
            mSpenZoomAnimation = null;
        }
        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
        // when detached already, the native resources are released here instead of in onDetachedFromWindow
        if (!mView.isAttachedToWindow()) {
            finalizeOnHwuiThread();
        }
        mView = null;
    }
    
    /**
     * Commits the pending stroke once the wet-dry handler signals that the stroke is finished.
     */
    private class OnWetdryStrokeHandlerListener implements SpenWetdryStrokeHandler.Listener {
    	@Override
    	public void onCommit() {
            Native_commitStroke(nativePainting);
    	}
    }

    /**
     * Feeds each zoom animation step into setZoom and reports the end of the animation to the zoom
     * animation listener, if one is set.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
    	@Override
    	public void onChangeScale(float centerX, float centerY, float ratio) {
    		setZoom(centerX, centerY, ratio);
    	}
    	
    	@Override
    	public void onCompleted() {
    		if(mZoomAnimationListener != null){
    			mZoomAnimationListener.onCompleleZoomAnimation();
    		}
    	}
    }
    
    /**
     * Only long press and fling are acted on. The other callbacks return false, which keeps them
     * from being treated as consumed.
     */
    private class OnGestureListener implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * A long press goes to the long-press listener with the event in frame coordinates,
         * because onTouchEvent shifts the event before the gesture detector sees it.
         */
        public void onLongPress(MotionEvent e) {
            if (mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;
            // A fling is passed on only when the first event's tool type maps to action 1. When e1
            // is null the fling is ignored.
            if (e1 != null && getToolTypeAction(e1.getToolType(0)) == 1) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                ret = true;
            }
            return ret;
        }
    }
    
    /**
     * Turns a qualifying double tap into an animated zoom. Single taps and raw double-tap events
     * are not consumed.
     */
    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    	@Override
    	public boolean onSingleTapConfirmed(final MotionEvent e) {
    		return false;
    	}
    	
    	@Override
    	public boolean onDoubleTap(final MotionEvent e){
    		int toolTypeAction = getToolTypeAction(e.getToolType(0));

    		// Double-tap zoom runs only for tool actions other than 0, 2, 3, 4, 5 and 8, so an
    		// action 0 returned without an engine also skips it.
    		if(toolTypeAction == 2 
    		|| toolTypeAction == 3
    		|| toolTypeAction == 4
    		|| toolTypeAction == 5
    		|| toolTypeAction == 8
    		|| toolTypeAction == 0){
    			return false;
    		} else {
    			Log.d(TAG, "one finger double tab");
    		}
    		// Toggles between fit-to-width and 1.5 times fit-to-width. Example: canvas width 1000,
    		// screen width 800 and zoom 0.8 give a zoomed width of 800, equal to the screen, so
    		// the target is 800 * 1.5 / 1000 = 1.2. At any other zoomed width the target is 800 /
    		// 1000 = 0.8.
    		float viewRatio = getZoomRatio();
    		int ratioCanvasWidth = (int) (getCanvasWidth() * viewRatio);
    		// With stretching on, the zoomed width is also multiplied by the horizontal stretch
    		// ratio before it is compared with the screen width.
    		if(mIsStretch) {
    			ratioCanvasWidth = (int) (getCanvasWidth() * viewRatio * mStretchRatio.x);
    		}
    		float ratio;
    		if(ratioCanvasWidth == mScreenWidth){
    			ratio = (float)(mScreenWidth * 1.5) / (float) getCanvasWidth();
    		}
    		else{
    			ratio = (float)mScreenWidth / (float) getCanvasWidth();
    		}
    		// The animation starts at the tap point in frame coordinates and runs from the current
    		// zoom to the target. Returning false still lets the detector go on handling later
    		// events.
    		if(mSpenZoomAnimation != null) mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), viewRatio, ratio);
    		return false;
    	}
    	@Override
    	public boolean onDoubleTapEvent(final MotionEvent e) {
    		return false;
    	}
    }

    /**
     * Looks up a string resource by name in the Spen package's resources. Returns null when the
     * name is not defined there or the package cannot be found.
     */
    private String getResourceString(String strName) {
        String str = null;
        int id = 0;
        try {
            PackageManager pm;
            Resources res;

            pm = mContext.getPackageManager();
            res = pm.getResourcesForApplication(Spen.getSpenPackageName());

            id = res.getIdentifier(strName, "string", Spen.getSpenPackageName());
            if (id == 0)
                str = null;
            else {
                str = res.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return str;
    }
    
    /**
     * Recomputes the pan limits and the visible canvas frame for a zoom ratio. It pushes them to
     * the scroll bar, smart-scale detector and haptics, then notifies the zoom listener.
     */
    private void onZoom(float centerX, float centerY, float zoomRatio) {
        // deltaX and deltaY are how far the view can pan, in canvas units. Example: canvas
        // 1000x2000, screen 800x1200 and zoom 0.8 give deltaX = 1000 - 1000 = 0 and deltaY = 2000
        // - 1500 = 500. A negative value, where the zoomed canvas is smaller than the screen, is
        // clamped to zero.
        float deltaX = getCanvasWidth() - mScreenWidth / zoomRatio;
        if(mIsStretch) {
        	// With stretching on, the stretched size replaces the canvas size, and the difference
        	// is divided back by the stretch ratio to return to canvas units.
        	deltaX = (mStretchWidth - (float) mScreenWidth / zoomRatio) / mStretchRatio.x;
        }
        if (deltaX < 0) {
            deltaX = 0;
        }
        float deltaY = getCanvasHeight() - mScreenHeight / zoomRatio;
        if(mIsStretch) {
        	deltaY = (mStretchHeight - (float) mScreenHeight / zoomRatio) / mStretchRatio.y;
        }
        if (deltaY < 0) {
            deltaY = 0;
        }
        int ratioCanvasWidth = (int) ((float) getCanvasWidth() * zoomRatio);
        int ratioCanvasHeight = (int) ((float) getCanvasHeight() * zoomRatio);
        if(mIsStretch) {
        	ratioCanvasWidth = (int) ((float) getCanvasWidth() * zoomRatio * mStretchRatio.x);
        	ratioCanvasHeight = (int) ((float) getCanvasHeight() * zoomRatio * mStretchRatio.y);
        }

        // The frame is the zoomed canvas clipped to the screen and centered. At zoom 0.5, a
        // 1000-wide canvas is 500 wide on an 800 screen, so the frame is 500 wide and starts at x
        // = (800 - 500) / 2 = 150. When the zoomed canvas is wider than the screen, the frame
        // fills the screen and starts at 0.
        mRtoCvsItstFrmWidth = (ratioCanvasWidth < mScreenWidth) ? ratioCanvasWidth : mScreenWidth;
        mRtoCvsItstFrmHeight = (ratioCanvasHeight < mScreenHeight) ? ratioCanvasHeight : mScreenHeight;

        mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2.0f);
        mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2.0f);

        mScroll.setDeltaValue(centerX, centerY, deltaX, deltaY, ratioCanvasWidth, ratioCanvasHeight);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);
        mSmartScaleGestureDetector.onZoom(centerX, centerY, zoomRatio);
        mSmartScaleGestureDetector.setLimitHeight(deltaX, deltaY);
        if(mSpenHapticSound != null) mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX, mScreenStartY);


        if (mZoomListener != null)
            mZoomListener.onZoom(centerX, centerY, zoomRatio);
    }
    /**
     * Reports the newly set document to the set-document listener. setPaintingDoc calls it only
     * after the engine has accepted the document.
     */
    private void onPaintingDocCompleted(int option) {
        Log.d(TAG, "onPaintingDocCompleted");
        if(mSpenSetPaintingDocListener != null){
        	mSpenSetPaintingDocListener.onCompleted(mPaintingDoc);
        }
    }
    
    /**
     * Compares the six fields that decide whether the engine needs new settings: curve,
     * eraser-enabled, color, size, size level and name. advancedSetting is not compared, so a
     * change in that field alone counts as equal.
     */
    private boolean isEqual(SpenSettingPenInfo current, SpenSettingPenInfo target) {
        boolean ret = true;

        if (current.isCurvable != target.isCurvable) {
            ret = false;
        } else if (current.isEraserEnabled != target.isEraserEnabled) {
            ret = false;
        } else if (current.color != target.color) {
            ret = false;
        } else if (current.size != target.size) {
            ret = false;
        } else if (current.sizeLevel != target.sizeLevel) {
            ret = false;
        } else if (current.name.compareTo(target.name) != 0) {
            ret = false;
        }
        
        return ret;
    }

    @Override
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {
        mSpenSetPaintingDocListener = listener;
    }

    @Override
    public RectF getValidRect(int lMargin, int tMargin, int rMargin, int bMargin) {
        int canvasWidth = getCanvasWidth();
        int canvasHeight = getCanvasHeight();
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        RectF validRect = Native_GetValidRect(nativePainting, bitmap, lMargin, tMargin, rMargin, bMargin);
        bitmap.recycle();
        return validRect;
    }

    // Called from native code during replay.
    private void onProgressChanged(int progress, int layerId, int id) {
        Log.d(TAG, "Replay onProgressChanged = " + progress);
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    // Called from native code when replay ends.
    private void onCompleted() {
        Log.d(TAG, "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }
    }

    // Called from native code when the picked color changes.
    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            mColorPickerListener.onChanged(color, x, y);
        }
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        // The caller's object is changed here. A non-zero size level overwrites info.size with the
        // size converted for that pen name, so the size level wins over an explicit size, while a
        // level of 0 keeps info.size.
        if (nativePainting != 0 && info != null) {
            if ((info.sizeLevel != 0)) {
                info.size = (float) SpenEngineUtil.convertSizeLevelToSize(mContext, info.name , info.sizeLevel);
                Log.i(TAG, "setPenSettingInfo size2=" + info.size);
            }
            
            // Every pen, the eraser included, becomes the current pen that is restored when the
            // eraser switch turns off.
            mCurPenInfo.name = info.name;
            mCurPenInfo.color = info.color;
            mCurPenInfo.size = info.size;
            mCurPenInfo.sizeLevel = info.sizeLevel;
            mCurPenInfo.isCurvable = info.isCurvable;
            mCurPenInfo.advancedSetting = info.advancedSetting;
            
            // The eraser pen is also cached on its own, so the side button or eraser tip can bring
            // it back after another pen has been chosen.
            if(info.name.equals(ERASER_PEN_NAME)) {
                mEraserPenInfo.name = info.name;
                mEraserPenInfo.color = info.color;
                mEraserPenInfo.size = info.size;
                mEraserPenInfo.sizeLevel = info.sizeLevel;
                mEraserPenInfo.isCurvable = info.isCurvable;
                mEraserPenInfo.advancedSetting= info.advancedSetting;
            }
               
            applyPenSettingInfo(info);

        }
    }
    
    private void applyPenSettingInfo(SpenSettingPenInfo info) {
        // A stroke in progress is dropped before the pen changes, even when the settings turn out
        // to be equal.
        Native_cancelStroke(nativePainting);

        // The comparison uses the values the engine holds, not the Java caches, so repeating the
        // same settings does nothing beyond the cancel.
        SpenSettingPenInfo beforeInfo = getPenSettingInfo();
        
        if (!isEqual(beforeInfo, info)) {
            // A pending wet-dry commit is dropped and the stroke is committed now, so the finished
            // stroke keeps the old pen.
            mWetdryStrokeHandler.removeMessages(0);
            Native_commitStroke(nativePainting);

            // the pen pointer is not shown while any tool uses action 5, which has its own hover image
            if(mIsToolTip && (mHoverPointer != null) && (mToolTip != null)
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                mHoverPointer.setPointerDrawable(mToolTip, info.name, info.color, info.size);                 
                // When the stylus is set to action 2 or 8, the hover point is also set for the new
                // pen name.
                if ((getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2) 
                ||  (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8)) {
                    mHoverPointer.setPenHoverPoint(info.name); 
                }
            }

            // All six settings are pushed whenever any compared field differs, so the engine never
            // mixes old and new values of one pen.
            Native_setEraserEnabled(nativePainting, info.name, info.isEraserEnabled);
            Native_setPenStyle(nativePainting, info.name);
            Native_setPenColor(nativePainting, info.color);
            Native_setPenSize(nativePainting, info.size);
            Native_enablePenCurve(nativePainting, info.isCurvable);
            Native_setAdvancedPenSetting(nativePainting, info.advancedSetting);

            Log.d(TAG, "[paintingSurfaceView] =================================================");
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo name="+info.name);
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo size=" + info.size);
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo sizeLevel=" + info.sizeLevel);
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo color=" + Integer.toHexString(info.color));
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo isCurvable=" + info.isCurvable);
            Log.d(TAG, "[paintingSurfaceView] setPenSettingInfo isEraserEnabled=" + info.isEraserEnabled);
            Log.d(TAG, "[paintingSurfaceView] =================================================");

            // Haptics get the pen size read back from the engine instead of info.size, and the
            // pen-change listener receives the info as converted above.
            if(mSpenHapticSound != null) mSpenHapticSound.setPenSize(info.name, Native_getPenSize(nativePainting));
            if (mPenChangeListener != null) {
                mPenChangeListener.onChanged(info);
            }
        }
    }
    
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        if (nativePainting == 0) {
            return null;
        }

        // Builds a new object from the engine's current values. The size level is not read from
        // the engine: it comes from the eraser cache when the current style is the eraser pen, and
        // from the current-pen cache otherwise.
        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        penInfo.name = SpenHwuiInPaintingView.Native_getPenStyle(nativePainting);
        penInfo.size = SpenHwuiInPaintingView.Native_getPenSize(nativePainting);
        penInfo.color = SpenHwuiInPaintingView.Native_getPenColor(nativePainting);
        penInfo.isCurvable = SpenHwuiInPaintingView.Native_isPenCurve(nativePainting);
        penInfo.advancedSetting = SpenHwuiInPaintingView.Native_getAdvancedPenSetting(nativePainting);
        penInfo.isEraserEnabled = SpenHwuiInPaintingView.Native_isEraserEnabled(nativePainting);
        
        if(penInfo.name.equals(ERASER_PEN_NAME)) {
        	penInfo.sizeLevel = mEraserPenInfo.sizeLevel;
        } else {
            penInfo.sizeLevel = mCurPenInfo.sizeLevel;
        }
        
        return penInfo;
    }

    @Override
    public void setToolTypeAction(int toolType, int toolTypeAction) {
        if (nativePainting != 0) {
        	// Only stylus changes update the hover pointer, and only while tool tips are on and
        	// both pointer helpers exist. The scroll bar and the engine receive every change.
        	if (mIsToolTip && (mHoverPointer != null) && (mToolTip != null)) {
                if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                	setHoverPointer(toolTypeAction);
                }
        	}
            mScroll.setToolTypeAction(toolType, toolTypeAction);
            Native_setToolTypeAction(nativePainting, toolType, toolTypeAction);
        }
    }
    
    /**
     * Chooses the stylus hover image by tool action. Action 2 shows the current pen's drawable and
     * hover point, 3 an eraser image sized by the current eraser, 5 the tool-tip hover image, and
     * any other action clears the pointer.
     */
    private void setHoverPointer(int toolTypeAction) {
		if (toolTypeAction == 2) {
			mHoverPointer.setPointerDrawable(mToolTip, Native_getPenStyle(nativePainting), Native_getPenColor(nativePainting), Native_getPenSize(nativePainting));
			mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativePainting));
		} else if (toolTypeAction == 3) {
			SpenSettingEraserInfo info = getEraserSettingInfo();
			if(info != null) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
				mHoverPointer.setPenHoverPoint(null);
			}
		} else if (toolTypeAction == 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
			mHoverPointer.setPenHoverPoint(null);
		} else {
			mHoverPointer.setPointerDrawable(null);
			mHoverPointer.setPenHoverPoint(null);
		}
	}

    @Override
    public int getToolTypeAction(int toolType) {
        // Without an engine this returns 0, which onDoubleTap and onTouchEvent treat the same as a
        // real action 0.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }

        return Native_getToolTypeAction(nativePainting, toolType);
    }

    @Override
    public int getCanvasWidth() {
        // Canvas size comes from the document, so it is 0 until setPaintingDoc succeeds. The zoom
        // calculations, captures and stretch ratios all depend on it.
        return (mPaintingDoc != null) ? mPaintingDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return (mPaintingDoc != null) ? mPaintingDoc.getHeight() : 0;
    }

    @Override
    public void closeControl() {
    }

    @Override
    public void setBackgroundColorChangeListener(Object arg, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // The listener is stored only when arg is non-null. A null arg leaves the previous
        // listener in place, even when the listener itself is null.
        if (arg != null) {
            Log.d(TAG, "setBackgroundColorListener");
            mBackgroundColorChangeListener = listener;
        }
    }

    @Override
    public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean isUpdate) {
        // Passing null detaches the document from the engine and returns false. Passing the
        // document that is already set returns true without calling the engine. Otherwise the pen
        // sound solution is registered, then the engine loads the document.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        } else if (paintingDoc == null) {
            Log.e(TAG, "setPaintingDoc is closed");
            Native_setPaintingDoc(nativePainting, null, isUpdate);
            mPaintingDoc = null;
            return false;
        } else if (paintingDoc.equals(mPaintingDoc)) {
        	Log.e(TAG, "setPaintingDoc is same");
            return true;
        }
		// Register Pensound solution
		if (mSpenHapticSound != null) mSpenHapticSound.registerPensoundSolution();
        mPaintingDoc = paintingDoc;
        boolean ret = false;
        ret = Native_setPaintingDoc(nativePainting, mPaintingDoc, isUpdate);
        // On failure the document reference is cleared, so the canvas size reads 0 again. On
        // success the set-document listener is told about the new document.
        if (!ret) {
            Log.e(TAG, "setPaintingDoc failed");
            mPaintingDoc = null;
            return ret;
        }
        onPaintingDocCompleted(0);
        return true;
    }

    @Override
    public void setZoomable(boolean enable) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_enableZoom(nativePainting, enable);
    }

    @Override
    public boolean isZoomable() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_isZoomable(nativePainting);
    }

    @Override
    public void setZoom(float centerX, float centerY, float ratio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_setZoom(nativePainting, centerX, centerY, ratio);
    }

    @Override
    public float getZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getZoomRatio(nativePainting);
    }

    @Override
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMaxZoomRatio(nativePainting, maxZoomRatio);
    }

    @Override
    public float getMaxZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMaxZoomRatio(nativePainting);
    }

    @Override
    public boolean setMinZoomRatio(float minZoomRatio) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return false;
        }
        return Native_setMinZoomRatio(nativePainting, minZoomRatio);
    }

    @Override
    public float getMinZoomRatio() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getMinZoomRatio(nativePainting);
    }

    @Override
    public void setPan(PointF point) {
        // point must not be null, because its fields are read directly. The engine is always asked
        // with its notify flag set to true.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }
        Native_setPan(nativePainting, point.x, point.y,true);
    }

    @Override
    public PointF getPan() {
        // The engine fills in a new PointF. Null is returned only when there is no engine.
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }
        PointF point = new PointF();

        Native_getPan(nativePainting, point);
        
        return point;
    }

    @Override
    public void setBlankColor(int blankColor) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return;
        }

        Native_setBlankColor(nativePainting, blankColor);
    }

    @Override
    public int getBlankColor() {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return 0;
        }
        return Native_getBlankColor(nativePainting);
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    /**
     * Routes one touch event through the pre-touch listener, haptics, the gesture, smart-scale and
     * scroll helpers, ruler snapping, wet-dry bookkeeping, the engine and finally the touch
     * listener. The helpers and listeners get frame coordinates and the engine gets view
     * coordinates. Any event that reaches the end is reported as consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean consumed = false;
        if (nativePainting == 0) {
            return false;
        }

        // During a zoom animation only the gesture detector sees the event, so double taps are
        // still recognised, and the event is consumed without reaching the engine.
        if(mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
        	motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
        	mGestureDetector.onTouchEvent(motionEvent);
        	return true;
        }
        
        int toolTypeAction = getToolTypeAction(motionEvent.getToolType(0));
        
        mView.invalidate(0,0,0,0);
        
        int oldAction = motionEvent.getAction();
        // Masking removes the pointer-index bits, so multi-touch actions compare against the plain
        // action constants.
        int action = oldAction & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            String penStyle = SpenHwuiInPaintingView.Native_getPenStyle(nativePainting);
            // A stylus or mouse down with action 2 or 8 and a pen other than the eraser hides the
            // hover pointer drawable while drawing.
            if(mIsToolTip && ((motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) 
            || (motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE))) {
            	if ((toolTypeAction == 2) 
            	||  (toolTypeAction == 8)) {
        	        if (penStyle != null && !penStyle.equals(ERASER_PEN_NAME)) {
        	        	mHoverPointer.setPointerDrawable(null);
        	        }
            	}
            }
            // A down counts as late when it arrives more than 600 ms plus the previous event's
            // handling time after its down time. With 50 ms of handling, a down 700 ms late
            // exceeds 650 and is marked, but one 300 ms late is not. The handling time is then
            // reset so it is counted only once.
            long duration = SystemClock.uptimeMillis() - motionEvent.getDownTime();
            mIsSkipTouch = duration > (600 + mTouchProcessingTime);
            if (mIsSkipTouch) {
                long eventTime = motionEvent.getEventTime();
                long downTime = motionEvent.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log.v(TAG, "skiptouch action = " + action + " eventTime = " + eventTime + " downTime = " + downTime + " systemTime = " + systemTime 
                        +" diffTime = " + duration + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            mTouchProcessingTime = 0;
        } else if(action == SpenEngineUtil.ACTION_PEN_DOWN){
            setEraserPen(true);
        } else if(action == SpenEngineUtil.ACTION_PEN_UP){
            setEraserPen(false);
        }
        long st0 = SystemClock.uptimeMillis();
        Log.v(TAG, "Performance touch process start");
        if (mPreTouchListener != null
                && mPreTouchListener.onTouch(mView, motionEvent)) {
            Log.v(TAG, "Performance pretouch listener has consumed action = " + action);
            return true;
        }
        long st1 = SystemClock.uptimeMillis();

        // Haptics can also consume the event, which then reaches neither the helpers nor the
        // engine.
        if(mSpenHapticSound != null){
            if(mSpenHapticSound.onTouchHaptic(motionEvent, toolTypeAction)) {
                return true;
            }
        }

        // The helpers work in frame coordinates, so the frame origin is subtracted first and added
        // back before the engine call.
        motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
        mGestureDetector.onTouchEvent(motionEvent);
        mSmartScaleGestureDetector.onTouchEvent(motionEvent);
        mScroll.onTouch(motionEvent);

        // When the ruler is shown and the stroke is not late, a point within RULER_THRESHOLD of
        // the ruler is replaced by its projection onto the ruler. The move is made on a copy
        // without history, so the event passed in is not moved.
        if (!mIsSkipTouch && (mRuler != null) && mRuler.isShown()){
            SpenRuler.ProjectionInfo info = mRuler.getProjectionInfo(motionEvent);
            if(info.distance < RULER_THRESHOLD){
                MotionEvent copyEvent = MotionEvent.obtainNoHistory(motionEvent);
                copyEvent.setLocation(info.x, info.y);
                motionEvent = copyEvent;
            }
        }
        motionEvent.offsetLocation(mScreenStartX, mScreenStartY);

        // With wet-dry on, an action 2 down cancels any pending commit and turns history commits
        // on, unless it comes within WETDRY_TIME of the last up. Example: an up at 10000 ms and a
        // down at 10300 ms give 300 < 500, so history commits stay off and the two strokes join.
        if (Native_isWetdryEnabled(nativePainting)) {
        	if(action == MotionEvent.ACTION_DOWN) {
            	if(toolTypeAction == 2) {
                    Log.v(TAG, "WETDRY ACTION_DOWN down= "+ motionEvent.getEventTime() + ", up= " + mTouchUpTime);
                    Native_setCommitStrokeHistoryEnabled(nativePainting, true);
                    mWetdryStrokeHandler.removeMessages(0);  
                    if((motionEvent.getEventTime() - mTouchUpTime) < WETDRY_TIME) {
                    	Log.v(TAG, "WETDRY Continues strokes");
                    	Native_setCommitStrokeHistoryEnabled(nativePainting, false);                    	
                    }
            	}
            }
        }
        
        // The engine receives view coordinates and the tool type of the first pointer.
        Native_onTouch(nativePainting, motionEvent, motionEvent.getToolType(0));

        // When an action 2 stroke ends in wet-dry mode, the up time goes to the wet-dry handler,
        // which commits later through OnWetdryStrokeHandlerListener. Without wet-dry, the commit
        // is posted to run after this event.
        if ( (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        	 && (toolTypeAction == 2) ) {

            if (Native_isWetdryEnabled(nativePainting)) {
            	 mTouchUpTime = motionEvent.getEventTime();
                 Log.v(TAG, "WETDRY ACTION_UP/CANCEL time= "+ mTouchUpTime);
                 final Message msg = mWetdryStrokeHandler.obtainMessage();
                 Bundle bundle = new Bundle();
                 bundle.putLong("time", mTouchUpTime);
                 msg.setData(bundle);                	 
                 mWetdryStrokeHandler.sendMessage(msg);            
            } else {
                invokeUiThread();
            }
        }
        long st2 = SystemClock.uptimeMillis();
        
        // The touch listener gets frame coordinates, like the helpers.
        motionEvent.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mTouchListener != null) {
            mTouchListener.onTouch(mView, motionEvent);
        }
        long st3 = SystemClock.uptimeMillis();
        // The measured time feeds the lateness check of the next down.
        mTouchProcessingTime = SystemClock.uptimeMillis() - st0;

        Log.v(TAG, "Performance touch process end total = " + (SystemClock.uptimeMillis() - st0) + " ms" + " pretouch = " 
                + (st1 - st0) + " ms" + " spenview = " + (st2 - st1) + " ms" + " posttouch = " + (st3 - st2) + " ms" + " action = " + action);
        // Adds the frame origin back, undoing the shift made for the touch listener.
        motionEvent.offsetLocation(mScreenStartX, mScreenStartY);

        consumed = true;
        return consumed;
    }   
    
    /**
     * Posts a commit to the looper of the calling thread, which must have one, so the commit runs
     * after the current event finishes. The handle is checked again when the post runs, since the
     * engine may have been finalized in between.
     */
    public void invokeUiThread() {
        Log.d(TAG, "InvokeUiThread");
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (nativePainting != 0)
                    Native_commitStroke(nativePainting);
            }
        });
    }
    
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getAction();

        if(mSmartScaleGestureDetector != null) mSmartScaleGestureDetector.onHoverEvent(event);

        // A hover enter with a new tool type applies the eraser pen for the eraser tool and the
        // current pen for anything else. A repeated enter with the same tool type changes nothing.
        if(action == MotionEvent.ACTION_HOVER_ENTER) {
        	int tooltype = event.getToolType(0);
        	// The tool type is remembered until the hover exits, so the eraser state is applied
        	// again when a tool enters after an exit.
        	if(mPrevHoverToolType != tooltype) {
        		mPrevHoverToolType = tooltype;
            	if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
        	}
        }
    
        // An exit restores the current pen and clears the remembered button state and tool type,
        // so the next enter is treated as new.
        if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            setEraserPen(false);
            mPrevHoverButtonState = 0;
            mPrevHoverToolType = 0;
        } else {
            // The side button counts as pressed only when the button state equals exactly 32 from
            // Android M on, or 2 before it. Any other state restores the current pen, and only a
            // change of state has any effect.
            int softBtn = 32;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) softBtn = 2;
            
            int buttonState = event.getButtonState();
            if(buttonState != mPrevHoverButtonState) {
                if(buttonState == softBtn) {
                    setEraserPen(true);
                } else {
                    setEraserPen(false);
                }
            }
            mPrevHoverButtonState = buttonState;
        }

        // Over a smart-scale hover region, events are not forwarded, which hides the pointer.
        // Leaving the region forwards the event as a hover enter so the pointer reappears; this
        // changes the action of the caller's event.
        if(mSmartScaleGestureDetector != null){
            boolean isGesturePoint = mSmartScaleGestureDetector.isHoverPoint((int) event.getX(), (int) event.getY());
            if (mIsToolTip && (mHoverPointer != null)) {
                if (action == MotionEvent.ACTION_HOVER_EXIT) {
                    mIsHoverPointer = false;
                    mHoverPointer.onHoverEvent(event);
                } else if (action == MotionEvent.ACTION_HOVER_ENTER && !isGesturePoint) {
                	mIsHoverPointer = true;
                	mHoverPointer.onHoverEvent(event);
                } else if (mIsHoverPointer && isGesturePoint) {
                    mIsHoverPointer = false;
                } else if (!mIsHoverPointer && !isGesturePoint) {
                    mIsHoverPointer = true;
                    event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    mHoverPointer.onHoverEvent(event);
                } else {
                    mHoverPointer.onHoverEvent(event);
                }
            }
        }
        else if (mIsToolTip && (mHoverPointer != null)) {
        	mHoverPointer.onHoverEvent(event);
        }
        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (nativePainting == 0) {
            return;
        }

        int width = right - left;
        int height = bottom - top;
        mScreenWidth = width;
        mScreenHeight = height;
        if(mScroll != null){
            mScroll.setScreenSize(width, height);
        }
        if(mRuler != null){
            mRuler.setScreenSize(width, height);
        }
        Native_setScreenSize(nativePainting, width, height);

    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
    }
    
    @Override
    public void onAttachedToWindow() {
        ViewParent parent = mView.getParent();

        if (parent != null) {
            if ((mScroll != null) && (mScroll.getParent() == null)) {
                ((ViewGroup) parent).addView(mScroll); 
            }
        }
        
        mParentLayout = (ViewGroup) parent;
    }

    @Override
    public void onDetachedFromWindow() {
    	mParentLayout = null;
    	Log.d(TAG, " onDetachedFromWindow() nativePainting="+nativePainting);
    	if(mView == null)
    		finalizeOnHwuiThread();
    }
    
    @Override
    public void update() {
        if (nativePainting == 0) {
            return;
        }
        Native_update(nativePainting);
    }

    @Override
    public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] historyIdArray) {
	    if (nativePainting == 0) 
	        return;
    
        if (historyIdArray == null || historyIdArray.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }
	    Native_updateUndo(nativePainting, historyIdArray, historyIdArray.length);
    }
    
    @Override
    public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] historyIdArray) {
	    if (nativePainting == 0) 
    		return;
        
        if (historyIdArray == null || historyIdArray.length == 0) {
            Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            return;
        }
	    Native_updateRedo(nativePainting, historyIdArray, historyIdArray.length);
    }

    /**
     * setBackground does not operate. It is blocked system call.
     * 
     * @param arg0
     *            This API does not operate.
     */
    @Deprecated
    @Override
    public void setBackground(Drawable arg0) {
        SpenError.ThrowUncheckedException(13,
                " : setBackground not supported");
    }

    /**
     * setBackgroundDrawable does not operate. It is blocked system call.
     * 
     * @param arg0
     *            This API does not operate.
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable arg0) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundDrawable not supported");
    }

    /**
     * setBackgroundColor does not operate. It is blocked system call.
     * 
     * @param arg
     *            This API does not operate.
     */
    @Deprecated
    @Override
    public void setBackgroundColor(int arg) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundColor not supported");
    }

    /**
     * setBackgroundResource does not operate. It is blocked system call.
     * 
     * @param resid
     *            This API does not operate.
     */
    @Deprecated
    @Override
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundResource not supported");
    }

    @Override
    public void doDraw(Canvas canvas) {
        mHwuiHandler.setGLDrawCallback(canvas);
    }

    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public Bitmap capturePage(float scaleX, int option) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        // Without a document the canvas is 0x0, so bitmap creation throws and an unchecked error
        // is raised. A native failure returns null.
        Bitmap viewBitmap = null;
        try {
            int canvasWidth, canvasHeight;
            canvasWidth = getCanvasWidth();
            canvasHeight = getCanvasHeight();

            viewBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                    Bitmap.Config.ARGB_8888);

            boolean ret = Native_capturePage(nativePainting, viewBitmap,
                    option);
            Bitmap scaledBitmap = null;
            if (ret) {
                scaledBitmap = Bitmap.createScaledBitmap(viewBitmap,
                        (int) (canvasWidth * scaleX),
                        (int) (canvasHeight * scaleX), true);
                return scaledBitmap;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        return null;
    }

    @Override
    public Bitmap captureCurrentView(boolean withBackground) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        } else if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e(TAG, "Not yet to create view");
			SpenError.ThrowUncheckedException(4,
					" : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        Bitmap viewBitmap = null;
        try {
            if (!withBackground) {
                viewBitmap = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
                        Bitmap.Config.ARGB_8888);
            } else {
                viewBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                        Bitmap.Config.ARGB_8888);
            }

            Native_captureCurrentView(nativePainting, viewBitmap,
                    withBackground);
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        return viewBitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap image, int align) {
    	if (nativePainting == 0) return false;

        return Native_setTransparentBackgroundImage(nativePainting, image, align);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int color) {
    	if (nativePainting == 0) return false;

        return Native_setTransparentBackgroundColor(nativePainting, enable, color);
    }
    
    @Override
    public void setToolTipEnabled(boolean enable) {
    	Log.d(TAG, "setToolTipEnabled="+enable);
    	mIsToolTip = enable;
    }
    
    @Override
    public boolean isToolTipEnabled() {
    	return mIsToolTip;
    }

    @Override
    public void cancelStroke() {
        if (nativePainting != 0) {
            Native_cancelStroke(nativePainting);
        }
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        mLongPressListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        mZoomListener = listener;
    }
    
    /**
     * Forwards the penInsert extra, false when it is absent, to the detachment listener if one is
     * set.
     */
    private class DetachReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInsert = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + isInsert);
            if(mPenDetachmentListener != null) mPenDetachmentListener.onDetached(isInsert);
        }
    
    }
    
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener){
        mPenDetachmentListener = listener;
        if((mPenDetachmentListener != null) && (mDetachReceiver == null)){
            IntentFilter filter;
            filter = new IntentFilter("com.samsung.pen.INSERT");  
            filter.addAction("com.samsung.pen.INSERT");  
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, filter);
        }
    }

    @Override
    public boolean setForceStretchView(boolean isStrecth, int width, int height) {
        if (nativePainting == 0)
            return false;

        mIsStretch = isStrecth;
        mStretchWidth = width;
        mStretchHeight = height;
        
        if(mIsStretch) {
            float w = getCanvasWidth();
            float h = getCanvasHeight();

            if (w > 0) mStretchRatio.x = (float) mStretchWidth / w;
            if (h > 0) mStretchRatio.y = (float) mStretchHeight / h;
        }
        boolean ret = Native_setForceStretchView(nativePainting, isStrecth, width, height);

        return ret;
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        if ((nativePainting != 0) && (info != null)) {
            // The eraser hover image is updated unless some tool uses action 5. While stretched,
            // it is scaled by both stretch ratios.
            if (mIsToolTip && (mHoverPointer != null) && (mToolTip != null)
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5
                    && getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                if(mIsStretch) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size, mStretchRatio.x, mStretchRatio.y));
                }
                else {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(info.size));
                }
            }
            
            // Type and size go to the engine, and haptics get the eraser size read back from the
            // engine.
            Native_setEraserType(nativePainting, info.type);
            Native_setEraserSize(nativePainting, info.size);            
            if(mSpenHapticSound != null) mSpenHapticSound.setEraserSize(Native_getEraserSize(nativePainting));
            if (mEraserChangeListener != null) mEraserChangeListener.onChanged(info);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        if (nativePainting == 0) {
            return null;
        }
        SpenSettingEraserInfo info = new SpenSettingEraserInfo();
        info.size = Native_getEraserSize(nativePainting);
        info.type = Native_getEraserType(nativePainting);
        return info;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        // The listener is stored only while an engine exists.
        if (nativePainting != 0) {
            mEraserChangeListener = listener;
        }
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        // The listener is stored only while an engine exists, and it is told when a zoom animation
        // completes.
        if (nativePainting != 0) {
            mZoomAnimationListener = listener;
        }
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        // Enables or disables double-tap zoom inside the zoom animation helper.
        if((nativePainting != 0) && (mSpenZoomAnimation != null)) {
        	mSpenZoomAnimation.setDoubleTapEnable(enable);
        }
    }

    @Override
    public Bitmap captureLayer(float scaleX, int layer_id) {
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
            return null;
        }

        Bitmap viewBitmap = null;
        try {
            int canvasWidth, canvasHeight;
            canvasWidth = getCanvasWidth();
            canvasHeight = getCanvasHeight();

            viewBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
                    Bitmap.Config.ARGB_8888);

            boolean ret = Native_captureLayer(nativePainting, viewBitmap,
                    layer_id);

            Bitmap scaledBitmap = null;
            if (ret) {
                scaledBitmap = Bitmap.createScaledBitmap(viewBitmap,
                        (int) (canvasWidth * scaleX),
                        (int) (canvasHeight * scaleX), true);
                viewBitmap.recycle();
                return scaledBitmap;
            }
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }

        return null;
    }

    @Override
    public boolean startReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "startReplay - Native canvas is null!");
            return false;
        }
        return Native_startReplay(nativePainting);
    }

    @Override
    public boolean stopReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "stopReplay - Native canvas is null!");
            return false;
        }
        return Native_stopReplay(nativePainting);
    }

    @Override
    public boolean pauseReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "pauseReplay - Native canvas is null!");
            return false;
        }
        return Native_pauseReplay(nativePainting);
    }

    @Override
    public boolean resumeReplay() {
        if (nativePainting == 0) {
            Log.e(TAG, "resumeReplay - Native canvas is null!");
            return false;
        }
        return Native_resumeReplay(nativePainting);
    }

    @Override
    public int getReplayState() {
        if (nativePainting == 0) {
            return 0;
        }
        return Native_getReplayState(nativePainting);
    }

    @Override
    public boolean setReplaySpeed(int speed) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplaySpeed - Native canvas is null!");
            return false;
        }
        return Native_setReplaySpeed(nativePainting, speed);
    }

    @Override
    public boolean setReplayPosition(int time) {
        if (nativePainting == 0) {
            Log.e(TAG, "setReplayPosition - Native canvas is null!");
            return false;
        }
        return Native_setReplayPosition(nativePainting, time);
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        mReplayListener = listener;
    }

    @Override
    public int getReplayDuration() {
        if (nativePainting == 0) {
            Log.e(TAG, "getReplayDuration - Native canvas is null!");
            return 0;
        }
        return Native_getReplayDuration(nativePainting);
    }
    
    @Override
    public void setRulerEnabled(boolean enable) {
        if ((nativePainting != 0) && (mRuler != null)) {
            mRuler.enableRuler(enable);

            if(enable){
                if((mParentLayout != null) && (mRuler.getParent() == null)) mParentLayout.addView(mRuler);
            }
            else {
                if(mParentLayout != null) mParentLayout.removeView(mRuler);
            }
        }
    }

    @Override
    public boolean isRulerEnabled() {
        if (nativePainting == 0) {
            return false;
        }
        
        return (mRuler != null) ? mRuler.isEnable() : false;
    }
    
    @Override
    public void commitStroke(){
        Native_commitStroke(nativePainting);
    }
 
    @Override
    public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, int align) {
        // Passes the bitmap and alignment to the engine for one layer.
        if (nativePainting == 0) return false;
        
        return Native_setLayerBackgroundBitmap(nativePainting, layerId, bitmap, align);
    }
    
    @Override
    public boolean setLayerBackgroundBitmap(int layerId, Bitmap bitmap, RectF rect, int bitmapWidth, int bitmapHeight) {
        // A null or empty target rect is rejected before the engine is called.
        if ((nativePainting == 0) || (rect == null) || rect.isEmpty()) return false;

        return Native_setLayerBackgroundBitmap(nativePainting, layerId, bitmap, rect, bitmapWidth, bitmapHeight);
    }
    
    @Override
    public Bitmap captureRect(RectF rect) {
        if (nativePainting == 0) {
            return null;
        } else if((rect == null) || rect.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
            boolean ret = Native_captureRect(nativePainting, bitmap, rect);
            if(ret) return bitmap;
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create bitmap w = "+rect.width() + " h = "+rect.height());
            SpenError.ThrowUncheckedException(2,
                    " : fail createBitmap.");
        }
        return null;
    }
    
    /**
     * @brief Sets the listener for color picker.
     * @param[in] listener  The color picker Listener
     */
    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }
    
    /**
     * @hide
     *
     */
    public void setEraserEnabled(boolean enable) {
        // Applies to the pen style the engine currently holds.
        String name = SpenHwuiInPaintingView.Native_getPenStyle(nativePainting);
        Native_setEraserEnabled(nativePainting, name, enable);
    }

    /**
     * @hide
     *
     */
    public boolean isEraserEnabled() {
        return SpenHwuiInPaintingView.Native_isEraserEnabled(nativePainting);
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable,
            Rect leftScrollRegion, Rect rightScrollRegion,
            int responseTime, int velocity) {
        if((nativePainting != 0) && (mSmartScaleGestureDetector != null))
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable,
                    leftScrollRegion, rightScrollRegion, responseTime, velocity);
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        return ((nativePainting != 0) && (mSmartScaleGestureDetector != null)) ?
                mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled() : false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable,
            Rect topScrollRegion, Rect bottomScrollRegion,
            int responseTime, int velocity) {
        if((nativePainting != 0) && (mSmartScaleGestureDetector != null))
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, topScrollRegion,
                    bottomScrollRegion, responseTime, velocity);
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        return ((nativePainting != 0) && (mSmartScaleGestureDetector != null)) ?
                mSmartScaleGestureDetector.isVerticalSmartScrollEnabled() : false;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    }

    @Override
    public void onTrimMemory(int level) {
        if((level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) 
        && (nativePainting != 0)){
            Log.d(TAG, "onTrimMemory. Force to clear gl resourced");
            Native_onTrimMemory(nativePainting);
            mIsMemoryTrimed = true;
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity == mActivity && mIsMemoryTrimed && nativePainting != 0){
            Log.d(TAG, "onResume. Restore GL resources");
            Native_onResume(nativePainting);
            mIsMemoryTrimed = false;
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
     * A message whose what equals HANDLE_UPDATE forces a native redraw, provided the engine still
     * exists.
     */
    private class UpdateHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_UPDATE:
                if (nativePainting != 0)
                    Native_updateForce(nativePainting);
                break;
            }
        }
    }

    /**
     * Created during construction, so it posts to the looper of the thread that built this object.
     */
    UpdateHandle mUpdateHandle = new UpdateHandle();
    static final int HANDLE_UPDATE = 1;

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        if (mOrientationListener != null) {
            if (visibility == View.VISIBLE) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }
    }
    
    @Override
    public void onScreenStateChanged(int screenState) {
        if(mOrientationListener != null) {
            if(mView.getWindowVisibility() == View.VISIBLE) {
                if(screenState == View.SCREEN_STATE_OFF) mOrientationListener.disable();
                else mOrientationListener.enable();
            }
        }
    }
    
    /**
     * Switches between the cached eraser settings and the current pen. A repeated request for the
     * same state does nothing, so pen-down, hover enter and the button check can all call it.
     */
    private void setEraserPen(boolean enable) {
        if ((nativePainting != 0)&&(enable != mIsEraserPenEnable)) {
            mIsEraserPenEnable = enable;
            if (enable) {
                applyPenSettingInfo(mEraserPenInfo);
            } else if(mCurPenInfo != null) {
                applyPenSettingInfo(mCurPenInfo);
            }
        }
    }
    
    /**
     * Both platform HWUI support and the native library must report support.
     */
    public static boolean isSupported() {
    	return (SpenHwuiHandler.isHWUISupported() && Native_isSupported());
    }
    
    /**
     * Releases the engine and the functor together, then zeroes both handles, so a second call
     * does nothing and later methods see no engine.
     */
    private void finalizeOnHwuiThread() {
    	if(nativePainting != 0 && mNativeHwuiFunctor != 0){
    		Native_finalizeOnHwuiThread(nativePainting, mNativeHwuiFunctor);
    		nativePainting = 0;
    		mNativeHwuiFunctor = 0;
    	}
    }
    
    /**
     * Native entry points. All are static and take the engine handle explicitly.
     */
    private static native boolean Native_isSupported();
    private static native long Native_createHwuiFunctor(long nativePainting);
    private static native void Native_finalizeOnHwuiThread(long nativePainting, long nativeHwuiFunctor);
    private static native long Native_init();
    /**
     * Receives this object so native code can call private callbacks such as onProgressChanged,
     * onCompleted and onColorPickerChanged.
     */
    private static native boolean Native_construct(long nativePainting, Context context, SpenHwuiInPaintingView obj, SpenHwuiHandler handler);
    private static native void Native_onTrimMemory(long nativePainting);
    private static native boolean Native_setResolution(long nativePainting, int width, int height);
    private static native boolean Native_setPaintingDoc(long nativePainting, SpenPaintingDoc paintingDoc, boolean isUpdate);
    private static native void Native_setScreenSize(long nativePainting, int width, int height);
    private static native void Native_update(long nativePainting);
    private static native void Native_updateForce(long nativePainting);
    private static native boolean Native_setTransparentBackgroundColor(long nativePainting, boolean enable, int color);
    private static native boolean Native_setTransparentBackgroundImage(long nativePainting, Bitmap image, int align);
    private static native boolean Native_setForceStretchView(long nativePainting, boolean isStretch, int width, int height);

    private static native boolean Native_setPenStyle(long nativePainting, String penStyle);
    private static native void Native_setPenColor(long nativePainting, int color);
    private static native int Native_getPenColor(long nativePainting);
    private static native void Native_setPenSize(long nativePainting, float size);
    private static native float Native_getPenSize(long nativePainting);
    private static native String Native_getPenStyle(long nativePainting);
    private static native void Native_enablePenCurve(long nativePainting, boolean enable);
    private static native boolean Native_isPenCurve(long nativePainting);
    private static native void Native_setAdvancedPenSetting(long nativePainting, String setting);
    private static native String Native_getAdvancedPenSetting(long nativePainting);
    private static native void Native_setToolTypeAction(long nativePainting, int toolType, int action);
    private static native int Native_getToolTypeAction(long nativePainting, int toolType);
    private static native boolean Native_setLayerBackgroundBitmap(long nativePainting, int layerId, Bitmap bitmap, int align);
    private static native boolean Native_setLayerBackgroundBitmap(long nativePainting, int layerId, Bitmap bitmap, RectF rect, int bitmapWidth, int bitmapHeight);
    private static native void Native_onResume(long nativePainting);
    private static native boolean Native_onTouch(long nativePainting, MotionEvent event, int toolType);
    private static native void Native_cancelStroke(long nativePainting);
    private static native void Native_commitStroke(long nativePainting);
    private static native boolean Native_updateUndo(long nativePainting, SpenPaintingDoc.HistoryUpdateInfo[] historyId, int length);
    private static native boolean Native_updateRedo(long nativePainting, SpenPaintingDoc.HistoryUpdateInfo[] historyId, int length);
    private static native void Native_setScreenOrientation(long nativePainting, int screenOrientation);

    private static native void Native_enableZoom(long nativePainting, boolean enable);
    private static native boolean Native_isZoomable(long nativePainting);
    private static native void Native_setZoom(long nativePainting, float centerX, float centerY, float zoomRatio);
    private static native float Native_getZoomRatio(long nativePainting);
    private static native boolean Native_setMaxZoomRatio(long nativePainting, float maxZoomRatio);
    private static native float Native_getMaxZoomRatio(long nativePainting);
    private static native boolean Native_setMinZoomRatio(long nativePainting, float minZoomRatio);
    private static native float Native_getMinZoomRatio(long nativePainting);

    private static native void Native_setBlankColor(long nativePainting, int color);
    private static native int Native_getBlankColor(long nativePainting);

    private static native boolean Native_capturePage(long nativePainting, Bitmap bitmap, int option);
    private static native boolean Native_captureLayer(long nativePainting, Bitmap bitmap, int layer_id);
    private static native boolean Native_captureCurrentView(long nativePainting, Bitmap bitmap, boolean withBackground);
    private static native boolean Native_captureRect(long nativePainting, Bitmap bitmap, RectF rect);
    private static native RectF Native_GetValidRect(long nativePainting, Bitmap bitmap, int lMargin, int tMargin, int rMargin, int bMargin);

    private static native void Native_setPan(long nativePainting, float panX, float panY, boolean notiListener);
    private static native void Native_getPan(long nativePainting, PointF outPointF);

    private static native float Native_getEraserSize(long nativePainting);
    private static native void Native_setEraserSize(long nativePainting, float eraserSize);
    private static native int Native_getEraserType(long nativePainting);
    private static native void Native_setEraserType(long nativePainting, int type);
    private static native boolean Native_setEraserEnabled(long nativePainting, String penStyle, boolean enable);
    private static native boolean Native_isEraserEnabled(long nativePainting);

    private static native boolean Native_startReplay(long nativePainting);
    private static native boolean Native_stopReplay(long nativePainting);
    private static native boolean Native_pauseReplay(long nativePainting);
    private static native boolean Native_resumeReplay(long nativePainting);
    private static native int Native_getReplayState(long nativePainting);
    private static native boolean Native_setReplaySpeed(long nativePainting, int time);
    private static native boolean Native_setReplayPosition(long nativePainting, int time);
    private static native int Native_getReplayDuration(long nativePainting);
    /**
     * Wet-dry state is read from the engine on each touch, so it can change between strokes.
     */
    private static native boolean Native_isWetdryEnabled(long nativePainting);
    private static native void Native_setCommitStrokeHistoryEnabled(long nativePainting, boolean enable);
}
