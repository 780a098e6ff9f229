package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import java.util.ArrayList;

class SpenGLInView implements SpenInViewInterface {
    private static final String TAG = "SpenGLInView";
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private int mRatioBitmapWidth = 0;
    private int mRatioBitmapHeight = 0;
    private int mRtoBmpItstScrWidth = 0;
    private int mRtoBmpItstScrHeight = 0;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;
    private SpenControlBase mControl;
    private SpenControlListener mControlListener = null;
    private SpenColorPickerListener mColorPickerListener = null;
    private SpenDrawListener mPreDrawListener = null;
    private SpenDrawListener mPostDrawListener = null;
    private SpenPageEffectListener mPageEffectListener = null;
    private SpenReplayListener mReplayListener = null;
    private SpenLayeredReplayListener mLayeredReplayListener = null;
    private SpenZoomListener mZoomListener = null;
    private SpenGLImageAnimation mImageAnimation;
    private SpenSettingTextInfo mTextSettingInfo = null;
    private ArrayList<SpenHighlightInfo> mHighlightInfoList = null;
    ArrayList<SpenObjectBase> mSelectObjectList = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;
    private SpenHapticSound mSpenHapticSound;
    private SpenGLPageDragHandler mPageDragHandler = null;
    private SpenNotePad mNotePad;

    private boolean mDottedLineEnable;

    private long nativeCanvas;
    private int mStretchHeight;
    private float mMaxDeltaX;
    private boolean mIsStretch;
    private float mRatio;
    private float mStretchXRatio;
    private float mDeltaX;
    private float mDeltaY;
    private float mStretchYRatio;
    private int mStretchWidth;
    private float mMaxDeltaY;
    private View mView;
    private boolean mIsTouchPre;
    private Handler mUpdateHandler;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;

    public static class StretchInfo {
        public boolean isStretch;
        public int stretchWidth;
        public int stretchHeight;
    }

    private void updateDottedLine() {
        if (mDottedLineEnable == true) {
            if (nativeCanvas != 0) {
                Native_updateDottedLine(nativeCanvas);
            }
        }
    }

