/*
 * Runs an on-canvas control for one shape object that carries text. It draws the shape's border
 * and draggable control points, sends touches to a touch manager and a gesture detector, and hosts
 * a SpenTextBox that edits the shape's text while the control is editable. The text box is created
 * only in onAttachedToWindow, so text calls made before that or after close mostly do nothing, and
 * margins, the text limit and the soft-input flag are kept in fields until the box exists. While a
 * control point is dragged, only an unrotated, control-relative copy of the shape moves; the real
 * object's point moves in absolute coordinates on touch-up. Text box callbacks come back through
 * mTextBoxActionListener, which mirrors text settings into mTextSettingInfo and passes events on
 * to the optional action and position listeners.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPath;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.spen.libwrapper.CscFeatureWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Implements SpenTextBoxInterface mostly by delegating to mTextBox once it exists, and extends
 * SpenControlBase with shape-specific touch zones and control-point drawing.
 */
public class SpenControlShape extends SpenControlBase implements SpenTextBoxInterface {
    /**
     * Deferred text box fit, posted by fit(boolean) when that method is called from a thread other
     * than the one that built the control.
     */
    private class UpdateRunnable implements Runnable {
        private final boolean checkCursorPosition;

        UpdateRunnable(final boolean checkCursorPos) {
            checkCursorPosition = checkCursorPos;
        }

        @Override
        public void run() {
            // close() can null mTextBox between posting and running, so the runnable checks it
            // again before use.
            if (mTextBox != null) {
                mTextBox.fit(checkCursorPosition, false);
            }
        }
    }

    /**
     * When set, receives the text box's scroll requests in place of the control's own
     * onRequestScroll.
     */
    public interface OnPositionChangedListener {
        void onPositionChanged(float centerx, float centery);
    }

    /**
     * On a double tap inside the shape while editable, places a selection at the tapped spot and
     * brings up soft input. It does nothing when double-tap selection is disabled.
     */
    private class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            if (!mDisableDoubleTapTextSelection) {
                final SpenObjectShape objShape = (SpenObjectShape) getObjectBase();
                final ControlTouchManager touchManager = getTouchManager();
                if (touchManager == null) {
                    return true;
                }

