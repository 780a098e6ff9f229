/*
 * Provides the on-screen editing control for one line object. It registers touch zones for the two
 * connector ends, the whole line and each control point, and draws handle bitmaps over them.
 * During a drag, handleTouchMoveEvent edits only working copies (mLineProperties, mRectLineForMove
 * and their restricted-move counterparts) and invalidates, so onDrawBorder can draw a preview
 * path. handleTouchUpEvent then writes the result to the line, by connecting, repositioning or
 * moving it, and calls onObjectChanged to refit. setObject has to run before registerTouchZone,
 * fit or any touch handler, because all of them dereference getObject().
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;

/**
 * Builds on SpenControlBase for the touch manager, coordinate info, control paints, style and
 * invalidation; the overrides below add the line-specific zones, drawing and drag handling.
 */
public class SpenControlLine extends SpenControlBase {

    private static final String TAG = "SpenControlLine";

    /**
     * Used three ways: as the search radius around the connector, as the largest truncated
     * distance at which an end snaps to a magnetic point (both in absolute page coordinates), and
     * as the raw touch distance under which moving a connected line counts as going back to where
     * it started.
     */
    private static final int OBJECT_CONNECTION_THRESHOLD = 70;

    /**
     * Resource names passed to resizeImage. The connected and disconnected end handles load the
     * same image and differ only by the paint color used to tint them in initialize.
     */
    private static final String DEFAULT_CONNECT_POINT = "shape_point_connect";
    private static final String DEFAULT_LINE_CONNECTED_POINT = "selection_handler";
    private static final String DEFAULT_LINE_DISCONNECTED_POINT = "selection_handler";
    private static final String DEFAULT_EDIT_POINT = "shape_point_edit";

    private final Context mContext;
    /**
     * Holds two connector zones, one move zone and one zone per control point. It stays 0 until
     * registerTouchZone runs, and onDrawBorder draws nothing while it is 0.
     */
    private int mTouchZoneIdListSize;
    /**
     * Zone ids from the touch manager, in registration order: start, end, move, then control
     * points 0..n-1.
     */
    private int[] mTouchZoneIdList;
    /**
     * Cached at registration so that fit can tell when the line gained or lost control points and
     * the zones must be rebuilt.
     */
    private int mControlPointCount;
    /**
     * Half the resize icon size in pixels, used as the hit radius of every zone.
     */
    private float mControlPointRadius;

    /**
     * Tinted source images. Their intrinsic sizes center the handles, and each is rendered once
     * into its shadow bitmap, which is what is actually drawn.
     */
    private Drawable mBorderPointDrawable;
    private Drawable mConnectionLinePointDrawable;
    private Drawable mControlLinePointDrawable;
    private Drawable mShapeConnectionPointDrawable;
    /**
     * Working copy edited while dragging and drawn as the preview path. setObject, fit and
     * onSizeChanged reseed it from the line.
     */
    private SpenObjectLine.Properties mLineProperties = null;
    /**
     * Second working copy whose connector follows the finger even past the page edge; it is drawn
     * instead of mLineProperties while the drag is restricted.
     */
    private SpenObjectLine.Properties mLinePropertiesForRestrictedMove = null;
    /**
     * Candidate rect for a whole-line move, committed at touch-up unless mBackToInitialPoint is
     * set.
     */
    private RectF mRectLineForMove = null;
    /**
     * Unclamped rect that follows the finger while restricted; once it is no longer clipped, the
     * drag leaves restricted state.
     */
    private RectF mObjRestrictedMovingRect = null;
    /**
     * Shape found under a dragged connector. Its connection points are drawn, and touch-up uses it
     * to connect. It is cast to SpenObjectShapeBase wherever it is used.
     */
    private SpenObjectBase mObjBaseFound = null;
    /**
     * Down point in the touch coordinates passed to the handlers. Every move delta is measured
     * from it, not from the previous move.
     */
    private PointF mInitialDownPoint = null;
    /**
     * Always follows the finger, in absolute coordinates.
     */
    private PointF mRestrictedConnectorPoint = null;
    /**
     * Follows the finger too, except while restricted, when it holds the last clamped in-page
     * position; this is the point that is connected or placed.
     */
    private PointF mConnectorPoint = null;
    /**
     * When true, touch-up of a move leaves the line's rect and connections unchanged.
     */
    private boolean mBackToInitialPoint = false;
    /**
     * Becomes true once a drag passes 20 px on either axis and stays true until touch-up or a size
     * change. This is what separates a tap, which shows the context menu, from a drag.
     */
    private boolean mTrivialMovingEn = false;
    /**
     * Set by onSizeChanged. The next move event consumes it and clears the restricted and drag
     * flags; until then no preview is drawn.
     */
    private boolean mIsSizeChanged = false;
    /**
     * True while the dragged end or rect would leave the page with out-of-view disabled; the
     * preview is then drawn from the restricted copies.
     */
    private boolean mIsObjectRestrictedMoving = false;

    /*
     * Shadow Bitmaps
     */
    private Bitmap mBorderPointShadowBitmap = null;
    private Bitmap mConnectionLinePointShadowBitmap = null;
    private Bitmap mControlLinePointShadowBitmap = null;
    private Bitmap mShapeConnectionPointShadowBitmap = null;

    /**
     * super runs first so that getControlPaint works in initialize, and mContext must be set
     * before initialize because it reads dimensions through it.
     */
    public SpenControlLine(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        mContext = context;
        initialize();
        setSmartGuideEnabled(false);
    }

