package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {

	private SpenNotePad mNotePad;
	
	private ArrayList<Bitmap> mZoomPadLayer;
	private SpenControlBase mControl;
	
	private SpenFlickListener mFlickListener;
	private SpenTextChangeListener mTextChangeListener;
	private SpenTextScrollListener mTextScrollListener;
	private SpenShapeChangeListener mShapeChangeListener;
	
	private SpenTouchListener mTouchListener;
	private SpenTouchListener mPreTouchListener;
	private SpenZoomPadListener mZoomPadListener;
	
	private SpenImageAnimationListener mImageAnimationListener;
	private SpenZoomAnimationListener mZoomAnimationListener;
	
	private SpenGLPageDragHandler mPageDragHandler;
	private SpenGLImageAnimation mImageAnimation;

	private ViewGroup mParentLayout;
	private View mView;
	
	private class OnNotePadActionListener implements SpenNotePad.ActionListener {

		@Override
		public void onViewTouchEvent(MotionEvent orgEvent, float bmpStartX, float bmpStartY, float partialSizeX, float partialSizeY) {
			// Touches are dropped until a native canvas exists and while no note pad is attached.
			if (nativeCanvas == 0 || mNotePad == null) {
				return;
			}

			float srcX = orgEvent.getX();
			float srcY = orgEvent.getY();
			
			int action = orgEvent.getAction() & MotionEvent.ACTION_MASK;
			long downTime = orgEvent.getDownTime();
			long eventTime = orgEvent.getEventTime();
			int metaSate = orgEvent.getMetaState();
			int buttonState = orgEvent.getButtonState();
			float xPrecision = orgEvent.getXPrecision();
			float yPrecision = orgEvent.getYPrecision();
			int deviceId = orgEvent.getDeviceId();
			int edgeFlags =	orgEvent.getEdgeFlags();
			int source = orgEvent.getSource();
			int flags =	orgEvent.getFlags();
			
			// Change input point to the coordinate of SpenGLInView
			MotionEvent.PointerProperties[] pp =	{ new MotionEvent.PointerProperties() };
			pp[0].toolType = orgEvent.getToolType(0);
			MotionEvent.PointerCoords[] pc =	{ new MotionEvent.PointerCoords() };
			// The rebuilt event always carries a single pointer with id 0, so only the first
			// pointer of the original event is forwarded.
			pp[0].id = 0;
			// Maps the touch from the note pad's own coordinates into this view's: scale by the
			// partial size, offset by the bitmap start, then subtract the screen start. For
			// example, srcX 10, partialSizeX 2, bmpStartX 100 and mScreenStartX 40 gives 100 + 20
			// - 40 = 80.
			pc[0].x = bmpStartX + (srcX * partialSizeX) - mScreenStartX;
			pc[0].y = bmpStartY + (srcY * partialSizeY) - mScreenStartY;
			MotionEvent viewEvent =
					MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaSate, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
			
			Native_onTouch(nativeCanvas, viewEvent, viewEvent.getToolType(0));
			
			// The event was obtained here, so it is recycled here once the native side has
			// consumed it.
			viewEvent.recycle();
		}
		
		@Override
		public void onUpdate(MotionEvent orgEvent) {
			if (nativeCanvas == 0 || mPageDoc == null || orgEvent == null) {
				return;
			}
			Native_onTouch(nativeCanvas, orgEvent, orgEvent.getToolType(0));
		}

		@Override
		public void onCancelStroke() {
			Log.i("SpenGLInView", "onCancelStroke() ");
			cancelStroke();
		}

		@Override
		public void onStop() {
			Log.d("SpenGLInView", " onStop() called");
			
			if (nativeCanvas == 0) {
				return;
			}

			// The native side is told the pad is closed before the pad view is removed and the
			// screen start is recomputed, so the next redraw uses the full-screen layout.
			Native_setNotePadState(nativeCanvas, false);
			
			if(mParentLayout != null)
				mParentLayout.removeView(mNotePad);

			// The variables used for the canvas update are refreshed before mScreenStartY is
			// pushed to native code.
			getVariableForOnUpdateCanvas();
			Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
			updateScreen();
			if (mControl != null) {
				mControl.fit();
			}

			if(mZoomPadListener != null)
				mZoomPadListener.onStop();
		}

		@Override
		public boolean onCropBitmap(Bitmap bitmap, RectF dirtyRectF, boolean resetZoomPad) {
			if (nativeCanvas == 0) {
				return false;
			}

			Log.i("SpenGLInView", " onCropBitmap() " + resetZoomPad);
			if (!resetZoomPad) {
				Log.d("SpenGLInView", " crop partial update floating pad");
				// A partial update converts the dirty rect to absolute page coordinates, then
				// grows it to whole pixels so the crop covers every touched pixel.
				SpenEngineUtil.absoluteCoordinate(dirtyRectF, dirtyRectF, mDeltaX, mDeltaY, mRatio);
				Rect dirtyRect = new Rect();
				SpenEngineUtil.ExtendRectFromRectF(dirtyRect, dirtyRectF);
				dirtyRectF.set(dirtyRect);
				drawPartOfNativeLayer(bitmap, dirtyRectF);
				return true;
			} else {
				Log.d("SpenGLInView", " crop FULL update floating pad");
				// A full update redraws the first zoom pad layer across the whole bitmap and
				// returns false, unlike the partial path.
				drawPartOfNativeLayer(mZoomPadLayer.get(0), new RectF(0, 0, mBitmapWidth, mBitmapHeight));
			}
			return false;
		}
		
		@Override
		public boolean onPreTouch(MotionEvent event) {
			boolean isConsumed = false;

			if (mPreTouchListener != null
					&& mPreTouchListener.onTouch(mView, event)) {
				Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " + event.getAction());
				isConsumed = true;
			}

			return isConsumed;
		}

		@Override
		public boolean onPostTouch(MotionEvent event) {
			boolean isConsumed = false;

			if (mTouchListener != null
					&& mTouchListener.onTouch(mView, event)) {
				Log.v("SpenGLInView", "Performance posttouch listener has consumed action = " + event.getAction());
				isConsumed = true;
			}

			return isConsumed;
		}
		
		@Override
		public void onSizeChanged() {
			Log.i("SpenGLInView", " onSizeChanged() ");
			if(mNotePad != null) {
				// Centers the visible bitmap strip vertically. For example, a screen height of
				// 1000 and a strip of 600 give a start of 200.
				mScreenStartY = (int)((mScreenHeight - mRtoBmpItstScrHeight) / 2.f);
				Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}
		
		@Override
		public boolean onMoveCanvas(float height) {
			if (nativeCanvas == 0)
				return false;
			
			Log.i("SpenGLInView", "onMoveCanvas() " + mScreenStartY);
			// The screen start moves by the given height, and the note pad gets the same start so
			// both stay aligned.
			mScreenStartY += height;
			Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
			mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			// This redraws the native screen directly; unlike onStop and onChangePan,
			// updateScreen() is not called here.
			Native_updateScreen(nativeCanvas);
			
			if (mControl != null) {
				mControl.fit();
			}
			
			return true;
		}

		@Override
		public void onChangePan(float deltaX, float deltaY) {
			if (nativeCanvas == 0) {
				return;
			}

			Log.i("SpenGLInView", " onChangePan() ");
			Native_setPan(nativeCanvas, deltaX, deltaY, false);
			updateScreen();
			
			// The pad only receives new pan and zoom values while it is enabled.
			if (mNotePad != null && mNotePad.isEnabled() == true) {
				mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
				mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
			}
		}
	}
	
	private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {

		@Override
		public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					// Type 2 objects go to the text listener and type 7 objects go to the shape
					// listener. Any other type is ignored.
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							mTextChangeListener.onChanged(settingInfo, 0);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextChanged(settingInfo, 0);
						}
					}
				}
			}
		}
		
		@Override
		public boolean onSelectionChanged(int selStart, int selEnd) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							return mTextChangeListener.onSelectionChanged(selStart, selEnd);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextSelectionChanged(selStart, selEnd);
						}
					}
				}
			}
			
			// Returns true unless a text listener handles a type 2 object. A shape listener's
			// result is never used.
			return true;
		}
		
		@Override
		public void onMoreButtonDown(SpenObjectShape shape) {
			// Unlike the other callbacks, this one uses the passed shape instead of the control's
			// object, and the shape must not be null.
			if (shape.getType() == 2) {
				if (mTextChangeListener != null) {
					mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)shape);
				}
			} else if (shape.getType() == 7) {
				if (mShapeChangeListener != null) {
					mShapeChangeListener.onTextMoreButtonDown(shape);
				}
			}
		}

		@Override
		public void onFocusChanged(boolean gainFocus) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();
				if (obj != null) {
					if (obj.getType() == 2) {
						if (mTextChangeListener != null) {
							mTextChangeListener.onFocusChanged(gainFocus);
						}
					} else if (obj.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextFocusChanged(gainFocus);
						}
					}
				}
			}
		}
		
		@Override
		public void onUpdateCursorRect(RectF rect) {
			if (mControl != null) {
				SpenObjectBase obj = mControl.getObjectBase();

				if (obj != null && obj.getType() == 2) {
					if (mTextScrollListener != null) {
						mTextScrollListener.onUpdateCursorRect(rect);
					}
				}
			}
		}
	}

	private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
		
		@Override
		public void onChangeScale(float deltaX, float deltaY, float scale) {
			setZoom(deltaX, deltaY, scale);
		}
		
		@Override
		public void onCompleted() {
			// Size-dependent state is refreshed once after the animation ends rather than on every
			// scale step.
			deltaZoomSizeChanged();
			if (mZoomAnimationListener != null) {
				mZoomAnimationListener.onCompleleZoomAnimation();
			}
		}
	}
	
	private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {

		@Override
		public void onFinish() {
			if (nativeCanvas == 0) {
				return;
			}
			
			// State 0 turns the image animation off in native code, and the redraw that follows
			// removes its last frame.
			Native_setImgAniState(nativeCanvas, 0);
			Native_updateScreen(nativeCanvas);	// Redraw native screen
			Log.d("SpenGLInView", "onCompleleImageAnimation()");
			if(mImageAnimationListener != null)
				mImageAnimationListener.onCompleleImageAnimation();
		}

		@Override
		public void onUpdate(RectF rect, float visibility) {
			if (nativeCanvas == 0) {
				return;
			}

			Native_setImgAniState(nativeCanvas, 1);
			// Visibility arrives on a 0 to 255 scale and is passed to native code as 0 to 1.
			Native_updateImgAniParams(nativeCanvas, rect, visibility / 255.0f);
			Native_updateScreen(nativeCanvas);
			onUpdateCanvas();
		}
		
	}
	
	private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {

		@Override
		public void onUpdateScreenFrameBuffer() {
		}

		@Override
		public void onUpdate() {
		}

		@Override
		public boolean onFlick(int direction) {
			boolean isConsumed = false;

			if (nativeCanvas == 0) {
				return isConsumed;
			}

			Log.d("SpenGLInView", "onFlick direction = " + direction);
			// Flicks go to the listener only when no native, image or page drag animation is
			// running. Otherwise the flick is reported as consumed so it cannot start a second
			// transition.
			if (Native_isWorkingAnimation(nativeCanvas) == false
					&& (mImageAnimation == null || mImageAnimation.isWorking() == false)
					&& (mPageDragHandler == null || mPageDragHandler.isWorking() == false)) {
				if (mFlickListener != null) {
					isConsumed = mFlickListener.onFlick(direction);
				}
			} else {
				isConsumed = true;
			}

			return isConsumed;
		}

		@Override
		public void onChangePan(float offsetX, float offsetY) {
			if (nativeCanvas == 0)
				return;
			
			// Pan and zoom close any control except style 3, which is kept open.
			if (mControl != null && mControl.getStyle() != 3) {
				closeControl();
			}

			setPan(new PointF(offsetX, offsetY));
		}

		@Override
		public void onChangeScale(float centerX, float centerY, float ratio) {
			if (mControl != null && mControl.getStyle() != 3) {
				closeControl();
			}

			setZoom(centerX, centerY, ratio);
		}
	}
	
	private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {

		/**
		 * Each update draws the temporary objects with this alpha, then lowers it by 50 down to a
		 * floor of 50: 200, 150, 100, 50, 50. onFinish resets it to 200 for the next run.
		 */
		private int mAlpha = 200;
		
		@Override
		public void onUpdate(ArrayList<SpenObjectBase> recognizedObjects, ArrayList<SpenObjectBase> unrecognizedObjects) {
			drawTemporaryObject(recognizedObjects, unrecognizedObjects, mAlpha);
			mAlpha -= 50;
			if (mAlpha < 50) { 
				mAlpha = 50; 
			}
		}

		@Override
		public void onFinish() {
			// After updating, the temporary strokes are stopped and cancelled.
			update();
			stopTemporaryStroke();
			cancelStroke();
			mAlpha = 200;
		}
	}

	public static class DisplayInfo {
		public float density;
		public int height;
		public int width;
	}

	public static class BitmapInfo {
		public Bitmap bitmap;
		public float ratioX;
		public float ratioY;
		public RectF rect;
	}

	// ------------------------------------------- Private Section ---------------------------------------------

	private long nativeCanvas; 

	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	private int mScreenHeight = 0;
	private int mScreenStartX = 0;
	private int mScreenStartY = 0;
	private int mRtoBmpItstScrHeight = 0;
	
	private SpenPageDoc mPageDoc = null;

	private float mDeltaX;
	private float mDeltaY;
	
	private float mRatio;
	
	private float mMaxDeltaX;
	private float mMaxDeltaY;

	private static class SetPageDocHandler extends Handler {
		/**
		 * Holds the view weakly so pending messages do not keep it alive. Messages that arrive
		 * after the view is collected are dropped.
		 */
		private final WeakReference<SpenGLInView> mSpenView;

		SetPageDocHandler(SpenGLInView view) {
			mSpenView = new WeakReference<SpenGLInView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			SpenGLInView spenView = mSpenView.get();
			if (spenView != null) {
				Log.d("SpenGLInView", "SetPageDocHandler");
				spenView.onUpdateCanvas();
				spenView.updateNotepad();
			}
		}
	}
}
