package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private long nativeCanvas = 0;

    private boolean mIsEraserDrawing;
    /**
     * the bitmap width of screen view
     */
    private int mBitmapWidth = 0;
    /**
     * the bitmap height of screen view
     */
    private int mBitmapHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private SpenPageDoc mPageDoc = null;
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    /**
     * View of screen
     */
    private View mView;
    private ViewGroup mParentLayout;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenControlBase mControl;
    private SpenNotePad mNotePad;
    private SpenHapticSound mSpenHapticSound;
    private SpenStrokeFrame mStrokeFrame;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenHoverListener mHoverListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenLongPressListener mLongPressListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomListener mZoomListener = null;
    private boolean mDottedLineEnable;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    private boolean mIsTemporaryStroking;
    // resource for smart scaling
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    // resource for scroll-bar
    private SpenScrollBar mScroll = null;
    private boolean mIsToolTip = false;
    private boolean mIsStrokeDrawing;
    private boolean mDisableDoubleTapTextSelection;
    private boolean mIsControlSelect;

    @Override
    public void setSmartScaleEnabled(boolean enable, Rect region, int effectFrame,
                                     int zoomOutResponseTime, float zoomRatio) {
        if (nativeCanvas == 0) {
            return;
        }
        if (region == null) {
            SpenError.ThrowUncheckedException(7,
                    " region instance must not be null");
        }
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableSmartScale(enable, region, effectFrame,
                    zoomOutResponseTime, zoomRatio);
        }
        return;
    }

    @Override
    public boolean isSmartScaleEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isSmartScaleEnabled() : false;
    }

    @Override
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect leftScrollRegion,
                                                Rect rightScrollRegion, int responseTime, int velocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableHorizontalSmartScroll(enable, leftScrollRegion,
                    rightScrollRegion, responseTime, velocity);
        }
        return;
    }

    @Override
    public boolean isHorizontalSmartScrollEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isHorizontalSmartScrollEnabled() : false;
    }

    @Override
    public void setVerticalSmartScrollEnabled(boolean enable, Rect topScrollRegion,
                                              Rect bottomScrollRegion, int responseTime, int velocity) {
        if (nativeCanvas != 0 && mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.enableVerticalSmartScroll(enable, topScrollRegion,
                    bottomScrollRegion, responseTime, velocity);
        }
        return;
    }

    @Override
    public boolean isVerticalSmartScrollEnabled() {
        return nativeCanvas != 0 && mSmartScaleGestureDetector != null
                ? mSmartScaleGestureDetector.isVerticalSmartScrollEnabled() : false;
    }

    private boolean mIsHyperText;

    @Override
    public void setHyperTextViewEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        mIsHyperText = enable;
        Native_setHyperTextViewEnabled(nativeCanvas, mIsHyperText);
        return;
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        return mIsHyperText;
    }

    @Override
    public void setToolTipEnabled(boolean enable) {
        Log.d("SpenGLInView", "setToolTipEnabled=" + enable);
        mIsToolTip = enable;
        if (mNotePad != null) {
            mNotePad.setToolTipEnabled(enable);
        }
        return;
    }

    @Override
    public boolean isToolTipEnabled() {
        return mIsToolTip;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    /**
     *  Interface to set ViewGroup using SpenGLView.
     * @param view The view to be set.
     * @see SpenGLInView#mParentLayout
     */
    @Override
    public void setParent(ViewGroup view) {
        if (mScroll != null && mScroll.getParent() == null && view != null) {
            view.addView(mScroll);
        }
        mParentLayout = view;
    }

    @Override
    public void setControl(SpenControlBase control) {
        if (nativeCanvas == 0) {
            return;
        }

        if (control == null) {
            SpenError.ThrowUncheckedException(7,
                    " control instance must not be null");
        }

        if (mControl != null) {
            mControl.close();
            mControl = null;
        }

        Log.d("SpenGLInView", "setControl");

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsControlSelect = true;
        mControl = control;
        mControl.setListener(new BaseControlListener());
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
        return;
    }

    @Override
    public SpenControlBase getControl() {
        return (nativeCanvas == 0) ? null : mControl;
    }

    @Override
    public synchronized void closeControl() {
        if (nativeCanvas == 0) {
            return;
        }
        if (mControl == null) {
            return;
        }
        try {
            mControl.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void startReplay() {
        closeControl();

        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_startReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void stopReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_stopReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void pauseReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_pauseReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void resumeReplay() {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_resumeReplay(nativeCanvas)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public int getReplayState() {
        return (nativeCanvas == 0) ? 0 : Native_getReplayState(nativeCanvas);
    }

    @Override
    public void setReplaySpeed(int interval) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplaySpeed(nativeCanvas, interval)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void setReplayPosition(int position) {
        if (nativeCanvas == 0) {
            return;
        }
        if (!Native_setReplayPosition(nativeCanvas, position)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        return;
    }

    @Override
    public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
        if (nativeCanvas == 0) {
            return;
        }
        Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
        mDottedLineEnable = enable;
        return;
    }

    @Override
    public boolean isDottedLineEnabled() {
        return (nativeCanvas == 0) ? false : mDottedLineEnable;
    }

    @Override
    public void setHighlight(ArrayList<SpenHighlightInfo> highlightInfo) {
        if (nativeCanvas == 0) {
            return;
        }

        clearHighlight();
        mHighlightInfoList = highlightInfo;
        if (mHighlightInfoList != null) {
            for (int i = 0, l = mHighlightInfoList.size(); i < l; i++) {
                SpenHighlightInfo info = mHighlightInfoList.get(i);
                Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
            }
        }
        return;
    }

    @Override
    public void clearHighlight() {
        if (nativeCanvas == 0) {
            return;
        }
        if (mHighlightInfoList != null) {
            mHighlightInfoList = null;
            Native_clearHighLight(nativeCanvas);
        }
        return;
    }

    @Override
    public void startTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mNotePad != null && mNotePad.isEnabled()) {
            stopZoomPad();
        }

        mIsTemporaryStroking = true;
        Native_startTemporaryStroke(nativeCanvas);
        return;
    }

    @Override
    public void stopTemporaryStroke() {
        if (nativeCanvas == 0) {
            return;
        }

        mIsTemporaryStroking = false;
        Native_stopTemporaryStroke(nativeCanvas);
        updateNotepad();
        return;
    }

    @Override
    public ArrayList<SpenObjectStroke> getTemporaryStroke() {
        ArrayList< SpenObjectStroke > list = null;
        if (nativeCanvas == 0) {
            return list;
        }

        list = new ArrayList< SpenObjectStroke >();
        Native_getTemporaryStroke(nativeCanvas, list);
        return list;
    }

    @Override
    public void setScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableScroll(enable);
        }
        return;
    }

    @Override
    public boolean isScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isScroll();
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableHorizontalScroll(enable);
        }
        return;
    }

    @Override
    public boolean isHorizontalScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isHorizontalScroll();
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return;
        }
        if (mScroll != null) {
            mScroll.enableVerticalScroll(enable);
        }
        return;
    }

    @Override
    public boolean isVerticalScrollBarEnabled() {
        return nativeCanvas == 0 ? false
                : (mScroll == null) ? false : mScroll.isVerticalScroll();
    }

    @Override
    public boolean isEditableTextBox() {
        return mControl != null && mControl instanceof SpenTextBoxInterface
                && ((SpenTextBoxInterface) mControl).isEditable();
    }

    @Override
    public RectF getZoomPadBoxRect() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }
        return mNotePad.getStrokeBoxRectF();
    }

    @Override
    public RectF getZoomPadRect() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return null;
        }

        Log.d("ZoomPad",
                "getZoomPadRect [" + mNotePad.getPadRectF().left + ", " + mNotePad.getPadRectF().top + "]");

        return mNotePad.getPadRectF();
    }

    @Override
    public boolean isZoomPadDrawing() {
        return nativeCanvas == 0 ? false
                : (mNotePad == null) ? false : mNotePad.isStroking();
    }

    @Override
    public void setZoomPadBoxHeight(float height) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxHeight [" + height + "]");

        mNotePad.setBoxHeight(height);
    }

    @Override
    public float getZoomPadBoxHeight() {
        return nativeCanvas == 0 ? 0
                : (mNotePad == null) ? 0 : mNotePad.getBoxHeight();
    }

    @Override
    public void setZoomPadBoxPosition(PointF point) {
        if (nativeCanvas == 0 || point == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadBoxPosition [" + point.x + ", " + point.y + "]");

        mNotePad.setBoxPosition(point.x, point.y);
    }

    @Override
    public PointF getZoomPadBoxPosition() {
        PointF point = null;
        if (nativeCanvas == 0 || mNotePad == null) {
            return point;
        }

        point = new PointF(0, 0);
        point.x = mNotePad.getStrokeBoxRectF().left;
        point.y = mNotePad.getStrokeBoxRectF().top;

        Log.d("ZoomPad", "getZoomPadBoxPosition [" + point.x + ", " + point.y + "]");

        return point;
    }

    @Override
    public void setZoomPadPosition(PointF point) {
        if (nativeCanvas == 0 || point == null || mNotePad == null) {
            return;
        }

        Log.d("ZoomPad", "setZoomPadPosition [" + point.x + ", " + point.y + "]");

        mNotePad.setPadPosition(point.x, point.y);
    }

    @Override
    public PointF getZoomPadPosition() {
        PointF point = null;
        if (nativeCanvas == 0 || mNotePad == null) {
            return point;
        }

        point = new PointF(0, 0);
        point.x = mNotePad.getPadRectF().left;
        point.y = mNotePad.getPadRectF().top;

        Log.d("ZoomPad", "getZoomPadPosition [" + point.x + ", " + point.y + "]");

        return point;
    }

    private void resetEraserInfo() {
        if (mIsEraserDrawing == true) {
            mIsEraserDrawing = false;
        }
    }

    @Override
    public void startZoomPad() {
        Log.d("SpenGLInView", "startZoomPad() called");

        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        if (mParentLayout == null || mPageDoc == null) {
            return;
        }

        if (mNotePad.isEnabled() == true) {
            return;
        }

        closeControl();

        if (mStrokeFrame != null) {
            return;
        }

        resetEraserInfo();

        if (mIsTemporaryStroking == true) {
            stopTemporaryStroke();
        }

        cancelStroke();

        // start notepad.(draw image)
        mParentLayout.addView(mNotePad);

        // before starting notepad, get this information from native.
        Bitmap backgroundBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        Native_getBackgroundBitmap(nativeCanvas, backgroundBitmap);

        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap mBitmap : mZoomPadLayer) {
                if (mBitmap != null && false == mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }

        for (int i = 0; i < mPageDoc.getLayerCount(); i++) {
            Bitmap layerBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
                    Bitmap.Config.ARGB_8888);
            mZoomPadLayer.add(layerBitmap);
        }

        drawPartOfNativeLayer(mZoomPadLayer.get(0),
                new RectF(0, 0, mBitmapWidth, mBitmapHeight));

        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setLayer(mZoomPadLayer);
        mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

        // draw background image.
        mNotePad.setReference(backgroundBitmap);

        // notepad started. change inking state.
        Native_setNotePadState(nativeCanvas, true);
        return;
    }

    @Override
    public void stopZoomPad() {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.stop();
        if (!mZoomPadLayer.isEmpty()) {
            for (Bitmap mBitmap : mZoomPadLayer) {
                if (mBitmap != null && false == mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            mZoomPadLayer.clear();
        }
        return;
    }

    @Override
    public boolean isZoomPadEnabled() {
        return nativeCanvas == 0 ? false
                : (mNotePad == null) ? false : mNotePad.isEnabled();
    }


    @Override
    public void setZoomPadBoxHeightEnabled(boolean enable) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }
        mNotePad.setBoxHeightEnabled(enable);
        return;
    }

    @Override
    public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
        if (nativeCanvas == 0 || mNotePad == null) {
            return;
        }

        mNotePad.setButtonEnabled(left, right, enter, up, down);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> list) {
        return drawObjectList(list, Color.TRANSPARENT);
    }

    @Override
    public Bitmap drawObjectList(ArrayList<SpenObjectBase> list, int backgroundColor) {
        Bitmap bitmap = null;

        if (list == null || list.size() == 0) {
            return bitmap;
        }

        RectF rect = new RectF();
        for (SpenObjectBase object : list) {
            RectF objectRect = object.getDrawnRect();
            SpenEngineUtil.joinRect(rect, objectRect);
        }

        try {
            Bitmap temp = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            if (Native_drawObjectList(nativeCanvas, temp, list, list.size())) {
                if (backgroundColor != Color.TRANSPARENT) {
                    bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(backgroundColor);
                    canvas.drawBitmap(temp, 0, 0, new Paint());
                    temp.recycle();
                } else {
                    bitmap = temp;
                }
            }
        } catch (Exception e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2);
        }

        return bitmap;
    }

    @Override
    public void cancelStroke() {
        if (nativeCanvas == 0) {
            return;
        }
        mIsStrokeDrawing = false;
        if (mSpenHapticSound != null) {
            mSpenHapticSound.cancelStroke();
        }
        Native_cancelStroke(nativeCanvas);
        return;
    }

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
        return;
    }

    @Override
    public void setLongPressListener(SpenLongPressListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLongPressListener = listener;
        return;
    }

    @Override
    public void setReplayListener(SpenReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mReplayListener = listener;
        return;
    }

    @Override
    public void setReplayListener(SpenLayeredReplayListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mLayeredReplayListener = listener;
        return;
    }

    @Override
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mColorPickerListener = listener;
        return;
    }

    @Override
    public void setZoomListener(SpenZoomListener listener) {
        if (nativeCanvas == 0) {
            return;
        }
        mZoomListener = listener;
        return;
    }

    @Override
    public void setPageEffectListener(SpenPageEffectListener listener) {
        mPageEffectListener = listener;
    }
}