    /**
     * Sets the line object.
     * 
     * @param object A line object.
     */
    public void setObject(SpenObjectLine object) {
        // A null object is ignored, so the previous object and working state stay in place.
        if (object != null) {
            setObjectBase(object);
            setMinResizeRect(new RectF(0, 0, 0, 0));
            // Seeds both working copies and both move rects from the object, so the first drag
            // starts from its current geometry.
            mLineProperties = object.getProperties();
            mLinePropertiesForRestrictedMove = object.getProperties();
            mRectLineForMove = object.getRect();
            mObjRestrictedMovingRect = object.getRect();
        }
    }

    /**
     * Gets the line object.
     * 
     * @return SpenObjectLine
     */
    public SpenObjectLine getObject() {
        // The cast holds as long as the base object is set only through setObject.
        return (SpenObjectLine) getObjectBase();
    }

    @Override
    public void close() {
        // Each bitmap is recycled and nulled, so a second close skips it; the base close runs
        // last.
        if (mBorderPointShadowBitmap != null) {
            mBorderPointShadowBitmap.recycle();
            mBorderPointShadowBitmap = null;
        }
        if (mConnectionLinePointShadowBitmap != null) {
            mConnectionLinePointShadowBitmap.recycle();
            mConnectionLinePointShadowBitmap = null;
        }
        if (mControlLinePointShadowBitmap != null) {
            mControlLinePointShadowBitmap.recycle();
            mControlLinePointShadowBitmap = null;
        }
        if (mShapeConnectionPointShadowBitmap != null) {
            mShapeConnectionPointShadowBitmap.recycle();
            mShapeConnectionPointShadowBitmap = null;
        }
        super.close();
    }

    @Override
    protected void registerTouchZone() {
        SpenObjectLine objLine = getObject();
        // Refreshes pan, zoom and frame before passing them to the touch manager, so the zones map
        // from the current view.
        resetCoordinateInfo();

        getTouchManager().setObject(objLine);
        getTouchManager().setCoordinateInfo(getCoodinateInfo().pan, getCoodinateInfo().zoomRatio,
                getCoodinateInfo().frameRect);
        mControlPointRadius = SpenControlUtil.getDimensionPixelSize(mContext,
                "control_handler_resize_icon_size") / 2.0f;
        mControlPointCount = objLine.getControlPointCount();
        // With 2 control points this gives 5 zones: ids[0]=start, ids[1]=end, ids[2]=move, ids[3]
        // and ids[4]=control points 0 and 1.
        mTouchZoneIdListSize = 2 + 1 + mControlPointCount;
        int nTouchZoneIndex = 0;
        mTouchZoneIdList = new int[mTouchZoneIdListSize];

        // Get connection point of a line
        PointF ptBegin = objLine.getConnectorPosition(0, 0);
        // The second argument is the rotation in degrees, as in the getConnectorPosition override
        // below.
        PointF ptEnd = objLine.getConnectorPosition(1, 0);

        // Touch zone types: 13 = line connector, 14 = line move, 12 = control point
        ControlTouchManager.TouchZone touchZoneLineStartPoint = new ControlTouchManager.TouchZone(13,
                mControlPointRadius, ptBegin, 0);
        // The last constructor argument comes back as getControlPointIndex(); 0 and 1 select the
        // begin or end connector during a drag.
        mTouchZoneIdList[nTouchZoneIndex++] = getTouchManager().add(touchZoneLineStartPoint);

        ControlTouchManager.TouchZone touchZoneLineEndPoint = new ControlTouchManager.TouchZone(13,
                mControlPointRadius, ptEnd, 1);
        mTouchZoneIdList[nTouchZoneIndex++] = getTouchManager().add(touchZoneLineEndPoint);

        // Move handler(Added to Selected Line Object)
        ControlTouchManager.TouchZone touchZoneLineMove = new ControlTouchManager.TouchZone(14,
                mControlPointRadius);
        // The move zone gets no point or index; touch handling uses only its type.
        mTouchZoneIdList[nTouchZoneIndex++] = getTouchManager().add(touchZoneLineMove);

        // Control handler
        for (int i = 0; i < mControlPointCount; i++) {
            // The loop index is stored as the zone index, so moveControlPoint and setControlPoint
            // address the same point that was hit.
            PointF ptControl = objLine.getControlPoint(i, 0);
            ControlTouchManager.TouchZone touchZoneControlPoint = new ControlTouchManager.TouchZone(12,
                    mControlPointRadius, ptControl, i);
            mTouchZoneIdList[nTouchZoneIndex++] = getTouchManager().add(touchZoneControlPoint);
        }

        // Rebuilt once, after every zone has been added.
        getTouchManager().updateTouchZoneList();
    }

    /**
     * Fits the line object with the view.<br>
     * The size and the position of the display rect of the line object are adjusted.
     */
    @Override
    public void fit() {
        SpenObjectLine objLine = getObject();

        // Control point count
        int nNewPTCount = objLine.getControlPointCount();
        // Rebuilds the zones only when the point count changed. Positions follow the object,
        // because drawing reads them fresh from the line.
        if (mControlPointCount != nNewPTCount) {
            registerTouchZone();
        }

        // Reseeding throws away any preview left over from a drag and starts the next one from the
        // committed geometry.
        mLineProperties = objLine.getProperties();
        mLinePropertiesForRestrictedMove = objLine.getProperties();
        mRectLineForMove = objLine.getRect();
        mObjRestrictedMovingRect = objLine.getRect();
        super.fit();
    }

