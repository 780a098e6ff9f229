package com.samsung.android.sdk.pen.engine;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;

class SpenHwuiInView implements SpenInViewHWUIInterface, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks {

    private final static boolean DBG = "eng".equals(Build.TYPE);

    private long nativeCanvas;
    private Context mContext = null;
    private SpenPageDoc mPageDoc = null;

    private boolean mIsMorphing;

    private int mScreenOrientation;          // Screen orientation

    private View mView;

    private ViewGroup mParentLayout;
    private boolean mMagicPenEnabled = true; // Magic pen state
    private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
    private SpenTextChangeListener mTextChangeListener = null;
    private SpenShapeChangeListener mShapeChangeListener = null;

    private SpenTouchListener mTouchListener = null;// Custom touch event listener
    private SpenTouchListener mPreTouchListener = null;// Custom pretouch event listener
    private GestureDetector mGestureDetector = null;
    private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
    private SpenScrollBar mScroll = null;          // Control the scroll
    private SpenGLPageDragHandler mPageDragHandler = null;

    private DisplayInfo mDisplayInfo;

    private SpenNotePad mNotePad; // Notepad

    private SpenHoverPointerIconWrapper mHoverPointer = null;
    private boolean mIsToolTip = false;
    private long mHoverEnterTime;
    private SpenHyperTextSpan mHoverSpan;
    private SpenTextMeasure mTextMeasure;

    private int mScreenStartX = 0;
    private int mScreenStartY = 0;

    private SpenControlBase mControl;
    private SpenGLImageAnimation mImageAnimation;
    private SpenZoomAnimation mSpenZoomAnimation;
    private boolean mIsSkipTouch;
    private long mTouchProcessingTime = 0;

    private boolean mbAutoRecogniztion;
    private SpenStrokeFrame mStrokeFrame;
    private SpenHapticSound mSpenHapticSound;

    private SpenMorphingAnimationHandler mMorphingAnimationHandler;

    private float mDeltaX;
    private float mDeltaY;
    private float mRatio;
    private float mMaxDeltaX;
    private float mMaxDeltaY;