    private void updateHighlight() {
        if (mHighlightInfoList != null) {
            if (nativeCanvas != 0) {
                int size = mHighlightInfoList.size();
                RectF relativeRect = new RectF();
                for (int i = 0; i < size; i++) {
                    SpenHighlightInfo highlightInfo = mHighlightInfoList.get(i);
                    // Converts the highlight from page coordinates to screen pixels: with delta
                    // (100, 50) and ratio 2, a left edge of 150 maps to (150 - 100) * 2 = 100. It
                    // is clipped to the visible page, shifted by the screen start and clipped to
                    // the screen.
                    relativeRect.left = (highlightInfo.rect.left - mDeltaX) * mRatio;
                    relativeRect.top = (highlightInfo.rect.top - mDeltaY) * mRatio;
                    relativeRect.right = (highlightInfo.rect.right - mDeltaX) * mRatio;
                    relativeRect.bottom = (highlightInfo.rect.bottom - mDeltaY) * mRatio;
                    relativeRect.intersect(0, 0, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    relativeRect.offset(mScreenStartX, mScreenStartY);
                    relativeRect.intersect(0, 0, mScreenWidth, mScreenHeight);
                    // The native call receives the original page-space rect, not relativeRect, so
                    // the screen-space rect computed above does not reach the native side.
                    Native_updateHighLight(nativeCanvas, i, highlightInfo.rect, highlightInfo.size,
                            highlightInfo.color);
                }
            }
        }
    }

    private void onPageAnimationEnd() {
        if (nativeCanvas != 0) {
            if (mView == null) {
                return;
            }
            if (mUpdateHandler == null) {
                return;
            }

            // The page-turn finish is posted to the update handler so the listener, notepad update
            // and redraw run on that handler's thread. nativeCanvas is checked again there because
            // the canvas may be gone by the time the runnable runs.
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (nativeCanvas == 0) {
                        Log.w(TAG, "in animation mUpdateHandler.post() nativeCanvas == 0");
                        return;
                    }
                    if (mPageEffectListener != null) {
                        mPageEffectListener.onFinish();
                    }
                    // Order matters: the native animation is stopped and the notepad updated
                    // before the final screen redraw.
                    Native_onPageAnimationStop(nativeCanvas);
                    updateNotepad();
                    Native_updateScreen(nativeCanvas);
                    Log.i(TAG, "animation onFinish page turn call");
                }
            });
        }
    }

    private void onUpdateCanvas() {
        if (nativeCanvas != 0) {
            if (mPageDoc != null) {
                // While a native page animation runs, nothing is redrawn here, so the animation
                // owns the screen.
                if (Native_isWorkingAnimation(nativeCanvas)) {
                    Log.i(TAG, "thread animation running...");
                } else if (mPageDragHandler == null
                        || !mPageDragHandler.isWorking() || mPageDragHandler.isTap()) {

                    if (mImageAnimation != null && mImageAnimation.isWorking()) {
                        mImageAnimation.drawAnimation();
                    } else {
                        Native_updateScreen(nativeCanvas);

                        if (mScroll != null && mScroll.isScroll()) {
                            mScroll.invalidate();
                        }
                    }
                } else {
                    mPageDragHandler.drawAnimation(null);
                }
            } else {
                Native_updateScreen(nativeCanvas);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void createSurfaceTexture(int id) {
        // Any previous surface and texture are released first, so repeated calls do not leak the
        // old surface.
        releaseSurfaceTexture();

        mSurfaceTexture = new SurfaceTexture(id);
        // The buffer matches the current screen size; screen-size changes after creation are not
        // applied to this texture.
        mSurfaceTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);

        mSurface = new Surface(mSurfaceTexture);
    }

    private void releaseSurfaceTexture() {
        // The Surface wraps the texture, so it is released before the SurfaceTexture.
        if (mSurface != null) {
            mSurface.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        mSurface = null;
        mSurfaceTexture = null;
    }

    @SuppressLint("WrongCall")
    private void preDrawing(RectF area) {
        if (nativeCanvas != 0) {

            if (mSurface == null) {
                Log.d(TAG, "preDrawing - mSurface is null");
            } else {
                // The whole surface is locked, so the pre-draw listener draws onto a full-size
                // canvas. The post and texture update also run when no listener is set.
                Canvas canvas = mSurface.lockCanvas(null);
                if(mPreDrawListener != null) {
                    mPreDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, area);
                }
                mSurface.unlockCanvasAndPost(canvas);
                // Latches the newly posted frame into the GL texture so the native renderer sees
                // what the listener drew.
                mSurfaceTexture.updateTexImage();
            }
        }
    }

    @SuppressLint("WrongCall")
    private void postDrawing(RectF area) {
        if (nativeCanvas != 0) {
            if (mSurface == null) {
                Log.d(TAG, "postDrawing - mSurface is null");
            } else {
                Canvas canvas = mSurface.lockCanvas(null);
                if(mPostDrawListener != null) {
                    mPostDrawListener.onDraw(canvas, mDeltaX, mDeltaY, mRatio, mScreenStartX, mScreenStartY, area);
                }
                mSurface.unlockCanvasAndPost(canvas);
                mSurfaceTexture.updateTexImage();
            }
        }
    }

    @Override
	public boolean setForceStretchView(boolean isStretch, int width, int height) {
        boolean isSuccess = false;

        // Without a native canvas nothing is stored and false is returned; the stretch fields keep
        // their old values.
        if ((nativeCanvas == 0)) {
            return isSuccess;
        }

        StretchInfo stretchInfo = new StretchInfo();

        mIsStretch = isStretch;
        stretchInfo.isStretch = isStretch;

        mStretchWidth = width;
        stretchInfo.stretchWidth = width;

        mStretchHeight = height;
        stretchInfo.stretchHeight = height;

        // Ratios reset to 1, so turning stretch off or having a zero bitmap dimension leaves the
        // scale unchanged instead of dividing by zero.
        mStretchYRatio = 1;
        mStretchXRatio = 1;

        if (mIsStretch) {
            if (mBitmapWidth > 0) {
                // Stretch ratio is target size over bitmap size, e.g. 1600 / 800 = 2.0.
                mStretchXRatio = (float) mStretchWidth / (float) mBitmapWidth;
            }

            if (mBitmapHeight > 0) {
                mStretchYRatio = (float) mStretchHeight / (float) mBitmapHeight;
            }
        }

        ArrayList<Object> input = new ArrayList<Object>();
        input.add(stretchInfo);

        // The stretch settings go to native code as command 1 with a one-element list holding the
        // StretchInfo.
        Native_command(nativeCanvas, 1, input, input.size());
        // Scroll limits and screen offsets depend on the stretch ratios, so they are recomputed
        // right after the change.
        deltaZoomSizeChanged();
        isSuccess = true;
        return isSuccess;
    }

    private void getVariableForOnUpdateCanvas() {
        if (nativeCanvas == 0) {
            return;
        }

        if (mIsStretch == true) {
            // While stretched, the scrollable width is the stretch width minus the visible width
            // in page units, scaled back by the stretch ratio. Example: stretch 2000, screen 1000,
            // ratio 2, stretch ratio 2 gives (2000 - 500) / 2 = 750.
            mMaxDeltaX = (mStretchWidth - mScreenWidth / mRatio) / mStretchXRatio;
        } else {
            mMaxDeltaX = mBitmapWidth - mScreenWidth / mRatio;
        }

        // A page smaller than the screen at this zoom yields a negative limit; clamping to 0 keeps
        // panning from going below the page origin.
        if (mMaxDeltaX < 0) {
            mMaxDeltaX = 0;
        }

        // Only the upper bound is enforced here; a negative delta passed in through onZoom is left
        // untouched.
        if (mDeltaX > mMaxDeltaX) {
            mDeltaX = mMaxDeltaX;
        }

        if (mIsStretch == true) {
            mMaxDeltaY = (mStretchHeight - mScreenHeight / mRatio) / mStretchYRatio;
        } else {
            mMaxDeltaY = mBitmapHeight - mScreenHeight / mRatio;
        }

        if (mMaxDeltaY < 0) {
            mMaxDeltaY = 0;
        }

        if (mDeltaY > mMaxDeltaY) {
            mDeltaY = mMaxDeltaY;
        }

        if (mIsStretch == true) {
            // The scaled page size in screen pixels; the int cast truncates, so 1000 * 1.5 * 1.0
            // gives 1500 and 333 * 1.5 gives 499.
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio * mStretchXRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio * mStretchYRatio);
        } else {
            mRatioBitmapWidth = (int) (mBitmapWidth * mRatio);
            mRatioBitmapHeight = (int) (mBitmapHeight * mRatio);
        }

        // Drawable area is the smaller of the scaled page and the screen, so a zoomed-in page is
        // clipped to the screen size.
        mRtoBmpItstScrWidth = ((mRatioBitmapWidth) < (mScreenWidth)) ?
                (mRatioBitmapWidth) : (mScreenWidth);

        mRtoBmpItstScrHeight = ((mRatioBitmapHeight) < (mScreenHeight)) ?
                (mRatioBitmapHeight) : (mScreenHeight);

        // Centres the visible page area horizontally: a 1080-wide screen with a 720-wide scaled
        // page gives mScreenStartX = (1080 - 720) / 2 = 180.
        mScreenStartX = (int) ((mScreenWidth - mRtoBmpItstScrWidth) / 2.0f);
        // The vertical start is re-centred only when a notepad exists and is disabled; otherwise
        // mScreenStartY keeps its previous value, so the page stays top-aligned under an enabled
        // notepad.
        if (mNotePad != null && mNotePad.isEnabled() == false) {
            mScreenStartY = (int) ((mScreenHeight - mRtoBmpItstScrHeight) / 2.0f);
        }
    }

    private void deltaZoomSizeChanged() {
        // Limits and offsets are recomputed first, because the gesture detector, scroll bar and
        // haptics below all read the clamped values.
        getVariableForOnUpdateCanvas();

        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onZoom(mDeltaX, mDeltaY, mRatio);
            mSmartScaleGestureDetector.setLimitHeight(mMaxDeltaX, mMaxDeltaY);
        }

        if (mScroll != null) {
            mScroll.setDeltaValue(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatioBitmapWidth,
                    mRatioBitmapHeight);
            mScroll.setScreenInfo(mRtoBmpItstScrWidth, mRtoBmpItstScrHeight, mScreenStartX,
                    mScreenStartY);
        }

        if (mSpenHapticSound != null) {
            mSpenHapticSound.setScreenInfo(mRtoBmpItstScrWidth,
                    mRtoBmpItstScrHeight, mScreenStartX, mScreenStartY);
        }

        Log.d(TAG, "onZoom. dx : " + mDeltaX + ", dy : " + mDeltaY + ", r : " + mRatio
                + ", MaxDx : " + mMaxDeltaX + ", MaxDy : " + mMaxDeltaY);
    }

    private void onZoom(float deltaX, float deltaY, float ratio) {
        if (nativeCanvas != 0) {

            // The new values are stored before the dotted line, highlights and limits are updated,
            // because those steps read these fields.
            mDeltaX = deltaX;
            mDeltaY = deltaY;
            mRatio = ratio;

            updateDottedLine();
            updateHighlight();

            deltaZoomSizeChanged();

            if (mPageDragHandler != null) {
                mPageDragHandler.setPanY(mDeltaY);
            }

            if (mImageAnimation != null) {
                mImageAnimation.setCanvasInformation(mScreenStartX, mScreenStartY,
                        mDeltaX, mDeltaY, mRatio);
            }

            if (mZoomListener != null) {
                // The listener receives the values as passed in, not the possibly clamped mDeltaX
                // and mDeltaY.
                mZoomListener.onZoom(deltaX, deltaY, ratio);
            }

            if(mControl != null) {
                // Text box and shape controls are refit to the new zoom before the control's
                // general zoom handling.
                if(mControl instanceof SpenControlTextBox) {
                    ((SpenControlTextBox)mControl).fitInternal(false);
                } else if(mControl instanceof SpenControlShape) {
                    ((SpenControlShape)mControl).fitInternal(false);
                }
                mControl.onZoom();
            }
        }
    }

    private void onColorPickerChanged(int x, int y, int color) {
        Log.d(TAG, "onColorPickerChanged color" + color);
        if (mColorPickerListener != null) {
            // For text controls the picked colour is blended with the control's pixel at that
            // spot, with the control pixel as foreground. Example: a half-transparent white
            // control pixel over a black pick gives about (127, 127, 127), always fully opaque. A
            // fully transparent-black pixel leaves the colour unchanged.
            if(mControl != null && mControl instanceof SpenTextBoxInterface) {
                int bgColor = mControl.getPixel(mScreenStartX + x, mScreenStartY + y);
                if(bgColor != 0x00000000) {
                    float fgAlpha = Color.alpha(bgColor) / 255.f;
                    float bgAlpha = 1 - fgAlpha;
                    int fgR = Color.red(bgColor);
                    int fgG = Color.green(bgColor);
                    int fgB = Color.blue(bgColor);
                    int bgR = Color.red(color);
                    int bgG = Color.green(color);
                    int bgB = Color.blue(color);
                    color = Color.argb(255,(int)((fgR * fgAlpha) + (bgR * bgAlpha)),
                                           (int)((fgG * fgAlpha) + (bgG * bgAlpha)),
                                           (int)((fgB * fgAlpha) + (bgB * bgAlpha)));
                }
            }

            mColorPickerListener.onChanged(color, x, y);
        }
    }

    private void onProgressChanged(int progress, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }
    }

    private void onProgressChanged(int progress, int layerId, int id) {
        if (mReplayListener != null) {
            mReplayListener.onProgressChanged(progress, id);
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onProgressChanged(progress, layerId, id);
        }
    }

    private void onCompleted() {
        Log.d(TAG, "Replay onCompleted");
        if (mReplayListener != null) {
            mReplayListener.onCompleted();
        }

        if (mLayeredReplayListener != null) {
            mLayeredReplayListener.onCompleted();
        }
    }


    private boolean onSelectObject(ArrayList<SpenObjectBase> objectList, int selectType,
                                   int eventType, float ex, float ey, int nativeReturn) {

        boolean result = false;

        // A down event (type 0) on the same selection that is already open does nothing, so the
        // current control is kept.
        if (mControl != null && eventType == 0) {
            if (objectList.equals(mSelectObjectList)) {
                return result;
            }
        }

        if (mControl != null) {
            // A control that ignores touch blocks replacing the selection, and false is returned.
            if (!mControl.isTouchEnabled()) {
                return false;
            }

            closeControl();
        }

        // Runs before the null check below, so a null or empty mSelectObjectList here throws.
        // Afterwards mSelectObjectList always holds objectList itself, including a null or empty
        // list, not a copy.
        if (!mSelectObjectList.isEmpty()) {
            mSelectObjectList.clear();
            mSelectObjectList = null;
            mSelectObjectList = new ArrayList<SpenObjectBase>();
        }

        mSelectObjectList = objectList;
        if (objectList == null) {
            Log.d(TAG, "onSelectObject ObjectList is nulll");
            return result;
        }

        if (objectList.size() == 0) {
            Log.d(TAG, "onSelectObject : selected list size is zero.");
            return result;
        }

        ArrayList<Rect> retclist = new ArrayList<Rect>();
        ArrayList<SpenContextMenuItemInfo> list = new ArrayList<SpenContextMenuItemInfo>();
        ArrayList<Integer> template = new ArrayList<Integer>();
        PointF point = new PointF(ex, ey);

        RectF tempRelativeRectF = new RectF();
        Rect boundaryRect = new Rect(0, 0, 0, 0);

        Log.d(TAG, "onSelectObject : objectList.size() =" + objectList.size());

        for (int i = 0; i < objectList.size(); i++) {
            SpenObjectBase tempObject = objectList.get(i);
            // A single null entry aborts the whole selection, after the previous control has
            // already been closed.
            if (tempObject == null) {
                Log.d(TAG, "onSelectObject : object is null.");
                return false;
            }

            Rect relativeRect = new Rect();
            // Each object's page rect is converted to screen coordinates and rounded to whole
            // pixels for the listener; boundaryRect collects their union.
            SpenEngineUtil.relativeCoordinate(tempRelativeRectF,
                    tempObject.getRect(), mDeltaX, mDeltaY, mRatio);
            tempRelativeRectF.round(relativeRect);

            retclist.add(relativeRect);
            boundaryRect.union(relativeRect);
        }

        Log.d(TAG, "onSelectObject : boundaryRect finished");

        // Default style 0; the control listener may replace it through this single-element list.
        template.add(Integer.valueOf(0));

        if (objectList.size() > 1) {
            if (mControlListener != null) {
                // A listener returning false cancels the control, but true is still returned so
                // the event counts as handled.
                result = mControlListener.onCreated(objectList, retclist, list, template,
                        eventType, point);
                if (result == false) {
                    return true;
                }
            }

            // The objects are selected in the page document only when nothing is selected yet. A
            // document exception means the selection fails and no control is created.
            if (mPageDoc.getSelectedObjectCount() == 0) {
                try {
                    mPageDoc.selectObject(objectList);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "selectObject : object is not in current layer");
                    return false;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "selectObject : pageDoc is not loaded");
                    return false;
                }
            }

            SpenControlList control = new SpenControlList(mContext, mPageDoc);
            control.setStyle(template.get(0).intValue());
            control.setContextMenu(list);

            control.setObject(objectList);

            setControl(control);
            result = true;

            return result;
        }

        SpenObjectBase object = objectList.get(0);
        SpenControlBase control = null;

        if (mPageDoc.getSelectedObjectCount() == 0) {
            try {
                mPageDoc.selectObject(object);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "selectObject : object is not in current layer");
                return false;
            } catch (IllegalStateException e) {
                Log.e(TAG, "selectObject : pageDoc is not loaded");
                return false;
            }
        }

        switch (object.getType()) {
            case SpenObjectBase.TYPE_STROKE:
                Log.d(TAG, "TYPE_STROKE");
                control = new SpenControlStroke(mContext, mPageDoc);
                ((SpenControlStroke) control).setObject((SpenObjectStroke) object);
                break;

            case SpenObjectBase.TYPE_SHAPE:
                Log.d(TAG, "TYPE_SHAPE");
                boolean isEditable = false;

                // A shape is editable only on event type 1 while some tool type from 1 to 3 uses
                // action 7.
                if ((getToolTypeAction(1) == 7)
                        || (getToolTypeAction(2) == 7)
                        || (getToolTypeAction(3) == 7)) {

                    if ((eventType == 1)) {
                        isEditable = true;
                    }
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlShape(mContext, mPageDoc);
                ((SpenControlShape) control).setObject((SpenObjectShape) object);

                if (isEditable == true) {
                    ((SpenControlShape) control).setShowSoftInputEnable(mIsTouchPre);
                }

                ((SpenControlShape) control).setEditable(isEditable);
                break;

            case SpenObjectBase.TYPE_TEXT_BOX:
                Log.d(TAG, "TYPE_TEXT_BOX");
                boolean isTextEditable = true;

                // Text boxes are editable unless a tool type from 1 to 4 uses action 6, or the
                // event type is 2.
                if ((getToolTypeAction(1) == 6)
                        || (getToolTypeAction(2) == 6)
                        || (getToolTypeAction(3) == 6)
                        || (getToolTypeAction(4) == 6)
                        || (eventType == 2)) {
                    isTextEditable = false;
                }

                if (mTextSettingInfo == null) {
                    mTextSettingInfo = new SpenSettingTextInfo();
                }
                // The text box object is cast to SpenObjectShape here, so text settings are
                // applied through the shape type.
                SpenEngineUtil.applyTextSetting((SpenObjectShape) object, mTextSettingInfo);

                control = new SpenControlTextBox(mContext, mPageDoc);
                ((SpenControlTextBox) control).setObject((SpenObjectTextBox) object);

                // The soft keyboard is offered only on event type 0 for an editable text box,
                // following the previous touch state.
                if ((eventType == 0) && (isTextEditable == true)) {
                    ((SpenControlTextBox) control).setShowSoftInputEnable(mIsTouchPre);
                }
                ((SpenControlTextBox) control).setEditable(isTextEditable);
                break;

            case SpenObjectBase.TYPE_CONTAINER:
                Log.d(TAG, "TYPE_CONTAINER");
                control = new SpenControlContainer(mContext, mPageDoc);
                ((SpenControlContainer) control).setObject((SpenObjectContainer) object);
                break;

            case SpenObjectBase.TYPE_LINE:
                Log.d(TAG, "TYPE_LINE");
                control = new SpenControlLine(mContext, mPageDoc);
                ((SpenControlLine) control).setObject((SpenObjectLine) object);
                break;

            case SpenObjectBase.TYPE_IMAGE:
                Log.d(TAG, "TYPE_IMAGE");

                control = new SpenControlImage(mContext, mPageDoc);
                ((SpenControlImage) control).setObject((SpenObjectImage) object);
                break;

            // Unknown object types create no control; the listener is still notified and false is
            // returned if it accepts.
            default:
                break;
        }

        if (mControlListener != null) {
            result = mControlListener.onCreated(objectList, retclist,
                    list, template, eventType, point);
            if (result == false) {
                return true;
            }
        }

        if (control != null) {
            control.setStyle(template.get(0).intValue());
            control.setContextMenu(list);
            control.setFocusable(true);
            control.requestFocus();

            // Moving focus down returns to this control's focus handling. When the control regains
            // focus, a right-arrow key is sent to the current control.
            control.setNextFocusDownId(240784);

            control.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == true) {
                        if (mControl != null) {
                            mControl.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                        }
                    }
                }
            });

            setControl(control);
            return true;
        }

        return false;
    }
}
