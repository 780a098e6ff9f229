package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.util.ShadowSpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the document engine's line behind SpenObjectLine: its type, two ends and, for an
 * elbow or curved line, one control point; all follow the object's rect when the rect is moved or
 * scaled. A straight line runs from end to end. An elbow line leaves its begin across to the control
 * point's x, runs up or down there and goes across to its end; a curved line takes the same turns
 * with quadratic curves. The control point sits on the middle leg halfway between the ends' heights,
 * so moving it takes only its x. The rect is the box of the ends and the control point, and a path,
 * control point or end asked with a degree is turned clockwise about its centre. Properties carry the
 * same points, and makePath builds the path from them, with a control point set on them, turned
 * about the centre of their box. Connecting an end to a shape puts it at the shape's magnetic
 * connection point and keeps the shape until the end is disconnected. Copying takes another line's
 * type and points; a source of another kind leaves the engine's code 7 (invalid argument).
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenObjectLine")
public class ShadowSpenObjectLine {
    @RealObject
    private SpenObjectLine mReal;

    private int mType;
    private PointF mBegin = new PointF();
    private PointF mEnd = new PointF();
    /** The control point of an elbow or curved line, null for a straight line. */
    private PointF mControl;
    /** The object's rect when the points were last set; the points scale with the rect from it. */
    private RectF mRectAtSet = new RectF();
    private final SpenObjectShapeBase[] mConnected = new SpenObjectShapeBase[2];

    @Implementation
    protected boolean ObjectLine_init2(int type, PointF startPoint, PointF endPoint) {
        mType = type;
        setPoints(startPoint, endPoint, middle(startPoint, endPoint));
        return true;
    }

    @Implementation
    protected boolean ObjectLine_init3(int type, PointF startPoint, PointF endPoint, boolean isTemplateObject) {
        ReflectionHelpers.setField(mReal, "mTemplateObject", isTemplateObject);
        return ObjectLine_init2(type, startPoint, endPoint);
    }

    @Implementation
    protected int ObjectLine_getLineType() {
        return mType;
    }

    @Implementation
    protected boolean ObjectLine_setLineType(int type) {
        PointF begin = follow(mBegin);
        PointF end = follow(mEnd);
        PointF control = mControl == null ? middle(begin, end) : follow(mControl);
        mType = type;
        setPoints(begin, end, control);
        return true;
    }

    @Implementation
    protected SpenPath ObjectLine_getPath() {
        return ObjectLine_getPathWithRotation(0);
    }

    @Implementation
    protected SpenPath ObjectLine_getPathWithRotation(float degree) {
        RectF rect = mReal.getRect();
        return path(mType, follow(mBegin), follow(mEnd), control(), degree, rect.centerX(), rect.centerY());
    }

    @Implementation
    protected int ObjectLine_getControlPointCount() {
        return mControl == null ? 0 : 1;
    }

    @Implementation
    protected PointF ObjectLine_getControlPoint(int index) {
        return follow(mControl);
    }

    @Implementation
    protected PointF ObjectLine_getControlPointWithRotation(int index, float degree) {
        RectF rect = mReal.getRect();
        return turn(degree, rect.centerX(), rect.centerY(), follow(mControl))[0];
    }

    @Implementation
    protected boolean ObjectLine_moveControlPoint(int index, PointF point) {
        setPoints(follow(mBegin), follow(mEnd), point);
        return true;
    }

    @Implementation
    protected boolean ObjectLine_copy(SpenObjectBase source) {
        if (!(source instanceof SpenObjectLine)) {
            ShadowSpenError.setError(7);
            return false;
        }
        ShadowSpenObjectLine line = Shadow.extract(source);
        mType = line.mType;
        setPoints(line.follow(line.mBegin), line.follow(line.mEnd), line.control());
        return true;
    }

    @Implementation
    protected PointF ObjectLine_getConnectorPosition(int connector) {
        return follow(connector == 0 ? mBegin : mEnd);
    }

    @Implementation
    protected PointF ObjectLine_getConnectorPositionWithRotation(int connector, float degree) {
        RectF rect = mReal.getRect();
        return turn(degree, rect.centerX(), rect.centerY(), ObjectLine_getConnectorPosition(connector))[0];
    }

    @Implementation
    protected boolean ObjectLine_setConnectorPosition(int connector, PointF point) {
        PointF begin = connector == 0 ? point : follow(mBegin);
        PointF end = connector == 1 ? point : follow(mEnd);
        setPoints(begin, end, mControl == null ? middle(begin, end) : follow(mControl));
        return true;
    }

    @Implementation
    protected boolean ObjectLine_connect3(int connector, SpenObjectShapeBase targetShape, int index) {
        ObjectLine_setConnectorPosition(connector, targetShape.getMagneticConnectionPoint(index));
        mConnected[connector] = targetShape;
        return true;
    }

    @Implementation
    protected SpenObjectShapeBase ObjectLine_getConnectedObject(int connector) {
        return mConnected[connector];
    }

    @Implementation
    protected boolean ObjectLine_disconnect(int connector) {
        mConnected[connector] = null;
        return true;
    }

