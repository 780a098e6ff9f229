package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

class SpenGLInView implements SpenInViewInterface {
    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenHapticSound mSpenHapticSound;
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
    private boolean mMagicPenEnabled = true;

    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenStrokeFrameListener mThisStrokeFrameListener = null;
    private SpenStrokeFrameListener mUpdateStrokeFrameListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private int mStrokeFrameType;
    private boolean mInitDragShadowBitmap;
    private boolean mEnableHapticSound;

    private boolean mIsTemporaryStroking;

    private Timer mShapeRecognitionTimer;
    private SpenAutoRecognizer mAutoRecognizer;

    private boolean mIsDrawingCachePageDocCompleted;
    private Handler mSetPageDocHandler;
    private long nativeCanvas;

    @Override
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean setDoc) {
        if (this.nativeCanvas == 0L) {
            return false;
        }

        // A null page is still passed to the native canvas so it drops the current page. mPageDoc
        // is cleared to match, and the call reports false.
        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(this.nativeCanvas, pageDoc, setDoc);
            this.mPageDoc = pageDoc;
            return false;
        }

        // Setting the page that is already shown is treated as success and leaves every mode and
        // control untouched.
        if (pageDoc.equals(this.mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }

        if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        // A page cannot be swapped while a native page animation or an image animation is running.
        // The caller gets false and the current page stays.
        if (Native_isWorkingAnimation(this.nativeCanvas)
                || (this.mImageAnimation != null && this.mImageAnimation.isWorking())) {
            return false;
        }

        if (this.mSpenHapticSound != null && this.mEnableHapticSound) {
            this.mSpenHapticSound.registerPensoundSolution();
        }

        // The pending shape recognition timer, the temporary stroke, the stroke frame, the zoom
        // pad and the auto recognizer all belong to the old page. They are stopped before the
        // bitmap is rebuilt for the new one.
        if(mShapeRecognitionTimer != null) {
            mShapeRecognitionTimer.cancel();
            mShapeRecognitionTimer = null;
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if(mAutoRecognizer != null) {
            this.mAutoRecognizer.close();
        }

        // The control is closed before createBitmap so that no control remains bound to the old
        // page's size.
        closeControl();
        createBitmap(pageDoc);

        this.mPageDoc = pageDoc;

        if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
            int BACKGROUND_COLOR_ALPHA_BITMASK = 0xff;
            int BACKGROUND_COLOR_ALPHA_SHIFT = 24;
            // Reads the top byte of the ARGB background color. Only a fully opaque color counts:
            // 0xFFFFFFFF gives 0xFF and counts, 0x80FFFFFF gives 0x80 and does not.
            boolean magicPenEnabled = ((this.mPageDoc.getBackgroundColor() >> BACKGROUND_COLOR_ALPHA_SHIFT) & BACKGROUND_COLOR_ALPHA_BITMASK) == BACKGROUND_COLOR_ALPHA_BITMASK;
            // magicPenEnabled = paper color | background image
            magicPenEnabled = magicPenEnabled | this.mPageDoc.hasBackgroundImage();
            // The listener fires only when the computed value differs from the cached
            // mMagicPenEnabled, so setting several pages with the same kind of background raises
            // no repeated callbacks.
            if (magicPenEnabled != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                this.mMagicPenEnabled = magicPenEnabled;
            }
        }

        // If the native side rejects the page, mPageDoc is reset to null so that the Java state
        // does not point at a page the canvas never took. The method still returns true in that
        // case.
        if (!Native_setPageDoc(this.nativeCanvas, this.mPageDoc, setDoc)) {
            this.mPageDoc = null;
        } else if (setDoc) {
            // The handler message is sent only when setDoc is true and the native call succeeded.
            this.mSetPageDocHandler.sendEmptyMessage(0);
        }
        return true;
    }

    @Override
    public boolean setPageDoc(SpenPageDoc pageDoc, int pageTransitionEffectDirection, int pageTransitionEffectType, float panY) {
        if (this.nativeCanvas == 0L) {
            return false;
        }
        if (pageDoc == null) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            Native_setPageDoc(this.nativeCanvas, pageDoc, false);
            this.mPageDoc = pageDoc;
            return false;
        }
        if (pageDoc.equals(this.mPageDoc)) {
            Log.e("SpenGLInView", "setPageDoc is same");
            return true;
        }
        if (!pageDoc.isValid()) {
            Log.e("SpenGLInView", "setPageDoc is closed");
            return false;
        }

        if (Native_isWorkingAnimation(this.nativeCanvas)
                || (this.mImageAnimation != null && this.mImageAnimation.isWorking())) {
            return false;
        }

        if (this.mSpenHapticSound != null && this.mEnableHapticSound) {
            this.mSpenHapticSound.registerPensoundSolution();
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        Log.d("SpenGLInView", "setPageDoc, direction=" + pageTransitionEffectDirection);
        Native_setAnimationType(this.nativeCanvas, pageTransitionEffectType);
        boolean hasMemoryForAnimation;
        // The first screenshot captures the outgoing page. If it cannot be saved, the transition
        // falls back to a direct page set with no animation.
        if (!Native_saveScreenshotForAnimation(this.nativeCanvas, true)) {
            Log.e("SpenGLInView", "setPageDoc. No enough memory1. Change to PAGE_TRANSITION_EFFECT_NONE");
            hasMemoryForAnimation = false;
        } else {
            hasMemoryForAnimation = true;
        }

        closeControl();
        createBitmap(pageDoc);

        this.mPageDoc = pageDoc;
        // The new page starts at horizontal pan 0 with the caller's vertical pan, before the
        // second screenshot is taken.
        Native_setPan(this.nativeCanvas, 0.0f, panY, false);

        if (this.mPageDoc != null && this.mPageDoc.isValid() && this.mBackgroundColorChangeListener != null) {
            int BACKGROUND_COLOR_ALPHA_BITMASK = 0xff;
            int BACKGROUND_COLOR_ALPHA_SHIFT = 24;
            boolean magicPenEnabled = ((this.mPageDoc.getBackgroundColor() >> BACKGROUND_COLOR_ALPHA_SHIFT) & BACKGROUND_COLOR_ALPHA_BITMASK) == BACKGROUND_COLOR_ALPHA_BITMASK;
            // magicPenEnabled = paper color | background image
            magicPenEnabled = magicPenEnabled | this.mPageDoc.hasBackgroundImage();
            if (magicPenEnabled != this.mMagicPenEnabled) {
                this.mBackgroundColorChangeListener.onChanged(magicPenEnabled);
                this.mMagicPenEnabled = magicPenEnabled;
            }
        }
        // The animated path first sets the page with setDoc false, then captures the incoming
        // page. If that second capture fails, only the handler message is sent, with no animation.
        // mPageDoc is kept even though the result of that native set is not checked.
        if (hasMemoryForAnimation) {
            Native_setPageDoc(this.nativeCanvas, this.mPageDoc, false);
            if (!Native_saveScreenshotForAnimation(this.nativeCanvas, false)) {
                Log.e("SpenGLInView", "setPageDoc. No enough memory2. Change to PAGE_TRANSITION_EFFECT_NONE");
                this.mSetPageDocHandler.sendEmptyMessage(0);
            } else {
                Native_startAnimation(this.nativeCanvas, pageTransitionEffectDirection);
            }
        } else {
            // This is the no-memory path. It works like the synchronous overload: on native
            // failure mPageDoc is cleared, and on success the handler is notified.
            if (!Native_setPageDoc(this.nativeCanvas, this.mPageDoc, true)) {
                this.mPageDoc = null;
            } else {
                this.mSetPageDocHandler.sendEmptyMessage(0);
            }
        }
        return true;
    }

    @Override
    public boolean setPageDocDrag(final SpenPageDoc prevPageDoc, final SpenPageDoc pageDoc, final SpenPageDoc nextPageDoc,
                                  boolean useOtherThreadForDrawingCache) {
        Log.w("SpenGLInView", "page drag : onMultiThread = " + useOtherThreadForDrawingCache);

        // Any running replay is stopped before the center page changes.
        if (this.getReplayState() != 0) {
            this.stopReplay();
        }
        // The center page is set through the synchronized overload first. If that fails, the
        // neighbours are never loaded.
        if (setPageDoc(pageDoc, true) == false) {
            return false;
        }
        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        // Bitmaps for both neighbour pages are created before the native drag cache is filled from
        // them.
        createBitmap(prevPageDoc, nextPageDoc);

        this.mPrevPageDoc = prevPageDoc;
        this.mNextPageDoc = nextPageDoc;

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(this.mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        // With no neighbours there is nothing to cache, so the drag is marked ready at once.
        // Otherwise the single-page setPageDocDrag below refuses to act until the flag is set to
        // true.
        if (prevPageDoc == null && nextPageDoc == null) {
            this.mIsDrawingCachePageDocCompleted = true;
        } else {
            this.mIsDrawingCachePageDocCompleted = false;

            // The background task reads the final parameters prevPageDoc and nextPageDoc, not the
            // fields. A later change to mPrevPageDoc or mNextPageDoc does not affect a cache build
            // that is already running. An exception there is only logged.
            if (useOtherThreadForDrawingCache) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Native_setPageDocDrag(nativeCanvas, prevPageDoc, nextPageDoc);
                        } catch (Exception e) {
                            Log.e("SpenGLInView", "page drag: Native_setPageDocDrag failed", e);
                        }
                        return null;
                    }

                }.execute();
            } else {
                Native_setPageDocDrag(this.nativeCanvas, this.mPrevPageDoc, this.mNextPageDoc);
            }
        }

        return true;
    }

    private void createShadowDragBitmap() {
        // The shadow bitmap is built at most once. mInitDragShadowBitmap is cleared only after the
        // bitmap has been handed to native command 12.
        if (nativeCanvas == 0L || !mInitDragShadowBitmap) {
            return;
        }

        Drawable shadowDrawable = getResourceDrawable("snote_pageturn_shadow");
        if (shadowDrawable == null) {
            return;
        }

        int width = shadowDrawable.getIntrinsicWidth();
        int height = shadowDrawable.getIntrinsicHeight();
        Bitmap shadowBitmap;
        try {
            // The bitmap uses the drawable's intrinsic size. If memory runs out, the flag stays
            // set, so a later call can try again.
            shadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("SpenGLInView", "Out of memory error");
            return;
        }

        // render the shadow drawable into a bitmap and hand it to the native canvas
        Canvas canvas = new Canvas(shadowBitmap);
        shadowDrawable.setBounds(new Rect(0, 0, width, height));
        shadowDrawable.draw(canvas);

        ArrayList<Object> list = new ArrayList<Object>();
        list.add(shadowBitmap);
        Native_command(nativeCanvas, 12, list, list.size());
        // The Java bitmap is recycled right after the native command, which means native code must
        // copy the pixels during that call.
        shadowBitmap.recycle();
        mInitDragShadowBitmap = false;
    }

    @Override
    public boolean setPageDocDrag(final SpenPageDoc newPageDoc, int direction) {
        if (nativeCanvas == 0L) {
            return false;
        }

        if (mPageDoc == null) {
            Log.e("SpenGLInView", "page drag: mPageDoc is null");
            return false;
        }

        if (mPageDragListener == null) {
            Log.e("SpenGLInView", "page drag: mPageDragListener is null");
            return false;
        }

        // A drag is refused while neighbour caching is still in progress or while a previous
        // forced animation is still running.
        if (mIsDrawingCachePageDocCompleted == false) {
            Log.i("SpenGLInView", "page drag: drawing cache pagedoc is not completed");
            return false;
        }

        if (mPageDragHandler != null) {
            if (mPageDragHandler.isForceWorking()) {
                Log.i("SpenGLInView", "page drag: previous animation is not completed");
                return false;
            }
        } else {
            return false;
        }

        if(this.mIsTemporaryStroking) {
            this.stopTemporaryStroke();
        }

        if(this.mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        if ((this.mNotePad != null) && this.mNotePad.isEnabled()) {
            stopZoomPad();
        }

        if (this.getReplayState() != 0) {
            this.stopReplay();
        }

        // direction: 0 = left, 1 = right
        if (newPageDoc == null) {
            Log.d("SpenGLInView", "page drag: move page by button direction = "
                            + ((direction == 0) ? "left" :
                            ((direction == 1) ? "right" : "none"))
                            + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth)
            );

            // When the scaled page fits in the screen width, the drag handler animates the turn
            // using the current screen and canvas geometry. When the page is wider than the
            // screen, the page set is shifted directly and the listener gets onRelease and then
            // onFinish without any animation.
            if (mRatioBitmapWidth <= mScreenWidth) {
                mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);

                if (direction == 1 && mNextPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    mPageDragHandler.startAnimator(direction);
                }
                else {
                    return false;
                }
            }
            else {
                if (direction == 1 && mNextPageDoc != null) {
                    // Moving right makes the next page the new center, with the old center as
                    // previous and no next page. The final true builds the cache on a background
                    // thread.
                    setPageDocDrag(mPageDoc, mNextPageDoc, null, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else if (direction == 0 && mPrevPageDoc != null) {
                    setPageDocDrag(null, mPrevPageDoc, mPageDoc, true);
                    Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                    mPageDragListener.onRelease(direction);
                    mPageDragListener.onFinish(direction);
                }
                else {
                    return false;
                }
            }
        }
        else {
            Log.d("SpenGLInView", "page drag: add page by button direction = "
                            + ((direction == 0) ? "left" :
                            ((direction == 1) ? "right" : "none"))
                            + ", bigger than screen? " + (mRatioBitmapWidth > mScreenWidth)
            );

            // Direction 2 is rejected when inserting a page. Any other value is still passed on to
            // the animator.
            if (direction != 2) {
                if (mRatioBitmapWidth <= mScreenWidth) {
                    if (direction == 1) {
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
                }
                else {
                    // On the wide-page path, inserting to the right needs no existing next page;
                    // it keeps the old next page as the new next page. Inserting to the left
                    // requires an existing previous page. Without one, nothing happens but true is
                    // still returned.
                    if (direction == 1) {
                        setPageDocDrag(mPageDoc, newPageDoc, mNextPageDoc, true);
                        Log.d("SpenGLInView", "page drag: onRelease & onFinish right");
                        mPageDragListener.onRelease(direction);
                        mPageDragListener.onFinish(direction);
                    }
                    else if (direction == 0 && mPrevPageDoc != null) {
                        setPageDocDrag(mPrevPageDoc, newPageDoc, mPageDoc, true);
                        Log.d("SpenGLInView", "page drag: onRelease & onFinish left");
                        mPageDragListener.onRelease(direction);
                        mPageDragListener.onFinish(direction);
                    }
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean cancelPageDrag() {
        if (mPageDragHandler == null) {
            return false;
        }

        if (mPageDragHandler.isWorking()) {
            Log.d("SpenGLInView", "page drag: cancelPageDrag");
            mPageDragHandler.finish(true);
            return true;
        }

        return false;
    }

    @Override
    public void cancelStrokeFrame() {
        if(mStrokeFrame != null) {
            SpenObjectContainer frameContainer = mStrokeFrame.cancel();
            if(frameContainer != null) {
                // a retaken frame was hidden while retaking, so show it again
                if(frameContainer.getExtraDataInt("STROKE_FRAME") == 2) {
                    frameContainer.setVisibility(true);
                    update();
                }
            }
            mStrokeFrame = null;
        }
    }

    @Override
    public void changeStrokeFrame(SpenObjectContainer frameContainer) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (frameContainer == null) {
            throw new IllegalArgumentException("container is null");
        }
        // change captureContainer/backgroundContainer visibility
        if (frameContainer.getObject(0).isVisible()) {
            frameContainer.getObject(0).setVisibility(false);
            frameContainer.getObject(1).setVisibility(true);
        } else {
            frameContainer.getObject(1).setVisibility(false);
            frameContainer.getObject(0).setVisibility(true);
        }
        update();
    }

    @Override
    public void takeStrokeFrame(Activity activity,
            ViewGroup viewGroup, List<SpenObjectStroke> selectionInfoList,
            SpenStrokeFrameListener strokeFrameListener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || selectionInfoList == null
                || strokeFrameListener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + selectionInfoList + " listener = " + strokeFrameListener);
        }

        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
    	    // When the camera is locked by device policy, the listener receives an empty
    	    // container. When the camera is merely in use, it receives null.
    	    SpenObjectContainer emptyCon = new SpenObjectContainer();
    	    strokeFrameListener.onCanceled(33, emptyCon);
            return;
        }
        if(SpenEngineUtil.isCameraInUse()) {
            strokeFrameListener.onCanceled(33, null);
            return;
        }
        if(mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        Bitmap bgBitmap = null;
        SpenObjectContainer captureContainer = new SpenObjectContainer();
        captureContainer.appendObject(new SpenObjectImage()); // capture bitmap
        // The selected strokes are moved out of the page into the capture container. update() then
        // redraws the page without them before the screen is captured.
        for (SpenObjectStroke objectStroke : selectionInfoList) {
            mPageDoc.removeObject(objectStroke);
            captureContainer.appendObject(objectStroke);
        }

        update(); // Draw without selected stroke.

        SpenObjectContainer backgroundContainer = new SpenObjectContainer();
        backgroundContainer.appendObject(new SpenObjectImage());   // background bitmap
    
        SpenObjectContainer strokeFrameContainer = new SpenObjectContainer();
        strokeFrameContainer.setRotatable(false);
        strokeFrameContainer.setVisibility(false); // set invisible until take function is end.
        strokeFrameContainer.appendObject(captureContainer);
        strokeFrameContainer.appendObject(backgroundContainer);
        strokeFrameContainer.setExtraDataInt("STROKE_FRAME", 1);
        mUpdateStrokeFrameListener = strokeFrameListener;
        // Only the first selected stroke decides whether a background capture is needed. The list
        // must not be empty, or get(0) throws.
        if(selectionInfoList.get(0).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
            try {
                bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (java.lang.OutOfMemoryError e) {
                Log.e("SpenGLInView", "Out of memory error");
                // If the background bitmap cannot be allocated, the method returns after the
                // strokes have already been removed from the page and moved into the capture
                // container.
                return;
            }
            if(bgBitmap != null) {
                // capture the background image for pen stroke(Magic pen).
                Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
            }
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.take(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);
    }

    @Override
    public void retakeStrokeFrame(Activity activity,
            ViewGroup viewGroup, SpenObjectContainer strokeFrameContainer,
            SpenStrokeFrameListener strokeFrameListener) {
        if (mPageDoc == null || !mPageDoc.isValid()) {
            SpenError.ThrowUncheckedException(8, "The vies has not SpenPageDoc instance. please use to call setPageDoc.");
        }
        if (activity == null || viewGroup == null || strokeFrameContainer == null
                || strokeFrameListener == null) {
            throw new IllegalArgumentException("Arguments is null. activity = " + activity + " viewgroup = " + viewGroup + " stroke = " + strokeFrameContainer + " listener = " + strokeFrameListener);
        }

        if(!SpenEngineUtil.checkMDMCameraLock(mContext)) {
            strokeFrameListener.onCanceled(34, strokeFrameContainer);
            return;
        }
        if(SpenEngineUtil.isCameraInUse()) {
            strokeFrameListener.onCanceled(34, strokeFrameContainer);
            return;
        }
        if(mNotePad != null && mNotePad.isEnabled()) {
            return;
        }

        // hide the frame container while retaking
        strokeFrameContainer.setVisibility(false);
        update();

        if(mControl != null) {
            // disable all touch event
            mControl.setTouchEnabled(false);
        }

        Bitmap bgBitmap = null;
        // Object 0 of a frame container is the stroke container. Only its first object of type 1
        // is checked for the magic pen, and the loop breaks after it.
        SpenObjectContainer strokeContainer = (SpenObjectContainer) strokeFrameContainer.getObject(0);
        for(SpenObjectBase spenObjectStroke: strokeContainer.getObjectList()) {
            if(spenObjectStroke.getType() == 1) {
                if(((SpenObjectStroke)spenObjectStroke).getPenName().equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                    try {
                        bgBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    } catch (java.lang.OutOfMemoryError e) {
                        Log.e("SpenGLInView", "Out of memory error");
                        // This early return leaves touch disabled and the frame hidden, because
                        // the re-enable step is only scheduled further down.
                        return;
                    }
                    if(bgBitmap != null) {
                        Native_getBackgroundBitmap(nativeCanvas, bgBitmap);
                    }
                }
                break;
            }
        }

        if(mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        mStrokeFrame = new SpenStrokeFrame();
        mStrokeFrame.retake(activity, captureCurrentView(true), bgBitmap, mPageDoc.getWidth(), mPageDoc.getHeight(), mStrokeFrameType, strokeFrameContainer, mThisStrokeFrameListener, getPan(), getZoomRatio(), getFrameStartPosition(), viewGroup);

        // Touch is turned back on 30 ms later, on the handler of the calling thread, so the touch
        // that started the retake is not handled by the control.
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                // enable all touch event
                if(mControl != null) {
                    mControl.setTouchEnabled(true);
                }
            }
        }, 30);
    }
}
