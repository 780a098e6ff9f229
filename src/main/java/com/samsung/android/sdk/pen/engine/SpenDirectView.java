package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SPenLogInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * View that forwards drawing, input, settings and listener calls to one SpenInDirectViewInterface
 * backend picked at construction. Every public call is a no-op, or returns null, 0 or false, while
 * that backend is null.
 */
public class SpenDirectView extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface,
        SpenSettingViewTextInterface, SpenSettingViewEraserInterface,
        SpenSettingViewRemoverInterface, SpenSettingViewSelectionInterface {

    private static final String TAG = "SpenDirectView";
    public static final int PAGE_TRANSITION_EFFECT_LEFT = 0;
    public static final int PAGE_TRANSITION_EFFECT_RIGHT = 1;
    public static final int PAGE_TRANSITION_EFFECT_NONE = 2;

    public static final int PAGE_TRANSITION_EFFECT_TYPE_SHADOW = 0;
    public static final int PAGE_TRANSITION_EFFECT_TYPE_SLIDE = 1;

    public static final int STROKE_FRAME_TAKE = 1;
    public static final int STROKE_FRAME_RETAKE = 2;
    public static final String STROKE_FRAME_KEY = "STROKE_FRAME";

    private static final int GESTURE_REJECTION_TIMEOUT = 200;

    /**
     * Set once in construct() and never reassigned in this class; close() releases its resources
     * but leaves the reference in place.
     */
    SpenInDirectViewInterface mSpenInDirectView = null;
    private boolean mIsHoverPointer = false;
    /**
     * Last position seen by the outside-touch rejection path. sendRejectionEvent() uses it as the
     * far end of the crossing segment when the event history holds no point on the other side of
     * the edge.
     */
    private float mPrevTouchX;
    private float mPrevTouchY;
    /**
     * True while the current gesture is outside the drawing rect and its events are being withheld
     * from the backend. It is set on a DOWN outside the rect or on leaving the rect, and cleared
     * on a DOWN inside or on re-entering with a MOVE.
     */
    private boolean mIsRejectedEvent;
    /**
     * Enables clipping of strokes at the view's drawing rect. Defaults to false, so every event
     * goes straight to the backend until setRejectionOutsideTouch(true) is called.
     */
    private boolean mIsRejectionOutsideTouch;

    public interface AutoRecognitionListener {
        public void onRecognized(int objectCount);
    }

    public SpenDirectView(Context context) {
        super(context);
        construct(context);
    }

    public SpenDirectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenDirectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct(context);
    }

    /**
     * Called by every constructor. The backend from SpenHwuiInDirectView is used when its
     * isSupported() reports true; otherwise SpenInDirectView is the fallback. Both are handed this
     * view as their host.
     */
    private void construct(Context context) {
        Log.d(TAG, "construct");
        if (SpenHwuiInDirectView.isSupported()) {
            mSpenInDirectView = new SpenHwuiInDirectView(context, this);
        } else {
            mSpenInDirectView = new SpenInDirectView(context, this);
        }
    }

    /**
     * Releases all resources held by the SpenDirectView object. To release the SDK instance, you should invoke this method
     * after you have used the SpenDirectView object.
     */
    public void close() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.close();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, " onAttachedToWindow()");
        super.onAttachedToWindow();
        if (mSpenInDirectView != null) {
            mSpenInDirectView.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, " onDetachedFromWindow()");
        super.onDetachedFromWindow();
        if (mSpenInDirectView != null) {
            mSpenInDirectView.onDetachedFromWindow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The super call sits inside the null check, so with no backend even the base View layout
        // hook is skipped.
        if (mSpenInDirectView != null) {
            mSpenInDirectView.onLayout(changed, l, t, r, b);
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backend draws first and the base View draws after it; with no backend neither runs.
        if (mSpenInDirectView != null) {
            mSpenInDirectView.doDraw(canvas);
            super.onDraw(canvas);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.onWindowFocusChanged(hasFocus);
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false with no backend, so the event is not consumed. Otherwise the default is
        // true, and only the explicit rejection branches below turn it to false.
        boolean ret = false;

        if (mSpenInDirectView == null) {
            ret = false;
        } else {
            Log.d(TAG, "onTouchEvent Action:" + event.getAction() + " ToolType:" + event.getToolType(0) + " History:" + event.getHistorySize());
            boolean isEraser = false;
            // Masking strips the pointer index, so a secondary-pointer DOWN compares equal to
            // ACTION_POINTER_DOWN below.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            ret = true;

            // pen eraser actions
            if (action >= 211 && action <= 213) {
                isEraser = true;
            }
            // Only the first code of the eraser range triggers the usage log. The following codes
            // are only flagged as eraser input.
            if (action == 211) {
                Context context = getContext();
                SPenLogInjector.insertLog(context, "P001", context.getPackageName());
            }
            // A second finger that lands more than GESTURE_REJECTION_TIMEOUT (200 ms) after the
            // gesture began is not consumed and not forwarded. For example, down at t=1000 and a
            // pointer down at t=1250 gives 250 > 200, so it is rejected. Quick multi-finger
            // touches still pass through.
            if (action == MotionEvent.ACTION_POINTER_DOWN
                    && event.getEventTime() - event.getDownTime() > GESTURE_REJECTION_TIMEOUT) {
                Log.d(TAG, "onTouchEvent reject pointer down event");
                ret = false;
            } else if (!mIsRejectionOutsideTouch || mSpenInDirectView.getToolTypeAction(event.getToolType(0)) != 2
                    || isEraser) {
                ret = mSpenInDirectView.onTouchEvent(event);
            } else {
                Rect drawingRect = new Rect();
                getDrawingRect(drawingRect);
                RectF drawingRectF = new RectF(drawingRect);
                // An empty or unlaid-out view cannot clip. The event is not forwarded, ret stays
                // true, and only the position is stored for later segment math.
                if (drawingRectF.width() <= 0 || drawingRectF.height() <= 0) {
                    mPrevTouchX = event.getX();
                    mPrevTouchY = event.getY();
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    if (drawingRectF.contains(x, y)) {
                        // A DOWN inside always starts a fresh, accepted gesture, clearing any
                        // rejection left over from the previous one.
                        if (action == MotionEvent.ACTION_DOWN) {
                            mIsRejectedEvent = false;
                            ret = mSpenInDirectView.onTouchEvent(event);
                        } else if (mIsRejectedEvent) {
                            // is rejected
                            if (action == MotionEvent.ACTION_MOVE) {
                                Log.i(TAG, "onTouchEvent() resume event");
                                mIsRejectedEvent = false;
                                ret = sendRejectionEvent(event, MotionEvent.ACTION_DOWN);
                            } else {
                                // Non-MOVE events inside a rejected gesture, such as the UP, are
                                // not consumed and the backend never sees them. The gesture stays
                                // closed from its point of view.
                                ret = false;
                            }
                        } else {
                            ret = mSpenInDirectView.onTouchEvent(event);
                        }
                    } else {
                        // touch point is outside the drawing area
                        if (action == MotionEvent.ACTION_DOWN) {
                            mIsRejectedEvent = true;
                        } else if (!mIsRejectedEvent) {
                            Log.i(TAG, "onTouchEvent() reject event");
                            mIsRejectedEvent = true;
                            ret = sendRejectionEvent(event, MotionEvent.ACTION_UP);
                        }
                    }
                    // Updated for every event in the clipping path, accepted or not, so the next
                    // crossing computation always has the immediately preceding position.
                    mPrevTouchX = event.getX();
                    mPrevTouchY = event.getY();
                }
            }
        }

        return ret;
    }

    /**
     * Builds a synthetic event of type eventAction at the point where the stroke crosses the
     * drawing rect's edge. Historical samples are replayed as MOVEs so the backend sees a
     * continuous stroke that stops or starts at the border. Only pointer 0 is used, and every
     * generated event carries the source event's time. Returns the backend's result for the last
     * event sent. Returns false if nothing but the DOWN was sent, because the DOWN's result is
     * ignored.
     */
    private boolean sendRejectionEvent(MotionEvent event, int eventAction) {
        boolean ret = false;
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        RectF drawingRectF = new RectF(drawingRect);

        // final ends up as the earliest sample, walking back from the current one, that is still
        // on the same side of the edge as the current point. visible is the nearest sample on the
        // other side. The crossing lies between these two.
        float finalX = event.getX();
        float finalY = event.getY();
        float visibleX = mPrevTouchX;
        float visibleY = mPrevTouchY;
        float visibleCoord;

        boolean isFinalInside = drawingRectF.contains(finalX, finalY);
        int lastIndex = -1;
        // The walk starts at historySize - 2, so the newest historical sample is never examined.
        // If no sample differs in side, visible stays at mPrevTouch and lastIndex stays -1.
        for (int i = event.getHistorySize() - 2; i >= 0; i--) {
            float x = event.getHistoricalX(i);
            float y = event.getHistoricalY(i);
            if (drawingRectF.contains(x, y) != isFinalInside) {
                visibleX = x;
                visibleY = y;
                lastIndex = i;
                break;
            }
            finalX = x;
            finalY = y;
        }

        // point where the stroke crosses the edge of the drawing area
        float newX = finalX;
        float newY = finalY;
        // Vertical segment. The slope would divide by zero, so only the top and bottom edges are
        // tested, keeping x fixed.
        if (visibleX - finalX == 0) {
            if (drawingRect.top >= finalY && drawingRect.top <= visibleY
                    || drawingRect.top <= finalY && drawingRect.top >= visibleY) {
                newY = drawingRect.top;
                newX = finalX;
            }
            if (drawingRect.bottom >= finalY && drawingRect.bottom <= visibleY
                    || drawingRect.bottom <= finalY && drawingRect.bottom >= visibleY) {
                // One is subtracted because RectF.contains excludes the right and bottom edges, so
                // the synthetic point still tests as inside. This rule also holds for the right -
                // 1 assignments below.
                newY = drawingRect.bottom - 1;
                newX = finalX;
            }
        } else if (visibleY - finalY == 0) {
            if (drawingRect.left >= finalX && drawingRect.left <= visibleX
                    || drawingRect.left <= finalX && drawingRect.left >= visibleX) {
                newY = finalY;
                newX = drawingRect.left;
            }
            if (drawingRect.right >= finalX && drawingRect.right <= visibleX
                    || drawingRect.right <= finalX && drawingRect.right >= visibleX) {
                newY = finalY;
                newX = drawingRect.right - 1;
            }
        } else {
            // y = ax + b
            float a = (visibleY - finalY) / (visibleX - finalX);
            float b2 = finalY - a * finalX;

            visibleCoord = a * drawingRect.left + b2;
            if (visibleCoord >= finalY && visibleCoord <= visibleY
                    || visibleCoord <= finalY && visibleCoord >= visibleY) {
                newX = drawingRect.left;
                newY = visibleCoord;
            }

            visibleCoord = a * drawingRect.right + b2;
            if (visibleCoord >= finalY && visibleCoord <= visibleY
                    || visibleCoord <= finalY && visibleCoord >= visibleY) {
                newX = drawingRect.right - 1;
                newY = visibleCoord;
            }

            // Dividing by a is safe here because a horizontal segment (a == 0) was handled by the
            // branch above.
            visibleCoord = (drawingRect.top - b2) / a;
            if (visibleCoord >= finalX && visibleCoord <= visibleX
                    || visibleCoord <= finalX && visibleCoord >= visibleX) {
                newX = visibleCoord;
                newY = drawingRect.top;
            }

            visibleCoord = (drawingRect.bottom - b2) / a;
            if (visibleCoord >= finalX && visibleCoord <= visibleX
                    || visibleCoord <= finalX && visibleCoord >= visibleX) {
                newX = visibleCoord;
                newY = drawingRect.bottom - 1;
            }
        }

        // Properties and coordinates are copied from pointer 0, so pressure, tool type and the
        // like match the real event. Only x and y are replaced.
        MotionEvent.PointerProperties[] pointerProperty = {new MotionEvent.PointerProperties()};
        event.getPointerProperties(0, pointerProperty[0]);
        MotionEvent.PointerCoords[] pointerCoord = {new MotionEvent.PointerCoords()};
        event.getPointerCoords(0, pointerCoord[0]);
        pointerCoord[0].x = newX;
        pointerCoord[0].y = newY;

        // Down time equals event time on the synthetic event, so it looks to the backend like an
        // instantaneous event at the moment of the source event.
        MotionEvent actionEvent = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), eventAction, 1, pointerProperty, pointerCoord,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(), event.getFlags());

        // Exit: historical samples 0 to lastIndex are replayed as MOVEs before the UP,
        // delivering the in-rect part of the path. With lastIndex -1 no MOVE is sent. The UP's
        // result is the one returned.
        if (eventAction == MotionEvent.ACTION_UP) {
            for (int i = 0; i <= lastIndex; i++) {
                MotionEvent.PointerProperties[] prop = {new MotionEvent.PointerProperties()};
                event.getPointerProperties(0, prop[0]);
                MotionEvent.PointerCoords[] coord = {new MotionEvent.PointerCoords()};
                event.getHistoricalPointerCoords(0, i, coord[0]);
                MotionEvent ev = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_MOVE, 1, prop, coord,
                        event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                        event.getEdgeFlags(), event.getSource(), event.getFlags());
                mSpenInDirectView.onTouchEvent(ev);
                // Each obtained event is recycled right after dispatch. The backend must not keep
                // a reference to it.
                ev.recycle();
            }
            Log.i(TAG, "generateRejectionPoint up " + actionEvent.getX() + ", " + actionEvent.getY());
            ret = mSpenInDirectView.onTouchEvent(actionEvent);
            actionEvent.recycle();
        } else {
            Log.i(TAG, "generateRejectionPoint down " + actionEvent.getX() + ", " + actionEvent.getY());
            mSpenInDirectView.onTouchEvent(actionEvent);
            actionEvent.recycle();
            for (int i = lastIndex + 1; i < event.getHistorySize(); i++) {
                MotionEvent.PointerProperties[] prop = {new MotionEvent.PointerProperties()};
                MotionEvent.PointerCoords[] coord = new MotionEvent.PointerCoords[1];
                event.getPointerProperties(0, prop[0]);
                coord[0] = new MotionEvent.PointerCoords();
                event.getHistoricalPointerCoords(0, i, coord[0]);
                MotionEvent ev = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), MotionEvent.ACTION_MOVE, 1, prop, coord,
                        event.getMetaState(), event.getButtonState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                        event.getEdgeFlags(), event.getSource(), event.getFlags());
                ret = mSpenInDirectView.onTouchEvent(ev);
                ev.recycle();
            }
        }

        return ret;
    }

    /**
     * Logs an error when (x, y) falls outside rectF; nothing else happens.
     */
    private void check(RectF rectF, float x, float y) {
        if (!rectF.contains(x, y)) {
            Log.e(TAG, "check " + x + "," + y);
        }
    }

    /**
     * Requests to stop handling input touch events.
     * If this method is called while the touch events are
     * being handled, the view stops handling input touch events.
     *
     * @param isCancelAll Sets whether to cancel the stroke currently being drawn.
     */
    public void stopTouch(boolean isCancelAll) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.stopTouch(isCancelAll);
        }
    }

    /**
     * Sets whether to use the auto-recognition feature.
     *
     * @param isAutoRecognition Sets whether to use the auto-recognition feature.
     */
    public void setAutoRecognition(boolean isAutoRecognition) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setAutoRecognition(isAutoRecognition);
        }
    }

    /**
     * Forces the auto-recognition process to be performed for the current page.
     */
    public void doAutoRecognition() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.doAutoRecognition();
        }
    }

    /**
     * Sets the {@link AutoRecognitionListener} listener to be called
     * when the auto-recognition process has completed.
     *
     * @param listener A listener for when the auto-recognition process has completed.
     */
    public void setAutoReconitionListener(AutoRecognitionListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setAutoReconitionListener(listener);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Hover mirrors touch: it is not consumed without a backend, and otherwise the backend's
        // answer is returned.
        boolean ret = true;

        if (mSpenInDirectView == null) {
            ret = false;
        } else {
            ret = mSpenInDirectView.onHoverEvent(event);
        }
        return ret;
    }

    /**
     * Sets text settings information.
     *
     * @param textSettingInfo A SpenSettingTextInfo instance that contains
     *                        text settings information.
     */
    @Override
    public void setTextSettingInfo(SpenSettingTextInfo textSettingInfo) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setTextSettingInfo(textSettingInfo);
        }
    }

    /**
     * Gets the text settings information.
     * To set text settings information,
     * call the {@link #setTextSettingInfo}
     * method.
     *
     * @return The text settings information.
     */
    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getTextSettingInfo();
    }

    /**
     * Sets pen settings information.
     *
     * @param penSettingInfo A SpenSettingPenInfo instance that contains pen settings information.
     */
    @Override
    public void setPenSettingInfo(SpenSettingPenInfo penSettingInfo) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPenSettingInfo(penSettingInfo);
        }
    }

    /**
     * Gets the pen settings information.
     * To set pen settings information,
     * call the {@link #setPenSettingInfo}
     * method.
     *
     * @return The pen settings information.
     */
    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getPenSettingInfo();
    }

    /**
     * Sets eraser settings information.
     *
     * @param eraserSettingInfo A SpenSettingEraserInfo instance that contains eraser settings information.
     */
    @Override
    public void setEraserSettingInfo(SpenSettingEraserInfo eraserSettingInfo) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setEraserSettingInfo(eraserSettingInfo);
        }
    }

    /**
     * Gets eraser settings information.
     * To set eraser settings information,
     * call the {@link #setEraserSettingInfo}
     * method.
     *
     * @return The eraser settings information.
     */
    @Override
    public SpenSettingEraserInfo getEraserSettingInfo() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getEraserSettingInfo();
    }

    /**
     * Sets remover settings information.
     *
     * @param removerSettingInfo A SpenSettingRemoverInfo instance that contains remover settings information.
     */
    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo removerSettingInfo) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setRemoverSettingInfo(removerSettingInfo);
        }
    }

    /**
     * Gets the remover settings information.
     * To set the remover settings information,
     * call the {@link #setRemoverSettingInfo}
     * method.
     *
     * @return The remover settings information.
     */
    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getRemoverSettingInfo();
    }

    /**
     * Sets actions to the S Pen and additional input tools, such as fingers and mouse pointers.
     *
     * @param toolType   The tool type.
     * @param toolAction The action for the tool.
     */
    @Override
    public void setToolTypeAction(int toolType, int toolAction) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setToolTypeAction(toolType, toolAction);
        }
    }

    /**
     * Gets actions for the S Pen and additional input tools, such as fingers and mouse pointers.
     * To set the actions for the input tools, call the {@link #setToolTypeAction} method.
     *
     * @param toolType The tool type of the touch event.
     * @return The action for the tool type.
     */
    @Override
    public int getToolTypeAction(int toolType) {
        // Returns 0 without a backend. onTouchEvent calls the backend directly instead of this
        // method.
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getToolTypeAction(toolType);
    }

    /**
     * Gets the width of the canvas.
     *
     * @return The width of the canvas.
     */
    @Override
    public int getCanvasWidth() {
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getCanvasWidth();
    }

    /**
     * Gets the height of the canvas.
     *
     * @return The height of the canvas.
     */
    @Override
    public int getCanvasHeight() {
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getCanvasHeight();
    }

    /**
     * Sets the {@link SpenBackgroundColorChangeListener} listener to be called
     * when the background color is changed.
     *
     * @param obj      Any object
     * @param listener A listener for when the background color is changed.
     */
    @Override
    public void setBackgroundColorChangeListener(Object obj, SpenSettingViewPenInterface.SpenBackgroundColorChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setBackgroundColorChangeListener(obj, listener);
        }
    }

    /**
     * Sets the zoom ratio and the base point of the zoom in the current view.
     *
     * @param zoomX Horizontal base point of the zoom.
     * @param zoomY Vertical base point of the zoom.
     * @param zoomRatio Zoom ratio.
     */
    public void setZoom(float zoomX, float zoomY, float zoomRatio) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setZoom(zoomX, zoomY, zoomRatio);
        }
    }

    /**
     * Gets the zoom ratio of the current view.
     *
     * @return The current zoom ratio.
     */
    public float getZoomRatio() {
        // 0 is returned without a backend, which is not a usable zoom ratio. Callers should not
        // divide by it.
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getZoomRatio();
    }

    /**
     * Sets the maximum zoom ratio allowed.
     *
     * @param maxZoomRatio Maximum zoom ratio.
     * @return True if the zoom ratio is set successfully, false if not.
     */
    public boolean setMaxZoomRatio(float maxZoomRatio) {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.setMaxZoomRatio(maxZoomRatio);
    }

    /**
     * Gets the maximum zoom ratio.
     *
     * @return The maximum zoom ratio.
     */
    public float getMaxZoomRatio() {
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getMaxZoomRatio();
    }

    /**
     * Sets the minimum zoom ratio allowed.
     *
     * @param minZoomRatio Minimum zoom ratio.
     * @return True if the zoom ratio is set successfully, false if not.
     */
    public boolean setMinZoomRatio(float minZoomRatio) {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.setMinZoomRatio(minZoomRatio);
    }

    /**
     * Gets the minimum zoom ratio.
     *
     * @return The minimum zoom ratio.
     */
    public float getMinZoomRatio() {
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getMinZoomRatio();
    }

    /**
     * Sets the horizontal and vertical pan of the current view.
     *
     * @param pan Vertical and horizontal offsets.
     */
    public void setPan(PointF pan) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPan(pan);
        }
    }

    /**
     * Gets the current pan.
     *
     * @return The current pan.
     */
    public PointF getPan() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getPan();
    }

    /**
     * Sets the background color to be used for the out-of-focus area of the current view.
     *
     * @param blankColor Background color
     */
    public void setBlankColor(int blankColor) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setBlankColor(blankColor);
        }
    }

    /**
     * Gets the background color of the out-of-focus area of the current view.
     * To set the background color, call the {@link #setBlankColor} method.
     *
     * @return The background color of the out-of-focus area.
     */
    public int getBlankColor() {
        return (mSpenInDirectView == null) ? 0 : mSpenInDirectView.getBlankColor();
    }

    /**
     * Sets the SpenPageDoc instance pageDoc to the current instance.
     *
     * @param pageDoc   The SpenPageDoc instance.
     * @param updateDoc Sets whether to update the view when this method is called.
     * @return True if the data is set, false if not.
     */
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, boolean updateDoc) {
        // The page-doc methods and update() are synchronized on this view, so they cannot
        // interleave with each other across threads. The other setters are not synchronized.
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.setPageDoc(pageDoc, updateDoc);
    }

    /**
     * Sets the SpenPageDoc instance pageDoc to the current instance.
     *
     * @param pageDoc The SpenPageDoc instance containing the new S Pen data.
     * @param effect The direction of the page transition effect.
     * @param effectType The effect type applied during page changes.
     * @param centerY The vertical center of the transition effect.
     * @return True if the data has been set, false if not.
     */
    public synchronized boolean setPageDoc(SpenPageDoc pageDoc, int effect, int effectType, float centerY) {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.setPageDoc(pageDoc, effect, effectType, centerY);
    }

    /**
     * Gets the SpenPageDoc instance of the current view.
     * To set the SpenPageDoc instance, call the {@link #setPageDoc}
     * method.
     *
     * @return The SpenPageDoc instance.
     */
    public synchronized SpenPageDoc getPageDoc() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getPageDoc();
    }

    /**
     * Refreshes the view with the current S Pen data.
     */
    public synchronized void update() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.update();
        }
    }

    /**
     * Restores the S Pen history when the content is modified through the Undo method.
     *
     * @param objectList The list of the modified items.
     */
    public void updateUndo(SpenPageDoc.HistoryUpdateInfo [] objectList) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.updateUndo(objectList);
        }
    }

    /**
     * Restores the S Pen history when the content is modified through the Redo method.
     *
     * @param objectList The list of the modified items.
     */
    public void updateRedo(SpenPageDoc.HistoryUpdateInfo [] objectList) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.updateRedo(objectList);
        }
    }

    /**
     * Sets a listener for events that have occurred before the
     * onTouchEvent() method is executed when handling a view by touch.
     *
     * @param listener A listener for events that occur before the onTouchEvent() method is executed.
     */
    public void setPreTouchListener(SpenTouchListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPreTouchListener(listener);
        }
    }

    /**
     * Sets a listener for touch events on the canvas area.
     *
     * @param listener A listener for events that occur when handling the screen by touch.
     */
    public void setTouchListener(SpenTouchListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setTouchListener(listener);
        }
    }

    /**
     * Sets a listener for flick events on the canvas area.
     *
     * @param listener A listener for events that occur when a flick gesture is on the screen.
     */
    public void setFlickListener(SpenFlickListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setFlickListener(listener);
        }
    }

    /**
     * Sets a listener for hover events on the canvas area.
     *
     * @param listener A listener for events that occur when a hover gesture is on the screen.
     */
    public void setHoverListener(SpenHoverListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHoverListener(listener);
        }
    }

    /**
     * Sets a listener for long hold gestures on the canvas area.
     *
     * @param listener A listener for events that occur when a long hold gesture is on the screen.
     */
    public void setLongPressListener(SpenLongPressListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setLongPressListener(listener);
        }
    }

    /**
     * Sets a listener for color picker events.
     *
     * @param listener A listener for color picker events.
     */
    public void setColorPickerListener(SpenColorPickerListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setColorPickerListener(listener);
        }
    }

    /**
     * Sets a listener for zoom events.
     *
     * @param listener A listener for events that occur when the view is zoomed in and out.
     */
    public void setZoomListener(SpenZoomListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setZoomListener(listener);
        }
    }

    /**
     * Sets a listener for page effects.
     *
     * @param listener A listener for events that occur when a image or animation is displayed between page changing.
     */
    public void setPageEffectListener(SpenPageEffectListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPageEffectListener(listener);
        }
    }

    /**
     * Sets a listener for pen change events.
     *
     * @param listener A listener for events that occur when the type and settings of the S Pen are changed.
     */
    public void setPenChangeListener(SpenPenChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPenChangeListener(listener);
        }
    }

    /**
     * Sets a listener for eraser settings change events.
     *
     * @param listener A listener for events that occur when the eraser settings are changed.
     */
    public void setEraserChangeListener(SpenEraserChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setEraserChangeListener(listener);
        }
    }

    /**
     * Sets a listener for the remover settings change events.
     *
     * @param listener A listener for events that occur when the remover settings are changed.
     */
    public void setRemoverChangeListener(SpenRemoverChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setRemoverChangeListener(listener);
        }
    }

    /**
     * Sets a listener for the text settings change events.
     *
     * @param listener A listener for events that occur when the text settings are changed.
     */
    public void setTextChangeListener(SpenTextChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setTextChangeListener(listener);
        }
    }

    /**
     * Sets a listener for the text scrolling change events.
     *
     * @param listener A listener for the text scrolling event on the TextBox object.
     */
    public void setTextScrollListener(SpenTextScrollListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setTextScrollListener(listener);
        }
    }

    /**
     * Sets a listener for the geometric shape settings change events.
     *
     * @param listener A listener for events that occur when the geometric shape settings are changed.
     */
    public void setShapeChangeListener(SpenShapeChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setShapeChangeListener(listener);
        }
    }

    /**
     * Sets a listener for change events of views specified by SpenControlBase.
     *
     * @param listener A listener for events that occur when the SpenControlBase instances are changed.
     */
    public void setControlListener(SpenControlListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setControlListener(listener);
        }
    }

    /**
     * Captures the current canvas area.
     *
     * @param includeBlank True if the blank area is to be included, false if not.
     * @return The bitmap that contains the captured image of the current view.
     */
    public Bitmap captureCurrentView(boolean includeBlank) {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.captureCurrentView(includeBlank);
    }

    /**
     * Gets the capture image of the current page.
     *
     * @param scaleFactor The image scale ratio.
     * @return The bitmap image that contains the image of the current page.
     */
    public Bitmap capturePage(float scaleFactor) {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.capturePage(scaleFactor);
    }

    /**
     * Gets the capture image of the current page.
     *
     * @param scaleFactor     The image scale ratio.
     * @param backgroundColor The background color.
     * @return The bitmap image that contains the image of the current page.
     */
    public Bitmap capturePage(float scaleFactor, int backgroundColor) {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.capturePage(scaleFactor, backgroundColor);
    }

    /**
     * Sets the zoom feature to be available.
     *
     * @param zoomable True to enable the zoom feature, false to disable.
     */
    public void setZoomable(boolean zoomable) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setZoomable(zoomable);
        }
    }

    /**
     * Gets the zoom feature status.
     *
     * @return True if the zoom feature is enabled, false if not.
     */
    public boolean isZoomable() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isZoomable();
    }

    /**
     * Sets the thumbnail feature to be available.
     *
     * @param show True if the thumbnail feature is enabled, false if not.
     */
    public void showThumbnail(boolean show) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.showThumbnail(show);
        }
    }

    /**
     * Sets whether to show the tool tip.
     *
     * @param isSet True to enable the tooltip, false to disable.
     */
    public void setToolTipEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setToolTipEnabled(isSet);
        }
    }

    /**
     * Gets the tool tip status.
     *
     * @return True if the tool tip is enabled, false if not.
     */
    public boolean isToolTipEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isToolTipEnabled();
    }

    /**
     * Selects a mode for double-tapping the screen.
     *
     * @param isSet True to enable the double-tap feature, false to disable.
     */
    public void setDoubleTapEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setDoubleTapEnabled(isSet);
        }
    }

    /**
     * Gets the mode for double-tapping the screen.
     *
     * @return True if the screen can be double-tapped, false if not.
     */
    public boolean isDoubleTapEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isDoubleTapEnabled();
    }

    /**
     * Sets a view to the SpenControl instance. Users can add a custom view.
     *
     * @param control The SpenControl instance.
     */
    public void setControl(SpenControlBase control) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setControl(control);
        }
    }

    /**
     * Gets the SpenControlBase instance of the view.
     *
     * @return The SpenControlBase instance.
     */
    public SpenControlBase getControl() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getControl();
    }

    /**
     * Closes the current control.
     */
    @Override
    public void closeControl() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.closeControl();
        }
    }

    /**
     * Sets the on-screen scroll bar feature to be on.
     *
     * @param isSet Enables the on-screen scroll bar feature.
     */
    public void setScrollBarEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setScrollBarEnabled(isSet);
        }
    }

    /**
     * Gets the on-screen scroll bar feature status.
     *
     * @return True if the on-screen scroll bar feature is enabled, false if not.
     */
    public boolean isScrollBarEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isScrollBarEnabled();
    }

    /**
     * Sets the horizontal on-screen scroll bar feature to be on.
     *
     * @param isSet Enables the horizontal on-screen scroll bar feature.
     */
    @Override
    public void setHorizontalScrollBarEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHorizontalScrollBarEnabled(isSet);
        }
    }

    /**
     * Gets the horizontal on-screen scroll bar feature status.
     *
     * @return True if the scroll bar feature can be on, false if not.
     */
    @Override
    public boolean isHorizontalScrollBarEnabled() {
        // isScrollBarEnabled() is false when the backend is null, so the backend call after it is
        // only reached when non-null. Both axes report false while the master switch is off.
        return (isScrollBarEnabled() ? mSpenInDirectView.isHorizontalScrollBarEnabled() : false);
    }

    /**
     * Sets the vertical on-screen scroll bar feature to be on.
     *
     * @param isSet Enables the vertical on-screen scroll bar feature.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setVerticalScrollBarEnabled(isSet);
        }
    }

    /**
     * Gets the vertical on-screen scroll bar feature status.
     *
     * @return True if the scroll bar feature can be on, false if not.
     */
    @Override
    public boolean isVerticalScrollBarEnabled() {
        return (isScrollBarEnabled() ? mSpenInDirectView.isVerticalScrollBarEnabled() : false);
    }

    /**
     * Gets the object selection status for editing the text box.
     *
     * @return True if the object is active for editing, false if not.
     */
    public boolean isEditableTextBox() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isEditableTextBox();
    }

    /**
     * Closes StrokeFrame that has been displayed by the takeStrokeFrame(Activity, ViewGroup, List, SpenStrokeFrameListener) method.
     */
    public void cancelStrokeFrame() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.cancelStrokeFrame();
        }
    }

    /**
     * Changes the type of the StrokeFrame that is being handled.
     *
     * @param container The item that contains the type and properties of the new StrokeFrame.
     */
    public void changeStrokeFrame(SpenObjectContainer container) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.changeStrokeFrame(container);
        }
    }

    /**
     * Creates a StrokeFrame from the list of selected strokes.
     *
     * @param activity                   The currently displayed Activity instance.
     * @param parentView                 The base or parent View instance of the StrokeFrame.
     * @param strokeList                 The list of selected strokes.
     * @param strokeFrameListener        The listener to call when the StrokeFrame is created.
     */
    public void takeStrokeFrame(Activity activity, ViewGroup parentView, List<SpenObjectStroke> strokeList, SpenStrokeFrameListener strokeFrameListener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.takeStrokeFrame(activity, parentView, strokeList, strokeFrameListener);
        }
    }

    /**
     * Restores the StrokeFrame that has the specified setting and position.
     *
     * @param activity The currently displayed Activity instance.
     * @param parentView The base or parent View instance of the StrokeFrame.
     * @param container The object that contains the StrokeFrame.
     * @param strokeFrameListener The listener to call when the StrokeFrame is created.
     */
    public void retakeStrokeFrame(Activity activity, ViewGroup parentView, SpenObjectContainer container, SpenStrokeFrameListener strokeFrameListener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.retakeStrokeFrame(activity, parentView, container, strokeFrameListener);
        }
    }

    /**
     * Gets the position of the StrokeFrame rectangle's upper-left corner.
     *
     * @return The position of the StrokeFrame rectangle's upper-left corner.
     */
    public PointF getFrameStartPosition() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getFrameStartPosition();
    }

    /**
     * Sets the smart scaling feature to be on.
     *
     * @param enable                 Sets whether to use the smart scaling feature.
     * @param area                   The region for smart scaling.
     * @param effectFrame            The effect frame setting for smart scaling.
     * @param zoomOutResponseTime    The waiting time until the screen is zoomed out.
     * @param fromScale              The original zoom ratio during smart scaling.
     * @param toScale                The destination zoom ratio during smart scaling.
     */
    public void setSmartScaleEnabled(boolean enable, Rect area, int effectFrame, int zoomOutResponseTime, float fromScale, float toScale) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setSmartScaleEnabled(enable, area, effectFrame, zoomOutResponseTime, fromScale, toScale);
        }
    }

    /**
     * Gets whether the smart scaling feature is available or not.
     *
     * @return True if the feature is enabled, false if not.
     */
    public boolean isSmartScaleEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isSmartScaleEnabled();
    }

    /**
     * Sets the horizontal smart scrolling feature to be on.
     *
     * @param enable         Sets whether to use the smart scrolling feature.
     * @param areaFront      The left scroll region.
     * @param areaEnd        The right scroll region.
     * @param startDelay     The response time before scrolling starts.
     * @param scrollVelocity The scrolling velocity during smart scrolling.
     */
    public void setHorizontalSmartScrollEnabled(boolean enable, Rect areaFront, Rect areaEnd, int startDelay, int scrollVelocity) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHorizontalSmartScrollEnabled(enable, areaFront, areaEnd, startDelay, scrollVelocity);
        }
    }

    /**
     * Gets whether the horizontal smart scrolling feature is available or not.
     *
     * @return True if the horizontal smart scrolling feature is enabled, false if not.
     */
    public boolean isHorizontalSmartScrollEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isHorizontalSmartScrollEnabled();
    }

    /**
     * Sets the vertical smart scrolling feature to be on.
     *
     * @param enable         Sets whether to use the vertical smart scrolling feature.
     * @param areaFront      The top scroll region.
     * @param areaEnd        The bottom scroll region.
     * @param startDelay     The response time before scrolling starts.
     * @param scrollVelocity The scrolling velocity during the vertical smart scrolling.
     */
    public void setVerticalSmartScrollEnabled(boolean enable, Rect areaFront, Rect areaEnd, int startDelay, int scrollVelocity) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setVerticalSmartScrollEnabled(enable, areaFront, areaEnd, startDelay, scrollVelocity);
        }
    }

    /**
     * Gets whether the vertical smart scrolling feature is available or not.
     *
     * @return True if the vertical smart scrolling feature is enabled, false if not.
     */
    public boolean isVerticalSmartScrollEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isVerticalSmartScrollEnabled();
    }

    /**
     * Sets selection setting information.
     *
     * @param selectionSettingInfo A SpenSettingSelectionInfo instance containing the selection settings.
     */
    @Override
    public void setSelectionSettingInfo(SpenSettingSelectionInfo selectionSettingInfo) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setSelectionSettingInfo(selectionSettingInfo);
        }
    }

    /**
     * Gets selection setting information.
     * To set selection setting information, use {@link #setSelectionSettingInfo(SpenSettingSelectionInfo)}.
     *
     * @return The selection setting information.
     */
    @Override
    public SpenSettingSelectionInfo getSelectionSettingInfo() {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.getSelectionSettingInfo();
    }

    /**
     * Sets a listener for selection events.
     *
     * @param listener A listener that handles the selection event.
     */
    public void setSelectionChangeListener(SpenSelectionChangeListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setSelectionChangeListener(listener);
        }
    }

    /**
     * Sets a listener for items with hyperlinks.
     *
     * @param listener A listener that handles the hyperlink event.
     */
    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHyperTextListener(listener);
        }
    }

    /**
     * Sets whether to use a view for the hyperlinks feature.
     *
     * @param isSet Sets whether to use a view for hyperlinks.
     */
    public void setHyperTextViewEnabled(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setHyperTextViewEnabled(isSet);
        }
    }

    /**
     * Gets whether the view is enabled for hyperlinks.
     *
     * @return True if the view for hyperlinks is enabled.
     */
    public boolean isHyperTextViewEnabled() {
        return (mSpenInDirectView == null) ? false : mSpenInDirectView.isHyperTextViewEnabled();
    }

    /**
     * Sets a listener for events that occur when the S Pen is detached.
     *
     * @param listener A listener for the pen attachment events.
     */
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setPenDetachmentListener(listener);
        }
    }

    /**
     * Sets a listener for the zoom animation effects.
     *
     * @param listener A listener for the zoom animation events.
     */
    public void setZoomAnimationListener(SpenZoomAnimationListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setZoomAnimationListener(listener);
        }
    }

    /**
     * Sets a listener for events that occur when a SpenPageDoc instance is added to the current view.
     *
     * @param listener A listener for the SetPageDoc events.
     */
    public void setSetPageDocListener(SpenSetPageDocListener listener) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setSetPageDocListener(listener);
        }
    }

    /**
     * Ends all ongoing animation effects.
     */
    public void stopAnimation() {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.stopAnimation();
        }
    }

    /**
     * Sets whether to underline the highlight pen.
     *
     * @param isSet True to underline the highlight pen, false if not.
     */
    public void setUnderline(boolean isSet) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setUnderline(isSet);
        }
    }

    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int backgroundColor) {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.drawObjectList(objectList, backgroundColor);
    }

    public Bitmap drawObjectList(ArrayList<SpenObjectBase> objectList, int width, int height, int backgroundColor) {
        return (mSpenInDirectView == null) ? null : mSpenInDirectView.drawObjectList(objectList, width, height, backgroundColor);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Like onLayout and onDraw, the base View only gets the color when a backend exists. The
        // backend is updated first.
        if (mSpenInDirectView != null) {
            mSpenInDirectView.setBackgroundColor(color);
            super.setBackgroundColor(color);
        }
    }

    /**
     * Read only in onTouchEvent. Toggling it in the middle of a gesture leaves mIsRejectedEvent as
     * it was until the next DOWN inside the rect.
     */
    public void setRejectionOutsideTouch(boolean isSet) {
        mIsRejectionOutsideTouch = isSet;
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.onConfigurationChanged(config);
        }
    }

    public void semSetPointerIcon(int toolType, PointerIcon icon) {
        if (mSpenInDirectView != null) {
            mSpenInDirectView.semSetPointerIcon(toolType, icon);
        }
    }
}
