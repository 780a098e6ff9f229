package com.samsung.android.sdk.pen.engine;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private long nativeCanvas = 0;
    private PathMeasure mTouchMeasure;
    private float MIN_STROKE_LENGTH;
    private boolean mIsStrokeDrawing, mIsEraserDrawing, mIsSkipTouch;

    // - Primitive type
    private boolean mIsLongPressEnable = false;
    private boolean mDoubleTapZoomable = false;


    private View mView;
    private ViewGroup mParentLayout;
    private int mBitmapWidth = 0, mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private float mRatio;
    private int mScreenStartX = 0, mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;

    private SpenNotePad mNotePad = null;


    // - Object type
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenZoomAnimation mSpenZoomAnimation = null;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private SpenControlListener mControlListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private SpenControlBase mControl;

    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private Path mTouchPath;
    private int mRtoBmpItstScrWidth = 0, mRtoBmpItstScrHeight = 0;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private final Handler mTextUpdateHandler;

    private SpenHapticSound mSpenHapticSound = null;

    /**
     * Holds the view only through a weak reference, so a queued message does not keep a discarded
     * view alive. If the view has been collected, the message is dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenGLInView> mSpenView;

        UpdateHandler(SpenGLInView view) {
            mSpenView = new WeakReference<SpenGLInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenGLInView spenView = mSpenView.get();
            if (spenView != null) {
                spenView.onUpdateCanvas();
            }
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "penInsert" extra is read as false, so the listener is told the pen was
            // detached.
            boolean isPenInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenGLInView", "intent=" + intent.getAction() + " penInsert=" + isPenInsert);

            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isPenInsert);
            }
        }
    }

    /**
     * Applies a visibility change for one object after a delay. The object and page can be
     * replaced before it runs, so the same instance can be reposted.
     */
    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;

        UpdateRunnable(SpenPageDoc doc, SpenObjectBase object, boolean visible) {
            this.doc = doc;
            this.obj = object;
            this.isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }

        public void setObject(SpenObjectBase object) {
            this.obj = object;
        }

        public void run() {
            // This runs later than it was posted, so the native canvas, the page and the object
            // are all checked again. If any of them is gone, it only logs.
            if (nativeCanvas != 0 && doc != null && doc.isValid() && obj != null) {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenGLInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {

        public void onUpdate() {
            if (nativeCanvas != 0) {
                onUpdateCanvas();
            }
        }

        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        public void onRelease(int pageDragDir) {
            if (mPageDragListener != null) {
                // Drag directions are 0 for left, 1 for right, and anything else for none.
                Log.v("SpenGLInView", "page drag: onRelease " + (pageDragDir == 0
                        ? "left" : (pageDragDir == 1 ? "right" : "none")));
                mPageDragListener.onRelease(pageDragDir);
            }
        }

        /**
         * The direction is 0 for left, 1 for right, and anything else for none. Listeners receive
         * 2 for the "none" case.
         */
        public void onFinish(int pageDragDir, float delta) {
            if (nativeCanvas != 0) {
                if (pageDragDir == 0) {
                    if (mPrevPageDoc != null) {
                        // The three page slots rotate: the previous page becomes current, the
                        // current page becomes next, and the old next page fills the previous
                        // slot. No page object is dropped here.
                        SpenPageDoc docTemp = mNextPageDoc;
                        mNextPageDoc = mPageDoc;
                        mPageDoc = mPrevPageDoc;
                        mPrevPageDoc = docTemp;

                        Native_loadCachePageDoc(nativeCanvas, 0);
                        // The new current page can have a different size, so the bitmap size is
                        // read again before the zoom is recalculated.
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }

                    deltaZoomSizeChanged();

                    if (mPageDragListener != null) {
                        Log.v("SpenGLInView", "page drag: onFinish left");
                        mPageDragListener.onFinish(0);
                    }
                } else if (pageDragDir == 1) {
                    if (mNextPageDoc != null) {
                        // This mirrors the left case. The next page becomes current, and the old
                        // previous page moves into the next slot.
                        SpenPageDoc docTemp = mPrevPageDoc;
                        mPrevPageDoc = mPageDoc;
                        mPageDoc = mNextPageDoc;
                        mNextPageDoc = docTemp;

                        Native_loadCachePageDoc(nativeCanvas, 1);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }

                    deltaZoomSizeChanged();

                    if (mPageDragListener != null) {
                        Log.v("SpenGLInView", "page drag: onFinish right");
                        mPageDragListener.onFinish(1);
                    }
                } else {
                    Log.v("SpenGLInView", "page drag: onFinish none");
                    if (mPageDragListener != null) {
                        mPageDragListener.onFinish(2);
                    }
                }

                // Touch input stays skipped until the drag has fully finished and the canvas is
                // redrawn.
                onUpdateCanvas();
                mIsSkipTouch = false;

            }
        }

        public void onDrawAnimation(Rect lSrc, Rect lDst, Rect rSrc, Rect rDst,
                                    Rect blank, int pageDragDir, boolean createBitmapAtFirst) {
            if (nativeCanvas != 0) {
                createShadowDragBitmap();
                Native_setDragState(nativeCanvas, pageDragDir);
                Native_updateDragRects(nativeCanvas, new RectF(lSrc), new RectF(lDst),
                        new RectF(rSrc), new RectF(rDst), new RectF(blank));
                // When the bitmap is created first, the screen update is left out here.
                if (!createBitmapAtFirst) {
                    Native_updateScreen(nativeCanvas);
                }
            }
        }

        public void onFinished() {
            if (nativeCanvas != 0) {
                Log.d("SpenGLInView", "page drag: onFinished()");
                // Dragging is always reset to state 0 once the animation has finished.
                Native_setDragState(nativeCanvas, 0);
            }
        }

    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (nativeCanvas != 0) {
                Native_onSingleTapUp(nativeCanvas, e, e.getToolType(0));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.d("SpenGLInView", "onLongPress");
            if(nativeCanvas != 0 && !mIsSkipTouch && mIsLongPressEnable) {
                if (mIsStrokeDrawing || mIsEraserDrawing) {
                    // A long press during a stroke or erase only counts if the path so far is no
                    // longer than MIN_STROKE_LENGTH. A longer path is treated as drawing, and the
                    // press is ignored.
                    mTouchMeasure.setPath(mTouchPath, false);
                    if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                        return;
                    }
                    resetEraserInfo();
                }
                if (mLongPressListener != null) {
                    Log.d("SpenGLInView", "mLongPressListener.onLongPressed");
                    mLongPressListener.onLongPressed(e);
                }
                // Any stroke in progress is abandoned, and its haptic feedback is cancelled,
                // before the long press reaches the native canvas.
                mIsEraserDrawing = false;
                mIsStrokeDrawing = false;
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.cancelStroke();
                }
                Native_onLongPress(nativeCanvas, e, e.getToolType(0));
            }
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // Only events whose tool type maps to action 1 are passed on as flings. A null first
            // event is rejected, because the detector can supply one.
            if ( event1 == null || getToolTypeAction(event1.getToolType(0)) != 1 || mSmartScaleGestureDetector == null) {
                return false;
            }
            mSmartScaleGestureDetector.onFling(event1, event2, velocityX, velocityY);
            return true;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Double-tap zoom only applies when no enabled note pad is showing and double-tap zoom
            // has been turned on.
            if ((mNotePad == null || !mNotePad.isEnabled())) {
                if (!mDoubleTapZoomable) {
                    return false;
                }
                // Zoom on double tap is refused for tool actions 0, 2, 3, 4, 5 and 8. It is also
                // refused while a control is open or while replay state is not 0.
                if (getToolTypeAction(event.getToolType(0)) != 2 &&
                        getToolTypeAction(event.getToolType(0)) != 3 &&
                        getToolTypeAction(event.getToolType(0)) != 4 &&
                        getToolTypeAction(event.getToolType(0)) != 5 &&
                        getToolTypeAction(event.getToolType(0)) != 8 &&
                        getToolTypeAction(event.getToolType(0)) != 0 &&
                        mControl == null && getReplayState() == 0) {
                    Log.d("SpenGLInView", "one finger double tab");

                    // A page drag still running is finished first, so the zoom does not start in
                    // the middle of a page turn.
                    if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                        mPageDragHandler.finish(false);
                    }

                    // The zoom toggles between two levels. If the page width fits the screen, it
                    // zooms to 1.5 times the screen width; otherwise it returns to fit-width. For
                    // example, with a 1080 px screen and a 1440 px page, fit gives 1080/1440 =
                    // 0.75, and zoom gives 1620/1440 = 1.125.
                    float newRatio;
                    if (mRatioBitmapWidth == mScreenWidth) {
                        newRatio = (mScreenWidth * 1.5f) / mBitmapWidth;
                    } else {
                        newRatio = (float) mScreenWidth / mBitmapWidth;
                    }
                    if (mSpenZoomAnimation != null) {
                        mSpenZoomAnimation.startAnimation(event.getX(), event.getY(), mRatio, newRatio);
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {
        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int menu) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, menu);
            }
        }

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "BaseControlListener onClosed");
            // The control view is removed and the selection is cleared before mControl is set to
            // null. The listener therefore sees the control already closed.
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    // A failure while clearing the selection is logged and does not stop the
                    // close.
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mControl = null;

            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // The canvas is redrawn only when the page still has objects.
            if (mPageDoc != null && mPageDoc.isValid() && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onRectChanged(RectF rect, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRectChanged(rect, object);
            }
        }

        @Override
        public void onRotationChanged(float angle, SpenObjectBase object) {
            if (mControlListener != null) {
                mControlListener.onRotationChanged(angle, object);
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenGLInView", "onObjectChanged");
            if (nativeCanvas != 0 && mControl != null) {
                if (mControlListener != null) {
                    mControlListener.onObjectChanged(objectList);
                }
                update();
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo coordinateInfo) {
            // The frame is the on-screen area where the scaled bitmap and the screen overlap,
            // starting at the screen offset.
            coordinateInfo.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth,
                    mScreenStartY + mRtoBmpItstScrHeight);
            coordinateInfo.pan = getPan();
            coordinateInfo.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float offsetX, float offsetY) {
            // Scrolling is relative: the offset is added to the current native pan.
            if (nativeCanvas != 0) {
                PointF pan = new PointF();
                Native_getPan(nativeCanvas, pan);
                pan.x += offsetX;
                pan.y += offsetY;
                Native_setPan(nativeCanvas, pan.x, pan.y, true);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            // Only a SurfaceView is captured for the background. Other views get null.
            return (mView instanceof SurfaceView)
                    ? captureCurrentView(true) : null;
        }

        @Override
        public Drawable onRequestHoveringImage() {
            return (mHoverPointer == null) ? null : mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            // With no native canvas, 0 is returned as the pixel value.
            if (nativeCanvas == 0) {
                Log.e("SpenGLInView", "onRequestPixel : nativeCanvas is not created");
                return 0;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean immediately) {
            Log.d("SpenGLInView", "onVisibleUpdated : visible = " + (visible ? "true" : "false") + ", drawImmediately = " + (immediately ? "true" : "false") );
            // A null list, an empty list, or a null first entry is ignored. Only the first object
            // in the list is acted on.
            if (objectList == null) {
                Log.d("SpenGLInView", "onVisibleUpdated : objectList is null." );
                return;
            } else if (objectList.size() == 0 || objectList.get(0) == null ) {
                Log.d("SpenGLInView", "onVisibleUpdated : the size of list is zero." );
                return;
            }

            // A pending update for the opposite visibility is cancelled first, so only the newest
            // request takes effect.
            if (!visible) {
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                // The immediate path uses the control's own object, not the list, and runs
                // synchronously.
                if ( immediately ) {
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // The runnable is created once and then reused. Its page and object are
                    // refreshed, and it is posted again with a 20 ms delay.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (visible) {
                // This mirrors the invisible case: a pending hide is cancelled before the show is
                // applied.
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }

                if ( immediately ) {
                    Log.d("SpenGLInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), true, true);
                } else {
                    if (mTextVisibleUpdateRunnable == null) {
                        mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), true);
                    } else {
                        mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextVisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                }
            }
        }
    }

    /**
     * Plain holder for whether stretching applies and the stretched width and height.
     */
    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

}
