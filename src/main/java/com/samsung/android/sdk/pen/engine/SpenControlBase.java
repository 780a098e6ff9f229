/*
 * Frames one selected object on a view over the canvas and turns touches into moves, resizes and
 * rotations of it. The object's page coordinates become view coordinates through CoordinateInfo,
 * which the view fills via ActionListener.onRequestCoordinateInfo during fit().
 * ControlTouchManager places its touch zones from the same numbers and passes down, move and up
 * events back to the handle methods here. During a drag only the view rect mRect and the angle
 * mRotateAngle change; touch up writes them into the object, and the fit() that follows reads the
 * object back and reports the change. close() ends the control once and detaches its listener.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;

import java.util.ArrayList;

/**
 * A control: a view over the canvas that frames a selected object with handles and moves, resizes
 * and rotates it by touch, writing the result back through the object's setRect/setRotation.
 * Touch zone types: 1-8 resize handles (1 2 3 / 4 5 / 6 7 8 around the rect), 9 the body (move),
 * 10 the rotation handle, -1 outside; subclasses add their own (11-14).
 */
public class SpenControlBase extends View {

    /** Callbacks from a control to the view that shows it. */
    public interface ActionListener {
        void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean immediately);

        Bitmap onRequestBackground();

        void onRequestScroll(float deltaX, float deltaY);

        /**
         * The info is filled in place: the control passes its own CoordinateInfo and reads it
         * right after, in fit().
         */
        void onRequestCoordinateInfo(CoordinateInfo info);

        /**
         * Backs getPixel, which answers 0 when no listener is set.
         */
        int onRequestPixel(int x, int y);

        void onRectChanged(RectF rect, SpenObjectBase object);

        void onRotationChanged(float angle, SpenObjectBase object);

