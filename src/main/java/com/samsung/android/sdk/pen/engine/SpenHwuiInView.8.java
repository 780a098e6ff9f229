package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

	private long nativeCanvas;
	private Context mContext = null;
	private SpenControlBase mControl;

	private boolean mDottedLineEnable;

	private SpenPageDoc mPageDoc = null;
	private SpenNotePad mNotePad;
	private ArrayList<Bitmap> mZoomPadLayer = null;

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
	private SpenSelectionChangeListener mSelectionChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;
	private SpenTouchListener mTouchListener = null;
	private SpenTouchListener mPreTouchListener = null;
	private SpenZoomListener mZoomListener = null;
	private SpenZoomPadListener mZoomPadListener = null;
	private SpenPageDragListener mPageDragListener = null;
	private SpenImageAnimationListener mImageAnimationListener = null;
	private SpenZoomAnimationListener mZoomAnimationListener = null;

	private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
	private DetachReceiver mDetachReceiver = null;

	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private int mRtoBmpItstScrWidth = 0;
	private int mRtoBmpItstScrHeight = 0;

	private SpenScrollBar mScroll = null;
    private SpenToolTip mToolTip = null;
    private boolean mDoubleTapZoomable;

	private float mDeltaX;
	private float mDeltaY;
	private float mRatio;
	private float mMaxDeltaX;
	private float mMaxDeltaY;
	private ViewGroup mParentLayout;
	private SpenStrokeFrame mStrokeFrame;
    private SpenHapticSound mSpenHapticSound;
    private boolean mIsStrokeDrawing;
    private boolean mIsTemporaryStroking;


    private boolean mIsEraserDrawing;

	// Forwards pen insert/remove broadcasts to the pen detachment listener.
	private class DetachReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean penInsert = intent.getBooleanExtra("penInsert", false);
			Log.d("SpenHwuiInView", "intent=" + intent.getAction() + " penInsert=" + penInsert);
			if(mPenDetachmentListener != null) {
				mPenDetachmentListener.onDetached(penInsert);
			}
		}
	}

	/**
	 * A failed native call is raised as an unchecked SpenError.
	 */
	@Override
	public void setReplayPosition(int position) {
		if (nativeCanvas != 0) {
			if (!Native_setReplayPosition(nativeCanvas, position)) {
				SpenError.ThrowUncheckedException(SpenError.getError());
			}
		}
	}

	/**
	 * pathIntervals must not be null, since its length is passed to the native call. The flag is
	 * stored only when a canvas exists.
	 */
	@Override
	public void setDottedLineEnabled(boolean enable, int intervalHeight, int color, int thickness, float[] pathIntervals, float phase) {
		if (nativeCanvas != 0) {
			Native_setDottedLineEnabled(nativeCanvas, enable, intervalHeight, color, thickness, pathIntervals, pathIntervals.length, phase);
			mDottedLineEnable = enable;
		}
	}

	/**
	 * Reports false once the native canvas is gone, whatever was last set.
	 */
	@Override
	public boolean isDottedLineEnabled() {
		return nativeCanvas != 0 && mDottedLineEnable;
	}

	@Override
	public void setHighlight(ArrayList<SpenHighlightInfo> list) {
		if (nativeCanvas != 0) {
			clearHighlight();
			mHighlightInfoList = list;

			if (mHighlightInfoList != null) {
				int count = mHighlightInfoList.size();
				for (int i = 0; i < count; ++i) {
					SpenHighlightInfo info = mHighlightInfoList.get(i);
					Native_setHighLight(nativeCanvas, info.rect, info.size, info.color);
				}
			}
		}
	}

	/**
	 * The native clear runs only when a list is stored, so a second call does nothing.
	 */
	@Override
	public void clearHighlight() {
		if (nativeCanvas != 0) {
			if (mHighlightInfoList != null) {
				mHighlightInfoList = null;
				Native_clearHighLight(nativeCanvas);
			}
		}
	}

	/**
	 * Entering temporary stroke mode closes an open zoom pad.
	 */
	@Override
	public void startTemporaryStroke() {
		if (nativeCanvas != 0) {
			if (mNotePad != null && mNotePad.isEnabled()) {
				stopZoomPad();
			}
			mIsTemporaryStroking = true;
			Native_startTemporaryStroke(nativeCanvas);
		}
	}

	/**
	 * The notepad is refreshed after the native stop, so it shows the strokes just finished.
	 */
	@Override
	public void stopTemporaryStroke() {
		if (nativeCanvas != 0) {
			mIsTemporaryStroking = false;
			Native_stopTemporaryStroke(nativeCanvas);
			updateNotepad();
		}
	}

	/**
	 * Returns null when there is no canvas, and otherwise a list filled by the native side, which
	 * may be empty.
	 */
	@Override
	public ArrayList<SpenObjectStroke> getTemporaryStroke() {
		ArrayList<SpenObjectStroke> list = null;
		if (nativeCanvas != 0) {
			list = new ArrayList<SpenObjectStroke>();
			Native_getTemporaryStroke(nativeCanvas, list);
		}
		return list;
	}

	@Override
	public void setScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableScroll(enable);
			}
		}
	}

	@Override
	public boolean isScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isScroll();
		}
		return false;
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableHorizontalScroll(enable);
			}
		}
	}

	@Override
	public boolean isHorizontalScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isHorizontalScroll();
		}
		return false;
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enable) {
		if (nativeCanvas != 0) {
			if(mScroll != null) {
				mScroll.enableVerticalScroll(enable);
			}
		}
	}

	@Override
	public boolean isVerticalScrollBarEnabled() {
		if (nativeCanvas != 0 && mScroll != null) {
				return mScroll.isVerticalScroll();
		}
		return false;
	}

    @Override
    public boolean isEditableTextBox() {
        if (mControl != null && mControl instanceof SpenTextBoxInterface) {
            return ((SpenTextBoxInterface)mControl).isEditable();
        }
        return false;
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
            Log.d("ZoomPad", "getZoomPadRect ["+mNotePad.getPadRectF().left+", "+mNotePad.getPadRectF().top+"]");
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
		    Log.d("ZoomPad", "setZoomPadBoxHeight ["+height+"]");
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
	public void setZoomPadBoxPosition(PointF pos) {
		if(nativeCanvas != 0 && pos != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadBoxPosition ["+pos.x+", "+pos.y+"]");
			mNotePad.setBoxPosition(pos.x, pos.y);
		}
	}

	/**
	 * Gives the top-left of the stroke box, or null when there is no canvas or pad.
	 */
	@Override
	public PointF getZoomPadBoxPosition() {
		PointF pos = null;
		if(nativeCanvas != 0 && mNotePad != null){
			pos = new PointF(0, 0);
			pos.x = mNotePad.getStrokeBoxRectF().left;
	        pos.y = mNotePad.getStrokeBoxRectF().top;
			 Log.d("ZoomPad", "getZoomPadBoxPosition ["+pos.x+", "+pos.y+"]");
		}
		return pos;
	}

	@Override
	public void setZoomPadPosition(PointF pos) {
		if(nativeCanvas != 0 && pos != null && mNotePad != null){
            Log.d("ZoomPad", "setZoomPadPosition ["+pos.x+", "+pos.y+"]");
			mNotePad.setPadPosition(pos.x, pos.y);
		}
	}

	/**
	 * Gives the top-left of the pad rect, or null when there is no canvas or pad.
	 */
	@Override
	public PointF getZoomPadPosition() {
		PointF pos = null;
		if(nativeCanvas != 0 && mNotePad != null){
			pos = new PointF(0, 0);
			pos.x = mNotePad.getPadRectF().left;
	        pos.y = mNotePad.getPadRectF().top;
			 Log.d("ZoomPad", "getZoomPadPosition ["+pos.x+", "+pos.y+"]");
		}
		return pos;
	}

	private void resetEraserInfo() {
		if (mIsEraserDrawing) {
			mIsEraserDrawing = false;
		}
	}

	/**
	 * Opens the zoom pad only when a canvas, pad, parent layout and page doc all exist and the pad
	 * is not already on. Any open control is closed first, and nothing more happens while a stroke
	 * frame exists. A temporary stroke is finished, not dropped, before the live stroke is
	 * cancelled, so its strokes are kept.
	 */
	@Override
	public void startZoomPad() {
		Log.d("SpenHwuiInView", "startZoomPad() called");
	    if(nativeCanvas != 0 && mNotePad != null && mParentLayout != null && mPageDoc!= null && !mNotePad.isEnabled()){
			closeControl();

			if (mStrokeFrame != null) {
			    return;
			}

	        resetEraserInfo();

			if(mIsTemporaryStroking){
				stopTemporaryStroke();
			}
			cancelStroke();
			mParentLayout.addView(mNotePad);
			Bitmap bgBitmap = Bitmap.createBitmap(mBitmapWidth,mBitmapHeight,Bitmap.Config.ARGB_8888);
			Native_getBackgroundBitmap(nativeCanvas, bgBitmap);

			// Bitmaps from an earlier session are recycled before the list is cleared, so their
			// pixel memory is freed rather than left to the collector.
			if(!mZoomPadLayer.isEmpty()){
	            for (Bitmap bitmap: mZoomPadLayer) {
	                if(bitmap != null && !bitmap.isRecycled()){
	                    bitmap.recycle();
	                }
	            }
				mZoomPadLayer.clear();
			}

			// One blank bitmap per page layer, each the size of the canvas bitmap. Only layer 0 is
			// filled from the native layer below.
			for(int i = 0; i<mPageDoc.getLayerCount(); i++){
	            Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth,mBitmapHeight,Bitmap.Config.ARGB_8888);
	            mZoomPadLayer.add(bitmap);
			}

			drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
			mNotePad.setLayer(mZoomPadLayer);
			mNotePad.start(mParentLayout, mBitmapWidth, mBitmapHeight);

			mNotePad.setReference(bgBitmap);

			// The native side is told the pad is on only after the pad has its layers, reference
			// bitmap and pan/zoom state.
			Native_setNotePadState(nativeCanvas, true);
	    }
	}

	/**
	 * Stops the pad first, then frees the layer bitmaps it was drawing on. Nothing happens when
	 * there is no canvas or no pad.
	 */
	@Override
	public void stopZoomPad() {

		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.stop();

			if(!mZoomPadLayer.isEmpty()){
	            for (Bitmap bitmap: mZoomPadLayer) {
	                if(bitmap != null && !bitmap.isRecycled()){
	                    bitmap.recycle();
	                }
	            }
				mZoomPadLayer.clear();
			}
		}
	}

	@Override
	public boolean isZoomPadEnabled() {
		if(nativeCanvas != 0 && mNotePad != null){
			return mNotePad.isEnabled();
		}
		return false;
	}

	@Override
	public void setZoomPadBoxHeightEnabled(boolean enabled) {
		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.setBoxHeightEnabled(enabled);
		}
	}

	@Override
	public void setZoomPadButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {

		if(nativeCanvas != 0 && mNotePad != null){
			mNotePad.setButtonEnabled(left, right, enter, up, down);
		}
	}

	@Override
	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList) {
		return drawObjectList(objectList, 0);
	}

	/**
	 * Renders the objects into a bitmap as large as the union of their drawn rects, with the width
	 * and height cut to int. An empty or null list returns null, and so does a failed native draw.
	 * A bgColor of 0 means a transparent background. Any other color is filled first and the
	 * drawing is put on top of it.
	 */
	@Override
	public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int bgColor) {
		Bitmap bitmap = null;
		if(objectList != null && objectList.size() != 0)
		{
			RectF finalRect = new RectF();
			for (SpenObjectBase object : objectList) {
				RectF objectRect = object.getDrawnRect();
				SpenEngineUtil.joinRect(finalRect, objectRect);
			}

			try {
				bitmap = Bitmap.createBitmap((int)finalRect.width(), (int)finalRect.height(), Bitmap.Config.ARGB_8888);
				if(Native_drawObjectList(nativeCanvas, bitmap, objectList, objectList.size())) {
					if(bgColor != 0) {
						Bitmap retBitmap = Bitmap.createBitmap(
								(int)finalRect.width(), (int)finalRect.height(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(retBitmap);
						canvas.drawColor(bgColor);
						canvas.drawBitmap(bitmap, 0, 0, new Paint());
						bitmap.recycle();
						bitmap = retBitmap;
					}
				} else {
					bitmap = null;
				}
			} catch (Exception e) {
				bitmap = null;
				Log.e("SpenHwuiInView", "Failed to create bitmap");
				SpenError.ThrowUncheckedException(2);
			}
		}
		return bitmap;
	}

	/**
	 * The drawing flag and the haptic stroke sound are reset before the native stroke is
	 * cancelled.
	 */
	@Override
	public void cancelStroke() {
		if(nativeCanvas != 0){
		    mIsStrokeDrawing = false;
            if (mSpenHapticSound != null) {
                mSpenHapticSound.cancelStroke();
            }
			Native_cancelStroke(nativeCanvas);
		}
	}

	/**
	 * All listener setters below drop the listener quietly when no native canvas exists, so they
	 * must be called after the canvas is made.
	 */
	@Override
	public void setPreTouchListener(SpenTouchListener listener) {
		if(nativeCanvas != 0){
			mPreTouchListener = listener;
		}
	}

	@Override
	public void setTouchListener(SpenTouchListener listener) {
		if(nativeCanvas != 0){
			mTouchListener = listener;
		}
	}

	@Override
	public void setHoverListener(SpenHoverListener listener) {
		if(nativeCanvas != 0){
			mHoverListener = listener;
		}
	}

	@Override
	public void setLongPressListener(SpenLongPressListener listener) {
		if(nativeCanvas != 0){
			mLongPressListener = listener;
		}
	}

	@Override
	public void setReplayListener(SpenReplayListener listener) {
		if(nativeCanvas != 0){
			mReplayListener = listener;
		}
	}

	@Override
	public void setReplayListener(SpenLayeredReplayListener listener) {
		if(nativeCanvas != 0){
			mLayeredReplayListener = listener;
		}
	}

	@Override
	public void setColorPickerListener(SpenColorPickerListener listener) {
		if(nativeCanvas != 0){
			mColorPickerListener = listener;
		}
	}

	@Override
	public void setZoomListener(SpenZoomListener listener) {
		if (nativeCanvas != 0) {
			mZoomListener = listener;
		}
	}

	/**
	 * Unlike the other setters, this one stores the listener even when there is no canvas.
	 */
	@Override
	public void setPageEffectListener(SpenPageEffectListener listener) {
		mPageEffectListener = listener;
	}

	/**
	 * The receiver is registered at most once and stays registered after the listener is set back
	 * to null. onReceive then skips the callback.
	 */
	@Override
	public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
		if(nativeCanvas != 0) {
			mPenDetachmentListener = listener;
			if(mPenDetachmentListener != null && mContext != null && mDetachReceiver == null){
				IntentFilter mPenFilters = new IntentFilter("com.samsung.pen.INSERT");
				mPenFilters.addAction("com.samsung.pen.INSERT");

				mDetachReceiver = new DetachReceiver();
				mContext.registerReceiver(mDetachReceiver, mPenFilters);
			}
		}
	}


	@Override
	public void setPenChangeListener(SpenPenChangeListener listener) {
		if(nativeCanvas != 0){
			mPenChangeListener = listener;
		}
	}

	@Override
	public void setEraserChangeListener(SpenEraserChangeListener listener) {
		if(nativeCanvas != 0){
			mEraserChangeListener = listener;
		}
	}

	@Override
	public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
		if(nativeCanvas != 0){
			mRemoverChangeListener = listener;
		}
	}

	@Override
	public void setTextChangeListener(SpenTextChangeListener listener) {
		if(nativeCanvas != 0){
			mTextChangeListener = listener;
		}
	}

	@Override
	public void setTextScrollListener(SpenTextScrollListener listener) {
		//not supported
	}

	@Override
	public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
		if(nativeCanvas != 0){
			mSelectionChangeListener = listener;
		}
	}

	@Override
	public void setShapeChangeListener(SpenShapeChangeListener listener) {
		if(nativeCanvas != 0){
			mShapeChangeListener = listener;
		}
	}

	@Override
	public void setControlListener(SpenControlListener listener) {
		if(nativeCanvas != 0){
			mControlListener = listener;
		}
	}

	@Override
	public void setFlickListener(SpenFlickListener listener) {
		if(nativeCanvas != 0){
			mFlickListener = listener;
		}
	}

	@Override
	public void setPreDrawListener(SpenDrawListener listener) {
		if(nativeCanvas != 0){
			Log.d("SpenHwuiInView","Register setPreDrawListener");
			mPreDrawListener = listener;
		}
	}

	@Override
	public void setPostDrawListener(SpenDrawListener listener) {
		if(nativeCanvas != 0){
			Log.d("SpenHwuiInView","Register setPostDrawListener");
			mPostDrawListener = listener;
		}
	}

	@Override
	public void setHyperTextListener(SpenHyperTextListener listener) {
		if(nativeCanvas != 0){
			mHyperTextListener = listener;
		}
	}

	@Override
	public void setZoomPadListener(SpenZoomPadListener listener) {
		if(nativeCanvas != 0){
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
	public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
		if (nativeCanvas != 0) {
			mZoomAnimationListener = listener;
		}
	}

	@Override
	public void setDoubleTapZoomable(boolean doubleTapZoomable) {
	    if (nativeCanvas != 0) {
	        mDoubleTapZoomable = doubleTapZoomable;
	    }
	}

    @Override
    public void setPenTooltipImage(String toolType, Drawable image) {
        if (mToolTip != null) {
            mToolTip.setPenTooltipImage(toolType, image);
        }
    }

	/**
	 * Maps the screen rect into page coordinates in place, so the caller's rect is changed. The
	 * pre-translate runs first, giving x' = (x - startX) / zoom + panX. For example, with zoom 2,
	 * start (10, 20) and pan (100, 50), the screen point (30, 40) becomes (110, 60). If the pan or
	 * the start position is null, the rect is passed on unmapped.
	 */
	@Override
	public ArrayList<SpenObjectBase> findObjectInRect(int type, RectF rect, boolean intersect){
		ArrayList<SpenObjectBase> list = null;
		if (mPageDoc != null) {
			Log.d("SpenHwuiInView", "findObjectInRect " + rect.toString());

			// Map the screen rect into page coordinates
			float scale = 1.0f / getZoomRatio();
			PointF pan = getPan();
			PointF startPosition = getFrameStartPosition();
			if (pan != null && startPosition != null) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(pan.x, pan.y);
				matrix.preTranslate(-startPosition.x, -startPosition.y);
				matrix.mapRect(rect);
			}
			list = mPageDoc.findObjectInRect(type, rect, intersect);
		}
		return list;
	}

	/**
	 * Reports false when there is no native canvas.
	 */
	@Override
	public boolean GetPageEffectWorking() {
		return nativeCanvas == 0 ? false : Native_isWorkingAnimation(nativeCanvas);
	}

	@Override
	public int GetScreenStartX(){
		return mScreenStartX;
	}

	@Override
	public int GetScreenStartY(){
		return mScreenStartY;
	}
	@Override
	public int GetScreenWidth(){
		return mScreenWidth;
	}
	@Override
	public int GetScreenHeight(){
		return mScreenHeight;
	}
	@Override
	public int GetRtoBmpItstScrWidth(){
		return mRtoBmpItstScrWidth;
	}
	@Override
	public int GetRtoBmpItstScrHeight(){
		return mRtoBmpItstScrHeight;
	}
}
