/*
 * Connects a host Android view to a native painting engine reached through the nativePainting
 * handle. The constructor creates and configures the engine, and close releases it; after that,
 * the guarded methods become no-ops. A touch event goes to the pre-touch listener, haptic sound,
 * eraser cursor, gesture detectors and scroll bar, then to the engine, and finally to the touch
 * listener. The engine calls back onZoom to update pan, ratio and the centred canvas frame, and
 * onUpdateCanvas to invalidate the host. doDraw then composites the blank color, the transparent
 * background, the document background and the four layer bitmaps that createBitmap shares with the
 * engine.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

/**
 * Class for providing Painting functions.
 */
public class SpenInPaintingView implements SpenInPaintingViewInterface {
    /**
     * Capture option bits. CAPTURE_FOREGROUND_ALL is 273 = 256 | 16 | 1, the image, textbox and
     * stroke bits. CAPTURE_ALL is 268435456 + 16777216 + 273 = 285212945, the union of the
     * background color, background image and foreground bits. capturePage passes whatever option
     * it gets to the engine unchanged.
     */
    public static final int CAPTURE_ALL = 285212945;
    public static final int CAPTURE_BACKGROUND_COLOR = 268435456;
    public static final int CAPTURE_BACKGROUND_IMAGE = 16777216;
    public static final int CAPTURE_FOREGROUND_ALL = 273;
    private static final int CAPTURE_IMAGE = 256;
    private static final int CAPTURE_STROKE = 1;
    private static final int CAPTURE_TEXTBOX = 16;

    private static final String TAG = "SpenInPaintingView";
    /**
     * Address of the native engine object returned by Native_init. Zero means construction failed
     * or close has run; the guarded methods then skip the engine and return false, 0 or null
     * instead.
     */
    private long nativePainting;

    /**
     * Used to register the pen detachment receiver, to look up Spen package resources and to
     * convert pen size levels into sizes.
     */
    private Context mContext = null;
    /**
     * Host view: it is invalidated when the engine asks for a redraw, it is handed to the touch
     * listeners as the touched view, and its parent receives the scroll bar when it is attached.
     */
    private View mView = null;

	/* For Background */
    private boolean mHasTransparentBGColor;
    /**
     * Fills the whole view first in updateCanvas. setBlankColor changes this paint and the
     * engine's blank color together, so both stay in step.
     */
    private Paint mBlankPaint;
    /**
     * Color of the rectangle drawn under the layers while mHasTransparentBGColor is set;
     * setTransparentBackgroundColor updates both.
     */
    private Paint mTransparentBGColor;
    /**
     * Document-sized bitmap passed to the engine by setTransparentBackgroundImage. updateCanvas
     * scales it into the zoomed destination rectangle while it is not recycled.
     */
    private Bitmap mTransparentBGImageBmp;
    /**
     * Document size recorded by createBitmap. Both stay zero until a document has been set, and
     * setTransparentBackgroundImage refuses to work while either is zero. updateCanvas uses them
     * as the source rectangle of every layer.
     */
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Layer bitmaps indexed by the LAYER_ constants. Slot 0 holds null; slots 1 to 4 hold
     * document-sized ARGB_8888 bitmaps given to the engine through Native_setBitmapList.
     */
    private ArrayList<Bitmap> mBitmapList;
    /**
     * Filtering, anti-aliased paint used to scale the transparent background image to the zoomed
     * rectangle.
     */
    private Paint mAntiAliasPaint;
    /**
     * Event time of the last wetdry touch-up. A new wetdry stroke that starts within WETDRY_TIME
     * of it continues without its own history commit.
     */
    private long mTouchUpTime;

	/* For Cursor */
    private static final int LAYER_BACKGROUND_LAYER = 0;
    /**
     * Indexes into mBitmapList, and layer ids passed to Native_isLayerChanged. updateCanvas draws
     * 1 through 4 in this order, so a higher index lands on top.
     */
    private static final int LAYER_COMPOSITE_LAYER = 1;
    private static final int LAYER_CANVAS_LAYER = 2;
    private static final int LAYER_FLOATING_LAYER = 3;
    private static final int LAYER_UPPER_COMPOSITE_LAYER = 4;
    /**
     * Window in milliseconds for joining wetdry strokes. For example, an up at 1000 and the next
     * down at 1300 gives 300 < 500, so the strokes are joined.
     */
    private static final int WETDRY_TIME = 500;

    /**
     * Stroke-style paint for the eraser circle. onTouchCursor sets its width to 2 times the zoom
     * ratio, so the outline grows with zoom.
     */
    private Paint mCirclePaint;
    /**
     * Centre of the eraser circle in view coordinates. The start value (-100, -100) lies outside
     * the view, so nothing shows until an eraser touch moves it.
     */
    private PointF mCirclePoint;
    /**
     * Half the eraser size times the zoom ratio while erasing, and -100 after the eraser lifts.
     */
    private float mCircleRadius;
	/* Brush Cursor */


    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Offset of the visible canvas frame inside the view; it centres a canvas smaller than the
     * screen. Touch events are shifted by minus this offset before cursor and gesture handling,
     * and drawing adds it back.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    /**
     * Size of the part of the zoomed canvas that fits on screen, the smaller of the zoomed canvas
     * size and the screen size on each axis. Set by deltaZoomSizeChanged; captureCurrentView uses
     * it when the blank area is left out.
     */
    private int mRtoCvsItstFrmWidth = 0;
    private int mRtoCvsItstFrmHeight = 0;


    /**
     * Document currently bound to the engine. It is null before setPaintingDoc succeeds and after
     * a null document is set; the canvas size getters return 0 while it is null.
     */
    private SpenPaintingDoc mPaintingDoc = null;
    /**
     * Last background opacity state reported to mBackgroundColorChangeListener. It starts true, so
     * the listener first hears from this class when the document background is not fully opaque.
     */
    private boolean mMagicPenEnabled = true;

	/* Touch Process */
    private boolean mIsSkipTouch = true;
    /**
     * Time the previous onTouchEvent took, in milliseconds. It raises the 600 ms lateness
     * threshold for the next ACTION_DOWN.
     */
    private long mTouchProcessingTime = 0;
    /* Touch Process */

	/* Gesture */
    private SpenScrollBar mScroll = null;
    /**
     * Platform detector fed canvas-frame coordinates. Its listeners below handle long press, fling
     * and double-tap zoom.
     */
    private GestureDetector mGestureDetector = null;
    /**
     * Handles pinch scaling, fling, hover and smart scroll. It reports zoom and pan back through
     * OnSmartScaleGestureDetectorListener, which calls setZoom and setPan.
     */
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	/* Gesture */

    /* Tooltip */
    private SpenHoverPointerIconWrapper mHoverPointer = null;
    /**
     * Builds the pen, eraser, remover and hover images that the setters below put on
     * mHoverPointer.
     */
    private SpenToolTip mToolTip = null;
    /**
     * Gate for every hover-pointer image update; only setToolTipEnabled changes it.
     */
    private boolean mIsToolTip = false;
    /**
     * Created on the first non-null pen detachment listener and unregistered in close.
     */
    private DetachReceiver mDetachReceiver = null;
	/* Tooltip */

	/* Force Stretch View Constructor */
    private boolean mIsStretch = false;
    /**
     * Forced size given to setForceStretchView. While mIsStretch is true, drawing, pan limits and
     * the eraser pointer image are scaled by mStretchRatio.
     */
    private int mStretchWidth = 0;
    private int mStretchHeight = 0;
    /**
     * Forced size divided by canvas size on each axis; it stays (1, 1) until stretch is enabled
     * with a nonzero canvas. For example, a canvas 1000 wide forced to 1500 gives an x ratio of
     * 1.5.
     */
    private PointF mStretchRatio;
    /* Force Stretch View Constructor */

    /* Pen Setting */
    private SpenSettingPenInfo mPenInfo;
    /**
     * Receives whether the document background alpha byte is 0xFF.
     */
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    /**
     * Zoom ratio last reported by the engine through onZoom. It is zero until the first callback.
     */
    private float mRatio;
    /**
     * Pan offset in canvas units, reported by onZoom. It is subtracted before scaling when the
     * layers are placed on screen.
     */
    private PointF mDelta;
	/* Pen Setting */

