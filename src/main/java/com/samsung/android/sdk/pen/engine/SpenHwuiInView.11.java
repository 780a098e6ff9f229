package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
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

class SpenHwuiInView implements SpenInViewHWUIInterface, Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    // Native variable
    private long nativeCanvas;                                          // Native Instance

    // Variables
    private View mView;

    private boolean mIsSkipTouch;
    private boolean mIsStrokeDrawing;                                           // on stroke drawing or not
    private boolean mIsEraserDrawing;                                           // on Eraser drawing or not

    // Variables for control, note pad, zoom
    private SpenControlBase mControl;                                           // Control
    private SpenNotePad mNotePad;
    private SpenZoomAnimation mSpenZoomAnimation;

    private SpenControlListener mControlListener = null;                        // Control Listener

    private final Handler mTextUpdateHandler;

    private SpenPageDoc mPageDoc = null;                                        // SpenPageDoc
    private SpenPageDoc mPrevPageDoc = null;                                    // Previous SpenPageDoc
    private SpenPageDoc mNextPageDoc = null;                                    // Next SpenPageDoc


    // Variables for page drag and zoomin/out, etc.
    private SpenPageDragListener mPageDragListener = null;                      // Page drag listener

    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;    // Smart scale gesture detector

    private SpenLongPressListener mLongPressListener = null;
    private boolean mDoubleTapZoomable;
    private SpenPenDetachmentListener mPenDetachmentListener = null;

    private float MIN_STROKE_LENGTH;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;
    private boolean mIsLongPressEnable;

    private float mRatio;

    /**
     * A delayed native visibility update for one text object. The visible flag is fixed per
     * instance, while the page and object are replaced on reuse.
     */
    private class UpdateRunnable implements Runnable {

        private final boolean isVisible;
        private SpenPageDoc doc;
        private SpenObjectBase obj;

        UpdateRunnable(SpenPageDoc pageDoc, SpenObjectBase spenObject, boolean isVisible) {
            doc = pageDoc;
            obj = spenObject;
            this.isVisible = isVisible;
        }

        public void setPageDoc(SpenPageDoc pageDoc) {
            doc = pageDoc;
        }

        public void setObject(SpenObjectBase spenObject) {
            obj = spenObject;
        }

        @Override
        public void run() {
            // The runnable runs later on the handler. The page may have been closed or the native
            // canvas released by then, so everything is checked again at run time.
            if (nativeCanvas != 0 && doc != null && doc.isValid() && obj != null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenHwuiInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }

    private UpdateRunnable mTextVisibleUpdateRunnable;
    private UpdateRunnable mTextInvisibleUpdateRunnable;

    // Base class of control listener
    private class BaseControlListener implements SpenControlBase.ActionListener {

        @Override
        public void onClosed(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenHwuiInView", "BaseControlListener onClosed");
            if (mControl != null && mParentLayout != null) {
                mParentLayout.removeView(mControl);
            }
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    // Failing to clear the selection is logged and ignored so the control is still
                    // dropped and the listener still gets onClosed.
                    e.printStackTrace();
                }
            }
            // Dropped before the listener is called, so a listener that opens a new control is not
            // overwritten by this reset.
            mControl = null;
            if (mControlListener != null) {
                mControlListener.onClosed(objectList);
            }
            // The canvas is redrawn only when the page still holds objects; an empty or invalid
            // page is left as is.
            if (mPageDoc != null && mPageDoc.isValid()) {
                if (mPageDoc.getObjectCount(true) > 0) {
                    update();
                }
            }

        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> objectList) {
            Log.d("SpenHwuiInView", "onObjectChanged");
            if (nativeCanvas != 0 && mControl != null) {
                if (mControlListener != null) {
                    mControlListener.onObjectChanged(objectList);
                }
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
        public void onMenuSelected(ArrayList<SpenObjectBase> objectList, int which) {
            if (mControlListener != null) {
                mControlListener.onMenuSelected(objectList, which);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // The frame uses the on-screen start offset and the part of the scaled bitmap that
            // intersects the screen, so controls are laid out in view coordinates.
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);

            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        @Override
        public Bitmap onRequestBackground() {
            // A background bitmap is supplied only for SurfaceView, whose content cannot be read
            // through the normal view drawing path; other views get null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            }
            return null;
        }

        @Override
        public void onRequestScroll(float distanceX, float distanceY) {
            // Scroll is applied as a delta on top of the native pan, read back first, so the
            // native side stays the source of truth.
            if (nativeCanvas != 0) {
                PointF pt = new PointF();
                Native_getPan(nativeCanvas, pt);
                pt.x = pt.x + distanceX;
                pt.y = pt.y + distanceY;
                Native_setPan(nativeCanvas, pt.x, pt.y, true);
            }
        }

        @Override
        public void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean drawImmediately) {
            Log.d("SpenHwuiInView", "onVisibleUpdated : visible = " + (isVisible ? "true" : "false") + ", drawImmediately = " + (drawImmediately ? "true" : "false"));
            if (objectList == null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : objectList is null.");
                return;
            } else if (objectList.size() == 0 || objectList.get(0) == null) {
                Log.d("SpenHwuiInView", "onVisibleUpdated : the size of list is zero.");
                return;
            }

            if (!isVisible) {
                // A pending update of the opposite kind is cancelled first so the later request
                // wins. Without this, a delayed "visible" could run after an "invisible" and show
                // stale text.
                if (mTextVisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    // The immediate path uses the control's own object, not objectList, so
                    // mControl must be non-null here. It also does not check nativeCanvas.
                    Log.d("SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                    Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(), false, false);
                } else {
                    // Each runnable is created once and reused. Resetting its page and object and
                    // posting again replaces what it will draw; the earlier posting is not
                    // removed, so it can run again with the new target.
                    if (mTextInvisibleUpdateRunnable == null) {
                        mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, objectList.get(0), false);
                    } else {
                        mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                        mTextInvisibleUpdateRunnable.setObject(objectList.get(0));
                    }
                    // 20 ms delay lets rapid visibility toggles coalesce into a single native
                    // update.
                    mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                }
            } else if (isVisible) {
                if (mTextInvisibleUpdateRunnable != null) {
                    mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                }
                if (drawImmediately) {
                    Log.d("SpenHwuiInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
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

        @Override
        public Drawable onRequestHoveringImage() {
            return mHoverPointer == null ? null : mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            // Returns 0 when no native canvas exists, which is the same value as a transparent
            // black pixel.
            int ret = 0;
            if (nativeCanvas == 0) {
                Log.e("SpenHwuiInView", "onRequestPixel : nativeCanvas is not created");
            } else {
                ret = Native_getCanvasPixel(nativeCanvas, x, y);
            }
            return ret;
        }
    }

    /**
     * This is stretch information.
     * @hide
     */
    public static class StretchInfo {
        public int stretchWidth = 0;
        public int stretchHeight = 0;
        public boolean isStretch = false;
    }

    private ViewGroup mParentLayout;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private SpenGLPageDragHandler mPageDragHandler = null;

    // for hover point
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Double tap zoom is skipped while the note pad is enabled
            boolean contentActionAll = false;
            if (mNotePad != null && mNotePad.isEnabled()) {
                contentActionAll = true;
            }
            // Tool type actions that block double tap zoom: 2, 3, 4, 5, 8 and 0
            if (!contentActionAll && mDoubleTapZoomable
                    && getToolTypeAction(motionEvent.getToolType(0)) != 2
                    && getToolTypeAction(motionEvent.getToolType(0)) != 3
                    && getToolTypeAction(motionEvent.getToolType(0)) != 4
                    && getToolTypeAction(motionEvent.getToolType(0)) != 5
                    && getToolTypeAction(motionEvent.getToolType(0)) != 8
                    && getToolTypeAction(motionEvent.getToolType(0)) != 0
                    && mControl == null
                    && getReplayState() == 0) {
                Log.d("SpenHwuiInView", "one finger double tab");
                float ratio;
                // An active page drag is ended without a page change before zooming, so both
                // animations do not move the pan at once.
                if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                    mPageDragHandler.finish(false);
                }
                if (mRatioBitmapWidth == mScreenWidth) {
                    ratio = mScreenWidth * 1.5F / mBitmapWidth;
                } else {
                    ratio = (float) mScreenWidth / mBitmapWidth;
                }
                if (mSpenZoomAnimation != null) {
                    mSpenZoomAnimation.startAnimation(motionEvent.getX(), motionEvent.getY(), mRatio, ratio);
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return false;
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            if (nativeCanvas != 0) {
                Native_onSingleTapUp(nativeCanvas, motionEvent, motionEvent.getToolType(0));
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.d("SpenHwuiInView", "onLongPress");
            if (nativeCanvas != 0
                    && !mIsSkipTouch
                    && mIsLongPressEnable) {
                // A long press during a stroke or erase counts only if the path drawn so far is no
                // longer than MIN_STROKE_LENGTH. Longer movement is real drawing and the long
                // press is ignored.
                if (mIsStrokeDrawing || mIsEraserDrawing) {
                    mTouchMeasure.setPath(mTouchPath, false);
                    if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                        return;
                    }
                    resetEraserInfo();
                }
                if (mLongPressListener != null) {
                    Log.d("SpenHwuiInView", "mLongPressListener.onLongPressed");
                    mLongPressListener.onLongPressed(motionEvent);
                }
                // The drawing flags are cleared and the haptic stroke is cancelled so the touch
                // sequence stops being treated as a stroke after the long press.
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.cancelStroke();
                }
                Native_onLongPress(nativeCanvas, motionEvent, motionEvent.getToolType(0));
            }
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
            // Tool type action 1 lets the smart scale detector handle the fling
            if (motionEvent != null
                    && (getToolTypeAction(motionEvent.getToolType(0)) == 1)
                    && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(motionEvent, motionEvent1, velocityX, velocityY);
                return true;
            } else {
                return false;
            }
        }
    }

    private SpenHapticSound mSpenHapticSound;

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so an intent without it is reported as detached.
            boolean isAttached = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenHwuiInView", "intent=" + intent.getAction() + " penInsert=" + isAttached);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isAttached);
            }
        }

    }

    private class OnPageDragListener implements SpenGLPageDragHandler.Listener {
        @Override
        public void onUpdate() {
            if (nativeCanvas != 0) {
                onUpdateCanvas(null, false);
            }
        }

        @Override
        public void onDrag() {
            if (mPageDragListener != null) {
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int direction) {
            if (mPageDragListener != null) {
                Log.v("SpenHwuiInView", "page drag: onRelease " +
                        ((direction == 0) ? "left" :
                                ((direction == 1) ? "right" : "none")));
                mPageDragListener.onRelease(direction);
            }
        }

        @Override
        public void onFinish(int direction, float animatePanY) {
            if (nativeCanvas != 0) {
                if (direction == 0) {
                    // move to prev page
                    if (mPrevPageDoc != null) {
                        SpenPageDoc tempPageDoc = mNextPageDoc;
                        mNextPageDoc = mPageDoc;
                        mPageDoc = mPrevPageDoc;
                        mPrevPageDoc = tempPageDoc;
                        Native_loadCachePageDoc(nativeCanvas, 0);
                        // Bitmap size follows the new current page; pages may differ in size, and
                        // deltaZoomSizeChanged below relies on these values.
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }
                    // Called even when there was no previous page, so the view settles back to a
                    // consistent zoom after an aborted drag.
                    deltaZoomSizeChanged();
                    if (mPageDragListener != null) {
                        Log.v("SpenHwuiInView", "page drag: onFinish left");
                        mPageDragListener.onFinish(0);
                    }
                } else if (direction == 1) {
                    // move to next page
                    if (mNextPageDoc != null) {
                        SpenPageDoc tempPageDoc = mPrevPageDoc;
                        mPrevPageDoc = mPageDoc;
                        mPageDoc = mNextPageDoc;
                        mNextPageDoc = tempPageDoc;
                        Native_loadCachePageDoc(nativeCanvas, 1);
                        mBitmapWidth = mPageDoc.getWidth();
                        mBitmapHeight = mPageDoc.getHeight();
                    }
                    deltaZoomSizeChanged();
                    if (mPageDragListener != null) {
                        Log.v("SpenHwuiInView", "page drag: onFinish right");
                        mPageDragListener.onFinish(1);
                    }
                } else {
                    Log.v("SpenHwuiInView", "page drag: onFinish none");
                    if (mPageDragListener != null) {
                        // Listener direction 2 means the drag ended without a page change.
                        mPageDragListener.onFinish(2);
                    }
                }

                // Touch input stays skipped until a drag finishes; it is released here only after
                // the final redraw.
                onUpdateCanvas(null, false);
                mIsSkipTouch = false;
            }
        }

        @Override
        public void onDrawAnimation(Rect onA, Rect onADest, Rect onB, Rect onBDest, Rect blank,
                                    int viewDirection, boolean dragging) {
            if (nativeCanvas != 0) {
                // The shadow bitmap is prepared before the native drag state and rects are set, so
                // the native side draws from current content.
                createShadowDragBitmap();

                Native_setDragState(nativeCanvas, viewDirection);
                Native_updateDragRects(nativeCanvas, new RectF(onA), new RectF(onADest),
                                               new RectF(onB), new RectF(onBDest), new RectF(blank));
                // While the finger is still dragging, the screen is refreshed by other update
                // calls; a full screen update is forced only for the animated part.
                if (!dragging) {
                    Native_updateScreen(nativeCanvas);
                }
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas != 0) {
                Log.d("SpenHwuiInView", "page drag: onFinished()");
                Native_setDragState(nativeCanvas, 0);
            }
        }
    }


    /**
     * The handler holds the view weakly so pending messages do not keep a released view alive; a
     * message for a collected view is dropped.
     */
    private static class UpdateHandler extends Handler {
        private final WeakReference<SpenHwuiInView> mSpenView;

        UpdateHandler(SpenHwuiInView cursorView) {
            mSpenView = new WeakReference<>(cursorView);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenHwuiInView spenView = mSpenView.get();
            if (spenView != null) {
                spenView.onUpdateCanvas(null, false);
            }
        }
    }
}
