package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Java-side wrapper around a native canvas handle. Every public call first checks nativeCanvas and
 * returns a neutral value (false, 0 or null) while the handle is 0, so callers may use it before
 * creation or after release.
 */
class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {

	public static class BitmapInfo {
		public Bitmap bitmap;
		public RectF rect;
		public float ratioX;
		public float ratioY;
	};

	private long nativeCanvas;

	// Hover
	private SpenHoverListener	mHoverListener	 	= null;
	private GestureDetector		mGestureDetector 	= null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;

	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private SpenToolTip	mToolTip = null;
	private boolean mIsToolTip = false;

	//Text Measure
	private SpenTextMeasure mTextMeasure;
	private boolean mIsLongPressEnable;

	private long mTouchProcessingTime;

	// View information

	private boolean mIsControlSelect;
	private View mView;

	private SpenControlBase mControl;
	private SpenNotePad mNotePad;

	//setting pointerIcon
	private boolean mIsStretch;
	private float mStretchXRatio;
	private float mStretchYRatio;

	//for stroke
	private Path mTouchPath;
	private boolean mIsStrokeDrawing;
	private boolean mIsEraserDrawing;

	//for auto recognition
	private SpenMorphingAnimationHandler mMorphingAnimationHandler;
	private SpenAutoRecognizer mAutoRecognizer;
    private boolean mIsMorphing;

	private boolean mIsDrawingCachePageDocCompleted = false;

