package com.samsung.android.sdk.pen.engine;
import android.app.Application;
import android.content.ComponentCallbacks2;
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

class SpenInfinityInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {
    private long nativeCanvas;
    private View mView;
    private ViewGroup mParentLayout;
    private float mRatio;
    private float mDeltaX;
    private float mDeltaY;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRtoBmpItstScrHeight = 0;
    private SpenPageDoc mPageDoc = null;
    private SpenNotePad mNotePad;
    private ArrayList<Bitmap> mZoomPadLayer = null;
    private SpenControlBase mControl;
    private SpenFlickListener mFlickListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenTextScrollListener mTextScrollListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
    private SpenTouchListener mTouchListener = null;
    private SpenTouchListener mPreTouchListener = null;
    private SpenZoomPadListener mZoomPadListener = null;
    private SpenImageAnimationListener mImageAnimationListener = null;
    private SpenZoomAnimationListener mZoomAnimationListener = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenGLPageDragHandler mPageDragHandler = null;

    private static native void Native_startTemporaryStroke(long nativeCanvas);

    private static native void Native_stopTemporaryStroke(long nativeCanvas);

    private static native void Native_updateDottedLine(long nativeCanvas);

    private static native void Native_updateHighLight(long nativeCanvas, int color, RectF bound, float width,
            int type);

    private static native void Native_updateWithAnimation(long nativeCanvas);

    private static native void Native_startAnimation(long nativeCanvas, int mode);

    private static native void Native_update(long nativeCanvas);

    private static native void Native_updateScreen(long canvas);

    private static native void Native_stopTouch(long nativeCanvas, boolean cancel);
    private static native void Native_updateImgAniParams(long nativeCanvas, RectF area, float value);

    private static native void Native_setUnderline(long nativeCanvas, boolean arg0);

    private static native void Native_setZoom(long pHandle, float deltaX, float deltaY,
            float ratio);

    private static native void Native_setZoomDistance(long pHandle, int distance);

    private static native boolean Native_setTransparentBackgroundImage(long handle, Bitmap bitmap,
            int viewWidth, int viewHeight, int offsetWidth, boolean portraitMode);

    private static native boolean Native_updateUndo(long nativeCanvas,
            SpenPageDoc.HistoryUpdateInfo[] pageDocInfo, int length);

    private static native boolean Native_updateRedo(long nativeCanvas,
            SpenPageDoc.HistoryUpdateInfo[] pageDocInfo, int length);

    private static native boolean Native_startReplay(long nativeCanvas);

    private static native boolean Native_stopReplay(long nativeCanvas);

    private static native void Native_updateDragRects(long nativeCanvas, RectF bmpLayerRange,
                                                      RectF textLayerRange, RectF textSelectionRange,
                                                      RectF dirtyRegion, RectF eraserCursorPos);

    private class OnNotePadActionListener implements SpenNotePad.ActionListener {

        @Override
        public void onStop() {
            Log.d("SpenInfinityInView", " onStop() called");
            // Every native call needs a live canvas handle, so all of the teardown is skipped once
            // the handle is 0.
            if (nativeCanvas != 0) {
                Native_setNotePadState(nativeCanvas, false);
                if (mParentLayout != null) {
                    mParentLayout.removeView(mNotePad);
                }
                // The screen start is recomputed before it is pushed to native and the screen is
                // redrawn, because closing the pad changes the visible area. The selection control
                // is re-fitted afterwards so it matches the new layout.
                getVariableForOnUpdateCanvas();
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
                updateScreen();

                if (mControl != null) {
                    mControl.fit();
                }

                if (mZoomPadListener != null) {
                    mZoomPadListener.onStop();
                }
            }
        }

        @Override
        public void onChangePan(float deltaX, float deltaY) {
            if (nativeCanvas != 0) {
                Log.i("SpenInfinityInView", " onChangePan() ");
                Native_setPan(nativeCanvas, deltaX, deltaY, false);
                updateScreen();
                // The pan is mirrored into the notepad only while it is enabled, so its view stays
                // in step with the canvas.
                if (mNotePad != null && mNotePad.isEnabled()) {
                    mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                    mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
                }
            }
        }

        @Override
        public void onCancelStroke() {
            Log.i("SpenInfinityInView", "onCancelStroke() ");
            cancelStroke();
        }

        @Override
        public void onViewTouchEvent(MotionEvent event, float startX, float startY, float rateX,
                                     float rateY) {
            if (nativeCanvas == 0 || mNotePad == null) {
                return;
            }

            float x = event.getX();
            float y = event.getY();

            // Only the masked action is kept, so pointer-index bits of multi-touch actions are not
            // passed on to the single-pointer event built below.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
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

            // The rebuilt event carries a single pointer with id 0, so any extra fingers of the
            // original event are dropped before reaching the canvas.
            MotionEvent.PointerProperties[] pointerProperties =
                    new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()};
            pointerProperties[0].toolType = event.getToolType(0);

