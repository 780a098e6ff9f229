/*
 * Shows a drawing pad: a view that combines a region of a list of canvas-layer bitmaps with a live
 * stroke layer, and passes touch input to a pen made by the pen manager. updateFrameBuffer maps a
 * screen rectangle through the pan, zoom and screen-start values and copies that region into
 * mPadLayer. The pen draws into mFloatingLayer. onDraw scales both layers into the view and adds
 * the eraser or remover circle. onTouchInput rescales each event from view pixels to pen units by
 * mBoxHeight / mHeight / mRatio, gives the scaled event to the pen and the unscaled one to the
 * ActionListener, cuts a stroke with a synthetic UP when the touch leaves the pad, and restarts it
 * with a synthetic DOWN when the touch comes back. PadMovingView draws the moving rectangle, the
 * pad border and a top band from the same shared fields.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A view with no XML constructor, so it can only be built in code with a context and a second
 * float argument.
 */
@SuppressLint("ViewConstructor")
class SpenNotePadDrawing extends View {
    /**
     * View-sized copy of the chosen region of the canvas layers, rebuilt by updateFrameBuffer;
     * getBitmap hands out this same object and setPadLayer swaps it without recycling the old one.
     */
    private Bitmap mPadLayer;
    /**
     * Bitmap the current pen draws into, in pen units rather than view pixels; onDraw scales it up
     * by mHeight / mBoxHeight * mRatio.
     */
    private Bitmap mFloatingLayer;
    /**
     * Owned by the caller: close drops the reference without recycling any of the bitmaps in it.
     */
    private ArrayList<Bitmap> mCanvasLayer;
    private Context mContext;
    /**
     * Border width in view pixels. It is not final: setStrokeWidth changes it, and onDraw's crop,
     * the circle offset and PadMovingView's rectangles all read it.
     */
    private float STROKE_PAD_BORDER_WIDTH = 4.0F;
    private Paint mPadPaint;
    private Paint mPadLinePaint;
    private final Paint mBackgroundPaint;
    private static final int PAD_LINE_COLOR = 0x5511182D;
    private static final int PAD_MOVING_RECT_COLOR = 0x4779CAF2;
    private static final int TRANSPARENCY_DEGREE = 0x55;
    /**
     * Pad bounds used for touch hit-testing and for the view-to-pen scale; createBitmap and
     * updatePadLayer both set them.
     */
    private int mWidth, mHeight;
    /**
     * Set only by createBitmap, so updatePadLayer leaves the border drawn by PadMovingView at its
     * first size.
     */
    private int mOrgWidth, mOrgHeight;
    PadMovingView mPadMovingView;
    /**
     * Read by PadMovingView.onDraw without a null check, so updateRect must have been called
     * before that view draws.
     */
    private RectF mAutoMovingRect;
    /**
     * Set by checkPen when a stroke ends with the matching pen; only the setters below clear them
     * again.
     */
    public boolean mIsBeatify = false;
    public boolean mIsMagic = false;
    public boolean mIsMarker = false;

    private Paint mSrcPaint;
    private Paint mAntiAliasPaint;
    /**
     * Height in pen units that mHeight view pixels stand for; every view-to-pen conversion
     * multiplies by mBoxHeight / mHeight / mRatio, so a zero mBoxHeight would make onDraw's rate
     * infinite.
     */
    private float mBoxHeight;

    private SpenPenManager mPenManager = null;
    private SpenPen mCurrentPen = null;
    /**
     * Starts empty, so the first setPenSettingInfo always creates a pen.
     */
    private String mPenName = "";
    private boolean mIsStrokeDrawing = false;
    private SpenSettingEraserInfo mEraserSettingInfo = null;
    private SpenSettingRemoverInfo mRemoverSettingInfo = null;
    private Paint mCirclePaint = null;
    /**
     * -100 is the "hidden" position; the eraser and remover handlers move it there on UP or
     * CANCEL.
     */
    private PointF mCirclePoint = new PointF(-100, -100);
    /**
     * onDraw draws a circle only for a radius above zero, so 0 or -100 hides it.
     */
    private float mCircleRadius = 0;
    private float mRemoverRadius = 0;

    /**
     * Snapshot of a region of a caller's bitmap, handed to the MagicPen as its reference.
     */
    private Bitmap mReferenceBitmap;
    private ActionListener mActionListener;
    /**
     * Set true once the current event has ended the stroke, so the CANCEL block at the end of
     * onTouchInput does not end it a second time.
     */
    private boolean mIsPenUp = false;
    private boolean mIsMultiTouch = false;
    /**
     * Set true when a stroke was closed because the touch left the pad; the next single-pointer
     * MOVE inside restarts the stroke through getFirst.
     */
    private boolean mIsOOV = false;
    private boolean isArabic = false;

    /**
     * Of these two, only mOffsetY is read: PadMovingView uses it for the height of the top band
     * and for the border's bottom edge.
     */
    private float mOffsetX = 0, mOffsetY = 0;
    /**
     * Screen position of the pad, subtracted before the zoom division in absoluteCoordinate.
     */
    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private float mDeltaX = 0, mDeltaY = 0;
    private float mRatio = 1;

    /**
     * Cleared when a stroke ends and set again by refresh; callers read it through isRefreshed().
     */
    private boolean isRefreshed = true;
    /**
     * Last event handled inside the pad and its point in view pixels. A null preEvent means no
     * stroke is under way, so the next MOVE inside starts one.
     */
    private MotionEvent preEvent = null;
    private PointF prePoint = null;

