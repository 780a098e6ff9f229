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
 * Stands in for the document engine's straight line behind SpenObjectLine: its type and two ends,
 * which follow the object's rect when the rect is moved or scaled, an unconnected line without
 * control points, whose path runs straight from end to end. Copying takes another line's type and
 * ends; a source of another kind leaves the engine's code 7 (invalid argument).
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenObjectLine")
public class ShadowSpenObjectLine {
    @RealObject
    private SpenObjectLine mReal;

    private int mType;
    private PointF mBegin = new PointF();
    private PointF mEnd = new PointF();
    /** The object's rect when the ends were last set; the ends scale with the rect from it. */
    private RectF mRectAtSet = new RectF();

    @Implementation
    protected boolean ObjectLine_init2(int type, PointF startPoint, PointF endPoint) {
        mType = type;
        setEnds(startPoint, endPoint);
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
        mType = type;
        return true;
    }

    @Implementation
    protected SpenPath ObjectLine_getPath() {
        return path(follow(mBegin), follow(mEnd));
    }

    /** The path with its ends turned clockwise by degree about the centre of the object's rect. */
    @Implementation
    protected SpenPath ObjectLine_getPathWithRotation(float degree) {
        PointF begin = follow(mBegin);
        PointF end = follow(mEnd);
        float[] ends = {begin.x, begin.y, end.x, end.y};
        RectF rect = mReal.getRect();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, rect.centerX(), rect.centerY());
        matrix.mapPoints(ends);
        return path(new PointF(ends[0], ends[1]), new PointF(ends[2], ends[3]));
    }

    @Implementation
    protected boolean ObjectLine_copy(SpenObjectBase source) {
        if (!(source instanceof SpenObjectLine)) {
            ShadowSpenError.setError(7);
            return false;
        }
        ShadowSpenObjectLine line = Shadow.extract(source);
        mType = line.mType;
        setEnds(line.follow(line.mBegin), line.follow(line.mEnd));
        return true;
    }

    @Implementation
    protected PointF ObjectLine_getConnectorPosition(int connector) {
        return follow(connector == 0 ? mBegin : mEnd);
    }

    @Implementation
    protected PointF ObjectLine_getConnectorPositionWithRotation(int connector, float degree) {
        return ObjectLine_getConnectorPosition(connector);
    }

    @Implementation
    protected boolean ObjectLine_setConnectorPosition(int connector, PointF point) {
        PointF begin = connector == 0 ? point : follow(mBegin);
        PointF end = connector == 1 ? point : follow(mEnd);
        setEnds(begin, end);
        return true;
    }

    @Implementation
    protected boolean ObjectLine_disconnect(int connector) {
        return true;
    }

    @Implementation
    protected SpenObjectLine.Properties ObjectLine_getProperties(SpenObjectLine.Properties properties) {
        ReflectionHelpers.setField(properties, "type", mType);
        ReflectionHelpers.setField(properties, "beginConnector", follow(mBegin));
        ReflectionHelpers.setField(properties, "endConnector", follow(mEnd));
        return properties;
    }

    @Implementation
    protected static SpenPath ObjectLine_makePath(SpenObjectLine.Properties properties) {
        return path(ReflectionHelpers.getField(properties, "beginConnector"),
                ReflectionHelpers.getField(properties, "endConnector"));
    }

    private static SpenPath path(PointF begin, PointF end) {
        SpenPath path = new SpenPath();
        path.moveTo(begin.x, begin.y);
        path.lineTo(end.x, end.y);
        return path;
    }

    private PointF follow(PointF point) {
        RectF now = mReal.getRect();
        float sx = mRectAtSet.width() == 0 ? 1 : now.width() / mRectAtSet.width();
        float sy = mRectAtSet.height() == 0 ? 1 : now.height() / mRectAtSet.height();
        return new PointF(now.left + (point.x - mRectAtSet.left) * sx, now.top + (point.y - mRectAtSet.top) * sy);
    }

    /** The rect of a line is the box of its ends, at least 1 wide and high. */
    private void setEnds(PointF begin, PointF end) {
        mBegin = new PointF(begin.x, begin.y);
        mEnd = new PointF(end.x, end.y);
        RectF rect = new RectF(Math.min(begin.x, end.x), Math.min(begin.y, end.y), Math.max(begin.x, end.x),
                Math.max(begin.y, end.y));
        if (rect.width() < 1) {
            rect.right = rect.left + 1;
        }
        if (rect.height() < 1) {
            rect.bottom = rect.top + 1;
        }
        mRectAtSet = new RectF(rect);
        ReflectionHelpers.callInstanceMethod(SpenObjectBase.class, mReal, "updateRect", ClassParameter.from(RectF.class, rect));
    }
}
