package com.samsung.android.sdk.pen.engine;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import java.util.ArrayList;
import java.util.List;

/**
 * Page view that binds page documents to a native canvas handle (nativeCanvas) and manages
 * page-drag, stroke-frame, smart-scale, control and replay state on top of it. Almost every public
 * method returns early or reports failure while nativeCanvas is 0.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
                              Application.ActivityLifecycleCallbacks {
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private View mView;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private ViewGroup mParentLayout;
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private int mStrokeFrameType;
    private SpenStrokeFrame mStrokeFrame;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private boolean mIsToolTip = false;
    private long nativeCanvas;
    private boolean mIsHyperText;
    private boolean mIsControlSelect;
    private boolean mInitDragShadowBitmap;
    private boolean mDisableDoubleTapTextSelection;
    private boolean mIsTemporaryStroking;
    private boolean mIsDrawingCachePageDocCompleted;
    private SpenActionLink mActionLink;

    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc,
                                  final SpenPageDoc nextPageDoc, final boolean onMultiThread) {
        String TAG = "SpenInfinityInView";
        Log.w(TAG, "page drag : onMultiThread = " + onMultiThread);
        if (getReplayState() != 0) {
            stopReplay();
        }

        // Only a successful switch to the new current page goes on to store neighbours and cancel
        // temporary strokes, stroke frames and the zoom pad; a failed switch returns false with
        // the previous neighbours untouched.
        if (setPageDoc(pageDoc, true)) {
            if (mPageDragListener == null) {
                Log.e(TAG, "page drag: mPageDragListener is null");
                return false;
            }

            // Bitmaps for the neighbour pages are created before those pages are stored and passed
            // to the native canvas.
            createBitmap(prevPageDoc, nextPageDoc);

            mPrevPageDoc = prevPageDoc;
            mNextPageDoc = nextPageDoc;

            if (mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (mStrokeFrame != null) {
                cancelStrokeFrame();
            }

            if (mNotePad != null && mNotePad.isEnabled()) {
                stopZoomPad();
            }

            // With no neighbour pages there is nothing to cache, so the cache is marked complete
            // at once; otherwise the flag is cleared here and later button drags are refused until
            // it is set again.
            if (prevPageDoc != null || nextPageDoc != null) {
                mIsDrawingCachePageDocCompleted = false;

                // On the multi-thread path the native call runs on an AsyncTask and a failure is
                // only logged, so the caller still gets true even if the neighbour pages were
                // never handed to the native side.
                if (onMultiThread) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... arg0) {
                            try {
                                Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                            } catch (Exception e) {
                                Log.e("SpenInfinityInView", "page drag: Native_setPageDocDrag failed", e);
                            }
                            return null;
                        }
                    }.execute();
                }
                else {
                    Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                }
            }
            else {
                mIsDrawingCachePageDocCompleted = true;
            }

            return true;
        }

        return false;
    }

    private void createShadowDragBitmap() {
        // Runs at most once per reset of mInitDragShadowBitmap; the flag is cleared only after the
        // native side has received the bitmap, so a missing drawable or an out-of-memory failure
        // leaves it set and the next call tries again.
        if (nativeCanvas == 0 || !mInitDragShadowBitmap) {
            return;
        }
        Drawable ShadowBG = getResourceDrawable("snote_pageturn_shadow");
        if (ShadowBG != null) {
            int width = ShadowBG.getIntrinsicWidth();
            int height = ShadowBG.getIntrinsicHeight();

            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }
            Canvas dstCanvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, width, height);
            ShadowBG.setBounds(rect);
            ShadowBG.draw(dstCanvas);

            // Command 12 hands the rendered shadow bitmap to the native engine
            ArrayList<Object> param = new ArrayList<Object>();
            param.add(bitmap);
            Native_command(nativeCanvas, 12, param, param.size());
            // The bitmap is recycled right after the native command returns.
            bitmap.recycle();

            mInitDragShadowBitmap = false;
        }
    }

    @Override
    public boolean setPageDocDrag(SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0) {
            return false;
        }

        String TAG = "SpenInfinityInView";
        if (mPageDoc == null) {
            Log.e(TAG, "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e(TAG, "page drag: mPageDragListener is null");
            return false;
        }

        // While the background Native_setPageDocDrag started by the four-argument overload is
        // still running, this stays false, so button-driven page moves are refused instead of
        // animating pages whose bitmaps are not ready.
        if (!mIsDrawingCachePageDocCompleted) {
            Log.i(TAG, "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isForceWorking()) {
            Log.i(TAG, "page drag: previous animation is not completed");
            return false;
        }

        if (mIsTemporaryStroking) {
            stopTemporaryStroke();
        }
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }
        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (getReplayState() != 0) {
            stopReplay();
        }

        if (newPageDoc == null) {
            Log.d(TAG, "page drag: move page by button direction = " + (direction == 0 ? "left" : (direction == 1 ? "right" : "none")) + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));

            // When the scaled page fits within the screen width, the drag handler animates the
            // turn itself. When it is wider, the animation is skipped and the pages are swapped
            // directly with the four-argument overload, followed by onRelease and onFinish so
            // listeners see the same end events.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                // Direction 1 moves right to the next page and 0 moves left to the previous one.
                // Any other value, or a missing neighbour, falls through and returns false.
                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                    return true;
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                    return true;
                }
            }
            else {
                if (direction == 1 && mNextPageDoc != null) {
                    // Here the old next page becomes current, the old current page becomes
                    // previous, and the new next page is unknown (null). The mirror case for a
                    // left move follows below.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d(TAG, "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                    return true;
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                    return true;
                }
            }
        }
        else {
            Log.d(TAG, "page drag: add page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth));
            // Direction 2 means neither left nor right, so no page is added.
            if (direction == 2) {
                return false;
            }

            if (mRatioBitmapWidth <= mScreenWidth) {
                if (direction == 1) {
                    // The new page is placed as the neighbour on the chosen side and handed to the
                    // native canvas synchronously, so the animation that follows already has its
                    // bitmap. No cache-complete flag is needed on this path.
                    mNextPageDoc = newPageDoc;
                }
                else if (direction == 0) {
                    mPrevPageDoc = newPageDoc;
                }
                createBitmap(mPrevPageDoc, mNextPageDoc);
                Native_setPageDocDrag(nativeCanvas, mPrevPageDoc, mNextPageDoc);

                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                mPageDragHandler.startAnimator(direction);
                return true;
            }
            else {
                // Unlike the left branch, a right add does not require an existing next page,
                // because the old next page simply becomes the neighbour after the added page.
                if (direction == 1) {
                    setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                    Log.d(TAG, "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                // Returns true for a wide page even when a left add found no previous page and
                // nothing changed.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isWorking()) {
            Log.d("SpenInfinityInView", "page drag: cancelPageDrag");
            mPageDragHandler.finish(true);

            return true;
        }

        return false;
    }

    @Override
    public void cancelStrokeFrame() {
        if (mStrokeFrame != null) {
            SpenObjectContainer orginalObject = mStrokeFrame.cancel();
            // Extra data STROKE_FRAME == 2 marks a container that was hidden for a retake; it is
            // made visible again so cancelling does not leave it invisible on the page.
            if (null != orginalObject && orginalObject.getExtraDataInt("STROKE_FRAME") == 2) {
                orginalObject.setVisibility(true);
                update();
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer container) {
        // Validation throws unchecked; nothing is changed before it.
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }

        // A stroke-frame container holds exactly two children, the stroke container at index 0 and
        // the box container at index 1, as built in takeStrokeFrame. This toggles which one is
        // visible, so the container must have both children.
        if (container.getObject(0).isVisible()) {
            container.getObject(0).setVisibility(false);
            container.getObject(1).setVisibility(true);
        } else {
            container.getObject(1).setVisibility(false);
            container.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void takeStrokeFrame(Activity activity, ViewGroup viewGroup, List<SpenObjectStroke> stroke,
                                SpenStrokeFrameListener listener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (null == activity || null == viewGroup || null == stroke || null == listener) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = "
                                                       + viewGroup + " stroke = " + stroke + " listener = " + listener);
        }

        // When camera use is blocked, the listener is cancelled with code 33. The lock case passes
        // an empty container, while the in-use case passes null.
        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
            return;
        }

        // While the zoom pad is active the request is dropped silently, and the listener is never
        // called.
        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        SpenObjectContainer strokeContainer = new SpenObjectContainer();
        strokeContainer.appendObject(new SpenObjectImage());
        // The strokes are moved out of the page into the new container before capture, so the page
        // redraw done by update() and the captured view no longer show them. If the frame is later
        // cancelled, these strokes are not put back by this class.
        for (SpenObjectStroke penStroke : stroke) {
            mPageDoc.removeObject(penStroke);
            strokeContainer.appendObject(penStroke);
        }
        update();
        SpenObjectContainer boxContainer = new SpenObjectContainer();
        boxContainer.appendObject(new SpenObjectImage());
        // The outer container starts hidden and not rotatable, and is tagged STROKE_FRAME = 1. It
        // holds the stroke container at index 0 and the box container at index 1, the layout
        // changeStrokeFrame relies on.
        SpenObjectContainer container = new SpenObjectContainer();
        container.setRotatable(false);
        container.setVisibility(false);
        container.appendObject(strokeContainer);
        container.appendObject(boxContainer);
        container.setExtraDataInt("STROKE_FRAME", 1);

        mUpdateStrokeFrameListener = listener;

        Bitmap background = null;

        // Only the first stroke's pen decides the choice: a MagicPen stroke makes this fetch a
        // full-size background bitmap, otherwise background stays null. The stroke list must not
        // be empty.
        if (stroke.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                background = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e("SpenInfinityInView", "Out of memory error");
                return;
            }
            if (background != null) {
                Native_getBackgroundBitmap(nativeCanvas, background);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), background, mPageDoc.getWidth(), mPageDoc.getHeight(),
                                 mStrokeFrameType, container, mThisStrokeFrameListener, getPan(), getZoomRatio(),
                                 getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity, ViewGroup viewGroup, SpenObjectContainer container,
                                  SpenStrokeFrameListener listener) {

        if (mPageDoc == null || !mPageDoc.isValid()) {

            SpenError.ThrowUncheckedException(8,
                                                       "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (null == activity || null == viewGroup || null == container || null == listener) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = "
                                                       + viewGroup + " stroke = " + container + " listener = " + listener);
        }

        if (!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            listener.onCanceled(34, container);
            return;
        }

        if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, container);
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        // The container being retaken is hidden, and control touch is turned off until 30 ms after
        // retake starts, so the capture and the new frame are not disturbed by the control.
        container.setVisibility(false);
        update();
        if (mControl != null) {
            mControl.setTouchEnabled(false);
        }

        Bitmap background = null;
        SpenObjectContainer orginalObject = (SpenObjectContainer) container.getObject(0);
        // Only the first stroke object (type 1) in the original container is checked for MagicPen;
        // the loop stops there either way.
        for (SpenObjectBase obj : orginalObject.getObjectList()) {
            if (obj.getType() == 1) {
                if (((SpenObjectStroke) obj).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        background = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenInfinityInView", "Out of memory error");
                        // This early return happens after touch was disabled, and the delayed
                        // re-enable below is never posted on this path.
                        return;
                    }
                    if (background != null) {
                        Native_getBackgroundBitmap(nativeCanvas, background);
                    }
                }
                break;
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), background, mPageDoc.getWidth(),
                                   mPageDoc.getHeight(), mStrokeFrameType, container, mThisStrokeFrameListener, getPan(),
                                   getZoomRatio(), getFrameStartPosition(), viewGroup);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30L);
    }

    @Override
    public void setSmartScaleEnabled(boolean enabled, Rect rect, int durationMs, int holdDelayMs,
                                     float baseScaleRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        if (null == rect) {
            SpenError.ThrowUncheckedException(7, " region instance must not be null");
        }
      if (mSmartScaleGestureDetector != null) {
          mSmartScaleGestureDetector.enableSmartScale(enabled, rect, durationMs, holdDelayMs, baseScaleRatio);
      }
    }

    @Override
    public boolean isSmartScaleEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isSmartScaleEnabled();
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enabled, Rect leftRegion, Rect rightRegion, int durationMs,
                                                int baseVelocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enabled, leftRegion, rightRegion, durationMs, baseVelocity);
        }
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enabled, Rect upRegion, Rect downRegion, int durationMs,
                                              int baseVelocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enabled, upRegion, downRegion, durationMs, baseVelocity);
        }
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        if (nativeCanvas == 0 || mSmartScaleGestureDetector == null) {
            return false;
        }
        return mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
    }

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenInfinityInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setParent(ViewGroup parent) {
        // The scroll bar is attached only once, to the first non-null parent, while it has no
        // parent yet.
        if (mScroll != null && mScroll.getParent() == null && parent != null) {
            parent.addView(mScroll);
        }
        mParentLayout = parent;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        // The old control is closed before the new one is attached, so only one control is added
        // to the parent layout at a time.
        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        String TAG = "SpenInfinityInView";
        Log.d(TAG, "setControl");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;

        mControl = control;
        mControl.setListener(new BaseControlListener());
        // fit() runs after the listener is set and before the control is added to the parent.
        mControl.fit();

        if (control instanceof SpenControlTextBox) {
            ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
            ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        } else if (control instanceof SpenControlShape) {
            ((SpenControlShape) control).setActionListener(new OnTextActionListener());
            ((SpenControlShape) control).setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
        }

        if (mParentLayout != null) {
            mParentLayout.addView(mControl);
        }
    }

    @Override
    public SpenControlBase getControl() {
        if (nativeCanvas == 0) {
            return null;
        }
        return mControl;
    }

    /**
     * Closing does not clear mControl here; an IllegalArgumentException from close is only
     * printed.
     */
    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0 || mControl == null) {
            return;
        }
        try {
            mControl.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startReplay() {
        // Any open control is closed before replay starts. Native failures turn into unchecked
        // exceptions carrying the last SpenError code.
        closeControl();
        if (nativeCanvas != 0) {
            if (!Native_startReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public void stopReplay() {
        if (nativeCanvas != 0) {
            if (!Native_stopReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas != 0) {
            if (!Native_pauseReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    public void setActionLink(SpenActionLink control) {
        if (nativeCanvas == 0) {
            return;
        }
        if (control == null) {
            SpenError.ThrowUncheckedException(7, " control instance must not be null");
        }

        if (mActionLink != null) {
            mActionLink.close();
            mActionLink = null;
        }

        String TAG = "SpenInfinityInView";
        Log.d(TAG, "setActionLink");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }
        mIsControlSelect = true;

        mActionLink = control;
        mActionLink.setListener(new BaseControlListener());
        mActionLink.fit();

        if (mParentLayout != null) {
            mParentLayout.addView(mActionLink);
        }
    }

    public synchronized void closeActionLink() {
        if (nativeCanvas == 0 || mActionLink == null) {
            return;
        }
        try {
            mActionLink.close();
            // mActionLink is cleared only when close() succeeds; if close() throws, the old link
            // stays referenced.
            mActionLink = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
