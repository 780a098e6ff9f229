package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the document engine's straight line behind SpenObjectLine: its two ends, which
 * follow the object's rect when the rect is moved or scaled, an unconnected line without control
 * points. Only what moving a line and its ends needs.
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
    protected int ObjectLine_getLineType() {
        return mType;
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
        PointF begin = ReflectionHelpers.getField(properties, "beginConnector");
        PointF end = ReflectionHelpers.getField(properties, "endConnector");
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