	/* Sound */
    private SpenHapticSound mSpenHapticSound = null;
	/* Sound */

	/* Orientation */
    private OrientationEventListener mOrientationListener = null;
	/* Orientation */

	/* Eraser */
    private SpenEraserChangeListener mEraserChangeListener = null;
	/* Eraser */

	/* Zoom Animation */
    private SpenZoomAnimation mSpenZoomAnimation = null;
    /**
     * Notified after a double-tap zoom animation ends and the frame layout has been recomputed.
     */
    private SpenZoomAnimationListener mZoomAnimationListener = null;

	/* Wetdry */
	private SpenWetdryStrokeHandler mWetdryStrokeHandler = null;

    /**
     * SpenInPaintingView constructor
     *
     * @param context
     *            The application context
     * @param view
     *            The view that hosts this painting
     */
    public SpenInPaintingView(Context context, View view) {
        // Constructor.
        this.mAntiAliasPaint = null;
        this.mBackgroundColorChangeListener = null;
        this.mPenChangeListener = null;
        this.mBitmapList = new ArrayList<Bitmap>();
        this.mBitmapWidth = 0;
        this.mBitmapHeight = 0;
        this.mPenDetachmentListener = null;
        this.mZoomListener = null;
        this.mDelta = new PointF(0, 0);
        // Starts the circle outside the view with radius 0, so updateCursor shows nothing before
        // an eraser touch.
        this.mCirclePoint = new PointF(-100, -100);
        this.mCircleRadius = 0;
        this.mTransparentBGImageBmp = null;
        this.mWetdryStrokeHandler = null;
        this.mTouchUpTime = 0;
        // Neutral ratio, so any stretch math multiplies by 1 until setForceStretchView computes
        // real values.
        this.mStretchRatio = new PointF(1, 1);
        this.mView = view;
        // construct throws an unchecked exception when the engine or the context is missing, so a
        // failed constructor leaves no instance behind.
        construct(context);
    }

    /**
     * Creates the engine first, because every setup call below needs its handle, then builds the
     * Java-side helpers. Native_construct receives this instance, which the native side uses to
     * call back into onZoom and onUpdateCanvas.
     */
    private void construct(Context context) {
        this.nativePainting = Native_init();
        Log.d(TAG, "nativePainting = " + nativePainting);
        // A zero handle throws at once, so none of the helpers are created.
        if (this.nativePainting == 0) {
            SpenError.ThrowUncheckedException(8,
                    " : nativePainting must not be null");
        } else if (nativePainting != 0 && context == null) {
            SpenError.ThrowUncheckedException(7,
                    " context instance must not be null");
        } else {
            mContext = context;

            // A refused construct is reported with the error code held by SpenError.getError.
            if (!Native_construct(nativePainting, context, this)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }

            // Setting for PenInfo
            mPenInfo = new SpenSettingPenInfo();

            // Initializing Haptic Sound
            mSpenHapticSound = new SpenHapticSound(context);

            // Initializing the Scroll bar and Gesture
            mScroll = new SpenScrollBar(context);
            mHoverPointer = new SpenHoverPointerIconWrapper(context, mScroll);
            mToolTip = new SpenToolTip(context);

            mGestureDetector = new GestureDetector(context, new OnGestureListener());
            mGestureDetector.setOnDoubleTapListener(new OnDoubleTapListener());

            // Screen pixel size becomes the engine resolution; densityDpi goes to the smart scale
            // detector.
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            Native_setResolution(nativePainting, display.widthPixels, display.heightPixels);

            mSmartScaleGestureDetector = new SpenSmartScaleGestureDetector(context,
                    display.densityDpi);
            mSmartScaleGestureDetector.setListener(new OnSmartScaleGestureDetectorListener());

            // Each orientation callback hands the engine the display rotation, not the raw angle.
            // The handle check skips this after close has zeroed it.
            mOrientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int orientation) {
                    if (nativePainting != 0) {
                        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay();
                        Native_setScreenOrientation(nativePainting, display.getRotation());
                    }
                }
            };

            this.mAntiAliasPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            this.mAntiAliasPaint.setAntiAlias(true);
            this.mBlankPaint = new Paint();
            this.mBlankPaint.setStyle(Paint.Style.FILL);
            // Default blank color, used until setBlankColor replaces it.
            this.mBlankPaint.setColor(0xFF0D3A4F);
            this.mCirclePaint = new Paint();
            this.mCirclePaint.setAntiAlias(true);
            this.mCirclePaint.setStyle(Paint.Style.STROKE);
            this.mCirclePaint.setColor(0xFF000000);

            this.mTransparentBGColor = new Paint();
            this.mTransparentBGColor.setColor(Color.TRANSPARENT);

            // Each animation step arrives in OnZoomAnimationListener, which applies it through
            // setZoom.
            mSpenZoomAnimation = new SpenZoomAnimation(new OnZoomAnimationListener());

