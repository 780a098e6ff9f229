package com.samsung.android.sdk.pen.engine;
import android.graphics.Bitmap;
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
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenGLInView implements SpenInViewInterface {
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
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;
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
    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private boolean mIsControlSelect;

    //View
    private View mView;

    private DisplayInfo mDisplayInfo;
    private boolean mIsStrokeDrawing;
    private boolean mIsEraserDrawing;
    private boolean mIsTouchPre;
    private Timer mShapeRecognitionTimer;
    private SpenMorphingAnimationHandler mMorphingAnimationHandler;
    private boolean mbAutoRecogniztion;
    private SpenAutoRecognizer mAutoRecognizer;
    private boolean mIsMorphing;
    private boolean mIsDrawingCachePageDocCompleted;
    private boolean mIsTextCueButtonDown;
    private int mPrevHoverButtonState;
    private long nativeCanvas;

    public static class BitmapInfo {
        public Bitmap bitmap;
        public RectF rect;
        public float ratioX;
        public float ratioY;
    }

    /**
     * Handles the overflow ("more") button of a text region only for tool type action 7. Returns
     * true when the button press is consumed, and keeps consuming the rest of that gesture until
     * ACTION_UP clears the flag.
     */
    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        boolean ret = false;
        if (toolTypeAction == 7) {
            RectF editRect = new RectF();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the right/bottom corner of this rect carries data: it is the touch point
                // relative to the canvas origin, converted to page coordinates by the pan delta
                // and ratio.
                editRect.set(0, 0, (float) (event.getX() - mScreenStartX), (float) (event.getY() - mScreenStartY));
                SpenEngineUtil.absoluteCoordinate(editRect, editRect, mDeltaX, mDeltaY, mRatio);
                PointF textPos = new PointF(editRect.right, editRect.bottom);
                SpenObjectShape textShape = null;

                if (mPageDoc != null) {
                    textShape = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, textPos.x, textPos.y);
                }

                if (textShape != null) {
                    if (mControl == null
                            || !(mControl instanceof SpenTextBoxInterface)
                            || !mControl.getObjectBase().equals(textShape)
                            || !((SpenTextBoxInterface) mControl).isEditable()) {
                        float px = textPos.x, py = textPos.y;
                        float rotate = textShape.getRotation();
                        RectF shapeRect = new RectF();
                        SpenEngineUtil.getTextRegionRect(textShape, shapeRect);
                        // A rotated region is hit-tested by rotating the touch point back by 360
                        // minus the rotation around the region centre, so the axis-aligned rect
                        // test below still applies.
                        if (rotate != 0) {
                            PointF changedPos = SpenControlUtil.getRotatePoint((int) px,
                                    (int) py,
                                    shapeRect.centerX(),
                                    shapeRect.centerY(),
                                    (float) 360 - textShape.getRotation());
                            px = changedPos.x;
                            py = changedPos.y;
                        }
                        // From here px/py are offsets inside the text region, so the bounds below
                        // compare against width and height rather than page coordinates.
                        px -= shapeRect.left;
                        py -= shapeRect.top;
                        if (mTextMeasure == null) {
                            mTextMeasure = new SpenTextMeasure();
                        }
                        mTextMeasure.setObjectText(textShape);
                        // The hit box scales with the short screen axis: on a 1280-pixel short
                        // axis it is 54 pixels plus 5 density-scaled pixels, e.g. at density 2 the
                        // box is 64 pixels square from the bottom-right corner.
                        int viewWidth = mDisplayInfo.width;
                        int viewHeight = mDisplayInfo.height;
                        float textViewHeight;
                        int shortAxis;
                        textViewHeight = mTextMeasure.getMinHeight();
                        if (viewWidth < viewHeight) {
                            shortAxis = viewWidth;
                        } else {
                            shortAxis = viewHeight;
                        }
                        // The more button sits in the bottom-right corner of a text region whose text overflows
                        if (textViewHeight > shapeRect.height()) {
                            if (px > (shapeRect.width() - 5 * mDisplayInfo.density - shortAxis * 54 / 1280.0F) &&
                                    px <= shapeRect.width() &&
                                    py > (shapeRect.height() - 5 * mDisplayInfo.density - shortAxis * 54 / 1280.0F) &&
                                    py <= (shapeRect.height())
                                    ) {
                                if (textShape.getType() == 2) {
                                    if (mTextChangeListener != null) {
                                        mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) textShape);
                                        mIsTextCueButtonDown = true;
                                        ret = true;
                                    }
                                } else if (textShape.getType() == 7) {
                                    if (mShapeChangeListener != null) {
                                        mShapeChangeListener.onTextMoreButtonDown(textShape);
                                        mIsTextCueButtonDown = true;
                                        ret = true;
                                    }
                                }
                            }

                        }
                        // The measurer is released after every hit test, so mTextMeasure is
                        // non-null only during this block; a finalize failure is only logged.
                        try {
                            mTextMeasure.finalize();
                        } catch (Throwable tw) {
                            Log.d("SpenGLInView", "text measure finalize fail");
                        }
                        mTextMeasure = null;
                    }
                }
            } else {
                // Non-DOWN events report whether the DOWN was consumed, so the whole gesture goes
                // to the button; UP resets the state after being reported.
                ret = mIsTextCueButtonDown;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mIsTextCueButtonDown = false;
                }
            }
        }
        return ret;
    }

    @Override
    public void setAutoRecognition(boolean set) {
        mbAutoRecogniztion = set;
    }

    @Override
    public void stopAnimation() {
        if (mAutoRecognizer != null && mIsMorphing) {
            mAutoRecognizer.stop();
        }
    }

    @Override
    public void doAutoRecognition() {
        if (mAutoRecognizer != null) {
            mAutoRecognizer.doRecognition();
        }
    }

    /**
     * Routes the touch to the active control unless it is missing, touch-disabled or of style 3.
     * Returns true when the control consumed the event.
     */
    private boolean onTouchControl(MotionEvent event, int toolTypeActoin) {
        boolean isTouchProcessed = false;
        int action = event.getActionMasked();

        mIsTouchPre = false;
        if (toolTypeActoin == 7) {
            mIsTouchPre = true;
        }

        // Each new DOWN clears the selection flag, so a drag from an earlier gesture never carries
        // into this one.
        if (action == MotionEvent.ACTION_DOWN
                || action == SpenEngineUtil.ACTION_PEN_DOWN) {
            mIsControlSelect = false;
        }

        if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {
            // While the control is selected it gets the raw event, then the event is rewritten to
            // ACTION_MOVE so the gesture detector below never sees an UP or DOWN from this drag.
            if (mIsControlSelect) {

                if (action == MotionEvent.ACTION_UP) {
                    mIsControlSelect = false;
                }
                mControl.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_MOVE);
            } else if (action == MotionEvent.ACTION_UP
                    || action == SpenEngineUtil.ACTION_PEN_UP) {

                // An UP with no control selection closes the control, which ends the edit when
                // touching outside it.
                closeControl();
                mIsTouchPre = false;
            }

            // The gesture detector works in canvas-relative coordinates; this offset changes the
            // caller's event object as well.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            isTouchProcessed = true;
        }
        return isTouchProcessed;
    }

    /**
     * Only tracks the path of a stroke or eraser drag while it is in progress; it always returns
     * false so the event keeps propagating.
     */
    private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            if (toolTypeAction == 2
                    || toolTypeAction == 8) {
                mIsStrokeDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            } else if (toolTypeAction == 3
                    || toolTypeAction == 4) {
                mIsEraserDrawing = true;
                mTouchPath.reset();
                mTouchPath.moveTo(event.getX(), event.getY());
            }
        } else if (mIsStrokeDrawing || mIsEraserDrawing) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchPath.lineTo(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_POINTER_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_DOWN
                    || action == SpenEngineUtil.ACTION_PEN_UP
                    || action == SpenEngineUtil.ACTION_PEN_MOVE
            ) {
                mIsStrokeDrawing = false;
                mIsEraserDrawing = false;
            }
        }
        return false;
    }

    /**
     * Shape recognition for tool type action 8 only. Always returns false and never consumes the
     * event.
     */
    private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {

            // cancel a pending recognition and start collecting a temporary stroke
            if (toolTypeAction == 8) {
                // A new DOWN within the delay cancels the pending recognition, so quick successive
                // strokes are recognized together.
                if (mShapeRecognitionTimer != null) {
                    mShapeRecognitionTimer.cancel();
                    mShapeRecognitionTimer = null;
                }
                this.startTemporaryStroke();
            }

        } else if (action == MotionEvent.ACTION_UP) {


            // start recognizing the temporary strokes after a delay
            if (toolTypeAction == 8) {
                // This runs on the Timer thread, not the UI thread, so the strokes are handed to
                // the morphing handler as a Message.
                TimerTask shapeRecognitionTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        if (mMorphingAnimationHandler != null) {
                            mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
                            mMorphingAnimationHandler.setPageDoc(mPageDoc);

                            ArrayList<SpenObjectStroke> tempStrokes = getTemporaryStroke();
                            Message msg = new Message();
                            msg.obj = tempStrokes;
                            mMorphingAnimationHandler.sendMessage(msg);
                        }
                    }
                };
                if (mShapeRecognitionTimer == null) {
                    mShapeRecognitionTimer = new Timer();
                }
                Log.d("SpenGLInView", "Recognition Start Timer!!");
                // Recognition starts 600 ms after the last UP unless another DOWN cancels it
                // first.
                mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
            }
        }

        return false;
    }


    /**
     * Page dragging is only used for tool type action 1 when the scaled page fits the screen width
     * and the neighbouring pages' cache is ready. Always returns false.
     */
    private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {
        if (toolTypeAction == 1
                && mRatioBitmapWidth <= mScreenWidth && mIsDrawingCachePageDocCompleted) {
            // Screen, canvas and page information is taken once at gesture start, so changes
            // during the drag are not seen until the next DOWN.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mPageDragHandler != null) {
                    mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
                    mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
                    mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
                }
            }

            // Without a previous or next page there is nowhere to drag to, so no events are
            // forwarded.
            if (((mPrevPageDoc != null) || (mNextPageDoc != null)) && mPageDragHandler != null) {
                PointF currentPan = getPan();
                if (currentPan != null) {
                    mPageDragHandler.onTouch(event, currentPan.y);
                }
            }
        }
        return false;
    }


    @Override
    public boolean onHoverEvent(MotionEvent event) {

        if (event != null && nativeCanvas != 0) {



            // A page drag in progress is ended once the hover tool is no longer type action 1.
            if (mPageDragHandler != null && mPageDragHandler.isWorking() && Native_getToolTypeAction(nativeCanvas, 2) != 1) {
                mPageDragHandler.finish(true);
            }

            // Any text measurer left over is released on hover; the event copy only guards this
            // cleanup and is recycled at once.
            MotionEvent tmpEvent = MotionEvent.obtain(event);
            if (tmpEvent != null) {
                if (mTextMeasure != null) {
                    try {
                        mTextMeasure.finalize();
                    } catch (Throwable tw) {
                        Log.d("SpenGLInView", "text measure finalize fail");
                        tw.printStackTrace();
                    }
                    mTextMeasure = null;
                }
                tmpEvent.recycle();
            }

            // Button state reported while the pen side button is pressed
            final int MOTION_EVENT_BUTTON_SECONDARY;
            // The side button is reported as BUTTON_SECONDARY before Android M and as
            // BUTTON_STYLUS_PRIMARY from M on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                MOTION_EVENT_BUTTON_SECONDARY = MotionEvent.BUTTON_SECONDARY;
            } else {
                MOTION_EVENT_BUTTON_SECONDARY = MotionEvent.BUTTON_STYLUS_PRIMARY;
            }

            int currentButtonState = event.getButtonState();
            // The pointer icon is only updated when the button state changes, not on every hover
            // event.
            if (currentButtonState != mPrevHoverButtonState) {
                // State is changed

                if (currentButtonState == MOTION_EVENT_BUTTON_SECONDARY) {
                    // Changed to secondary button pressed
                    setHoverPointer(getToolTypeAction(6));
                } else {
                    // Changed from secondary button pressed
                    setHoverPointer(getToolTypeAction(2));
                }
            }
            mPrevHoverButtonState = currentButtonState;

            if (mIsToolTip && mHoverPointer != null) {
                mHoverPointer.onHoverEvent(event);

                // The control is told about hover enter only if its first object still belongs to
                // the current page.
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                        && mControl != null
                        && mControl.getObjectList() != null
                        && mPageDoc != null
                        && mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
                    mControl.onCanvasHoverEnter();
                }
            }

            int action = event.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                // If the hover enter arrives more than 100 ms plus the last touch processing time
                // after its event time, it is treated as stale, and all hover events are skipped
                // until the next enter.
                long curTime = SystemClock.uptimeMillis() - event.getEventTime();
                if (curTime > 100 + mTouchProcessingTime) {
                    mIsSkipTouch = true;
                } else {
                    mIsSkipTouch = false;
                }

                if (mIsSkipTouch) {
                    long eventTime = event.getEventTime();
                    long downTime = event.getDownTime();
                    long systemTime = SystemClock.uptimeMillis();
                    Log.d("SpenGLInView", "skiptouch hover action = " + action +
                            " eventTime = " + eventTime +
                            " downTime = " + downTime +
                            " systemTime = " + systemTime +
                            " diffTime = " + curTime);
                }
            }

            if (!mIsSkipTouch) {
                Native_onHover(nativeCanvas, event, event.getToolType(0));

                if (mControl == null && mSmartScaleGestureDetector != null) {
                    mSmartScaleGestureDetector.onHoverEvent(event);
                }

                // The listener's result does not change the return value
                if (mHoverListener != null) {
                    if (mHoverListener.onHover(mView, event)) {
                    }
                }
            }

        }
        // Always returns true, so hover events are consumed even when no canvas is attached or
        // they are skipped.
        return true;
    }

    @Override
    public boolean isLongPressEnabled() {
        if (nativeCanvas == 0)
            return false;
        return mIsLongPressEnable;
    }

    @Override
    public boolean setLongPressEnabled(boolean set) {
        if (nativeCanvas == 0)
            return false;
        mIsLongPressEnable = set;
        return true;
    }

    @Override
    public boolean isTextCursorEnabled() {
        if (nativeCanvas == 0) {
            return false;
        }

        // This reads a static flag, so the setting is shared by all text boxes, not held per view.
        return (SpenTextBox.mHoverCursorEnable) ? true : false;
    }

    @Override
    public boolean setTextCursorEnabled(boolean enable) {
        if (nativeCanvas == 0) {
            return false;
        }

        SpenTextBox.mHoverCursorEnable = enable;
        return true;
    }


    @Override
    public Bitmap captureCurrentView(boolean isIncludeBackground) {
        if (nativeCanvas == 0)
            return null;
        Bitmap captureBitmap = null;
        ArrayList<Object> objectList = null;
        // Capturing before the view has a size throws an unchecked exception instead of returning
        // an empty bitmap.
        if (mScreenWidth == 0 || mScreenHeight == 0) {
            Log.e("SpenGLInView", "Not yet to create view");
            SpenError.ThrowUncheckedException(4, " : ScreenWidth or ScreenHeight is zero.");
            return null;
        }

        // The screen is brought up to date first so the capture holds the latest drawing.
        Native_updateScreen(nativeCanvas);

        try {
            if (!isIncludeBackground) {
                captureBitmap = Bitmap.createBitmap(mRtoBmpItstScrWidth,
                        mRtoBmpItstScrHeight, Bitmap.Config.ARGB_8888);
            } else {
                captureBitmap = Bitmap.createBitmap(mScreenWidth,
                        mScreenHeight, Bitmap.Config.ARGB_8888);

            }
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        // Without background only the part of the page visible on screen is captured, at ratio 1
        // and into a rect covering the whole bitmap.
        if (!isIncludeBackground) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            bitmapInfo.bitmap = captureBitmap;
            bitmapInfo.rect = new RectF(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight());

            bitmapInfo.ratioX = 1f;
            bitmapInfo.ratioY = 1f;

            objectList = new ArrayList<Object>();
            objectList.add(bitmapInfo);
            Native_command(nativeCanvas, 2, objectList, objectList.size());
        } else {
            objectList = new ArrayList<Object>();
            objectList.add(captureBitmap);
            Native_command(nativeCanvas, 11, objectList, objectList.size());
        }
        return captureBitmap;
    }

    @Override
    public boolean setTransparentBackgroundImage(Bitmap image, int type, int repeatX, int repeatY, boolean defaultColor) {
        if (nativeCanvas == 0)
            return false;
        return Native_setTransparentBackgroundImage(nativeCanvas, image, type, repeatX, repeatY, defaultColor);
    }

    @Override
    public boolean setTransparentBackgroundColor(boolean set, int color) {
        if (nativeCanvas == 0)
            return false;
        return Native_setTransparentBackgroundColor(nativeCanvas, set, color);
    }

    @Override
    public Bitmap capturePage(float scale) {
        if (nativeCanvas == 0)
            return null;
        ArrayList<Object> objectList = null;
        Bitmap rtnBitmap = null;

        Bitmap noteBitmap = null;
        try {
            // Native command 9 takes the bitmap and a layer flag; this overload always passes the
            // fixed flag shown.
            noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        objectList = new ArrayList<Object>();

        objectList.add(noteBitmap);
        objectList.add(Integer.valueOf(285212672));
        Native_command(nativeCanvas, 9, objectList, objectList.size());

        // The result is a scaled copy; the full-size bitmap is recycled, and a scale of 0 or below
        // gives a zero size that createScaledBitmap rejects.
        rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
        noteBitmap.recycle();
        return rtnBitmap;
    }

    @Override
    public Bitmap capturePage(float scale, boolean transparency) {
        if (nativeCanvas == 0)
            return null;
        Bitmap rtnBitmap = null;

        // Without transparency this is the same as capturePage(scale); with it, native command 6
        // fills the bitmap.
        if (!transparency) {
            rtnBitmap = capturePage(scale);
        } else {
            ArrayList<Object> objectList = null;
            Bitmap noteBitmap = null;
            try {
                noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                Log.e("SpenGLInView", "Failed to create bitmap");
                SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
            }
            if (noteBitmap != null) {
                objectList = new ArrayList<Object>();
                objectList.add(noteBitmap);
                Native_command(nativeCanvas, 6, objectList, objectList.size());
                rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
                noteBitmap.recycle();
            }
        }
        return rtnBitmap;
    }

    @Override
    public Bitmap capturePage(float scale, int flag) {
        if (nativeCanvas == 0)
            return null;
        Bitmap rtnBitmap = null;

        if (flag == 0) {
            // If no flag is given, use the default layer flag.
            flag = 285212945;
        }
        Bitmap noteBitmap = null;
        try {
            noteBitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (noteBitmap != null) {
            ArrayList<Object> objectList = new ArrayList<Object>();
            objectList.add(noteBitmap);
            objectList.add(Integer.valueOf(flag));
            Native_command(nativeCanvas, 9, objectList, objectList.size());
            rtnBitmap = Bitmap.createScaledBitmap(noteBitmap, (int) (mBitmapWidth * scale), (int) (mBitmapHeight * scale), true);
            noteBitmap.recycle();
        }
        return rtnBitmap;
    }

    @Override
    public Bitmap captureOnBackground() {
        if (nativeCanvas == 0)
            return null;
        ArrayList<Object> objectList = null;
        Bitmap rtnBitmap = null;

        try {
            // The output matches the page's background image size; a missing page or background
            // ends in the catch below and throws an unchecked exception.
            Bitmap bgBitmap = mPageDoc.getBackgroundImage();
            rtnBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            Log.e("SpenGLInView", "Failed to create bitmap");
            SpenError.ThrowUncheckedException(2, " : fail createBitmap.");
        }
        if (rtnBitmap != null) {
            objectList = new ArrayList<Object>();
            objectList.add(rtnBitmap);

            Native_command(nativeCanvas, 14, objectList, objectList.size());
        }
        return rtnBitmap;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        // A tool change is ignored while an erase is in progress, but a stroke in progress is
        // cancelled first.
        if (nativeCanvas == 0 || mIsEraserDrawing) {
            return;
        }

        if (mIsStrokeDrawing) {
            cancelStroke();
        }

        // Action 5 disables touch on the open control, other actions enable it; tool type 5 leaves
        // the control as it is.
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

        // The note pad gets the new tool and the current pointer icon so its hover pointer matches
        // the canvas.
        if (mNotePad != null) {
            mNotePad.setToolTypeAction(toolType, action);
            if (mHoverPointer != null) {
                if (mHoverPointer.getPointerDrawable() != null) {
                    mNotePad.setPointerDrawable(mHoverPointer.getPointerDrawable());
                }
            }
        }


        // The native canvas is updated last, after the scroll bar, pointer and note pad.
        Native_setToolTypeAction(nativeCanvas, toolType, action);
    }
}
