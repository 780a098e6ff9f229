package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.recognition.SPenRecognitionWorker;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

/**
 * View-side controller that forwards canvas operations to a native canvas addressed by
 * nativeCanvas. Almost every public method is a no-op while nativeCanvas is 0, so calls made
 * before the native canvas exists, or after it is gone, are ignored rather than failing.
 */
class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

    private ViewGroup mParentLayout;
    private Context mContext = null;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private SpenPageDoc mPageDoc = null;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private boolean mIsTemporaryStroking;
    private SpenControlListener mControlListener = null;
    private SpenEraserChangeListener mEraserChangeListener = null;
    private SpenRemoverChangeListener mRemoverChangeListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenFlickListener mFlickListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenHyperTextListener mHyperTextListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenPenChangeListener mPenChangeListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenPenDetachmentListener mPenDetachmentListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenSelectionChangeListener mSelectionChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenPageDragListener mPageDragListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenActionLinkListener mActionLinkListener = null;
    private ArrayList<Bitmap> mZoomPadLayer = null;

    /**
     * Forwards pen insert and detach broadcasts to mPenDetachmentListener. The "penInsert" extra
     * defaults to false when it is absent, so an intent without it is reported as a detach.
     */
    private class DetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPenInsert = intent.getBooleanExtra("penInsert", false);
            Log.d("SpenInfinityInView", "intent=" + intent.getAction() + " penInsert=" + isPenInsert);

            // The listener can be set back to null after the receiver is registered, so it is
            // checked on every broadcast.
            if (mPenDetachmentListener != null) {
                mPenDetachmentListener.onDetached(isPenInsert);
            }
        }
    }
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private DetachReceiver mDetachReceiver = null;
    private SpenNotePad mNotePad;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private boolean mDottedLineEnable;
    private SpenScrollBar mScroll = null;
    private SpenControlBase mControl;
    private SpenStrokeFrame mStrokeFrame;
    private boolean mDoubleTapZoomable;
    private SpenHapticSound mSpenHapticSound;
    private SpenToolTip mToolTip = null;
    /**
     * Handle to the native canvas; 0 means there is no native canvas. Every Native_ call takes
     * this handle, which is why each path checks it first.
     */
    private long nativeCanvas;

    @Override
    public void resumeReplay() {
        // Native calls that report failure by returning false are turned into unchecked exceptions
        // carrying the last error from SpenError.
        if (nativeCanvas != 0) {
            if (!Native_resumeReplay(nativeCanvas)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public int getReplayState() {
        // With no native canvas this reports 0 rather than asking the native side.
        int ret = 0;
        if (nativeCanvas != 0) {
            ret = Native_getReplayState(nativeCanvas);
        }
        return ret;
    }

    @Override
    public void setReplaySpeed(int speed) {
        if (nativeCanvas != 0) {
            if (!Native_setReplaySpeed(nativeCanvas, speed)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas != 0) {
            if (!Native_setReplayPosition(nativeCanvas, position)) {
                SpenError.ThrowUncheckedException(SpenError.getError());
            }
        }
    }

    @Override
    public void setDottedLineEnabled(boolean enable, int interval, int color, int thickness, float[] pathIntervals,
                                     float phase) {
        // pathIntervals is dereferenced for its length, so passing null throws even when enable is
        // false. The local flag is updated only after the native call, and only while a canvas
        // exists.
        if (nativeCanvas != 0) {
            Native_setDottedLineEnabled(nativeCanvas, enable, interval, color, thickness, pathIntervals, pathIntervals
                    .length, phase);
            mDottedLineEnable = enable;
        }
    }

    @Override
    public boolean isDottedLineEnabled() {
        // Reports false once the native canvas is gone, even if the last call enabled dotted
        // lines.
        return nativeCanvas != 0 && mDottedLineEnable;
    }

    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> infoList) {
        if (nativeCanvas == 0) {
            return;
        }
        // Existing native highlights are cleared first, so each call replaces the earlier set
        // rather than adding to it. A null list leaves the canvas with no highlight.
        clearHighlight();
        // The caller's list is kept by reference. Later changes to it are not pushed to the native
        // side, but they affect what clearHighlight sees.
        mHighlightInfoList = infoList;
        if (mHighlightInfoList != null) {
            final int SIZE = mHighlightInfoList.size();
            for (int i = 0; i < SIZE; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
    }

    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        // The native clear runs only when a list is held, so a second call is a no-op.
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
    }

    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas != 0) {
            // Temporary strokes and the zoom pad do not run together; starting a temporary stroke
            // closes an open pad first.
            if (mNotePad != null && mNotePad.isEnabled() == true) {
                stopZoomPad();
            }
            mIsTemporaryStroking = true;
            Native_startTemporaryStroke(nativeCanvas);
        }
    }

    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas != 0) {
            mIsTemporaryStroking = false;
            Native_stopTemporaryStroke(nativeCanvas);
            // The notepad is refreshed after the temporary stroke ends, so it reflects the canvas
            // as it stands afterwards.
            updateNotepad();
        }
    }

    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        // Returns null with no native canvas, and otherwise a new list that the native side fills,
        // which may be empty.
        ArrayList<SpenObjectStroke> strokeList = null;
        if (nativeCanvas != 0) {
            strokeList = new ArrayList<SpenObjectStroke>();
            Native_getTemporaryStroke(nativeCanvas, strokeList);
        }
        return strokeList;
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableScroll(enable);
            }
        }
    }

    @Override
    public boolean isScrollBarEnabled() {
        boolean ret = false;

        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isScroll();
            }
        }

        return ret;
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableHorizontalScroll(enable);
            }
        }
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        boolean ret = false;
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isHorizontalScroll();
            }
        }
        return ret;
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                mScroll.enableVerticalScroll(enable);
            }
        }
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        boolean ret = false;
        if (nativeCanvas != 0) {
            if (mScroll != null) {
                ret = mScroll.isVerticalScroll();
            }
        }
        return ret;
    }

    @Override
    public boolean isEditableTextBox() {
        boolean isEdit = false;
        // Only a control implementing SpenTextBoxInterface can be an editable text box; any other
        // control, or none at all, gives false.
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            SpenTextBoxInterface textBox = (SpenTextBoxInterface) mControl;
            isEdit = textBox.isEditable();
        }
        return isEdit;
    }

    @Override
    public RectF getZoomPadBoxRect() {
        if(nativeCanvas != 0 && mNotePad != null){
            return mNotePad.getStrokeBoxRectF();
        }
        return null;
    }

    @Override
    public RectF getZoomPadRect() {

        if(nativeCanvas != 0 && mNotePad != null){
            Log.d("ZoomPad", "getZoomPadRect ["
                    + mNotePad.getPadRectF().left + ", "
                    + mNotePad.getPadRectF().top +"]");
            return mNotePad.getPadRectF();
        }
        return null;
    }

    @Override
    public boolean isZoomPadDrawing() {
        if(nativeCanvas != 0 && mNotePad != null){
            return mNotePad.isStroking();
        }
        return false;
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if(nativeCanvas != 0 && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadBoxHeight ["
                    + height +"]");
            mNotePad.setBoxHeight(height);
        }
    }

    @Override
    public float getZoomPadBoxHeight() {
        if(nativeCanvas != 0 && mNotePad != null){
            return mNotePad.getBoxHeight();
        }
        return 0;
    }

    @Override
    public void setZoomPadBoxPosition(PointF position) {
        if(nativeCanvas != 0 && position != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadBoxPosition ["
                    + position.x + ", "
                    + position.y +"]");
            mNotePad.setBoxPosition(position.x, position.y);
        }
    }

    @Override
    public PointF getZoomPadBoxPosition() {
        if(nativeCanvas != 0 && mNotePad != null){
            // Position of the stroke box, taken from the top-left corner of its rectangle; its
            // height is set separately through setZoomPadBoxHeight.
            PointF point = new PointF(0,0);
            point.x = mNotePad.getStrokeBoxRectF().left;
            point.y = mNotePad.getStrokeBoxRectF().top;
            Log.d("ZoomPad", "getZoomPadBoxPosition ["
                    + point.x + ", "
                    + point.y +"]");
            return point;
        }
        return null;
    }

    @Override
    public void setZoomPadPosition(PointF position) {
        if(nativeCanvas != 0 && position != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadPosition ["
                    + position.x + ", "
                    + position.y +"]");
            mNotePad.setPadPosition(position.x, position.y);
        }
    }

    @Override
    public PointF getZoomPadPosition() {
        if(nativeCanvas != 0 && mNotePad != null){
            // Position of the whole pad, taken from the top-left corner of its rectangle, as
            // opposed to the stroke box inside it.
            PointF point = new PointF(0,0);
            point.x = mNotePad.getPadRectF().left;
            point.y = mNotePad.getPadRectF().top;
            Log.d("ZoomPad", "getZoomPadPosition ["
                    + point.x + ", "
                    + point.y +"]");
            return point;
        }
        return null;
    }

    /**
     * Clears only the eraser-in-progress flag before the zoom pad opens.
     */
    private void resetEraserInfo(){
        if(mIsEraserDrawing == true){
            mIsEraserDrawing = false;
        }
    }

    @Override
    public void startZoomPad() {

        Log.d("SpenInfinityInView", "startZoomPad() called");
        // Starting is skipped while the pad is already enabled, so repeated calls do not add the
        // pad view a second time.
        if (nativeCanvas != 0 && mNotePad != null && mParentLayout != null
                 && mPageDoc != null && mNotePad.isEnabled() != true) {

            // Any open control is closed before the check below, so the pad only starts when no
            // stroke frame is active.
            closeControl();
            if (mStrokeFrame == null) {
                resetEraserInfo();

                // Pending temporary strokes and any stroke in progress are ended before the pad
                // takes input, so a half-drawn stroke does not carry into the pad.
                if (mIsTemporaryStroking) {
                    stopTemporaryStroke();
                }
                cancelStroke();

                // The pad view is attached to the parent layout before it is started against that
                // layout below.
                mParentLayout.addView(mNotePad);

                int layerCount = mPageDoc.getLayerCount();
                // The reference bitmap covers the full canvas size and is filled with the native
                // background. The pad holds it afterwards through setReference.
                Bitmap bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                Native_getBackgroundBitmap(nativeCanvas, bmp);

                // Bitmaps left from an earlier session are recycled before the list is rebuilt, so
                // pixel memory is not kept twice. A null or already recycled entry is skipped.
                if (!mZoomPadLayer.isEmpty()) {
                    for (Bitmap bitmap : mZoomPadLayer) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    mZoomPadLayer.clear();
                }
                // One full-size ARGB_8888 bitmap is made per page layer. For example, a 1080x1920
                // canvas with 2 layers costs about 2 x 8.3 MB, plus the same again for the
                // reference bitmap.
                for (int i = 0; i < layerCount; i++) {
                    Bitmap layerBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
                    mZoomPadLayer.add(layerBitmap);
                }

                // Only layer 0 is filled from the native canvas here. get(0) assumes the page has
                // at least one layer and throws if layerCount is 0.
                drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));

                // Screen offset, pan, zoom and layers are all handed over before start, so the pad
                // opens with the canvas's current view.
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setLayer(mZoomPadLayer);
                mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

                mNotePad.setReference(bmp);
                // The native side is told about the pad last, after the pad is fully set up.
                Native_setNotePadState(nativeCanvas, true);
            }
        }
    }

    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }
        // The pad is stopped before its layer bitmaps are recycled, so it no longer draws from
        // freed bitmaps.
        mNotePad.stop();

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap bitmap : mZoomPadLayer) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
    }

    @Override
    public boolean isZoomPadEnabled() {
        boolean res = false;

        if (nativeCanvas != 0 && mNotePad != null) {
            res = mNotePad.isEnabled();
        }

        return res;
    }

    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setBoxHeightEnabled(enable);
        }
    }

    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas != 0 && mNotePad != null) {
            mNotePad.setButtonEnabled(left, right, enter, up, down);
        }
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
        return drawObjectList(objectList, 0);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor) {
        Bitmap bitmap = null;
        // Returns null for a null or empty list. The bitmap size is the union of every object's
        // drawn rect, truncated to whole pixels.
        if (objectList == null) {
            return null;
        }
        final int size = objectList.size();
        if (size == 0) {
            return null;
        }
        RectF rect = new RectF();
        for (SpenObjectBase object : objectList) {
            RectF r = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, r);
        }
        try {
            // A union narrower or shorter than 1 pixel makes createBitmap throw. The catch turns
            // that, or any other exception in this block, into an unchecked SpenError with code 2.
            Bitmap bit = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            // If the native draw returns false, null is returned, and the bitmap created here is
            // neither recycled nor returned.
            if ((Native_drawObjectList(nativeCanvas, bit, objectList, size)) == true) {

                // A non-transparent background is painted first and the objects are drawn over it,
                // after which the intermediate bitmap is recycled. With Color.TRANSPARENT the
                // native result is returned as it is.
                if (backgroundColor != Color.TRANSPARENT) {
                    bitmap = Bitmap
                            .createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(bit, 0, 0, new Paint());
                    bit.recycle();
                } else {
                    bitmap = bit;
                }
            }
        } catch (Exception e) {
            Log.e("SpenInfinityInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }
        return bitmap;
    }

    @Override
    public void cancelStroke() {
        Log.d("SpenInfinityInView", "cancelStroke");
        if (nativeCanvas != 0) {
            // The stroke flag is cleared and haptic feedback cancelled before the native cancel,
            // so Java-side state never shows a stroke still drawing.
            mIsStrokeDrawing = false;

            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
            Native_cancelStroke(nativeCanvas);
        }
    }

    /**
     * Listener setters ignore calls while there is no native canvas, so a listener set too early
     * is dropped rather than kept.
     */
    @Override
    public void setPreTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPreTouchListener = listener;
    }

    @Override
    public void setTouchListener(SpenTouchListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mTouchListener = listener;
    }

    @Override
    public void setHoverListener(SpenHoverListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHoverListener = listener;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        // Unlike the other setters, this one stores the listener even when there is no native
        // canvas.
        mPageEffectListener = listener;
    }

    @Override
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenDetachmentListener = listener;
        // The receiver is registered at most once, and only for a non-null listener with a
        // context. Clearing the listener leaves the receiver registered.
        if (mPenDetachmentListener != null && mContext != null && mDetachReceiver == null) {
            final IntentFilter theFilter = new IntentFilter("com.samsung.pen.INSERT");
            theFilter.addAction("com.samsung.pen.INSERT");
            mDetachReceiver = new DetachReceiver();
            mContext.registerReceiver(mDetachReceiver, theFilter);
        }
    }

    @Override
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mPenChangeListener = listener;
    }

    @Override
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (nativeCanvas != 0) {
            mEraserChangeListener = listener;
        }
    }

    @Override
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (nativeCanvas != 0) {
            mRemoverChangeListener = listener;
        }
    }

    @Override
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (nativeCanvas != 0) {
            mTextChangeListener = listener;
        }
    }

    @Override
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (nativeCanvas != 0) {
            mTextScrollListener = listener;
        }
    }

    @Override
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (nativeCanvas != 0) {
            mSelectionChangeListener = listener;
        }
    }

    @Override
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (nativeCanvas != 0) {
            mShapeChangeListener = listener;
        }
    }

    @Override
    public void setControlListener(SpenControlListener listener) {
        if (nativeCanvas != 0) {
            mControlListener = listener;
        }
    }

    @Override
    public void setFlickListener(SpenFlickListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mFlickListener = listener;
    }

    @Override
    public void setPreDrawListener(SpenDrawListener listener) {
        if (nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "Register setPreDrawListener");
            mPreDrawListener = listener;
        }
    }

    @Override
    public void setPostDrawListener(SpenDrawListener listener) {

        if (nativeCanvas != 0) {
            Log.d("SpenInfinityInView", "Register setPostDrawListener");
            mPostDrawListener = listener;
        }
    }

    @Override
    public boolean isActionLinkEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }
        return Native_isActionLinkEnabled(nativeCanvas);
    }

    @Override
    public boolean setActionLinkEnabled(boolean enable) {
        boolean ret = false;
        if (nativeCanvas != 0) {
            // For actionlink
            SPenRecognitionWorker.initializeSelf(mContext);
            ret = Native_setActionLink(nativeCanvas, enable);
        }
        return ret;
    }

    @Override
    public void setActionLinkListener(SpenActionLinkListener listener) {
        if (nativeCanvas != 0) {
            mActionLinkListener = listener;
        }
    }

    @Override
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mHyperTextListener = listener;
    }

    @Override
    public void setZoomPadListener(SpenZoomPadListener listener) {
        if (nativeCanvas != 0) {
            mZoomPadListener = listener;
        }
    }

    @Override
    public void setPageDragListener(SpenPageDragListener listener) {
        if (nativeCanvas != 0) {
            mPageDragListener = listener;
        }
    }

    @Override
    public void setImageAnimationListener(SpenImageAnimationListener listener) {
        if (nativeCanvas != 0) {
            mImageAnimationListener = listener;
        }
    }

    @Override
    public void setZoomAnimationListener(SpenZoomAnimationListener listener){
        if(nativeCanvas != 0){
            mZoomAnimationListener = listener;
        }
    }

    @Override
    public void setDoubleTapZoomable(boolean enable) {
        if (nativeCanvas != 0) {
            mDoubleTapZoomable = enable;
        }
    }

    @Override
    public void setPenTooltipImage(String moduleName, Drawable image) {
        // Works without a native canvas; the only requirement is that a tooltip exists.
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(moduleName, image);
        }
    }
}