    /**
     * The points as on the object (no control points for a straight line); the mapped copies are
     * the same, so setRect scales from them.
     */
    @Implementation
    protected SpenObjectLine.Properties ObjectLine_getProperties(SpenObjectLine.Properties properties) {
        PointF control = control();
        ReflectionHelpers.setField(properties, "type", mType);
        ReflectionHelpers.setField(properties, "beginConnector", follow(mBegin));
        ReflectionHelpers.setField(properties, "endConnector", follow(mEnd));
        ReflectionHelpers.setField(properties, "controlPointCount", control == null ? 0 : 1);
        ReflectionHelpers.setField(properties, "controlPoints", control == null ? null : new PointF[] {control});
        ReflectionHelpers.setField(properties, "changedControlPointIndex", -1);
        ReflectionHelpers.setField(properties, "lineRect", mReal.getRect());
        ReflectionHelpers.setField(properties, "lineBeginPos", follow(mBegin));
        ReflectionHelpers.setField(properties, "lineEndPos", follow(mEnd));
        ReflectionHelpers.setField(properties, "lineControlPoints",
                control == null ? new PointF[0] : new PointF[] {new PointF(control.x, control.y)});
        return properties;
    }

    @Implementation
    protected static SpenPath ObjectLine_makePath(SpenObjectLine.Properties properties) {
        return ObjectLine_makePathWithRotation(properties, 0);
    }

    @Implementation
    protected static SpenPath ObjectLine_makePathWithRotation(SpenObjectLine.Properties properties, float degree) {
        int type = ReflectionHelpers.getField(properties, "type");
        PointF begin = ReflectionHelpers.getField(properties, "beginConnector");
        PointF end = ReflectionHelpers.getField(properties, "endConnector");
        int count = ReflectionHelpers.getField(properties, "controlPointCount");
        PointF[] points = ReflectionHelpers.getField(properties, "controlPoints");
        int changed = ReflectionHelpers.getField(properties, "changedControlPointIndex");
        PointF changedPoint = ReflectionHelpers.getField(properties, "changedControlPoint");
        PointF control = changed == 0 && changedPoint != null ? changedPoint
                : count > 0 && points != null ? points[0] : middle(begin, end);
        control = new PointF(control.x, (begin.y + end.y) / 2);
        RectF box = type == SpenObjectLine.TYPE_STRAIGHT ? box(begin, end, begin) : box(begin, end, control);
        return path(type, begin, end, control, degree, box.centerX(), box.centerY());
    }

    /**
     * The line's path, turned by degree about (px, py): a straight line (control null) end to end,
     * otherwise across to the control point's x, along there and across to the end, in lines or
     * curves.
     */
    private static SpenPath path(int type, PointF begin, PointF end, PointF control, float degree, float px, float py) {
        PointF c = control == null ? begin : control;
        PointF[] p = turn(degree, px, py, begin, new PointF(c.x, begin.y), c, new PointF(c.x, end.y), end);
        SpenPath path = new SpenPath();
        path.moveTo(p[0].x, p[0].y);
        if (type == SpenObjectLine.TYPE_ELBOW) {
            path.lineTo(p[1].x, p[1].y);
            path.lineTo(p[3].x, p[3].y);
        } else if (type == SpenObjectLine.TYPE_CURVE) {
            path.quadTo(p[1].x, p[1].y, p[2].x, p[2].y);
            path.quadTo(p[3].x, p[3].y, p[4].x, p[4].y);
            return path;
        }
        path.lineTo(p[4].x, p[4].y);
        return path;
    }

    /** The points turned clockwise by degree about (px, py). */
    private static PointF[] turn(float degree, float px, float py, PointF... points) {
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = points[i].x;
            xy[2 * i + 1] = points[i].y;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, px, py);
        matrix.mapPoints(xy);
        PointF[] turned = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            turned[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return turned;
    }

    private static PointF middle(PointF begin, PointF end) {
        return new PointF((begin.x + end.x) / 2, (begin.y + end.y) / 2);
    }

    /** The box of the points, at least 1 wide and high. */
    private static RectF box(PointF begin, PointF end, PointF control) {
        RectF rect = new RectF(Math.min(begin.x, end.x), Math.min(begin.y, end.y), Math.max(begin.x, end.x),
                Math.max(begin.y, end.y));
        rect.union(control.x, control.y);
        if (rect.width() < 1) {
            rect.right = rect.left + 1;
        }
        if (rect.height() < 1) {
            rect.bottom = rect.top + 1;
        }
        return rect;
    }

    private PointF control() {
        return mControl == null ? null : follow(mControl);
    }

    private PointF follow(PointF point) {
        RectF now = mReal.getRect();
        float sx = mRectAtSet.width() == 0 ? 1 : now.width() / mRectAtSet.width();
        float sy = mRectAtSet.height() == 0 ? 1 : now.height() / mRectAtSet.height();
        return new PointF(now.left + (point.x - mRectAtSet.left) * sx, now.top + (point.y - mRectAtSet.top) * sy);
    }

    /**
     * Keeps the ends and, unless the line is straight, the control point at its x halfway between
     * the ends' heights; the rect becomes the box of them.
     */
    private void setPoints(PointF begin, PointF end, PointF control) {
        mBegin = new PointF(begin.x, begin.y);
        mEnd = new PointF(end.x, end.y);
        mControl = mType == SpenObjectLine.TYPE_STRAIGHT ? null : new PointF(control.x, (begin.y + end.y) / 2);
        RectF rect = box(mBegin, mEnd, mControl == null ? mBegin : mControl);
        mRectAtSet = new RectF(rect);
        ReflectionHelpers.callInstanceMethod(SpenObjectBase.class, mReal, "updateRect", ClassParameter.from(RectF.class, rect));
    }
}
