package com.samsung.android.sdk.pen.engine;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.Surface;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * Java front for a native GL canvas held as an opaque handle in nativeCanvas. Every Native_ call
 * takes that handle first, and most public methods return early while it is 0, so calls made
 * before construction or after release are silently dropped.
 */
class SpenGLInView implements SpenInViewInterface {

    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    /**
     * Forwards the pen insert broadcast to the detachment listener. A missing "penInsert" extra is
     * reported as false. The listener is read at delivery time, so clearing it stops callbacks
     * without unregistering the receiver.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean mode = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + mode);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(mode);
            }
        }
    }

    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private Context mContext = null;
    private Resources mSdkResources = null;
    private SpenPageDoc mPageDoc = null;

    private SpenControlListener mControlListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenSetPageDocListener mSpenSetPageDocListener = null;

    private DetachReceiver mDetachReceiver = null;
    private SpenScrollBar mScroll = null;
    private SpenToolTip mToolTip = null;

    private boolean mIsSkipTouch;

    private boolean mDoubleTapZoomable;
    private Toast mRemoverToastMessage;
    private boolean mEnableHapticSound;
    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;

    private boolean mMouseWheelZoomEnabled;

    /**
     * Opaque handle to the native canvas, 0 when none exists. Every guard in this class compares
     * against 0, so it must be reset to 0 whenever the native side is released.
     */
    private long nativeCanvas;