    @Override
    protected void onObjectChanged() {
        SpenObjectLine objLine = getObject();
        // Passes the new rect through onRectChanged before fit, so the base layout uses the
        // committed geometry; touch-up reaches this after every completed drag.
        RectF newRect = objLine.getRect();
        onRectChanged(newRect, getObjectBase());
        fit();
    }

    private void initialize() {
        // Three icon sizes are used: connect for shape connection points, resize for both end
        // handles, edit for control points.
        int controlPointIconSize = SpenControlUtil.getDimensionPixelSize(mContext,
                "control_handler_connect_icon_size");
        mShapeConnectionPointDrawable = resizeImage(DEFAULT_CONNECT_POINT, controlPointIconSize,
                controlPointIconSize);
        controlPointIconSize = SpenControlUtil.getDimensionPixelSize(mContext,
                "control_handler_resize_icon_size");
        mConnectionLinePointDrawable = resizeImage(DEFAULT_LINE_CONNECTED_POINT,
                controlPointIconSize, controlPointIconSize);
        mBorderPointDrawable = resizeImage(DEFAULT_LINE_DISCONNECTED_POINT, controlPointIconSize,
                controlPointIconSize);
        controlPointIconSize = SpenControlUtil.getDimensionPixelSize(mContext,
                "control_handler_edit_icon_size");
        mControlLinePointDrawable = resizeImage(DEFAULT_EDIT_POINT, controlPointIconSize,
                controlPointIconSize);

        // The shadow is opaque black with radius 3 and offset (1, 3), the same for every handle.
        final int SHADOW_COLOR = 0xFF000000;
        final int SHADOW_RADIUS = 3;
        final float SHADOW_DX = 1.0f;
        final float SHADOW_DY = 3.0f;

        // A drawable that fails to load is skipped, and its shadow bitmap stays null. Each loaded
        // drawable is tinted with one control paint's color using MULTIPLY before its shadow
        // bitmap is rendered.
        if (mShapeConnectionPointDrawable != null) {
            mShapeConnectionPointDrawable.setColorFilter(getControlPaint().getPaint(11).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mShapeConnectionPointShadowBitmap = addShadow(mShapeConnectionPointDrawable,
                    mShapeConnectionPointDrawable.getIntrinsicHeight(),
                    mShapeConnectionPointDrawable.getIntrinsicWidth(),
                    SHADOW_COLOR,
                    SHADOW_RADIUS,
                    SHADOW_DX,
                    SHADOW_DY);
        }

        if (mConnectionLinePointDrawable != null) {
            mConnectionLinePointDrawable.setColorFilter(getControlPaint().getPaint(11).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mConnectionLinePointShadowBitmap = addShadow(mConnectionLinePointDrawable,
                    mConnectionLinePointDrawable.getIntrinsicHeight(),
                    mConnectionLinePointDrawable.getIntrinsicWidth(),
                    SHADOW_COLOR,
                    SHADOW_RADIUS,
                    SHADOW_DX,
                    SHADOW_DY);
        }

        if (mBorderPointDrawable != null) {
            mBorderPointDrawable.setColorFilter(getControlPaint().getPaint(9).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mBorderPointShadowBitmap = addShadow(mBorderPointDrawable,
                    mBorderPointDrawable.getIntrinsicHeight(),
                    mBorderPointDrawable.getIntrinsicWidth(),
                    SHADOW_COLOR,
                    SHADOW_RADIUS,
                    SHADOW_DX,
                    SHADOW_DY);
        }

        if (mControlLinePointDrawable != null) {
            mControlLinePointDrawable.setColorFilter(getControlPaint().getPaint(10).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mControlLinePointShadowBitmap = addShadow(mControlLinePointDrawable,
                    mControlLinePointDrawable.getIntrinsicHeight(),
                    mControlLinePointDrawable.getIntrinsicWidth(),
                    SHADOW_COLOR,
                    SHADOW_RADIUS,
                    SHADOW_DX,
                    SHADOW_DY);
        }
    }

    protected void drawFoundObjectShape(Canvas canvas) {
        if (mObjBaseFound != null) {
            // The found object is assumed to be a shape, as handleTouchMoveEvent only stores
            // results of a magnetic search.
            SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) mObjBaseFound;
            int controlPointIconSize = SpenControlUtil.getDimensionPixelSize(mContext,
                    "control_handler_connect_icon_size");

            int w = mShapeConnectionPointDrawable.getIntrinsicWidth();
            int h = mShapeConnectionPointDrawable.getIntrinsicHeight();
            // Rounds half sizes, so a 25 px wide icon gives halfX = round(12.5) = 13 and a drawn
            // box 26 px wide centered on the point.
            final int halfX = Math.round(w / 2.0f);
            final int halfY = Math.round(h / 2.0f);
            Rect bounds = new Rect();
            int CenterX, CenterY;

            // Connection points
            int nConnectionPoint = objShapeBase.getMagneticConnectionPointCount();
            for (int i = 0; i < nConnectionPoint; i++) {
                // Each magnetic point is in page coordinates; getControlRect maps it to a view
                // rect whose center positions the marker.
                CenterX = Math.round(getTouchManager().getControlRect(controlPointIconSize,
                        objShapeBase.getMagneticConnectionPoint(i)).centerX());
                CenterY = Math.round(getTouchManager().getControlRect(controlPointIconSize,
                        objShapeBase.getMagneticConnectionPoint(i)).centerY());
                bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
                mShapeConnectionPointDrawable.setBounds(new Rect(bounds.left, bounds.top,
                        bounds.right, bounds.bottom));

                // The shadow bitmap is drawn with its top-left at the box corner, so it ends up
                // centered on the connection point.
                canvas.drawBitmap(mShapeConnectionPointShadowBitmap, bounds.left, bounds.top,
                        null);
            }
        }
    }

    @Override
    protected void onDrawBorder(Canvas canvas, RectF viewRect, SpenObjectBase objectBase) {
        SpenObjectLine objLine = (SpenObjectLine) objectBase;
        int controlPointIconSize = SpenControlUtil.getDimensionPixelSize(mContext,
                "control_handler_resize_icon_size");

        // Nothing is drawn until registerTouchZone has filled the zone list.
        if (mTouchZoneIdListSize > 0) {
            RectF tRect = null;
            int w = 0;
            int h = 0;
            int halfX;
            int halfY;
            int CenterX, CenterY;
            Rect bounds = new Rect();

            // First point
            tRect = getTouchManager().getControlRect(controlPointIconSize,
                    objLine.getConnectorPosition(0, 0));
            w = mBorderPointDrawable.getIntrinsicWidth();
            h = mBorderPointDrawable.getIntrinsicHeight();
            halfX = Math.round(w / 2.0f);
            halfY = Math.round(h / 2.0f);
            CenterX = Math.round(tRect.centerX());
            CenterY = Math.round(tRect.centerY());
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mBorderPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right,
                    bounds.bottom));

            // An end attached to an object uses the connected-handle bitmap; a free end uses the
            // border bitmap.
            if (objLine.getConnectedObject(0) != null) {
                canvas.drawBitmap(mConnectionLinePointShadowBitmap, bounds.left, bounds.top, null);
            } else {
                canvas.drawBitmap(mBorderPointShadowBitmap, bounds.left, bounds.top, null);
            }

            // Second point
            tRect = getTouchManager().getControlRect(controlPointIconSize,
                    objLine.getConnectorPosition(1, 0));
            // The second end reuses halfX and halfY from the border drawable; both end handles
            // come from the same resize-sized image.
            CenterX = Math.round(tRect.centerX());
            CenterY = Math.round(tRect.centerY());
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mBorderPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right,
                    bounds.bottom));

            if (objLine.getConnectedObject(1) != null) {
                canvas.drawBitmap(mConnectionLinePointShadowBitmap, bounds.left, bounds.top, null);
            } else {
                canvas.drawBitmap(mBorderPointShadowBitmap, bounds.left, bounds.top, null);
            }

            // Control point
            w = mControlLinePointDrawable.getIntrinsicWidth();
            h = mControlLinePointDrawable.getIntrinsicHeight();
            halfX = Math.round(w / 2.0f);
            halfY = Math.round(h / 2.0f);
            for (int i = 0; i < mControlPointCount; i++) {
                tRect = getTouchManager().getControlRect(controlPointIconSize,
                        objLine.getControlPoint(i, 0));
                CenterX = Math.round(tRect.centerX());
                CenterY = Math.round(tRect.centerY());
                bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
                mControlLinePointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right,
                        bounds.bottom));