    /**
     * Scratch rectangles overwritten on every draw by this view's onDraw and by
     * PadMovingView.onDraw; nothing in them lasts between draws.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    public SpenNotePadDrawing(Context context, float PT) {
        super(context);

        this.mContext = context;

        mPadPaint = new Paint();

        mPadLinePaint = new Paint();
        mPadLinePaint.setColor(PAD_LINE_COLOR);
        mPadLinePaint.setStyle(Paint.Style.STROKE);
        mPadLinePaint.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
        mPadLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(PAD_LINE_COLOR);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setAlpha(TRANSPARENCY_DEGREE);

        mSrcPaint = new Paint();
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);
        mSrcPaint.setFilterBitmap(true);

        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        mAntiAliasPaint.setFilterBitmap(true);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.BLACK);

        // The default locale decides at start which edge of the moving rectangle PadMovingView
        // trims; setArabic can override it later.
        if (Locale.getDefault().getLanguage().equals("ar"))
            isArabic = true;
        else
            isArabic = false;

        // The inner view is only created here; the code that owns this pad must add it to a layout
        // before it can draw.
        mPadMovingView = new PadMovingView(mContext);
    }

    /**
     * Releases the pen, the pen manager and both layer bitmaps, and drops the listener and
     * context. The paints and mCirclePoint are made only in the constructor, so this instance
     * cannot draw or track the eraser again after this call.
     */
    public void close() {
        mCanvasLayer = null;
        mIsStrokeDrawing = false;
        if (mReferenceBitmap != null) {
            mReferenceBitmap.recycle();
            mReferenceBitmap = null;
        }
        if (mPenManager != null) {
            if (mCurrentPen != null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen = null;
            }
            mPenManager.close();
            mPenManager = null;
        }
        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.recycle();
            mFloatingLayer = null;
        }
        if (mPadLayer != null && !mPadLayer.isRecycled()) {
            mPadLayer.recycle();
            mPadLayer = null;
        }
        mAutoMovingRect = null;
        mPadPaint = null;
        mPadLinePaint = null;
        mSrcPaint = null;
        mAntiAliasPaint = null;
        mCirclePaint = null;
        mCirclePoint = null;
        mEraserSettingInfo = null;
        mRemoverSettingInfo = null;
        preEvent = null;
        mActionListener = null;
        mContext = null;
    }

    /**
     * Rebuilds both layers for a pad of width by height view pixels and resets the size fields and
     * circle radii. It must run before onDraw shows anything, because onDraw needs both layers.
     */
    public void createBitmap(int width, int height) {
        if (mFloatingLayer != null) {
            mFloatingLayer.recycle();
        }

        // For a zero or negative size no new bitmaps are made and the size fields keep their old
        // values.
        if (width > 0 && height > 0) {
            // When zoomed out, the floating layer is larger than the view so that it can hold the
            // whole region in pen units. Example: width 1000, height 600, mRatio 0.5 gives 2000 by
            // 1200, while the pad layer stays 1000 by 600.
            if (mRatio < 1) {
                mFloatingLayer = Bitmap.createBitmap((int) Math.ceil((float) width / mRatio),
                        (int) Math.ceil(((float) height / mRatio)), Bitmap.Config.ARGB_8888);
            } else {
                mFloatingLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            if (mPadLayer != null) {
                mPadLayer.recycle();
            }
            mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // The pen holds its own reference to the target bitmap, so it must be pointed at the
            // new floating layer; otherwise it would keep drawing into the recycled one.
            if (mCurrentPen != null) {
                mCurrentPen.setBitmap(mFloatingLayer);
            }

            mWidth = width;
            mHeight = height;
            mOrgWidth = width;
            mOrgHeight = height;
            mCircleRadius = 0;
            mRemoverRadius = 0;
            mIsStrokeDrawing = false;
        }
    }

    /**
     * Replaces only the pad layer and the hit-test and scale size. The floating layer and
     * mOrgWidth and mOrgHeight keep their values.
     */
    public void updatePadLayer(int width, int height) {
        if (mPadLayer != null) {
            mPadLayer.recycle();
        }

        mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        mWidth = width;
        mHeight = height;
    }

    public void setLayer(ArrayList<Bitmap> layer) {
        mCanvasLayer = layer;
    }

    /**
     * Pan offset and zoom used by absoluteCoordinate. mRatio is also the divisor in every
     * view-to-pen conversion and decides the floating-layer size in createBitmap.
     */
    public void setPanAndZoom(float x, float y, float ratio) {
        mDeltaX = x;
        mDeltaY = y;
        mRatio = ratio;
    }

    public void setScreenStart(int x, int y) {
        mScreenStartX = x;
        mScreenStartY = y;
    }

    public void offset(float x, float y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    /**
     * Stores the caller's rectangle itself, not a copy, and redraws this view, which in turn
     * invalidates PadMovingView.
     */
    public void updateRect(RectF rect) {
        this.mAutoMovingRect = rect;
        invalidate();
    }

    /**
     * Sets the pen-unit height that the pad's mHeight pixels map to; touch scaling, the onDraw
     * rate and the eraser and remover radii all divide by or multiply with it.
     */
    public void setBoxHeight(float height) {
        mBoxHeight = height;
    }

    /**
     * Changes the border width for both drawing and cropping; onDraw and PadMovingView pick it up
     * on their next draw.
     */
    public void setStrokeWidth(float width) {
        STROKE_PAD_BORDER_WIDTH = width;
        if (mPadLinePaint != null) {
            mPadLinePaint.setStrokeWidth(STROKE_PAD_BORDER_WIDTH);
        }
    }

    public String getPenName() {
        return mPenName;
    }

    /**
     * Creates the pen manager on first use, then makes or keeps the pen for info.name and copies
     * the colour, size and optional settings onto it.
     */
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mPenManager == null) {
            mPenManager = new SpenPenManager(mContext);
        }

        try {
            // A pen is created again only when its name changes or no pen exists; the settings
            // below are applied on every call. If createPen throws on the first call, mCurrentPen
            // stays null and the calls that follow throw, which the catch-all handles.
            if (mPenName != null && (!mPenName.equals(info.name) || mCurrentPen == null)) {
                if (mCurrentPen != null) {
                    mPenManager.destroyPen(mCurrentPen);
                    mCurrentPen = null;
                }
                mCurrentPen = mPenManager.createPen(info.name);
                mPenName = info.name;
            }
            // These setters run on every call, even when the pen was kept, so a change to only the
            // colour or size still reaches the current pen.
            mCurrentPen.setBitmap(mFloatingLayer);
            mCurrentPen.setColor(info.color);
            mCurrentPen.setSize(info.size);
            if (mCurrentPen.getPenAttribute(3)) {
                mCurrentPen.setCurveEnabled(info.isCurvable);
            }

            if (mCurrentPen.getPenAttribute(4)) {
                mCurrentPen.setAdvancedSetting(info.advancedSetting);
            }

            // If a reference snapshot was already captured, the MagicPen gets it now; onTouchInput
            // hands it over again on each DOWN.
            if (mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                if (mReferenceBitmap != null) {
                    mCurrentPen.setReferenceBitmap(mReferenceBitmap);
                }
            }

        } catch (ClassNotFoundException e) {
            // Every failure is printed and swallowed. mCurrentPen may then be null, and
            // onTouchInput returns false until a later call succeeds.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserSettingInfo = info;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverSettingInfo = info;
    }

    /**
     * Captures the part of mRef under boxRect, scaled to the pad size, as the MagicPen reference.
     * It does nothing unless mRef and the pad layer are live and a layer list has been set.
     */
    public void setReferenceBitmap(Bitmap mRef, RectF boxRect) {
        if (mRef != null && !mRef.isRecycled() && mPadLayer != null && !mPadLayer.isRecycled()
                && mCanvasLayer != null) {
            if (mReferenceBitmap != null) {
                mReferenceBitmap.recycle();
            }

            // The snapshot matches the pad layer's size and config, so it lines up with what the
            // pen draws over.
            mReferenceBitmap = Bitmap.createBitmap(mPadLayer.getWidth(), mPadLayer.getHeight(),
                    mPadLayer.getConfig());

            Canvas canvas = new Canvas(mReferenceBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            RectF abRectF = new RectF();
            // boxRect is in screen coordinates; absoluteCoordinate turns it into coordinates in
            // mRef before it is rounded out to a whole-pixel source rectangle.
            absoluteCoordinate(abRectF, boxRect);

            Rect abRect = new Rect();
            SpenEngineUtil.ExtendRectFromRectF(abRect, abRectF);

            RectF dstRect = new RectF();
            dstRect.set(0, 0, mWidth, mHeight);

            // Whatever mRef holds is stretched over the whole pad, 0..mWidth by 0..mHeight, with
            // anti-aliasing and filtering.
            mRef.setPixel(0, 0, mRef.getPixel(0, 0));
            canvas.drawBitmap(mRef, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);

        }
    }

    /**
     * Returns the live pad bitmap, not a copy, so the caller sees later redraws and recycling.
     */
    public Bitmap getBitmap() {
        return mPadLayer;
    }

    /**
     * Neither recycles the old bitmap nor updates mWidth and mHeight; the caller must keep the new
     * bitmap's size in line with them.
     */
    public void setPadLayer(Bitmap bitmap) {
        mPadLayer = bitmap;
    }

    /**
     * Clears the pad layer and redraws into it, from first to last, the region of each live canvas
     * layer under boxRect, stretched to mWidth by mHeight. When isUpdate is true it also schedules
     * a redraw.
     */
    public void updateFrameBuffer(boolean isUpdate, RectF boxRect) {
        if (mPadLayer != null && !mPadLayer.isRecycled() && mCanvasLayer != null) {
            Canvas canvas = new Canvas(mPadLayer);
            // CLEAR mode wipes alpha as well, so pixels no layer covers stay transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            RectF abRectF = new RectF();
            absoluteCoordinate(abRectF, boxRect);
            Rect abRect = new Rect();
            SpenEngineUtil.ExtendRectFromRectF(abRect, abRectF);
            RectF dstRect = new RectF();
            dstRect.set(0, 0, mWidth, mHeight);

            for (int layer = 0; layer < mCanvasLayer.size(); layer++) {
                Bitmap bitmap = mCanvasLayer.get(layer);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.setPixel(0, 0, bitmap.getPixel(0, 0));

                    // The bottom layer is drawn with SRC, so it replaces the pad pixels alpha
                    // included; higher layers use the default blend and go over it.
                    if (layer == 0) {
                        // wide targets are drawn in two halves
                        if (dstRect.width() > 4000.0F) {
                            // Example: a 5000-wide target and a source 1000 wide starting at 0.
                            // The first draw maps source 500..1000 onto 2500..5000; after the
                            // offsets the second maps 0..500 onto 0..2500. The two rectangles stay
                            // changed for the layers after this one.
                            float dstOff = (dstRect.width() / 2);
                            int abOff = (abRect.width() / 2);
                            dstRect.left += dstOff;
                            abRect.left += abOff;
                            canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect),
                                    mSrcPaint);
                            dstRect.offset(-dstOff, 0);
                            abRect.offset(-abOff, 0);
                            canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect),
                                    mSrcPaint);
                        } else {
                            canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect),
                                    mSrcPaint);
                        }
                    } else {
                        canvas.drawBitmap(bitmap, abRect, SpenEngineUtil.MakeNewExtendRect(dstRect),
                                mAntiAliasPaint);
                    }
                }
            }
            // postInvalidate, unlike invalidate, may be called off the UI thread.
            if (isUpdate) {
                postInvalidate();
            }
        }
    }

    public boolean isRefreshed() {
        return isRefreshed;
    }

    /**
     * Clears the stroke layer and ends any stroke. mFloatingLayer must exist, so createBitmap must
     * have run first.
     */
    public void refresh() {
        isRefreshed = true;
        mIsStrokeDrawing = false;
        preEvent = null;
        mFloatingLayer.eraseColor(Color.TRANSPARENT);
        // Negative radii hide both circles until the next eraser or remover move.
        mRemoverRadius = -100;
        mCircleRadius = -100;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Builds a one-pointer event with the given action at prePoint in view pixels. Its timing,
     * device and other axes come from event; for a stylus its pressure comes from preEvent.
     * onTouchInput uses it to end a stroke at the last point inside the pad.
     */
    @SuppressLint("Recycle")
    private MotionEvent createEvent(MotionEvent event, PointF point, int action) {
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
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        // Copying the pointer data first keeps the other axes of the real sample; only the
        // position, and for non-finger tools the pressure, are then replaced.
        event.getPointerCoords(0, pc[0]);
        pc[0].x = prePoint.x;
        pc[0].y = prePoint.y;
        if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].pressure = preEvent.getPressure();
        }

        return MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
    }

    /**
     * Returns a new one-pointer event in pen units: each historical sample and the current one are
     * scaled by mBoxHeight / mHeight / mRatio, keeping their times and the masked action. The
     * caller must recycle it.
     */
    @SuppressLint("Recycle")
    private MotionEvent relativeCoordinate(MotionEvent event) {
        MotionEvent ev;
        int action = event.getAction();
        action = (action & MotionEvent.ACTION_MASK);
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

        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };

        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };

        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);
        // With history, the oldest sample opens the event and the rest are added as batches in
        // order, so the pen sees every intermediate point and not just the latest.
        if (event.getHistorySize() > 0) {
            // Example: mBoxHeight 200, mHeight 400, mRatio 1 gives a factor of 0.5, so a sample at
            // (100, 80) view pixels becomes (50, 40) in pen units. Finger samples get a fixed
            // pressure of 0.5 and tilt 0.8.
            pc[0].x = event.getHistoricalX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getHistoricalY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getHistoricalPressure(0);

            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }

            ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            for (int a = 1; a < event.getHistorySize(); a++) {
                pc[0].pressure = event.getHistoricalPressure(a);

                pc[0].x = event.getHistoricalX(a) * mBoxHeight / mHeight / mRatio;
                pc[0].y = event.getHistoricalY(a) * mBoxHeight / mHeight / mRatio;

                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                    pc[0].pressure = 0.5f;
                }

                ev.addBatch(event.getHistoricalEventTime(a), pc, metaState);
            }

            // The current sample goes last, with the event's own time, so the batch ends where the
            // raw event does.
            pc[0].x = event.getX() * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY() * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure();

            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            ev.addBatch(event.getEventTime(), pc, metaState);
        } else {
            // Without history the single current sample is scaled the same way.
            pc[0].x = event.getX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure(0);

            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }

            ev = MotionEvent.obtain(downTime, eventTime, action, 1, pp, pc, metaState, buttonState, xPrecision,
                    yPrecision, deviceId, edgeFlags, source, flags);
        }
        return ev;
    }

    /**
     * Restarts a stroke when a MOVE comes back into the pad. It returns four events, each in view
     * pixels and then in pen units: a DOWN at the first inside sample, then the samples from that
     * point on. The view-pixel events go to the listener and the pen-unit ones to the pen.
     */
    @SuppressLint("Recycle")
    private List<MotionEvent> getFirst(MotionEvent event, RectF bitmapRect) {
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();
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
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);
        // Walks the history from newest to oldest and stops at the first sample outside, so first
        // ends on the oldest sample of the trailing run inside. Example: with 5 samples where
        // index 3 is outside, first is 4; if none are outside, first is 0.
        int first = -1;
        for (int a = event.getHistorySize()-1; a >= 0; a--) {
            first = a;
            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                first = a + 1;
                break;
            }
        }
        MotionEvent tempEvent;
        MotionEvent ev;

        // first is -1 when there is no history, and equals the history size when the newest
        // historical sample is outside; both cases fall back to the single current point as a
        // MOVE.
        if (first != -1 && first < event.getHistorySize()) {
            pc[0].x = event.getHistoricalX(first);
            pc[0].y = event.getHistoricalY(first);
            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = event.getHistoricalPressure(first);
            }
            // These keep the incoming action, which is a MOVE in the path that calls this.
            tempEvent = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            // Each kept sample is added in both spaces: first unscaled to tempEvent, then scaled
            // to ev, reusing the same coordinates.
            for (int i = first; i < event.getHistorySize(); i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);
                if (event.getToolType(0) != MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].pressure = event.getHistoricalPressure(i);
                }
                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);
                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            pc[0].x = event.getX();
            pc[0].y = event.getY();

            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = event.getPressure();
            }

            tempEvent.addBatch(event.getEventTime(), pc, metaState);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev.addBatch(event.getEventTime(), pc, metaState);
        } else {
            pc[0].x = event.getX();
            pc[0].y = event.getY();
            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = event.getPressure();
            }
            tempEvent = MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_MOVE, 1,
                    pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags,
                    source,
                    flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_MOVE, 1,
                    pp, pc, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags,
                    source,
                    flags);
        }

        // The DOWN goes at the oldest sample tempEvent holds: historical 0 if it has a batch,
        // otherwise its only point.
        if (tempEvent.getHistorySize() == 0) {
            pc[0].x = tempEvent.getX();
            pc[0].y = tempEvent.getY();
            pc[0].pressure = tempEvent.getPressure();
        } else {
            pc[0].x = tempEvent.getHistoricalX(0);
            pc[0].y = tempEvent.getHistoricalY(0);
            pc[0].pressure = tempEvent.getHistoricalPressure(0);
        }

        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }
        MotionEvent firstEvent = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, 1, pp, pc, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
        pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
        MotionEvent firstEv = MotionEvent.obtain(downTime, eventTime,
                MotionEvent.ACTION_DOWN, 1, pp, pc, metaState,
                buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        // Order matters to onTouchInput: index 0 DOWN in view pixels, 1 DOWN in pen units, 2 path
        // in view pixels, 3 path in pen units.
        eventList.add(firstEvent);
        eventList.add(firstEv);
        eventList.add(tempEvent);
        eventList.add(ev);

        return eventList;
    }

    /**
     * Closes a stroke when the touch ends up outside the pad. It keeps the leading historical
     * samples that are still inside and ends them with an UP one millisecond after the last one
     * kept. It returns the path and the UP, each in view pixels and then in pen units.
     */
    @SuppressLint("Recycle")
    private List<MotionEvent> getLast(MotionEvent event, RectF bitmapRect) {
        List<MotionEvent> eventList = new ArrayList<MotionEvent>();
        MotionEvent lastEv = null;
        MotionEvent ev;
        MotionEvent tempEvent;
        MotionEvent lastEvent = null;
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
        int toolType = event.getToolType(0);

        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };
        pp[0].toolType = toolType;

        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };

        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }

        event.getPointerCoords(0, pc[0]);
        // Walks the history forward and stops before the first sample outside. Example: 4 samples
        // with index 2 outside give last 1; all inside gives 3; index 0 outside gives -1.
        int last = -1;
        for (int a = 0; a < event.getHistorySize(); a++) {
            last = a;
            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                last = a - 1;
                break;
            }
        }
        if (last >= 0 && event.getHistorySize() > 0) {
            // This changes the caller's event in place to a MOVE before its action is copied into
            // the new events.
            event.setAction(MotionEvent.ACTION_MOVE);
            pc[0].x = event.getHistoricalX(0);
            pc[0].y = event.getHistoricalY(0);
            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = event.getHistoricalPressure(0);
            }
            tempEvent = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, event.getAction(), 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            // Sample 0 already opened both events, so the batch adds samples 1 to last.
            for (int i = 1; i <= last; i++) {
                pc[0].x = event.getHistoricalX(i);
                pc[0].y = event.getHistoricalY(i);
                if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].pressure = event.getHistoricalPressure(i);
                }
                tempEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);

                pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
                pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
                ev.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            pc[0].x = tempEvent.getX();
            pc[0].y = tempEvent.getY();
            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = tempEvent.getPressure();
            }
            // The UP repeats the final kept point, one millisecond after it, so it comes after the
            // last MOVE sample in time.
            lastEvent = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc,
                    metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            lastEv = MotionEvent.obtain(downTime, tempEvent.getEventTime() + 1, MotionEvent.ACTION_UP, 1, pp, pc,
                    metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        } else {
            // With no sample inside, the stroke is ended by a single UP at prePoint with the
            // pressure of preEvent. Slots 2 and 3 then stay null, and onTouchInput checks them for
            // null.
            pc[0].x = prePoint.x;
            pc[0].y = prePoint.y;
            if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].pressure = preEvent.getPressure();
            }
            tempEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);

            pc[0].x = pc[0].x * mBoxHeight / mHeight / mRatio;
            pc[0].y = pc[0].y * mBoxHeight / mHeight / mRatio;
            ev = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 1, pp, pc, metaState,
                    buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        }

        // Order read by onTouchInput: 0 path or UP in view pixels, 1 the same in pen units, 2
        // closing UP in view pixels or null, 3 the same in pen units or null.
        eventList.add(tempEvent);
        eventList.add(ev);
        eventList.add(lastEvent);
        eventList.add(lastEv);

        return eventList;
    }

    /**
     * Clearing this makes the next UP, or the next exit from the pad, skip the final pen draw and
     * checkPen.
     */
    public void setStrokeState(boolean isCancel) {
        this.mIsStrokeDrawing = isCancel;
    }

    public boolean getStrokeState() {
        return mIsStrokeDrawing;
    }

    /**
     * Routes one touch event to the current pen. Inside the pad, DOWN starts a stroke, MOVE
     * extends it, and UP or CANCEL ends it. Leaving the pad during a MOVE stroke ends it through
     * getLast. Returns false only when there is no pen.
     */
    boolean onTouchInput(MotionEvent event) {
        if (mCurrentPen == null) {
            return false;
        }
        mIsPenUp = false;
        MotionEvent ev = null;
        int action = event.getAction();
        action = (action & MotionEvent.ACTION_MASK);
        RectF tmpRect = new RectF();
        List<MotionEvent> eventList;
        // Only the event's current point is tested against these bounds; historical samples are
        // checked separately in the MOVE and exit paths.
        RectF bitmapRect = new RectF(0, 0, mWidth, mHeight);

        if (bitmapRect.contains(event.getX(), event.getY())) {
            switch (action) {
                // The listener gets the raw view-pixel event, the pen the rescaled copy, which is
                // recycled once drawn.
                case MotionEvent.ACTION_DOWN:
                    if (mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                        if (mReferenceBitmap != null) {
                            mCurrentPen.setReferenceBitmap(mReferenceBitmap);
                        }
                    }
                    mIsOOV = false;
                    mIsStrokeDrawing = true;
                    if (mActionListener != null) {
                        mActionListener.onUpdate(event);
                    }
                    prePoint = new PointF(event.getX(), event.getY());
                    ev = relativeCoordinate(event);
                    mCurrentPen.draw(ev, tmpRect);
                    ev.recycle();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // These flags are set first so the CANCEL block at the end does not repeat
                    // this work.
                    mIsPenUp = true;
                    isRefreshed = false;
                    // A null preEvent means the stroke was already closed when the touch left the
                    // pad, or never began, so there is nothing to finish. Returning here leaves
                    // preEvent null.
                    if (preEvent == null) {
                        return true;
                    }
                    ev = relativeCoordinate(event);
                    if (mActionListener != null && mIsStrokeDrawing) {
                        mActionListener.onUpdate(event);
                    }
                    if (mIsStrokeDrawing) {
                        mIsStrokeDrawing = false;
                        mCurrentPen.draw(ev, tmpRect);
                        checkPen(event);
                    }
                    ev.recycle();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After an exit, extra pointers are ignored; a single pointer clears the
                    // state, so the code below takes the restart path.
                    if (mIsOOV) {
                        if (event.getPointerCount() > 1) {
                            break;
                        } else {
                            mIsOOV = false;
                            preEvent = null;
                        }
                    }

                    boolean isOut = false;

                    if (preEvent != null) {
                        // If any historical sample left the pad, the whole event is replaced by an
                        // UP at the last inside point; the stroke then ends even though the
                        // current point is inside.
                        for (int a = 0; a < event.getHistorySize(); a++) {
                            if (!bitmapRect.contains(event.getHistoricalX(a), event.getHistoricalY(a))) {
                                isOut = true;
                                break;
                            }
                        }
                        if (isOut) {
                            event = createEvent(event, prePoint, MotionEvent.ACTION_UP);
                        }
                        ev = relativeCoordinate(event);
                    } else {
                        // No previous event: the pen first gets a synthetic DOWN, then the inside
                        // part of the path, both from getFirst, and the listener gets the matching
                        // view-pixel events.
                        mIsStrokeDrawing = true;
                        eventList = getFirst(event, bitmapRect);
                        if (mActionListener != null && mIsStrokeDrawing) {
                            mActionListener.onUpdate(eventList.get(0));
                        }
                        mCurrentPen.draw(eventList.get(1), tmpRect);
                        tmpRect.setEmpty();
                        event = eventList.get(2);
                        ev = eventList.get(3);
                    }
                    if (mActionListener != null && mIsStrokeDrawing) {
                        mActionListener.onUpdate(event);
                    }
                    if (mIsStrokeDrawing) {
                        // prePoint keeps view pixels, because createEvent and getLast scale it
                        // again themselves.
                        prePoint = new PointF(event.getX(), event.getY());
                        mCurrentPen.draw(ev, tmpRect);
                    }
                    if (isOut) {
                        event.recycle();
                        event = null;
                    }
                    invalidate();
                    break;
            }
            // preEvent keeps a copy of the last event handled inside the pad, since the caller may
            // reuse its event after dispatch, and its action is compared against MOVE when the
            // touch leaves. Events obtained inside this class are not recycled.
            preEvent = MotionEvent.obtain(event);
        } else {
            // Only a stroke whose last event inside was a MOVE is closed here; outside events in
            // any other state are ignored, apart from the CANCEL handling below.
            if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mIsOOV = true;
                mIsPenUp = true;
                eventList = getLast(event, bitmapRect);
                event = eventList.get(0);
                ev = eventList.get(1);
                isRefreshed = false;
                if (mActionListener != null && mIsStrokeDrawing) {
                    mActionListener.onUpdate(event);
                    // The closing UP is null when getLast found no inside samples, since slot 0 is
                    // then already the UP.
                    if (eventList.get(2) != null) {
                        mActionListener.onUpdate(eventList.get(2));
                    }
                }
                if (mIsStrokeDrawing) {
                    mCurrentPen.draw(ev, tmpRect);
                    tmpRect.setEmpty();
                    if (eventList.get(3) != null) {
                        mCurrentPen.draw(eventList.get(3), tmpRect);
                    }
                    checkPen(event);
                    this.mIsStrokeDrawing = false;
                }
                invalidate();
                preEvent = null;
            }
        }
        // Handles a CANCEL the inside UP/CANCEL case did not: for example one arriving outside the
        // pad. It drops the stroke without drawing an end point.
        if (action == MotionEvent.ACTION_CANCEL) {
            if (!mIsPenUp) {
                isRefreshed = false;
                if (mActionListener != null && mIsStrokeDrawing) {
                    mActionListener.onUpdate(event);
                }
                this.mIsStrokeDrawing = false;
                preEvent = null;
                mIsPenUp = true;
            }
        }
        return true;
    }

    /**
     * After a stroke ends, sets the flag for a Beautify, MagicPen or Marker pen and sends the
     * event to the listener once more; other pens get no extra call.
     */
    public void checkPen(MotionEvent event) {
        if (mActionListener != null) {
            if (mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
                mIsBeatify = true;
                mActionListener.onUpdate(event);
            } else if (mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.MagicPen")) {
                mIsMagic = true;
                mActionListener.onUpdate(event);
            } else if (mPenName.equalsIgnoreCase("com.samsung.android.sdk.pen.pen.preload.Marker")) {
                mIsMarker = true;
                mActionListener.onUpdate(event);
            }
        }
    }

    public boolean getBeautifyPen() {
        return mIsBeatify;
    }

    public void setBeautifyPen(boolean value) {
        this.mIsBeatify = value;
    }

    public boolean getMagicPen() {
        return mIsMagic;
    }

    public void setMagicPen(boolean value) {
        this.mIsMagic = value;
    }

    public boolean getMarkerPen() {
        return mIsMarker;
    }

    public void setMarkerPen(boolean value) {
        this.mIsMarker = value;
    }

    /**
     * Only moves the eraser outline: sets the circle's centre and radius while the touch is down
     * and hides it on UP or CANCEL. It never erases any pixels here.
     */
    boolean onTouchEraser(MotionEvent event) {
        int action = event.getAction();
        action = action & MotionEvent.ACTION_MASK;

        // A second pointer going down or up marks multi-touch, so the next one-pointer MOVE is
        // treated as a new DOWN and the multi-touch mark is cleared.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            mIsMultiTouch = true;
        }

        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && mIsMultiTouch) {
            action = MotionEvent.ACTION_DOWN;
            mIsMultiTouch = false;
        }

        float x = event.getX();
        float y = event.getY();
        // View pixels per pen unit. Example: mRatio 1, mHeight 400 and mBoxHeight 200 give 2, so
        // an eraser size of 20 becomes a radius of 20 pixels drawn with a 4-pixel line.
        float rate = mRatio * mHeight / mBoxHeight;
        if (mEraserSettingInfo == null) {
            mEraserSettingInfo = new SpenSettingEraserInfo();
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            mCircleRadius = (float) (mEraserSettingInfo.size * rate / 2);
            mCirclePoint.x = x;
            mCirclePoint.y = y;
            mCirclePaint.setStrokeWidth(2 * rate);
        } else {
            preEvent = null;
            mCircleRadius = -100;
            mRemoverRadius = -100;
            mCirclePoint.x = -100;
            mCirclePoint.y = -100;
        }
        invalidate();

        return true;
    }

    /**
     * Same outline tracking for the remover, with a fixed diameter that depends on the type. It
     * leaves the eraser circle radius as it is while active.
     */
    boolean onTouchRemover(MotionEvent event) {
        int action = event.getAction();
        action = action & MotionEvent.ACTION_MASK;

        float x = event.getX();
        float y = event.getY();
        float rate = mRatio * mHeight / mBoxHeight;
        if (mRemoverSettingInfo == null) {
            mRemoverSettingInfo = new SpenSettingRemoverInfo();
        }
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // Type 0 uses a diameter of 20 pen units and type 1 uses 40; with a rate of 2 the
            // radius is 20 or 40 pixels. Any other type keeps the previous radius.
            if (mRemoverSettingInfo.type == 0) {
                mRemoverRadius = (float) (20 * rate / 2);
            } else if (mRemoverSettingInfo.type == 1) {
                mRemoverRadius = (float) (40 * rate / 2);
            }
            mCirclePoint.x = x;
            mCirclePoint.y = y;
            mCirclePaint.setStrokeWidth(2 * rate);
        } else {
            preEvent = null;
            mRemoverRadius = -100;
            mCirclePoint.x = -100;
            mCirclePoint.y = -100;
        }
        invalidate();
        return true;
    }

    /**
     * Draws the pad layer, then the stroke layer scaled up to the view, then any eraser or remover
     * circle. It skips everything until both layers exist.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPadLayer != null && !mPadLayer.isRecycled() && mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mPadLayer.setPixel(0, 0, mPadLayer.getPixel(0, 0));
            // The left border strip and the bottom border strip of the pad layer are cropped off
            // and the rest drawn at 1:1, shifted left. Example: a 500 by 300 layer with border 4
            // maps (4,0,496,296) onto (0,0,492,296).
            srcRect.set((int) (STROKE_PAD_BORDER_WIDTH), 0,
                    (int) (mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH),
                    (int) (mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH));
            dstRect.set(0, 0, mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH * 2,
                    mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH);
            canvas.drawBitmap(mPadLayer, srcRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);

            mFloatingLayer.setPixel(0, 0, mFloatingLayer.getPixel(0, 0));
            // Pen units to view pixels: the inverse of the factor used for touch events.
            float rate = mHeight / mBoxHeight * mRatio;
            // The same crop in pen units. Example: rate 2 turns (4,0,496,296) into (2,0,248,148),
            // which is stretched onto the same 492 by 296 target.
            srcRect.set((int) (STROKE_PAD_BORDER_WIDTH / rate), 0,
                    (int) ((mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH) / rate),
                    (int) ((mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH) / rate));
            dstRect.set(0, 0, mPadLayer.getWidth() - STROKE_PAD_BORDER_WIDTH * 2,
                    mPadLayer.getHeight() - STROKE_PAD_BORDER_WIDTH);
            canvas.drawBitmap(mFloatingLayer, srcRect, SpenEngineUtil.MakeNewExtendRect(dstRect), mAntiAliasPaint);

            if (mCircleRadius > 0) {
                // The circles are shifted left by the border width, like the cropped layers, so
                // they stay under the finger.
                canvas.drawCircle(mCirclePoint.x - STROKE_PAD_BORDER_WIDTH, mCirclePoint.y, mCircleRadius,
                        mCirclePaint);
            }

            if (mRemoverRadius > 0) {
               canvas.drawCircle(mCirclePoint.x - STROKE_PAD_BORDER_WIDTH, mCirclePoint.y, mRemoverRadius,
                        mCirclePaint);
            }

            // Redrawing the inner view here keeps the moving rectangle and border in step with
            // every pad frame.
            mPadMovingView.invalidate();
        }
    }

    /**
     * Maps a screen rectangle into canvas-layer coordinates: subtract the screen start, divide by
     * the zoom, add the pan. Example: left 300, start 100, ratio 2, delta 50 gives 150.
     */
    private void absoluteCoordinate(RectF dstRectF, RectF srcRectF) {
        dstRectF.left = (srcRectF.left - mScreenStartX) / mRatio + mDeltaX;
        dstRectF.right = (srcRectF.right - mScreenStartX) / mRatio + mDeltaX;
        dstRectF.top = (srcRectF.top - mScreenStartY) / mRatio + mDeltaY;
        dstRectF.bottom = (srcRectF.bottom - mScreenStartY) / mRatio + mDeltaY;
    }

    /**
     * Overlay view that fills mAutoMovingRect with the moving-rectangle colour, then strokes the
     * pad border and fills the top band. It shares its paints, sizes and scratch rectangle with
     * the outer view.
     */
    public class PadMovingView extends View {
        public PadMovingView(Context mContext) {
            super(mContext);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            mPadPaint.setColor(PAD_MOVING_RECT_COLOR);

            // Non-Arabic layouts trim the right edge instead; both trim the bottom by the border
            // width.
            if (isArabic) {
                // Arabic: the left edge is moved in by the border width, the right edge is kept
                dstRect.set(mAutoMovingRect.left + STROKE_PAD_BORDER_WIDTH, mAutoMovingRect.top,
                        mAutoMovingRect.right, mAutoMovingRect.bottom - STROKE_PAD_BORDER_WIDTH);
            } else {
                dstRect.set(mAutoMovingRect.left, mAutoMovingRect.top,
                        mAutoMovingRect.right - STROKE_PAD_BORDER_WIDTH, mAutoMovingRect.bottom - STROKE_PAD_BORDER_WIDTH);
            }
            canvas.drawRect(dstRect, mPadPaint);
            // Moving the stroke rectangle in by half the line width keeps the whole line inside
            // the view. Example: border 4 gives (2, 2, mOrgWidth - 2, mOrgHeight + mOffsetY - 2).
            dstRect.set(STROKE_PAD_BORDER_WIDTH / 2, STROKE_PAD_BORDER_WIDTH / 2, mOrgWidth - STROKE_PAD_BORDER_WIDTH / 2,
                    mOrgHeight + mOffsetY - STROKE_PAD_BORDER_WIDTH / 2);
            canvas.drawRect(SpenEngineUtil.MakeNewExtendRect(dstRect), mPadLinePaint);
            // Band from the border down to mOffsetY; it is empty when mOffsetY is not more than
            // the border width.
            dstRect.set(STROKE_PAD_BORDER_WIDTH, STROKE_PAD_BORDER_WIDTH, mOrgWidth - STROKE_PAD_BORDER_WIDTH,
                    mOffsetY);
            canvas.drawRect(dstRect, mBackgroundPaint);
        }
    }

    /**
     * Receives events in view pixels: each DOWN, each MOVE, closing UPs and synthetic ones, and
     * the extra event from checkPen.
     */
    public interface ActionListener {
        void onUpdate(MotionEvent ev);
    }

    /**
     * Overrides the locale-based choice made in the constructor; it takes effect on
     * PadMovingView's next draw.
     */
    public void setArabic(boolean isArabic) {
        this.isArabic = isArabic;
    }
}
