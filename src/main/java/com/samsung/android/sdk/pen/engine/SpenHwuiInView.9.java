package com.samsung.android.sdk.pen.engine;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    // Native variable
    private long nativeCanvas;

    // Java variable
    private SpenHwuiHandler mHwuiHandler = null;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;

    private Context                 mContext = null;
    private Resources               mSdkResources = null;
    private SpenPageDoc             mPageDoc = null;
    private SpenDrawListener        mPostDrawListener = null;
    private Toast                   mRemoverToastMessage;
    private boolean                 mbAutoRecogniztion;
    private boolean                 mEnableHapticSound;
    private SpenAutoRecognizer      mAutoRecognizer;
    private SpenSurfaceView.AutoRecognitionListener mAutoReconitionListener;
    private boolean                 mIsSkipTouch;
    private SpenScrollBar           mScroll = null;

    private SpenGLImageAnimation mImageAnimation;
    private SpenGLPageDragHandler mPageDragHandler = null;


    /**
     * Looks up a string by name in the SDK resources. Returns null when the resources are not set
     * or the name has no id; getIdentifier returns 0 for an unknown name.
     */
    private String getResourceString(String strName) {
        String strRet = null;

        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(strName, "string", Spen.getSpenPackageName());
            if (id == 0)
                return null;

            strRet = mSdkResources.getString(id);
        }

        return strRet;
    }

    /**
     * Looks up a drawable by name in the SDK resources, with the same null rules as
     * getResourceString.
     */
    private Drawable getResourceDrawable(String strName) {
        Drawable drawableRet = null;

        if (mSdkResources != null) {
            int id = mSdkResources.getIdentifier(strName, "drawable", Spen.getSpenPackageName());
            if (id == 0)
                return null;

            drawableRet = mSdkResources.getDrawable(id);
        }

        return drawableRet;
    }

    /**
     * Cancels the previous toast before making a new one so repeated messages replace each other
     * instead of queueing. mRemoverToastMessage must already be set before this runs.
     */
    private void onShowRemoverMessage() {
        Log.d("SpenHwuiInView", "onShowRemoverMessage");
        mRemoverToastMessage.cancel();
        mRemoverToastMessage = Toast.makeText(mContext,
                getResourceString("pen_string_unable_to_erase_heavy_lines"),
                Toast.LENGTH_SHORT);
        mRemoverToastMessage.show();
    }

    @Override
    public boolean getPageDocTransparency() {
        return false;
    }

    /**
     * Passes the value straight to native with no zero-handle check, unlike setUnderline and
     * stopTouch.
     */
    @Override
    public void setZoomDistance(int value) {
        Native_setZoomDistance(nativeCanvas, value);
    }
    private SpenSetPageDocListener  mSpenSetPageDocListener = null;

    @Override
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        mSpenSetPageDocListener = listener;
    }

    @Override
    public void UpdateCanvas(Canvas canvas, RectF rectf, boolean isScreenFramebuffer) {
        // A zero handle means the native canvas is not available, so nothing is drawn and no
        // callback is set.
        if (nativeCanvas != 0) {
            Log.d("SpenHwuiInView", "UpdateCanvas() called");
            // The handler receives the canvas before any post-draw, so the native layer draws into
            // the same canvas the listener gets.
            mHwuiHandler.setGLDrawCallback(canvas);
            // Post draw only while no page or image animation is running
            if (!Native_isWorkingAnimation(nativeCanvas)
                    && mPageDragHandler != null && !mPageDragHandler.isWorking() && !mPageDragHandler.isTap()
                    && mImageAnimation != null && !mImageAnimation.isWorking()
                    && mPostDrawListener != null) {
                // The listener receives the current pan deltas, zoom ratio and screen start
                // offsets, so it can map page coordinates to this frame.
                mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, rectf);
            }
        }
    }

    /**
     * Passes both lists and the alpha to the native layer; it returns early only when neither list
     * has anything to draw.
     */
    private void drawTemporaryObject(ArrayList<SpenObjectBase> recognizedObj, ArrayList<SpenObjectBase> unrecognizedObj, int alpha) {
        // Both lists null means there is nothing to draw, so the native call is skipped.
        if (recognizedObj == null && unrecognizedObj == null) {
            return;
        }
        // The empty-list shortcut applies only when both lists are non-null and empty; one null
        // list with one empty list still reaches the native call.
        if (recognizedObj != null && recognizedObj.size() == 0
                && unrecognizedObj != null && unrecognizedObj.size() == 0) {
            return;
        }
        // mIsSkipTouch stays true only for the duration of the native draw call and is cleared
        // right after it returns.
        mIsSkipTouch = true;
        Native_drawTemporaryObject(nativeCanvas, recognizedObj, unrecognizedObj, alpha);
        mIsSkipTouch = false;
    }

    /**
     * Feeds the event to the recognizer only when a recognizer exists, auto recognition is on and
     * the tool action is 2. It always returns false, so it never consumes the event.
     */
    private boolean onTouchAutoRecognition(MotionEvent event, int toolTypeAction) {
        if (mAutoRecognizer != null && toolTypeAction == 2 && mbAutoRecogniztion) {
            // The zoom ratio is refreshed before every event so the recognizer works at the
            // current zoom.
            mAutoRecognizer.setZoomRatio(getZoomRatio());
            mAutoRecognizer.onTouch(event, toolTypeAction);
        }
        return false;
    }

    @Override
    public void setAutoReconitionListener(SpenSurfaceView.AutoRecognitionListener listener) {
        mAutoReconitionListener = listener;
    }

    /**
     * The call is skipped when there is no native canvas.
     */
    @Override
    public void setUnderline(boolean enable) {
        if (nativeCanvas != 0) {
            Native_setUnderline(nativeCanvas, enable);
        }
    }

    /**
     * cancelStroke is passed to native unchanged; no call is made when the handle is zero.
     */
    @Override
    public void stopTouch(boolean cancelStroke) {
        if (nativeCanvas != 0) {
            Native_stopTouch(nativeCanvas, cancelStroke);
        }
    }

    /**
     * Delegates only when the scroll bar exists; otherwise the icon is ignored.
     */
    @Override
    public void semSetPointerIcon(int toolType, PointerIcon pointerIcon) {
        if (mScroll != null) {
            mScroll.semSetPointerIcon(toolType, pointerIcon);
        }
    }

    // SpenHwuiHandler
    private static native boolean Native_construct(long nativeCanvas,
                                                   Context jcontext,
                                                   SpenHwuiInView jclass,
                                                   SpenHwuiHandler hwuiHandler);
    private static native long Native_init();
    private static native boolean Native_isSupported();
    private static native long Native_createHwuiFunctor(long nativeCanvas);
    private static native void Native_finalizeOnHwuiThread(long nativeCanvas, long functor);

    // SpenCanvasView
    private static native void Native_cancelStroke(long nativeCanvas);
    private static native void Native_clearHighLight(long nativeCanvas);
    private static native ArrayList<Object> Native_command(long nativeCanvas, int cmdType, ArrayList<Object> arglistIn, int cmdVersion);
    private static native boolean Native_drawObjectList(long nativeCanvas, Bitmap bitmap, ArrayList<SpenObjectBase> objList, int forceRedraw);
    private static native void   Native_drawObjectPreview(long nativeCanvas, SpenObjectBase object);
    private static native void   Native_drawTemporaryObject(long nativeCanvas, ArrayList<SpenObjectBase> objList, ArrayList<SpenObjectBase> objListSub, int alpha);
    private static native void   Native_enablePenCurve(long nativeCanvas, boolean enable);
    private static native void   Native_enablePostDraw(long nativeCanvas, boolean enable);
    private static native void   Native_enablePreDraw(long nativeCanvas, boolean enable);
    private static native void   Native_enableShapeFill(long nativeCanvas, boolean enable);
    private static native void   Native_enableShapeLineStroke(long nativeCanvas, boolean enable);
    private static native void   Native_enableZoom(long nativeCanvas, boolean enable);
    private static native String Native_getAdvancedSetting(long nativeCanvas);
    private static native void   Native_getBackgroundBitmap(long nativeCanvas, Bitmap bitmap);
    private static native int    Native_getCanvasPixel(long nativeCanvas, int pointX, int pointY);
    private static native float  Native_getEraserSize(long nativeCanvas);
    private static native int    Native_getEraserType(long nativeCanvas);
    private static native float  Native_getMaxZoomRatio(long nativeCanvas);
    private static native float  Native_getMinZoomRatio(long nativeCanvas);
    private static native void   Native_getPan(long nativeCanvas, PointF point);
    private static native int    Native_getPenColor(long nativeCanvas);
    private static native float  Native_getPenSize(long nativeCanvas);
    private static native String Native_getPenStyle(long nativeCanvas);
    private static native float  Native_getRemoverSize(long nativeCanvas);
    private static native int    Native_getRemoverType(long nativeCanvas);
    private static native int    Native_getReplayState(long nativeCanvas);
    private static native int    Native_getSelectionType(long nativeCanvas);
    private static native int    Native_getShapeFillAlpha(long nativeCanvas);
    private static native int    Native_getShapeLineColor(long nativeCanvas);
    private static native int    Native_getShapeFillColor(long nativeCanvas);
    private static native float  Native_getShapeLineSize(long nativeCanvas);
    private static native int    Native_getShapeLineAlpha(long nativeCanvas);
    private static native void   Native_getTemporaryStroke(long nativeCanvas, ArrayList<SpenObjectStroke> outStrokeList);
    private static native int    Native_getToolTypeAction(long nativeCanvas, int toolType);
    private static native float  Native_getZoomRatio(long nativeCanvas);
    private static native void   Native_inVisibleUpdate(long nativeCanvas, int value, boolean option, boolean isClearScreen);
    private static native boolean Native_isZoomable(long nativeCanvas);
    private static native void   Native_onTrimMemory(long nativeCanvas);
    private static native boolean Native_onHover(long nativeCanvas, MotionEvent event, int eventTime);
    private static native boolean Native_onLongPress(long nativeCanvas, MotionEvent event, int pointCount);
    private static native void   Native_onResume(long nativeCanvas);
    private static native boolean Native_onSingleTapUp(long nativeCanvas, MotionEvent event, int pointCount);
    private static native boolean Native_onTouch(long nativeCanvas, MotionEvent event, int eventTime);
    private static native boolean Native_pauseReplay(long nativeCanvas);
    private static native void   Native_removeCanvasBitmap(long nativeCanvas);
    private static native void   Native_removeNextCanvasBitmap(long nativeCanvas);
    private static native void   Native_removePrevCanvasBitmap(long nativeCanvas);
    private static native boolean Native_setMinZoomRatio(long nativeCanvas, float ratio);
    private static native boolean Native_setMaxZoomRatio(long nativeCanvas, float ratio);
    private static native boolean Native_resumeReplay(long nativeCanvas);
    private static native void   Native_setAdvancedSetting(long nativeCanvas, String advancedSettingPackageName);
    private static native void   Native_setBitmapSize(long nativeCanvas, int width, int height);
    private static native void   Native_setBlankColor(long nativeCanvas, int rgb);
    private static native void   Native_setCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setNextCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setPrevCanvasBitmap(long nativeCanvas, int ratio, int offsetX, int offsetY);
    private static native void   Native_setDensity(long nativeCanvas, float density);
    private static native void   Native_setEraserSize(long nativeCanvas, float eraserSize);
    private static native void   Native_setDragState(long nativeCanvas, int pageNum);
    private static native void   Native_setEraserType(long nativeCanvas, int eraserType);
    private static native void   Native_setHighLight(long nativeCanvas, RectF rect, float ratio, int color);
    private static native void   Native_setHyperTextViewEnabled(long nativeCanvas, boolean enablePrintDialog);
    private static native boolean Native_setPageDoc(long nativeCanvas, SpenPageDoc jpageDoc, boolean orientationChanged);
    private static native void   Native_setPan(long nativeCanvas, float panX, float panY, boolean useZoomPoint);
    private static native void   Native_setPenColor(long nativeCanvas, int penColor);
    private static native void   Native_setPenSize(long nativeCanvas, float penSize);
    private static native boolean Native_setPenStyle(long nativeCanvas, String penName);
    private static native void   Native_setRemoverSize(long nativeCanvas, float removerSize);
    private static native void   Native_setRemoverType(long nativeCanvas, int removerType);
    private static native boolean Native_setReplayPosition(long nativeCanvas, int replayPositionMs);
    private static native boolean Native_setReplaySpeed(long nativeCanvas, int replaySpeed);
    private static native void   Native_setScreenFrameBuffer(long nativeCanvas, Bitmap frameBuffer);
    private static native void   Native_setSelectionType(long nativeCanvas, int selectionType);
    private static native void   Native_setShapeFillAlpha(long nativeCanvas, int alpha);
    private static native void   Native_setShapeFillColor(long nativeCanvas, int color);
    private static native void   Native_setToolTypeAction(long nativeCanvas, int toolType, int action);
    private static native boolean Native_setTransparentBackgroundColor(long nativeCanvas, boolean isTransparent, int rgb);
    private static native boolean Native_setTransparentBackgroundImage(long nativeCanvas, Bitmap bitmap, int screenWidth, int screenHeight, int bitmapType, boolean isTransparent);
    private static native void   Native_setZoom(long nativeCanvas, float zoomRatio, float zoomPointX, float zoomPointY);
    private static native void   Native_setZoomDistance(long nativeCanvas, int distance);
    private static native boolean Native_startReplay(long nativeCanvas);
    private static native boolean Native_stopReplay(long nativeCanvas);
    private static native void   Native_stopTemporaryStroke(long nativeCanvas);
    private static native void   Native_update(long nativeCanvas);
    private static native void   Native_updateHighLight(long nativeCanvas, int color, RectF rect, float ratio, int duration);
    private static native boolean Native_updateRedo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int checkNeedUpdatePage);
    private static native boolean Native_updateUndo(long nativeCanvas, SpenPageDoc.HistoryUpdateInfo[] arrUpdateInfo, int checkNeedUpdatePage);
    private static native void   Native_updateScreen(long nativeCanvas);
    private static native void   Native_setShapeLineSize(long nativeCanvas, float fShapeLineWidth);
    private static native void   Native_setShapeLineColor(long nativeCanvas, int nShapeLineColor);
    private static native void   Native_setShapeLineAlpha(long nativeCanvas, int nShapeLineAlpha);
    private static native boolean Native_isShapeLineStroke(long nativeCanvas);
    private static native boolean Native_isShapeFillEnabled(long nativeCanvas);
    private static native void   Native_startAnimation(long nativeCanvas, int nDirection);

    private static native void   Native_updateWithAnimation(long nativeCanvas);

    private static native boolean Native_isPenCurve(long nativeCanvas);
    private static native void   Native_updateDragRects(long nativeCanvas, RectF screenRect, RectF transRect, RectF leftBackRect, RectF rightBackRect, RectF imageAnimRect);
    private static native void   Native_loadCachePageDoc(long nativeCanvas, int nPageNum);
    private static native void   Native_progressUiThread(long nativeCanvas);
    private static native void   Native_onPageAnimationStop(long nativeCanvas);
    private static native void   Native_setImgAniState(long nativeCanvas, int state);

    //animation
    private static native void   Native_updateImgAniParams(long nativeCanvas, RectF LeftRect, float posY);
    private static native boolean Native_isWorkingAnimation(long nativeCanvas);
    private static native boolean Native_saveScreenshotForAnimation(long nativeCanvas, boolean isForce);
    private static native void   Native_setAnimationType(long nativeCanvas, int type);
    private static native void   Native_setScreenSize(long nativeCanvas, int width, int height);
    private static native void   Native_setScreenOrientation(long nativeCanvas, int orientation);
    private static native void  Native_setScreenStartPointY(long nativeCanvas, int startY);
    private static native void  Native_updateDottedLine(long nativeCanvas);
    private static native void Native_setDottedLineEnabled(final long nativeCanvas, boolean enable, int minDelay, int maxDelay, int timeOut, float[] widthInfo, int drawDelay, float zoomRatio);
    private static native void   Native_startTemporaryStroke(long nativeCanvas);
    private static native void   Native_setPageDocDrag(long nativeCanvas, SpenPageDoc pageDoc, SpenPageDoc nextpageDoc);
    private static native void Native_setUnderline(final long nativeCanvas, boolean isUnderline);
    private static native void Native_stopTouch(final long nativeCanvas, boolean isCancel);
    private static native void Native_setNotePadState(final long nativeCanvas, boolean isOpenedNotePad);


    /**
     * Holds the view weakly so a pending message does not keep the view alive; a message that
     * arrives after the view is gone is dropped.
     */
    private static class SetPageDocHandler extends Handler{
        private final WeakReference<SpenHwuiInView> mSpenView;

        SetPageDocHandler(SpenHwuiInView view) {
            mSpenView = new WeakReference<SpenHwuiInView>(view);
        }
        @Override
        public void handleMessage (Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {
                Log.d("SpenHwuiInView", "SetPageDocHandler");
                // The canvas is redrawn before the notepad is updated.
                spenView.onUpdateCanvas(null, false);
                spenView.updateNotepad();
            }
        }
    }

    /**
     * Reports completion with the current page document. The result argument is not passed on to
     * the listener.
     */
    private void onPageDocCompleted(int result) {
        Log.d("SpenHwuiInView", "onPageDocCompleted");
        if (mSpenSetPageDocListener != null) {
            mSpenSetPageDocListener.onCompleted(mPageDoc);
        }
    }

    /**
     * Both the HWUI handler check and the native check must pass.
     */
    public static boolean isSupported() {
        return SpenHwuiHandler.isHWUISupported()
                && Native_isSupported();
    }

    /**
     * Carries a bitmap and a target rect to the native command. The ratios default to 0 and are
     * not set by drawPartOfNativeLayer.
     */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;

        public float ratioX = 0;
        public float ratioY = 0;
    }

    /**
     * Sends command 13 with a single BitmapInfo argument. The list size, 1, is passed as the
     * command version argument.
     */
    private void drawPartOfNativeLayer(Bitmap bitmap, RectF rect) {
        if ( nativeCanvas != 0 ) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            bitmapInfo.bitmap = bitmap;
            bitmapInfo.rect = rect;

            ArrayList<Object> arglistIn = new ArrayList<Object>();
            arglistIn.add(bitmapInfo);

            int cmdType = 13;
            Native_command(nativeCanvas, cmdType, arglistIn, arglistIn.size());
        }
    }

    @Override
    public void enableHapticSound(boolean isEnable) {
        mEnableHapticSound = isEnable;
    }

    /**
     * Trace sections require API 18; the runtime check keeps older devices from calling them.
     */
    @TargetApi(18)
    private void printTrace(MotionEvent event) {
        if(SDK_VERSION < 18) {
            return;
        }
        int size = event.getHistorySize();
        // Each historical sample gets its own empty section so that its position appears in a
        // system trace. Sections are opened and closed immediately, so they record position only,
        // not duration.
        for(int i = 0;i < size; i++) {
            Trace.beginSection("SPenSDK InputPosition historicalX : " +
                                event.getHistoricalX(i) + " , historicalY : " +
                                event.getHistoricalY(i));
            Trace.endSection();
        }

        Trace.beginSection("SPenSDK InputPosition X : " + event.getX() + " , Y : " + event.getY());
        Trace.endSection();
        Trace.beginSection("SPenSDK InputPosition rawX : " + event.getRawX() +
                            " , rawY : " + event.getRawY());
        Trace.endSection();
    }

    @Override
    public void setMouseWheelZoomEnabled(boolean enabled) {
        //do nothing
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling
     * thread's looper. The handle is checked when the runnable runs rather than when it is posted,
     * since the canvas may be released in between.
     */
    public void invokeUiThread() {
        Log.d("SpenHwuiInView", "InvokeUiThread");
        Handler h = new Handler();
        h.post(new Runnable() {
            @Override
            public void run() {
                if(nativeCanvas != 0){
                    Native_progressUiThread(nativeCanvas);
                }
            }
        });
    }

}
