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
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenInfinityInView implements SpenInViewHWUIInterface,
        ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;

    private ViewGroup mParentLayout;
    private SpenControlBase mControl;
    private SpenActionLink mActionLink;

    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;

    private SpenControlListener mControlListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenZoomAnimation mSpenZoomAnimation;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private long nativeCanvas;

    private boolean mIsSkipTouch;
    private boolean mIsLongPressEnable;
    private float mRatio;
    private UpdateRunnable mTextInvisibleUpdateRunnable;
    private UpdateRunnable mTextVisibleUpdateRunnable;
    private final Handler mTextUpdateHandler;
    private boolean mDoubleTapZoomable;
    private SpenNotePad mNotePad;
    private SpenHoverPointerIconWrapper mHoverPointer = null;

    private View mView;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private float MIN_STROKE_LENGTH;
    private Path mTouchPath;
    private PathMeasure mTouchMeasure;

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
                // When nothing is listening, the release is neither logged nor forwarded; state 0
                // logs as left, 1 as right, and anything else as none.
                mPageDragListener.onDrag();
            }
        }

        @Override
        public void onRelease(int state) {
            if (mPageDragListener != null) {
                Log.v("SpenInfinityInView", "page drag: onRelease "
                        + ((state == 0) ? "left"
                        : ((state == 1) ? "right" : "none")));
                mPageDragListener.onRelease(state);
            }
        }

        @Override
        public void onFinish(int state, float velocityX) {
            if (nativeCanvas == 0) {
                return;
            }

            // State 0 rotates the three cached pages one step toward the previous page, and state
            // 1 rotates them toward the next. The page that drops out moves into the emptied
            // neighbour slot, so no page reference is lost. When the neighbour is null, the pages
            // stay in place, but the size change and the listener call still run.
            if (state == 0) {
                // change SpenPageDoc
                if (mPrevPageDoc != null) {
                    SpenPageDoc temp = mNextPageDoc;
                    mNextPageDoc = mPageDoc;
                    mPageDoc = mPrevPageDoc;
                    mPrevPageDoc = temp;

                    // This runs only after the Java-side rotation, so the native cache is switched
                    // in the same direction as the page references. The bitmap size is then read
                    // from the new current page.
                    Native_loadCachePageDoc(nativeCanvas, 0);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }

                deltaZoomSizeChanged();

                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish left");
                    mPageDragListener.onFinish(state);
                }

            } else if (state == 1) {
                // change SpenPageDoc
                if (mNextPageDoc != null) {
                    SpenPageDoc temp = mPrevPageDoc;
                    mPrevPageDoc = mPageDoc;
                    mPageDoc = mNextPageDoc;
                    mNextPageDoc = temp;

                    Native_loadCachePageDoc(nativeCanvas, 1);

                    mBitmapWidth = mPageDoc.getWidth();
                    mBitmapHeight = mPageDoc.getHeight();
                }

                deltaZoomSizeChanged();

                if (mPageDragListener != null) {
                    Log.v("SpenInfinityInView", "page drag: onFinish right");
                    mPageDragListener.onFinish(state);
                }
            } else {
                Log.v("SpenInfinityInView", "page drag: onFinish none");
                if (mPageDragListener != null) {
                    // Any state other than 0 or 1 is reported to the listener as 2.
                    mPageDragListener.onFinish(2);
                }
            }

            // Every finish that has a native canvas redraws and re-enables touch, whether or not
            // the page changed.
            onUpdateCanvas(null, false);
            mIsSkipTouch = false;
        }

        @Override
        public void onDrawAnimation(Rect rLeftSrc, Rect rLeftDst, Rect rRightSrc, Rect rRightDst, Rect rMem, int state, boolean isAnimating) {
            if (nativeCanvas == 0) {
                return;
            }

            // The shadow bitmap is prepared before the drag state and rects are pushed. The Rects
            // are widened into new RectF objects on each call.
            createShadowDragBitmap();
            Native_setDragState(nativeCanvas, state);
            Native_updateDragRects(nativeCanvas,
                    new RectF(rLeftSrc), new RectF(rLeftDst),
                    new RectF(rRightSrc), new RectF(rRightDst),
                    new RectF(rMem));

            // While the animation runs, the screen is not pushed from here; only a non-animating
            // frame calls the screen update.
            if (!isAnimating) {
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinished() {
            if (nativeCanvas == 0) {
                return;
            }

            Log.d("SpenInfinityInView", "page drag: onFinished()");
            Native_setDragState(nativeCanvas, 0);
        }
    }

    private class OnGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false from onDown hands the event back to the caller.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // do nothing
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
            Log.d("SpenInfinityInView", "onLongPress");

            if (nativeCanvas == 0) {
                return;
            }
            if (mIsSkipTouch
                    || !mIsLongPressEnable) {
                return;
            }

            // During a stroke or erase, a long press counts only when the touch path is no longer
            // than MIN_STROKE_LENGTH. A longer path means real drawing, so the press is dropped. A
            // short one clears the eraser info and continues as a long press.
            if (mIsStrokeDrawing || mIsEraserDrawing) {
                mTouchMeasure.setPath(mTouchPath, false);
                if (mTouchMeasure.getLength() > MIN_STROKE_LENGTH) {
                    return;
                } else {
                    resetEraserInfo();
                }
            }

            if (mLongPressListener != null) {
                Log.d("SpenInfinityInView", "mLongPressListener.onLongPressed" );
                mLongPressListener.onLongPressed(e);
            }

            // The erase flag is cleared after the listener runs and before the native call.
            mIsEraserDrawing = false;

            // native
            Native_onLongPress(nativeCanvas, e, e.getToolType(0));
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null here, so it is checked first. Only tool action 1 is passed to the
            // smart-scale detector, and that consumes the fling.
            if (e1 != null
                    && (getToolTypeAction(e1.getToolType(0)) == 1)
                    && mSmartScaleGestureDetector != null) {
                mSmartScaleGestureDetector.onFling(e1, e2, velocityX, velocityY);
                return true;
            }
            return false;
        }
    }

    private class OnGestureDoubleTapListener implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double-tap zoom is refused while the note pad is on, while zooming is off, for tool
            // actions 0, 2, 3, 4, 5 and 8, while a control is open, or during replay.
            if ((mNotePad != null && mNotePad.isEnabled())
                    || !mDoubleTapZoomable
                    || ( getToolTypeAction(e.getToolType(0)) == 2)
                    || ( getToolTypeAction(e.getToolType(0)) == 3)
                    || ( getToolTypeAction(e.getToolType(0)) == 4)
                    || ( getToolTypeAction(e.getToolType(0)) == 5)
                    || ( getToolTypeAction(e.getToolType(0)) == 8)
                    || ( getToolTypeAction(e.getToolType(0)) == 0)
                    || mControl != null
                    || getReplayState() != 0) {
                return false;
            }
            Log.d("SpenInfinityInView", "one finger double tab");

            // A page drag in progress is cancelled first, so it does not compete with the zoom
            // animation.
            if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
                mPageDragHandler.finish(false); //page drag cancel
            }

            float toRatio;
            // This toggles between fit-to-width and 1.5 times the screen width. For example, with
            // a screen width of 1080 and a bitmap width of 720, a fitted page zooms to 1080 * 1.5
            // / 720 = 2.25, and any other ratio returns to 1080 / 720 = 1.5. A zero mBitmapWidth
            // gives an infinite ratio.
            if (mRatioBitmapWidth == mScreenWidth) {
                toRatio = (mScreenWidth * 1.5F / mBitmapWidth);
            } else {
                toRatio = (((float) mScreenWidth) / mBitmapWidth);
            }

            if (mSpenZoomAnimation != null) {
                mSpenZoomAnimation.startAnimation(e.getX(), e.getY(), mRatio, toRatio);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    }

    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, penInsert defaults to false.
            boolean penInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(penInsert);
            }
        }
    }

    private class BaseControlListener implements SpenControlBase.ActionListener {

        @Override
        public void onClosed(ArrayList<SpenObjectBase> object) {
            Log.d("SpenInfinityInView", "BaseControlListener onClosed");

            // View
            if (mControl != null && mParentLayout != null) {
                // Both views are removed before the references are cleared below; once they are
                // null, they could no longer be removed.
                mParentLayout.removeView(mControl);
            }
            if (mActionLink != null && mParentLayout != null) {
                mParentLayout.removeView(mActionLink);
            }

            // page doc
            if (mPageDoc != null && mPageDoc.isValid()) {
                try {
                    // Passing null selects nothing. An exception here is only printed, so closing
                    // still finishes.
                    mPageDoc.selectObject((SpenObjectBase) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Control
            mControl = null;
            mActionLink = null;

            // listener
            if (mControlListener != null) {
                mControlListener.onClosed(object);
            }

            // A redraw happens only when the page still holds objects.
            if (mPageDoc != null && mPageDoc.isValid()
                    && mPageDoc.getObjectCount(true) > 0) {
                update();
            }
        }

        @Override
        public void onObjectChanged(ArrayList<SpenObjectBase> object) {
            Log.d("SpenInfinityInView", "onObjectChanged");

            if (nativeCanvas == 0) {
                return;
            }
            if (mControl == null) {
                return;
            }

            if (mControlListener != null) {
                mControlListener.onObjectChanged(object);
            }

            update();
        }

        @Override
        public void onMenuSelected(ArrayList<SpenObjectBase> object, int itemId) {
            // listener
            if (mControlListener != null) {
                mControlListener.onMenuSelected(object, itemId);
            }
        }

        @Override
        public void onRequestCoordinateInfo(SpenControlBase.CoordinateInfo info) {
            // The frame is the area where the bitmap meets the screen, starting at the screen
            // start offset.
            info.frameRect.set(mScreenStartX, mScreenStartY,
                    mScreenStartX + mRtoBmpItstScrWidth, mScreenStartY + mRtoBmpItstScrHeight);
            info.pan = getPan();
            info.zoomRatio = getZoomRatio();
        }

        @Override
        public void onRequestScroll(float deltaX, float deltaY) {
            if (nativeCanvas != 0) {
                // Panning is relative: the current native pan is read, the deltas are added, and
                // the result is written back.
                PointF pan = new PointF();
                Native_getPan(nativeCanvas, pan);

                pan.x = pan.x + deltaX;
                pan.y = pan.y + deltaY;

                Native_setPan(nativeCanvas, pan.x, pan.y, true);
            }
        }

        @Override
        public Bitmap onRequestBackground() {
            // A background capture is offered only for a SurfaceView; any other view gets null.
            if (mView instanceof SurfaceView) {
                return captureCurrentView(true);
            } else {
                return null;
            }
        }

        @Override
        public Drawable onRequestHoveringImage() {
            if (mHoverPointer == null) {
                return null;
            }
            return mHoverPointer.getPointerDrawable();
        }

        @Override
        public int onRequestPixel(int x, int y) {
            if (nativeCanvas == 0) {
                Log.e("SpenInfinityInView", "onRequestPixel : nativeCanvas is not created");
                // Without a native canvas, 0 is returned instead of a pixel.
                return 0;
            }
            return Native_getCanvasPixel(nativeCanvas, x, y);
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
        public void onVisibleUpdated(ArrayList<SpenObjectBase> object, boolean visible,
                                               boolean immediateUpdate) {
            Log.d("SpenInfinityInView", "onVisibleUpdated : visible = " + (visible ? "true" : "false")
                    + ", drawImmediately = " + (immediateUpdate ? "true" : "false"));

            // A null list, an empty list or a null first element is only logged. Only the first
            // element is used after that.
            if (object == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : objectList is null.");
            } else if (object.size() == 0 || object.get(0) == null) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : the size of list is zero.");
            } else {

                if (visible == false) {
                    // Each direction cancels the pending runnable of the opposite direction, so a
                    // stale delayed update cannot override the newer request.
                    if (mTextVisibleUpdateRunnable != null) {
                        mTextUpdateHandler.removeCallbacks(mTextVisibleUpdateRunnable);
                    }

                    if (immediateUpdate == true) {
                        // The immediate path uses the handle of the control's object, not the
                        // list's, and it dereferences mControl and nativeCanvas without checking
                        // them.
                        Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(),
                                false, false);
                    } else {
                        // Each direction keeps a single runnable that is reused. Its page and
                        // object are replaced before reposting, and the update is delayed by 20
                        // ms.
                        if (mTextInvisibleUpdateRunnable == null) {
                            mTextInvisibleUpdateRunnable = new UpdateRunnable(mPageDoc, object.get(0), false);
                        } else {
                            mTextInvisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextInvisibleUpdateRunnable.setObject(object.get(0));
                        }
                        mTextUpdateHandler.postDelayed(mTextInvisibleUpdateRunnable, 20);
                    }
                } else if (visible == true) {
                    if (mTextInvisibleUpdateRunnable != null) {
                        mTextUpdateHandler.removeCallbacks(mTextInvisibleUpdateRunnable);
                    }

                    if (immediateUpdate == true) {
                        Log.d("SpenInfinityInView", "onVisibleUpdated : handle = " + mControl.getObjectBase().getRuntimeHandle());
                        Native_inVisibleUpdate(nativeCanvas, mControl.getObjectBase().getRuntimeHandle(),
                                true, true);
                    } else {
                        if (mTextVisibleUpdateRunnable == null) {
                            mTextVisibleUpdateRunnable = new UpdateRunnable(mPageDoc, object.get(0), true);
                        } else {
                            mTextVisibleUpdateRunnable.setPageDoc(mPageDoc);
                            mTextVisibleUpdateRunnable.setObject(object.get(0));
                        }
                        mTextUpdateHandler.postDelayed(mTextVisibleUpdateRunnable, 20);
                    }
                }

            }
        }
    }

    /**
     * SpenActionLink's Listener.
     */
    private class ActionLinkSelectListener implements SpenActionLink.SelectListener {
        @Override
        public void onSelect(int type) {
            // nativeCanvas is passed without a zero check.
            Native_onActionLinkSelected(nativeCanvas, type);
        }
    }

    private static class UpdateHandler extends Handler {
        /**
         * The handler holds the view weakly, so queued messages do not keep it alive. A message
         * that arrives after the view is collected is ignored.
         */
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;
        UpdateHandler(SpenInfinityInView view) {
            super();
            mSpenInfinityView = new WeakReference<SpenInfinityInView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // update canvas
            SpenInfinityInView spenInfinityInView = mSpenInfinityView.get();
            if (spenInfinityInView != null) {
                spenInfinityInView.onUpdateCanvas(null, false);
            }
        }
    }

    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    private class UpdateRunnable implements Runnable {
        private SpenPageDoc doc;
        private SpenObjectBase obj;
        private final boolean isVisible;
        UpdateRunnable(SpenPageDoc doc, SpenObjectBase obj, boolean visible) {
            this.doc = doc;
            this.obj = obj;
            this.isVisible = visible;
        }

        public void setPageDoc(SpenPageDoc doc) {
            this.doc = doc;
        }
        public void setObject(SpenObjectBase obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            // The check runs when the runnable fires, because the canvas, page or object may have
            // gone away during the 20 ms delay.
            if ((nativeCanvas != 0) && (doc != null) && (doc.isValid()) && (obj != null)) {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. isVisible = " + (isVisible ? "true" : "false"));
                if (isVisible) {
                    // Visible passes true for both flags, and invisible passes false for both.
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), true, true);
                } else {
                    Native_inVisibleUpdate(nativeCanvas, obj.getRuntimeHandle(), false, false);
                }
            } else {
                Log.d("SpenInfinityInView", "onVisibleUpdated : UpdateRunnable.. invalid state");
            }
        }
    }
}