	private int mPrevHoverButtonState;

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }
	@Override
	public boolean isLongPressEnabled() {
		if (nativeCanvas != 0)
			return mIsLongPressEnable;
		else
			return false;
	}
	@Override
	public boolean setLongPressEnabled(boolean enable) {
		boolean result = false;
		if (nativeCanvas != 0) {
			mIsLongPressEnable = enable;
			result = true;
		}
		return result;
	}
	@Override
	public boolean isTextCursorEnabled() {
		if (nativeCanvas != 0)
			return SpenTextBox.mHoverCursorEnable;
		else
			return false;
	}

	@Override
	public boolean setTextCursorEnabled(boolean enable) {
		boolean result = false;
		if (nativeCanvas != 0) {
			// This is a static field, so the setting applies to every text box, not just this
			// view.
			SpenTextBox.mHoverCursorEnable = enable;
			result = true;
		}
		return result;
	}

    @Override
    public void stopAnimation() {
		if(mAutoRecognizer != null && mIsMorphing) {
			mAutoRecognizer.stop();
		}
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

	private int mBitmapWidth = 0;

	private int mBitmapHeight = 0;

	private int mScreenWidth = 0;

	private int mScreenHeight = 0;

	private int mScreenStartX = 0;

	private int mScreenStartY = 0;

	private int mRatioBitmapWidth = 0;

	private int mRtoBmpItstScrWidth = 0;

	private int mRtoBmpItstScrHeight = 0;
	// Page information

	private SpenPageDoc mPageDoc = null;

	private SpenPageDoc mPrevPageDoc = null;

	private SpenPageDoc mNextPageDoc = null;

	//for touch process
    private boolean mIsTouchPre;

	public Bitmap captureCurrentView(boolean fullscreen) {
		if (nativeCanvas == 0) {
			return null;
		}

		// Capture needs the view size, so a view with zero width or height throws before anything
		// is drawn.
		if (mScreenWidth == 0 || mScreenHeight == 0) {
			Log.e("SpenHwuiInView", "Not yet to create view");
			SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
			return null;
		}
		// The screen is updated before the pixels are copied, so the bitmap reflects the latest
		// state.
		Native_updateScreen( nativeCanvas);

		Bitmap bitmap = null;

		try {
			if (!fullscreen) {
				bitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
			} else
				bitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);

		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (!fullscreen) {
			BitmapInfo item = new BitmapInfo();

			item.bitmap = bitmap;
			// The target rect covers the whole bitmap at ratio 1, so the copy is unscaled.
			item.rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			item.ratioX = (float)1;
			item.ratioY = (float)1;
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(item);
			// command 2: copy the visible canvas area into the bitmap
			Native_command(nativeCanvas, 2, list, list.size());
		} else {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			// command 11: capture the whole screen with its background
			Native_command(nativeCanvas, 11, list, list.size());
		}

		return bitmap;
	}

	public boolean setTransparentBackgroundImage(Bitmap image, int wrappingMode, int width, int height, boolean isNavigationEnabled)  {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundImage(nativeCanvas, image, wrappingMode, width, height, isNavigationEnabled);
	}

	public boolean setTransparentBackgroundColor(boolean enable, int color) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setTransparentBackgroundColor(nativeCanvas, enable, color);
	}

	public Bitmap capturePage(float ratio) {
		if (nativeCanvas == 0) {
			return null;
		}
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		ArrayList<Object> list = new ArrayList<Object>();
		list.add(bitmap);
		list.add(285212672);
		// command 9: draw the page into the bitmap using the given draw flags
		Native_command(nativeCanvas, 9, list, list.size());

		// The scaled size is truncated toward zero. For example, a 1000 x 800 page at ratio 0.35
		// gives a 350 x 280 bitmap.
		Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int)(mBitmapWidth*ratio), (int)(mBitmapHeight*ratio), true);

		// The full-size bitmap is only an intermediate and is recycled once the scaled copy
		// exists.
		bitmap.recycle();

		return retBitmap;
	}

	public Bitmap capturePage(float ratio, boolean isDrawBackGroundImage) {
		if (nativeCanvas == 0) {
			return null;
		}

		if (!isDrawBackGroundImage) {
			// Without a background image, this overload behaves exactly like capturePage(ratio).
			return capturePage(ratio);
		}

		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bitmap != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			Native_command(nativeCanvas, 6, list, list.size());
			Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio), (int) (mBitmapHeight * ratio), true);
			bitmap.recycle();
			return retBitmap;
		}

		return null;
	}

	public Bitmap capturePage(float ratio, int option) {
		if (nativeCanvas == 0) {
			return null;
		}

		// default draw flags when none are given
		if (option == 0)
			option = 285212945;

		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			Log.e("SpenHwuiInView", "Failed to create bitmap");
			SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
		}

		if (bitmap != null) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(bitmap);
			list.add(option);
			Native_command(nativeCanvas, 9, list, list.size());
			Bitmap retBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mBitmapWidth * ratio), (int) (mBitmapHeight * ratio), true);
			bitmap.recycle();
			return retBitmap;
		}

		return null;

	}

	public Bitmap captureOnBackground() {

		return null;
	}

