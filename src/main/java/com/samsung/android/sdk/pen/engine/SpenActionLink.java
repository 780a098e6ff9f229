/*
 * Shows a set of page objects as a highlighted control with a small action icon above it, and
 * turns a tap on that icon into a callback. setObject wraps the objects in the inner ObjectGroup.
 * ObjectGroup caches a union rectangle in view coordinates, plus an offset and size stored at zoom
 * 1, so onZoom and onSizeChanged can rebuild the union after the view changes. setActionLinkInfo
 * loads the icon drawables. onDraw paints a cached highlight bitmap and a cached icon bitmap,
 * which setActionLinkInconRect places on every frame. onTouchEvent sends icon taps to a listener
 * and closes the control on other touches.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

import java.util.ArrayList;

/**
 * setObject must be called before any draw, zoom, size change or touch-up reaches this control,
 * because those paths read mObject without a null check.
 */
public class SpenActionLink extends SpenControlBase {

    private static final String TAG = "SpenActionLink";

    /**
     * Link type codes passed to setActionLinkInfo. Each code also indexes ResourceID to pick its
     * icon and decides how onTouchEvent reports a tap.
     */
    public static final int LINK_TYPE_CALCULATOR = 1;
    public static final int LINK_TYPE_CALL = 2;
    public static final int LINK_TYPE_MSG = 3;
    public static final int LINK_TYPE_SHAPE = 4;
    public static final int LINK_TYPE_WEB = 5;

    /**
     * Index 0 is the background drawn under every icon, and indexes 1 to 5 match the link type
     * codes. setActionLinkInfo therefore reads an icon from this table only for types 1 to 5.
     */
    private static int[] ResourceID = {
            R.drawable.note_handwriting_actionlink_ic_bg,           // background
            R.drawable.note_handwriting_actionlink_ic_calculator,  //LINK_TYPE_CALCULATOR = 1
            R.drawable.note_handwriting_actionlink_ic_call,         //LINK_TYPE_CALL = 2
            R.drawable.note_handwriting_actionlink_ic_msg,          //LINK_TYPE_MSG = 3
            R.drawable.note_handwriting_actionlink_ic_shape,        //LINK_TYPE_SHAPE = 4
            R.drawable.note_handwriting_actionlink_ic_web,          //LINK_TYPE_WEB = 5
    };

    /**
     * Icon bounds in view coordinates. onDraw recomputes them on each frame and onTouchEvent reads
     * them for hit testing. A tap before the first draw tests against an empty rectangle, so it
     * counts as outside.
     */
    private RectF mIconRect;
    private Context mContext;

    private Drawable mBgDrawable;
    private Drawable mActionLinkIconDrawable;

    /**
     * Cached highlight image of the grouped strokes, sized to the group's drawn rectangle in view
     * pixels. Null means the next onDraw rebuilds it.
     */
    private Bitmap mDrawingBitmap = null;
    /**
     * Cached icon image, ceil(ICON_SIZE * density) pixels square, with the background drawn under
     * the type icon. Null means the next onDraw rebuilds it.
     */
    private Bitmap mIconBitmap = null;

    /**
     * Stays null until setObject runs. Later calls reuse the same group and only swap its list and
     * flags.
     */
    private ObjectGroup mObject = null;

    private SpenActionLinkListener mActionLinkListener;

    /**
     * Only stored and returned by the deprecated setGroup and isGroup. No drawing or touch
     * handling reads it.
     */
    private boolean mIsGrouped = false;
    private SelectListener mSelectListener = null;

    /**
     * Read once in the constructor. It converts the dp icon size and the dp offsets into pixels.
     */
    private final DisplayMetrics mLocalDisplayMetrics;

    /**
     * Set together by setActionLinkInfo. The type selects both the icon and the touch behaviour,
     * the text and datetime go to the hypertext listener, and the id goes to the select listener.
     */
    private int mActionLinkType = 0;
    private String mActionLinkText = "";
    private int mDatetime = 0;
    private int mActionLinkId = -1;

    /**
     * Icon edge length in dp. At density 2.0 it becomes ceil(29 * 2.0) = 58 pixels.
     */
    private int ICON_SIZE = 29; // in dp

    public SpenActionLink(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        mContext = context;

        mLocalDisplayMetrics = context.getResources().getDisplayMetrics();

        mIconRect = new RectF();

        setSmartGuideEnabled(false);
    }

    /**
     * Null input leaves the control unchanged. The group is rotatable only if every object is
     * rotatable, and it takes resize option 2 if any object has it.
     */
    public void setObject(ArrayList<SpenObjectBase> objectBaseList) {
        if (objectBaseList != null) {
            if(mObject == null) {
                mObject = new ObjectGroup();
            }
            mObject.setObjectList(objectBaseList);

            int resizeOption = 1;
            boolean isRotatable = true;

            int size = objectBaseList.size();
            for (int i = 0; i < size; ++i) {
                SpenObjectBase object = objectBaseList.get(i);

                if (object.getResizeOption() == 2) {
                    resizeOption = 2;
                }

                if (!object.isRotatable()) {
                    isRotatable = false;
                }

                // Both flags have reached values that no later object can reverse, so the scan
                // stops early.
                if(resizeOption == 2 &&
                        !isRotatable) {
                    break;
                }
            }

            mObject.setRotatable(isRotatable);
            // Option 1 is never written here, so a reused group that already holds option 2 from
            // an earlier call keeps that value in its base state.
            if (resizeOption == 2) {
                mObject.setResizeOption(2);
            }

            // The control's angle starts at 0 for each new object set. The group's own stored
            // rotation is not reset here.
            setRotateAngle(0);
            setObjectBase(mObject);
        }
    }