                canvas.drawBitmap(mControlLinePointShadowBitmap, bounds.left, bounds.top,
                        null);
            }

            // The restricted preview takes priority. Otherwise the normal preview appears only
            // after the drag threshold has been passed and while no size change is pending.
            if (mIsObjectRestrictedMoving) {
                drawPath(canvas, mLinePropertiesForRestrictedMove, true);
            } else if (mTrivialMovingEn && (!mIsSizeChanged)) {
                drawPath(canvas, mLineProperties, false);
            }

            // Drawn last so the shape's connection markers sit above the line handles.
            if (mObjBaseFound != null) {
                drawFoundObjectShape(canvas);
            }
        }
    }

    private void drawPath(Canvas canvas, SpenObjectLine.Properties properties, boolean bRestrictedMove) {
        // The path is built in page coordinates from the given properties, not from the line, so
        // it shows the uncommitted drag.
        Path androidPath = SpenObjectLine.makePath(properties).copyToAndroidPath();
        CoordinateInfo coordInfo = getCoodinateInfo();
        canvas.save();
        canvas.scale(coordInfo.zoomRatio, coordInfo.zoomRatio);
        // After scaling by zoom z, this translation maps a page point p to (p - pan) * z + frame.
        // With z=2, pan.x=10, frame.left=100, p.x=30: (30 + 100/2 - 10) * 2 = 140 = (30 - 10) * 2
        // + 100.
        canvas.translate(
                coordInfo.frameRect.left / coordInfo.zoomRatio - coordInfo.pan.x,
                coordInfo.frameRect.top / coordInfo.zoomRatio - coordInfo.pan.y);
        // Restricted and normal previews use different control paints so the two states are drawn
        // differently.
        if (bRestrictedMove) {
            canvas.drawPath(androidPath, getControlPaint().getPaint(14));
        } else {
            canvas.drawPath(androidPath, getControlPaint().getPaint(0));
        }
        canvas.restore();
        canvas.save();
    }

    @Override
    protected void handleTouchDownEvent(ControlTouchManager.TouchZone touchZone, PointF pt,
            boolean isTouchDownOnFirstSelection) {

        // A null or type -1 zone closes this control.
        if (touchZone == null || touchZone.getType() == -1) {
            close();
        } else {
            // Only the three line zone types start a drag; other types leave state unchanged.
            if (touchZone.getType() == 13
                    || touchZone.getType() == 12
                    || touchZone.getType() == 14) {

                // Stores the down point in touch coordinates and both connector points in absolute
                // coordinates, and clears the restricted and back-to-start flags. mTrivialMovingEn
                // is not reset here; touch-up clears it.
                mInitialDownPoint = pt;
                mIsObjectRestrictedMoving = false;
                mBackToInitialPoint = false;
                mRestrictedConnectorPoint = getTouchManager().getAbsoluteCoordinate(pt);
                mConnectorPoint = getTouchManager().getAbsoluteCoordinate(pt);
            }
        }
    }

    @Override
    protected void handleTouchMoveEvent(ControlTouchManager.TouchZone touchZone, PointF pt) {
        // Ignores the move when the zone is missing, when the move zone is dragged but the line is
        // not movable, or when a connector zone is dragged while getResizeOption() returns 2.
        if (touchZone == null || touchZone.getType() == -1
                || !(getObject().isMovable() || touchZone.getType() != 14)
                || !(getObject().getResizeOption() != 2
                    || touchZone.getType() != 13)) {
            return;
        }

        // Total offset since touch-down, not since the last event; later steps shift the object's
        // own rect by it, so the move is not cumulative.
        float fChangeX = pt.x - mInitialDownPoint.x;
        float fChangeY = pt.y - mInitialDownPoint.y;
        final float trivialMoveThreshold = 20.0f;
        // A drag of (15, 12) is still ignored; (21, 0) starts it. After that, small offsets pass
        // through, because the flag stays set.
        if ((Math.abs(fChangeX) < trivialMoveThreshold && Math.abs(fChangeY) < trivialMoveThreshold)
                && !mTrivialMovingEn) {
            return;
        }

        mTrivialMovingEn = true;
        int nControlPointIndex = touchZone.getControlPointIndex();
        PointF pCurrentPoint = getTouchManager().getAbsoluteCoordinate(pt);
        if (pCurrentPoint == null) {
            // Falls back to the page origin if the coordinate conversion returns null.
            pCurrentPoint = new PointF(0.0f, 0.0f);
        }

        // Copy of the last accepted connector position, used as the clamped point when the end
        // first leaves the page.
        PointF pPreviousPoint = new PointF(mConnectorPoint.x, mConnectorPoint.y);

        // While restricted the connector stays frozen at its clamped spot, but the restricted
        // point keeps tracking the finger.
        if (!mIsObjectRestrictedMoving) {
            mConnectorPoint = pCurrentPoint;
        }
        mRestrictedConnectorPoint = pCurrentPoint;
        SpenObjectBase objBase = null;
        SpenObjectLine objLine = getObject();

        if (touchZone.getType() == 13) {
            // Find connections point the magnetic case
            // Find objects with connection points within the connection threshold
            objBase = getPageDoc().findTopObjectAtPosition(OBJECT_CONNECTION_THRESHOLD,
                    mConnectorPoint.x,
                    mConnectorPoint.y,
                    OBJECT_CONNECTION_THRESHOLD);

            if (objBase != null) {
                // With out-of-view disabled, the restricted copy follows the raw finger, and the
                // restricted state is entered or left here.
                if (!getObject().isOutOfViewEnabled()) {
                    if (nControlPointIndex == 0) {
                        mLinePropertiesForRestrictedMove.setBeginConnector(
                                mRestrictedConnectorPoint, null, 0);
                    } else if (nControlPointIndex == 1) {
                        mLinePropertiesForRestrictedMove.setEndConnector(
                                mRestrictedConnectorPoint, null, 0);
                    }

                    if (mIsObjectRestrictedMoving) {
                        // The drag leaves restricted state as soon as the finger is back inside
                        // the page, and the connector jumps to it.
                        if (!isPointOutsideView(mRestrictedConnectorPoint)) {
                            mIsObjectRestrictedMoving = false;
                            mConnectorPoint.set(mRestrictedConnectorPoint);
                        }
                    } else {
                        if (isPointOutsideView(mConnectorPoint)) {
                            mIsObjectRestrictedMoving = true;
                            // On entering restricted state, clamps the previous point into the
                            // page. On a 1000 x 800 page, (-5, 300) becomes (0, 300), and x =
                            // 1000.0001 is left as is because it is within the 0.0002 tolerance.
                            if (pPreviousPoint.x < 0) {
                                pPreviousPoint.x = 0;
                            }
                            if (pPreviousPoint.y < 0) {
                                pPreviousPoint.y = 0;
                            }
                            final float closeness = 0.0002f;
                            if (pPreviousPoint.x > getPageDoc().getWidth() + closeness) {
                                pPreviousPoint.x = getPageDoc().getWidth();
                            }
                            if (pPreviousPoint.y > getPageDoc().getHeight() + closeness) {
                                pPreviousPoint.y = getPageDoc().getHeight();
                            }
                            mConnectorPoint.set(pPreviousPoint);
                        }
                    }

                    // The object found is cast to a shape to read its magnetic connection points.
                    SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) objBase;
                    int nConnectionPointCount = objShapeBase.getMagneticConnectionPointCount();

                    // No snapping while restricted. Otherwise the loop finds the nearest magnetic
                    // point by Euclidean distance truncated to int; offsets (3, 4) give 5.
                    if (nConnectionPointCount > 0 && !mIsObjectRestrictedMoving) {
                        int nDistance = 999999;
                        PointF ptShortest = null;
                        PointF ptMagnetic = null;
                        int nTemp;
                        for (int i = 0; i < nConnectionPointCount; i++) {
                            ptMagnetic = objShapeBase.getMagneticConnectionPoint(i);
                            nTemp = (int) Math.sqrt(Math.pow(
                                    Math.abs(ptMagnetic.x - mConnectorPoint.x), 2)
                                    + Math.pow(Math.abs(ptMagnetic.y - mConnectorPoint.y), 2));
                            if (nTemp < nDistance) {
                                nDistance = nTemp;
                                ptShortest = ptMagnetic;
                            }
                        }

                        // Snaps only below the threshold: 69.9 truncates to 69 and snaps, 70.5
                        // becomes 70 and does not. A snapped end carries the shape's rect and
                        // rotation; a free end passes null and 0.
                        if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                            if (nControlPointIndex == 0) {
                                mLineProperties.setBeginConnector(ptShortest,
                                        objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            } else if (nControlPointIndex == 1) {
                                mLineProperties.setEndConnector(ptShortest,
                                        objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            }
                        } else {
                            if (nControlPointIndex == 0) {
                                mLineProperties.setBeginConnector(mConnectorPoint, null, 0);
                            } else if (nControlPointIndex == 1) {
                                mLineProperties.setEndConnector(mConnectorPoint, null, 0);
                            }
                        }
                        // Remembered so that onDrawBorder shows its connection points and touch-up
                        // can connect to it.
                        mObjBaseFound = objBase;
                    } else {
                        // No magnetic points, or restricted: the end stays at the connector point
                        // and no shape is remembered.
                        if (nControlPointIndex == 0) {
                            mLineProperties.setBeginConnector(mConnectorPoint, null, 0);
                        } else if (nControlPointIndex == 1) {
                            mLineProperties.setEndConnector(mConnectorPoint, null, 0);
                        }
                        mObjBaseFound = null;
                    }
                } else {
                    // With out-of-view enabled, the same nearest-point snap runs without any page
                    // clamping.
                    SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) objBase;
                    int nConnectionPointCount = objShapeBase.getMagneticConnectionPointCount();

                    if (nConnectionPointCount > 0) {
                        int nDistance = 999999;
                        PointF ptShortest = null;
                        PointF ptMagnetic = null;
                        int nTemp;
                        for (int i = 0; i < nConnectionPointCount; i++) {
                            ptMagnetic = objShapeBase.getMagneticConnectionPoint(i);
                            nTemp = (int) Math.sqrt(Math.pow(
                                    Math.abs(ptMagnetic.x - mConnectorPoint.x), 2)
                                    + Math.pow(Math.abs(ptMagnetic.y - mConnectorPoint.y), 2));
                            if (nTemp < nDistance) {
                                nDistance = nTemp;
                                ptShortest = ptMagnetic;
                            }
                        }

                        if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                            if (nControlPointIndex == 0) {
                                mLineProperties.setBeginConnector(ptShortest,
                                        objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            } else if (nControlPointIndex == 1) {
                                mLineProperties.setEndConnector(ptShortest,
                                        objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            }
                        } else {
                            if (nControlPointIndex == 0) {
                                mLineProperties.setBeginConnector(mConnectorPoint, null, 0);
                            } else if (nControlPointIndex == 1) {
                                mLineProperties.setEndConnector(mConnectorPoint, null, 0);
                            }
                        }
                        mObjBaseFound = objBase;
                    }
                }
            } else {
                // No object near the end: the same clamping rules apply to the free end before it
                // is written to the preview.
                if (!getObject().isOutOfViewEnabled()) {
                    // Find out of view
                    if (nControlPointIndex == 0) {
                        mLinePropertiesForRestrictedMove.setBeginConnector(
                                mRestrictedConnectorPoint, null, 0);
                    } else if (nControlPointIndex == 1) {
                        mLinePropertiesForRestrictedMove.setEndConnector(
                                mRestrictedConnectorPoint, null, 0);
                    }

                    if (mIsObjectRestrictedMoving) {
                        if (!isPointOutsideView(mRestrictedConnectorPoint)) {
                            mIsObjectRestrictedMoving = false;
                            mConnectorPoint.set(mRestrictedConnectorPoint);
                        }
                    } else {
                        if (isPointOutsideView(mConnectorPoint)) {
                            mIsObjectRestrictedMoving = true;
                            if (pPreviousPoint.x < 0) {
                                pPreviousPoint.x = 0;
                            }
                            if (pPreviousPoint.y < 0) {
                                pPreviousPoint.y = 0;
                            }
                            final float closeness = 0.0002f;
                            if (pPreviousPoint.x > getPageDoc().getWidth() + closeness) {
                                pPreviousPoint.x = getPageDoc().getWidth();
                            }
                            if (pPreviousPoint.y > getPageDoc().getHeight() + closeness) {
                                pPreviousPoint.y = getPageDoc().getHeight();
                            }
                            mConnectorPoint.set(pPreviousPoint);
                        }
                    }

                    if (nControlPointIndex == 0) {
                        mLineProperties.setBeginConnector(mConnectorPoint, null, 0);
                    } else if (nControlPointIndex == 1) {
                        mLineProperties.setEndConnector(mConnectorPoint, null, 0);
                    }
                } else {
                    // With out-of-view enabled a free end is never restricted and follows the
                    // finger anywhere.
                    mIsObjectRestrictedMoving = false;
                    if (nControlPointIndex == 0) {
                        mLineProperties.setBeginConnector(mConnectorPoint, null, 0);
                    } else if (nControlPointIndex == 1) {
                        mLineProperties.setEndConnector(mConnectorPoint, null, 0);
                    }
                }
                // With no object under the end, the shape markers are cleared.
                mObjBaseFound = null;
            }
        } else if (touchZone.getType() == 12) {
            // A control point zone moves the point at its own index to the connector position.
            mLineProperties.setControlPoint(nControlPointIndex, mConnectorPoint);
        } else if (touchZone.getType() == 14) {
            // A line with either end attached can snap back to its start; an unattached line
            // cannot.
            boolean bConnectedState = (objLine.getConnectedObject(0) != null
                    || objLine.getConnectedObject(1) != null);

            // The rect as it was before this event; restored if this step would push the line off
            // the page.
            RectF preRectF = new RectF(mRectLineForMove); // backup original rect

            if (bConnectedState) {
                // Raw touch distance from the down point. Below the threshold, the preview returns
                // to the object's current rect and touch-up will keep the connections.
                int nDistance = (int) Math.sqrt(Math.pow(
                        Math.abs(mInitialDownPoint.x - pt.x), 2)
                        + Math.pow(Math.abs(mInitialDownPoint.y - pt.y), 2));

                if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                    mBackToInitialPoint = true;
                    RectF rectNew = objLine.getRect();

                    mRectLineForMove = rectNew;
                    mLineProperties.setRect(rectNew);
                    mObjRestrictedMovingRect.set(rectNew);
                    mLinePropertiesForRestrictedMove.setRect(rectNew);
                    mIsObjectRestrictedMoving = false;
                } else {
                    mBackToInitialPoint = false;
                    RectF rectNew = objLine.getRect();
                    // Shifts the object's rect in relative coordinates by the total offset and
                    // converts back. A rect with relative left 100 and a 30 px drag gets left 130
                    // on every event, never 160.
                    RectF rectNewRelative = getTouchManager().getRelativeRect(rectNew);

                    rectNewRelative.set(rectNewRelative.left + fChangeX,
                                        rectNewRelative.top + fChangeY,
                                        rectNewRelative.right + fChangeX,
                                        rectNewRelative.bottom + fChangeY);

                    RectF rectNewAbs = getTouchManager().getAbsoluteRect(rectNewRelative);
                    // While restricted, the committed candidate stays at its last in-page rect;
                    // only the restricted rect keeps moving.
                    if (!mIsObjectRestrictedMoving) {
                        mRectLineForMove.set(rectNewAbs);
                        mLineProperties.setRect(rectNewAbs);
                    }

                    if (!getObject().isOutOfViewEnabled()) {
                        mObjRestrictedMovingRect.set(rectNewAbs);
                        mLinePropertiesForRestrictedMove.setRect(rectNewAbs);

                        // Leaves restricted state once the free-moving rect is no longer clipped
                        // by the view, and adopts that rect.
                        if (mIsObjectRestrictedMoving) {
                            RectF relativeRect = getTouchManager()
                                    .getRelativeRect(mObjRestrictedMovingRect);

                            if (!isClippedObject(relativeRect,
                                    false,
                                    true,
                                    false,
                                    0,
                                    0,
                                    getObject().getRotation(),
                                    false,
                                    0,
                                    touchZone.getType())) {
                                mIsObjectRestrictedMoving = false;
                                mRectLineForMove.set(mObjRestrictedMovingRect);
                                mLineProperties.setRect(mObjRestrictedMovingRect);
                            }
                        } else {
                            RectF relativeRect = getTouchManager().getRelativeRect(mRectLineForMove);

                            // Entering restricted state restores preRectF and also sets
                            // mBackToInitialPoint. Any later move beyond the threshold recomputes
                            // that flag.
                            if (isClippedObject(relativeRect,
                                    false,
                                    true,
                                    false,
                                    0,
                                    0,
                                    getObject().getRotation(),
                                    false,
                                    0,
                                    touchZone.getType())) {
                                mBackToInitialPoint = true;
                                mIsObjectRestrictedMoving = true;
                                // Back to original rect if the object goes out
                                mRectLineForMove.set(preRectF);
                                mLineProperties.setRect(preRectF);
                            }
                        }
                    } else {
                        // With out-of-view enabled the line is never restricted.
                        mIsObjectRestrictedMoving = false;
                    }
                }
            } else {
                RectF rectNew = objLine.getRect();
                RectF rectNewRelative = getTouchManager().getRelativeRect(rectNew);
                // Null conversions fall back to empty rects so the shift and clip steps still run.
                if (rectNewRelative == null) {
                    rectNewRelative = new RectF();
                }

                rectNewRelative.set(rectNewRelative.left + fChangeX,
                                    rectNewRelative.top + fChangeY,
                                    rectNewRelative.right + fChangeX,
                                    rectNewRelative.bottom + fChangeY);

                RectF rectNewAbs = getTouchManager().getAbsoluteRect(rectNewRelative);
                if (rectNewAbs == null) {
                    rectNewAbs = new RectF();
                }

                if (!mIsObjectRestrictedMoving) {
                    mRectLineForMove.set(rectNewAbs);
                    mLineProperties.setRect(rectNewAbs);
                }

                if (!getObject().isOutOfViewEnabled()) {
                    mObjRestrictedMovingRect.set(rectNewAbs);
                    mLinePropertiesForRestrictedMove.setRect(rectNewAbs);

                    if (mIsObjectRestrictedMoving) {
                        RectF relativeRect = getTouchManager()
                                .getRelativeRect(mObjRestrictedMovingRect);

                        if (!isClippedObject(relativeRect,
                                false,
                                true,
                                false,
                                0,
                                0,
                                getObject().getRotation(),
                                false,
                                0,
                                touchZone.getType())) {
                            mIsObjectRestrictedMoving = false;
                            mRectLineForMove.set(mObjRestrictedMovingRect);
                            mLineProperties.setRect(mObjRestrictedMovingRect);
                        }
                    } else {
                        RectF relativeRect = getTouchManager().getRelativeRect(mRectLineForMove);
                        if (isClippedObject(relativeRect,
                                false,
                                true,
                                false,
                                0,
                                0,
                                getObject().getRotation(),
                                false,
                                0,
                                touchZone.getType())) {
                            mIsObjectRestrictedMoving = true;
                            // Back to original rect if the object goes out
                            mRectLineForMove.set(preRectF);
                            mLineProperties.setRect(preRectF);
                        }
                    }
                } else {
                    mIsObjectRestrictedMoving = false;
                }
            }
        }

        // A size change during a drag is consumed here, after this event has been applied. The
        // drag flags reset, so the next move must pass the 20 px threshold again.
        if (mIsSizeChanged) {
            mIsObjectRestrictedMoving = false;
            mIsSizeChanged = false;
            mTrivialMovingEn = false;
        }

        // Schedules a redraw so that onDrawBorder shows the updated preview.
        invalidate();
    }

    @Override
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF pt) {
        if (touchZone == null || touchZone.getType() == -1) {
            return;
        }

        // A touch that never passed the threshold counts as a tap and shows the context menu,
        // except when getStyle() returns 3.
        if (!mTrivialMovingEn) {
            if (getStyle() != 3) {
                showControlContextMenu();
            }
        } else {
            // Clears the drag flags first, because onObjectChanged below reseeds the working state
            // for the next gesture.
            mTrivialMovingEn = false;
            mIsObjectRestrictedMoving = false;
            int nControlPointIndex = touchZone.getControlPointIndex();
            SpenObjectLine objLine = getObject();
            if (touchZone.getType() == 13) {
                if (mObjBaseFound != null) {
                    SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) mObjBaseFound;
                    // Recomputes the nearest magnetic point from the final connector position,
                    // keeping its index this time for connect.
                    int nConnectionPoint = objShapeBase.getMagneticConnectionPointCount();
                    if (nConnectionPoint > 0) {
                        int nDistance = 999999;
                        int nTemp;
                        int magneticIndex = -1;
                        for (int i = 0; i < nConnectionPoint; i++) {
                            PointF ptMagnetic = objShapeBase.getMagneticConnectionPoint(i);
                            nTemp = (int) Math.sqrt(Math.pow(
                                    Math.abs(ptMagnetic.x - mConnectorPoint.x), 2)
                                    + Math.pow(Math.abs(ptMagnetic.y - mConnectorPoint.y), 2));
                            if (nTemp < nDistance) {
                                nDistance = nTemp;
                                magneticIndex = i;
                            }
                        }

                        // Within the threshold the end is attached to that magnetic point;
                        // otherwise it is only placed at the connector position.
                        if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                            objLine.connect(nControlPointIndex,
                                    (SpenObjectShapeBase) mObjBaseFound, magneticIndex);
                        } else {
                            objLine.setConnectorPosition(nControlPointIndex, mConnectorPoint);
                        }
                    }
                    mObjBaseFound = null;
                } else {
                    // With no shape found, the end is placed freely.
                    objLine.setConnectorPosition(nControlPointIndex, mConnectorPoint);
                }
            } else if (touchZone.getType() == 12) {
                objLine.moveControlPoint(nControlPointIndex, mConnectorPoint);
            } else if (touchZone.getType() == 14) {
                // Commits the moved rect and then detaches both ends, unless the move ended near
                // its start or was pulled back at the page edge.
                if (!mBackToInitialPoint) {
                    Log.d(TAG, "TOUCH_ZONE_LINE_MOVE case, objectLine newRect = " + mRectLineForMove);
                    objLine.setRect(mRectLineForMove, false);
                    objLine.disconnect(0);
                    objLine.disconnect(1);
                }
            }

            // Refits and reseeds all working copies from the updated line.
            onObjectChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only mLineProperties and mRectLineForMove are reseeded; the restricted copies keep their
        // values until the next fit.
        mIsSizeChanged = true;
        mLineProperties = getObject().getProperties();
        mRectLineForMove = getObject().getRect();

    }

    @Override
    protected PointF getControlPoint(int nControlPointIndex, float degree) {
        // Lets the base class read control points from the current line at the given rotation.
        return getObject().getControlPoint(nControlPointIndex, degree);
    }

    @Override
    protected PointF getConnectorPosition(int nConnector, float degree) {
        // Lets the base class read connector positions from the current line at the given
        // rotation.
        return getObject().getConnectorPosition(nConnector, degree);
    }

    /**
     * Check Point Inside or Outside View.
     *
     * @param targetPoint The input point
     * @return true if targetPoint is outside View, or return false.
     */
    private boolean isPointOutsideView(PointF targetPoint) {
        // Page bounds in absolute coordinates, widened slightly. RectF.contains treats left and
        // top as inclusive and right and bottom as exclusive, so on a page 1000 wide x = -0.0001
        // and x = 1000.0001 are inside but x = 1000.0002 is outside. targetPoint must not be null.
        RectF outsideFrameRect = new RectF();
        float boundMargin = 0.0001f;
        float boundMargin2 = 0.0002f;
        outsideFrameRect.left = -boundMargin;
        outsideFrameRect.top = -boundMargin;
        outsideFrameRect.right = getPageDoc().getWidth() + boundMargin2;
        outsideFrameRect.bottom = getPageDoc().getHeight() + boundMargin2;

        if (!outsideFrameRect.contains(targetPoint.x, targetPoint.y)) {
            return true;
        }

        return false;
    }
}
