package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
		Application.ActivityLifecycleCallbacks {

	private SpenControlBase mControl;
	private SpenNotePad mNotePad;
	private Path mTouchPath;

	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private int mRatioBitmapWidth = 0;
	private int mRtoBmpItstScrWidth = 0;
	private int mRtoBmpItstScrHeight = 0;

	private SpenPageDoc mPageDoc = null;
	private SpenPageDoc mPrevPageDoc = null;
	private SpenPageDoc mNextPageDoc = null;

	private SpenHoverListener mHoverListener = null;
	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenScrollBar mScroll = null;
	private SpenGLPageDragHandler mPageDragHandler = null;
	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip mToolTip = null;
	private boolean mIsToolTip = false;

	private SpenTextMeasure mTextMeasure;
	private boolean mIsSkipTouch;
	private boolean mIsLongPressEnable;
	private long mTouchProcessingTime;

	private Paint mBlackPaint;
	private boolean mIsControlSelect;
	private View mView;

	private boolean mIsStretch;
	private float mStretchXRatio;
	private float mStretchYRatio;

	private boolean mIsStrokeDrawing;
	private boolean mIsEraserDrawing;
	private boolean mIsTouchPre;

	private Timer mShapeRecognitionTimer;
	private SpenMorphingAnimationHandler mMorphingAnimationHandler;
	private SpenAutoRecognizer mAutoRecognizer;

	private boolean mIsDrawingCachePageDocCompleted;
	private int mPrevHoverButtonState;
	private long nativeCanvas;

	public static class BitmapInfo {
		public Bitmap bitmap;
		public float ratioX;
		public float ratioY;
		public RectF rect;
	}

	@Override
	public void doAutoRecognition() {
		if (mAutoRecognizer != null) {
			mAutoRecognizer.doRecognition();
		}
	}

	/**
	 * Routes a touch to the selection control while one is active and touchable and its style is
	 * not 3; returns true only when the control handled it, so the caller can stop there.
	 */
	private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
		boolean ret = false;
		int action = event.getActionMasked();

		// Reset on every event so the flag only holds for the tool type action 7 case, or after a
		// control was closed.
		mIsTouchPre = false;

		if (toolTypeAction == 7) {
			mIsTouchPre = true;
		}

		// A new gesture always starts unselected; a plain down and a pen down both clear the flag.
		if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
			mIsControlSelect = false;
		}

		if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
			if (mIsControlSelect) {
				if (action == MotionEvent.ACTION_UP) {
					mIsControlSelect = false;
				}
				// After the control consumes the event it is turned into a move, so the gesture
				// detector below never sees this down or up as a fresh tap.
				mControl.onTouchEvent(event);
				event.setAction(MotionEvent.ACTION_MOVE);
			} else if ((action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP)) {
				closeControl();
				mIsTouchPre = false;
			}

			// The gesture detector works in view coordinates, so the frame origin is subtracted
			// before it sees the event. The event is changed in place, and the caller sees the
			// offset position afterwards.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * Keeps a path of the current stroke or eraser gesture. It always returns false so the event
	 * keeps flowing to the other handlers.
	 */
	private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (toolTypeAction == 2 || toolTypeAction == 8) {
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			} else if (toolTypeAction == 3 || toolTypeAction == 4) {
				// Only tool type actions 3 and 4 mark an eraser gesture here; 2 and 8 record the
				// path without setting the stroke flag.
				mIsEraserDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			}
		} else if (mIsStrokeDrawing || mIsEraserDrawing) {
			if (action == MotionEvent.ACTION_MOVE) {
				mTouchPath.lineTo(event.getX(), event.getY());
			} else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_UP || action == SpenEngineUtil.ACTION_PEN_MOVE
					|| action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
				// Any end, pen transition, cancel or second pointer ends the gesture, which lets
				// setToolTypeAction run again.
				mIsStrokeDrawing = false;
				mIsEraserDrawing = false;

				Log.d("SpenInfinityInView", "onTouchLongPressSkip - mIsStrokeDrawing:false");
			}
		}

		return false;
	}

	/**
	 * For tool type action 8, a down restarts the temporary stroke and an up schedules recognition
	 * 600 ms later. A new down within that window cancels the pending run, so strokes drawn
	 * quickly one after another are recognized together.
	 */
	private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (toolTypeAction == 8) {
				if (mShapeRecognitionTimer != null) {
					// A cancelled Timer cannot be reused, so the field is cleared and a new Timer
					// is made on the next up.
					mShapeRecognitionTimer.cancel();
					mShapeRecognitionTimer = null;
				}
				startTemporaryStroke();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (toolTypeAction == 8) {
				TimerTask shapeRecognitionTimerTask = new TimerTask() {
					@Override
					public void run() {
						// This runs on the timer thread. The zoom ratio and page are read at fire
						// time, not at touch-up, and the result is passed to the handler by
						// message.
						if (mMorphingAnimationHandler != null) {
							mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
							mMorphingAnimationHandler.setPageDoc(mPageDoc);
							ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
							Message msg = new Message();
							msg.obj = strokeList;
							mMorphingAnimationHandler.sendMessage(msg);
						}
					}
				};
				if (mShapeRecognitionTimer == null) {
					mShapeRecognitionTimer = new Timer();
				}
				Log.d("SpenInfinityInView", "Recognition Start Timer!!");
				mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
			}
		}
		return false;
	}

	/**
	 * Page dragging only applies with tool type action 1, when the scaled bitmap fits within the
	 * screen width and the cache pages are ready. The drag handler gets the screen and canvas
	 * geometry again on each down, so a resize between gestures is picked up.
	 */
	private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
		if (toolTypeAction == 1) {
			if (mRatioBitmapWidth <= mScreenWidth && mIsDrawingCachePageDocCompleted) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPageDragHandler != null) {
						mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
						mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth,
								mRtoBmpItstScrHeight);
						mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
					}
				}

				// With no neighbouring page there is nothing to drag to, so the event is not
				// forwarded.
				if (mPrevPageDoc != null || mNextPageDoc != null) {
					if (mPageDragHandler != null) {
						PointF pan = getPan();
						if (pan != null) {
							mPageDragHandler.onTouch(event, pan.y);
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		// Null events and a released native canvas are both reported as consumed, so nothing else
		// handles them.
		if (event == null) {
			return true;
		}

		if (nativeCanvas == 0) {
			return true;
		}

		// A pending page drag is finished as soon as the hover tool is no longer tool type action
		// 1.
		if (mPageDragHandler != null && mPageDragHandler.isWorking()
				&& Native_getToolTypeAction(nativeCanvas, 2) != 1) {
			mPageDragHandler.finish(true);
		}

		MotionEvent tmpEvent = MotionEvent.obtain(event);

		if (tmpEvent != null) {
			if (mTextMeasure != null) {
				try {
					// Any text measure left over from an earlier session is released on the first
					// hover after it.
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenInfinityInView", "text measure finalize fail");
					e.printStackTrace();
				}
				mTextMeasure = null;
			}
			tmpEvent.recycle();
		}

		// Devices before M report the stylus button as state 2 instead of BUTTON_STYLUS_PRIMARY.
		int buttonOnHoverEvent = MotionEvent.BUTTON_STYLUS_PRIMARY;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			buttonOnHoverEvent = 2;
		}
		int curButtonState = event.getButtonState();

		// The pointer icon is only rebuilt when the button state changes. Pressing the button
		// shows the selection pointer, and releasing it goes back to the pen tool's pointer.
		if (curButtonState != mPrevHoverButtonState) {
			if (curButtonState == buttonOnHoverEvent) {
				setHoverPointer(getToolTypeAction(6));
			} else {
				setHoverPointer(getToolTypeAction(2));
			}
		}
		mPrevHoverButtonState = curButtonState;
		if (mIsToolTip && mHoverPointer != null) {
			mHoverPointer.onHoverEvent(event);
			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
				if (mControl != null) {
					// Only the first object in the control's list is checked against the current
					// page.
					if (mControl.getObjectList() != null && mPageDoc != null
							&& mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
						mControl.onCanvasHoverEnter();
					}
				}
			}
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_HOVER_ENTER) {
			// A hover enter that arrives more than 100 ms plus the last measured touch processing
			// time after it was generated counts as stale. Every hover event is then dropped until
			// the next enter. For example, with 40 ms of processing, a 150 ms delay skips and a
			// 120 ms delay does not.
			long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
			mIsSkipTouch = (diffTime) > (100 + mTouchProcessingTime);
			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();

				Log.d("SpenInfinityInView", "skiptouch hover action = " + action + " eventTime = " + eventTime
						+ " downTime = " + downTime + " systemTime = " + systemTime + " diffTime = " + (diffTime));
			}
		}

		if (!mIsSkipTouch) {
			Native_onHover(nativeCanvas, event, event.getToolType(0));
			if (mControl == null && mSmartScaleGestureDetector != null) {
				mSmartScaleGestureDetector.onHoverEvent(event);
			}
			if (mHoverListener != null) {
				if (mHoverListener.onHover(mView, event)) {
					return true;
				}
			}
		}
		// Hover is always reported as consumed, whether or not the listener handled it.
		return true;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean isLongPressEnabled() {
		return nativeCanvas != 0 && mIsLongPressEnable;
	}

	@Override
	public boolean setLongPressEnabled(boolean enabled) {
		if (nativeCanvas != 0) {
			mIsLongPressEnable = enabled;
			return true;
		}
		return false;
	}

	@Override
	public boolean isTextCursorEnabled() {
		return nativeCanvas != 0 && SpenTextBox.mHoverCursorEnable;
	}

	@Override
	public boolean setTextCursorEnabled(boolean b) {
		if (nativeCanvas != 0) {
			SpenTextBox.mHoverCursorEnable = b;
			return true;
		}
		return false;
	}

	@Override
	public Bitmap captureCurrentView(boolean isBackgroundImage) {
		if (nativeCanvas == 0) {
			return null;
		}
		// A capture before the first layout has no size, so it throws instead of creating an empty
		// bitmap.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenInfinityInView", "Not yet to create view");
			SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
			return null;
		}

		// The screen is refreshed first so the capture matches what is currently shown.
		Native_updateScreen(nativeCanvas);

		Bitmap bmp = null;
		try {
			// The foreground capture covers the part where the bitmap and screen intersect, and is
			// passed wrapped in BitmapInfo at a 1:1 ratio. The background capture covers the full
			// screen and passes the raw bitmap.
			if (!isBackgroundImage) {
				bmp = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
			} else {
				bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
			}
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (!isBackgroundImage) {
			BitmapInfo bmpInfo = new BitmapInfo();
			bmpInfo.bitmap = bmp;
			bmpInfo.rect = new RectF();
			bmpInfo.rect.left = 0;
			bmpInfo.rect.top = 0;
			// If createBitmap failed and the error call returns, bmp is null here.
			bmpInfo.rect.right = bmp.getWidth();
			bmpInfo.rect.bottom = bmp.getHeight();
			bmpInfo.ratioX = 1.0f;
			bmpInfo.ratioY = 1.0f;

			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmpInfo);
			int size = inParams.size();
			Native_command(nativeCanvas, 2, inParams, size);
		} else {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			int size = inParams.size();
			Native_command(nativeCanvas, 11, inParams, size);
		}
		return bmp;
	}

	@Override
	public boolean setTransparentBackgroundImage(Bitmap image, int wrap, int viewMode, int sizePercent,
			boolean setDefaultViewMode) {
		if (nativeCanvas == 0) {
			return false;
		} else {
			return Native_setTransparentBackgroundImage(nativeCanvas, image, wrap, viewMode, sizePercent, setDefaultViewMode);
		}
	}

	@Override
	public boolean setTransparentBackgroundColor(boolean fill, int color) {
		if (nativeCanvas == 0) {
			return false;
		} else {
			return Native_setTransparentBackgroundColor(nativeCanvas, fill, color);
		}
	}

	@Override
	public Bitmap capturePage(float scaleRatio) {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		ArrayList<Object> inParams = new ArrayList<Object>();
		inParams.add(bmp);
		inParams.add(285212672);
		int size = inParams.size();
		Native_command(nativeCanvas, 9, inParams, size);
		// The page is rendered at full bitmap size and then scaled, for example 1000x2000 at 0.5
		// becomes 500x1000. The width and height are truncated to int, so a ratio small enough to
		// give 0 makes createScaledBitmap throw.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
				(int) (mBitmapHeight * scaleRatio), true);
		// The full-size copy is recycled; only the scaled bitmap is returned to the caller.
		bmp.recycle();
		return scaledBitmap;
	}

	@Override
	public Bitmap capturePage(float scaleRatio, boolean frontLayerOnly) {
		if (nativeCanvas == 0) {
			return null;
		}
		if (!frontLayerOnly) {
			return capturePage(scaleRatio);
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bmp != null) {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			int size = inParams.size();
			Native_command(nativeCanvas, 6, inParams, size);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
					(int) (mBitmapHeight * scaleRatio), true);
			bmp.recycle();
			return scaledBitmap;
		}
		return null;
	}

	@Override
	public Bitmap capturePage(float scaleRatio, int bkgMode) {
		if (nativeCanvas == 0) {
			return null;
		}
		// A mode of 0 is replaced with the default background mode before the native render.
		if (bkgMode == 0) {
			bkgMode = 285212945;
		}
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenInfinityInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}
		if (bmp != null) {
			ArrayList<Object> inParams = new ArrayList<Object>();
			inParams.add(bmp);
			inParams.add(bkgMode);
			int size = inParams.size();
			Native_command(nativeCanvas, 9, inParams, size);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (mBitmapWidth * scaleRatio),
					(int) (mBitmapHeight * scaleRatio), true);
			bmp.recycle();
			return scaledBitmap;
		}
		return null;
	}

	@Override
	public Bitmap captureOnBackground() {
		return null;
	}

	@Override
	public void setToolTypeAction(int toolType, int action) {
		if (nativeCanvas == 0) {
			return;
		}
		// The tool cannot be changed during an eraser gesture. A stroke in progress is cancelled
		// first so it is not finished with the new tool.
		if (mIsEraserDrawing) {
			return;
		}
		if (mIsStrokeDrawing) {
			Log.d("SpenInfinityInView", "setToolTypeAction : now stroke drawing");
			cancelStroke();
		}

		// Tool type 5 leaves the control's touch state alone. For other tools, action 5 turns off
		// touch on the control, and any other action turns it back on.
		if (mControl != null && toolType != 5) {
			if (action == 5) {
				mControl.setTouchEnabled(false);
			} else {
				mControl.setTouchEnabled(true);
			}
		}

		if (mScroll != null) {
			mScroll.setToolTypeAction(toolType, action);
		}

		if (toolType == 2) {
			if (mIsToolTip && mHoverPointer != null && mToolTip != null) {
				setHoverPointer(action);
			}
		}

		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, action);
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
			}
		}

		// The Java side is updated first and the native canvas last.
		Native_setToolTypeAction(nativeCanvas, toolType, action);
	}

	/**
	 * Picks the hover pointer icon for the action. Action 2 or 8 uses the pen look, 3 the eraser
	 * size, 4 a fixed remover size of 20 or 40 depending on the remover type, 5 hover and 6
	 * selection. Any other value clears the icon. The stretch ratios are only applied to the
	 * eraser and remover icons.
	 */
	private void setHoverPointer(int action) {
		if (action == 2 || action == 8) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas),
					Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));

			mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
		} else if (action == 3 && mToolTip != null) {
			if (mIsStretch) {
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas),
						mStretchXRatio, mStretchYRatio));
			} else {
				mHoverPointer
						.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
			}

			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 4) {
			int removerType = Native_getRemoverType(nativeCanvas);
			// A remover type other than 0 or 1 keeps the previous icon but still clears the hover
			// point.
			if (removerType == 0) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
							20.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
				}
			} else if (removerType == 1) {
				if (mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(
							40.0f, mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
				}
			}
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 5) {
			mHoverPointer.setPointerDrawable(mToolTip.getDrawableHoverImage());
			mHoverPointer.setPenHoverPoint(null);
		} else if (action == 6) {
			mHoverPointer.setPointerDrawable(
					mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
			mHoverPointer.setPenHoverPoint(null);
		} else {
			mHoverPointer.setPointerDrawable(null);
			mHoverPointer.setPenHoverPoint(null);
		}
	}

	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) {
			return 0;
		} else {
			return Native_getToolTypeAction(nativeCanvas, toolType);
		}
	}

	@Override
	public void setZoomable(boolean b) {
		if (nativeCanvas != 0) {
			Native_enableZoom(nativeCanvas, b);
		}
	}

	@Override
	public boolean isZoomable() {
		if (nativeCanvas != 0) {
			return Native_isZoomable(nativeCanvas);
		}
		return false;
	}

	@Override
	public void setZoom(float x, float y, float level) {
		if (nativeCanvas != 0) {
			Native_setZoom(nativeCanvas, x, y, level);
			updateNotepad();
		}
	}

	@Override
	public float getZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getZoomRatio(nativeCanvas);
		}
		return 0;
	}

	@Override
	public PointF getFrameStartPosition() {
		if (nativeCanvas != 0) {
			return new PointF(mScreenStartX, mScreenStartY);
		}
		return null;
	}

	@Override
	public boolean setMaxZoomRatio(float maxZoom) {
		if (nativeCanvas != 0) {
			return Native_setMaxZoomRatio(nativeCanvas, maxZoom);
		}
		return false;
	}

	@Override
	public float getMaxZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getMaxZoomRatio(nativeCanvas);
		}
		return 0;
	}

	@Override
	public boolean setMinZoomRatio(float minZoom) {
		if (nativeCanvas != 0) {
			return Native_setMinZoomRatio(nativeCanvas, minZoom);
		}
		return false;
	}

	@Override
	public float getMinZoomRatio() {
		if (nativeCanvas != 0) {
			return Native_getMinZoomRatio(nativeCanvas);
		}
		return 0;
	}

	@Override
	public void setPan(PointF pan) {
		if (nativeCanvas != 0) {
			// If either pan coordinate is positive, the text box or shape control stops checking
			// the cursor during the scroll.
			if (pan.x > 0 || pan.y > 0) {
				if (mControl != null && mControl instanceof SpenTextBoxInterface) {
					if (mControl instanceof SpenControlTextBox) {
						((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
					} else if (mControl instanceof SpenControlShape) {
						((SpenControlShape) mControl).setCheckCursorOnScroll(false);
					}
				}
			}
			Native_setPan(nativeCanvas, pan.x, pan.y, true);
		}
	}

	@Override
	public PointF getPan() {
		if (nativeCanvas == 0) {
			return null;
		}
		PointF pan = new PointF();
		Native_getPan(nativeCanvas, pan);
		return pan;
	}

	@Override
	public void setBlankColor(int color) {
		if (nativeCanvas != 0) {
			// The colour is kept in the Java paint so the page drag handler fills blank space with
			// the same colour, and so getBlankColor can read it without a native call.
			mBlackPaint.setColor(color);
			Native_setBlankColor(nativeCanvas, color);
			if (mPageDragHandler != null) {
				mPageDragHandler.setPaint(mBlackPaint);
			}
		}
	}

	@Override
	public int getBlankColor() {
		if (nativeCanvas != 0) {
			return mBlackPaint.getColor();
		}
		return 0;
	}
}