                // Converts the object's rect into coordinates relative to this control, matching
                // the event coordinates.
                final RectF rect = touchManager.getRelativeRect(objShape.getRect());
                if (rect != null) {
                    // The touch point is rotated about the rect centre by the negated object
                    // rotation, so it can be hit-tested against the unrotated rect; for a shape
                    // rotated 30 degrees, the point is turned by -30 degrees.
                    final PointF point = touchManager.getRotatedPoint((int) e.getX(), (int) e.getY(),
                            rect.centerX(), rect.centerY(), getObject().getRotation() * -1.0f);
                    final boolean hitTest = rect.contains(point.x, point.y);
                    if (hitTest && mEditable) {
                        // Subtracting rect.left and rect.top makes the point local to the text;
                        // with rect.left 100 and point.x 130, the text box receives x 30.
                        mTextBox.setSelection(point.x - rect.left, point.y - rect.top);
                        mTextBox.needSoftInputShow();
                        mTextBox.showSoftInput();
                    }
                }
            }
            // Always returns true, so the double tap counts as handled even when it misses the
            // shape or the feature is off.
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }
    }

    /**
     * Single-tap and long-press handling for the shape body, in the same rotated-hit-test style as
     * DoubleTapListener.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        /**
         * Only start() changes this flag, setting it to true on each ACTION_DOWN seen by
         * onTouchEvent; onSingleTapUp does nothing until then.
         */
        boolean mIsStart = false;

        void start() {
            mIsStart = true;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                final float velocityX, final float velocityY) {
            return false;
        }

        /**
         * A long press inside the shape while editable leaves view mode and forwards the press in
         * text-local coordinates. Setting long-press status makes the next ACTION_UP in
         * onTouchEvent call selectionChange.
         */
        @Override
        public void onLongPress(final MotionEvent e) {
            final SpenObjectShape objShape = (SpenObjectShape) getObjectBase();
            final ControlTouchManager touchManager = getTouchManager();
            if (touchManager == null) {
                return;
            }

            final RectF rect = touchManager.getRelativeRect(objShape.getRect());
            if (rect != null) {
                final PointF point = touchManager.getRotatedPoint((int) e.getX(), (int) e.getY(),
                        rect.centerX(), rect.centerY(), getObject().getRotation() * -1.0f);
                final boolean hitTest = rect.contains(point.x, point.y);
                if (hitTest && mEditable) {
                    mTextBox.setViewModeEnabled(false);
                    mTextBox.longPress(point.x - rect.left, point.y - rect.top);
                    setLongPressStatus(true);
                }
            }
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {
        }

        /**
         * A tap inside the shape moves the cursor when already editable. Otherwise, unless the
         * shape's text is read-only, it switches the control into editing.
         */
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            if (mIsStart) {
                // The text box exists only after onAttachedToWindow, so taps before that are
                // consumed and ignored.
                if (mTextBox == null) {
                    return true;
                }
                final SpenObjectShape objShape = (SpenObjectShape) getObjectBase();
                final ControlTouchManager touchManager = getTouchManager();
                if (touchManager == null) {
                    return true;
                }

                final RectF rect = touchManager.getRelativeRect(objShape.getRect());
                if (rect != null) {
                    final PointF point = touchManager.getRotatedPoint((int) e.getX(), (int) e.getY(),
                            rect.centerX(), rect.centerY(), getObject().getRotation() * -1.0f);
                    final boolean hitTest = rect.contains(point.x, point.y);
                    if (hitTest) {
                        if (mEditable) {
                            mTextBox.setCursorPos(point.x - rect.left, point.y - rect.top);
                            mTextBox.needSoftInputShow();
                            mTextBox.showSoftInput();
                        } else if (!objShape.isTextReadOnlyEnabled()) {
                            // Same measure-then-fit sequence used in onAttachedToWindow and
                            // handleTouchUpEvent, run here before the control state flips to
                            // editable.
                            mTextBox.bringToFront();
                            mTextBox.enableTextInput(true);
                            mTextBox.measureText(0);
                            mTextBox.measureText();
                            mTextBox.fit(true, true);
                            // mEditable is still false here, so setEditable passes its
                            // early-return check and re-registers touch zones without
                            // control-point zones.
                            setEditable(true);
                            hideControlContextMenu();
                        }
                    }

                    // Runs for any single tap once the relative rect resolves, hit or miss, unless
                    // getStyle() returns 2.
                    if (getStyle() != 2) {
                        showControlContextMenu();
                    }
                }
            }
            return true;
        }

    }

    /**
     * Gates the Log.d calls in public methods; logs in registerTouchZone and handleTouchMoveEvent
     * are written regardless.
     */
    private static final boolean DBG = true;

    private static final String TAG = "SpenControlShape";

    private final Context mContext;

    /**
     * Icon resized and tinted in the constructor; its intrinsic size places the shadow bitmaps,
     * and when it is null no control points are drawn.
     */
    private Drawable mControlPointDrawable;
    /**
     * Cache of the current text settings; setTextSettingInfo compares against it to choose which
     * spans and paragraphs to apply, and the text box callback overwrites it.
     */
    private SpenSettingTextInfo mTextSettingInfo = null;
    private GestureListener mGestureListener = null;

    /**
     * Set by onSizeChanged and consumed either by onDraw, which refits the text box, or by a drag
     * in progress, which resets its threshold.
     */
    private boolean mSizeChanged = false;
    private boolean mEditable = false;
    private final PointF mTouchDownPoint;
    private final GestureDetector mGestureDetector;
    /**
     * Taken from the CSC feature flag in the constructor, or true if that lookup fails; passed on
     * to the text box when it is created.
     */
    private boolean mDisableDoubleTapTextSelection = false;
    /**
     * One-shot suppressor read and cleared by isObjectChanged.
     */
    private boolean mBlockObjectChanged = false;
    /**
     * Margins are kept here so onAttachedToWindow can apply them to a text box created later.
     */
    private int LEFT_MARGIN;
    private int RIGHT_MARGIN;
    private int TOP_MARGIN;
    private int BOTTOM_MARGIN;
    /**
     * One-shot: passed to the text box on the next setEditable(true) or attach, then reset to
     * true.
     */
    private boolean mIsShowSoftInputEnable = true;
    /**
     * -1 means no limit has been set; onAttachedToWindow applies any other value.
     */
    private int mTextLimitCount = -1;

    private static final String DEFAULT_EDIT_POINT = "shape_point_edit";
    private SpenTextBoxInterface.ActionListener mActionListener = null;

    /**
     * The thread that constructed the control; fit(boolean) compares the caller's thread against
     * it.
     */
    private final Thread mCurrentThread;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so posted UpdateRunnables
     * run on that thread.
     */
    private final Handler mTextUpdateHandler = new Handler();

    /**
     * Copy of the shape with rotation zeroed and its rect in control-relative coordinates. It is
     * moved during control-point drags and drawn as a preview, and is refreshed by setObject,
     * onSizeChanged and fit.
     */
    private SpenObjectShape mObjectShapeForMove = null;
    /**
     * True once a control-point drag passes the 20-pixel threshold; while it is set, the preview
     * path is drawn and touch-up commits the move.
     */
    private boolean mTrivialMovingEn = false;
    /**
     * Control point count at the last non-editing zone registration; fit() re-registers zones when
     * the object's count differs.
     */
    private int mShapeControlPointCount = 0;

    /**
     * Tracks whether an ACTION_DOWN was seen for the current gesture; a MOVE arriving without one
     * is rewritten into a DOWN.
     */
    private boolean mIsTouchDownEventHistory = false;
    /**
     * Set when a MOVE was rewritten into a DOWN; handleTouchDownEvent then passes fromSubControl
     * as true and does not close on a miss.
     */
    private boolean mIsTouchDownOnFirstSelection = false;
    private float mControlPointZoneSize;

    /**
     * Shadowed icon drawn at every control point; recycled in close().
     */
    private Bitmap mControlShapePointShadowBitmap = null;
    /**
     * True only for the duration of handleTouchUpEvent, so fitInternal does not set
     * mBlockObjectChanged during a touch-up.
     */
    private boolean mTransactionTouchUpEvent = false;

    private SpenTextBox mTextBox;
    private OnPositionChangedListener mPositionChangedListener;
    /**
     * Last drag position in the unrotated frame; set on touch-down in a control-point zone and
     * advanced as the drag moves.
     */
    private PointF mPrevRotatedPoint;
    private int mReferenceViewId = -1;

    public SpenControlShape(final Context context, final SpenPageDoc pageDoc) {
        super(context, pageDoc);
        if (DBG) {
            Log.d(TAG, "SpenControlShape()");
        }
        mContext = context;

        mTouchDownPoint = new PointF();
        mTextSettingInfo = new SpenSettingTextInfo();
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(context, mGestureListener);
        mGestureDetector.setOnDoubleTapListener(new DoubleTapListener());

        final int size = SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_edit_icon_size");
        // The edit-point icon is scaled to the configured icon size, tinted with a control paint
        // colour using MULTIPLY, then given a shadow bitmap that drawControlPoint paints.
        mControlPointDrawable = resizeImage(DEFAULT_EDIT_POINT, size, size);
        if (mControlPointDrawable != null) {
            mControlPointDrawable.setColorFilter(getControlPaint().getPaint(10).getColor(), PorterDuff.Mode.MULTIPLY);
            mControlShapePointShadowBitmap = addShadow(mControlPointDrawable, mControlPointDrawable.getIntrinsicHeight(), mControlPointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1.0f, 3.0f);
        }

        // If the platform feature lookup throws, double-tap text selection is disabled.
        try {
            mDisableDoubleTapTextSelection = CscFeatureWrapper.create(mContext).getBoolean(
                    "CscFeature_Framework_DisableDoubleTapTextSelection", false);
        } catch (PlatformException e) {
            mDisableDoubleTapTextSelection = true;
            e.printStackTrace();
        }

        mCurrentThread = Thread.currentThread();
    }

    /**
     * Sets whether to edit the object.
     *
     * @param isEditable Set true to edit the object. Set false to not edit.
     */
    @Override
    public void setEditable(final boolean isEditable) {
        if (DBG) {
            Log.d(TAG, "setEditable() " + (isEditable ? "true" : "false"));
        }

        // Returns early when closed or when the state would not change, so repeated calls do not
        // repeat their side effects.
        if (isClosed() || mEditable == isEditable) {
            return;
        }

        mEditable = isEditable;
        if (mEditable) {
            // The base-class method is called directly because this class's override sends menu
            // visibility to the text box while editing.
            super.setContextMenuVisible(false);
            if (mTextBox != null) {
                mTextBox.bringToFront();
                mTextBox.setShowSoftInputEnable(mIsShowSoftInputEnable);
                // Resets the one-shot flag so only this entry into editing uses a caller-supplied
                // false.
                mIsShowSoftInputEnable = true;
                mTextBox.enableTextInput(true);
            }
        } else {
            super.setContextMenuVisible(true);
            if (mTextBox != null) {
                // Leaving edit mode first reports the object change while the text box is still
                // shown, then drops focus, hides the box and the keyboard, and tells the listener
                // the object is visible again.
                onObjectChanged();
                mTextBox.setFocusable(false);
                mTextBox.hideTextBox();
                mTextBox.hideSoftInput();

                if (getListener() != null) {
                    getListener().onVisibleUpdated(getObjectList(), true, true);
                }
            }
        }

        if (getObject() != null) {
            // Zones are rebuilt because registerTouchZone adds control-point zones only when not
            // editing.
            registerTouchZone();
        }

        if (!mEditable) {
            // In view mode the control is raised above the text box, which setEditable(true)
            // raised instead.
            bringToFront();
        }
    }

    /**
     * Gets whether editing the object is allowed.
     *
     * @return {@code True} if editing the object is allowed. Otherwise, {@code false}.
     */
    @Override
    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Permits input and indicates the input cursor.
     */
    @Override
    public void showSoftInput() {
        if (DBG) {
            Log.d(TAG, "showSoftInput()");
        }
        if (checkTextBoxValidation()) {
            mTextBox.showSoftInput();
        }
    }

    /**
     * Rejects the input and removes the input cursor.
     */
    @Override
    public void hideSoftInput() {
        if (DBG) {
            Log.d(TAG, "hideSoftInput()");
        }
        if (checkTextBoxValidation()) {
            mTextBox.hideSoftInput();
        }
    }

    @Override
    public void fit(final boolean checkCursorPosition) {
        if (DBG) {
            Log.d(TAG, "fit() checkCursorPosition = " + (checkCursorPosition ? "true" : "false"));
        }
        // The control is refit on any thread; the text box is refit only while editing.
        super.fit();

        if (mTextBox != null && mEditable) {
            // Text box work runs directly on the constructing thread; other threads post it to
            // mTextUpdateHandler instead.
            if (mCurrentThread == Thread.currentThread()) {
                mTextBox.fit(checkCursorPosition, false);
            } else {
                mTextUpdateHandler.post(new UpdateRunnable(checkCursorPosition));
            }
        }
        return;
    }

    /**
     * Internal refit that also suppresses the next object-changed report unless it runs inside
     * handleTouchUpEvent. Unlike fit(boolean), it refits the text box whatever the editing state
     * or thread.
     */
    void fitInternal(final boolean checkCursorPosition) {
        if (!mTransactionTouchUpEvent) {
            mBlockObjectChanged = true;
        }

        super.fit();

        if (mTextBox != null) {
            mTextBox.fit(checkCursorPosition, false);
        }
    }

    /**
     * Sets a shape object.
     *
     * @param objectShape The shape object to set.
     */
    public void setObject(final SpenObjectShape objectShape) {
        if (DBG) {
            Log.d(TAG, "setObject()");
        }
        // A null shape is ignored and leaves the current object in place.
        if (objectShape != null) {
            setObjectBase(objectShape);
            // Builds the drag-preview copy: rotation zeroed and rect converted into
            // control-relative coordinates, so drag points can be applied without rotation math on
            // the object.
            mObjectShapeForMove = new SpenObjectShape();
            mObjectShapeForMove.copy(getObject());
            mObjectShapeForMove.setRotation(0);
            final RectF rect = new RectF();
            relativeCoordinate(rect, getObject().getRect(), getCoodinateInfo());
            mObjectShapeForMove.setRect(rect, false);
        }
    }

    /**
     * Gets the shape object of this control.
     *
     * @return If this control has a shape object, the shape object is returned. If this control has no shape object,
     * {@code NULL} is returned.
     */
    public SpenObjectShape getObject() {
        if (DBG) {
            Log.d(TAG, "getObject()");
        }
        return (SpenObjectShape) getObjectBase();
    }

    /**
     * Adds a {@link String} to the end of the shape object.
     *
     * @param text The {@link String} to add to the shape object.
     */
    @Override
    public void appendText(final String text) {
        if (DBG) {
            Log.d(TAG, "appendText()");
        }
        if (checkTextBoxValidation()) {
            if (text == null) {
                SpenError.ThrowUncheckedException(7);
            } else {
                // A null text is rejected through SpenError, and the call does nothing at all
                // without a text box.
                mTextBox.appendText(text);

                // If the control context menu is open, it is shown again after the text changes.
                if (isControlContextMenuShowing()) {
                    showControlContextMenu();
                }
            }
        }
    }

    /**
     * Deletes the selected text
     */
    @Override
    public void removeText() {
        if (DBG) {
            Log.d(TAG, "removeText()");
        }
        if (checkTextBoxValidation()) {
            mTextBox.removeText();
        }
    }

    /**
     * Modify the margin inside the object.
     *
     * @param left   Modify the left margin.
     * @param top    Modify the top margin.
     * @param right  Modify the right margin.
     * @param bottom Modify the bottom margin.
     */
    @Override
    public void setMargin(final int left, final int top, final int right, final int bottom) {
        if (DBG) {
            Log.d(TAG, "setMargin() left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom);
        }
        // Stored even without a text box, so onAttachedToWindow can apply them later.
        LEFT_MARGIN = left;
        RIGHT_MARGIN = right;
        TOP_MARGIN = top;
        BOTTOM_MARGIN = bottom;
        if (checkTextBoxValidation()) {
            mTextBox.setMargin(left, top, right, bottom);
        }
    }

    /**
     * Sets the text to the shape object. If text already exists, a new text overwrites the existing text.
     *
     * @param str The {@link String} to set.
     */
    @Override
    public void setText(final String str) {
        if (DBG) {
            Log.d(TAG, "setText()");
        }
        if (checkTextBoxValidation()) {
            if (str == null) {
                SpenError.ThrowUncheckedException(7);
            } else {
                mTextBox.setText(str);
            }
        }
    }

    /**
     * Gets the {@link String} showing in the shape object.
     *
     * @param selection {@code True} to get the {@link String} of the selected area. {@code False} to get the
     *                  {@link String} of the entire area.
     * @return The {@link String} showing in the shape object.
     */
    @Override
    public String getText(final boolean selection) {
        if (DBG) {
            Log.d(TAG, "getText()");
        }
        if (!checkTextBoxValidation()) {
            return null;
        }

        return mTextBox.getText(selection);
    }

    /**
     * Sets the text cursor position. No cursor automatically appears in view the mode. To set a cursor, you should
     * change the view mode to the edit mode.
     *
     * @param position The cursor position. The value can be in the range from 0 to text-length.
     * @see #setEditable(boolean)
     */
    @Override
    public void setTextCursorPosition(final int position) {
        if (DBG) {
            Log.d(TAG, "setTextCursorPosition() index = " + position);
        }
        if (checkTextBoxValidation()) {
            // Requires editable state and reports an error through SpenError otherwise.
            checkInvalidStateEditable();
            final String str = mTextBox.getText(false);

            if (str == null) {
                SpenError.ThrowUncheckedException(7);
            } else if (position < 0 || position > str.length()) {
                SpenError.ThrowUncheckedException(7);
            } else {
                mTextBox.setCursorPos(position);
            }
        }
    }

    /**
     * Gets the cursor position in the shape object. The method in view the mode does not return a cursor position
     * because a cursor does not exist. to set a cursor, you should change the view mode to the edit mode.
     *
     * @return The cursor position. The value can be in the range from 0 to text-length.
     * @see #setEditable(boolean)
     */
    @Override
    public int getTextCursorPosition() {
        if (DBG) {
            Log.d(TAG, "getTextCursorPosition()");
        }
        if (!checkTextBoxValidation()) {
            // Without a text box this returns 0 rather than reporting an error.
            return 0;
        }

        checkInvalidStateEditable();
        return mTextBox.getCursorPos();
    }

    /**
     * Gets the relative cursor position information.
     *
     * @return If text is inputted, the relative cursor position information is returned in the {@link RectF} format.
     * If text is not inputted, {@code NULL} is returned.
     */
    @Override
    public RectF getCursorRect() {
        if (DBG) {
            Log.d(TAG, "getCursorRect()");
        }
        if (!checkTextBoxValidation()) {
            return null;
        }

        checkInvalidStateEditable();
        return mTextBox.getRelativeCursorRect();
    }

    /**
     * Sets the maximum number of characters to input in the shape object.
     *
     * @param limit The maximum number of characters to input.
     */
    @Override
    public void setTextLimit(final int limit) {
        if (DBG) {
            Log.d(TAG, "setTextLimit() count : " + limit);
        }
        // Values of -1 or below are rejected; 0 and above are kept for text boxes created later
        // and sent to the current one.
        if (limit <= -1) {
            SpenError.ThrowUncheckedException(7);
        } else {
            mTextLimitCount = limit;
        }
        if (checkTextBoxValidation()) {
            mTextBox.setTextLimit(limit);
        }
    }

    /**
     * Gets the maximum number of characters to input.
     *
     * @return The maximum number of characters to input. If there is no text box, -1 is returned.
     */
    @Override
    public int getTextLimit() {
        if (DBG) {
            Log.d(TAG, "getTextLimit()");
        }
        if (!checkTextBoxValidation()) {
            // -1 here means no text box yet, the same value used for an unset limit.
            return -1;
        }

        return mTextBox.getTextLimit();
    }

    /**
     * Sets the text selection area.
     *
     * @param start Set the start point of the text selection area.
     * @param end   Set the end point of the text selection area.
     */
    @Override
    public void setSelection(final int start, final int end) {
        if (DBG) {
            Log.d(TAG, "setSelection() start : " + start + ", end : " + end);
        }
        if (checkTextBoxValidation()) {
            checkInvalidStateEditable();
            final String str = mTextBox.getText(false);

            // With text of length 5: (2,2) places a cursor, (1,4) selects a range, and (3,1) or
            // (0,6) are rejected through SpenError.
            if (str == null || start > end) {
                SpenError.ThrowUncheckedException(7);
            } else if (start < 0 || end > str.length()) {
                SpenError.ThrowUncheckedException(7);
            } else {
                // Equal start and end become a plain cursor placement instead of an empty range.
                if (start == end) {
                    mTextBox.setSelection(start, true);
                } else {
                    mTextBox.setSelection(start, end, true, true);
                }
            }
        }
    }

    /**
     * Selects all the text.
     */
    @Override
    public void selectAllText() {
        if (DBG) {
            Log.d(TAG, "selectAllText()");
        }
        if (checkTextBoxValidation()) {
            checkInvalidStateEditable();
            mTextBox.setSelectionAll();
        }
    }

    /**
     * Pops up a context menu for text selection when text is selected by long-press or dragging.
     *
     * @param contextMenu The {@link SpenContextMenu} instance.
     * @see #setEditable(boolean)
     */
    @Override
    public void setTextSelectionContextMenu(final SpenContextMenu contextMenu) {
        if (DBG) {
            Log.d(TAG, "setTextSelectionContextMenu()");
        }
        // Not cached: a menu set before the text box exists is not applied later.
        if (mTextBox != null) {
            mTextBox.setContextMenu(contextMenu);
        }
    }

    /**
     * Modifies the text information of the selected text.
     *
     * @param textInfo The {@link SpenSettingTextInfo} instance.
     */
    @Override
    public void setTextSettingInfo(final SpenSettingTextInfo textInfo) {
        if (DBG) {
            Log.d(TAG, "setTextSettingInfo()");
            if (textInfo != null) {
                Log.d(TAG, "size : " + textInfo.size + ", color : " + textInfo.color + ", style : " + textInfo.style + ", align : "
                        + textInfo.align + ", lineSpacing : " + textInfo.lineSpacing + ", bullet :" + textInfo.bulletType
                        + ", isRTL : " + (textInfo.isRTLmode ? "true" : "false"));
            }
        }
        if (checkTextBoxValidation()) {
            // Validates ranges first; only attributes that differ from the cache are then applied
            // to the text box as spans or paragraphs.
            checkSettingTextInfo(textInfo);

            if (mTextSettingInfo.style != textInfo.style) {
                int changeBits;
                boolean isAdd;
                // Style is treated as a bit set (1, 2, 4; range 0..7 checked earlier); the
                // changed bits are taken by XOR and each is added or removed per the new style.
                changeBits = mTextSettingInfo.style ^ textInfo.style;

                // Example: old style 3 and new style 5 give changeBits 6, so bit 1 is untouched,
                // bit 2 is removed (5 & 2 is 0) and bit 4 is added.
                if ((changeBits & 1) == 1) {
                    isAdd = (textInfo.style & 1) == 1;
                    mTextBox.setTextStyle(1, isAdd);
                }

                if ((changeBits & 2) == 2) {
                    isAdd = (textInfo.style & 2) == 2;
                    mTextBox.setTextStyle(2, isAdd);
                }

                if ((changeBits & 4) == 4) {
                    isAdd = (textInfo.style & 4) == 4;
                    mTextBox.setTextStyle(4, isAdd);
                }
            }

            if (mTextSettingInfo.color != textInfo.color) {
                final SpenForegroundColorSpan style = new SpenForegroundColorSpan();
                style.setColor(textInfo.color);
                mTextBox.setTextFont(style);
            }

            if (mTextSettingInfo.size != textInfo.size) {
                final SpenFontSizeSpan size = new SpenFontSizeSpan();
                size.setSize(textInfo.size);
                mTextBox.setTextFont(size);
            }

            // Fonts are compared as strings; checkSettingTextInfo has already rejected a null new
            // font.
            if (mTextSettingInfo.font.compareTo(textInfo.font) != 0) {
                final SpenFontNameSpan font = new SpenFontNameSpan();
                font.setName(textInfo.font);
                mTextBox.setTextFont(font);
            }

            if (mTextSettingInfo.align != textInfo.align) {
                final SpenAlignmentParagraph align = new SpenAlignmentParagraph();
                align.setAlignment((char) textInfo.align);
                mTextBox.setParagraph(align);
            }

            // A change in either spacing value or spacing type rebuilds the paragraph with both
            // set.
            if (mTextSettingInfo.lineSpacing != textInfo.lineSpacing || mTextSettingInfo.lineSpacingType != textInfo.lineSpacingType) {
                final SpenLineSpacingParagraph spacing = new SpenLineSpacingParagraph();
                spacing.setLineSpacingType(textInfo.lineSpacingType);
                spacing.setLineSpacing(textInfo.lineSpacing);
                mTextBox.setParagraph(spacing);
            }

            if (mTextSettingInfo.bulletType != textInfo.bulletType) {
                final SpenBulletParagraph bullet = new SpenBulletParagraph();
                bullet.setBulletType(textInfo.bulletType);
                mTextBox.setParagraph(bullet);
            }

            // The cache is updated only after applying, so the comparisons above see the old
            // values; lineIndent is not copied here, and only onSettingTextInfoChanged copies it.
            mTextSettingInfo.style = textInfo.style;
            mTextSettingInfo.color = textInfo.color;
            mTextSettingInfo.size = textInfo.size;
            mTextSettingInfo.font = textInfo.font;
            mTextSettingInfo.align = textInfo.align;
            mTextSettingInfo.lineSpacing = textInfo.lineSpacing;
            mTextSettingInfo.lineSpacingType = textInfo.lineSpacingType;
            mTextSettingInfo.direction = textInfo.direction;
            mTextSettingInfo.bulletType = textInfo.bulletType;
            mTextSettingInfo.isRTLmode = textInfo.isRTLmode;

            // Outside edit mode, the control refits and reports the object change right away.
            if (!mEditable) {
                super.fit();
                onObjectChanged();
            }
        }
    }

    /**
     * Gets the text information of the selected text.
     *
     * @return The {@link SpenSettingTextInfo} instance.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        if (DBG) {
            Log.d(TAG, "getTextSettingInfo()" + " size : " + mTextSettingInfo.size + ", color : " + mTextSettingInfo.color + ", style : "
                    + mTextSettingInfo.style + ", align : " + mTextSettingInfo.align + ", lineSpacing : " + mTextSettingInfo.lineSpacing
                    + ", bullet :" + mTextSettingInfo.bulletType + ", isRTL : " + (mTextSettingInfo.isRTLmode ? "true" : "false"));
        }
        // Returns a new copy, so callers cannot change the cache through the result.
        final SpenSettingTextInfo settingTextInfo = new SpenSettingTextInfo();

        settingTextInfo.style = mTextSettingInfo.style;
        settingTextInfo.color = mTextSettingInfo.color;
        settingTextInfo.size = mTextSettingInfo.size;
        settingTextInfo.font = mTextSettingInfo.font;
        settingTextInfo.align = mTextSettingInfo.align;
        settingTextInfo.lineIndent = mTextSettingInfo.lineIndent;
        settingTextInfo.lineSpacing = mTextSettingInfo.lineSpacing;
        settingTextInfo.lineSpacingType = mTextSettingInfo.lineSpacingType;
        settingTextInfo.direction = mTextSettingInfo.direction;
        settingTextInfo.bulletType = mTextSettingInfo.bulletType;
        settingTextInfo.isRTLmode = mTextSettingInfo.isRTLmode;

        return settingTextInfo;
    }

    /**
     * Overrides the CSC-derived value and is kept for a text box created later.
     */
    protected void setDisableDoubleTapTextSelection(final boolean disable) {
        mDisableDoubleTapTextSelection = disable;
        if (checkTextBoxValidation()) {
            mTextBox.setDisableDoubleTapTextSelection(disable);
        }
    }

    /**
     * Gets a stage of editing by accessibilty by checking whether you select the text or not.
     *
     * @return {@code True} to stage of editing. Otherwise, {@code false}.
     */
    @Override
    public boolean isSelectByKey() {
        if (DBG) {
            Log.d(TAG, "isSelectByKey()");
        }
        // Unlike most getters, a missing text box is reported through SpenError, and then false is
        // returned.
        if (checkTextBoxValidation()) {
            return mTextBox.isSelectByKey();
        } else {
            SpenError.ThrowUncheckedException(8);
            return false;
        }
    }

    /**
     * Gets the pixel information in an coordinate that you specify
     *
     * @param x Set the X coordinate of your cursor.
     * @param y Set the Y coordinate of your cursor.
     * @return The pixel information in the x,y coordinate
     */
    @Override
    public int getPixel(final int x, final int y) {
        if (DBG) {
            Log.d(TAG, "getPixel() x : " + x + ", y : " + y);
        }
        int pixel = 0;
        if (mTextBox != null) {
            // Converts control coordinates into the text box's own by subtracting its position
            // plus one; with the box at x 10.6, x 50 becomes 50 - 11 = 39. Returns 0 without a
            // text box.
            final int fixX = x - (int) (mTextBox.getX() + 1);
            final int fixY = y - (int) (mTextBox.getY() + 1);
            pixel = mTextBox.getPixel(fixX, fixY);
        }
        return pixel;
    }

    /**
     * Sets the visibility of the context menu for objects.
     *
     * @param visible {@code True} to display the context menu. {@code False} to hide the context menu.
     */
    @Override
    public void setContextMenuVisible(final boolean visible) {
        if (DBG) {
            Log.d(TAG, "setContextMenuVisible() visible : " + (visible ? "true" : "false"));
        }
        // While editing, visibility applies to the text box's menu and its location is refreshed;
        // otherwise the control's own menu is used.
        if (mTextBox != null && isEditable()) {
            mTextBox.setContextMenuVisible(visible);
            mTextBox.updateContextMenuLocation(false);
        } else {
            super.setContextMenuVisible(visible);
        }
    }

    /**
     * Checks whether the context menu is visible or not.
     *
     * @return {@code True} if the context menu is visible. Otherwise, {@code false}.
     */
    @Override
    public boolean isContextMenuVisible() {
        if (DBG) {
            Log.d(TAG, "isContextMenuVisible()");
        }
        if (mTextBox != null && isEditable()) {
            return mTextBox.isContextMenuVisible();
        } else {
            return super.isContextMenuVisible();
        }
    }

    /**
     * Enables the control to listen to touch events.
     * If you enable this, you can listen to the touch events that the control listens to.
     * If you disable this, you cannot listen to the touch events.
     *
     * @param enabled Set true to listen to touch events.
     */
    @Override
    public void setTouchEnabled(final boolean enabled) {
        if (DBG) {
            Log.d(TAG, "setTouchEnabled() enable : " + (enabled ? "true" : "false"));
        }
        super.setTouchEnabled(enabled);
        if (mTextBox != null) {
            mTextBox.enableTouch(enabled);
        }
    }

    /**
     * Closes the control. Closed control deallocates all resources in memory.
     */
    @Override
    public void close() {
        if (DBG) {
            Log.d(TAG, "close()");
        }

        // The shadow bitmap is recycled on every path, before the page-doc check.
        if (mControlShapePointShadowBitmap != null) {
            mControlShapePointShadowBitmap.recycle();
            mControlShapePointShadowBitmap = null;
        }

        // If the page document is no longer valid, the text box is closed without touching the
        // shape object.
        if (!getPageDoc().isValid()) {
            if (mTextBox != null) {
                mTextBox.close();
                mTextBox = null;
            }
            super.close();
            return;
        }

        try {
            if (mTextBox != null) {
                final SpenObjectShape objectShape = mTextBox.getObjectText();
                if (objectShape != null) {
                    try {
                        // The shape's hypertext is parsed before the text box closes. An editing
                        // control then leaves edit mode and notifies visibility, while a viewing
                        // control reports the object change.
                        objectShape.parseHyperText();
                        if (mEditable) {
                            mEditable = false;
                            mTextBox.hideSoftInput();
                            if (getListener() != null) {
                                getListener().onVisibleUpdated(getObjectList(), true, true);
                            }
                        } else {
                            mEditable = false;
                            onObjectChanged();
                        }
                    } catch (final SpenAlreadyClosedException e) {
                        e.printStackTrace();
                    }
                }
                mTextBox.close();
                mTextBox = null;
            }
        } catch (final SpenAlreadyClosedException e) {
            e.printStackTrace();
        }
        super.close();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean ret = false;

        // Events are consumed but ignored until a text box exists or after close; with touch
        // disabled, any gesture is cancelled and false is returned.
        if (mTextBox == null || isClosed()) {
            return true;
        } else if (!isTouchEnabled()) {
            cancelTouchEvent();
            return ret;
        }

        // Each new gesture arms GestureListener so onSingleTapUp can act.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mGestureListener.start();
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The parent is asked not to intercept, so drags on the control stay here.
            getParent().requestDisallowInterceptTouchEvent(true);
            mIsTouchDownEventHistory = true;
            mTouchDownPoint.x = event.getX();
            mTouchDownPoint.y = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            mIsTouchDownEventHistory = false;
            performClick();
            if (isLongPressStatus()) {
                mTextBox.selectionChange();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A rewritten DOWN also sets mIsTouchDownOnFirstSelection, so the touch manager treats
            // it as a new gesture that does not close the control on a miss.
            if (!mIsTouchDownEventHistory) {
                // A move without a preceding down is treated as the start of a new touch
                event.setAction(MotionEvent.ACTION_DOWN);
                mIsTouchDownEventHistory = true;
                mIsTouchDownOnFirstSelection = true;
                mTouchDownPoint.x = event.getX();
                mTouchDownPoint.y = event.getY();
            } else if (mIsTouchDownEventHistory) {
                final PointF currentPoint = new PointF(event.getX(), event.getY());
                // Straight-line distance from the down point, truncated to int; dx 60 and dy 40
                // give 72, which is over 70 and hides the context menu.
                final int distance = (int) Math.sqrt(Math.pow(Math.abs(mTouchDownPoint.x - currentPoint.x), 2)
                        + Math.pow(Math.abs(mTouchDownPoint.y - currentPoint.y), 2));
                if (distance > 70) {
                    hideControlContextMenu();
                }
            }
            break;
        default:
            break;
        }

        // The return value comes from the touch manager; the gesture detector then sees the same
        // event, including a rewritten DOWN, for tap and long-press detection.
        ret = getTouchManager().onTouchEvent(event);

        mGestureDetector.onTouchEvent(event);
        return ret;
    }

    public void setOnPositionChangeListener(OnPositionChangedListener listener) {
        mPositionChangedListener = listener;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Nothing is drawn, not even the base border, until the text box exists.
        if (!checkTextBoxValidation()) {
            return;
        }

        // A pending size change triggers one text box refit while editing, and the flag is
        // cleared.
        if (mSizeChanged && mTextBox != null && mEditable) {
            mSizeChanged = false;
            mTextBox.fit(true, false);
        }

        super.onDraw(canvas);
    }

    protected void setCheckCursorOnScroll(final boolean checkCursor) {
        // Only sent while editing and not cached.
        if (mTextBox != null && mEditable) {
            mTextBox.setCheckCursorOnScroll(checkCursor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The control is fit before reading getRect, so the size check below sees the object's
        // current bounds.
        super.fit();
        final RectF rect = getRect();
        final SpenObjectShape shapeObject = (SpenObjectShape) getObjectBase();

        // The text box is created only for a rect with positive size, a valid page document and a
        // parent layout; it is sized to the parent.
        if (verifyRect(rect)) {
            if (!getPageDoc().isValid()) {
                return;
            }

            final ViewGroup parentLayout = (ViewGroup) getParent();
            if (parentLayout == null) {
                return;
            }

            mTextBox = new SpenTextBox(getContext(), parentLayout, parentLayout.getWidth(), parentLayout.getHeight());
            mTextBox.setObjectText(shapeObject);
            mTextBox.setDisableDoubleTapTextSelection(mDisableDoubleTapTextSelection);
            mTextBox.setTextBoxListener(mTextBoxActionListener);
            // The cursor is restored from the position stored in the shape object.
            mTextBox.setSelection(shapeObject.getCursorPosition(), true);

            mTextBox.setMargin(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
            mTextBox.setShowSoftInputEnable(mIsShowSoftInputEnable);
            // The one-shot soft-input flag is consumed here as in setEditable.
            mIsShowSoftInputEnable = true;
            mTextBox.enableTextInput(mEditable);
            mTextBox.setHoverEnabled(isHoverEnabled());

            if (mTextLimitCount != -1) {
                mTextBox.setTextLimit(mTextLimitCount);
            }

            // Accessibility description is "TextBox " followed by the text, or just "TextBox "
            // when the text is null.
            String desctription = mTextBox.getText(false);
            if (desctription == null) {
                desctription = "";
            }
            setContentDescription("TextBox " + desctription);
            sendAccessibilityEvent(128);

            // An editable control measures and fits its new text box; otherwise the control is
            // raised above it.
            if (mEditable) {
                mTextBox.measureText(0);
                mTextBox.measureText();
                mTextBox.fit(true, false);
            } else {
                bringToFront();
            }
        }
        super.onAttachedToWindow();
    }

    protected void setShowSoftInputEnable(final boolean isShowSoftInputEnable) {
        mIsShowSoftInputEnable = isShowSoftInputEnable;
    }

    @Override
    protected String getPanKey(final int width, final int height) {
        // While editing, the key depends only on orientation: 300x200 gives "WidthHeight", while
        // 200x300 and square 200x200 give "HeightWidth".
        if (mTextBox != null && mEditable) {
            if (width > height) {
                return new String("WidthHeight");
            } else {
                return new String("HeightWidth");
            }
        } else {
            return super.getPanKey(width, height);
        }
    }

    protected void setActionListener(final SpenTextBoxInterface.ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected void handleTouchDownEvent(final SpenControlBase.ControlTouchManager.TouchZone zone, final PointF point,
            final boolean fromSubControl) {
        // After a rewritten DOWN, true is passed as fromSubControl whatever the caller passed.
        if (mIsTouchDownOnFirstSelection) {
            super.handleTouchDownEvent(zone, point, true);
        } else {
            super.handleTouchDownEvent(zone, point, false);
        }

        // A touch outside every zone closes the control, and so does a zone of type -1 unless the
        // DOWN was synthesized from a MOVE.
        if (zone == null) {
            close();
        } else if (zone.getType() == -1 && !mIsTouchDownOnFirstSelection) {
            close();
        } else {
            // The first-selection flag is consumed by this down event.
            mIsTouchDownOnFirstSelection = false;

            // Type 11 is the zone type registerTouchZone gives each shape control point; the start
            // point is stored unrotated, about the pivot, by the negated border angle.
            if (zone.getType() == 11) {
                final PointF rotPivotPt = getControlPivot(zone.getType());
                mPrevRotatedPoint = getTouchManager().getRotatedPoint((int) point.x, (int) point.y, rotPivotPt.x,
                        rotPivotPt.y, -getBorderAngle());
            }
            // An editable control that lacks focus puts the text box into view mode for the drag;
            // handleTouchUpEvent takes it out again.
            if (mEditable) {
                if (!isFocused()) {
                    mTextBox.setViewModeEnabled(true);
                    bringToFront();
                }
            }
        }
    }

    @Override
    protected void handleTouchMoveEvent(final SpenControlBase.ControlTouchManager.TouchZone zone, final PointF point) {
        super.handleTouchMoveEvent(zone, point);

        // Only control-point zones are handled here; other moves are left to the base class.
        if (zone == null || zone.getType() == -1) {
            return;
        } else if (zone.getType() == 11) {
            final PointF rotPivotPt = getControlPivot(zone.getType());
            final PointF rotatedPt = getTouchManager().getRotatedPoint((int) point.x, (int) point.y, rotPivotPt.x,
                    rotPivotPt.y, -getBorderAngle());
            final int mControlPointID = zone.getControlPointIndex();

            // The delta is measured in the unrotated frame against the previous drag point, not
            // the down point.
            final float diffX = rotatedPt.x - mPrevRotatedPoint.x;
            final float diffY = rotatedPt.y - mPrevRotatedPoint.y;

            // Ignore small movements until the control point has started moving
            if (!mTrivialMovingEn && Math.abs(diffX) < 20.0f && Math.abs(diffY) < 20.0f) {
                return;
            }

            mTrivialMovingEn = true;
            PointF ptControl = mObjectShapeForMove.getControlPoint(mControlPointID);
            Log.d(TAG, "orgControlPoint = " + ptControl);
            // Only the preview copy moves; the real object is changed on touch-up.
            mObjectShapeForMove.moveControlPoint(mControlPointID, rotatedPt);
            mPrevRotatedPoint = rotatedPt;

            // A size change during the drag resets the threshold, so the drag must pass 20 pixels
            // again and the preview stops drawing.
            if (mSizeChanged) {
                mSizeChanged = false;
                mTrivialMovingEn = false;
            }
            // Redraw so drawControlPoint paints the updated preview path.
            invalidate();
        }
    }

    @Override
    protected void handleTouchUpEvent(final SpenControlBase.ControlTouchManager.TouchZone zone, final PointF point) {
        // Marks the touch-up so fitInternal calls made inside it do not suppress the
        // object-changed report.
        mTransactionTouchUpEvent = true;
        setLongPressStatus(false);
        super.handleTouchUpEvent(zone, point);

        if (zone == null || zone.getType() == -1 || getObjectBase() == null) {
            return;
        } else if (zone.getType() == 11) {
            // Only a drag that passed the threshold commits: the real object's point moves to the
            // absolute coordinates of the up point and the change is reported, so a plain tap on a
            // control point changes nothing.
            if (mTrivialMovingEn) {
                mTrivialMovingEn = false;
                int controlIndex = zone.getControlPointIndex();
                final PointF absPoint = getTouchManager().getAbsoluteCoordinate(point);
                getObject().moveControlPoint(controlIndex, absPoint);
                onObjectChanged();
            }
        }

        // Ends the view mode entered on touch-down, then measures and fits the text box.
        if (mEditable && mTextBox != null) {
            mTextBox.setViewModeEnabled(false);
            mTextBox.measureText(0);
            mTextBox.measureText();
            mTextBox.fit(true, false);
        }

        mTransactionTouchUpEvent = false;
    }

    @Override
    protected void registerTouchZone() {
        super.registerTouchZone();
        // Control-point zones exist only outside edit mode, one per point, centred on each control
        // point at angle 0 with half the resize icon size as radius; the point count is recorded
        // for fit().
        if (!mEditable) {
            final SpenObjectShape shapeObject = getObject();
            mShapeControlPointCount = shapeObject.getControlPointCount();
            Log.d(TAG, "controlPointCount = " + mShapeControlPointCount);
            mControlPointZoneSize = SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_resize_icon_size") / 2.0f;
            if (mShapeControlPointCount > 0) {
                final int[] touchZoneIdList = new int[mShapeControlPointCount];
                for (int i = 0; i < touchZoneIdList.length; i++) {
                    final SpenControlBase.ControlTouchManager.TouchZone controlPointZone = new SpenControlBase.ControlTouchManager.TouchZone(11,
                            mControlPointZoneSize, shapeObject.getControlPoint(i, 0), i);
                    touchZoneIdList[i] = getTouchManager().add(controlPointZone);
                }
            }
        }
        // The body zone is added in both modes; if no non-editing registration has run yet,
        // mControlPointZoneSize is still 0.
        final SpenControlBase.ControlTouchManager.TouchZone bodyZone = new SpenControlBase.ControlTouchManager.TouchZone(9,
                mControlPointZoneSize);
        getTouchManager().add(bodyZone);

        getTouchManager().updateTouchZoneList();
    }

    @Override
    protected void onDrawBorder(final Canvas canvas, final RectF boundary, final SpenObjectBase objectBase) {
        // Control points are painted over the border that the base class draws.
        super.onDrawBorder(canvas, boundary, objectBase);
        drawControlPoint(canvas);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The resize suppresses the next object-changed report and marks a pending text box refit
        // for onDraw.
        mBlockObjectChanged = true;
        super.onSizeChanged(w, h, oldw, oldh);
        mSizeChanged = true;

        if (mTextBox != null && mTextBox.isContextMenuShowing()) {
            mTextBox.updateContextMenuLocation(true);
        }

        // The preview copy is rebuilt in the new relative coordinates, the same way as in
        // setObject.
        if (mObjectShapeForMove != null) {
            mObjectShapeForMove.copy(getObject());
            mObjectShapeForMove.setRotation(0);
            final RectF rect = new RectF();
            relativeCoordinate(rect, getObject().getRect(), getCoodinateInfo());
            mObjectShapeForMove.setRect(rect, false);
        }
    }

    @Override
    protected PointF getControlPoint(final int index, final float angle) {
        return getObject().getControlPoint(index, angle);
    }

    private void checkInvalidStateEditable() {
        if (!mEditable) {
            // Reports an error through SpenError for cursor and selection calls made outside edit
            // mode.
            SpenError.ThrowUncheckedException(8);
        }
    }

    private boolean checkTextBoxValidation() {
        return (mTextBox == null) ? false : true;
    }

    /**
     * Receives text box events: scroll and coordinate requests go to listeners, setting changes
     * refresh the cache, and object changes refit the control.
     */
    private final SpenTextBox.TextBoxActionListener mTextBoxActionListener = new SpenTextBox.TextBoxActionListener() {

        @Override
        public void onRequestScroll(float centerX, float centerY) {
            // A position listener, if set, takes the scroll request instead of the control.
            if (mPositionChangedListener != null) {
                mPositionChangedListener.onPositionChanged(centerX, centerY);
            } else {
                SpenControlShape.this.onRequestScroll(centerX, centerY);
            }
        }

        @Override
        public void onSettingTextInfoChanged(SpenSettingTextInfo textInfo, boolean isEditable) {
            if (textInfo != null) {
                if (DBG) {
                    Log.d(TAG, "onSettingTextInfoChanged()" + " size = " + textInfo.size + ", color = "
                            + textInfo.color + ", style = " + textInfo.style + ", font = " + textInfo.font
                            + ", align = " + textInfo.align + ", lineSpacing = " + textInfo.lineSpacing
                            + ", lineSpacingType = " + textInfo.lineSpacingType + ", bulletType = "
                            + textInfo.bulletType + ", isRTL = " + (textInfo.isRTLmode ? "true" : "false"));
                }
                // Every setting, including lineIndent, is mirrored into the cache so later
                // setTextSettingInfo diffs start from what the text box reports.
                mTextSettingInfo.style = textInfo.style;
                mTextSettingInfo.color = textInfo.color;
                mTextSettingInfo.size = textInfo.size;
                mTextSettingInfo.font = textInfo.font;
                mTextSettingInfo.align = textInfo.align;
                mTextSettingInfo.lineIndent = textInfo.lineIndent;
                mTextSettingInfo.lineSpacing = textInfo.lineSpacing;
                mTextSettingInfo.lineSpacingType = textInfo.lineSpacingType;
                mTextSettingInfo.direction = textInfo.direction;
                mTextSettingInfo.bulletType = textInfo.bulletType;
                mTextSettingInfo.isRTLmode = textInfo.isRTLmode;

                if (mActionListener != null) {
                    // The action listener hears about setting changes only when the text box
                    // reports it is editable.
                    if (isEditable) {
                        mActionListener.onSettingTextInfoChanged(textInfo);
                    }
                }
            }
        }

        @Override
        public void onObjectChanged(final SpenObjectShape objectShape) {
            if (DBG) {
                Log.d(TAG, "onObjectChanged()");
            }

            // Without an object or object rect the refit is skipped.
            if (getObject() == null || getObject().getRect() == null) {
                return;
            }

            // Coordinate info is reset before the rect is adjusted, then the control is fit to the
            // new rect and its touch zones are refreshed.
            resetCoordinateInfo();
            adjustObjectRect(getObject());
            fit(getObject(), getRect());

            getTouchManager().updateTouchZoneList();
            invalidate();
        }

        @Override
        public void onExceedLimit() {
        }

        @Override
        public boolean onSelectionChanged(int start, int end) {
            if (DBG) {
                Log.d(TAG, "onSelectionChanged() start = " + start + ", end = " + end);
            }

            // With no action listener, selection changes are accepted by returning true.
            boolean ret = true;
            if (mActionListener != null) {
                ret = mActionListener.onSelectionChanged(start, end);
            }
            return ret;
        }

        @Override
        public void onMoreButtonDown(final SpenObjectShape objectShape) {
            if (DBG) {
                Log.d(TAG, "onMoreButtonDown()");
            }
            if (mActionListener != null) {
                mActionListener.onMoreButtonDown(objectShape);
            }
            return;
        }

        @Override
        public void onRequestCoordinateInfo(final CoordinateInfo info) {
            if (getListener() != null) {
                getListener().onRequestCoordinateInfo(info);
            }
        }

        @Override
        public void onUndo() {
            if (DBG) {
                Log.d(TAG, "onUndo()");
            }
            // mEditable is cleared around the control's onObjectChanged and then set to true, so
            // after an undo the control is in editable state whatever it was before.
            mEditable = false;
            SpenControlShape.this.onObjectChanged();
            mEditable = true;
        }

        @Override
        public void onVisibleUpdated(final SpenObjectShape objectShape, final boolean isVisible, final boolean runAnimation) {
            if (DBG) {
                Log.d(TAG, "onVisibleUpdated() visible = " + (isVisible ? "true" : "false"));
            }
            if (getListener() != null) {
                getListener().onVisibleUpdated(getObjectList(), isVisible, runAnimation);
            }
        }

        @Override
        public void onFocusChanged(boolean focus) {
            if (DBG) {
                Log.d(TAG, "onFocusChanged() foucs = " + (focus ? "true" : "false"));
            }
            if (mActionListener != null) {
                mActionListener.onFocusChanged(focus);
            }
        }

        @Override
        public void onUpdateCursorRect(RectF rect) {
            if (DBG) {
                Log.d(TAG, "onUpdateCursorRect() " + rect);
            }
            if (mActionListener != null) {
                mActionListener.onUpdateCursorRect(rect);
            }
        }
    };

    private void checkSettingTextInfo(final SpenSettingTextInfo textInfo) {
        // Accepted ranges are align -1 to 3, direction 0 to 1, style 0 to 7, a non-null font, and
        // non-negative lineSpacing and size; each violation is reported through SpenError.
        if (textInfo.align < -1 || textInfo.align > 3) {
            SpenError.ThrowUncheckedException(7);
        }

        if (textInfo.direction < 0 || textInfo.direction > 1) {
            SpenError.ThrowUncheckedException(7);
        }

        if (textInfo.font == null || textInfo.lineSpacing < 0 || textInfo.size < 0) {
            SpenError.ThrowUncheckedException(7);
        }

        if (textInfo.style < 0 || textInfo.style > 7) {
            SpenError.ThrowUncheckedException(7);
        }
    }

    private boolean verifyRect(final RectF rect) {
        // A null rect or zero or negative width or height fails; for example, a 0-by-50 rect
        // returns false.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean isObjectChanged() {
        // One-shot: after onSizeChanged, the first call returns false and clears the flag, and the
        // next call returns true.
        boolean ret = mBlockObjectChanged;
        mBlockObjectChanged = false;
        return (ret ? false : true);
    }

    @Override
    public void fit() {
        // Requires an object to be set; zones are re-registered only when the object's control
        // point count differs from the last registration.
        final SpenObjectShape tempObject = getObject();
        final int nNewPTCount = tempObject.getControlPointCount();
        if (mShapeControlPointCount != nNewPTCount) {
            registerTouchZone();
        }

        // The preview copy is refreshed to the object's current state before the base fit.
        if (mObjectShapeForMove != null) {
            mObjectShapeForMove.copy(getObject());
            mObjectShapeForMove.setRotation(0);
            final RectF rect = new RectF();
            relativeCoordinate(rect, getObject().getRect(), getCoodinateInfo());
            mObjectShapeForMove.setRect(rect, false);
        }
        super.fit();
    }

    private void drawPath(final Canvas canvas) {
        final SpenPath path = new SpenPath();
        // The preview outline comes from the moved copy in control-relative coordinates.
        mObjectShapeForMove.getPath(path);
        final Path androidPath = path.copyToAndroidPath();
        canvas.drawPath(androidPath, getControlPaint().getPaint(0));
    }

    private void drawControlPoint(final Canvas canvas) {
        // Control points are hidden while editing or when the icon failed to load.
        if ((mControlPointDrawable == null) || mEditable) {
            return;
        }

        final int size = SpenControlUtil.getDimensionPixelSize(mContext, "control_handler_edit_icon_size");
        final int nControlPointCount = getObject().getControlPointCount();
        for (int i = 0; i < nControlPointCount; i++) {
            final RectF rectControl = getTouchManager().getControlRect(size, getObject().getControlPoint(i, 0));
            final int w = mControlPointDrawable.getIntrinsicWidth();
            final int h = mControlPointDrawable.getIntrinsicHeight();
            // The shadow bitmap's top-left is the control rect's centre minus half the icon size;
            // an intrinsic width of 31 gives a half of 16, so a centre x of 100 puts the left edge
            // at 84.
            final int halfX = Math.round(w / 2.0f);
            final int halfY = Math.round(h / 2.0f);
            final int CenterX = Math.round(rectControl.centerX());
            final int CenterY = Math.round(rectControl.centerY());
            final Rect bounds = new Rect();
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mControlPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
            canvas.drawBitmap(mControlShapePointShadowBitmap, bounds.left, bounds.top, null);
        }
        // The preview path is drawn only during a drag that passed the threshold and has no
        // pending size change.
        if (mTrivialMovingEn && !mSizeChanged) {
            drawPath(canvas);
        }
    }

    @Override
    protected void setHoverEnabled(final boolean enable) {
        super.setHoverEnabled(enable);
        // Forwarded so the text box follows the control's hover state; onAttachedToWindow also
        // copies it when creating the box.
        if (mTextBox != null) {
            mTextBox.setHoverEnabled(enable);
        }
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        // INVISIBLE hides the keyboard and VISIBLE shows it, GONE does neither, and both calls do
        // nothing without a text box.
        if (visibility == View.INVISIBLE) {
            hideSoftInput();
        } else if (visibility == View.VISIBLE) {
            showSoftInput();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

}