private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();
        boolean isConsume = false;

        mIsTouchPre = false;
        // Only tool action 7 sets mIsTouchPre. An up with no selected control clears it again.
        if (toolTypeAction == 7) {

            mIsTouchPre = true;
        }

        // A new down always clears the selection, so it never carries over from an earlier
        // gesture.
        if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }
        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
			if (mIsControlSelect) {
				if(action == MotionEvent.ACTION_UP)
					mIsControlSelect = false;
				mControl.onTouchEvent(event);
				// While a control is selected, it gets the raw event. The event is then rewritten
				// as MOVE so the gesture detector below sees a continuing gesture, not a new down
				// or up.
				event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
                closeControl();
                mIsTouchPre = false;
            }

            // This shifts the caller's event in place into canvas coordinates. Later users of the
            // same event see the shifted values.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            isConsume = true;
        }
        return isConsume;
    }

	private boolean mIsSkipTouch;

	private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();

		boolean isConsume = false;
		if (action == MotionEvent.ACTION_DOWN)
		{
			if (toolTypeAction == 2 || toolTypeAction == 8) {

				mIsStrokeDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			} else if (toolTypeAction == 3 || toolTypeAction == 4) {

				mIsEraserDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			}
		} else if(mIsStrokeDrawing || mIsEraserDrawing) {
			// Any up, cancel, second pointer or pen-button action ends path tracking. Only a plain
			// MOVE extends the path.
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL
					|| action == MotionEvent.ACTION_POINTER_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_DOWN
					|| action == SpenEngineUtil.ACTION_PEN_UP
					|| action == SpenEngineUtil.ACTION_PEN_MOVE) {
				mIsStrokeDrawing = false;
				mIsEraserDrawing = false;
			} else if (action == MotionEvent.ACTION_MOVE) {
				mTouchPath.lineTo(event.getX(), event.getY());
			}
		}
		return isConsume;
	}

	private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		boolean isConsume = false;

		if(action ==  MotionEvent.ACTION_DOWN && toolTypeAction == 8){
			// A new recognition down cancels any pending timer, so only the last stroke's up
			// starts recognition.
			if(mShapeRecognitionTimer != null) {
				mShapeRecognitionTimer.cancel();
				mShapeRecognitionTimer = null;
			}
			startTemporaryStroke();
		} else if(action ==  MotionEvent.ACTION_UP && toolTypeAction == 8){
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if(mMorphingAnimationHandler != null) {
						mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
						mMorphingAnimationHandler.setPageDoc(mPageDoc);
						ArrayList<SpenObjectStroke> strokeList = getTemporaryStroke();
						Message msg = new Message();
						msg.obj = strokeList;
						mMorphingAnimationHandler.sendMessage(msg);
					}
				}
			};
			if(mShapeRecognitionTimer == null) {
				mShapeRecognitionTimer = new Timer();
			}
			Log.d("SpenHwuiInView", "Recognition Start Timer!!");
			// Recognition runs 600 ms after the up, on the Timer's thread. The results reach
			// mMorphingAnimationHandler as a Message whose obj is the stroke list.
			mShapeRecognitionTimer.schedule(timerTask, 600);
		}
		return isConsume;
	}

	private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
		// Page dragging runs only for tool action 1, only when the scaled page is no wider than
		// the screen, and only after the neighbouring pages are cached. It always returns false so
		// the event keeps flowing to other handlers.
		if (toolTypeAction != 1 || mRatioBitmapWidth > mScreenWidth || !mIsDrawingCachePageDocCompleted)
			return false;

		// Screen, canvas and page information is handed over on each down, so a drag uses the
		// layout current at its start.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mPageDragHandler != null) {
			mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
			mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY,
					mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
			mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
		}

		if ((mPrevPageDoc != null || mNextPageDoc != null) && mPageDragHandler != null) {
			PointF pan = getPan();
			if (pan != null) {
				mPageDragHandler.onTouch(event, pan.y);
			}
		}

		return false;
	}

	private Timer mShapeRecognitionTimer;
	private SpenScrollBar mScroll = null;
	private SpenGLPageDragHandler mPageDragHandler = null;
	public boolean onHoverEvent(MotionEvent event) {
		if (event == null || nativeCanvas == 0)
			return true;

		if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
			// A page drag still running when the stylus tool is no longer action 1 is ended here,
			// so it cannot keep going under another tool.
			if (Native_getToolTypeAction(nativeCanvas, MotionEvent.TOOL_TYPE_STYLUS) != 1) {
				mPageDragHandler.finish(true);
			}
		}

		// The event is copied and the copy recycled at once. Any text measure object is released
		// on every hover event that reaches this point.
		MotionEvent tmpEvent = MotionEvent.obtain(event);
		if(tmpEvent != null) {
			if(mTextMeasure != null) {
				try {
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenHwuiInView", "text measure finalize fail");
					e.printStackTrace();
				}
				mTextMeasure = null;
			}
			tmpEvent.recycle();
		}

		int PEN_BUTTON = MotionEvent.BUTTON_STYLUS_PRIMARY;
		// Below Android M the stylus button is reported as BUTTON_SECONDARY rather than
		// BUTTON_STYLUS_PRIMARY.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			PEN_BUTTON = MotionEvent.BUTTON_SECONDARY;
		}

		int curButtonState = event.getButtonState();
		// The pointer icon is rebuilt only when the button state changes, not on every hover move.
		// Pressing the pen button shows the icon for tool type 6, and releasing it restores the
		// stylus tool's icon.
		if (curButtonState != mPrevHoverButtonState) {
			if (curButtonState == PEN_BUTTON) {
				setHoverPointer(getToolTypeAction(6));
			} else {
				setHoverPointer(getToolTypeAction(MotionEvent.TOOL_TYPE_STYLUS));
			}
		}
		mPrevHoverButtonState = curButtonState;

		if(mIsToolTip) {
			if (mHoverPointer != null) {
				mHoverPointer.onHoverEvent(event);

				if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
					if (mControl != null && mControl.getObjectList() != null && mPageDoc != null && mPageDoc.isObjectContained(mControl.getObjectList().get(0))) {
						mControl.onCanvasHoverEnter();
					}
				}
			}
		}
		int action = event.getAction();

		long diffTime = SystemClock.uptimeMillis() - event.getEventTime();

		// skip hover handling when the event arrives too late
		if (action == MotionEvent.ACTION_HOVER_ENTER) {
			// The skip decision is made only on HOVER_ENTER and then kept for the whole hover
			// sequence. For example, with mTouchProcessingTime 30 ms, an enter that arrives 140 ms
			// late (over 130) drops every hover event until the next enter.
			mIsSkipTouch = diffTime > (100 + mTouchProcessingTime);
			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();
				Log.d("SpenHwuiInView", "skiptouch" + " hover" + " action = " + action
						+ " eventTime = " + eventTime
						+ " downTime = " + downTime
						+ " systemTime = " + systemTime
						+ " diffTime = " + diffTime);
			}
		}

		if (!mIsSkipTouch) {
			Native_onHover(nativeCanvas, event, event.getToolType(0));
			if (mControl == null && mSmartScaleGestureDetector != null) {
				mSmartScaleGestureDetector.onHoverEvent(event);
			}

			if(mHoverListener != null)
				if(mHoverListener.onHover(mView, event)) {
				}
		}

		return true;
	}

	private void setHoverPointer(int toolType) {
		switch (toolType) {
			case 2:
			case 8:
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableImage(Native_getPenStyle(nativeCanvas) , Native_getPenColor(nativeCanvas), Native_getPenSize(nativeCanvas)));
				mHoverPointer.setPenHoverPoint(Native_getPenStyle(nativeCanvas));
				break;
			case 3:
				if (mToolTip == null) {
					mHoverPointer.setPointerDrawable(null);
					mHoverPointer.setPenHoverPoint(null);
					break;
				}
				// When stretched, the eraser icon is scaled by the stored X and Y stretch ratios.
				if(mIsStretch) {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas), mStretchXRatio, mStretchYRatio));
				} else {
					mHoverPointer.setPointerDrawable(mToolTip.getDrawableEraserImage(Native_getEraserSize(nativeCanvas)));
				}
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 4:
				int removerType = Native_getRemoverType(nativeCanvas);
				// Remover type 0 uses icon size 20 and type 1 uses size 40. For any other type the
				// previous drawable stays and only the hover point is cleared.
				if (removerType == 0) {
					if(mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20, mStretchXRatio, mStretchYRatio));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(20));
					}
				} else if (removerType == 1) {
					if(mIsStretch) {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40, mStretchXRatio, mStretchYRatio));
					} else {
						mHoverPointer.setPointerDrawable(mToolTip.getDrawableRemoverImage(40));
					}
				}
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 5:
				mHoverPointer.setPointerDrawable((mToolTip.getDrawableHoverImage()));
				mHoverPointer.setPenHoverPoint(null);
				break;
			case 6:
				mHoverPointer.setPointerDrawable(mToolTip.getDrawableSelectionImage(Native_getSelectionType(nativeCanvas)));
				mHoverPointer.setPenHoverPoint(null);
				break;
			default:
				mHoverPointer.setPointerDrawable(null);
				mHoverPointer.setPenHoverPoint(null);
				break;
		}
	}

	@Override
	public void setToolTypeAction(int toolType, int toolTypeAction) {
		if (nativeCanvas == 0)
			return;

		// While an eraser stroke is in progress, tool changes are ignored completely. A stroke in
		// progress is cancelled instead, and the change is applied.
		if (mIsEraserDrawing) {
			return;
		}

		if (mIsStrokeDrawing) {
			Log.d("SpenHwuiInView", "setToolTypeAction : now stroke drawing");
			cancelStroke();
		}

		// Tool action 5 disables touch on the current control, and any other action enables it.
		// Tool type 5 never changes the control's touch state.
		if (mControl != null &&
				toolType != 5) {
			if (toolTypeAction == 5) {
				mControl.setTouchEnabled(false);
			} else {
				mControl.setTouchEnabled(true);
			}
		}

		if (mScroll != null) {
			mScroll.setToolTypeAction(toolType, toolTypeAction);
		}

		if (toolType == MotionEvent.TOOL_TYPE_STYLUS && mIsToolTip && mHoverPointer != null && mToolTip != null) {
			setHoverPointer(toolTypeAction);
		}

		if (mNotePad != null) {
			mNotePad.setToolTypeAction(toolType, toolTypeAction);
			// The notepad gets the same pointer drawable that was just chosen for the hover
			// pointer.
			if (mHoverPointer != null && mHoverPointer.getPointerDrawable() != null) {
				Drawable drawable = mHoverPointer.getPointerDrawable();
				mNotePad.setPointerDrawable(drawable);
			}
		}

		Native_setToolTypeAction(nativeCanvas, toolType, toolTypeAction);
	}

	@Override
	public int getToolTypeAction(int toolType) {
		if (nativeCanvas == 0) {
			return 0;
		}

		return Native_getToolTypeAction(nativeCanvas, toolType);
	}

	public void setZoomable(boolean enable) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_enableZoom(nativeCanvas, enable);
	}

	public boolean isZoomable() {
		if (nativeCanvas == 0) {
			return false;
		}

		return Native_isZoomable(nativeCanvas);
	}

	// Zoom
	public void setZoom(float focusX, float focusY, float zoomRatio) {
		if (nativeCanvas == 0) {
			return;
		}
		Native_setZoom	(nativeCanvas, focusX, focusY, zoomRatio);
		updateNotepad();
	}

	public float getZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getZoomRatio(nativeCanvas);
	}

	public PointF getFrameStartPosition() {

		if (nativeCanvas == 0) {
			return null;
		}
		return new PointF(mScreenStartX, mScreenStartY);
	}

	public boolean setMaxZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMaxZoomRatio(nativeCanvas, ratio);
	}

	public float getMaxZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getMaxZoomRatio(nativeCanvas);
	}

	public boolean setMinZoomRatio(float ratio) {
		if (nativeCanvas == 0) {
			return false;
		}
		return Native_setMinZoomRatio(nativeCanvas, ratio);
	}

	public float getMinZoomRatio() {
		if (nativeCanvas == 0) {
			return 0;
		}
		return Native_getMinZoomRatio(nativeCanvas);
	}

	// Move
	public void setPan(PointF nPan) {
		if (nativeCanvas == 0) {
			return;
		}

		// Panning with a positive offset while a text-capable control is open turns off that
		// control's cursor-on-scroll check.
		if( (nPan.x > 0 || nPan.y > 0) && mControl != null && mControl instanceof SpenTextBoxInterface)
		{
			if(mControl instanceof SpenControlTextBox)
				((SpenControlTextBox) mControl).setCheckCursorOnScroll(false);
			else if(mControl instanceof SpenControlShape)
				((SpenControlShape) mControl).setCheckCursorOnScroll(false);
		}

		Native_setPan(nativeCanvas, nPan.x, nPan.y, true);
	}

	public PointF getPan() {
		if (nativeCanvas == 0)
			return null;

		PointF pan = new PointF();
		Native_getPan(nativeCanvas, pan);

		return pan;
	}

}