    /**
     * Carrier handed to native code inside an Object list. The fields are public and unannotated
     * so native code can read them directly by name.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private native static long Native_init();

    private native static boolean Native_isSupported();

    private native static void Native_finalize(long canvas);

    private native static boolean Native_construct(long canvas, Context context,
            SpenGLInView inView);

    private native static boolean Native_isWorkingAnimation(long canvas);

    private native static void Native_setScreenSize(long canvas, int width, int height);

    private native static void Native_setScreenStartPointY(long canvas, int y);

    private native static void Native_setBitmapSize(long canvas, int width, int height);

    private native static void Native_setDensity(long canvas, float density);

    private native static void Native_setScreenOrientation(long canvas, int orientation);

    private native static void Native_enablePreDraw(long canvas, boolean enable);

    private native static void Native_enablePostDraw(long canvas, boolean enable);

    private native static void Native_onPageAnimationStop(long canvas);

    private native static void Native_setPan(long canvas, float panX, float panY, boolean animation);

    private native static void Native_setZoom(long canvas, float centerX, float centerY, float zoom);

    private native static void Native_setZoomDistance(long canvas, int distance);

    private native static boolean Native_isZoomable(long canvas);

    private native static void Native_enableZoom(long canvas, boolean enable);

    private native static void Native_getBackgroundBitmap(long canvas, Bitmap bitmap);

    private native static float Native_getMaxZoomRatio(long canvas);

    private native static float Native_getMinZoomRatio(long canvas);

    private native static boolean Native_setMaxZoomRatio(long canvas, float max_ratio);

    private native static boolean Native_setMinZoomRatio(long canvas, float min_ratio);

    private native static int Native_getPenColor(long canvas);

    private native static String Native_getPenStyle(long canvas);

    private native static float Native_getPenSize(long canvas);

    private native static boolean Native_isPenCurve(long canvas);

    private native static boolean Native_setPenStyle(long canvas, String penName);

    private native static void Native_setPenColor(long canvas, int color);

    private native static void Native_setPenSize(long canvas, float size);

    private native static void Native_enablePenCurve(long canvas, boolean enable);

    private native static float Native_getEraserSize(long canvas);

    private native static int Native_getEraserType(long canvas);

    private native static void Native_setEraserSize(long canvas, float size);

    private native static void Native_setEraserType(long canvas, int type);

    private native static boolean Native_setPageDoc(long canvas, SpenPageDoc pageDoc, boolean backup);

    private native static boolean Native_setTransparentBackgroundColor(long canvas, boolean enable, int color);

    private native static boolean Native_setTransparentBackgroundImage(long canvas, Bitmap bitmap, int x, int y, int alpha, boolean filter);

    private native static void Native_loadCachePageDoc(long canvas, int option);

    private native static void Native_setPageDocDrag(long canvas, SpenPageDoc pageDoc_cur, SpenPageDoc pageDoc_next);

    private native static boolean Native_surfaceCreated(long canvas, Surface surface);

    private native static boolean Native_surfaceChanged(long canvas, Surface surface, int format, int width);

    private native static void Native_surfaceDestroyed(long canvas);

    private native static void Native_setCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_setNextCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_setPrevCanvasBitmap(long canvas, int left, int top, int size);

    private native static void Native_removeCanvasBitmap(long canvas);

    private native static void Native_removeNextCanvasBitmap(long canvas);

    private native static void Native_removePrevCanvasBitmap(long canvas);

    private native static void Native_update(long canvas);

    private native static void Native_updateWithAnimation(long canvas);

    private native static void Native_updateScreen(long canvas);

    private native static void Native_updateDottedLine(long canvas);

    private native static void Native_inVisibleUpdate(long canvas, int left, boolean attached, boolean visible);

    private native static void Native_startTemporaryStroke(long canvas);

    private native static void Native_stopTemporaryStroke(long canvas);

    private native static void Native_updateImgAniParams(long canvas, RectF rect, float degree);

    private native static void Native_setImgAniState(long canvas, int option);

    private native static boolean Native_startReplay(long canvas);

    private native static boolean Native_stopReplay(long canvas);

    private native static boolean Native_resumeReplay(long canvas);

    private native static boolean Native_pauseReplay(long canvas);

    private native static boolean Native_setReplaySpeed(long canvas, int speed);

    private native static int Native_getReplayState(long canvas);

    private native static boolean Native_setReplayPosition(long canvas, int position);

    private native static boolean Native_onTouch(long canvas, MotionEvent event, int resourceIndex);

    private native static void Native_stopTouch(long canvas, boolean flag);

    private native static void Native_cancelStroke(long canvas);

    private native static boolean Native_onHover(long canvas, MotionEvent event, int enterExitEvent);

    private native static boolean Native_updateUndo(long canvas, SpenPageDoc.HistoryUpdateInfo[] undoList,
            int type);

    private native static boolean Native_updateRedo(long canvas, SpenPageDoc.HistoryUpdateInfo[] undoList,
            int type);

    private native static boolean Native_onLongPress(long canvas, MotionEvent event,
            int flickResource);

    private native static boolean Native_onSingleTapUp(long canvas, MotionEvent event,
            int actionPointerDownType);

    private native static void Native_setSelectionType(long canvas, int type);

    private native static int Native_getSelectionType(long canvas);

    private native static void Native_setRemoverSize(long canvas, float size);

    private native static float Native_getRemoverSize(long canvas);

    private native static void Native_setRemoverType(long canvas, int type);

    private native static int Native_getRemoverType(long canvas);

    private native static void Native_setToolTypeAction(long canvas, int toolType, int typeAction);

    private native static int Native_getToolTypeAction(long canvas, int toolType);

    private native static float Native_getZoomRatio(long canvas);

    private native static void Native_getPan(long canvas, PointF pan);

    private native static int Native_getCanvasPixel(long canvas, int x, int y);

    private native static void Native_setUnderline(long canvas, boolean enable);

    private native static void Native_setHyperTextViewEnabled(long canvas, boolean enable);

    private native static void Native_setDottedLineEnabled(long canvas, boolean enable,
            int normalTypeWidth, int normalTypeColor, int checkedListTypeWidth,
            float[] checkedListTypePatternIntervals, int objectTypeColor, float objectTypeWidth);

    private native static void Native_setNotePadState(long canvas, boolean enable);

    private native static void Native_updateDragRects(long canvas, RectF copyRect,
            RectF cutBounds, RectF copyMoveRect, RectF pasteMoveRect, RectF hyperLinkRect);

    private native static boolean Native_drawObjectList(long canvas, Bitmap bitmap,
            ArrayList<SpenObjectBase> objectList, int left);

    private native static void Native_drawObjectPreview(long canvas, SpenObjectBase object);

    private native static int Native_getShapeLineColor(long canvas);

    private native static void Native_setShapeLineColor(long canvas, int color);

    private native static int Native_getShapeLineAlpha(long canvas);

    private native static void Native_setShapeLineAlpha(long canvas, int alpha);

    private native static float Native_getShapeLineSize(long canvas);

    private native static void Native_setShapeLineSize(long canvas, float size);

    private native static int Native_getShapeFillColor(long canvas);

    private native static void Native_setShapeFillColor(long canvas, int color);

    private native static int Native_getShapeFillAlpha(long canvas);

    private native static void Native_setShapeFillAlpha(long canvas, int alpha);

    private native static void Native_enableShapeLineStroke(long canvas, boolean enable);

    private native static boolean Native_isShapeLineStroke(long canvas);

    private native static void Native_enableShapeFill(long canvas, boolean enable);

    private native static boolean Native_isShapeFillEnabled(long canvas);

    private native static void Native_startAnimation(long canvas, int mode);

    private native static void Native_setAnimationType(long canvas, int mode);

    private native static boolean Native_saveScreenshotForAnimation(long canvas,
            boolean captureBackground);

    private native static void Native_getTemporaryStroke(long canvas,
            ArrayList<SpenObjectStroke> rtn);

    private native static void Native_updateHighLight(long canvas, int event,
            android.graphics.RectF rect, float eraserSize, int eraserType);

    private native static void Native_clearHighLight(long canvas);

    private native static void Native_setHighLight(long canvas, android.graphics.RectF rect,
            float eraserSize, int eraserType);

    private native static void Native_setDragState(long canvas, int state);

    private native static void Native_setAdvancedSetting(long canvas, String value);

    private native static String Native_getAdvancedSetting(long canvas);

    private native static void Native_setBlankColor(long canvas, int blankColor);

    private native static void Native_drawTemporaryObject(long canvas, ArrayList<SpenObjectBase> recogniztionObj,
            ArrayList<SpenObjectBase> unrecognizedObj, int alpha);

    private native static ArrayList<Object> Native_command(long canvas, int cmd,
            ArrayList<Object> obj, int commandOption);

    /**
     * Registers the broadcast receiver at most once, on the first non-null listener while a
     * context is present. Later calls only swap the listener, and passing null leaves the receiver
     * registered. Nothing shown unregisters it.
     */
    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPenDetachmentListener = listener;
        if (this.mPenDetachmentListener != null && this.mContext != null) {
            if (this.mDetachReceiver == null) {
                // The filter already matches this action, so the addAction call adds no new match.
                IntentFilter filter = new IntentFilter("com.samsung.pen.INSERT");
                filter.addAction("com.samsung.pen.INSERT");
                this.mDetachReceiver = new DetachReceiver();
                this.mContext.registerReceiver(this.mDetachReceiver, filter);
            }
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mEraserChangeListener = listener;
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mRemoverChangeListener = listener;
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mTextChangeListener = listener;
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mTextScrollListener = listener;
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mSelectionChangeListener = listener;
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mShapeChangeListener = listener;
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mControlListener = listener;
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mFlickListener = listener;
    }