            // Defers wetdry commits. Its listener runs Native_commitStroke when the handler
            // processes the message sent at touch-up.
            mWetdryStrokeHandler = new SpenWetdryStrokeHandler();
            mWetdryStrokeHandler.setListener(new OnWetdryStrokeHandlerListener());
            Log.d(TAG, "end nativePainting = " + nativePainting);
        }
    }

    @Override
    public void close() {
        // The receiver is dropped before the engine. Each step checks its own resource first, so a
        // repeated close finds nothing left to release.
        if (mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (nativePainting != 0) {
            // With the handle zeroed, the guarded methods become no-ops and the orientation
            // callback stops reaching the engine.
            Native_finalize(nativePainting);
            nativePainting = 0;
        }
        if (mBitmapList != null) {
            // Recycles the layer bitmaps the engine drew into; the null background slot is skipped
            // by the null check.
            for (Bitmap bitmap : mBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mBitmapList.clear();
        }
        mPenInfo = null;
        if (mTransparentBGImageBmp != null) {
            if (!mTransparentBGImageBmp.isRecycled()) {
                mTransparentBGImageBmp.recycle();
                mTransparentBGImageBmp = null;
            }
        }
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener = null;
        }

        if(mWetdryStrokeHandler != null)
        {
        	mWetdryStrokeHandler.close();
        	mWetdryStrokeHandler = null;
        }
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penInfo) {
        // Ignored when the engine is closed or penInfo is null. A nonzero sizeLevel overrides
        // size: the size is converted from the level for this pen name and written into the
        // caller's penInfo as well as the stored copy.
        if (nativePainting != 0 && penInfo != null) {
            Log.i(TAG, "<<=== setPenSettingInfo =====");
            Log.i(TAG, "setPenSettingInfo name=" + penInfo.name);
            Log.i(TAG, "setPenSettingInfo size=" + penInfo.size);
            Log.i(TAG, "setPenSettingInfo sizeLevel=" + penInfo.sizeLevel);
            Log.i(TAG, "setPenSettingInfo color=" + penInfo.color);
            if (penInfo.sizeLevel != 0) {
                penInfo.size = SpenEngineUtil.convertSizeLevelToSize(mContext,
                        penInfo.name, penInfo.sizeLevel);
                Log.i(TAG, "setPenSettingInfo size2=" + penInfo.size);
            }
            Log.i(TAG, "===== setPenSettingInfo ===>>");
            // Field-by-field copy into the long-lived mPenInfo, so later edits to the caller's
            // object do not change it.
            mPenInfo.name = penInfo.name;
            mPenInfo.size = penInfo.size;
            mPenInfo.sizeLevel = penInfo.sizeLevel;
            mPenInfo.color = penInfo.color;
            mPenInfo.isCurvable = penInfo.isCurvable;
            mPenInfo.isEraserEnabled = penInfo.isEraserEnabled;
            mPenInfo.advancedSetting = penInfo.advancedSetting;

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {

                // The pointer image changes only while no tool type is set to action 5. If any
                // tool has action 5, the image chosen in setToolTypeAction stays.
                if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 &&
                        getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 &&
                        getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5 &&
                        getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(
                                    penInfo.name, penInfo.color, penInfo.size));

                    // The pen hover point changes only while the stylus action is 2 or 8.
                    if (getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 2
                            || getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) == 8) {
                        mHoverPointer.setPenHoverPoint(penInfo.name);
                    }

                }

            }

            // The engine receives the values as given. The haptic sound then reads the size back
            // from the engine, so it follows whatever size the engine kept.
            Native_setPenStyle(nativePainting, penInfo.name);
            Native_setPenColor(nativePainting, penInfo.color);
            Native_setPenSize(nativePainting, penInfo.size);
            Native_enablePenCurve(nativePainting, penInfo.isCurvable);
            Native_setAdvancedPenSetting(nativePainting, penInfo.advancedSetting);

            if (mSpenHapticSound != null) {
                mSpenHapticSound.setPenSize(penInfo.name, Native_getPenSize(nativePainting));
            }
            // The listener receives the caller's object, including any size rewritten from
            // sizeLevel.
            if (mPenChangeListener != null)
                mPenChangeListener.onChanged(penInfo);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        // Refreshes the stored copy from the engine and returns a new copy, so callers cannot
        // alter mPenInfo. sizeLevel and isEraserEnabled keep the last values set. The result is
        // null when the engine is closed.
        SpenSettingPenInfo penInfo = null;
        if (nativePainting != 0) {
            mPenInfo.name = Native_getPenStyle(nativePainting);
            mPenInfo.size = Native_getPenSize(nativePainting);
            mPenInfo.color = Native_getPenColor(nativePainting);
            mPenInfo.isCurvable = Native_isPenCurve(nativePainting);
            mPenInfo.advancedSetting = Native_getAdvancedPenSetting(nativePainting);
            penInfo = new SpenSettingPenInfo(mPenInfo);
        }
        return penInfo;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        // The hover pointer changes only with tooltips enabled. The scroll bar and the engine
        // receive the action either way.
        if (nativePainting != 0) {

            if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
                // Actions 2 and 8 show the current pen image, built from the style, color and size
                // the engine holds.
                if (action == 2 || action == 8) {
                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(
                            Native_getPenStyle(nativePainting), Native_getPenColor(nativePainting),
                            Native_getPenSize(nativePainting)));
                    mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativePainting));
                } else if (action == 3) {
                	// Action 3 shows the eraser image sized from the engine's eraser size, with no
                	// pen hover point.
                	if(mToolTip != null)
                	{
	                    mHoverPointer.setPointerDrawable(mToolTip
	                            .getDrawableEraserImage(Native_getEraserSize(nativePainting)));
	                    mHoverPointer.setPenHoverPoint(null);
                	}
                } else if (action == 4) {
                    // Action 4 picks the remover image by eraser type: type 0 gives size 20 and
                    // type 1 gives size 40. Any other type keeps the previous drawable but still
                    // clears the hover point.
                    int type = Native_getEraserType(nativePainting);
                    if (type == 0) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
                    } else if (type == 1) {
                        mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
                    }
                    mHoverPointer.setPenHoverPoint(null);
                } else if (action == 5) {
                	if(mToolTip != null)
                	{
	                    // Action 5 shows the generic hover image.
	                    mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
	                    mHoverPointer.setPenHoverPoint(null);
                	}
                }
                else {
                    // Any other action removes the pointer image and the hover point.
                    mHoverPointer.setPointerDrawable(null);
                    mHoverPointer.setPenHoverPoint(null);
                }
            }

            mScroll.setToolTypeAction(toolType, action);
            Native_setToolTypeAction(nativePainting, toolType, action);

        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        // Returns 0 and logs an error when the engine is closed.
        int action = 0;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            action = Native_getToolTypeAction(nativePainting, toolType);
        }
        return action;
    }

    @Override
    public int getCanvasWidth() {
        // Zero when no document is bound.
        return this.mPaintingDoc != null ? this.mPaintingDoc.getWidth() : 0;
    }

    @Override
    public int getCanvasHeight() {
        return this.mPaintingDoc != null ? this.mPaintingDoc.getHeight() : 0;
    }

    @Override
    public void closeControl() {
    }

    @Override
    public void setBackgroundColorChangeListener(Object object,
            SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        // object only serves as a presence check: when it is null, the listener is not stored at
        // all.
        if (object != null) {
            Log.d(TAG, "setBackgroundColorListener");
            this.mBackgroundColorChangeListener = listener;

            if (mPaintingDoc != null && mBackgroundColorChangeListener != null) {
                // Takes the alpha byte of the ARGB color. 0xFFFFFFFF gives 0xFF and true;
                // 0x80FFFFFF gives 0x80 and false.
                boolean magicPenEnabled = (((mPaintingDoc.getBackgroundColor() >> 24) & 0xFF) == 0xFF);
                // The listener is called only when the opacity state differs from the one last
                // reported.
                if (magicPenEnabled != mMagicPenEnabled) {
                    mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                    mMagicPenEnabled = magicPenEnabled;
                }
            }
        }
    }

    @Override
    public boolean setPaintingDoc(SpenPaintingDoc paintingDoc, boolean autoRefresh) {
        // True when the new document is bound or was already bound. False when the engine is
        // closed, the document is null, or the engine refuses it.
        boolean ret = false;
        if (nativePainting != 0) {
            // A null document unbinds the engine and clears mPaintingDoc; the method still returns
            // false.
            if (paintingDoc == null) {
                Log.e(TAG, "setPaintingDoc is closed");
                Native_setPaintingDoc(nativePainting, null, autoRefresh);
                mPaintingDoc = null;
            } else {
                // The same document bound again reallocates nothing and counts as success.
                if (paintingDoc.equals(mPaintingDoc)) {
                    Log.e(TAG, "setPaintingDoc is same");
                    ret = true;
                } else {
                    if (mSpenHapticSound != null) {
                        // Re-registers the pen sound for the incoming document.
                        mSpenHapticSound.registerPensoundSolution();
                    }
                    // Must run before mPaintingDoc is replaced, because its reuse test compares
                    // layer counts with the previous document. It also gives the engine
                    // document-sized layer bitmaps before the document itself is bound.
                    createBitmap(paintingDoc);
                    mPaintingDoc = paintingDoc;
                    // When the engine refuses the document, mPaintingDoc goes back to null, but
                    // the layer bitmaps keep the new document size.
                    if (!Native_setPaintingDoc(nativePainting, paintingDoc, autoRefresh)) {
                        mPaintingDoc = null;
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        if (nativePainting != 0) {
            Native_enableZoom(nativePainting, zoomable);
        }
    }

    @Override
    public boolean isZoomable() {
        // False when the engine is closed.
        return nativePainting == 0 ? false : Native_isZoomable(nativePainting);
    }

    @Override
    public void setZoom(float x, float y, float zoomRatio) {
        if (nativePainting != 0) {
            // The smart scale and animation listeners route every zoom step through here; nothing
            // is sent while the engine is closed.
            Native_setZoom(nativePainting, x, y, zoomRatio);
        }
    }

    @Override
    public float getZoomRatio() {
        // Returns 0 when the engine is closed.
        float ratio = 0;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            ratio = Native_getZoomRatio(nativePainting);
        }
        return ratio;
    }

    @Override
    public boolean setMaxZoomRatio(float maxRatio) {
        boolean ret = false;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            // Returns the engine's answer on whether it accepted the limit; false when closed.
            ret = Native_setMaxZoomRatio(nativePainting, maxRatio);
        }
        return ret;
    }

    @Override
    public float getMaxZoomRatio() {
        float ret = 0;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            // Returns 0 when closed, as do the minimum getters below.
            ret = Native_getMaxZoomRatio(nativePainting);
        }
        return ret;
    }

    @Override
    public boolean setMinZoomRatio(float minRatio) {
        boolean ret = false;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            ret = Native_setMinZoomRatio(nativePainting, minRatio);
        }
        return ret;
    }

    @Override
    public float getMinZoomRatio() {
        float ret = 0;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            ret = Native_getMinZoomRatio(nativePainting);
        }
        return ret;
    }

    @Override
    public void setPan(PointF delta) {
        // A null delta throws only while the engine exists; a closed view ignores even null. The
        // trailing true asks the engine to refresh.
        if (nativePainting != 0) {
            if (delta == null) {
                SpenError.ThrowUncheckedException(7,
                        " position instance must not be null");
            } else {
                Native_setPan(nativePainting, delta.x, delta.y, true);
            }
        }

    }

    @Override
    public PointF getPan() {
        // Null when the engine is closed; otherwise the engine fills a new point.
        PointF delta = null;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            delta = new PointF();
            Native_getPan(nativePainting, delta);
        }
        return delta;
    }

    @Override
    public void setBlankColor(int color) {
        if (nativePainting != 0) {
            // The Java paint is updated too, because updateCanvas fills the view from it and not
            // from the engine.
            this.mBlankPaint.setColor(color);
            Native_setBlankColor(nativePainting, color);
        }
    }

    @Override
    public int getBlankColor() {
        int color = 0;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            // Returns 0 when the engine is closed.
            color = Native_getBlankColor(nativePainting);
        }
        return color;
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        mPenChangeListener = listener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
        // Returning false tells the host the event was not consumed once the engine is gone.
        if (nativePainting == 0) {
            return false;
        }

        // During a zoom animation only the gesture detector sees the event, in canvas-frame
        // coordinates. The engine, cursor and listeners receive nothing.
        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            mGestureDetector.onTouchEvent(event);
            return true;
        }

        // The action is chosen from the tool type of the first pointer only.
        int action = getToolTypeAction(event.getToolType(0));
        int touchAction = (event.getAction() & MotionEvent.ACTION_MASK);
        if (touchAction == MotionEvent.ACTION_DOWN) {
            // How late this down event is handled. The threshold is 600 ms plus the previous
            // event's processing time: with 40 ms and a 700 ms delay, 700 > 640, so the event is
            // flagged and its timing logged.
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();

            mIsSkipTouch = diffTime > 600 + mTouchProcessingTime ? true : false;
            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long currentTime = SystemClock.uptimeMillis();
                Log.v(TAG, "skiptouch action = " + touchAction + " eventTime = " + eventTime
                        + " downTime = " + downTime + " systemTime = " + currentTime
                        + " diffTime = " + diffTime + " mTouchProcessingTime = "
                        + mTouchProcessingTime);
            }
            // Cleared at every down; the end of this call stores the new duration.
            mTouchProcessingTime = 0;
        }

        long timePre = SystemClock.uptimeMillis();
        long timePost, timeSpenView, timeEngine;
        Log.v(TAG, "Performance touch process start");
        // The pre-touch listener gets view coordinates and can consume the event, which then skips
        // haptics, cursor, gestures and the engine.
        if (mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
            Log.v(TAG, "Performance pretouch listener has consumed action = " + touchAction);
            return true;
        }
        timeSpenView = SystemClock.uptimeMillis();
        if (mSpenHapticSound != null) {
            // The haptic sound may also consume the event before any drawing happens.
            if (mSpenHapticSound.onTouchHaptic(event, action)) {
                return true;
            }
        }

        // Moves into canvas-frame coordinates, so a touch at mScreenStartX in the view becomes x =
        // 0.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        onTouchCursor(event, action);

        mGestureDetector.onTouchEvent(event);
        mSmartScaleGestureDetector.onTouchEvent(event);
        mScroll.onTouch(event);

        // Restored before the engine call, so the engine receives the coordinates the view
        // delivered.
        event.offsetLocation(mScreenStartX, mScreenStartY);

        // Wetdry handling applies only to action 2 on ACTION_DOWN, and only while the engine
        // reports wetdry enabled.
        if (Native_isWetdryEnabled(nativePainting) && touchAction == MotionEvent.ACTION_DOWN && action == 2)
		{
			Log.v(TAG,"WETDRY ACTION_DOWN down= " + event.getEventTime() + ", up= "+ mTouchUpTime);

			Native_setCommitStrokeHistoryEnabled(nativePainting, true);
			// obtainMessage uses what = 0, so this drops a commit still pending from the previous
			// touch-up before it runs.
			mWetdryStrokeHandler.removeMessages(0);

			// An up at 1000 and a down at 1300 differ by 300 < 500, so history commit is turned
			// off and the new stroke joins the previous one. A 600 ms gap keeps it on.
			if(event.getEventTime() - mTouchUpTime < WETDRY_TIME)
			{
				Log.v(TAG,"WETDRY Continues strokes");
				Native_setCommitStrokeHistoryEnabled(nativePainting, false);
			}
		}

		// The engine receives view coordinates and the first pointer's tool type.
		Native_onTouch(nativePainting, event, event.getToolType(0));

		//Call mWetdryStrokeHandler for wetdry tool
		if(( touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL) && action == 2)
		{
			// With wetdry, the commit waits for the handler: the message carries the up time, and
			// the handler's listener commits later. Without wetdry, the stroke is committed at
			// once.
			if(Native_isWetdryEnabled(nativePainting))
			{
				mTouchUpTime = event.getEventTime();
				Log.v(TAG,"WETDRY ACTION_UP/CANCEL time= " + mTouchUpTime);
				Message msg = mWetdryStrokeHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putLong("time", mTouchUpTime);
				msg.setData(bundle);
				mWetdryStrokeHandler.sendMessage(msg);
			}
			else
				Native_commitStroke(nativePainting);
		}

		timeEngine = SystemClock.uptimeMillis();
        // The touch listener gets canvas-frame coordinates, like the gesture detectors.
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mTouchListener != null) {
            mTouchListener.onTouch(mView, event);
        }

        timePost = SystemClock.uptimeMillis();
        // Stored for the next down's lateness test.
        mTouchProcessingTime = SystemClock.uptimeMillis() - timePre;
        Log.v(TAG, "Performance touch process end total = " + (SystemClock.uptimeMillis() - timePre)
                + " ms pretouch = " + (timeSpenView - timePre) + " ms spenview = "
                + (timeEngine - timeSpenView) + " ms posttouch = " + (timePost - timeEngine)
                + " ms action = " + touchAction);

        // Restores the original coordinates for the caller. Every path that reaches here consumes
        // the event.
        event.offsetLocation(mScreenStartX, mScreenStartY);
        return true;
    }


    @Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Records the view size and passes it to the scroll bar and engine. The frame offsets are
        // not recomputed here; that waits for the next onZoom or the end of a zoom animation.
        if (nativePainting != 0) {
            int width = r - l;
            int height = b - t;
            mScreenWidth = width;
            mScreenHeight = height;
            if (mScroll != null) {
                mScroll.setScreenSize(width, height);
            }

            Native_setScreenSize(nativePainting, width, height);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
    }

    @Override
    public void onAttachedToWindow() {
        // Adds the scroll bar once, as a sibling inside the host's parent. The parent is cast to
        // ViewGroup, and a view without a parent is skipped.
        ViewParent parent = mView.getParent();
        if (parent != null && mScroll != null && mScroll.getParent() == null) {
            ((ViewGroup) parent).addView(mScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void update() {
        // Asks the engine to redraw; it answers through onUpdateCanvas.
        if (nativePainting != 0)
            Native_update(nativePainting);
    }


    @Override
	public void updateUndo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList)
	{
		if(nativePainting != 0)
		{
			// A null or empty list is only logged; nothing reaches the engine.
			if(userDataList == null || userDataList.length == 0)
                Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            else
                Native_updateUndo(nativePainting, userDataList, userDataList.length);
		}
	}

    @Override
	public void updateRedo(SpenPaintingDoc.HistoryUpdateInfo[] userDataList)
	{
		if(nativePainting != 0)
		{
			// Same rule as updateUndo: an empty list is only logged.
			if(userDataList == null || userDataList.length == 0)
                Log.e(TAG, "The parameter 'userDataList' cannot be null.");
            else
                Native_updateRedo(nativePainting, userDataList, userDataList.length);
		}
	}

    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // These setters always throw; backgrounds come from the document and the transparent
        // background setters instead.
        SpenError.ThrowUncheckedException(13,
                " : setBackground not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundDrawable not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundColor not supported");
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        SpenError.ThrowUncheckedException(13,
                " : setBackgroundResource not supported");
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
    public Bitmap capturePage(float scale, int option) {
        Bitmap outputBitmap = null;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            try {
                // Captures at full canvas size and then scales. A 1000 x 800 canvas at scale 0.5
                // gives 500 x 400; the int casts truncate fractions. With no document the size is
                // 0, createBitmap rejects it, and the catch turns that into a SpenError exception.
                int canvasWidth = getCanvasWidth();
                int canvasHeight = getCanvasHeight();
                Bitmap screenshotBmp = Bitmap.createBitmap(canvasWidth, canvasHeight,
                        Bitmap.Config.ARGB_8888);

                // The option bits go to the engine as given; see the CAPTURE_ constants.
                boolean bSuccess = Native_capturePage(nativePainting, screenshotBmp, option);

                if (bSuccess) {
                    int screenWidth = (int) (canvasWidth * scale);
                    int screenHeight = (int) (canvasHeight * scale);
                    outputBitmap = Bitmap.createScaledBitmap(screenshotBmp, screenWidth,
                            screenHeight, true);
                    // The full-size capture is recycled once the scaled copy exists.
                    screenshotBmp.recycle();
                    screenshotBmp = null;
                } else {
                    outputBitmap = null;
                }

            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2,
                        " : fail createBitmap.");
            }
        }
        return outputBitmap;
    }

    @Override
    public Bitmap captureCurrentView(boolean showBlankOut) {
        Bitmap bitmap = null;
        if (nativePainting == 0) {
            Log.e(TAG, "Native canvas is null!");
        } else {
            // Throws until onLayout has recorded a nonzero view size.
            if (mScreenWidth == 0 || mScreenHeight == 0) {
                Log.e(TAG, "Not yet to create view");
                SpenError.ThrowUncheckedException(4,
                        " : ScreenWidth or ScreenHeight is zero.");
            } else {
                try {
                    // Without the blank area, the bitmap covers only the visible canvas frame;
                    // with it, the bitmap covers the whole view.
                    if (!showBlankOut)
                        bitmap = Bitmap.createBitmap(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
                                Bitmap.Config.ARGB_8888);
                    else
                        bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                                Bitmap.Config.ARGB_8888);
                    Native_captureCurrentView(nativePainting, bitmap, showBlankOut);
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to create bitmap");
                    SpenError.ThrowUncheckedException(2,
                            " : fail createBitmap.");
                }
                Canvas canvasTemp = new Canvas(bitmap);

                if (!showBlankOut) {
                    canvasTemp.translate(-mScreenStartX, -mScreenStartY);
                }

            }
        }
        return bitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap bitmap, int mode) {
        boolean ret = false;
        if (nativePainting != 0) {
            // Needs a bound document, because the bitmap takes its size from createBitmap's
            // recorded dimensions.
            if (mBitmapWidth == 0 || mBitmapHeight == 0) {
                Log.e(TAG, "Do not set paintingdoc");
            } else {
                try {
                    // A new document-sized bitmap is made on each call and replaces the reference.
                    // It goes to the engine with the source image and the mode, and the engine's
                    // result is returned.
                    mTransparentBGImageBmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                            Bitmap.Config.ARGB_8888);
                } catch (Throwable e) {
                    Log.e(TAG, "Failed to create bitmap");
                    SpenError.ThrowUncheckedException(2);
                }
                ret = Native_setTransparentBackgroundImage(nativePainting, bitmap, mode,
                        mTransparentBGImageBmp);
            }
        }
        return ret;
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean enable, int color) {
        boolean ret = false;
        if (nativePainting == 0) {
            ret = false;
        } else {
            // Flag and color are kept on the Java side as well, because updateCanvas draws the
            // rectangle itself.
            mHasTransparentBGColor = enable;
            mTransparentBGColor.setColor(color);
            ret = Native_setTransparentBackgroundColor(nativePainting, enable, color);
        }
        return ret;
    }

    @Override
    public boolean setLayerBackgroundBitmap(int layer, Bitmap bitmap, int mode) {
        // Passed straight to the engine; false when closed.
        return nativePainting == 0 ? false : Native_setLayerBackgroundBitmap(nativePainting, layer,
                bitmap, mode);
    }

    @Override
    public void setToolTipEnabled(boolean isToolTip) {
        Log.d(TAG, "setToolTipEnabled=" + isToolTip);
        this.mIsToolTip = isToolTip;
    }

    @Override
    public boolean isToolTipEnabled() {
        return this.mIsToolTip;
    }

    @Override
    public void cancelStroke() {
        if (nativePainting != 0) {
            // Asks the engine to drop the stroke in progress; ignored when closed.
            Native_cancelStroke(nativePainting);
        }
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        this.mLongPressListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        this.mZoomListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        this.mPenDetachmentListener = listener;
        // The receiver is registered only for the first non-null listener, and later replacements
        // reuse it. Setting null leaves it registered until close; onReceive then finds no
        // listener.
        if (mPenDetachmentListener != null && mDetachReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.samsung.pen.INSERT");
            intentFilter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, intentFilter);
        }
    }

    @Override
    public boolean setForceStretchView(boolean enable, int forceWidth, int forceHeight) {
        boolean ret = false;
        if (nativePainting == 0) {
            ret = false;
        } else {
            mIsStretch = enable;
            mStretchWidth = forceWidth;
            mStretchHeight = forceHeight;

            // Ratios are recomputed only when enabling with a nonzero canvas. Disabling keeps the
            // last ratios, but they are read only while mIsStretch is true.
            if (mIsStretch) {
                float width = (float) getCanvasWidth();
                float height = (float) getCanvasHeight();
                if (width > 0)
                    mStretchRatio.x = mStretchWidth / width;
                if (height > 0)
                    mStretchRatio.y = mStretchHeight / height;
            }
            ret = Native_setForceStretchView(nativePainting, enable, forceWidth, forceHeight);

        }
        return ret;
    }

    @Override
    public void doDraw(Canvas canvas) {
        // Repaints the whole view from the layer bitmaps on each draw.
        updateCanvas(canvas);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    public void onScreenStateChanged(int screenState) {
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onHoverEvent(event);
        }

        if (mIsToolTip && mHoverPointer != null) {
            mHoverPointer.onHoverEvent(event);
        }

        return true;
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo einfo) {
        if (nativePainting != 0) {
            if (einfo != null) {
                if (mIsToolTip && mHoverPointer != null && mToolTip != null) {

                    // Same action-5 rule as in setPenSettingInfo: the eraser pointer image is
                    // replaced only while no tool type uses action 5.
                    if (getToolTypeAction(MotionEvent.TOOL_TYPE_FINGER) != 5 &&
                            getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS) != 5 &&
                            getToolTypeAction(MotionEvent.TOOL_TYPE_ERASER) != 5 &&
                            getToolTypeAction(MotionEvent.TOOL_TYPE_MOUSE) != 5) {
                        // In stretch mode the eraser image is scaled by the stretch ratios, so it
                        // matches the stretched drawing.
                        if (mIsStretch) {
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(
                                    einfo.size, mStretchRatio.x, mStretchRatio.y));
                        } else {
                            mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(einfo.size));
                        }

                    }

                }
                // Type goes before size; the haptic sound then reads the size back from the
                // engine.
                Native_setEraserType(nativePainting, einfo.type);
                Native_setEraserSize(nativePainting, einfo.size);

                if (mSpenHapticSound != null) {
                    mSpenHapticSound.setEraserSize(Native_getEraserSize(nativePainting));
                }
                if (mEraserChangeListener != null) {
                    // The listener receives the caller's object unchanged.
                    mEraserChangeListener.onChanged(einfo);
                }
            }
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {

        // Built fresh from the engine on each call; null when the engine is closed.
        SpenSettingEraserInfo einfo = null;
        if (nativePainting != 0) {
            einfo = new SpenSettingEraserInfo();
            einfo.size = Native_getEraserSize(nativePainting);
            einfo.type = Native_getEraserType(nativePainting);
            Log.d("olololo", "getEraserSettingInfo " + einfo);
        }
        return einfo;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        // A listener set while the engine is closed is ignored.
        if (nativePainting != 0)
            this.mEraserChangeListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        // Same rule: ignored once the engine is closed.
        if (nativePainting != 0)
            this.mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        // Controls whether a double tap starts the zoom animation.
        if (nativePainting != 0 && mSpenZoomAnimation != null)
            this.mSpenZoomAnimation.setDoubleTapEnable(enable);
    }

    @Override
    public void setSetPaintingDocListener(SpenSetPaintingDocListener listener) {

    }

    @Override
    public Bitmap captureLayer(float scale, int option) {
        // Returns null without capturing anything.
        return null;
    }

    @Override
    public boolean startReplay() {
        // The replay methods here return fixed results and never reach the engine.
        return true;
    }

    @Override
    public boolean stopReplay() {
        return true;
    }

    @Override
    public boolean pauseReplay() {
        return true;
    }

    @Override
    public boolean resumeReplay() {
        return true;
    }

    @Override
    public int getReplayState() {
        return 0;
    }

    @Override
    public boolean setReplaySpeed(int speed) {
        return true;
    }

    @Override
    public boolean setReplayPosition(int second) {
        return true;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {

    }

    @Override
    public int getReplayDuration() {
        return 0;
    }

    @Override
    public void setRulerEnabled(boolean enable) {

    }

    @Override
    public boolean isRulerEnabled() {
    	if(nativePainting == 0)
    	{

    	}
        return false;
    }

    @Override
	public void commitStroke() {
		// The same engine call the wetdry listener makes when its delayed commit runs.
		Native_commitStroke(nativePainting);
	}

    @Override
    public boolean setLayerBackgroundBitmap(int layerID, Bitmap background, RectF rect,
    		int fullScaleWidth, int fullScaleHeight) {
        // Always false; nothing is passed to the engine.
        return false;
    }

    @Override
    public Bitmap captureRect(RectF rect) {
        return null;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {

    }

    @Override
    public RectF getValidRect(int lMargin, int tMargin, int rMargin, int bMargin) {
        return null;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable
    		,Rect start, Rect end, int delay, int speed) {
    	if (nativePainting != 0 && mSmartScaleGestureDetector != null) {
        	// Passed to the smart scale detector only while the engine exists; the query below
        	// reports false otherwise.
        	mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, start, end, delay, speed);
    	}
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
    	return (nativePainting != 0 && mSmartScaleGestureDetector != null) ? mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled() : false;
    }

    @Override
	public void setVerticalSmartScrollEnabled(boolean enable
    		,Rect up, Rect down, int delay, int speed) {
		if (nativePainting != 0 && mSmartScaleGestureDetector != null) {
        	// Same forwarding rule for the vertical direction.
        	mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, up, down, delay, speed);
    	}
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
   		return (nativePainting != 0 && mSmartScaleGestureDetector != null) ? mSmartScaleGestureDetector.isVerticalSmartScrollEnabled() : false;
    }
    /**
     * Looks up a named string resource in the Spen package's resources. Returns null when the name
     * is absent (id 0) or the package is not found, in which case the stack trace is printed.
     */
    private String getResourceString(final String strName) {
        String strRet = null;

        try {
            String pkgName = Spen.getSpenPackageName();
            PackageManager pm = mContext.getPackageManager();
            Resources apkResources = pm.getResourcesForApplication(pkgName);
            int id = apkResources.getIdentifier(strName, "string", pkgName);
            if (id != 0) // 0 is invalid resource id.
            {
                strRet = apkResources.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            strRet = null;
        }

        return strRet;
    }

    // Called from native code when the zoom state changes
    private void onZoom(float x, float y, float ratio) {
        // Stored before deltaZoomSizeChanged, which reads mDelta and mRatio. The listener is
        // called afterwards, so it sees the updated frame fields.
        mDelta.x = x;
        mDelta.y = y;
        mRatio = ratio;
        deltaZoomSizeChanged();
        if (mZoomListener != null) {
            mZoomListener.onZoom(x, y, ratio);
        }
    }

    /**
     * Recomputes pan limits, the visible frame size and its centring offset from the zoom state.
     * The results go to the scroll bar, smart scale detector and haptic sound.
     */
    private void deltaZoomSizeChanged() {
        // Furthest pan on x: canvas width minus the canvas width that fits on screen. For a canvas
        // 1000 x 800, a screen 720 x 1280 and ratio 0.72: 1000 - 720 / 0.72 = 0. On y, 800 - 1280
        // / 0.72 is about -978, which is then clamped to 0.
        float limitXSpace = getCanvasWidth() - (mScreenWidth / mRatio);
        if (mIsStretch) {
            // In stretch mode the forced size replaces the canvas size, and the result is divided
            // back into canvas units by the stretch ratio.
            limitXSpace = (mStretchWidth - (mScreenWidth / mRatio)) / mStretchRatio.x;
        }

        if (limitXSpace < 0)
            limitXSpace = 0;
        float limitYSpace = getCanvasHeight() - (mScreenHeight / mRatio);

        if (mIsStretch) {
            limitYSpace = (mStretchHeight - (mScreenHeight / mRatio)) / mStretchRatio.y;
        }

        if (limitYSpace < 0)
            limitYSpace = 0;

        // Zoomed canvas size in view pixels; the example above gives 720 x 576.
        int ratioCanvasWidth = (int) (getCanvasWidth() * mRatio);
        int ratioCanvasHeight = (int) (getCanvasHeight() * mRatio);

        if (mIsStretch) {
            ratioCanvasWidth = (int) (getCanvasWidth() * mRatio * mStretchRatio.x);
            ratioCanvasHeight = (int) (getCanvasHeight() * mRatio * mStretchRatio.y);
        }

        // The frame is the smaller of the zoomed canvas and the screen on each axis: 720 x 576 in
        // the example.
        mRtoCvsItstFrmWidth = ratioCanvasWidth < mScreenWidth ? ratioCanvasWidth : mScreenWidth;
        mRtoCvsItstFrmHeight = ratioCanvasHeight < mScreenHeight ? ratioCanvasHeight
                : mScreenHeight;

        // Centres the frame. In the example, x = (720 - 720) / 2 = 0 and y = (1280 - 576) / 2 =
        // 352.
        mScreenStartX = (int) ((mScreenWidth - mRtoCvsItstFrmWidth) / 2f);
        mScreenStartY = (int) ((mScreenHeight - mRtoCvsItstFrmHeight) / 2f);

        // The scroll bar gets the pan, limits and zoomed size, then the frame position.
        mScroll.setDeltaValue(mDelta.x, mDelta.y, limitXSpace, limitYSpace, ratioCanvasWidth,
                ratioCanvasHeight);
        mScroll.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight, mScreenStartX,
                mScreenStartY);

        // Keeps the smart scale detector in step with the zoom state; both pan limits go through
        // setLimitHeight.
        mSmartScaleGestureDetector.onZoom(mDelta.x, mDelta.y, mRatio);
        mSmartScaleGestureDetector.setLimitHeight(limitXSpace, limitYSpace);

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight,
                    mScreenStartX, mScreenStartY);
        }
    }

    /**
     * Runs with the event already in canvas-frame coordinates. It updates the pointer on stylus or
     * mouse down and keeps the eraser circle for actions 3 and 4.
     */
    private boolean onTouchCursor(MotionEvent event, int action) {
        int eventMasked = event.getActionMasked();
        if (eventMasked == MotionEvent.ACTION_DOWN) {
            String penName = Native_getPenStyle(nativePainting);
            // for S-Pen cursor
            if (mIsToolTip
                    && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event
                            .getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE)) {
                if ((action == 2 || action == 8)
                		&& penName != null) {
                    // On down with action 2 or 8, the pointer image is removed unless the current
                    // pen is the preload Eraser.
                    if (!penName.equals("com.samsung.android.sdk.pen.pen.preload.Eraser")) {
                        mHoverPointer.setPointerDrawable(null);
                    }
                }
            }
        }

        {
            // The eraser circle is kept only for actions 3 and 4.
            if (action == 3 || action == 4) {
                if (eventMasked == MotionEvent.ACTION_UP
                        || eventMasked == MotionEvent.ACTION_CANCEL
                        || eventMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    // Up, cancel or a second finger hides the circle by moving it outside the
                    // view.
                    mCircleRadius = -100;
                    mCirclePoint.x = -100;
                    mCirclePoint.y = -100;
                } else {
                    float eraserSize = Native_getEraserSize(nativePainting);
                    // An eraser size of 40 at ratio 1.5 gives a radius of 30 and a stroke width of
                    // 3.
                    mCircleRadius = ((eraserSize * mRatio) / 2);
                    // Adds the frame offset back, because the event is in canvas-frame coordinates
                    // and the circle is drawn in view coordinates.
                    mCirclePoint.x = (event.getX() + mScreenStartX);
                    mCirclePoint.y = (event.getY() + mScreenStartY);
                    mCirclePaint.setStrokeWidth(2 * mRatio);
                }
            }

        }
        // Always false.
        return false;
    }

    private void createBitmap(SpenPaintingDoc paintingDoc) {
        if (nativePainting == 0 || paintingDoc == null)
            return;
        // The previous size is kept for the reuse test below.
        int width = mBitmapWidth;
        int height = mBitmapHeight;
        mBitmapWidth = paintingDoc.getWidth();
        mBitmapHeight = paintingDoc.getHeight();
        // A zero dimension throws, but only after the fields above already hold the new size.
        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The width of paintingDoc is 0");
        } else if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The height of paintingDoc is 0");
        } else {
            // Reuses the current bitmaps when the size is unchanged, the document reports no layer
            // change, and the previous document had the same layer count.
            if (width == mBitmapWidth && height == mBitmapHeight && !paintingDoc.isLayerChanged()
                    && mPaintingDoc != null
                    && mPaintingDoc.getLayerCount() == paintingDoc.getLayerCount()) {
                return;
            }
            Log.d(TAG, "createBitmap Width=" + mBitmapWidth + " Height=" + mBitmapHeight
                    + " IsLayerChanged=" + paintingDoc.isLayerChanged());
            // Old bitmaps are recycled before replacement, so the engine must not keep drawing
            // into them once the new list is set.
            if (mBitmapList != null) {
                for (Bitmap bitmap : mBitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                mBitmapList.clear();
            } else {
                mBitmapList = new ArrayList<Bitmap>();
            }

            try {
                // Slot order follows the LAYER_ constants: background stays null, and slots 1 to 4
                // are document-sized ARGB_8888.
                mBitmapList.add(null); // LAYER_BACKGROUND_LAYER
                mBitmapList.add(Bitmap
                        .createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
                mBitmapList.add(Bitmap
                        .createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
                mBitmapList.add(Bitmap
                        .createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));
                mBitmapList.add(Bitmap
                        .createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888));

                // The engine receives the list and draws into these bitmaps; updateCanvas reads
                // them back.
                Native_setBitmapList(nativePainting, mBitmapList);
            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap");
                // An allocation failure becomes an unchecked SpenError exception.
                SpenError.ThrowUncheckedException(2);
            }

        }
    }

    // Called from native code to request a redraw
    @SuppressWarnings("unused")
    private void onUpdateCanvas(RectF rect, boolean isScreenFrameBuffer) {
        // postInvalidate may be called off the UI thread. The rectangle and flag are ignored, so
        // the whole view is redrawn through doDraw.
        mView.postInvalidate();
    }

    private void updateCanvas(Canvas canvas) {
        long beforeTime = System.nanoTime();

        // The source is the whole document bitmap; the destination is the document rectangle after
        // pan and zoom.
        Rect bitmapSrcRect = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
        RectF bitmapDstRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
        if (mIsStretch) {
            // Stretch mode maps canvas point x to (x - delta) * ratio * stretch + start. A delta
            // of 100, ratio 2, stretch 1 and start 0 give a left edge of -200.
            bitmapDstRect.left = ((0 - mDelta.x) * mRatio * mStretchRatio.x) + mScreenStartX;
            bitmapDstRect.right = ((mBitmapWidth - mDelta.x) * mRatio * mStretchRatio.x)
                    + mScreenStartX;
            bitmapDstRect.top = ((0 - mDelta.y) * mRatio * mStretchRatio.y) + mScreenStartY;
            bitmapDstRect.bottom = ((mBitmapHeight - mDelta.y) * mRatio * mStretchRatio.y)
                    + mScreenStartY;
        } else {
            RectF relativeRect = new RectF();
            // Otherwise the pan and zoom mapping comes from SpenEngineUtil, and the frame offset
            // is added afterwards.
            SpenEngineUtil.relativeCoordinate(relativeRect, bitmapDstRect, mDelta.x, mDelta.y,
                    mRatio);
            bitmapDstRect.set(relativeRect.left + mScreenStartX, relativeRect.top + mScreenStartY,
                    relativeRect.right + mScreenStartX, relativeRect.bottom + mScreenStartY);
        }

        // The blank fill comes first, so areas outside the canvas show the blank color.
        canvas.drawColor(mBlankPaint.getColor());

        if (mHasTransparentBGColor)
            canvas.drawRect(bitmapDstRect, mTransparentBGColor);

        if (mTransparentBGImageBmp != null) {
            if (!mTransparentBGImageBmp.isRecycled()) {
                // For wrong transparent background image
                mTransparentBGImageBmp.setPixel(0, 0, mTransparentBGImageBmp.getPixel(0, 0));
                canvas.drawBitmap(mTransparentBGImageBmp, bitmapSrcRect, bitmapDstRect,
                        mAntiAliasPaint);
            }
        }
        updateBackgroundLayer(canvas, bitmapSrcRect, bitmapDstRect);
        // A layer the engine reports as unchanged is not drawn in this pass.
        if (Native_isLayerChanged(nativePainting, LAYER_COMPOSITE_LAYER))
            updateLayer(canvas, bitmapSrcRect, bitmapDstRect, LAYER_COMPOSITE_LAYER);
        if (Native_isLayerChanged(nativePainting, LAYER_CANVAS_LAYER))
            updateLayer(canvas, bitmapSrcRect, bitmapDstRect, LAYER_CANVAS_LAYER);
        if (Native_isLayerChanged(nativePainting, LAYER_FLOATING_LAYER))
            updateLayer(canvas, bitmapSrcRect, bitmapDstRect, LAYER_FLOATING_LAYER);
        if (Native_isLayerChanged(nativePainting, LAYER_UPPER_COMPOSITE_LAYER))
            updateLayer(canvas, bitmapSrcRect, bitmapDstRect, LAYER_UPPER_COMPOSITE_LAYER);

        updateCursor(canvas);

        // Nanoseconds divided by 1000 gives microseconds for the performance log.
        long afterTime = System.nanoTime();
        StringBuffer log = new StringBuffer();
        log.append("Performance updateCanvas total = ")
                .append((afterTime - beforeTime) / 1000).append(" us");
        android.util.Log.v(TAG, log.toString());
    }

    private void updateBackgroundLayer(Canvas canvas, Rect rectSrc, RectF rectDst) {
        // drawColor fills the whole clip with the document background color, not only rectDst; the
        // rectangles are not used here.
        if (mPaintingDoc != null)
            canvas.drawColor(mPaintingDoc.getBackgroundColor());
    }

    private void updateLayer(Canvas canvas, Rect rectSrc, RectF rectDst, int layerIndex) {
        if (mBitmapList != null) {
            // layerIndex is a LAYER_ constant; the null background slot and recycled bitmaps are
            // skipped.
            Bitmap tempBmp = mBitmapList.get(layerIndex);
            if (tempBmp != null && tempBmp.isRecycled() == false) {
                // For wrong sketch image
                tempBmp.setPixel(0, 0, tempBmp.getPixel(0, 0));
                canvas.drawBitmap(tempBmp, rectSrc, rectDst, null);
            }
        }
    }

    private void updateCursor(Canvas canvas) {
        // In stretch mode an oval is drawn with bounds built from rx and ry around the circle
        // point; otherwise a circle of mCircleRadius is drawn.
        if (mIsStretch) {
            float rx = 0;
            float ry = 0;
            RectF circleRect = new RectF(mCirclePoint.x - rx, mCirclePoint.y - ry, mCirclePoint.x
                    + rx, mCirclePoint.y + ry);
            canvas.drawOval(circleRect, mCirclePaint);
        } else {
            canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
        }
    }


	/**
	 * Runs when the wetdry handler processes the message sent at touch-up, unless a new wetdry
	 * down removed that message first.
	 */
	private class OnWetdryStrokeHandlerListener implements SpenWetdryStrokeHandler.Listener
	{

		@Override
		public void onCommit() {
			Native_commitStroke(nativePainting);
		}

	}

    /**
     * Passes the boolean extra penInsert, false when absent, to the pen detachment listener.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInsersted = intent.getBooleanExtra("penInsert", false);
            Log.d(TAG, "intent=" + intent.getAction() + " penInsert=" + isInsersted);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isInsersted);
            }
        }
    }

    /**
     * Routes scale and pan from the smart scale detector into setZoom and setPan. Flick reports
     * false, and the other callbacks do nothing.
     */
    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

        @Override
        public boolean onFlick(int What) {
            return false; 			// Not used in PaintingView
        }

        public void onUpdate() {
        }

        @Override
        public void onChangeScale(float piovtX, float piovtY, float scaleFactor) {
            setZoom(piovtX, piovtY, scaleFactor);
        }


        @Override
        public void onUpdateScreenFrameBuffer() {

        }

		public void onChangePan(float x, float y) {
			// A new point is built on each call, so setPan's null check never throws here.
			setPan(new PointF(x, y));
		}

    }

    /**
     * Double-tap zoom runs only for tool types whose action is none of 2, 3, 4, 5 or 8; in every
     * case it reports the tap as not consumed.
     */
    private class OnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent ev) {
            if (getToolTypeAction(ev.getToolType(0)) != 2 &&
                    getToolTypeAction(ev.getToolType(0)) != 3 &&
                    getToolTypeAction(ev.getToolType(0)) != 4 &&
                    getToolTypeAction(ev.getToolType(0)) != 5 &&
                    getToolTypeAction(ev.getToolType(0)) != 8) {
                Log.d(TAG, "one finger double tab");
                // Toggles between fit-to-width and 1.5 times fit. Canvas 1000 on screen 720 at
                // ratio 0.72 gives width 720, which equals the screen, so the target is 1.08. From
                // ratio 1.08 the width is 1080, so the target falls back to 0.72. The truncated
                // int width must equal the screen width exactly.
                float preRatio = getZoomRatio();
                int width = (int) (getCanvasWidth() * preRatio);
                if (mIsStretch) {
                    width = (int) (getCanvasWidth() * preRatio * mStretchRatio.x);
                }

                float targetRatio = 0;
                if (width == mScreenWidth) {
                    targetRatio = mScreenWidth * 1.5f / getCanvasWidth();
                } else {
                    targetRatio = (float) mScreenWidth / getCanvasWidth();
                }


                // The animation sends each step to OnZoomAnimationListener, which applies it
                // through setZoom.
                if (mSpenZoomAnimation != null) {
					mSpenZoomAnimation.startAnimation(ev.getX(), ev.getY(), preRatio,
							targetRatio);
				}
				return false;
            }
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent ev) {
            return false;
        }
    }

    /**
     * Each animation step is applied through setZoom. Completion recomputes the frame layout
     * before notifying the listener.
     */
    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
		public void onChangeScale(float pivotX, float pivotY, float scaleFactor) {
			setZoom(pivotX, pivotY, scaleFactor);
		}

		public void onCompleted() {
			deltaZoomSizeChanged();
			if (mZoomAnimationListener != null) {
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
	}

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
         * Long press is forwarded with canvas-frame coordinates.
         */
        public void onLongPress(MotionEvent e) {
            if (mLongPressListener != null) {
                Log.d(TAG, "mLongPressListener.onLongPressed");
                mLongPressListener.onLongPressed(e);
            }
        }

        /**
         * Fling goes to the smart scale detector only when the first event's tool type has action
         * 1; the fling counts as consumed only in that case.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean v = true;
            if (getToolTypeAction(e1.getToolType(0)) == 1) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
            } else {
                v = false;
            }
            return v;
        }
    }

    /**
     * Returns the engine handle; construct treats 0 as failure.
     */
    private static native long Native_init();

    private static native void Native_finalize(long nativeObject);

    private static native boolean Native_construct(long nativeObject, Context context,
            SpenInPaintingView instance);

    private static native boolean Native_onTouch(long nativeObject, MotionEvent event, int toolType);

    private static native boolean Native_setResolution(long nativeObject, int width, int height);

    private static native void Native_update(long nativeObject);

    private static native boolean Native_isPenCurve(long nativeObject);

    private static native void Native_enablePenCurve(long nativeObject, boolean enable);

    private static native void Native_setAdvancedPenSetting(long nativeObject, String setting);

    private static native String Native_getAdvancedPenSetting(long nativeObject);

    /**
     * Fills outPoint with the current pan.
     */
    private static native void Native_getPan(long nativeObject, PointF outPoint);

    private static native String Native_getPenStyle(long nativeObject);

    private static native boolean Native_setPenStyle(long nativeObject, String name);

    private static native int Native_getPenColor(long nativeObject);

    private static native void Native_setPenColor(long nativeObject, int color);

    private static native float Native_getPenSize(long nativeObject);

    private static native void Native_setPenSize(long nativeObject, float size);

    private static native void Native_setEraserType(long nativeObject, int eraserType);

    private static native int Native_getEraserType(long nativeObject);

    private static native float Native_getEraserSize(long nativeObject);

    private static native void Native_setEraserSize(long nativeObject, float size);

    private static native float Native_getZoomRatio(long nativeObject);

    private static native void Native_enableZoom(long nativeObject, boolean enable);

    private static native boolean Native_isZoomable(long nativeObject);

    private static native void Native_setZoom(long nativeObject, float pan_x, float pan_y,
            float ratio);

    private static native void Native_setBlankColor(long nativeObject, int color);

    private static native int Native_getBlankColor(long nativeObject);

    private static native void Native_setToolTypeAction(long nativeObject, int toolType, int action);

    private static native int Native_getToolTypeAction(long nativeObject, int toolType);

    /**
     * List slots follow the LAYER_ constants, as built in createBitmap.
     */
    private static native void Native_setBitmapList(long nativeObject,
            ArrayList<Bitmap> bitmapList);

    private static native void Native_setScreenSize(long nativeObject, int w, int h);

    private static native boolean Native_setPaintingDoc(long nativeObject,
            SpenPaintingDoc paintingDoc, boolean autoRefresh);

    private static native void Native_cancelStroke(long nativeObject);

    private static native void Native_commitStroke(long nativeObject);

    private static native void Native_setPan(long nativeObject, float x, float y,
            boolean autoRefresh);

    private static native boolean Native_setMaxZoomRatio(long nativeObject, float ratio);

    private static native float Native_getMaxZoomRatio(long nativeObject);

    private static native boolean Native_setMinZoomRatio(long nativeObject, float ratio);

    private static native float Native_getMinZoomRatio(long nativeObject);

    private static native boolean Native_captureCurrentView(long nativeObject, Bitmap bitmap,
            boolean showBlankOut);

    private static native boolean Native_capturePage(long nativeObject, Bitmap bitmap, int option);

    private static native boolean Native_setTransparentBackgroundImage(long nativeObject,
            Bitmap image, int mode, Bitmap transparentBGImageBmp);

    private static native boolean Native_setTransparentBackgroundColor(long nativeObject,
            boolean enable, int color);

    private static native boolean Native_setForceStretchView(long nativeObject, boolean enable,
            int forceWidth, int forceHeight);

    private static native boolean Native_setLayerBackgroundBitmap(long nativeObject, int layer,
            Bitmap background, int mode);

    /**
     * layer is one of the LAYER_ constants; updateCanvas draws only the layers for which this
     * returns true.
     */
    private static native boolean Native_isLayerChanged(long nativeObject, int layer);

    private static native void Native_setScreenOrientation(long nativeObject, int orientation);

    private static native boolean Native_updateUndo(long nativeObject, SpenPaintingDoc.HistoryUpdateInfo[] userDataList, int size);

    private static native boolean Native_updateRedo(long nativeObject, SpenPaintingDoc.HistoryUpdateInfo[] userDataList, int size);

    private static native boolean Native_isWetdryEnabled(long nativeObject);

    private static native void Native_setCommitStrokeHistoryEnabled(long nativeObject, boolean enable);
}