        void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);

        /**
         * Called once from close(), after the control has already dropped its reference to the
         * listener.
         */
        void onClosed(ArrayList<SpenObjectBase> objectList);

        Drawable onRequestHoveringImage();

        /**
         * Reached from fit() when the object's rect or angle differs from the last fit, and from
         * onObjectChanged(), in both cases only while isObjectChanged() is true.
         */
        void onObjectChanged(ArrayList<SpenObjectBase> objectList);
    }

    /**
     * Where the page lies on the view: view = (page - pan) * zoomRatio + frameRect's left/top.
     */
    public static class CoordinateInfo {
        /**
         * Pan is the page point shown at the frame's top-left. For example, pan (100, 50), zoom 2
         * and frame left/top (10, 20) put page x 150 at view x (150 - 100) * 2 + 10 = 110.
         */
        public PointF pan = new PointF();
        public float zoomRatio = 1.0f;
        public RectF frameRect = new RectF();
    }

    /** The paints of a control, by index (0 drag outline, 1 border, 2 handle, 3 dim, 6 highlight, ...). */
    protected static class ControlPaint {
        /**
         * One ARGB colour per paint index; the length of this table fixes how many paints exist,
         * so getPaint accepts only 0 to length - 1.
         */
        private static final int[] COLORS = {
                0xFF2F80ED, 0xFF2F80ED, 0xFFFFFFFF, 0x66000000, 0xFF2F80ED, 0xFF2F80ED,
                0x802F80ED, 0xFF2F80ED, 0xFF2F80ED, 0xFFFFFFFF, 0xFFFFC107, 0xFF43A047,
                0xFF2F80ED, 0xFF2F80ED, 0xFFE53935, 0xFFFFFFFF };
        private final Paint[] mPaints = new Paint[COLORS.length];

        ControlPaint(float density) {
            for (int i = 0; i < COLORS.length; i++) {
                mPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaints[i].setColor(COLORS[i]);
                // Only indexes 2 and 3 fill, and every other paint strokes. All start with a 2 dp
                // width, which drawHighlightStroke later overrides for paint 6.
                mPaints[i].setStyle(i == 2 || i == 3 ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaints[i].setStrokeWidth(2 * density);
                mPaints[i].setStrokeCap(Paint.Cap.ROUND);
                mPaints[i].setStrokeJoin(Paint.Join.ROUND);
            }
        }

        /**
         * Returns the shared Paint itself, so a caller who changes it changes it for every later
         * draw.
         */
        public Paint getPaint(int index) {
            return mPaints[index];
        }
    }

    /**
     * The touch zones of a control: handles and points hit within their size around their centre,
     * areas (the body 9, a line's body 14) within the control's rect widened by their size.
     */
    protected class ControlTouchManager {

        /** A zone of a type, with a size, and for a point zone the point (page coordinates) and its index. */
        public static class TouchZone {
            private final int mType;
            /**
             * For a point zone this is the hit radius in view pixels; for an area it is how far
             * the control's rect is widened.
             */
            private final float mSize;
            private final int mIndex;
            /**
             * Not final, because updateTouchZoneList replaces it for types 11-13 with the
             * subclass's current points.
             */
            private PointF mPoint;
            /**
             * The view position that point zones are hit-tested against; updateTouchZoneList
             * recomputes it, and areas ignore it.
             */
            private final PointF mCenter = new PointF();

            public TouchZone(int type, float size) {
                // Zones without a point get index -1 and take their centre from getHandlePosition.
                this(type, size, null, -1);
            }

            public TouchZone(int type, float size, PointF point, int index) {
                mType = type;
                mSize = size;
                mPoint = point;
                mIndex = index;
            }

            public int getType() {
                return mType;
            }

            public int getControlPointIndex() {
                return mIndex;
            }

            /**
             * Types 9 and 14 are hit by rect containment in findTouchZone; every other type is hit
             * by distance from its centre.
             */
            boolean isArea() {
                return mType == 9 || mType == 14;
            }
        }

        private final ArrayList<TouchZone> mZones = new ArrayList<TouchZone>();
        /**
         * A copy of the control's coordinates taken at the last setCoordinateInfo; the conversion
         * helpers of the touch manager read only this copy.
         */
        private final CoordinateInfo mInfo = new CoordinateInfo();
        private SpenObjectBase mObject;
        /**
         * The zone picked at touch down, null between gestures; because of that null, a move
         * without a down does nothing.
         */
        private TouchZone mTouchedZone;

        /**
         * Clearing here means registerTouchZone always starts from an empty list, and ids from
         * add() restart at 0.
         */
        public void setObject(SpenObjectBase object) {
            mObject = object;
            mZones.clear();
        }

        public void setCoordinateInfo(PointF pan, float zoomRatio, RectF frameRect) {
            // Copies are made, so later changes to the control's CoordinateInfo do not reach the
            // zones until the next fit.
            mInfo.pan = new PointF(pan.x, pan.y);
            mInfo.zoomRatio = zoomRatio;
            mInfo.frameRect = new RectF(frameRect);
        }

        /** Adds a zone and returns its id. */
        public int add(TouchZone zone) {
            mZones.add(zone);
            // The id is the list index, for example 0 for the first zone added, and it stays valid
            // until setObject clears the list.
            return mZones.size() - 1;
        }

        /** Places every zone again after the object or the view moved. */
        public void updateTouchZoneList() {
            for (TouchZone zone : mZones) {
                // Control points (11, 12) and connector ends (13) move with the object, so their
                // page point is fetched again; a null answer keeps the last point.
                if (zone.mType == 11 || zone.mType == 12) {
                    PointF point = getControlPoint(zone.mIndex, 0);
                    if (point != null) {
                        zone.mPoint = point;
                    }
                } else if (zone.mType == 13) {
                    PointF point = getConnectorPosition(zone.mIndex, 0);
                    if (point != null) {
                        zone.mPoint = point;
                    }
                }
                // A page point is mapped to the view; handles without a point follow the frame's
                // current rect and angle; areas need no centre.
                if (zone.mPoint != null) {
                    zone.mCenter.set(getRelativePoint(zone.mPoint));
                } else if (!zone.isArea()) {
                    zone.mCenter.set(getHandlePosition(zone.mType));
                }
            }
        }

        public boolean onTouchEvent(MotionEvent event) {
            PointF point = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The zone chosen at down is kept for the whole gesture, so a drag that leaves
                    // the handle still resizes with it.
                    mTouchedZone = findTouchZone(point);
                    // Writes the outer control's touch state, which getTouchState exposes to
                    // subclasses while the finger is down.
                    mTouchState = (mTouchedZone == null) ? -1 : mTouchedZone.mType;
                    handleTouchDownEvent(mTouchedZone, point, false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchedZone != null) {
                        handleTouchMoveEvent(mTouchedZone, point);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // The zone is cleared before the up handler runs, so a stray move after the up
                    // finds no zone and is ignored.
                    TouchZone zone = mTouchedZone;
                    mTouchedZone = null;
                    handleTouchUpEvent(zone, point);
                    mTouchState = -1;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    cancelTouchEvent();
                    return true;
                default:
                    // Other actions, such as a second pointer going down, are not consumed.
                    return false;
            }
        }

        /** Point zones first (the nearest wins), then areas; outside all of them a zone of type -1. */
        TouchZone findTouchZone(PointF point) {
            // Answers null, not a -1 zone, when no object or zones are set; handleTouchDownEvent
            // treats both answers as outside.
            if (mObject == null || mZones.isEmpty()) {
                return null;
            }
            TouchZone found = null;
            float best = Float.MAX_VALUE;
            for (TouchZone zone : mZones) {
                if (!zone.isArea()) {
                    float distance = (float) Math.hypot(point.x - zone.mCenter.x, point.y - zone.mCenter.y);
                    // A handle is hit within its radius, and at least within 1 px even for size 0.
                    // Of several hits the nearest centre wins, so distances 3 and 5 pick the 3.
                    if (distance <= Math.max(zone.mSize, 1.0f) && distance < best) {
                        best = distance;
                        found = zone;
                    }
                }
            }
            if (found != null) {
                return found;
            }
            // The touch, first cut to whole pixels, is turned back by the frame's angle about its
            // centre, so that areas can be tested against the unturned rect.
            PointF unrotated = getRotatedPoint((int) point.x, (int) point.y, mRect.centerX(), mRect.centerY(), -mRotateAngle);
            for (TouchZone zone : mZones) {
                if (zone.isArea()) {
                    RectF area = new RectF(mRect);
                    // sort() makes a flipped rect (left past right after a resize through the
                    // opposite edge) usable with contains().
                    area.sort();
                    // A negative inset widens the rect by the zone size on each side; the body
                    // registers size 0, so only the rect itself counts for it.
                    area.inset(-zone.mSize, -zone.mSize);
                    if (area.contains(unrotated.x, unrotated.y)) {
                        return zone;
                    }
                }
            }
            // A fresh zone of type -1 signals outside. It is not in the list, and
            // handleTouchDownEvent closes the control on it.
            return new TouchZone(-1, 0);
        }

        public RectF getRelativeRect(RectF absoluteRect) {
            if (absoluteRect == null) {
                return null;
            }
            RectF rect = new RectF();
            relativeCoordinate(rect, absoluteRect, mInfo);
            return rect;
        }

        public RectF getAbsoluteRect(RectF relativeRect) {
            if (relativeRect == null) {
                return null;
            }
            RectF rect = new RectF();
            absoluteCoordinate(rect, relativeRect, mInfo);
            return rect;
        }

        public PointF getAbsoluteCoordinate(PointF point) {
            // The inverse of getRelativePoint, mapping view to page. For example, view x 110 with
            // pan 100, zoom 2 and frame left 10 gives (110 - 10) / 2 + 100 = 150.
            return new PointF((point.x - mInfo.frameRect.left) / mInfo.zoomRatio + mInfo.pan.x,
                    (point.y - mInfo.frameRect.top) / mInfo.zoomRatio + mInfo.pan.y);
        }

        PointF getRelativePoint(PointF point) {
            return new PointF((point.x - mInfo.pan.x) * mInfo.zoomRatio + mInfo.frameRect.left,
                    (point.y - mInfo.pan.y) * mInfo.zoomRatio + mInfo.frameRect.top);
        }

        public PointF getRotatedPoint(int x, int y, float centerX, float centerY, float angle) {
            return SpenControlUtil.getRotatePoint(x, y, centerX, centerY, angle);
        }

        /** A square of the given size on the view, centred on a point of the page. */
        public RectF getControlRect(int size, PointF absolutePoint) {
            // Size is in view pixels and the square is never turned; dividing by 2.0f keeps odd
            // sizes centred, so size 21 around view x 50 spans 39.5 to 60.5.
            PointF center = getRelativePoint(absolutePoint);
            return new RectF(center.x - size / 2.0f, center.y - size / 2.0f, center.x + size / 2.0f,
                    center.y + size / 2.0f);
        }

        ArrayList<TouchZone> getZones() {
            return mZones;
        }
    }

    /**
     * The distance of the rotation handle above the frame's top edge, in dp; it is multiplied by
     * mDensity, so it is 64 px at density 2.
     */
    private static final int ROTATE_HANDLE_DISTANCE_DP = 32;

    private final SpenPageDoc mPageDoc;
    private final ControlTouchManager mTouchManager;
    private final ControlPaint mControlPaint;
    /**
     * Filled by the view in resetCoordinateInfo; every page-to-view mapping of the control reads
     * it.
     */
    private final CoordinateInfo mCoordinateInfo = new CoordinateInfo();
    /**
     * The frame on the view; a drag changes it first, and the object changes only at touch up.
     */
    private final RectF mRect = new RectF();
    /**
     * The frame at touch down: each move starts again from it, and a cancel puts it back.
     */
    private final RectF mDownRect = new RectF();
    /**
     * The touch-down point; move deltas are measured from it, not from the previous move.
     */
    private final PointF mDownPoint = new PointF();
    /**
     * The object's page rect and angle at the last fit, compared in fit() to tell whether the
     * object moved.
     */
    private final RectF mFittedRect = new RectF();
    private final float mDensity;

    private SpenObjectBase mObjectBase = null;
    private ActionListener mListener = null;
    private ArrayList<SpenContextMenuItemInfo> mContextMenuItems = null;
    /**
     * Held in view pixels, unlike the object's own minimum sizes, which resize multiplies by the
     * zoom.
     */
    private RectF mMinResizeRect = null;
    /**
     * The layout key of the last size change; it is null until the first change, so the first
     * layout never cancels a gesture.
     */
    private String mPanKey = null;

    private int mStyle = 0;
    private int mViewType = 0;
    private int mTouchState = -1;
    private float mRotateAngle = 0;
    private float mFittedAngle = 0;
    /**
     * Set once a move has changed the frame; it decides whether touch up writes back and whether a
     * cancel restores.
     */
    private boolean mGestureChanged = false;
    /**
     * Set once by close() and never cleared; most entry points return early once it is set.
     */
    private boolean mClosed = false;
    private boolean mTouchEnabled = true;
    private boolean mHoverEnabled = false;
    private boolean mLongPressStatus = false;
    private boolean mContextMenuVisible = true;
    private boolean mContextMenuShowing = false;
    private boolean mObjectOutlineEnabled = true;
    private boolean mDimEnabled = false;
    private boolean mDrawHighlight = false;
    private boolean mSmartGuideEnabled = true;

    public SpenControlBase(Context context, SpenPageDoc pageDoc) {
        super(context);
        mPageDoc = pageDoc;
        // Screen density turns dp sizes (handle distance, stroke widths, handle radius) into
        // pixels.
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchManager = new ControlTouchManager();
        mControlPaint = new ControlPaint(mDensity);
    }

    // ---- object, listener, settings ----

    protected void setObjectBase(SpenObjectBase objectBase) {
        mObjectBase = objectBase;
        if (objectBase != null) {
            // Uses mCoordinateInfo as it stands, without asking the view, so the frame can lag
            // until the next fit() refreshes it.
            mRotateAngle = objectBase.getRotation();
            RectF absolute = objectBase.getRect();
            // Recording the object's rect and angle as already fitted means the next fit() sees no
            // move and reports nothing for the selection itself.
            rememberFit(absolute, mRotateAngle);
            relativeCoordinate(mRect, absolute, mCoordinateInfo);
            // Zones are rebuilt for the new object; with a null object the old zones and frame
            // stay as they were.
            registerTouchZone();
        }
    }

    public SpenObjectBase getObjectBase() {
        return mObjectBase;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        // Builds a new list on each call, holding the single object or nothing, so callers may
        // change it without affecting the control.
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        if (mObjectBase != null) {
            list.add(mObjectBase);
        }
        return list;
    }

    protected SpenPageDoc getPageDoc() {
        return mPageDoc;
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    protected ActionListener getListener() {
        return mListener;
    }

    public void setStyle(int style) {
        mStyle = style;
        // Redrawn at once because style 3 hides the whole frame in onDraw.
        invalidate();
    }

    public int getStyle() {
        return mStyle;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setSmartGuideEnabled(boolean enable) {
        mSmartGuideEnabled = enable;
    }

    public void setDrawHighlight(boolean enable) {
        mDrawHighlight = enable;
        invalidate();
    }

    public void setDimEnabled(boolean dim) {
        mDimEnabled = dim;
        invalidate();
    }

    public void setObjectOutlineEnabled(boolean outlineEnabled) {
        mObjectOutlineEnabled = outlineEnabled;
        invalidate();
    }

    protected boolean isObjectOutlineEnabled() {
        return mObjectOutlineEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
        // Turning touch off also drops any gesture under way, so the frame returns to its
        // touch-down place.
        if (!enabled) {
            cancelTouchEvent();
        }
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    protected void setHoverEnabled(boolean enable) {
        mHoverEnabled = enable;
    }

    protected boolean isHoverEnabled() {
        return mHoverEnabled;
    }

    protected void setLongPressStatus(boolean status) {
        mLongPressStatus = status;
    }

    protected boolean isLongPressStatus() {
        return mLongPressStatus;
    }

    /** The smallest rect (on the view) that a resize may leave; a zero rect allows any size. */
    protected void setMinResizeRect(RectF rect) {
        // Copied, so later changes to the caller's rect do not alter the limit.
        mMinResizeRect = (rect == null) ? null : new RectF(rect);
    }

    protected void setRotateAngle(float angle) {
        mRotateAngle = angle;
    }

    /** The angle the frame is drawn at, which follows a rotation drag before the object does. */
    protected float getBorderAngle() {
        return mRotateAngle;
    }

    /** -1 while no touch is going on, else the type of the touched zone. */
    protected int getTouchState() {
        return mTouchState;
    }

    protected ControlTouchManager getTouchManager() {
        return mTouchManager;
    }

    protected ControlPaint getControlPaint() {
        return mControlPaint;
    }

    public boolean isClosed() {
        return mClosed;
    }

    // ---- context menu ----

    public void setContextMenu(ArrayList<SpenContextMenuItemInfo> itemList) {
        mContextMenuItems = itemList;
    }

    public void setContextMenuVisible(boolean visible) {
        mContextMenuVisible = visible;
        if (!visible) {
            hideControlContextMenu();
        }
    }

    public boolean isContextMenuVisible() {
        return mContextMenuVisible;
    }

    /** Shows the menu when it is allowed, has items and the control is drawn (style 3 is not). */
    protected void showControlContextMenu() {
        // Only a flag is kept here, which isControlContextMenuShowing reports; it is false
        // whenever the item list is null or empty.
        mContextMenuShowing = !mClosed && mContextMenuVisible && mStyle != 3 && mContextMenuItems != null
                && !mContextMenuItems.isEmpty();
    }

    protected void hideControlContextMenu() {
        mContextMenuShowing = false;
    }

    protected boolean isControlContextMenuShowing() {
        return mContextMenuShowing;
    }

    // ---- coordinates ----

    protected CoordinateInfo getCoodinateInfo() {
        return mCoordinateInfo;
    }

    /** Asks the view where the page lies now. */
    protected void resetCoordinateInfo() {
        // Without a listener the previous coordinates stay in use.
        if (mListener != null) {
            mListener.onRequestCoordinateInfo(mCoordinateInfo);
        }
    }

    protected void relativeCoordinate(RectF dst, RectF src, CoordinateInfo info) {
        if (src == null) {
            return;
        }
        // Maps page to view by subtracting the pan, scaling by the zoom and adding the frame
        // offset. Each edge maps on its own, so a flipped rect stays flipped; a null source leaves
        // dst unchanged.
        dst.set((src.left - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (src.top - info.pan.y) * info.zoomRatio + info.frameRect.top,
                (src.right - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (src.bottom - info.pan.y) * info.zoomRatio + info.frameRect.top);
    }

    protected void absoluteCoordinate(RectF dst, RectF src, CoordinateInfo info) {
        // Divides by zoomRatio, so the view must report a non-zero zoom; this method has no null
        // check for src.
        dst.set((src.left - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (src.top - info.frameRect.top) / info.zoomRatio + info.pan.y,
                (src.right - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (src.bottom - info.frameRect.top) / info.zoomRatio + info.pan.y);
    }

    /** The control's rect on the view, the one the frame is drawn around. */
    public RectF getRect() {
        // Returns the live rect, not a copy, so changing it moves the frame until the next fit.
        return mRect;
    }

    protected PointF rotatePoint(float centerX, float centerY, float angle, PointF point) {
        // The angle is in degrees. In view coordinates, where y grows downward, a positive angle
        // turns clockwise on screen, so (10, 0) about the origin by 90 gives (0, 10).
        double radian = Math.toRadians(angle);
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        float dx = point.x - centerX;
        float dy = point.y - centerY;
        return new PointF((float) (dx * cos - dy * sin + centerX), (float) (dx * sin + dy * cos + centerY));
    }

    /** The point that touch points are turned about to the object's unrotated frame: its centre. */
    protected PointF getControlPivot(int touchZoneType) {
        // The zone type is ignored here, though a subclass can override this to pick a pivot per
        // type.
        return new PointF(mRect.centerX(), mRect.centerY());
    }

    /** A control point of the object (page coordinates); a subclass with control points gives them. */
    protected PointF getControlPoint(int index, float angle) {
        // Returning null makes updateTouchZoneList keep the zone's previous point.
        return null;
    }

    /** A connector end of the object (page coordinates); a line control gives them. */
    protected PointF getConnectorPosition(int index, float angle) {
        return null;
    }

    /** Where handle 1-8 or the rotation handle 10 sits on the view, turned with the frame. */
    private PointF getHandlePosition(int type) {
        RectF r = mRect;
        // Handles 1, 4 and 6 sit on the left edge, 3, 5 and 8 on the right, and the rest on the
        // vertical centre line; the rows follow the same pattern for top, middle and bottom.
        float x = (type == 1 || type == 4 || type == 6) ? r.left : (type == 3 || type == 5 || type == 8) ? r.right : r.centerX();
        float y = (type == 1 || type == 2 || type == 3) ? r.top : (type == 6 || type == 7 || type == 8) ? r.bottom : r.centerY();
        if (type == 10) {
            // min() keeps the rotation handle above the frame even after a resize has flipped top
            // below bottom.
            y = Math.min(r.top, r.bottom) - ROTATE_HANDLE_DISTANCE_DP * mDensity;
        }
        // The point is turned with the frame about its centre, so the handles follow a rotated
        // object.
        return rotatePoint(r.centerX(), r.centerY(), mRotateAngle, new PointF(x, y));
    }

    /**
     * Whether a rect of the view (moved by dx, dy and turned by angle about its centre) leaves the
     * page widened by margin. The flags and the zone type say which gesture asks; the test is the
     * same for all.
     */
    protected boolean isClippedObject(RectF rect, boolean isResize, boolean isMove, boolean isRotate, float dx,
            float dy, float angle, boolean isFlip, int margin, int touchZoneType) {
        // With no page or no rect, nothing counts as clipped.
        if (rect == null || mPageDoc == null) {
            return false;
        }
        RectF page = new RectF();
        // The page rect is mapped to the view, so it can be compared directly with the view rect.
        relativeCoordinate(page, new RectF(0, 0, mPageDoc.getWidth(), mPageDoc.getHeight()), mCoordinateInfo);
        // Widened by the margin plus half a pixel, so a corner lying on the page edge still counts
        // as inside.
        page.inset(-margin - 0.5f, -margin - 0.5f);
        RectF moved = new RectF(rect);
        moved.offset(dx, dy);
        float[][] corners = { { moved.left, moved.top }, { moved.right, moved.top }, { moved.left, moved.bottom },
                { moved.right, moved.bottom } };
        for (float[] corner : corners) {
            // Each corner is turned about the moved rect's centre, and one corner outside is
            // enough. For example, a 100 x 100 rect filling a page corner, turned 45 degrees,
            // pokes out about 21 px.
            PointF p = rotatePoint(moved.centerX(), moved.centerY(), angle, new PointF(corner[0], corner[1]));
            if (!page.contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    /** Moves the object back onto the page when it may not leave it. */
    protected void adjustObjectRect(SpenObjectBase object) {
        RectF rect = object.getRect();
        // Objects allowed off the page, and a missing page, are left alone.
        if (rect == null || object.isOutOfViewEnabled() || mPageDoc == null) {
            return;
        }
        // Pushes right by any overhang on the left and left by any overhang on the right, so left
        // -20 on a 500 wide page gives dx 20. A rect wider than the page gets the difference of
        // both overhangs.
        float dx = Math.max(0, -rect.left) - Math.max(0, rect.right - mPageDoc.getWidth());
        float dy = Math.max(0, -rect.top) - Math.max(0, rect.bottom - mPageDoc.getHeight());
        if (dx != 0 || dy != 0) {
            rect.offset(dx, dy);
            object.setRect(rect, false);
        }
    }

    // ---- fitting ----

    /**
     * Takes the object's place on the view again: rect, angle and touch zones. If the object moved
     * since the last fit, the view hears of it, unless isObjectChanged holds the report back.
     */
    public void fit() {
        if (mClosed || mObjectBase == null) {
            return;
        }
        // Asked first, before any state of the control changes.
        boolean report = isObjectChanged();
        // The view fills mCoordinateInfo now, so a pan or zoom since the last fit is taken in.
        resetCoordinateInfo();
        RectF absolute = mObjectBase.getRect();
        float angle = mObjectBase.getRotation();
        // Compared against the rect and angle of the previous fit, and a null rect never counts as
        // a move. For example, a rect going from (0, 0, 100, 100) to (10, 0, 110, 100) does count.
        boolean moved = absolute != null && (!absolute.equals(mFittedRect) || angle != mFittedAngle);
        rememberFit(absolute, angle);
        // Any angle left by a rotation drag is replaced by the object's own.
        mRotateAngle = angle;
        fit(mObjectBase, mRect);
        invalidate();
        // The report goes out only after the frame rect and zones have been updated.
        if (report && moved && mListener != null) {
            mListener.onObjectChanged(getObjectList());
        }
    }

    private void rememberFit(RectF absolute, float angle) {
        if (absolute != null) {
            mFittedRect.set(absolute);
        }
        mFittedAngle = angle;
    }

    /** Puts the object's rect on the view into rect and places the touch zones for it. */
    protected void fit(SpenObjectBase object, RectF rect) {
        // Either argument null leaves the frame as it was.
        if (object == null || rect == null) {
            return;
        }
        relativeCoordinate(rect, object.getRect(), mCoordinateInfo);
        // The touch manager gets the same fresh coordinates before its zones are placed, so hit
        // tests match what is drawn.
        mTouchManager.setCoordinateInfo(mCoordinateInfo.pan, mCoordinateInfo.zoomRatio, mCoordinateInfo.frameRect);
        mTouchManager.updateTouchZoneList();
    }

    protected void onZoom() {
        fit();
    }

    /** The hovering pen came over the canvas: the object may have changed there meanwhile. */
    protected void onCanvasHoverEnter() {
        fit();
    }

    protected void onRequestScroll(float deltaX, float deltaY) {
        if (mListener != null) {
            mListener.onRequestScroll(deltaX, deltaY);
        }
        // The frame is fitted after the scroll request, so it reflects whatever pan the view has
        // by then.
        fit();
    }

    /** The key of a layout: a size change to another key drops the gesture under way. */
    protected String getPanKey(int width, int height) {
        // For example, 1080 by 1920 gives "1080x1920"; a subclass can key layouts differently.
        return width + "x" + height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String key = getPanKey(w, h);
        // The first size change only records its key.
        boolean newLayout = mPanKey != null && !mPanKey.equals(key);
        mPanKey = key;
        if (newLayout) {
            cancelTouchEvent();
        }
        // Every size change, including the first, refits the frame to the new layout.
        fit();
    }

    /** Zones: resize handles unless the object keeps its size, the rotation handle if it turns, the body. */
    protected void registerTouchZone() {
        SpenObjectBase object = mObjectBase;
        mTouchManager.setObject(object);
        mTouchManager.setCoordinateInfo(mCoordinateInfo.pan, mCoordinateInfo.zoomRatio, mCoordinateInfo.frameRect);
        if (object == null) {
            return;
        }
        // Half the icon size serves as the hit radius around each handle centre.
        float size = SpenControlUtil.getDimensionPixelSize(getContext(), "control_handler_resize_icon_size") / 2.0f;
        // Resize option 2 gets no handles; any other value gets all eight.
        if (object.getResizeOption() != 2) {
            for (int type = 1; type <= 8; type++) {
                mTouchManager.add(new ControlTouchManager.TouchZone(type, size));
            }
        }
        if (object.isRotatable()) {
            mTouchManager.add(new ControlTouchManager.TouchZone(10, size));
        }
        // findTouchZone tests handles before areas whatever the order, and size 0 means only the
        // frame itself counts as the body.
        mTouchManager.add(new ControlTouchManager.TouchZone(9, 0));
        // The zones get their first positions right away.
        mTouchManager.updateTouchZoneList();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A closed control consumes nothing, so touches go on to other views.
        if (event == null || mClosed) {
            return false;
        }
        // While touch is off, any gesture under way is dropped on every event.
        if (!mTouchEnabled) {
            cancelTouchEvent();
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps parent views from taking over the gesture, for example by scrolling, once the
            // control has the down.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mTouchManager.onTouchEvent(event);
    }

    /** Drops the gesture under way: the frame goes back to where the object is. */
    protected void cancelTouchEvent() {
        // Reaches into the touch manager, so following moves are ignored until a new down.
        mTouchManager.mTouchedZone = null;
        mTouchState = -1;
        // There is nothing to restore if no move changed the frame.
        if (mGestureChanged) {
            mGestureChanged = false;
            mRect.set(mDownRect);
            // The angle goes back to the object's fitted one, which undoes a rotation drag.
            mRotateAngle = mFittedAngle;
            invalidate();
        }
    }

    /** A touch outside every zone closes the control, unless it is the first touch of a selection. */
    protected void handleTouchDownEvent(ControlTouchManager.TouchZone touchZone, PointF point,
            boolean isTouchDownOnFirstSelection) {
        // Any touch, inside or outside, hides the menu; touch up shows it again.
        hideControlContextMenu();
        if (touchZone == null || touchZone.getType() == -1) {
            if (!isTouchDownOnFirstSelection) {
                // close() tells the view through onClosed, and the rest of this gesture is then
                // ignored because the control is closed.
                close();
            }
            return;
        }
        // Both the point and the rect are saved, so each move is computed from the start of the
        // gesture.
        mDownPoint.set(point);
        mDownRect.set(mRect);
        mGestureChanged = false;
    }

    /** Moves (9), resizes (1-8) or turns (10) the frame; the object follows at touch up. */
    protected void handleTouchMoveEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        SpenObjectBase object = mObjectBase;
        if (mClosed || object == null || touchZone == null) {
            return;
        }
        int type = touchZone.getType();
        float dx = point.x - mDownPoint.x;
        float dy = point.y - mDownPoint.y;
        // Every move starts from the touch-down rect, so deltas do not pile up; moves to +5 and
        // then +12 leave the frame 12 px from the start.
        RectF next = new RectF(mDownRect);
        if (type == 9) {
            if (!object.isMovable()) {
                return;
            }
            next.offset(dx, dy);
            // A move that would put any turned corner off the page is refused whole, leaving the
            // frame at its last accepted place. next is already offset, so no extra dx and dy are
            // passed.
            if (!object.isOutOfViewEnabled()
                    && isClippedObject(next, false, true, false, 0, 0, mRotateAngle, false, 0, type)) {
                return;
            }
        } else if (type >= 1 && type <= 8) {
            if (object.getResizeOption() == 2) {
                return;
            }
            // The drag is turned back into the frame's own axes. At 90 degrees a drag of (0, 10)
            // becomes (10, 0), which changes the object's width.
            PointF delta = rotatePoint(0, 0, -mRotateAngle, new PointF(dx, dy));
            resize(next, type, delta.x, delta.y, object);
        } else if (type == 10) {
            if (!object.isRotatable()) {
                return;
            }
            // atan2 gives 0 degrees to the right of the centre; adding 90 makes a point straight
            // above the centre 0 and a point to the right 90.
            float angle = (float) Math.toDegrees(Math.atan2(point.y - mRect.centerY(), point.x - mRect.centerX())) + 90;
            // Maps the -90..270 range into 0 up to but not including 360, so -30 becomes 330.
            mRotateAngle = (angle + 360) % 360;
            // A rotation returns here: the frame rect stays put and only the angle changes.
            mGestureChanged = true;
            invalidate();
            return;
        } else {
            // Subclass zone types move nothing here.
            return;
        }
        mRect.set(next);
        mGestureChanged = true;
        invalidate();
    }

    private void resize(RectF rect, int type, float dx, float dy, SpenObjectBase object) {
        float zoom = mCoordinateInfo.zoomRatio;
        // The larger of the object's minimum scaled to the view and the control's own minimum (1
        // px without one) wins. For example, min width 40 at zoom 1.5 with no control minimum
        // gives 60.
        float minW = Math.max(object.getMinWidth() * zoom, mMinResizeRect == null ? 1 : mMinResizeRect.width());
        float minH = Math.max(object.getMinHeight() * zoom, mMinResizeRect == null ? 1 : mMinResizeRect.height());
        // A maximum of 0 or less means no upper limit.
        float maxW = object.getMaxWidth() > 0 ? object.getMaxWidth() * zoom : Float.MAX_VALUE;
        float maxH = object.getMaxHeight() > 0 ? object.getMaxHeight() * zoom : Float.MAX_VALUE;
        // Corner handles change both axes; side handles 2, 4, 5 and 7 change only one.
        if (type == 1 || type == 4 || type == 6) {
            rect.left = clampSpan(rect.right, rect.left + dx, minW, maxW);
        } else if (type == 3 || type == 5 || type == 8) {
            rect.right = clampSpan(rect.left, rect.right + dx, minW, maxW);
        }
        if (type == 1 || type == 2 || type == 3) {
            rect.top = clampSpan(rect.bottom, rect.top + dy, minH, maxH);
        } else if (type == 6 || type == 7 || type == 8) {
            rect.bottom = clampSpan(rect.top, rect.bottom + dy, minH, maxH);
        }
    }

    /** The moving edge kept within min..max of the fixed one; it may pass it (the rect flips). */
    private static float clampSpan(float fixed, float moving, float min, float max) {
        // Example: fixed right 100, left dragged to 40, min 80 gives span -60 and length 80, so
        // left becomes 20. Left dragged to 160 gives span +60, also raised to 80, so left ends at
        // 180 and the rect is flipped.
        float span = moving - fixed;
        float length = Math.max(min, Math.min(max, Math.abs(span)));
        return fixed + (span < 0 ? -length : length);
    }

    /** Writes a changed frame into the object (the fit after it reports it); then the menu comes back. */
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        // Cleared before any early return, so every up ends the touch state.
        mTouchState = -1;
        SpenObjectBase object = mObjectBase;
        // Outside touches and closed controls write nothing back and show no menu.
        if (mClosed || object == null || touchZone == null || touchZone.getType() == -1) {
            return;
        }
        if (mGestureChanged) {
            mGestureChanged = false;
            // A rotation writes only the angle; every other gesture writes the frame rect, mapped
            // back to the page.
            if (touchZone.getType() == 10) {
                object.setRotation(mRotateAngle);
                if (mListener != null) {
                    mListener.onRotationChanged(mRotateAngle, object);
                }
            } else {
                RectF absolute = new RectF();
                absoluteCoordinate(absolute, mRect, mCoordinateInfo);
                object.setRect(absolute, false);
                // The listener gets the object's rect as read back after setRect.
                onRectChanged(object.getRect(), object);
            }
            // fit() then reads the object back, redraws it and, through its comparison with the
            // last fit, reports onObjectChanged.
            fit();
        }
        // Subclass zones 11 and above do not bring the menu back.
        if (touchZone.getType() <= 10) {
            showControlContextMenu();
        }
    }

    protected void onRectChanged(RectF rect, SpenObjectBase object) {
        if (mListener != null) {
            mListener.onRectChanged(rect, object);
        }
    }

    /** Whether a change is to be reported; a subclass may hold one back. */
    protected boolean isObjectChanged() {
        // Both fit() and onObjectChanged() read this, so an override returning false silences both
        // reports.
        return true;
    }

    protected void onObjectChanged() {
        if (isObjectChanged() && mListener != null) {
            mListener.onObjectChanged(getObjectList());
        }
    }

    public int getPixel(int x, int y) {
        // Returns 0 when no listener is set.
        return (mListener == null) ? 0 : mListener.onRequestPixel(x, y);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        // Style 3 draws nothing: no frame, no dim and no highlight.
        if (mClosed || mObjectBase == null || mStyle == 3) {
            return;
        }
        if (mDimEnabled) {
            drawDimmingWindow(canvas);
        }
        if (mDrawHighlight) {
            for (SpenObjectBase object : getObjectList()) {
                // Objects of type 1 are cast to strokes, and only they get a highlight.
                if (object != null && object.getType() == 1) {
                    drawHighlightStroke(canvas, (SpenObjectStroke) object);
                }
            }
        }
        // The frame is drawn last, so it lies over the dim and the highlight.
        onDrawBorder(canvas, mRect, mObjectBase);
    }

    /** Dims the view around the frame. */
    protected void drawDimmingWindow(Canvas canvas) {
        RectF r = new RectF(mRect);
        // Sorted so a flipped frame still leaves the right hole; the dim follows the unturned rect
        // even when the frame is rotated.
        r.sort();
        Paint dim = mControlPaint.getPaint(3);
        // Four bands (above, below, left and right of the frame) cover the view without
        // overlapping.
        canvas.drawRect(0, 0, getWidth(), r.top, dim);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dim);
    }

    /** The frame, turned with the object, and its handles. */
    protected void onDrawBorder(Canvas canvas, RectF rect, SpenObjectBase objectBase) {
        if (mObjectOutlineEnabled) {
            canvas.save();
            // Only the outline is drawn turned; handle positions from getHandlePosition are
            // already rotated, so they are drawn after restore().
            canvas.rotate(mRotateAngle, rect.centerX(), rect.centerY());
            canvas.drawRect(rect, mControlPaint.getPaint(1));
            canvas.restore();
        }
        float radius = 4 * mDensity;
        for (ControlTouchManager.TouchZone zone : mTouchManager.getZones()) {
            int type = zone.getType();
            // Handles are drawn only for zones that exist, so an object without resize or rotation
            // shows none of those handles.
            if ((type >= 1 && type <= 8) || type == 10) {
                PointF center = getHandlePosition(type);
                // A filled circle with paint 2 first, then its outline with paint 1 on top.
                canvas.drawCircle(center.x, center.y, radius, mControlPaint.getPaint(2));
                canvas.drawCircle(center.x, center.y, radius, mControlPaint.getPaint(1));
            }
        }
    }

    /** Traces a stroke's points on the view, as wide as its pen. */
    protected void drawHighlightStroke(Canvas canvas, SpenObjectStroke stroke) {
        PointF[] points = stroke.getPoints();
        if (points == null || points.length == 0) {
            return;
        }
        CoordinateInfo info = mCoordinateInfo;
        Path path = new Path();
        for (int i = 0; i < points.length; i++) {
            // The same page-to-view mapping as relativeCoordinate, applied to each point.
            float x = (points[i].x - info.pan.x) * info.zoomRatio + info.frameRect.left;
            float y = (points[i].y - info.pan.y) * info.zoomRatio + info.frameRect.top;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        Paint paint = mControlPaint.getPaint(6);
        // Never thinner than 2 dp, however far zoomed out: pen size 4 at zoom 0.25 gives 1 px,
        // raised to 2 px at density 1. This sets the width on the shared paint 6.
        paint.setStrokeWidth(Math.max(stroke.getPenSize() * info.zoomRatio, 2 * mDensity));
        canvas.drawPath(path, paint);
    }

    /** Loads a drawable of the pen package by name at the given size, or null if there is none. */
    protected Drawable resizeImage(String name, int width, int height) {
        Resources res = getContext().getResources();
        // getIdentifier returns 0 when the pen package has no drawable of that name.
        int id = res.getIdentifier(name, "drawable", Spen.getSpenPackageName());
        if (id == 0) {
            return null;
        }
        return SpenControlUtil.resizeImage(getContext(), res, id, width, height, false);
    }

    /** The drawable drawn over its blurred shadow, offset by dx, dy, into a bitmap of its size. */
    protected Bitmap addShadow(Drawable drawable, int height, int width, int color, int radius, float dx, float dy) {
        // Height comes before width in the parameters; a zero or negative size gives null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is stretched to the full bitmap size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(source));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint();
        shadow.setColor(color);
        // The shadow takes a third of the colour's alpha, so 255 becomes 85.
        shadow.setAlpha(Color.alpha(color) / 3);
        if (radius > 0) {
            shadow.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        // extractAlpha turns the drawing into a mask, so the shadow takes the paint's colour. The
        // result has the same size as the source, so shadow shifted past the edges is cut off.
        canvas.drawBitmap(source.extractAlpha(), dx, dy, shadow);
        canvas.drawBitmap(source, 0, 0, null);
        // Only the intermediate bitmap is recycled; the caller owns the returned one.
        source.recycle();
        return result;
    }

    // ---- closing ----

    /** Closes the control once and tells the view, which takes it away. */
    public void close() {
        if (mClosed) {
            return;
        }
        // Marked closed first, so any call made back into the control from the listener returns
        // early.
        mClosed = true;
        hideControlContextMenu();
        ArrayList<SpenObjectBase> list = getObjectList();
        ActionListener listener = mListener;
        // The listener is dropped before onClosed, so nothing later reaches it; the object list
        // was taken just before.
        mListener = null;
        if (listener != null) {
            listener.onClosed(list);
        }
    }
}