    /**
     * The native side is told whether a pre-draw listener exists, so it can skip the pre-draw
     * callback path when there is none. The flag has to follow the field on every call, null
     * included.
     */
    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPreDrawListener");
        this.mPreDrawListener = listener;
        if (this.mPreDrawListener == null) {
            Native_enablePreDraw(nativeCanvas, false);
        } else {
            Native_enablePreDraw(nativeCanvas, true);
        }
    }

    /**
     * Same pairing as the pre-draw listener: the stored listener and the native enable flag must
     * stay in step.
     */
    @Override
    public void setPostDrawListener(SpenDrawListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        Log.d("SpenGLInView", "Register setPostDrawListener");
        this.mPostDrawListener = listener;
        if (this.mPostDrawListener == null) {
            Native_enablePostDraw(nativeCanvas, false);
        } else {
            Native_enablePostDraw(nativeCanvas, true);
        }
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener hyperTextListener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mHyperTextListener = hyperTextListener;
    }

    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mZoomPadListener = listener;
    }

    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        this.mPageDragListener = listener;
    }

    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (nativeCanvas == 0)
            return;
        this.mImageAnimationListener = listener;
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (nativeCanvas == 0)
            return;
        this.mZoomAnimationListener = listener;
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeCanvas == 0)
            return;
        this.mDoubleTapZoomable = enable;
    }

    @Override
    public void setPenTooltipImage(String penName, Drawable icon) {
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(penName, icon);
        }
    }

    /**
     * Maps a rectangle given in view coordinates into page coordinates, then queries the page
     * document. The caller's rect is changed in place by mapRect. Returns null when no page
     * document is set.
     */
    @Override
    public ArrayList<SpenObjectBase> findObjectInRect(int filter, RectF rect, boolean partial) {
        if (this.mPageDoc == null) {
            return null;
        }
        Log.d("SpenGLInView", "findObjectInRect " + rect.toString());

        // Inverse of the current zoom, for example zoom 2.0 gives scale 0.5. A zoom ratio of 0
        // would produce an infinite scale here.
        float zoomRatio = 1.0f / getZoomRatio();
        PointF pan = getPan();
        PointF startPosition = getFrameStartPosition();

        // If either the pan or the start position is unavailable, the rect is passed through
        // unmapped, in view coordinates.
        if (pan != null && startPosition != null) {
            Matrix matrixForZoom = new Matrix();
            matrixForZoom.setScale(zoomRatio, zoomRatio);
            matrixForZoom.postTranslate(pan.x, pan.y);
            // Matrix order as applied to a point is: subtract the frame start, scale by 1/zoom,
            // add the pan. With start (10,20), zoom 2 and pan (100,50), the view point (30,40)
            // maps to (110,60).
            matrixForZoom.preTranslate(-startPosition.x, -startPosition.y);
            matrixForZoom.mapRect(rect);
        }
        return this.mPageDoc.findObjectInRect(filter, rect, partial);
    }

    @Override
    public boolean GetPageEffectWorking() {
        if (nativeCanvas == 0)
            return false;
        return Native_isWorkingAnimation(nativeCanvas);
    }

    @Override
    public int GetScreenStartX() {
        return this.mScreenStartX;
    }

    @Override
    public int GetScreenStartY() {
        return this.mScreenStartY;
    }

    @Override
    public int GetScreenWidth() {
        return this.mScreenWidth;
    }

    @Override
    public int GetScreenHeight() {
        return this.mScreenHeight;
    }

    @Override
    public int GetRtoBmpItstScrWidth() {
        return this.mRtoBmpItstScrWidth;
    }

    @Override
    public int GetRtoBmpItstScrHeight() {
        return this.mRtoBmpItstScrHeight;
    }

    /**
     * Sends a bitmap region to native code wrapped in a BitmapInfo. Only bitmap and rect are
     * filled in, and the ratio fields stay 0.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if (nativeCanvas == 0) {
            return;
        }
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.bitmap = bitmap;
        bitmapInfo.rect = rect;

        ArrayList<Object> arrayListParam;
        arrayListParam = new ArrayList<>();
        arrayListParam.add(bitmapInfo);
        // command 13: draw the given bitmap part into the native layer
        Native_command(nativeCanvas, 13, arrayListParam, arrayListParam.size());
    }

    /**
     * Looks up a string by name in the SDK package resources. Returns null when no resources are
     * set or the name has no identifier, since getIdentifier reports a missing name as 0.
     */
    private String getResourceString(String name) {
        String value = null;
        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(name, "string", Spen.getSpenPackageName());
            if (id == 0) {
                value = null;
            } else {
                value = mSdkResources.getString(id);
            }
        }
        return value;
    }

    /**
     * Drawable counterpart of getResourceString, with the same null results for missing resources
     * or an unknown name.
     */
    private Drawable getResourceDrawable(String name) {
        Drawable value = null;
        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(name, "drawable", Spen.getSpenPackageName());
            if (id == 0) {
                value = null;
            } else {
                value = mSdkResources.getDrawable(id);
            }
        }
        return value;
    }

    /**
     * Cancels the previous toast before building a new one, so repeated calls replace the message
     * instead of queueing it. mRemoverToastMessage must already be non-null when this runs. A
     * missing string resource yields a null text.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenGLInView", "onShowRemoverMessage");
        this.mRemoverToastMessage.cancel();
        this.mRemoverToastMessage = Toast.makeText(this.mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"), Toast.LENGTH_SHORT);
        this.mRemoverToastMessage.show();
    }

    /**
     * Unlike most setters, this has no nativeCanvas guard and passes the handle through even when
     * it is 0.
     */
    @Override
    public void setZoomDistance(int distance) {
        Native_setZoomDistance(nativeCanvas, distance);
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF updateRect, boolean isScreenFramebuffer) {
        return;
    }

    /**
     * Stored without the nativeCanvas guard, so this listener can be set before the native canvas
     * exists.
     */
    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        this.mSpenSetPageDocListener = listener;
    }

    /**
     * Static check answered by the native library, usable without an instance. The native library
     * must already be loaded before this is called.
     */
    public static boolean isSupported() {
        return Native_isSupported();
    }

    /**
     * The documentId argument is ignored, and the listener always receives the page document
     * currently held.
     */
    private void onPageDocCompleted(int documentId) {
        Log.d("SpenGLInView", "onPageDocCompleted");
        if (this.mSpenSetPageDocListener != null) {
            this.mSpenSetPageDocListener.onCompleted(this.mPageDoc);
        }
    }

    /**
     * Returns early when both lists are null or both are empty. If one list is null and the other
     * empty, the call still goes through to native code.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> recogniztionObj, ArrayList<SpenObjectBase> unrecognizedObj, int alpha) {
        if (recogniztionObj == null && unrecognizedObj == null) {
            return;
        }
        if (recogniztionObj != null && recogniztionObj.size() == 0 && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }

        // mIsSkipTouch is raised around the native draw so touch handling can tell a temporary
        // draw is in progress. An exception from the native call would leave it set.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recogniztionObj, unrecognizedObj, alpha);
        mIsSkipTouch = false;
    }

    /**
     * Only event type 2 with auto recognition switched on reaches the recognizer, with the zoom
     * ratio refreshed first. The method always returns false, so the event is never consumed here.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int nativeEventType) {

        if (mAutoRecognizer != null) {
            if (nativeEventType == 2 && mbAutoRecogniztion) {
                mAutoRecognizer.setZoomRatio(getZoomRatio());
                mAutoRecognizer.onTouch(event, nativeEventType);
            }
            return false;
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setUnderline(nativeCanvas, enable);
    }

    @Override
    public void stopTouch(boolean flag) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_stopTouch(nativeCanvas, flag);
    }

    @Override
    public void enableHapticSound(boolean enable) {
        mEnableHapticSound = enable;
    }

    @Override
    public void setMouseWheelZoomEnabled(boolean enabled) {
        mMouseWheelZoomEnabled = enabled;
    }

    /**
     * Writes the input coordinates as systrace sections: each historical sample, then the current
     * point, then the raw point. The runtime check matters because android.os.Trace does not exist
     * below JELLY_BEAN_MR2, and the annotation alone does not prevent the call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void printTrace(MotionEvent event) {
        //do not include logic message here.

        if (SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (int i = 0, historySize = event.getHistorySize(); i < historySize; i++) {
                // Each section is opened and closed at once, so it marks the moment carrying its
                // label and spans no work.
                Trace.beginSection("SPenSDK InputPosition historicalX : " + event.getHistoricalX(i)
                        + " , historicalY : " + event.getHistoricalY(i));
                Trace.endSection();
            }
            Trace.beginSection(
                    "SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
            Trace.endSection();
            Trace.beginSection(
                    "SPenSDK InputPosition rawX : " + event.getRawX() +
                            " , rawY : " + event.getRawY());
            Trace.endSection();
        }
    }

    @Override
    public void semSetPointerIcon(int index, PointerIcon icon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(index, icon);
        }
    }

}
