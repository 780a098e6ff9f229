package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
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
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    private long nativeCanvas;
    private View mView;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrHeight = 0;
    private SpenPageDoc mPageDoc = null;
    private ViewGroup mParentLayout;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenFlickListener mFlickListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenControlBase mControl;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenNotePad mNotePad;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private float mRatio;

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

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {
        public void onChangeScale(float deltaX, float deltaY, float ratio) {
            SpenHwuiInView.this.setZoom(deltaX, deltaY, ratio);
        }

        public void onCompleted() {
            // When the zoom animation ends, the size change is applied before the client listener
            // is told.
            SpenHwuiInView.this.deltaZoomSizeChanged();
            if (SpenHwuiInView.this.mZoomAnimationListener != null) {
                SpenHwuiInView.this.mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }
    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        public void onUpdate(RectF updateRect, float alpha) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                // State 1 marks the image animation as running and onFinish sets it back to 0.
                // Every native call is skipped once nativeCanvas is 0.
                SpenHwuiInView.Native_setImgAniState(SpenHwuiInView.this.nativeCanvas, 1);
                // The listener gives alpha in the range 0 to 255, and the native side takes it as
                // 0 to 1.
                SpenHwuiInView.Native_updateImgAniParams(SpenHwuiInView.this.nativeCanvas, updateRect, alpha / 255.0f);
                SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
            }
        }

        public void onFinish() {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                SpenHwuiInView.Native_setImgAniState(SpenHwuiInView.this.nativeCanvas, 0);
                SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
                // The completion callback is only delivered while a native canvas exists.
                Log.d("SpenHwuiInView", "onCompleleImageAnimation()");
                if (SpenHwuiInView.this.mImageAnimationListener != null) {
                    SpenHwuiInView.this.mImageAnimationListener.onCompleleImageAnimation();
                }
            }
        }
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    // Type 2 events go to the text listener and type 7 events go to the shape
                    // listener. Any other type is ignored.
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                            SpenHwuiInView.this.mTextChangeListener.onChanged(settingInfo, 0);
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                        SpenHwuiInView.this.mShapeChangeListener.onTextChanged(settingInfo, 0);
                    }
                }
            }
        }

        public boolean onSelectionChanged(int start, int end) {
            if (SpenHwuiInView.this.mControl == null) {
                // If there is no control or object, the selection change is accepted by default.
                return true;
            }
            SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
            if (objectBase == null) {
                return true;
            }
            if (objectBase.getType() == 2) {
                if (SpenHwuiInView.this.mTextChangeListener != null) {
                    // Only the text listener can veto a selection change. The shape listener's
                    // result is not used, and true is returned.
                    return SpenHwuiInView.this.mTextChangeListener.onSelectionChanged(start, end);
                }
            } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                SpenHwuiInView.this.mShapeChangeListener.onTextSelectionChanged(start, end);
            }
            return true;
        }

        public void onMoreButtonDown(SpenObjectShape objectText) {
            // Unlike the other callbacks, this one reads the object's type from the argument
            // rather than from the control.
            if (objectText.getType() == 2) {
                if (SpenHwuiInView.this.mTextChangeListener != null) {
                    SpenHwuiInView.this.mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                }
            } else if (objectText.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                SpenHwuiInView.this.mShapeChangeListener.onTextMoreButtonDown(objectText);
            }
        }

        public void onFocusChanged(boolean isFocused) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                            SpenHwuiInView.this.mTextChangeListener.onFocusChanged(isFocused);
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                        SpenHwuiInView.this.mShapeChangeListener.onTextFocusChanged(isFocused);
                    }
                }
            }
        }

        public void onUpdateCursorRect(RectF rect) {
            if (SpenHwuiInView.this.mControl != null) {
                SpenObjectBase objectBase = SpenHwuiInView.this.mControl.getObjectBase();
                if (objectBase != null) {
                    if (objectBase.getType() == 2) {
                        if (SpenHwuiInView.this.mTextChangeListener != null) {
                        }
                    } else if (objectBase.getType() == 7 && SpenHwuiInView.this.mShapeChangeListener != null) {
                    }
                }
            }
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        public void onChangeScale(float x, float y, float ratio) {
            // An open control is closed on zoom and pan unless its style is 3.
            if (!(SpenHwuiInView.this.mControl == null || SpenHwuiInView.this.mControl.getStyle() == 3)) {
                SpenHwuiInView.this.closeControl();
            }
            SpenHwuiInView.this.setZoom(x, y, ratio);
        }

        public void onChangePan(float x, float y) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                if (!(SpenHwuiInView.this.mControl == null || SpenHwuiInView.this.mControl.getStyle() == 3)) {
                    SpenHwuiInView.this.closeControl();
                }
                SpenHwuiInView.this.setPan(new PointF(x, y));
            }
        }

        public boolean onFlick(int direction) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.d("SpenHwuiInView", "onFlick direction = " + direction);
            // A flick is consumed but ignored while a native, image or page-drag animation is
            // running, so page turns do not stack.
            if (SpenHwuiInView.Native_isWorkingAnimation(SpenHwuiInView.this.nativeCanvas)) {
                return true;
            }
            if ((SpenHwuiInView.this.mImageAnimation != null && SpenHwuiInView.this.mImageAnimation.isWorking()) || (SpenHwuiInView.this.mPageDragHandler != null && SpenHwuiInView.this.mPageDragHandler.isWorking())) {
                return true;
            }
            if (SpenHwuiInView.this.mFlickListener != null) {
                return SpenHwuiInView.this.mFlickListener.onFlick(direction);
            }
            return false;
        }

        public void onUpdateScreenFrameBuffer() {
        }

        public void onUpdate() {
        }
    }

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        private int mAlpha = 200;

        public void onUpdate(ArrayList<SpenObjectBase> recognizedObject, ArrayList<SpenObjectBase> unrecognizedObject) {
            SpenHwuiInView.this.drawTemporaryObject(recognizedObject, unrecognizedObject, this.mAlpha);
            // Alpha drops by 50 on each update and is clamped at 50, giving 200, 150, 100, 50, 50,
            // and so on. onFinish resets it to 200 for the next morph.
            this.mAlpha -= 50;
            if (this.mAlpha < 50) {
                this.mAlpha = 50;
            }
        }

        public void onFinish() {
            // The order matters: the canvas is redrawn before the temporary stroke is stopped and
            // the in-progress stroke is cancelled.
            SpenHwuiInView.this.update();
            SpenHwuiInView.this.stopTemporaryStroke();
            SpenHwuiInView.this.cancelStroke();
            this.mAlpha = 200;
        }
    }

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {
        public void onUpdate(MotionEvent event) {
            // Touches are passed on only when both a canvas and a page document are present.
            if (SpenHwuiInView.this.nativeCanvas != 0 && SpenHwuiInView.this.mPageDoc != null && event != null) {
                SpenHwuiInView.Native_onTouch(SpenHwuiInView.this.nativeCanvas, event, event.getToolType(0));
            }
        }

        public void onStop() {
            Log.d("SpenHwuiInView", " onStop() called");
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                SpenHwuiInView.Native_setNotePadState(SpenHwuiInView.this.nativeCanvas, false);
                if (SpenHwuiInView.this.mParentLayout != null) {
                    SpenHwuiInView.this.mParentLayout.removeView(SpenHwuiInView.this.mNotePad);
                }
                // The canvas variables are recomputed before the start Y is pushed, so the native
                // side gets the value that applies once the pad is removed.
                SpenHwuiInView.this.getVariableForOnUpdateCanvas();
                SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
                SpenHwuiInView.this.updateScreen();
                if (SpenHwuiInView.this.mControl != null) {
                    SpenHwuiInView.this.mControl.fit();
                }
                if (SpenHwuiInView.this.mZoomPadListener != null) {
                    SpenHwuiInView.this.mZoomPadListener.onStop();
                }
            }
        }

        public void onViewTouchEvent(MotionEvent event, float startX, float startY, float rateW, float rateH) {
            if (SpenHwuiInView.this.nativeCanvas != 0 && SpenHwuiInView.this.mNotePad != null) {
                float x = event.getX();
                float y = event.getY();
                // Only the low byte of the action is kept, so the pointer-index bits are dropped.
                // This matches the single pointer (id 0) in the rebuilt event.
                int action = event.getAction() & 255;
                long downTime = event.getDownTime();
                long eventTime = event.getEventTime();
                int metaState = event.getMetaState();
                int buttonState = event.getButtonState();
                float xPrecision = event.getXPrecision();
                float yPrecision = event.getYPrecision();
                int deviceId = event.getDeviceId();
                int edgeFlags = event.getEdgeFlags();
                int source = event.getSource();
                int flags = event.getFlags();
                MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()};
                pp[0].toolType = event.getToolType(0);
                MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()};
                pp[0].id = 0;
                // Map the pad's touch point into canvas screen coordinates
                pc[0].x = (rateW * x) + startX - ((float) SpenHwuiInView.this.mScreenStartX);
                // The inverse mapping reuses the pad's scale and origin per axis, so both
                // coordinates move together when the pad origin or the canvas start point changes.
                pc[0].y = (rateH * y) + startY - ((float) SpenHwuiInView.this.mScreenStartY);
                // The rebuilt event carries exactly one pointer, so any extra pointers in the
                // original event are never forwarded to the canvas.
                MotionEvent eventclone = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
                SpenHwuiInView.Native_onTouch(SpenHwuiInView.this.nativeCanvas, eventclone, eventclone.getToolType(0));
                // The event from obtain() is recycled right after the native call. The native side
                // must not hold on to it past Native_onTouch.
                eventclone.recycle();
            }
        }

        public boolean onPreTouch(MotionEvent event) {
            // The pre-touch listener runs with the host view as its source. Returning true here
            // stops further handling of the event.
            if (SpenHwuiInView.this.mPreTouchListener == null || !SpenHwuiInView.this.mPreTouchListener.onTouch(SpenHwuiInView.this.mView, event)) {
                return false;
            }
            Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + event.getAction());
            return true;
        }

        public boolean onPostTouch(MotionEvent event) {
            if (SpenHwuiInView.this.mTouchListener == null || !SpenHwuiInView.this.mTouchListener.onTouch(SpenHwuiInView.this.mView, event)) {
                return false;
            }
            Log.v("SpenHwuiInView", "Performance posttouch listener has consumed action = " + event.getAction());
            return true;
        }

        public void onSizeChanged() {
            Log.i("SpenHwuiInView", " onSizeChanged() ");
            if (SpenHwuiInView.this.mNotePad != null) {
                // The canvas is centred vertically in the space left above the pad. For example, a
                // screen height of 1920 and an intersect height of 1200 give a start Y of 360.
                SpenHwuiInView.this.mScreenStartY = (int) (((float) (SpenHwuiInView.this.mScreenHeight - SpenHwuiInView.this.mRtoBmpItstScrHeight)) / 2.0f);
                // The native canvas is called here without checking nativeCanvas against 0, unlike
                // the other callbacks.
                SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
                SpenHwuiInView.this.mNotePad.setPanAndZoom(SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mMaxDeltaX, SpenHwuiInView.this.mMaxDeltaY, SpenHwuiInView.this.mRatio);
                SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
            }
        }

        public void onChangePan(float deltaX, float deltaY) {
            if (SpenHwuiInView.this.nativeCanvas != 0) {
                Log.i("SpenHwuiInView", " onChangePan() ");
                // The pan goes to the native canvas first. The pad then picks up the refreshed
                // delta, max delta and ratio fields, if updateScreen refreshes them.
                SpenHwuiInView.Native_setPan(SpenHwuiInView.this.nativeCanvas, deltaX, deltaY, false);
                SpenHwuiInView.this.updateScreen();
                if (SpenHwuiInView.this.mNotePad != null && SpenHwuiInView.this.mNotePad.isEnabled()) {
                    SpenHwuiInView.this.mNotePad.setPanAndZoom(SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mMaxDeltaX, SpenHwuiInView.this.mMaxDeltaY, SpenHwuiInView.this.mRatio);
                    SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
                }
            }
        }

        public boolean onMoveCanvas(float value) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenHwuiInView", "onMoveCanvas() " + SpenHwuiInView.this.mScreenStartY);
            // The value is added to the current start Y and the sum is truncated toward zero.
            // Repeated fractional moves can therefore drift.
            SpenHwuiInView.this.mScreenStartY = (int) (((float) SpenHwuiInView.this.mScreenStartY) + value);
            SpenHwuiInView.Native_setScreenStartPointY(SpenHwuiInView.this.nativeCanvas, SpenHwuiInView.this.mScreenStartY);
            // mNotePad is dereferenced without a null check. This callback only arrives from the
            // pad itself.
            SpenHwuiInView.this.mNotePad.setScreenStart(SpenHwuiInView.this.mScreenStartX, SpenHwuiInView.this.mScreenStartY);
            SpenHwuiInView.Native_updateScreen(SpenHwuiInView.this.nativeCanvas);
            if (SpenHwuiInView.this.mControl != null) {
                SpenHwuiInView.this.mControl.fit();
            }
            return true;
        }

        public void onCancelStroke() {
            Log.i("SpenHwuiInView", "onCancelStroke() ");
            SpenHwuiInView.this.cancelStroke();
        }

        public boolean onCropBitmap(Bitmap bitmap, RectF cropRect, boolean isBoxMoveResize) {
            if (SpenHwuiInView.this.nativeCanvas == 0) {
                return false;
            }
            Log.i("SpenHwuiInView", " onCropBitmap() " + isBoxMoveResize);
            boolean updateRequested = false;
            if (isBoxMoveResize) {
                Log.d("SpenHwuiInView", " crop FULL update floating pad");
                // When the box moves or resizes, the whole first zoom-pad layer is redrawn over
                // the full bitmap size. The list must already hold at least one layer.
                SpenHwuiInView.this.drawPartOfNativeLayer((Bitmap) SpenHwuiInView.this.mZoomPadLayer.get(0), new RectF(0.0f, 0.0f, (float) SpenHwuiInView.this.mBitmapWidth, (float) SpenHwuiInView.this.mBitmapHeight));
            } else {
                Log.d("SpenHwuiInView", " crop partial update floating pad");
                // The crop rect is changed in place. It is turned into absolute page coordinates
                // and then widened outward to whole pixels before drawing.
                SpenEngineUtil.absoluteCoordinate(cropRect, cropRect, SpenHwuiInView.this.mDeltaX, SpenHwuiInView.this.mDeltaY, SpenHwuiInView.this.mRatio);
                Rect newCropRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(newCropRect, cropRect);
                cropRect.set(newCropRect);
                SpenHwuiInView.this.drawPartOfNativeLayer(bitmap, cropRect);
                updateRequested = true;
            }
            // Only the partial path reports that an update was requested. The full redraw returns
            // false.
            return updateRequested;
        }
    }
}