    /**
     * Stores the link data and loads its drawables through mContext, so it must not be called
     * after close. Call it before the first draw, because an icon bitmap that is already cached is
     * not rebuilt here.
     */
    public void setActionLinkInfo(int id, int type, String text, int datetime) {

        Log.d(TAG, "setActionLinkInfo- type:" + type + ", text:" + text + ", datetime:" + datetime);

        mActionLinkType = type;
        mActionLinkText = text;
        mDatetime = datetime;
        mActionLinkId = id;

        // Every listed type loads the same way, from ResourceID at the type's own index. A type
        // outside 1 to 5 leaves the previously loaded icon drawable in place, or null on the first
        // call.
        switch (type) {
            case LINK_TYPE_SHAPE:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[type], null);
                break;
            case LINK_TYPE_CALCULATOR:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[type], null);
                break;
            case LINK_TYPE_CALL:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[type], null);
                break;
            case LINK_TYPE_WEB:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[type], null);
                break;
            case LINK_TYPE_MSG:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[type], null);
                break;
        }

        // The background is reloaded on every call, whatever the type.
        mBgDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[0], null);
    }

    /**
     * Returns the id given to setActionLinkInfo, or -1 if it was never called.
     */
    public int getmActionLinkId() {
        return mActionLinkId;
    }

    public void setActionLinkListener(SpenActionLinkListener listener) {
        mActionLinkListener = listener;
    }

    public void setActionLinkSelectListener(SelectListener selectListener) {
        mSelectListener = selectListener;
    }

    /**
     * On a tap on a shape link's icon, onSelect receives the link id, not a list position.
     */
    public interface SelectListener {
        void onSelect(int selectedActionIndex);
    }

    /**
     * Gets the object list that the object control draws.
     */
    public ArrayList<SpenObjectBase> getObject() {
        // Returns null before setObject. Otherwise it returns the same list instance that was
        // passed in, because setObjectList stores the reference.
        return mObject != null ? mObject.getObjectList() : null;
    }

    /**
     * With a group, the group's absolute union is converted back to view coordinates. Coordinate
     * info is refreshed just before that conversion, so it uses the current pan and zoom. Without
     * a group, the base rectangle is returned.
     */
    public RectF getRect() {
        RectF rect;
        if (mObject != null) {
            RectF grpRect = mObject.getRect();
            rect = new RectF();
            resetCoordinateInfo();
            relativeCoordinate(rect, grpRect, getCoodinateInfo());
        } else {
            rect = super.getRect();
        }
        return rect;
    }

    /**
     * Rebuilds the union after a zoom from the first object's current position rather than from
     * the cached union. The delta and bound size, stored at zoom 1, are scaled by the new ratio.
     * Example: zoom 2, first centre (100, 100), delta (10, -5) and bound width 50 give centre
     * (120, 90) and a span from 70 to 170.
     */
    protected void onZoom() {
        if (mObject.mObjectList != null && mObject.mObjectList.size() > 0) {
            RectF absolutePrevRect = mObject.mObjectList.get(0).getRect();
            RectF prevRect = new RectF();
            relativeCoordinate(prevRect, absolutePrevRect, getCoodinateInfo());

            float centerX = prevRect.centerX() + mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio;
            float centerY = prevRect.centerY() + mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio;

            float left = centerX - (mObject.getBoundRectWidth() / 2) * getCoodinateInfo().zoomRatio;
            float right = left + mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio;
            float top = centerY - (mObject.getBoundRectHeight() / 2) * getCoodinateInfo().zoomRatio;
            float bottom = top + mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio;

            mObject.mUnionRect.set(left, top, right, bottom);

            // The cached bitmaps were sized for the old zoom, so they are dropped before fitting
            // and redrawing.
            recycleDrawingBitmap();
            fit();
            invalidate();
        }
    }

    /**
     * Same rebuild as onZoom, triggered by a view resize. It does not invalidate the view itself.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mObject.mObjectList != null && mObject.mObjectList.size() > 0) {
            // Bitmaps are dropped before the base class handles the resize. Coordinate info is
            // reset afterwards, so the conversions below use the new frame.
            recycleDrawingBitmap();
            super.onSizeChanged(w, h, oldw, oldh);

            resetCoordinateInfo();

            RectF absolutePrevRect = mObject.mObjectList.get(0).getRect();
            RectF prevRect = new RectF();
            relativeCoordinate(prevRect, absolutePrevRect, getCoodinateInfo());

            float centerX = prevRect.centerX() + mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio;
            float centerY = prevRect.centerY() + mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio;

            float left = centerX - (mObject.getBoundRectWidth() / 2) * getCoodinateInfo().zoomRatio;
            float right = left + mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio;
            float top = centerY - (mObject.getBoundRectHeight() / 2) * getCoodinateInfo().zoomRatio;
            float bottom = top + mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio;

            mObject.mUnionRect.set(left, top, right, bottom);
            fit();
        }
    }

    /**
     * Drops the cached bitmaps so the next onDraw repaints the changed objects.
     */
    protected void onObjectChanged() {
        recycleDrawingBitmap();

        super.onObjectChanged();
    }

    /**
     * Reports the whole group list to the control listener, whichever single object changed.
     */
    protected void onObjectChanged(SpenObjectBase object) {
        if (getListener() != null) {
            getListener().onObjectChanged(mObject.getObjectList());
        }
    }

    /**
     * Draws a line object's outline in view coordinates. It samples the path at every whole length
     * unit, maps each sample from page to view coordinates, and strokes the result twice: with
     * paint 6 at line width times zoom, then with paint 15 at a quarter of that. It returns early
     * when outlines are off, when the path is null, or when the length truncates to 0.
     */
    private void drawHighlightLine(Canvas canvas, SpenObjectBase objectLine) {
        if (!isObjectOutlineEnabled()) {
            return;
        }
        android.graphics.Path androidPath = SpenControlUtil.getLinePath(objectLine);

        if (androidPath == null) {
            return;
        }

        PathMeasure pm = new PathMeasure(androidPath, false);
        final float[] arrPathPoint = {0.0f, 0.0f};
        // The length is truncated, so a path shorter than one unit draws nothing. On longer paths,
        // the fraction after the last whole unit is not sampled.
        int nPathLength = (int) pm.getLength();
        if (nPathLength == 0) {
            return;
        }
        pm.getPosTan(0.0f, arrPathPoint, null);
        pm.getPosTan(nPathLength, arrPathPoint, null);
        PointF[] myPointList = new PointF[nPathLength];
        int i;
        for (i = 0; i < nPathLength; i++) {
            pm.getPosTan(i, arrPathPoint, null);
            myPointList[i] = new PointF();
            myPointList[i].x = arrPathPoint[0];
            myPointList[i].y = arrPathPoint[1];
        }

        // Convert a path to the absolute coordinate
        CoordinateInfo coordinateInfo = getCoodinateInfo();
        float fLineWidth = SpenControlUtil.getLineWidth(objectLine);

        final Paint paint = getControlPaint().getPaint(6);
        // The main stroke width is truncated to an integer but the effect width is not. For line
        // width 3 and zoom 1.5, they come to 4 and 1.125.
        paint.setStrokeWidth((int) (fLineWidth * coordinateInfo.zoomRatio));

        Paint paintStrokeEffect = getControlPaint().getPaint(15);
        paintStrokeEffect.setStrokeWidth(fLineWidth * coordinateInfo.zoomRatio / 4.0f);

        android.graphics.Path myPath = new Path();

        // To display the outline in the right position, need to apply the pan/zoom of coordinate info
        for (i = 0; i < nPathLength; i++) {
            // Page-to-view transform: subtract the pan, scale by zoom, then add the frame origin.
            // For pan x 10, zoom 2 and frame left 5, x = 30 maps to 45.
            myPointList[i].x = (myPointList[i].x - getCoodinateInfo().pan.x) * coordinateInfo.zoomRatio + coordinateInfo.frameRect.left;
            myPointList[i].y = (myPointList[i].y - coordinateInfo.pan.y) * coordinateInfo.zoomRatio + coordinateInfo.frameRect.top;
        }

        // Make path
        myPath.setLastPoint(myPointList[0].x, myPointList[0].y);

        for (i = 0; i < nPathLength; i++) {
            myPath.lineTo(myPointList[i].x, myPointList[i].y);
        }

        canvas.drawPath(myPath, paint);
        canvas.drawPath(myPath, paintStrokeEffect);
    }

    /**
     * Highlights each stroke of the group (type 1) through the inherited drawHighlightStroke.
     * Other object types produce no drawing here.
     */
    private void drawListHighlight(Canvas canvas) {
        ArrayList<SpenObjectBase> objectList = mObject.getObjectList();
        for (SpenObjectBase objectBase : objectList) {

            if (objectBase.getType() == 1) {
                drawHighlightStroke(canvas, (SpenObjectStroke) objectBase);
            } else if (objectBase.getType() == 8) {
            }
        }
    }

    /**
     * Overridden with no drawing, so this control paints no dimming window.
     */
    protected void drawDimmingWindow(Canvas canvas) {
    }

    /**
     * Drops the cached bitmaps after the base class records the new dim state, so the next onDraw
     * rebuilds them.
     */
    public void setDimEnabled(boolean dim) {
        super.setDimEnabled(dim);
        recycleDrawingBitmap();
    }

    /**
     * Sets the outline flag.
     */
    public void setObjectOutlineEnabled(boolean outlineEnabled) {
        // The cached bitmaps are dropped so the next onDraw rebuilds them under the new outline
        // setting.
        recycleDrawingBitmap();
        super.setObjectOutlineEnabled(outlineEnabled);
    }

    /**
     * Null events and events after close are ignored. Any multi-touch closes the control and
     * consumes the event. Otherwise only ACTION_DOWN and ACTION_UP are handled, and every other
     * action returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event != null && !isClosed()) {
            if (event.getPointerCount() > 1) {
                close();
                result = true;
            } else {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Stops the parent from taking over the gesture while this control decides
                        // what the touch means.
                        getParent().requestDisallowInterceptTouchEvent(true);

                        float x = event.getX();
                        float y = event.getY();

                        // The hit test uses a copy of mIconRect, the rectangle computed during the
                        // latest onDraw.
                        RectF mTouchRect = new RectF();
                        mTouchRect.left = mIconRect.left;
                        mTouchRect.top = mIconRect.top;
                        mTouchRect.right = mIconRect.right;
                        mTouchRect.bottom = mIconRect.bottom;

                        if (mTouchRect.contains(x, y)) {
                            Log.d(TAG, "Action Link icon clicked");
                            // Shape links report only their id to the select listener and never
                            // reach the hypertext listener. The method then falls through and
                            // returns false.
                            if(mActionLinkType == LINK_TYPE_SHAPE) {
                                if(mSelectListener != null) {
                                    mSelectListener.onSelect(mActionLinkId);
                                }
                            } else {
                                if (mActionLinkListener != null) {
                                    // Hypertext type reported to the listener
                                    int hyperTextType = 0;

                                    // Maps the link type to the hypertext code sent to the
                                    // listener: calculator 6, web 1, call 3, message 7. Any other
                                    // type keeps 0.
                                    switch (mActionLinkType) {
                                        case LINK_TYPE_CALCULATOR:
                                            hyperTextType = 6;
                                            break;
                                        case LINK_TYPE_WEB:
                                            hyperTextType = 1;
                                            break;
                                        case LINK_TYPE_CALL:
                                            hyperTextType = 3;
                                            break;
                                        case LINK_TYPE_MSG:
                                            hyperTextType = 7;
                                            break;
                                    }

                                    // Only this path returns the base class's result. A non-shape
                                    // tap with no hypertext listener falls through and returns
                                    // false.
                                    mActionLinkListener.onHyperTextClicked(mActionLinkText, hyperTextType, mDatetime);
                                    return super.onTouchEvent(event);
                                }
                            }
                        } else { // close ActionLink Object when clicked outside
                            // A down touch outside the icon closes the control and returns false,
                            // so the event is not consumed here.
                            close();
                            return result;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Lifting the finger closes the control, also after a handled icon tap.
                        // The next touch then reaches a closed control and is ignored.
                        close();
                        result = false;
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Always returns false, so this control never consumes hover events.
     */
    public boolean onHoverEvent(MotionEvent event) {
        boolean result = false;
        return result;
    }

    /**
     * Callback method called when the control is drawn.
     */
    public void onDraw(Canvas canvas) {

        // Style 3 draws nothing. Otherwise the highlight is drawn from a bitmap covering the
        // group's drawn rectangle in view coordinates. The icon follows, placed by
        // setActionLinkInconRect.
        if (canvas == null || getStyle() == 3) {
            return;
        }
        RectF dstRect = new RectF();
        relativeCoordinate(dstRect, mObject.getDrawnRect(), getCoodinateInfo());
        Log.d(TAG, "drawListHighlight dstRect:" + dstRect.toString());
        if (mDrawingBitmap == null) {
            // Sized to the drawn rectangle in whole view pixels, so a 120.7 by 40.2 rectangle
            // gives 120 by 40. The rectangle must be at least one pixel in each direction, because
            // createBitmap throws for a zero size.
            mDrawingBitmap = Bitmap.createBitmap((int) dstRect.width(), (int) dstRect.height(),
                    Bitmap.Config.ARGB_8888);
            if (mDrawingBitmap == null) {
                Log.e(TAG, "Fail to create bitmap");
                return;
            }

            Canvas backgroundCanvas = new Canvas(mDrawingBitmap);
            backgroundCanvas.save();
            // Shifting by the rectangle's top-left corner makes highlights drawn in view
            // coordinates land at the bitmap's origin.
            backgroundCanvas.translate(-dstRect.left, -dstRect.top);

            drawListHighlight(backgroundCanvas);
            backgroundCanvas.restore();
        }
        // A null source rectangle draws the whole bitmap into dstRect. Apart from the truncated
        // fraction, the bitmap already matches that rectangle's size.
        canvas.drawBitmap(mDrawingBitmap, null, dstRect, new Paint());

        int spenIconSize = ICON_SIZE;

        // The size is rounded up so the icon never falls below its dp size. At density 2.625 this
        // is ceil(76.125) = 77 pixels.
        int size = (int) Math.ceil(spenIconSize * mLocalDisplayMetrics.density);
        if (mIconBitmap == null) {
            mIconBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            if (mIconBitmap == null) {
                Log.e(TAG, "Fail to create icon bitmap");
                return;
            }
            Canvas backgroundCanvas = new Canvas(mIconBitmap);
            // The background is drawn first and the type icon over it, both stretched to the full
            // square. A missing drawable is skipped, leaving that layer transparent.
            if (mBgDrawable != null) {
                mBgDrawable.setBounds(0, 0, size, size);
                mBgDrawable.draw(backgroundCanvas);
            }
            if (mActionLinkIconDrawable != null) {
                mActionLinkIconDrawable.setBounds(0, 0, size, size);
                mActionLinkIconDrawable.draw(backgroundCanvas);
            }

        }

        // The icon's pixels stay cached, but its position is recomputed on every frame because it
        // follows the objects and the current frame rectangle.
        setActionLinkInconRect();
        canvas.drawBitmap(mIconBitmap, null, mIconRect, new Paint());
    }

    /**
     * Sets whether the control objects a group or not.
     */
    @Deprecated
    public void setGroup(boolean group) {
        // Only stored. isGroup is the only reader.
        mIsGrouped = group;
    }

    @Deprecated
    public boolean isGroup() {
        return mIsGrouped;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        // Returns the group's list field directly, the same list as getObject, or null before
        // setObject.
        return mObject != null ? mObject.mObjectList : null;
    }

    /**
     * Closes the control.
     */
    public void close() {
        // Releases the cached bitmaps and clears the context, listeners and drawables before the
        // base class closes. Once closed, onTouchEvent ignores all events.
        recycleDrawingBitmap();

        mContext = null;
        mActionLinkListener = null;
        mSelectListener = null;
        mBgDrawable = null;
        mActionLinkIconDrawable = null;

        super.close();
    }

    /**
     * Fits each object to its current rectangle, then fits the base control. If any object is null
     * or has no rectangle, the control closes itself and skips the remaining objects and the base
     * fit.
     */
    public void fit() {
        if (mObject == null) {
            return;
        }
        int size = mObject.getObjectList().size();
        ArrayList<SpenObjectBase> objectList = mObject.getObjectList();
        SpenObjectBase object;
        for (int i = 0; i < size; ++i) {
            object = objectList.get(i);

            if (object ==null || object.getRect() == null) {
                Log.d(TAG, "fit() : Already deleted object (getRect() is null)");
                close();
                return;
            }
            fit(object, object.getRect());
        }

        super.fit();
    }

    /**
     * Runs the base touch-up handling first, then lets SpenControlUtil process the group's objects
     * for the touched zone type.
     */
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF touchPoint) {
        super.handleTouchUpEvent(touchZone, touchPoint);
        ArrayList<SpenObjectBase> objectList = mObject.getObjectList();
        if (SpenControlUtil.handleTouchUpEvent(objectList, touchZone.getType())) {
        } else {
        }
    }

    // Bounding box of the rotated rectangle, in relative coordinates.
    protected RectF getBoundBoxObject(RectF absoluteObjRect, float angle) {
        RectF nextRelativeObjRect = new RectF();
        relativeCoordinate(nextRelativeObjRect, absoluteObjRect, getCoodinateInfo());

        // Angles below 0.001 count as unrotated, and the converted rectangle is returned as is.
        if (Math.abs(angle) < 0.001f) {
            return nextRelativeObjRect;
        }

        float centerX = nextRelativeObjRect.centerX();
        float centerY = nextRelativeObjRect.centerY();

        // Each corner is rotated about the rectangle's centre. For a 100 by 50 rectangle at (0, 0)
        // turned 90 degrees, the box spans x 25 to 75 and y -25 to 75: the same centre, with width
        // and height swapped.
        PointF[] rotatePoint = {
                rotatePoint(centerX, centerY, angle, new PointF(nextRelativeObjRect.left, nextRelativeObjRect.top)),
                rotatePoint(centerX, centerY, angle, new PointF(nextRelativeObjRect.right, nextRelativeObjRect.top)),
                rotatePoint(centerX, centerY, angle, new PointF(nextRelativeObjRect.left, nextRelativeObjRect.bottom)),
                rotatePoint(centerX, centerY, angle, new PointF(nextRelativeObjRect.right, nextRelativeObjRect.bottom))
        };

        float pointX_min = rotatePoint[0].x;
        float pointY_min = rotatePoint[0].y;
        float pointX_max = rotatePoint[0].x;
        float pointY_max = rotatePoint[0].y;

        // Keeps the smallest and largest x and y over the four rotated corners. These become the
        // edges of the axis-aligned box.
        for (int j = 1; j < rotatePoint.length; j++) {
            if (pointX_min >= rotatePoint[j].x) {
                pointX_min = rotatePoint[j].x;
            }
            if (pointX_max <= rotatePoint[j].x) {
                pointX_max = rotatePoint[j].x;
            }
            if (pointY_min >= rotatePoint[j].y) {
                pointY_min = rotatePoint[j].y;
            }
            if (pointY_max <= rotatePoint[j].y) {
                pointY_max = rotatePoint[j].y;
            }
        }
        nextRelativeObjRect.set(pointX_min, pointY_min, pointX_max, pointY_max);
        return nextRelativeObjRect;
    }


    /**
     * Recycles and clears both caches. onDraw rebuilds any cache that is null, so this is all it
     * takes to force fresh cached content on the next draw.
     */
    protected void recycleDrawingBitmap() {
        if (mDrawingBitmap != null) {
            mDrawingBitmap.recycle();
            mDrawingBitmap = null;
        }
        if (mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }

    /**
     * Picks the object whose drawn rectangle reaches furthest right and returns that rectangle in
     * view coordinates. The scan starts from an empty rectangle with right edge 0, so a later
     * object wins a tie and objects with a right edge below 0 are never picked. If no object
     * qualifies, the empty rectangle itself is converted.
     */
    private RectF getActionLinkPosition() {
        ArrayList<SpenObjectBase> objectList = mObject.getObjectList();
        RectF rightRect = new RectF();
        RectF retRect = new RectF();

        for (SpenObjectBase objectBase : objectList) {

            RectF curRect = objectBase.getDrawnRect();

            if(curRect.right >= rightRect.right) {
                rightRect.left = curRect.left;
                rightRect.top = curRect.top;
                rightRect.right = curRect.right;
                rightRect.bottom = curRect.bottom;
            }
        }

        relativeCoordinate(retRect, rightRect, getCoodinateInfo());
        return retRect;
    }


    /**
     * Presents the control's object list as one object of type 4. It caches the union rectangle in
     * view coordinates, plus the offset from the first member's centre to the union centre and the
     * union's size, both divided by zoom. Visibility, selection, recording and extra data are
     * fixed or ignored. Movability, rotatability, resize option and size limits come from the
     * members.
     */
    private class ObjectGroup extends SpenObjectBase {
        /**
         * Written only by setRotation. getRect rebuilds the union from the members only while this
         * is about 0.
         */
        private float mRotation = 0; // Degree in the clockwise
        /**
         * Union size divided by the zoom ratio. onZoom and onSizeChanged use it to rebuild the
         * union at a new zoom.
         */
        private float mBoundRectWidth = 0;
        private float mBoundRectHeight = 0;
        private ArrayList<SpenObjectBase> mObjectList = null;
        private RectF mUnionRect = null; // Relative coordinate
        private final PointF mDeltaPoint = new PointF(); // The point between center of first object and
        // center of union rt, zoom ratio 1

        public ObjectGroup() {
            // Registers the group with base type 4, the same value getType returns.
            super(4);
        }

        public void setObjectList(ArrayList<SpenObjectBase> objectList) {
            mObjectList = objectList;
        }

        public ArrayList<SpenObjectBase> getObjectList() {
            return mObjectList;
        }

        public PointF getDeltaPoint() {
            return mDeltaPoint;
        }

        public float getBoundRectWidth() {
            return mBoundRectWidth;
        }

        public float getBoundRectHeight() {
            return mBoundRectHeight;
        }

        public int getType() {
            return 4;
        }

        public void setRecorded(boolean recorded) {
            // There is no notes Recording in ObjectGroup
        }

        public boolean isRecorded() {
            // There is no notes Recording in ObjectGroup
            return false;
        }

        public void setVisibility(boolean boolVisible) {
            // Visibility in the ObjectGroup cannot be set. All the objects() will have
            // the same level of visibility as that of the ObjectGroup
        }

        public boolean isVisible() {
            // Visibility in the ObjectGroup cannot be set. All objects in the ObjectGroup
            // will have the same level of visibility as that of the ObjectGroup
            return true;
        }

        public void setOutOfViewEnabled(boolean outOfView) {
            // There is no focus-out limit in ObjectGroup. All the objects will have the
            // same focus-out limit as that of the ObjectGroup
        }

        public boolean isOutOfViewEnabled() {
            // There is no focus-out limit in ObjectGroup. All the objects will have the
            // same focus-out limit as that of the ObjectGroup
            return true;
        }

        public void setSelectable(boolean selectable) {
            // There is no Selectable attribute in ObjectGroup, so all the objects
            // in the ObjectGroup will be always selectable
        }

        public boolean isSelectable() {
            // The ObjectGroup is always selectable
            return true;
        }

        public void setMovable(boolean movable) {
            // Nothing to put here.
            // It is read only.changes are reflected in each objects.
        }

        public boolean isMovable() {
            // The group is movable only if every object in it is movable
            for (SpenObjectBase object : mObjectList) {
                if (!object.isMovable()) {
                    return false;
                }
            }
            return true;
        }

        public void setSorInfo(String sorKey) {
            // There is no Resources information in the ObjectGroup().
        }

        public String getSorInfo() {
            // There is no Resources information in the ObjectGroup().
            return null;
        }

        public void setSorPackageLink(String packageName) {
            // Not used
        }

        public String getSorPackageLink() {
            // Not used
            return null;
        }

        public void setExtraDataString(String key, String value) {
            // There is no extra string data in the ObjectGroup()
        }

        public String getExtraDataString(String key) {
            // There is no extra string data in the ObjectGroup()
            return null;
        }

        public void setExtraDataInt(String key, int value) {
            // There is no extra int data in the ObjectGroup()
        }

        public int getExtraDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
            return -1;
        }

        public void setExtraDataStringArray(String key, String[] value) {
            // There is no extra String Array data in the ObjectGroup()
        }

        public String[] getExtraDataStringArray(String key) {
            // There is no extra String Array data in the ObjectGroup()
            return null;
        }

        public void setExtraDataByteArray(String key, byte[] value) {
            // There is no extra Byte Array data in the ObjectGroup()
        }

        public byte[] getExtraDataByteArray(String key) {
            // There is no extra Byte Array data in the ObjectGroup()
            return null;
        }

        public boolean hasExtraDataString(String key) {
            // There is no extra String data in the ObjectGroup()
            return false;
        }

        public boolean hasExtraDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
            return false;
        }

        public boolean hasExtraDataStringArray(String key) {
            // There is no extra String Array data in the ObjectGroup()
            return false;
        }

        public boolean hasExtraDataByteArray(String key) {
            // There is no extra Byte Array data in the ObjectGroup()
            return false;
        }

        public void removeExtraDataString(String key) {
            // There is no extra String data in the ObjectGroup()
        }

        public void removeExtraDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
        }

        public void removeExtraDataStringArray(String key) {
            // There is no extra String Array data in the ObjectGroup()
        }

        public void removeExtraDataByteArray(String key) {
            // There is no extra Byte Array data in the ObjectGroup()
        }

        public void setSorDataString(String key, String value) {
            // There is no extra string data in the ObjectGroup()
        }

        public String getSorDataString(String key) {
            // There is no extra string data in the ObjectGroup()
            return null;
        }

        public void setSorDataInt(String key, int value) {
            // There is no extra int data in the ObjectGroup()
        }

        public int getSorDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
            return -1;
        }

        public boolean hasSorDataString(String key) {
            // There is no extra String data in the ObjectGroup()
            return false;
        }

        public boolean hasSorDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
            return false;
        }

        public void removeSorDataString(String key) {
            // There is no extra String data in the ObjectGroup()
        }

        public void removeSorDataInt(String key) {
            // There is no extra int data in the ObjectGroup()
        }

        public void clearChangedFlag() {
            // Nothing to put here.
            // There is no changed attribute in ObjectGroup, so all
            // the objects in the Group will be changed all the time.
        }
        public boolean isChanged() {
            // There is no changed attribute in ObjectGroup, so all
            // the objects in the Group will be changed all the time.
            return true;
        }
        public int getRuntimeHandle() {
            // UnSupported API
            return -1;
        }
        /**
         * Union of the members' drawn rectangles. RectF.union replaces an empty rectangle
         * outright, so the first member sets the start. An empty list gives an empty rectangle.
         */
        public RectF getDrawnRect() {
            RectF rect = new RectF();
            for (SpenObjectBase object : mObjectList) {
                RectF childRect = object.getDrawnRect();
                rect.union(childRect);
            }
            return rect;
        }
        public void copy(SpenObjectBase object) {
            // Nothing to Put here.
            // ObjectGroup class cannot be copied internally,and so overriding
            // the method.
        }
        /**
         * Identity equality paired with a constant hash code keeps equals and hashCode consistent.
         */
        public boolean equals(Object object) {
            return this == object;
        }
        public int hashCode() {
            return -1;
        }
        public float getRotation() {
            return mRotation;
        }
        public void setRotatable(boolean rotatable) {
            super.setRotatable(rotatable);
        }
        /**
         * True only when every member is rotatable, so an empty list counts as rotatable. The flag
         * stored through setRotatable is not read here.
         */
        public boolean isRotatable() {
            int size = mObjectList.size();
            for (int i = 0; i < size; ++i) {
                if (!mObjectList.get(i).isRotatable()) {
                    return false;
                }
            }
            return true;
        }
        public void setResizeOption(int option) {
            super.setResizeOption(option);
        }
        /**
         * Returns 2 if the group itself or any member has resize option 2, otherwise 1.
         */
        public int getResizeOption() {
            if (super.getResizeOption() != 2) {
                int size = mObjectList.size();
                for (int i = 0; i < size; ++i) {
                    if (mObjectList.get(i).getResizeOption() == 2) {
                        return 2;
                    }
                }
                return 1;
            }
            return 2;
        }
        /**
         * Returns the union in absolute coordinates. The union is rebuilt from the members when
         * there is none yet, or when the touch state is -1 and the group is unrotated. Otherwise
         * the cached value, kept current by setRect and setRotation, is used. Because && binds
         * tighter than ||, a null union always triggers a rebuild.
         */
        public RectF getRect() {
            if (mUnionRect == null || getTouchState() == -1 && Math.abs(mRotation - 0) < 0.0001f) {
                mUnionRect = new RectF();
                int size = mObjectList.size();

                for (int i = 0; i < size; ++i) {
                    RectF absoluteObjRect = mObjectList.get(i).getRect(); // Absolute coordinate
                    float rotation = mObjectList.get(i).getRotation();
                    if (absoluteObjRect != null) {
                        // Each member adds the bounding box of its rotated rectangle, so rotated
                        // members are fully covered. Members without a rectangle are skipped.
                        mUnionRect.union(getBoundBoxObject(absoluteObjRect, rotation));
                    }
                }

                // Needs a non-empty list. Stores the offset and size at zoom 1: with zoom 2, union
                // centre (200, 150) and first member centre (180, 160), the delta is (10, -5).
                RectF tmpAbsoluteObjRect = mObjectList.get(0).getRect();
                RectF tmpRelativeObjRect = new RectF();
                relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                mDeltaPoint.x = mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                mDeltaPoint.y = mUnionRect.centerY() - tmpRelativeObjRect.centerY();

                mDeltaPoint.x /= getCoodinateInfo().zoomRatio;
                mDeltaPoint.y /= getCoodinateInfo().zoomRatio;

                mBoundRectWidth = mUnionRect.width();
                mBoundRectHeight = mUnionRect.height();
                mBoundRectWidth /= getCoodinateInfo().zoomRatio;
                mBoundRectHeight /= getCoodinateInfo().zoomRatio;
            }

            RectF absoluteRect = new RectF();
            absoluteCoordinate(absoluteRect, mUnionRect, getCoodinateInfo());

            return absoluteRect;
        }

        /**
         * Moves or resizes the group to the given absolute rectangle. A zero width or height is
         * ignored, and so is a target within 0.0001 of the current rectangle on every edge.
         * Reversed edges mean a flip: the rectangle is normalised and the flip is carried over to
         * the members.
         */
        public void setRect(RectF nextAbsoluteRect, boolean sizeRatio) {
            if (nextAbsoluteRect.right == nextAbsoluteRect.left ||
                    nextAbsoluteRect.bottom == nextAbsoluteRect.top) {
                return;
            }

            boolean resize = false;
            boolean flippedX = false;
            boolean flippedY = false;

            resetCoordinateInfo();

            RectF absolutePrevRect = getRect();
            RectF prevRect = new RectF();
            relativeCoordinate(prevRect, absolutePrevRect, getCoodinateInfo());

            RectF absoluteNextRect = new RectF(
                    nextAbsoluteRect.left,
                    nextAbsoluteRect.top,
                    nextAbsoluteRect.right,
                    nextAbsoluteRect.bottom);
            RectF nextRect = new RectF();
            relativeCoordinate(nextRect, absoluteNextRect, getCoodinateInfo());

            if (Math.abs(nextRect.left - prevRect.left) < 0.0001f &&
                    Math.abs(nextRect.top - prevRect.top) < 0.0001f &&
                    Math.abs(nextRect.right - prevRect.right) < 0.0001f &&
                    Math.abs(nextRect.bottom - prevRect.bottom) < 0.0001f) {
                return;
            }

            // Records a size change, which requires the stored delta and bound size to be
            // refreshed at the end. A pure move leaves them valid.
            if (Math.abs(nextRect.width() - prevRect.width()) > 0.0001f ||
                    Math.abs(nextRect.height() - prevRect.height()) > 0.0001f) {
                resize = true;
            }

            if (nextRect.left > nextRect.right) {
                float temp = nextRect.left;
                nextRect.left = nextRect.right;
                nextRect.right = temp;
                flippedX = true;
            }

            if (nextRect.top > nextRect.bottom) {
                float temp = nextRect.top;
                nextRect.top = nextRect.bottom;
                nextRect.bottom = temp;
                flippedY = true;
            }

            if (prevRect.left != nextRect.left ||
                    prevRect.top != nextRect.top ||
                    prevRect.right != nextRect.right ||
                    prevRect.bottom != nextRect.bottom ||
                    flippedX || flippedY) {
                // Members are repositioned only when sizeRatio is false. When it is true, only the
                // union rectangle and the base rectangle are updated.
                if (!sizeRatio) {
                    float rw = 0;
                    float rh = 0;
                    // A previous width or height of 0 leaves that ratio at 0 instead of dividing
                    // by zero.
                    if (prevRect.right != prevRect.left) {
                        rw = (nextRect.right - nextRect.left) / (prevRect.right - prevRect.left);
                    }
                    if (prevRect.bottom != prevRect.top) {
                        rh = (nextRect.bottom - nextRect.top) / (prevRect.bottom - prevRect.top);
                    }

                    RectF objectRect = new RectF();

                    int size = mObjectList.size();
                    for (int i = 0; i < size; i++) {
                        SpenObjectBase object = mObjectList.get(i);

                        RectF absoluteRect = object.getRect();
                        relativeCoordinate(objectRect, absoluteRect, getCoodinateInfo());
                        float x = objectRect.left - prevRect.left;
                        float y = objectRect.top - prevRect.top;
                        float w = objectRect.right - objectRect.left;
                        float h = objectRect.bottom - objectRect.top;

                        // Offsets from the group's top-left corner always scale. Sizes scale
                        // unless the member has resize option 2, which keeps its size. With a
                        // previous width of 100 and a new width of 200, a member at offset 10 with
                        // width 20 moves to offset 20 with width 40.
                        x *= rw;
                        y *= rh;
                        if (object.getResizeOption() != 2) {
                            w *= rw;
                            h *= rh;
                        }

                        // Mirrors the member inside the new rectangle. Continuing the example with
                        // a horizontal flip, x = 200 - 20 - 40 = 140.
                        if (flippedX) {
                            x = nextRect.right - nextRect.left - x - w;
                        }

                        if (flippedY) {
                            y = nextRect.bottom - nextRect.top - y - h;
                        }

                        objectRect.left = nextRect.left + x;
                        objectRect.top = nextRect.top + y;
                        objectRect.right = objectRect.left + w;
                        objectRect.bottom = objectRect.top + h;

                        // The member's edges are reversed again, so the member receives a flipped
                        // rectangle and not just a plain move.
                        if (flippedY) {
                            float temp = objectRect.bottom;
                            objectRect.bottom = objectRect.top;
                            objectRect.top = temp;
                        }

                        if (flippedX) {
                            float temp = objectRect.right;
                            objectRect.right = objectRect.left;
                            objectRect.left = temp;
                        }

                        RectF newAbsoluteRect = new RectF();
                        absoluteCoordinate(newAbsoluteRect, objectRect, getCoodinateInfo());

                        // Types 8, 7, 2 and 3 have connection mode turned off while they move. It
                        // is turned back on in a separate pass, only after every member has its
                        // new rectangle.
                        if (object.getType() == 8 ||
                                object.getType() == 7 ||
                                object.getType() == 2 ||
                                object.getType() == 3) {
                            SpenControlUtil.setConnectionMode(object, false);
                        }
                        object.setRect(newAbsoluteRect, sizeRatio);
                    }

                    for (int i = 0; i < size; i++) {
                        SpenObjectBase object = mObjectList.get(i);
                        if (object.getType() == 8 ||
                                object.getType() == 7 ||
                                object.getType() == 2 ||
                                object.getType() == 3) {
                            SpenControlUtil.setConnectionMode(object, true);
                        }
                    }
                }

                // The union takes the normalised target directly instead of being recomputed from
                // the members.
                mUnionRect.set(nextRect);
                if (resize) {
                    RectF tmpAbsoluteObjRect = mObjectList.get(0).getRect();
                    RectF tmpRelativeObjRect = new RectF();
                    relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                    mDeltaPoint.x = mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                    mDeltaPoint.y = mUnionRect.centerY() - tmpRelativeObjRect.centerY();

                    mDeltaPoint.x /= getCoodinateInfo().zoomRatio;
                    mDeltaPoint.y /= getCoodinateInfo().zoomRatio;

                    mBoundRectWidth = mUnionRect.width();
                    mBoundRectHeight = mUnionRect.height();
                    mBoundRectWidth /= getCoodinateInfo().zoomRatio;
                    mBoundRectHeight /= getCoodinateInfo().zoomRatio;
                }
                super.setRect(mUnionRect, false); // Relative coordinate
            }
        }

        /**
         * Turns the group by the difference from its stored angle. Each member's centre is rotated
         * about the union centre, its rectangle is moved by the same amount without resizing, and
         * its own angle grows by that difference. Changes under 0.0001 and empty groups do
         * nothing. The union rectangle keeps its place and size; only the angle, delta and bound
         * size are refreshed.
         */
        public void setRotation(float newDegree) {
            if (mObjectList.size() > 0) {
                // Rotate up to the relative degree.
                float currDegree = mRotation;
                float moveDegree = newDegree - currDegree; // Rotation direction

                if (Math.abs(moveDegree) < 0.0001f) {
                    return;
                }

                resetCoordinateInfo();

                RectF currRelativeObjRect = new RectF(); // Relative coordinate
                RectF nextAbsoluteObjRect = new RectF(); // Absolute coordinate
                RectF nextRelativeObjRect = new RectF(); // Relative coordinate

                float unionRectCenterX = mUnionRect.centerX();
                float unionRectCenterY = mUnionRect.centerY();
                // Rotate each object up to the degree and set degree

                float increX = 0;
                float increY = 0;

                for (SpenObjectBase object : mObjectList) {
                    float prevObjDegree = object.getRotation();
                    float nextObjDegree = prevObjDegree + moveDegree;

                    RectF currAbsoluteObjRect = object.getRect(); // Absolute coordinate
                    relativeCoordinate(currRelativeObjRect, currAbsoluteObjRect, getCoodinateInfo());

                    PointF newCenterPoint = new PointF(currRelativeObjRect.centerX(), currRelativeObjRect.centerY());
                    // Rotating the centre keeps its distance from the union centre. For union
                    // centre (100, 100) and a member centred at (150, 100), a 90 degree turn
                    // leaves the new centre 50 away on the vertical line through x = 100.
                    newCenterPoint = rotatePoint(unionRectCenterX, unionRectCenterY, moveDegree,
                            new PointF(newCenterPoint.x, newCenterPoint.y));

                    increX = newCenterPoint.x - currRelativeObjRect.centerX();
                    increY = newCenterPoint.y - currRelativeObjRect.centerY();

                    nextRelativeObjRect.set(
                            currRelativeObjRect.left + increX,
                            currRelativeObjRect.top + increY,
                            currRelativeObjRect.right + increX,
                            currRelativeObjRect.bottom + increY);
                    absoluteCoordinate(nextAbsoluteObjRect, nextRelativeObjRect, getCoodinateInfo());

                    // Connection mode is handled in the same two-pass order as in setRect: off
                    // during the move, back on after all members are placed.
                    if (object.getType() == 8 ||
                            object.getType() == 7 ||
                            object.getType() == 2 ||
                            object.getType() == 3) {
                        SpenControlUtil.setConnectionMode(object, false);
                    }
                    object.setRect(nextAbsoluteObjRect, false);
                    object.setRotation(nextObjDegree);
                }
                for (SpenObjectBase object : mObjectList) {
                    if (object.getType() == 8 ||
                            object.getType() == 7 ||
                            object.getType() == 2 ||
                            object.getType() == 3) {
                        SpenControlUtil.setConnectionMode(object, true);
                    }
                }

                mRotation = newDegree;

                // Calculate the changed state value of deltaPoint value from the current rt and position.
                RectF tmpAbsoluteObjRect = mObjectList.get(0).getRect();
                RectF tmpRelativeObjRect = new RectF();
                relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                mDeltaPoint.x = mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                mDeltaPoint.y = mUnionRect.centerY() - tmpRelativeObjRect.centerY();

                mDeltaPoint.x /= getCoodinateInfo().zoomRatio;
                mDeltaPoint.y /= getCoodinateInfo().zoomRatio;

                mBoundRectWidth = mUnionRect.width();
                mBoundRectHeight = mUnionRect.height();
                mBoundRectWidth /= getCoodinateInfo().zoomRatio;
                mBoundRectHeight /= getCoodinateInfo().zoomRatio;
            }
        }

        /**
         * Largest minimum width among visible members, so the group's limit satisfies each of
         * them. Returns 0 when no member is visible.
         */
        public float getMinWidth() {
            float minWidth = 0;

            for (SpenObjectBase object : mObjectList) {
                if (object.isVisible()) {
                    float width = object.getMinWidth();
                    if (minWidth == 0 || minWidth < width) {
                        minWidth = width;
                    }
                }
            }

            return minWidth;
        }

        /**
         * Largest minimum height among visible members, 0 when none is visible.
         */
        public float getMinHeight() {
            float minHeight = 0;

            for (SpenObjectBase object : mObjectList) {
                if (object.isVisible()) {
                    float height = object.getMinHeight();
                    if (minHeight == 0 || minHeight < height) {
                        minHeight = height;
                    }
                }
            }

            return minHeight;
        }

        /**
         * Smallest maximum width among visible members. The starting value of 100000 is returned
         * when no member is visible.
         */
        public float getMaxWidth() {
            float maxWidth = 100000;

            for (SpenObjectBase object : mObjectList) {
                if (object.isVisible()) {
                    float width = object.getMaxWidth();
                    if (maxWidth > width) {
                        maxWidth = width;
                    }
                }
            }

            return maxWidth;
        }

        /**
         * Smallest maximum height among visible members, or 100000 when none is visible.
         */
        public float getMaxHeight() {
            float maxHeight = 100000;

            for (SpenObjectBase object : mObjectList) {
                if (object.isVisible()) {
                    float height = object.getMaxHeight();
                    if (maxHeight > height) {
                        maxHeight = height;
                    }
                }
            }

            return maxHeight;
        }
    }

    /**
     * Places the icon square above the rightmost object. Shape links line up the icon's right edge
     * with that object and overlap its top by 4 dp. Other links line up the left edge and leave a
     * 2 dp gap above. The icon is then kept inside the frame at the top and the right.
     */
    private void setActionLinkInconRect() {
        RectF actionLinkRect = getActionLinkPosition();
        RectF currentFrameRect = getCoodinateInfo().frameRect;

        int spenIconSize = ICON_SIZE;
        int size = (int) Math.ceil(spenIconSize * mLocalDisplayMetrics.density);

        // densityDpi / 160 converts dp to pixels. At 480 dpi the gap is 6 pixels and the overlap
        // 12.
        float offsetY = 2 * (mLocalDisplayMetrics.densityDpi / 160.0f);
        float offsetY_icon = 4 * (mLocalDisplayMetrics.densityDpi / 160.0f);

        if (mActionLinkType == LINK_TYPE_SHAPE) {
            mIconRect.right = actionLinkRect.right;
            mIconRect.bottom = actionLinkRect.top + offsetY_icon;
            mIconRect.top = mIconRect.bottom - size;
            mIconRect.left = mIconRect.right - size;
        } else {
            mIconRect.left = actionLinkRect.left;
            mIconRect.bottom = actionLinkRect.top - offsetY;
            mIconRect.top = mIconRect.bottom - size;
            mIconRect.right = mIconRect.left + size;
        }

        // The two clamps are independent: this one moves only the vertical edges, the next only
        // the horizontal ones. No clamp applies on the left or at the bottom.
        if (mIconRect.top < currentFrameRect.top + offsetY) {
            mIconRect.top = currentFrameRect.top + offsetY;
            mIconRect.bottom = mIconRect.top + size;
        }

        if (mIconRect.right > currentFrameRect.right) {
            mIconRect.right = currentFrameRect.right;
            mIconRect.left = mIconRect.right - size;
        }
    }

}
