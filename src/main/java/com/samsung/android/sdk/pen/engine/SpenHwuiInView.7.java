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
import java.util.Iterator;
import java.util.List;

/**
 * Hosts the page doc, stroke frame, smart scale, control and replay calls for a view whose drawing
 * is done by a native canvas. Nearly every call is a no-op or returns a default while nativeCanvas
 * is 0, so a native handle of 0 means the view is not ready or already closed.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenStrokeFrame mStrokeFrame;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenPageDoc mPrevPageDoc = null;
    private SpenPageDoc mNextPageDoc = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private boolean mIsToolTip = false;
    private boolean mIsHyperText;
    private boolean mIsControlSelect;
    private View mView;
    private ViewGroup mParentLayout;
    private int mStrokeFrameType;
    private boolean mInitDragShadowBitmap;
    private boolean mDisableDoubleTapTextSelection;
    private boolean mIsTemporaryStroking;
    private boolean mIsDrawingCachePageDocCompleted;
    private long nativeCanvas;

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean setPageDocDrag(SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc, final SpenPageDoc nextPageDoc, final boolean onMultiThread) {
        Log.w("SpenHwuiInView", "page drag : onMultiThread = " + onMultiThread);
        // Replay is stopped before the page changes so it does not keep running against the old
        // page.
        if (getReplayState() != 0) {
            stopReplay();
        }
        // The page is switched first. The listener check comes after it, so a missing listener
        // returns false even though the page has already changed.
        boolean result = setPageDoc(pageDoc, true);
        if (result) {
            if (this.mPageDragListener == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
                return false;
            }
            // Bitmaps for the neighbours are created before the fields are stored and before the
            // native cache is filled.
            createBitmap(prevPageDoc, nextPageDoc);
            this.mPrevPageDoc = prevPageDoc;
            this.mNextPageDoc = nextPageDoc;
            if (this.mIsTemporaryStroking) {
                stopTemporaryStroke();
            }
            if (this.mStrokeFrame != null) {
                cancelStrokeFrame();
            }
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            // With no neighbours there is nothing to cache, so the drag is marked ready at once.
            if (prevPageDoc == null && nextPageDoc == null) {
                this.mIsDrawingCachePageDocCompleted = true;
            } else {
                this.mIsDrawingCachePageDocCompleted = false;
                // The neighbour pages must be in the native drag cache before the button-driven
                // drag accepts a move. The flag starts false here and nothing shown sets it back
                // to true.
                if (onMultiThread) {
                    final SpenPageDoc dragPrevPageDoc = prevPageDoc;
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Runs on a worker thread, so the native canvas must not be
                                // released while it runs. Failures are only logged, and
                                // mIsDrawingCachePageDocCompleted is not changed here.
                                SpenHwuiInView.Native_setPageDocDrag(SpenHwuiInView.this.nativeCanvas, dragPrevPageDoc, nextPageDoc);
                                return null;
                            } catch (Exception e) {
                                Log.e("SpenHwuiInView", "page drag: Native_setPageDocDrag failed", e);
                                return null;
                            }
                        }
                    }.execute(new Void[0]);
                } else {
                    Native_setPageDocDrag(this.nativeCanvas, prevPageDoc, nextPageDoc);
                }
            }
        }
        return result;
    }

    /**
     * Renders the page-turn shadow drawable once and passes it to native code with command 12. It
     * is rebuilt only while mInitDragShadowBitmap is set. On a missing drawable or an
     * out-of-memory error the flag stays set, so a later call tries again.
     */
    private void createShadowDragBitmap() {
        if (this.nativeCanvas != 0) {
            if (this.mInitDragShadowBitmap) {
                Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
                if (shadowDrawable != null) {
                    int shadowWidth = shadowDrawable.getIntrinsicWidth();
                    int shadowHeight = shadowDrawable.getIntrinsicHeight();
                    Bitmap shadowBitmap;
                    try {
                        shadowBitmap = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        Log.e("SpenHwuiInView", "Out of memory error");
                        return;
                    }
                    Canvas canvas = new Canvas(shadowBitmap);
                    Rect bounds = new Rect(0, 0, shadowWidth, shadowHeight);
                    shadowDrawable.setBounds(bounds);
                    shadowDrawable.draw(canvas);
                    // hand the rendered shadow bitmap to the native canvas
                    ArrayList<Object> arrayList = new ArrayList<>();
                    arrayList.add(shadowBitmap);
                    Native_command(this.nativeCanvas, 12, arrayList, arrayList.size());
                    // The bitmap is recycled as soon as the native command returns, so native code
                    // must copy the pixels and must not keep the Java bitmap.
                    shadowBitmap.recycle();
                    this.mInitDragShadowBitmap = false;
                }
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean setPageDocDrag(SpenPageDoc pageDoc, int direction) {
        if (this.nativeCanvas != 0) {
            if (this.mPageDoc == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDoc is null");
                return false;
            } else if (this.mPageDragListener == null) {
                Log.e("SpenHwuiInView", "page drag: mPageDragListener is null");
                return false;
            } else if (!this.mIsDrawingCachePageDocCompleted) {
                Log.i("SpenHwuiInView", "page drag: drawing cache pagedoc is not completed");
                return false;
            } else if (this.mPageDragHandler == null) {
                return false;
            } else {
                if (this.mPageDragHandler.isForceWorking()) {
                    Log.i("SpenHwuiInView", "page drag: previous animation is not completed");
                    return false;
                }
                if (this.mIsTemporaryStroking) {
                    stopTemporaryStroke();
                }
                if (this.mStrokeFrame != null) {
                    cancelStrokeFrame();
                }
                if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                    stopZoomPad();
                }
                if (getReplayState() != 0) {
                    stopReplay();
                }
                if (pageDoc == null) {
                    Log.d("SpenHwuiInView", "page drag: move page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                    // When the scaled page fits on the screen, the turn is animated by the drag
                    // handler. When it is wider than the screen, the page is switched at once and
                    // the listener gets onRelease and onFinish straight away.
                    if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                        this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                        this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                        this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                        if (direction == 1 && this.mNextPageDoc != null) {
                            this.mPageDragHandler.startAnimator(direction);
                        } else if (direction == 0 && this.mPrevPageDoc != null) {
                            this.mPageDragHandler.startAnimator(direction);
                        } else {
                            return false;
                        }
                    } else if (direction == 1 && this.mNextPageDoc != null) {
                        // The current page becomes the previous page. Null is passed as the next
                        // page, so the new page has no right neighbour cached.
                        setPageDocDrag(this.mPageDoc, this.mNextPageDoc, null, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    } else if (direction != 0 || this.mPrevPageDoc == null) {
                        return false;
                    } else {
                        // The mirror of the right case. Null is passed as the previous page, so
                        // the left neighbour is not cached.
                        setPageDocDrag(null, this.mPrevPageDoc, this.mPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    }
                } else {
                    Log.d("SpenHwuiInView", "page drag: add page by button direction = " + (direction == 0 ? "left" : direction == 1 ? "right" : "none") + ", bigger than screen? " + (this.mRatioBitmapWidth > this.mScreenWidth));
                    if (direction == 2) {
                        return false;
                    }
                    if (this.mRatioBitmapWidth <= this.mScreenWidth) {
                        if (direction == 1) {
                            this.mNextPageDoc = pageDoc;
                        } else if (direction == 0) {
                            this.mPrevPageDoc = pageDoc;
                        }
                        // The native drag cache here is filled on the calling thread, unlike the
                        // multithreaded path above.
                        createBitmap(this.mPrevPageDoc, this.mNextPageDoc);
                        Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
                        this.mPageDragHandler.setScreenResolution(this.mScreenWidth, this.mScreenHeight);
                        this.mPageDragHandler.setCanvasInfo(this.mScreenStartX, this.mScreenStartY, this.mRtoBmpItstScrWidth, this.mRtoBmpItstScrHeight);
                        this.mPageDragHandler.setPageDoc(this.mPrevPageDoc, this.mPageDoc, this.mNextPageDoc);
                        this.mPageDragHandler.startAnimator(direction);
                    } else if (direction == 1) {
                        // The added page becomes the current page, and the old next page stays as
                        // the right neighbour.
                        setPageDocDrag(this.mPageDoc, pageDoc, this.mNextPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish right");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    } else if (direction == 0 && this.mPrevPageDoc != null) {
                        setPageDocDrag(this.mPrevPageDoc, pageDoc, this.mPageDoc, true);
                        Log.d("SpenHwuiInView", "page drag: onRelease & onFinish left");
                        this.mPageDragListener.onRelease(direction);
                        this.mPageDragListener.onFinish(direction);
                    }
                }
                // True is returned even when no branch acted, as in that left add without a
                // previous page.
                return true;
            }
        }
        return false;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean cancelPageDrag() {
        if (this.mPageDragHandler == null) {
            return false;
        }
        if (!this.mPageDragHandler.isWorking()) {
            return false;
        }
        Log.d("SpenHwuiInView", "page drag: cancelPageDrag");
        this.mPageDragHandler.finish(true);
        return true;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void cancelStrokeFrame() {
        if (this.mStrokeFrame != null) {
            SpenObjectContainer oc = this.mStrokeFrame.cancel();
            // Type 2 appears to mark a frame that is being retaken. Its container was hidden
            // during the retake, so it is shown again on cancel.
            if (oc != null && oc.getExtraDataInt("STROKE_FRAME") == 2) {
                oc.setVisibility(true);
                update();
            }
            this.mStrokeFrame = null;
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void changeStrokeFrame(SpenObjectContainer strokeFrameContainer) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            // ThrowUncheckedException is assumed to throw. If it returned instead, the following
            // code would run against an invalid page.
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (strokeFrameContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        // A stroke frame container holds exactly two children, index 0 and index 1, and only one
        // is visible at a time. This swaps which one is shown.
        if (strokeFrameContainer.getObject(0).isVisible()) {
            strokeFrameContainer.getObject(0).setVisibility(false);
            strokeFrameContainer.getObject(1).setVisibility(true);
        } else {
            strokeFrameContainer.getObject(1).setVisibility(false);
            strokeFrameContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void takeStrokeFrame(Activity activity, ViewGroup controlLayout, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || controlLayout == null || strokeList == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + controlLayout + " stroke = " + strokeList + " listener = " + listener);
        }
        // When the camera is locked by policy, the cancel reports an empty container. When the
        // camera is busy, it reports null, so listeners must handle both.
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(33, new SpenObjectContainer());
        } else if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(33, null);
        } else if (this.mNotePad != null && this.mNotePad.isEnabled()) {
        } else {
            SpenObjectContainer baseContainer = new SpenObjectContainer();
            baseContainer.appendObject(new SpenObjectImage());
            // Strokes are moved out of the page into the frame. After this point, an out-of-memory
            // return below leaves them removed from the page.
            for (SpenObjectStroke stroke : strokeList) {
                this.mPageDoc.removeObject(stroke);
                baseContainer.appendObject(stroke);
            }
            update();
            SpenObjectContainer buttonContainer = new SpenObjectContainer();
            buttonContainer.appendObject(new SpenObjectImage());
            SpenObjectContainer container = new SpenObjectContainer();
            container.setRotatable(false);
            container.setVisibility(false);
            container.appendObject(baseContainer);
            container.appendObject(buttonContainer);
            container.setExtraDataInt("STROKE_FRAME", 1);
            this.mUpdateStrokeFrameListener = listener;
            Bitmap out = null;
            // Only the first stroke's pen decides whether a background snapshot is taken. An empty
            // strokeList throws here.
            if (strokeList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                try {
                    // The background bitmap is sized to the full canvas bitmap, not to the screen.
                    out = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e("SpenHwuiInView", "Out of memory error");
                    return;
                }
                if (out != null) {
                    Native_getBackgroundBitmap(this.nativeCanvas, out);
                }
            }
            this.mStrokeFrame = new SpenStrokeFrame();
            this.mStrokeFrame.take(activity, captureCurrentView(true), out, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, container, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), controlLayout);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void retakeStrokeFrame(Activity activity, ViewGroup controlLayout, SpenObjectContainer strokeFrameContainer, SpenStrokeFrameListener listener) {
        if (this.mPageDoc == null || !this.mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || controlLayout == null || strokeFrameContainer == null || listener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + controlLayout + " stroke = " + strokeFrameContainer + " listener = " + listener);
        }
        if (!SpenEngineUtil.checkMDMCameraLock(this.mContext)) {
            listener.onCanceled(34, strokeFrameContainer);
        } else if (SpenEngineUtil.isCameraInUse()) {
            listener.onCanceled(34, strokeFrameContainer);
        } else if (this.mNotePad != null && this.mNotePad.isEnabled()) {
        } else {
            strokeFrameContainer.setVisibility(false);
            update();
            if (this.mControl != null) {
                // Touch on the control is blocked during the retake and turned back on by the 30
                // ms post below. It is not turned back on if an out-of-memory error returns early.
                this.mControl.setTouchEnabled(false);
            }
            Bitmap out = null;
            // only the first stroke of the original container decides whether a background is needed
            Iterator<SpenObjectBase> it = ((SpenObjectContainer) ((SpenObjectContainer) strokeFrameContainer.getObject(0))).getObjectList().iterator();
            while (true) {
                if (it.hasNext()) {
                    SpenObjectBase object = it.next();
                    if (object.getType() == 1) {
                        if (((SpenObjectStroke) object).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                            try {
                                out = Bitmap.createBitmap(this.mBitmapWidth, this.mBitmapHeight, Bitmap.Config.ARGB_8888);
                            } catch (OutOfMemoryError e) {
                                Log.e("SpenHwuiInView", "Out of memory error");
                                return;
                            }
                            if (out != null) {
                                Native_getBackgroundBitmap(this.nativeCanvas, out);
                            }
                        }
                        break;
                    }
                } else {
                    break;
                }
            }
            this.mStrokeFrame = new SpenStrokeFrame();
            this.mStrokeFrame.retake(activity, captureCurrentView(true), out, this.mPageDoc.getWidth(), this.mPageDoc.getHeight(), this.mStrokeFrameType, strokeFrameContainer, this.mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), controlLayout);
            // The Handler is bound to the calling thread's looper, so this method must run on a
            // looper thread, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SpenHwuiInView.this.mControl != null) {
                        SpenHwuiInView.this.mControl.setTouchEnabled(true);
                    }
                }
            }, 30);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setSmartScaleEnabled(boolean isEnable, Rect regionRect, int zoomInResponseTime, int zoomOutResponseTime, float level) {
        if (this.nativeCanvas != 0) {
            if (regionRect == null) {
                // The null check only happens once the native canvas exists. Before that the call
                // is ignored.
                SpenError.ThrowUncheckedException(7, " region instance must not be null");
            }
            if (this.mSmartScaleGestureDetector != null) {
                this.mSmartScaleGestureDetector.enableSmartScale(isEnable, regionRect, zoomInResponseTime, zoomOutResponseTime, level);
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isSmartScaleEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isSmartScaleEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setHorizontalSmartScrollEnabled(boolean isEnable, Rect rectLeft, Rect rectRight, int responseTime, int repeatScrollSpeed) {
        if (this.nativeCanvas != 0 && this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableHorizontalSmartScroll(isEnable, rectLeft, rectRight, responseTime, repeatScrollSpeed);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isHorizontalSmartScrollEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setVerticalSmartScrollEnabled(boolean isEnable, Rect rectTop, Rect rectBottom, int responseTime, int repeatScrollSpeed) {
        if (this.nativeCanvas != 0 && this.mSmartScaleGestureDetector != null) {
            this.mSmartScaleGestureDetector.enableVerticalSmartScroll(isEnable, rectTop, rectBottom, responseTime, repeatScrollSpeed);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isVerticalSmartScrollEnabled() {
        if (this.nativeCanvas == 0 || this.mSmartScaleGestureDetector == null) {
            return false;
        }
        return this.mSmartScaleGestureDetector.isVerticalSmartScrollEnabled();
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setHyperTextViewEnabled(boolean enable) {
        if (this.nativeCanvas != 0) {
            this.mIsHyperText = enable;
            Native_setHyperTextViewEnabled(this.nativeCanvas, this.mIsHyperText);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isHyperTextViewEnabled() {
        return this.mIsHyperText;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenHwuiInView", "setToolTipEnabled=" + enable);
        this.mIsToolTip = enable;
        if (this.mNotePad != null) {
            this.mNotePad.setToolTipEnabled(enable);
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public boolean isToolTipEnabled() {
        return this.mIsToolTip;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setView(View view) {
        this.mView = view;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setParent(ViewGroup view) {
        if (this.mScroll != null) {
            // The scroll bar is attached to the new parent only once. It is never removed from an
            // earlier parent.
            if (this.mScroll.getParent() == null && view != null) {
                view.addView(this.mScroll);
            }
        }
        this.mParentLayout = view;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setControl(SpenControlBase control) {
        // Any previous control is closed before the new one replaces it, and the zoom pad is
        // stopped first.
        if (this.nativeCanvas != 0) {
            if (control == null) {
                SpenError.ThrowUncheckedException(7, " control instance must not be null");
            }
            if (this.mControl != null) {
                this.mControl.close();
                this.mControl = null;
            }
            Log.d("SpenHwuiInView", "setControl");
            if (this.mNotePad != null && this.mNotePad.isEnabled()) {
                stopZoomPad();
            }
            this.mIsControlSelect = true;
            this.mControl = control;
            this.mControl.setListener(new BaseControlListener());
            this.mControl.fit();
            if (control instanceof SpenControlTextBox) {
                ((SpenControlTextBox) control).setActionListener(new OnTextActionListener());
                ((SpenControlTextBox) control).setDisableDoubleTapTextSelection(this.mDisableDoubleTapTextSelection);
            } else if (control instanceof SpenControlShape) {
                ((SpenControlShape) control).setActionListener(new OnTextActionListener());
                ((SpenControlShape) control).setDisableDoubleTapTextSelection(this.mDisableDoubleTapTextSelection);
            }
            if (this.mParentLayout != null) {
                // The control is added as a child view. Without a parent layout it is kept but not
                // shown.
                this.mParentLayout.addView(this.mControl);
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public SpenControlBase getControl() {
        if (this.nativeCanvas == 0) {
            return null;
        }
        return this.mControl;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public synchronized void closeControl() {
        if (this.nativeCanvas != 0) {
            if (this.mControl != null) {
                try {
                    this.mControl.close();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void startReplay() {
        closeControl();
        // Any open control is closed before replay starts. A false result from native code is
        // turned into an unchecked exception carrying the last SpenError.
        if (this.nativeCanvas != 0 && !Native_startReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void stopReplay() {
        if (this.nativeCanvas != 0 && !Native_stopReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void pauseReplay() {
        if (this.nativeCanvas != 0 && !Native_pauseReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void resumeReplay() {
        if (this.nativeCanvas != 0 && !Native_resumeReplay(this.nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public int getReplayState() {
        // 0 stands for the idle state both here and in the callers that check getReplayState() !=
        // 0.
        if (this.nativeCanvas != 0) {
            return Native_getReplayState(this.nativeCanvas);
        }
        return 0;
    }

    @Override // com.samsung.android.sdk.pen.engine.SpenInViewHWUIInterface
    public void setReplaySpeed(int speed) {
        if (this.nativeCanvas != 0 && !Native_setReplaySpeed(this.nativeCanvas, speed)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
    }
}