    @Override
    public synchronized void update() {
        // A zero handle means there is no native canvas yet or any more, so every entry point
        // returns without doing anything.
        if (nativeCanvas == 0) {
            return;
        }

        createBitmap(mPageDoc);
        Native_update(nativeCanvas);

        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // The magic pen is on when the background alpha byte is fully opaque or the page has a
            // background image. For example, 0xFF112233 >> 24 & 0xFF gives 255, so it is on. The
            // non-short-circuit | means hasBackgroundImage() is always called.
            boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255 | mPageDoc.hasBackgroundImage();
            // The listener is told only about a change, and the cached state is updated after the
            // callback.
            if (isMagicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPen);
                mMagicPenEnabled = isMagicPen;
            }
        }

        updateNotepad();
    }

    @Override
    public synchronized void updateWithAnimation() {
        if (nativeCanvas == 0) {
            return;
        }

        Native_updateWithAnimation(nativeCanvas);
        if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
            // This uses the same opacity and background-image rule as update(), so both paths
            // report the same state.
            boolean isMagicPen = ((mPageDoc.getBackgroundColor() >> 24) & 0xFF) == 255 | mPageDoc.hasBackgroundImage();
            if (isMagicPen != mMagicPenEnabled) {
                mBackgroundColorChangeListener.onChanged(isMagicPen);
                mMagicPenEnabled = isMagicPen;
            }
        }
    }

    private void updateNotepad() {
        if (mNotePad == null || !mNotePad.isEnabled()) {
            return;
        }

        // The notepad copies the current pan, zoom and screen offset before it re-lays itself out,
        // so it stays aligned with the canvas.
        mNotePad.setPanAndZoom(mDeltaX, mDeltaY, mMaxDeltaX, mMaxDeltaY, mRatio);
        mNotePad.setScreenStart(mScreenStartX, mScreenStartY);
        mNotePad.checkBox();
        mNotePad.updateLayout();
        mNotePad.updatePad();
    }

    private void fitControlToObject() {
        if (mControl != null) {
            // Only the first object in the control's list is checked. If undo or redo removed it
            // from the page, the control is closed instead of being refitted.
            SpenObjectBase obj = (SpenObjectBase) mControl.getObjectList().get(0);
            if (mPageDoc.isObjectContained(obj)) {
                mControl.fit();
                mControl.invalidate();
            } else {
                closeControl();
            }
        }
    }

    @Override
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        // An empty array is rejected as well as null, even though the message names only null.
        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenHwuiInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        // Any pending stroke frame is cancelled before undo changes the page under it. Redo does
        // not do this.
        if (mStrokeFrame != null) {
            cancelStrokeFrame();
        }

        createBitmap(mPageDoc);
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
        if (nativeCanvas == 0) {
            return;
        }

        if (userDataList == null || userDataList.length == 0) {
            Log.e("SpenHwuiInView", "The parameter 'userDataList' cannot be null.");
            return;
        }

        createBitmap(mPageDoc);
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length)) {
            SpenError.ThrowUncheckedException(SpenError.getError());
        }
        fitControlToObject();
        updateNotepad();
    }

    @Override
    public void updateScreen() {
        if (nativeCanvas == 0) {
            return;
        }

        // The screen is not refreshed while the replay state is anything other than 0.
        int replayState = getReplayState();
        if (replayState != 0) {
            return;
        }

        Log.d("SpenHwuiInView", "updateScreen");
        Native_updateScreen(nativeCanvas);
    }

    @Override
    public void setAutoRecognition(boolean set) {
        mbAutoRecogniztion = set;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        // The event is still reported as consumed, so the view never passes touches on while no
        // native canvas exists.
        if (nativeCanvas == 0 || mContext == null)
            return true;

        if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
            // While a zoom animation runs, only the gesture detector sees the event, in view-local
            // coordinates. Everything else is skipped.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }

        // While the notepad is enabled it takes over input, so every touch is swallowed here.
        if (mNotePad != null && mNotePad.isEnabled()) {
            return true;
        }

        // The pen side button is reported as a different button state before API 23
        int buttonBitMask = MotionEvent.BUTTON_STYLUS_PRIMARY;
        if (Build.VERSION.SDK_INT < 23)
            buttonBitMask = MotionEvent.BUTTON_SECONDARY;

        // A touch is skipped for its whole gesture if it starts while any animation, a forced page
        // drag or morphing is running.
        int toolAction = event.getAction() & MotionEvent.ACTION_MASK;
        if (toolAction == MotionEvent.ACTION_DOWN) {
            long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
            mIsSkipTouch = diffTime > 600 + mTouchProcessingTime;
            mIsSkipTouch = Native_isWorkingAnimation(nativeCanvas)
                    || (mImageAnimation != null && mImageAnimation.isWorking())
                    || (mPageDragHandler != null && mPageDragHandler.isForceWorking())
                    || (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
                    || mIsMorphing;

            if (mIsSkipTouch) {
                long eventTime = event.getEventTime();
                long downTime = event.getDownTime();
                long systemTime = SystemClock.uptimeMillis();
                Log.v("SpenHwuiInView", "skiptouch action = " + toolAction + " eventTime = " + eventTime
                        + " downTime = " + downTime + " systemTime = " + systemTime
                        + " diffTime = " + diffTime + " mTouchProcessingTime = " + mTouchProcessingTime);
            }
            // The processing time is cleared on every down and measured again at the end of the
            // event.
            mTouchProcessingTime = 0;
        } else if (event.getButtonState() == buttonBitMask) {
            mIsSkipTouch = false;
        }

        int deviceType = event.getToolType(0);
        int toolTypeAction = Native_getToolTypeAction(nativeCanvas, deviceType);

        // Order matters here because of short-circuiting. A text "more" button hit or a control
        // that consumes the event wins even when the touch would otherwise be skipped.
        if (onTextCueButtonDown(event, toolTypeAction)
                || onTouchControl(event, toolTypeAction) || mIsSkipTouch) {
            return true;
        }

        onTouchLongPressSkip(event, toolTypeAction);

        onTouchPageDrag(event, toolTypeAction);

        // Page zoom
        // Scrollbar
        // Long click
        // gesture
        event.offsetLocation(-mScreenStartX, -mScreenStartY);
        if (mSmartScaleGestureDetector != null) {
            mSmartScaleGestureDetector.onTouchEvent(event);
        }
        if (mScroll != null) {
            mScroll.onTouch(event);
        }
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        long touchStartTime = SystemClock.uptimeMillis();
        Log.v("SpenHwuiInView", "Performance touch process start");
        // Touch listener
        if (mPreTouchListener != null) {
            // The pre-touch listener sees local coordinates. If it returns true, the native canvas
            // and the post-touch listener never get the event.
            if (mPreTouchListener.onTouch(mView, event)) {
                Log.v("SpenHwuiInView", "Performance pretouch listener has consumed action = " + toolAction);
                return true;
            }
        }
        long touchAfterPreTouchTime = SystemClock.uptimeMillis();
        // The haptic handler expects screen-offset coordinates, so the offset is undone for it and
        // applied again right after.
        event.offsetLocation(mScreenStartX, mScreenStartY);

        /****************************************************************************
         * Haptic touch
         *****************************************************************************/
        if (mSpenHapticSound != null && mSpenHapticSound.onTouchHaptic(event,
                toolTypeAction)) {
            return true;
        }

        event.offsetLocation(-mScreenStartX, -mScreenStartY);

        /***************************************************************************
         * clear the tooltip pen icon
         ***************************************************************************/
        if (toolAction == MotionEvent.ACTION_DOWN && mIsToolTip
                && (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS || event
                .getToolType(0) == MotionEvent.TOOL_TYPE_ERASER)
                && (toolTypeAction == 2 ||
                toolTypeAction == 8)
                ) {
            // The tooltip pointer icon is cleared only on a stylus or eraser down whose tool
            // action is 2 or 8.
            mHoverPointer.setPointerDrawable(null);

            Log.d("SpenHwuiInView", "onTouchEvent - tooltip hoverPointer null");
        }

        onTouchRecognition(event, toolTypeAction);

        // While a page drag is working, the native canvas does not get ACTION_UP. Every other
        // action still reaches it.
        if (!mPageDragHandler.isWorking()
                || toolAction != MotionEvent.ACTION_UP) {
            if (DBG) {
                printTrace(event);
            }
            Native_onTouch(nativeCanvas, event, event.getToolType(0));
        }

        onTouchAutoRecognition(event, toolTypeAction);

        long touchBeforePostTouchTime = SystemClock.uptimeMillis();
        if (mTouchListener != null) {
            if (mTouchListener.onTouch(mView, event)) {
                long touchEndTime = SystemClock.uptimeMillis();
                // This time feeds the skip threshold on the next ACTION_DOWN.
                mTouchProcessingTime = SystemClock.uptimeMillis() - touchStartTime;
                Log.v("SpenHwuiInView", "Performance touch process end total = "
                        + (SystemClock.uptimeMillis() - touchStartTime) + " ms pretouch = "
                        + (touchAfterPreTouchTime - touchStartTime) + " ms spenview = "
                        + (touchBeforePostTouchTime - touchAfterPreTouchTime) + " ms posttouch = "
                        + (touchEndTime - touchBeforePostTouchTime) + " ms" + " action = " + toolAction);
                return true;
            }
        }
        long touchEndTime = SystemClock.uptimeMillis();
        mTouchProcessingTime = SystemClock.uptimeMillis() - touchStartTime;
        Log.v("SpenHwuiInView", "Performance touch process end total = "
                + (SystemClock.uptimeMillis() - touchStartTime) + " ms pretouch = "
                + (touchAfterPreTouchTime - touchStartTime) + " ms spenview = "
                + (touchBeforePostTouchTime - touchAfterPreTouchTime) + " ms posttouch = "
                + (touchEndTime - touchBeforePostTouchTime) + " ms" + " action = " + toolAction);
        return true;
    }

    private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && toolTypeAction == 7) {
            // The point is stored as the right and bottom of a rect from the origin, so
            // absoluteCoordinate turns it into page coordinates.
            RectF eventRect = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
            SpenEngineUtil.absoluteCoordinate(eventRect, eventRect, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(eventRect.right, eventRect.bottom);

            SpenObjectShape objectText = null;

            if (mPageDoc != null) {
                objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
            }

            if (objectText == null) {
                return false;
            }

            // If the text box under the pen is already open for editing, the touch goes to the
            // editor instead of the "more" button.
            if (mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals(objectText)) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    return false;
                }
            }

            PointF relativePoint = new PointF(point.x, point.y);
            float rotateAngle = objectText.getRotation();
            RectF theRect = new RectF();
            SpenEngineUtil.getTextRegionRect(objectText, theRect);

            if (rotateAngle != 0) {
                // Rotating by 360 minus the object's angle around the text region's centre undoes
                // the rotation, so the hit test can use the unrotated rect.
                relativePoint = SpenControlUtil.getRotatePoint((int) relativePoint.x, (int) relativePoint.y, theRect.centerX(), theRect.centerY(), 360 - objectText.getRotation());

            }
            relativePoint.offset(-theRect.left, -theRect.top);


            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);

            float contentHeight = mTextMeasure.getMinHeight();
            boolean isTextShown = false;

            int s;
            // s is the shorter display side. With s = 1080 and density 3, the hot zone is 15 +
            // 45.56 ≈ 60.6 px from the right and bottom edges.
            if (mDisplayInfo.width < mDisplayInfo.height) {
                s = mDisplayInfo.width;
            } else {
                s = mDisplayInfo.height;
            }

            // The "more" button sits in the bottom right corner of clipped text
            if (contentHeight > theRect.height() &&
                    relativePoint.x > theRect.width() - 5 * mDisplayInfo.density - s * 54 / 1280f
                    && relativePoint.x <= theRect.width() &&
                    relativePoint.y > theRect.height() - 5 * mDisplayInfo.density - s * 54 / 1280f
                    && relativePoint.y <= theRect.height()) {
                if (objectText.getType() == 2) {
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onMoreButtonDown((SpenObjectTextBox) objectText);
                        isTextShown = true;
                    }
                } else if (objectText.getType() == 7) {
                    if (mShapeChangeListener != null) {
                        mShapeChangeListener.onTextMoreButtonDown(objectText);
                        isTextShown = true;

                    }
                }
            }

            // The measurer is released and dropped after every down, so each hit builds a fresh
            // one.
            try {
                mTextMeasure.finalize();
            } catch (Throwable e) {
                Log.d("SpenHwuiInView", "text measure finalize fail");
            }
            mTextMeasure = null;

            return isTextShown;
        }
        return false;
    }

    private boolean onHoverHyperText(MotionEvent event) {
        if (event == null || nativeCanvas == 0 || mPageDoc == null
                || !mPageDoc.isValid() || mView == null
                || mHoverPointer == null)
            return false;

        if (mParentLayout == null)
            return false;

        int action = event.getActionMasked();

        // Hover exit clears the link-preview state and does not consume the event.
        if (action == MotionEvent.ACTION_HOVER_EXIT) {
            resetVariableForHoverHyperText();
            return false;
        }

        if (!SpenEngineUtil.isLinkPreviewEnabled(mContext, event.getToolType(0))) {
            return false;
        }

        if (action == MotionEvent.ACTION_HOVER_MOVE) {
            // The caller's event is shifted into view-local coordinates here.
            event.offsetLocation(-mScreenStartX, -mScreenStartY);

            RectF eventRect = new RectF(0, 0, event.getX(), event.getY());
            SpenEngineUtil.absoluteCoordinate(eventRect, eventRect, mDeltaX, mDeltaY, mRatio);
            PointF point = new PointF(eventRect.right, eventRect.bottom);

            SpenObjectTextBox objectText = null;

            if (mPageDoc != null) {
                objectText = (SpenObjectTextBox) mPageDoc.findTopObjectAtPosition(2, point.x, point.y);
            }

            if (objectText == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (!objectText.isSelectable() || !objectText.isVisible()) {
                resetVariableForHoverHyperText();
                return false;
            }

            if (mControl != null && mControl instanceof SpenTextBoxInterface && mControl.getObjectBase().equals(objectText)) {
                if (((SpenTextBoxInterface) mControl).isEditable()) {
                    resetVariableForHoverHyperText();
                    return false;
                }
            }

            int textLength;
            if (objectText.getText() == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            textLength = objectText.getText().length();

            if (textLength <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            PointF relativePoint = new PointF(point.x, point.y);
            float rotateAngle = objectText.getRotation();
            RectF drawnRect = objectText.getDrawnRect();
            RectF theRect = objectText.getRect();

            if (rotateAngle != 0) {
                // This converts the inverse angle (360 minus the rotation) from degrees to radians
                // and rotates the point around the drawn rect's centre.
                double angle = (360 - rotateAngle) / 180.0 * Math.PI;

                double sinq = Math.sin(angle);
                double cosq = Math.cos(angle);

                double x1 = relativePoint.x - drawnRect.centerX();
                double y1 = relativePoint.y - drawnRect.centerY();

                relativePoint.x = (float) (x1 * cosq - y1 * sinq) + drawnRect.centerX();
                relativePoint.y = (float) (x1 * sinq + y1 * cosq) + drawnRect.centerY();
            }
            relativePoint.offset(-theRect.left, -theRect.top);

            int index = -1;
            if (mTextMeasure == null) {
                mTextMeasure = new SpenTextMeasure();
            }

            mTextMeasure.setObjectText(objectText);

            int i;
            // This is a linear scan: the first character whose rect contains the point is used.
            for (i = 0; i < textLength; i++) {
                RectF rect = mTextMeasure.getTextRect(i);
                if (rect != null && rect.contains(relativePoint.x, relativePoint.y)) {
                    index = i;
                    break;
                }
            }

            if (index < 0 || index >= textLength) {
                resetVariableForHoverHyperText();
                return false;
            }

            ArrayList<SpenTextSpanBase> arrList = objectText.findTextSpan(index, index);
            if (arrList == null) {
                resetVariableForHoverHyperText();
                return false;
            }
            SpenTextSpanBase tmpSpan;
            SpenHyperTextSpan foundSpan = null;

            for (i = 0; i < arrList.size(); i++) {
                tmpSpan = arrList.get(i);
                if (tmpSpan != null && tmpSpan instanceof SpenHyperTextSpan) {
                    // Only hyper-text spans of type 3 lead to a preview.
                    if (((SpenHyperTextSpan) tmpSpan).getHyperTextType() == 3) {
                        foundSpan = (SpenHyperTextSpan) tmpSpan;
                        break;
                    }
                }
            }
            if (foundSpan == null) {
                resetVariableForHoverHyperText();
                return false;
            }

            int start;
            int end;
            // The span is clamped to [0, textLength]. For example, a span of -2..40 on text of
            // length 30 gives the substring 0..30.
            if (foundSpan.getStart() > 0) {
                start = foundSpan.getStart();
            } else {
                start = 0;
            }

            if (foundSpan.getEnd() > textLength) {
                end = textLength;
            } else {
                end = foundSpan.getEnd();
            }

            String linkUrl = objectText.getText().substring(start, end);

            if (linkUrl == null || linkUrl.length() <= 0) {
                resetVariableForHoverHyperText();
                return false;
            }

            boolean needToUpdate = true;
            // A new or different span first records the hover start time and returns. The preview
            // is shown only once the pen has stayed for more than 300 ms. Resetting the time to -1
            // restarts the timing for the next span.
            if (mHoverSpan == null || start != mHoverSpan.getStart() || end != mHoverSpan.getEnd()) {
                if (mHoverEnterTime <= 0) {
                    mHoverEnterTime = System.currentTimeMillis();

                    if (mHoverPointer != null) {
                        mHoverPointer.setSpenIconMore(true);
                    }

                    return true;
                }

                long curTime = System.currentTimeMillis();
                long diffTime = curTime - mHoverEnterTime;
                if (diffTime > 300) {
                    if (mHoverSpan != null) {
                        // Any preview already showing for an earlier span is dismissed before the
                        // new one is shown.
                        SpenEngineUtil.dismissHermes(mContext);
                    }
                    mHoverEnterTime = -1;
                    mHoverSpan = foundSpan;
                    needToUpdate = true;
                } else {
                    return true;
                }
            } else {
                // The same span is already showing, so nothing is redrawn and the method falls
                // through to return false.
                needToUpdate = false;
            }

            if (needToUpdate) {
                RectF rect = mTextMeasure.getTextRect(index);
                if (rect == null) {
                    resetVariableForHoverHyperText();
                    return false;
                }

                // The character rect is mapped back from page space to view space, then to screen
                // space, and is rotated about the object's centre.
                rect.offset(theRect.left, theRect.top);
                SpenEngineUtil.relativeCoordinate(rect, rect, mDeltaX, mDeltaY, mRatio);
                SpenEngineUtil.relativeCoordinate(theRect, theRect, mDeltaX, mDeltaY, mRatio);

                rect.offset(mScreenStartX, mScreenStartY);
                theRect.offset(mScreenStartX, mScreenStartY);

                if (rotateAngle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.setRotate(rotateAngle, theRect.centerX(), theRect.centerY());
                    matrix.mapRect(rect);
                }

                Rect viewRect = new Rect();
                mView.getGlobalVisibleRect(viewRect);

                rect.offset(viewRect.left, viewRect.top);

                RectF screenRect = new RectF(0, 0, mDisplayInfo.width, mDisplayInfo.height);
                // Swap the screen bounds for orientations 0 and 8
                if (mScreenOrientation == 0
                        || mScreenOrientation == 8)
                    screenRect = new RectF(0, 0, mDisplayInfo.height, mDisplayInfo.width);

                rect.intersect(screenRect);

                // The anchor becomes a 1 px wide column at the pointer's raw x, keeping the
                // character's clipped top and bottom.
                rect.left = (int) event.getRawX();
                rect.right = rect.left + 1;
                Rect viewPortRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);

                SpenEngineUtil.showHermes(mContext, linkUrl, viewPortRect);

                return true;
            }
        }

        return false;
    }

    private void onNotifyImageAnimation(int type, int left, int top, int right,
                                        int bottom) {
        Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + type + " left=" + left
                + " top=" + top + " right=" + right + " bottom=" + bottom);
        Rect r = new Rect(left, top, right, bottom);
        // Only type 1 starts an image animation. Failures are logged, not thrown.
        if (type == 1) {
            try {
                mImageAnimation.startAnimation(r);
            } catch (Exception e) {
                Log.d("SpenHwuiInView", "onNotifyImageAnimation=" + e.getMessage());
            }
        }
    }
}
