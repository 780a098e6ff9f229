/*
 * Acts as a thin facade: the Android view lifecycle (attach, size, layout, draw, focus), the
 * SurfaceHolder callbacks it registers for itself, and touch and hover input all pass straight to
 * mSpenInView. The same holds for the public groups: page, settings, change listeners, capture,
 * zoom and pan, page drag, replay and drawing listeners. The backend is chosen once in construct()
 * and does all the work, while this class keeps no state beyond that field. close() does not clear
 * the field, so later calls still reach the closed backend.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * View that forwards its surface, input, drawing, settings and listener calls to one
 * SpenInViewInterface backend picked at construction. Every public call is a no-op, or returns
 * null, 0 or false, while that backend is null.
 */
public class SpenSurfaceView extends SurfaceView implements SurfaceHolder.Callback, SpenSettingViewInterface,
        SpenSettingViewPenInterface, SpenSettingViewTextInterface, SpenSettingViewEraserInterface,
        SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface {

    private static final String TAG = "SpenSurfaceView";

    /**
     * Package-private, so classes of this package can reach the backend; it is null until
     * construct() runs after super(), and any override the SurfaceView constructor reaches sees
     * that null.
     */
    SpenInViewInterface mSpenInView = null;

    /**
     * Callback handed to the backend by setAutoReconitionListener; onRecognized receives an
     * objectCount.
     */
    public interface AutoRecognitionListener {
        public void onRecognized(int objectCount);
    }

    /**
     * Every constructor runs super first and then construct(), so the backend exists once
     * construction returns.
     */
    public SpenSurfaceView(Context context) {
        super(context);
        construct(context);
    }

    public SpenSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    /**
     * Called by every constructor. SpenInfinityInView, the fullest backend, is used when its
     * isSupported() reports true, then SpenHwuiInView; otherwise SpenGLInView is the fallback. All
     * are handed this view as their host. The GL backend draws into this view's surface, the
     * others through its canvas, so only these make the view draw.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");
        // The checks run in this order, so a device where several report support gets the first
        // one.
        if (SpenInfinityInView.isSupported()) {
            mSpenInView = new SpenInfinityInView(context, this);
        } else if (SpenHwuiInView.isSupported()) {
            mSpenInView = new SpenHwuiInView(context, this);
        } else {
            mSpenInView = new SpenGLInView(context, this);
        }
        // Registering this view as the holder callback routes surfaceCreated, surfaceChanged and
        // surfaceDestroyed below to the backend.
        getHolder().addCallback(this);
        // SurfaceView starts with willNotDraw set; clearing it is what lets onDraw run and feed
        // the canvas to UpdateCanvas.
        setWillNotDraw(!(mSpenInView instanceof SpenInViewHWUIInterface));
    }

    /**
     * Releases all resources held by the backend. Call it once the view is no longer used.
     */
    public void close() {
        // Each call reaches the backend's close(), and the field stays set afterwards.
        if (mSpenInView != null) {
            mSpenInView.close();
        }
    }

    /**
     * Hands the backend its parent layout, where it puts its scroll bar and controls.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only backends implementing SpenInViewHWUIInterface get the attach and detach calls.
        if (mSpenInView instanceof SpenInViewHWUIInterface) {
            ((SpenInViewHWUIInterface) mSpenInView).onAttachedToWindow();
        }
        // Passed on every attach, so moving the view to a new ViewGroup gives the backend the new
        // parent; a parent that is not a ViewGroup is not passed.
        if (mSpenInView != null && getParent() instanceof ViewGroup) {
            mSpenInView.setParent((ViewGroup) getParent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only HWUI backends hear of detach; surface teardown reaches every backend through
        // surfaceDestroyed.
        if (mSpenInView instanceof SpenInViewHWUIInterface) {
            ((SpenInViewHWUIInterface) mSpenInView).onDetachedFromWindow();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mSpenInView != null) {
            // The backend gets the Surface itself, not the holder.
            mSpenInView.surfaceCreated(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSpenInView != null) {
            // The pixel format is not forwarded, only the Surface and its new width and height.
            mSpenInView.surfaceChanged(holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSpenInView != null) {
            mSpenInView.surfaceDestroyed();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSpenInView != null) {
            // Called after super, so the view's own size is already updated when the backend is
            // told.
            mSpenInView.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mSpenInView != null) {
            // The backend's layout and super.onLayout both run only when a backend exists.
            mSpenInView.onLayout(changed, l, t, r, b);
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSpenInView != null) {
            // The rectangle is the whole view in its own coordinates, e.g. 0, 0, 1080, 1920 for a
            // 1080 by 1920 view; a new RectF is made on every draw.
            mSpenInView.UpdateCanvas(canvas, new RectF(0, 0, getWidth(), getHeight()), true);
            super.onDraw(canvas);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mSpenInView != null) {
            // Forwarded after super, so the backend sees the focus change once the view has
            // handled it.
            mSpenInView.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // false with no backend leaves the event unconsumed, so it can pass on to parent views.
        return (mSpenInView == null) ? false : mSpenInView.onTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Same rule as touch: without a backend the hover event is left unconsumed.
        return (mSpenInView == null) ? false : mSpenInView.onHoverEvent(event);
    }

    /**
     * Shows a page. The SetPageDoc listener is told once the backend has set it.
     *
     * @param pageDoc  The page to show.
     * @param isUpdate True to draw the page at once.
     * @return True if the page is shown.
     */
    public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        return (mSpenInView == null) ? false : mSpenInView.setPageDoc(pageDoc, isUpdate);
    }

    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setSetPageDocListener(listener);
        }
    }

    // Settings

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penSettingInfo) {
        // Each setting goes to the backend as given; with no backend it is dropped and the
        // matching getter returns null.
        if (mSpenInView != null) {
            mSpenInView.setPenSettingInfo(penSettingInfo);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getPenSettingInfo();
    }

    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserSettingInfo) {
        if (mSpenInView != null) {
            mSpenInView.setEraserSettingInfo(eraserSettingInfo);
        }
    }

    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getEraserSettingInfo();
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo removerSettingInfo) {
        if (mSpenInView != null) {
            mSpenInView.setRemoverSettingInfo(removerSettingInfo);
        }
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getRemoverSettingInfo();
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo textSettingInfo) {
        if (mSpenInView != null) {
            mSpenInView.setTextSettingInfo(textSettingInfo);
        }
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getTextSettingInfo();
    }

    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo selectionSettingInfo) {
        if (mSpenInView != null) {
            mSpenInView.setSelectionSettingInfo(selectionSettingInfo);
        }
    }

    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getSelectionSettingInfo();
    }

    public void setShapeSettingInfo(SpenSettingShapeInfo shapeSettingInfo) {
        if (mSpenInView != null) {
            mSpenInView.setShapeSettingInfo(shapeSettingInfo);
        }
    }

    public SpenSettingShapeInfo getShapeSettingInfo() {
        return (mSpenInView == null) ? null : mSpenInView.getShapeSettingInfo();
    }

    @Override
    public void setToolTypeAction(int toolType, int toolAction) {
        if (mSpenInView != null) {
            // getToolTypeAction reads the action back for one toolType and returns 0 with no
            // backend.
            mSpenInView.setToolTypeAction(toolType, toolAction);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        return (mSpenInView == null) ? 0 : mSpenInView.getToolTypeAction(toolType);
    }

    @Override
    public int getCanvasWidth() {
        // Both canvas sizes are 0 with no backend.
        return (mSpenInView == null) ? 0 : mSpenInView.getCanvasWidth();
    }

    @Override
    public int getCanvasHeight() {
        return (mSpenInView == null) ? 0 : mSpenInView.getCanvasHeight();
    }

    @Override
    public void closeControl() {
        if (mSpenInView != null) {
            mSpenInView.closeControl();
        }
    }

    @Override
    public void setBackgroundColorChangeListener(Object obj, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (mSpenInView != null) {
            // obj is passed on untouched together with the listener.
            mSpenInView.setBackgroundColorChangeListener(obj, listener);
        }
    }

    public void setPenChangeListener(SpenPenChangeListener listener) {
        // This class keeps no copy of any change listener; with no backend the listener is
        // dropped.
        if (mSpenInView != null) {
            mSpenInView.setPenChangeListener(listener);
        }
    }

    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setEraserChangeListener(listener);
        }
    }

    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setRemoverChangeListener(listener);
        }
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setTextChangeListener(listener);
        }
    }

    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setSelectionChangeListener(listener);
        }
    }

    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setShapeChangeListener(listener);
        }
    }

    // Capture

    /**
     * @param isIncludeBackground True for the whole view, false for the part of the page on it.
     */
    public Bitmap captureCurrentView(boolean isIncludeBackground) {
        return (mSpenInView == null) ? null : mSpenInView.captureCurrentView(isIncludeBackground);
    }

    public Bitmap capturePage(float ratio) {
        // Null without a backend; ratio means the same as in the two-argument form.
        return (mSpenInView == null) ? null : mSpenInView.capturePage(ratio);
    }

    /**
     * @param ratio The scale of the page in the bitmap.
     * @param flag  The layers to capture, 0 for all.
     */
    public Bitmap capturePage(float ratio, int flag) {
        return (mSpenInView == null) ? null : mSpenInView.capturePage(ratio, flag);
    }

    // Zoom and pan

    public void setZoomable(boolean enable) {
        if (mSpenInView != null) {
            // Zoom settings, ratio and limits live in the backend; getZoomRatio and the limit
            // getters return 0 and the limit setters false with no backend.
            mSpenInView.setZoomable(enable);
        }
    }

    public boolean isZoomable() {
        return (mSpenInView == null) ? false : mSpenInView.isZoomable();
    }

    public void setZoom(float zoomX, float zoomY, float zoomRatio) {
        if (mSpenInView != null) {
            mSpenInView.setZoom(zoomX, zoomY, zoomRatio);
        }
    }

    public float getZoomRatio() {
        return (mSpenInView == null) ? 0 : mSpenInView.getZoomRatio();
    }

    public boolean setMaxZoomRatio(float maxZoomRatio) {
        return (mSpenInView == null) ? false : mSpenInView.setMaxZoomRatio(maxZoomRatio);
    }

    public float getMaxZoomRatio() {
        return (mSpenInView == null) ? 0 : mSpenInView.getMaxZoomRatio();
    }

    public boolean setMinZoomRatio(float minZoomRatio) {
        return (mSpenInView == null) ? false : mSpenInView.setMinZoomRatio(minZoomRatio);
    }

    public float getMinZoomRatio() {
        return (mSpenInView == null) ? 0 : mSpenInView.getMinZoomRatio();
    }

    public void setPan(PointF position) {
        if (mSpenInView != null) {
            // The pan lives in the backend; getPan returns null with no backend, so check it
            // before reading x and y.
            mSpenInView.setPan(position);
        }
    }

    public PointF getPan() {
        return (mSpenInView == null) ? null : mSpenInView.getPan();
    }

    public void setZoomListener(SpenZoomListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setZoomListener(listener);
        }
    }

    // Page drag

    /**
     * Shows pageDoc with its neighbours ready to be dragged in. Needs a page drag listener.
     */
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, SpenPageDoc pageDoc, SpenPageDoc nextPageDoc,
            boolean useOtherThreadForDrawingCache) {
        // useOtherThreadForDrawingCache is passed on unchanged.
        return (mSpenInView == null) ? false
                : mSpenInView.setPageDocDrag(prevPageDoc, pageDoc, nextPageDoc, useOtherThreadForDrawingCache);
    }

    /**
     * Turns to the neighbour in direction (PAGE_TRANSITION_EFFECT_LEFT or _RIGHT), or, with a
     * newPageDoc, to that page put there.
     */
    public boolean setPageDocDrag(SpenPageDoc newPageDoc, int direction) {
        return (mSpenInView == null) ? false : mSpenInView.setPageDocDrag(newPageDoc, direction);
    }

    public boolean cancelPageDrag() {
        // false without a backend, as for both setPageDocDrag forms.
        return (mSpenInView == null) ? false : mSpenInView.cancelPageDrag();
    }

    public void setPageDragListener(SpenPageDragListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setPageDragListener(listener);
        }
    }

    // Replay

    public void startReplay() {
        if (mSpenInView != null) {
            // Replay control lives in the backend; getReplayState returns 0 with no backend.
            mSpenInView.startReplay();
        }
    }

    public void stopReplay() {
        if (mSpenInView != null) {
            mSpenInView.stopReplay();
        }
    }

    public void pauseReplay() {
        if (mSpenInView != null) {
            mSpenInView.pauseReplay();
        }
    }

    public void resumeReplay() {
        if (mSpenInView != null) {
            mSpenInView.resumeReplay();
        }
    }

    public int getReplayState() {
        return (mSpenInView == null) ? 0 : mSpenInView.getReplayState();
    }

    public void setReplaySpeed(int speed) {
        if (mSpenInView != null) {
            mSpenInView.setReplaySpeed(speed);
        }
    }

    public void setReplayPosition(int position) {
        if (mSpenInView != null) {
            mSpenInView.setReplayPosition(position);
        }
    }

    public void setReplayListener(SpenReplayListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setReplayListener(listener);
        }
    }

    // Input and drawing listeners

    public void setTouchListener(SpenTouchListener listener) {
        // Touch, hover and draw listeners are held only by the backend; pre-draw and post-draw
        // listeners share the SpenDrawListener type.
        if (mSpenInView != null) {
            mSpenInView.setTouchListener(listener);
        }
    }

    public void setHoverListener(SpenHoverListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setHoverListener(listener);
        }
    }

    public void setPreDrawListener(SpenDrawListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setPreDrawListener(listener);
        }
    }

    public void setPostDrawListener(SpenDrawListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setPostDrawListener(listener);
        }
    }

    public void setAutoReconitionListener(AutoRecognitionListener listener) {
        // Takes this class's nested AutoRecognitionListener, dropped when there is no backend.
        if (mSpenInView != null) {
            mSpenInView.setAutoReconitionListener(listener);
        }
    }
}