            MotionEvent.PointerCoords[] touchPointInfos = new MotionEvent.PointerCoords[] {
                    new MotionEvent.PointerCoords()
            };
            pointerProperties[0].id = 0;
            // Maps the pad's touch into canvas space: scale by the pad's rate, add the pad's
            // start, then subtract the canvas screen origin. Example: x=100, rateX=0.5, startX=40,
            // mScreenStartX=10 gives 100*0.5+40-10 = 80.
            touchPointInfos[0].x = x * rateX + startX - mScreenStartX;
            touchPointInfos[0].y = y * rateY + startY - mScreenStartY;

            MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, action, 1,
                    pointerProperties, touchPointInfos, metaState, buttonState, xPrecision,
                    yPrecision, deviceId, edgeFlags, source, flags);

            Native_onTouch(nativeCanvas, event2, event2.getToolType(0));
            // event2 came from MotionEvent.obtain, so it is recycled once the native side has
            // consumed it; it must not be used after this line.
            event2.recycle();
        }

        @Override
        public void onUpdate(MotionEvent event) {
            if (nativeCanvas != 0) {
                if(mPageDoc != null) {
                    if (event != null) {
                        Native_onTouch(nativeCanvas, event, event.getToolType(0));
                    }
                }
            }
        }

        @Override
        public void onSizeChanged() {
            Log.i("SpenInfinityInView", " onSizeChanged() ");
            if (mNotePad != null) {
                // Centres the bitmap vertically on screen. Example: screen height 1000 with a
                // visible bitmap height of 600 gives a start Y of 200. A negative result means the
                // bitmap is taller than the screen.
                mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
                Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
                mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
                mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            }
        }

        @Override
        public boolean onMoveCanvas(float deltaY) {
            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenInfinityInView", "onMoveCanvas() " + mScreenStartY);
            // The offset is accumulated and truncated to int on each call, so fractional deltas
            // below one pixel are lost rather than carried over.
            mScreenStartY = (int) (mScreenStartY + deltaY);
            Native_setScreenStartPointY(nativeCanvas, mScreenStartY);
            // This dereferences mNotePad without a null check, unlike the other callbacks, so the
            // notepad must exist whenever it reports a canvas move.
            mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
            Native_updateScreen(nativeCanvas);
            if (mControl != null) {
                mControl.fit();
            }
            return true;
        }

        @Override
        public boolean onPreTouch(MotionEvent event) {
            // A pre-touch listener that returns true consumes the event and stops further
            // handling.
            if(mPreTouchListener != null && mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance pretouch listener has consumed action = "
                        + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onPostTouch(MotionEvent event) {
            if(mTouchListener != null && mTouchListener.onTouch(mView, event)) {
                Log.v("SpenInfinityInView", "Performance posttouch listener has consumed action = "
                        + event.getAction());
                return true;
            }
            return false;
        }

        @Override
        public boolean onCropBitmap(Bitmap cropBitmap, RectF rect, boolean isBoxMoveResize) {

            if (nativeCanvas == 0) {
                return false;
            }

            Log.i("SpenInfinityInView", " onCropBitmap() " + isBoxMoveResize);
            // A move or resize of the box needs the whole layer redrawn; otherwise only the crop
            // rectangle is converted from screen to absolute coordinates, widened to whole pixels,
            // and redrawn.
            if (!isBoxMoveResize) {
                Log.d("SpenInfinityInView", " crop partial update floating pad");
                SpenEngineUtil.absoluteCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                Rect rtRect = new Rect();
                SpenEngineUtil.ExtendRectFromRectF(rtRect, rect);
                rect.set(rtRect);
                drawPartOfNativeLayer(cropBitmap, rect);
                return true;
            } else {
                Log.d("SpenInfinityInView", " crop FULL update floating pad");
                // The full redraw always targets the first zoom-pad layer and covers the whole
                // bitmap size, so mZoomPadLayer must be set and non-empty on this path.
                Bitmap b = mZoomPadLayer.get(0);
                drawPartOfNativeLayer(b, new RectF(0, 0, mBitmapWidth, mBitmapHeight));
            }
            // True is returned only for the partial crop; after a full redraw the caller gets
            // false.
            return false;
        }

    }

    public static class DisplayInfo {
        public float density;
        public int height;
        public int width;
    }

    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    private class OnTextActionListener implements SpenTextBoxInterface.ActionListener {
        @Override
        public void onFocusChanged(boolean hasFocus) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    // Type 2 events go to the text-change listener and type 7 to the shape-change
                    // listener; any other object type gets no notification.
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onFocusChanged(hasFocus);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextFocusChanged(hasFocus);
                        }
                    }
                }
            }
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo settingInfo) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onChanged(settingInfo, 0);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextChanged(settingInfo, 0);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextChangeListener != null) {
                            return mTextChangeListener.onSelectionChanged(start, end);
                        }
                    } else if (object.getType() == 7) {
                        if (mShapeChangeListener != null) {
                            mShapeChangeListener.onTextSelectionChanged(start, end);
                        }
                    }
                }
            }
            // The default is true; only the text-change listener can return a different value.
            return true;
        }

        @Override
        public void onMoreButtonDown(SpenObjectShape objTextBox) {
            // Only a type 2 object is cast to SpenObjectTextBox, so the cast is limited to that
            // type.
            if(objTextBox.getType() == 2) {
                if(mTextChangeListener != null) {
                    mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)objTextBox);
                }
            } else if(objTextBox.getType() == 7) {
                if(mShapeChangeListener != null) {
                    mShapeChangeListener.onTextMoreButtonDown(objTextBox);
                }
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (mControl != null) {
                SpenObjectBase object = mControl.getObjectBase();
                if ( object != null) {
                    if (object.getType() == 2) {
                        if (mTextScrollListener != null) {
                            mTextScrollListener.onUpdateCursorRect(rect);
                        }
                    }
                }
            }
        }
    }

    private class OnSmartScaleGestureDetectorListener implements SpenSmartScaleGestureDetector.Listener {
        @Override
        public void onUpdate() {
        }

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            // Any open control is closed when the user zooms or pans, unless it has style 3, which
            // stays open through the gesture.
            if ((mControl != null) && (mControl.getStyle() != 3)) {
                closeControl();
            }
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onChangePan(float x, float y) {
            if (nativeCanvas != 0) {
                if ((mControl != null) && (mControl.getStyle() != 3)) {
                    closeControl();
                }
                setPan(new PointF(x, y));
            }
        }

        @Override
        public boolean onFlick(int direction) {
            if (nativeCanvas != 0) {
                Log.d("SpenInfinityInView", "onFlick direction = " + direction);
                // While an animation or a page drag is running, the flick is reported as handled
                // so the flick listener does not see it.
                if (!(Native_isWorkingAnimation(nativeCanvas) ||
                        (mImageAnimation != null && mImageAnimation.isWorking()) ||
                        (mPageDragHandler != null && mPageDragHandler.isWorking()))) {
                    if (mFlickListener != null) {
                        return mFlickListener.onFlick(direction);
                    }
                } else {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onUpdateScreenFrameBuffer() {
        }
    };

    private class OnMorphingAnimation implements SpenMorphingAnimationHandler.Listener {
        /**
         * The preview alpha starts at 200 and drops by 50 on each update, down to a floor of 50:
         * 200, 150, 100, 50, 50. onFinish resets it for the next morph.
         */
        private int mAlpha = 200;
        @Override
        public void onUpdate(ArrayList<SpenObjectBase> listRecognized,
                             ArrayList<SpenObjectBase> listOriginal) {
            drawTemporaryObject(listRecognized, listOriginal, mAlpha);
            mAlpha -= 50;
            if(mAlpha < 50) {
                mAlpha = 50;
            }
        }

        @Override
        public void onFinish() {
            // The canvas is refreshed before the temporary stroke is stopped and the stroke is
            // cancelled.
            update();
            stopTemporaryStroke();
            cancelStroke();
            mAlpha = 200;
        }
    }

    private class OnZoomAnimationListener implements SpenZoomAnimation.Listener {

        @Override
        public void onChangeScale(float centerX, float centerY, float ratio) {
            setZoom(centerX, centerY, ratio);
        }

        @Override
        public void onCompleted() {
            deltaZoomSizeChanged();
            if(mZoomAnimationListener != null) {
                mZoomAnimationListener.onCompleleZoomAnimation();
            }
        }

    }

    private class OnImageAnimationListener implements SpenGLImageAnimation.Listener {
        @Override
        public void onUpdate(RectF area, float value) {
            if (nativeCanvas != 0) {
                Native_setImgAniState(nativeCanvas, 1);
                // The animation value is divided by 255, so a 0 to 255 value is passed to native
                // as a 0 to 1 fraction.
                Native_updateImgAniParams(nativeCanvas, area, value / 255);
                Native_updateScreen(nativeCanvas);
            }
        }

        @Override
        public void onFinish() {
            if (nativeCanvas != 0) {
                // The image animation state goes back to 0 and the screen is redrawn before the
                // completion listener is called.
                Native_setImgAniState(nativeCanvas, 0);
                Native_updateScreen(nativeCanvas);
                Log.d("SpenInfinityInView", "onCompleleImageAnimation()");
                if (mImageAnimationListener != null) {
                    mImageAnimationListener.onCompleleImageAnimation();
                }
            }
        }
    };

    private static class SetPageDocHandler extends Handler {
        /**
         * The view is held through a weak reference so a pending message does not keep it alive.
         * Messages that arrive after it has been collected are ignored.
         */
        private final WeakReference<SpenInfinityInView> mSpenInfinityView;

        SetPageDocHandler(SpenInfinityInView view) {
            mSpenInfinityView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            SpenInfinityInView SpenInfinityView = mSpenInfinityView.get();
            if (SpenInfinityView != null) {
                Log.d("SpenInfinityInView", "SetPageDocHandler");
                // The canvas update runs first, then the notepad is refreshed from the updated
                // state.
                SpenInfinityView.onUpdateCanvas(null, false);
                SpenInfinityView.updateNotepad();
            }
        }
    }

    private class actionLinkRunnable implements Runnable {
        /**
         * The id is stored but run() does not read it; every run simply closes the action link.
         */
        private int mId;

        actionLinkRunnable(int id) {
            mId = id;
        }

        @Override
        public void run() {
            closeActionLink();
        }
    }

}
