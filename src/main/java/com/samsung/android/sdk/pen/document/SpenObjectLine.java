package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.sdk.pen.util.SpenError;

/**
 * 선을 나타내는 class이다.<br>
 * 연결선, 엘보 연결선, 곡선 연결선 등 다양한 종류의 선이 있다.<br>
 * <br>
 * Represents a line. There are various types of lines, such as <i>connector</i>, <i>elbow connector</i>,
 * and <i>curved connector</i>.
 */
public final class SpenObjectLine extends SpenObjectShapeBase {
    /** 직선 연결선을 나타낸다.<br>Represents a straight connector.*/
    public static final int TYPE_STRAIGHT = 0;

    /** 엘보 연결선을 나타낸다.<br>Represents an elbow connector.*/
    public static final int TYPE_ELBOW = 1;

    /** 곡선 연결선을 나타낸다.<br>Represents a curved connector. */
    public static final int TYPE_CURVE = 2;

    /** 연결선의 시작 부분을 나타낸다.<br>Represents the beginning of a line.*/
    public static final int CONNECTOR_BEGIN = 0;

    /** 연결선의 끝 부분을 나타낸다.<br>Represents the ending of a line.*/
    public static final int CONNECTOR_END = 1;

    private static final int LINE_TYPE_MAX = 3;

    /**
     * Package-private constructor that skips the type and point checks and runs no native init
     * here. The value 8 passed to the base is used unchanged by every constructor in this class.
     */
    SpenObjectLine() {
        super(8);
    }

    /**
     * 선을 생성한다.<br>
     * Generates a line.
     *
     * @param type 선의 종류를 선택한다. 연결선, 엘보 연결선, 곡선 등을 선택할 수 있다.<br>
     * Select a type of a line from the following:
     *      <ul>
     *          <li><b>{@link #TYPE_STRAIGHT SpenObjectLine.TYPE_STRAIGHT}</b> – Connector</li>
     *          <li><b>{@link #TYPE_ELBOW SpenObjectLine.TYPE_ELBOW}</b> – Elbow connector</li>
     *          <li><b>{@link #TYPE_CURVE SpenObjectLine.TYPE_CURVE}</b> – Curved connector</li>
     *      </ul>
     * @param startPoint 선의 시작 좌표를 정의한다.<br>Defines the starting point of a line. (0,0) indicates the top left of a screen.
     * @param endPoint 선의 끝 좌표를 정의한다.<br>Defines the ending point of a line. (0,0) indicates the top left of a screen.
     *
     * @see SpenObjectLine#TYPE_STRAIGHT
     * @see SpenObjectLine#TYPE_ELBOW
     * @see SpenObjectLine#TYPE_CURVE
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint) {
        // The same base value 8 as the other constructors, so every instance is set up on the base
        // side the same way before the native init.
        super(8);

        // Valid types are 0, 1 and 2 (TYPE_STRAIGHT, TYPE_ELBOW, TYPE_CURVE). LINE_TYPE_MAX is one
        // past the last type, so a new type constant must also raise LINE_TYPE_MAX or it will be
        // rejected here.
        if(type < 0 || type >= LINE_TYPE_MAX) throw new IllegalArgumentException("Unknown type");
        if(startPoint == null || endPoint == null) throw new IllegalArgumentException("startPoint or endPoint is null.");

        // The Java-side checks above run first, so the native init only ever receives a known type
        // and two non-null points.
        boolean rnt = ObjectLine_init2(type, startPoint, endPoint);

        // A false result means the native side recorded an error code, and throwUncheckedException
        // turns that code into an unchecked exception.
        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 선을 생성한다.<br>
     * Generates a line.
     *
     * @param type 선의 종류를 선택한다. 연결선, 엘보 연결선, 곡선 등을 선택할 수 있다.<br>
     * Select the type of a line from the following:
     *      <ul>
     *          <li><b>{@link #TYPE_STRAIGHT SpenObjectLine.TYPE_STRAIGHT}</b> – Connector</li>
     *          <li><b>{@link #TYPE_ELBOW SpenObjectLine.TYPE_ELBOW}</b> – Elbow connector</li>
     *          <li><b>{@link #TYPE_CURVE SpenObjectLine.TYPE_CURVE}</b> – Curved connector</li>
     *      </ul>
     * @param startPoint 선의 시작 좌표를 정의한다.<br>Defines the starting point of a line. (0,0) indicates the top left of a screen.
     * @param endPoint 선의 끝 좌표를 정의한다.<br>Defines the ending point of a line. (0,0) indicates the top left of a screen.
     * @param isTemplateObject 선이 템플릿 객체이면 true<br>
     * true if a line is a template object.
     *
     * @see #TYPE_STRAIGHT
     * @see #TYPE_ELBOW
     * @see #TYPE_CURVE
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint, boolean isTemplateObject) {
        // Same setup as the three-argument constructor. The only difference is the template flag
        // passed to the native init.
        super(8);

        if(type < 0 || type >= LINE_TYPE_MAX) throw new IllegalArgumentException("Unknown type");
        if(startPoint == null || endPoint == null) throw new IllegalArgumentException("startPoint or endPoint is null.");

        boolean rnt = ObjectLine_init3(type, startPoint, endPoint, isTemplateObject);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 선의 종류를 설정한다.<br>
     * Sets the type of a line.
     *
     * @param type 선의 종류를 선택한다. 연결선, 엘보 연결선, 곡선 연결선을 선택할 수 있다.<br>
     * Select the type of a line from the following:
     *      <ul>
     *          <li><b>{@link #TYPE_STRAIGHT SpenObjectLine.TYPE_STRAIGHT}</b> – Connector</li>
     *          <li><b>{@link #TYPE_ELBOW SpenObjectLine.TYPE_ELBOW}</b> – Elbow connector</li>
     *          <li><b>{@link #TYPE_CURVE SpenObjectLine.TYPE_CURVE}</b> – Curved connector</li>
     *      </ul>
     *
     * @see #TYPE_STRAIGHT
     * @see #TYPE_ELBOW
     * @see #TYPE_CURVE
     */
    public void setLineType(int type) {
        // The range check matches the constructors: 0 to LINE_TYPE_MAX - 1.
        if(type < 0 || type >= LINE_TYPE_MAX) throw new IllegalArgumentException("type("+ type +") is unknown type.");

        boolean rnt = ObjectLine_setLineType(type);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 선의 종류를 반환한다.<br>
     * Returns the type of a line.
     *
     * @return 선의 종류. Returns one of the following:
     *      <ul>
     *          <li><b>{@link #TYPE_STRAIGHT SpenObjectLine.TYPE_STRAIGHT}</b> – Connector</li>
     *          <li><b>{@link #TYPE_ELBOW SpenObjectLine.TYPE_ELBOW}</b> – Elbow connector</li>
     *          <li><b>{@link #TYPE_CURVE SpenObjectLine.TYPE_CURVE}</b> – Curved connector</li>
     *      </ul>
     * @see #TYPE_STRAIGHT
     * @see #TYPE_ELBOW
     * @see #TYPE_CURVE
     */
    public int getLineType() {
        return ObjectLine_getLineType();
    }

    /**
     * 선의 경로를 반환한다.<br>
     * Returns the path of a line.
     *
     * @return 선의 경로에 대한 SpenPath 클래스를 반환한다.<br>
     * Returns the SpenPath class of the path of a line.
     */
    public SpenPath getPath() {
        return ObjectLine_getPath();
    }

    /**
     * 선의 경로를 회전해 반환한다.<br>
     * Rotates and returns the path of a line.
     *
     * @param degree 회전시킬 각 (0~360). 단위 = degree<br>
     * Defines the angle, which is measured clockwise. (0 to 360 degrees). Unit = degrees
     * @return 선의 경로에 대한 SpenPath 클래스를 반환한다.<br>
     * Rotates and returns the SpenPath class of the path of a line.
     */
    public SpenPath getPath(float degree) {
        return ObjectLine_getPathWithRotation(degree);
    }

    /**
     * 선의 특성을 반환한다.<br>
     * Returns the properties of a line.
     *
     * @return 선의 특성을 설정하는 SpenObjectLine.Properties 클래스를 반환한다.<br>
     * Returns the SpenObjectLine.Properties class of the properties of a line.
     */
    public Properties getProperties() {
        // Properties has a private constructor, so this method is where callers get an instance,
        // with every field filled in by the native call below.
        Properties currentProperties = new Properties();

        ObjectLine_getProperties(currentProperties);

        // If the native side leaves any of the mapped fields unset, all four are rebuilt from the
        // connector data. Together with makePath, setRect depends on lineRect, lineBeginPos,
        // lineEndPos and lineControlPoints being non-null.
        if(currentProperties.lineRect == null ||
                currentProperties.lineBeginPos == null ||
                currentProperties.lineEndPos == null ||
                currentProperties.lineControlPoints == null) {
            // These copies are used only for the bounding box. The raw connectors stay unchanged
            // in beginConnector and endConnector.
            PointF beginPos = new PointF(currentProperties.beginConnector.x, currentProperties.beginConnector.y);
            PointF endPos = new PointF(currentProperties.endConnector.x, currentProperties.endConnector.y);

            // The connectors are rotated by -degree about their midpoint, so the box covers the
            // line as drawn. Example: begin (0,0), end (10,0), degree 90 gives pivot (5,0), begin
            // (5,5), end (5,-5).
            if(currentProperties.degree != 0) {
                PointF pivot = new PointF((currentProperties.beginConnector.x + currentProperties.endConnector.x)/2, (currentProperties.beginConnector.y + currentProperties.endConnector.y)/2);
                double theta;
                double cosq;
                double sinq;
                double sx;
                double sy;

                // Negating the degree and converting to radians: 90 becomes -PI/2, so cos is 0 and
                // sin is -1.
                theta = 0 - currentProperties.degree;
                theta = theta / 180 * Math.PI;
                cosq = Math.cos(theta);
                sinq = Math.sin(theta);

                sx = currentProperties.beginConnector.x - pivot.x;
                sy = currentProperties.beginConnector.y - pivot.y;
                // Standard 2D rotation of the offset from the pivot, then shifted back by the
                // pivot.
                beginPos.x = (float) (sx * cosq - sy * sinq) + pivot.x;
                beginPos.y = (float) (sx * sinq + sy * cosq) + pivot.y;

                sx = currentProperties.endConnector.x - pivot.x;
                sy = currentProperties.endConnector.y - pivot.y;
                endPos.x = (float) (sx * cosq - sy * sinq) + pivot.x;
                endPos.y = (float) (sx * sinq + sy * cosq) + pivot.y;
            }

            // The box is started at the begin point and grown to include the end point, so left is
            // always at most right and top at most bottom.
            currentProperties.lineRect = new RectF();
            currentProperties.lineRect.left = beginPos.x;
            currentProperties.lineRect.right = beginPos.x;
            currentProperties.lineRect.top = beginPos.y;
            currentProperties.lineRect.bottom = beginPos.y;
            if(currentProperties.lineRect.left > endPos.x) currentProperties.lineRect.left = endPos.x;
            if(currentProperties.lineRect.right < endPos.x) currentProperties.lineRect.right = endPos.x;
            if(currentProperties.lineRect.top > endPos.y) currentProperties.lineRect.top = endPos.y;
            if(currentProperties.lineRect.bottom < endPos.y) currentProperties.lineRect.bottom = endPos.y;
            // An extent under 1 is widened by one unit, so a purely horizontal or vertical line
            // still has a non-zero width and height. In the 90-degree example, left and right are
            // both 5, so right becomes 6. This also keeps the divisors in setRect non-zero.
            if(Math.abs(currentProperties.lineRect.left - currentProperties.lineRect.right) < 1) {
                ++currentProperties.lineRect.right;
            }
            if(Math.abs(currentProperties.lineRect.top - currentProperties.lineRect.bottom) < 1) {
                ++currentProperties.lineRect.bottom;
            }

            // The mapped begin and end points are the unrotated connector positions, not the
            // rotated points used for the box.
            currentProperties.lineBeginPos = new PointF(currentProperties.beginConnector.x, currentProperties.beginConnector.y);
            currentProperties.lineEndPos = new PointF(currentProperties.endConnector.x, currentProperties.endConnector.y);
            // Always three slots. When controlPoints is null the slots stay null. When it is not
            // null, it must hold at least three entries or the copies below throw.
            currentProperties.lineControlPoints = new PointF[3];
            if(currentProperties.controlPoints != null) {
                currentProperties.lineControlPoints[0] = new PointF(currentProperties.controlPoints[0].x, currentProperties.controlPoints[0].y);
                currentProperties.lineControlPoints[1] = new PointF(currentProperties.controlPoints[1].x, currentProperties.controlPoints[1].y);
                currentProperties.lineControlPoints[2] = new PointF(currentProperties.controlPoints[2].x, currentProperties.controlPoints[2].y);
            }
        }

        return currentProperties;
    }

    /**
     * 선의 경로를 생성한다.<br>
     * Generates the path of a line.
     *
     * @param properties 선의 경로를 생성할 때 필요한 특성<br>Properties to generate the path of a line.
     * @return 선의 경로<br>Returns the path of a line.
     * @see #getProperties SpenObjectLine.getProperties
     * @see SpenPath
     */
    public static SpenPath makePath(Properties properties) {
        // The static form does not touch any instance. It builds a path from whatever values the
        // Properties object holds, for example after setRect or setControlPoint.
        if(properties == null) throw new IllegalArgumentException("properties is null.");

        return ObjectLine_makePath(properties);
    }

    /**
     * 선의 경로를 생성한다.<br>
     * Generates the path of a line.
     *
     * @param properties 선의 경로를 생성할 때 필요한 특성<br>Properties to generate the path of a line.
     * @param degree 선의 회전 각. degree 단위<br>Degree to rotate a line. Unit = degrees.
     * @return 선의 경로<br>Returns the path of a line.
     * @see #getProperties SpenObjectLine.getProperties
     * @see SpenPath
     */
    public static SpenPath makePath(Properties properties, float degree) {
        if(properties == null) throw new IllegalArgumentException("properties is null.");

        return ObjectLine_makePathWithRotation(properties, degree);
    }

    /**
     * 선의 컨트롤 포인트를 이동시킨다.<br>
     * Moves the control point of a line.
     *
     * @param index 컨트롤 포인트의 index<br>Index of a control point
     * @param point  컨트롤 포인트의 좌표<br>Coordinates of a control point
     */
    public void moveControlPoint(int index, PointF point) {
        // Valid indices are 0 to getControlPointCount() - 1. The message reads the count again
        // from native code, which is a second call into native.
        if(index < 0 || index >= getControlPointCount()) throw new IndexOutOfBoundsException("index("+ index +") is out of range. (control point count = "+ ObjectLine_getControlPointCount() +")");
        if(point == null) throw new IllegalArgumentException("point is null.");

        boolean rnt = ObjectLine_moveControlPoint(index, point);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 선의 컨트롤 포인트를 반환한다.<br>
     * Returns the control point of a line.
     *
     * @param index 컨트롤 포인트의 index<br>Index of a control point
     * @return 컨트롤 포인트<br>A control point
     */
    public PointF getControlPoint(int index) {
        // Same bounds as moveControlPoint. An out-of-range index is rejected in Java before the
        // native call.
        if(index < 0|| index >= getControlPointCount()) throw new IndexOutOfBoundsException("index("+ index +") is out of range. (control point count = "+ ObjectLine_getControlPointCount() +")");

        return ObjectLine_getControlPoint(index);
    }

    /**
     * 선의 컨트롤 포인트를 회전해 반환한다.<br>
     * Rotates and returns the control point of a line.
     *
     * @param index 컨트롤 포인트의 index<br>Index of a control point
     * @param degree 컨트롤 포인트의 회전 각 (0~360). 단위: degree<br>
     * Degree to rotate by the control point (0~360). Unit = degrees.
     * @return 회전시킨 컨트롤 포인트<br>A rotated control point
     */
    public PointF getControlPoint(int index, float degree) {
        if(index < 0|| index >= getControlPointCount()) throw new IndexOutOfBoundsException("index("+ index +") is out of range. (control point count = "+ ObjectLine_getControlPointCount() +")");

        return ObjectLine_getControlPointWithRotation(index, degree);
    }

    /**
     * 컨트롤 포인트의 수를 반환한다.<br>
     * Returns the number of a control point.
     *
     * @return 컨트롤 포인트의 수<br>The number of a control point
     */
    public int getControlPointCount() {
        return ObjectLine_getControlPointCount();
    }

    /**
     * 연결선의 연결 상태가 아닐 때 연결선의 시작 또는 끝의 좌표를 설정한다.<br>
     * Sets the starting or ending coordinates of a line when not in the connection state.
     *
     * @param connector 연결선의 시작 또는 끝<br>Starting or ending coordinates of a line
     * @param point 연결선의 위치를 설정할 좌표<br>Coordinates to set the position of a line
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public void setConnectorPosition(int connector, PointF point) {
        // Only CONNECTOR_BEGIN (0) and CONNECTOR_END (1) are accepted, and every connector method
        // below uses the same check.
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");
        if(point == null) throw new IllegalArgumentException("point is null.");

        boolean rnt = ObjectLine_setConnectorPosition(connector, point);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 연결선의 시작 또는 끝의 좌표를 반환한다.<br>
     * Returns the starting or ending coordinates of a line.
     *
     * @param connector 연결선의 시작 또는 끝<br>
     * Starting or ending coordinates of a line
     * @return 연결선이 연결된 상태일 때 착탈식 연결점의 좌표. 그렇지 않은 경우 설정 값을 반환한다.<br>
     * Returns the coordinates of a detachable connection point if a line is connected. Otherwise, returns the set value.
     *
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public PointF getConnectorPosition(int connector) {
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");

        return ObjectLine_getConnectorPosition(connector);
    }

    /**
     * 회전된 연결선의 시작 또는 끝의 좌표를 반환한다.<br>
     * Returns the starting or ending coordinates of a rotated line.
     *
     * @param connector 시작 또는 끝<br>
     * Starting or ending coordinates of a line
     * @param degree 회전 각 (0~360). 단위: degree<br>
     * Defines an angle, which is measured clockwise. (0 to 360 degrees). Unit = degrees.
     * @return 회전한 연결선의 좌표<br>
     * Coordinates of a rotated line
     *
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public PointF getConnectorPosition(int connector, float degree) {
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");

        return ObjectLine_getConnectorPositionWithRotation(connector, degree);
    }

    /**
     * 연결된 객체를 반환한다.<br>
     * Returns the connected object.
     *
     * @param connector 연결선의 시작 또는 끝<br>
     * Starting or ending coordinates of a line
     * @return 현재 연결선과 연결된 객체 반환<br>
     * Returns an object connected to a line, or null if not connected.
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public SpenObjectShapeBase getConnectedObject(int connector) {
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");

        return ObjectLine_getConnectedObject(connector);
    }

    /**
     * 연결선을 다른 객체에 연결한다.<br>
     * Connects a line to another object.
     *
     * @param connector 연결선의 시작 또는 끝<br>
     * Starting or ending coordinates of a line
     * @param targetShape 연결을 위해 다른 객체를 지정한다.<br>
     * Defines a different object for connection.
     * @param indexOfTargetMagneticConnectionPoint 연결을 위한 자석 같은 연결 포인트 index<br>
     * Defines an index of magnetic-like connection points for connection.
     *
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public void connect(int connector, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint) {
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");
        if(targetShape == null) throw new IllegalArgumentException("targetShape is null.");
        // The index is checked against the target's own magnetic point count, so valid values
        // depend on the shape passed in.
        if(indexOfTargetMagneticConnectionPoint < 0 || indexOfTargetMagneticConnectionPoint >= targetShape.getMagneticConnectionPointCount()) throw new IndexOutOfBoundsException("indexOfTargetMagneticConnectionPoint("+ indexOfTargetMagneticConnectionPoint +") is invalid.");

        // Of the three native connect variants, this method uses only the one that takes an index.
        boolean rnt = ObjectLine_connect3(connector, targetShape, indexOfTargetMagneticConnectionPoint);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 연결선의 연결을 해제한다.<br>
     * Disconnects a line.
     *
     * @param connector 연결선의 시작 또는 끝<br>
     * Starting or ending coordinates of a line
     *
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public void disconnect(int connector) {
        if(connector != CONNECTOR_BEGIN && connector != CONNECTOR_END) throw new IllegalArgumentException("connector("+ connector +") is invalid.");

        boolean rnt = ObjectLine_disconnect(connector);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * 다른 객체를 복사한다.<br>
     * Copies a different object.
     *
     * @param source 원본 객체<br>A source object.
     */
    @Override
    public void copy(SpenObjectBase source) {
        // The native copy decides whether the source type is acceptable. Any rejection arrives as
        // an error code and becomes an unchecked exception here.
        if(source == null) throw new IllegalArgumentException("source is null.");

        boolean rnt = ObjectLine_copy(source);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    private native boolean ObjectLine_init1();
    private native boolean ObjectLine_init2(int type, PointF startPoint, PointF endPoint);
    private native boolean ObjectLine_init3(int type, PointF startPoint, PointF endPoint, boolean isTemplateObject);
    private native int ObjectLine_getLineType();
    private native boolean ObjectLine_setLineType(int type);
    private native Properties ObjectLine_getProperties(Properties properties);
    private native SpenPath ObjectLine_getPath();
    private native SpenPath ObjectLine_getPathWithRotation(float degree);
    private static native SpenPath ObjectLine_makePath(Properties properties);
    private static native SpenPath ObjectLine_makePathWithRotation(Properties properties, float degree);
    private native boolean ObjectLine_moveControlPoint(int index, PointF point);
    private native PointF ObjectLine_getControlPoint(int index);
    private native PointF ObjectLine_getControlPointWithRotation(int index, float degree);
    private native int ObjectLine_getControlPointCount();
    private native boolean ObjectLine_setConnectorPosition(int connector, PointF point);
    private native PointF ObjectLine_getConnectorPosition(int connector);
    private native PointF ObjectLine_getConnectorPositionWithRotation(int connector, float degree);
    private native SpenObjectShapeBase ObjectLine_getConnectedObject(int connector);
    private native boolean ObjectLine_connect1(int connector, SpenObjectShapeBase targetShape, PointF point);
    private native boolean ObjectLine_connect2(int connector, SpenObjectShapeBase targetShape, boolean isConnected);
    private native boolean ObjectLine_connect3(int connector, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint);
    private native boolean ObjectLine_disconnect(int connector);
    private native boolean ObjectLine_copy(SpenObjectBase source);

    /**
     * Error code 19 is mapped to SpenAlreadyClosedException with this object in the message. Every
     * other code is passed to SpenError.
     */
    private void throwUncheckedException(int errno) {
        // 19: the object has already been closed
        if(errno == 19) {
            throw new SpenAlreadyClosedException("SpenObjectLine("+ this +") is already closed");
        }

        SpenError.ThrowUncheckedException(errno);
    }

    /**
     * @hide
     * Set pen name.
     * @param penName Specifies pen name.
     */
    void setPenName(String penName) {
        boolean rnt = ObjectLine_setPenName(penName);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }

    /**
     * @hide
     * Get pen name.
     */
    String getPenName() {
        String rnt;

        rnt = ObjectLine_getPenName();

        return rnt;
    }

    /**
     * @hide
     * Set default pen name.
     * @param penName Specifies pen name.
     */
    void setDefaultPenName(String penName) {
        // An UnsatisfiedLinkError from a native library without this method is logged and ignored.
        // The call then has no effect and no exception reaches the caller.
        try {
            boolean rnt = ObjectLine_setDefaultPenName(penName);

            if(!rnt) throwUncheckedException(SpenError.getError());
        }catch(UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
        }
    }

    /**
     * @hide
     * Get default pen name.
     */
    String getDefaultPenName() {
        // Stays null when the native method is missing, so callers must handle a null result.
        String rnt = null;

        // Same missing-method tolerance as setDefaultPenName. The other pen-name methods do not
        // catch this error.
        try {
            rnt = ObjectLine_getDefaultPenName();
        }catch(UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
        }

        return rnt;
    }
    /**
     * @hide
     * Set pen style of advanced pen.
     * @param penStyle New pen style id.
     */
    void setAdvancedPenSetting(String penStyle) {
        boolean rnt = ObjectLine_setAdvancedPenSetting(penStyle);

        if(!rnt) throwUncheckedException(SpenError.getError());
    }
    /**
     * @hide
     * Get pen style of advanced pen.
     * @return Returns  an advanced pen style id.
     */
    String getAdvancedPenSetting() {
        String rnt;

        rnt = ObjectLine_getAdvancedPenSetting();

        return rnt;
    }
    private native boolean ObjectLine_setPenName(String penName);
    private native String ObjectLine_getPenName();
    private native boolean ObjectLine_setDefaultPenName(String penName);
    private native String ObjectLine_getDefaultPenName();
    private native boolean ObjectLine_setAdvancedPenSetting(String penStyle);
    private native String ObjectLine_getAdvancedPenSetting();

    /**
     * 선의 특성을 설정하는 클래스이다.<br>
     * A class that sets the properties of a line.
     */
    public static class Properties {
        /**
         * Private, so instances come only from getProperties.
         */
        private Properties() {
        }

        /** 선의 종류<br>
         * The type of a line
         */
        int type;

        /** 연결선의 시작 좌표<br>
         * Coordinates of the beginning of a line
         */
        PointF beginConnector;

        /** 연결선의 끝 좌표<br>
         * Coordinates of the end of a line
         */
        PointF endConnector;

        /** 컨트롤 포인트의 수<br>
         * Number of control points
         */
        int controlPointCount;

        /** 엘보 연결선과 곡선 연결선의 컨트롤 포인트<br>
         * Control points of an elbow connector and a curved connector
         */
        PointF[] controlPoints;

        /** 엘보 연결선의 시작 모드<br>The starting mode of an elbow connector */
        int startDirection;

        /** 수정된 컨트롤 포인트의 Index<br>Index of the modified control points */
        int changedControlPointIndex;

        /** 수정된 컨트롤 포인트의 좌표<br>Coordinates of the modified control points */
        PointF changedControlPoint;

        /** 연결선의 각<br>The angle of a line */
        float degree;

        /** 시작 객체에 대한 RectF<br>RectF for the starting object */
        RectF beginShapeRect;

        /** 끝 객체에 대한 RectF<br>RectF for the ending object*/
        RectF endShapeRect;

        /** 시작 객체의 각<br>The angle of the starting object */
        float beginShapeDegree;

        /** 끝 객체의 각<br>The angle of the ending object */
        float endShapeDegree;

        /** 선의 RectF를 결정하는 SpenObjectLine에 매핑된 형태의 RectF<br>RectF of the shape mapped into SpenObjectLine that determines RectF of a line */
        RectF lineRect;

        /** SpenObjectLine에 매핑된 형태의 선의 시작점<br>Starting point of a line mapped into SpenObjectLine */
        PointF lineBeginPos;

        /** SpenObjectLine에 매핑된 형태의 선의 끝점<br>Ending point of a line mapped into SpenObjectLine */
        PointF lineEndPos;

        /** SpenObjectLine에 매핑된 형태의 엘보 연결선의 컨트롤 포인트들<br>Control points of an elbow connector mapped into SpenObjectLine */
        PointF[] lineControlPoints;

        /**
         * Sets the coordinates of the connector on a line.
         *
         * @param point Coordinates to set<br>Coordinates
         * @param connectedShapeRect  RectF of the connected shape<br> RectF
         * @param connectedShapeDegree Degree of the connected shape<br>The angle
         */
        public void setBeginConnector(PointF point, RectF connectedShapeRect, float connectedShapeDegree) {
            // The point object is stored by reference, not copied. Later edits to it by the
            // caller, or by setRect, are shared.
            if(point == null) throw new IllegalArgumentException("point can not be null.");

            beginConnector = point;
            beginShapeRect = connectedShapeRect;
            beginShapeDegree = connectedShapeDegree;
            // Setting a connector clears any pending control-point change (-1) and resets the
            // rotation to 0, so the next path is built unrotated from the new connector.
            changedControlPointIndex = -1;
            degree = 0;
        }

        /**
         * Sets the coordinates of the end of the connector of a line.
         *
         * @param point Coordinates to set<br>Coordinates
         * @param connectedShapeRect  RectF that is connected to the connector<br>RectF
         * @param connectedShapeDegree Degree of the shape connected to the connector<br>The angle
         */
        public void setEndConnector(PointF point, RectF connectedShapeRect, float connectedShapeDegree) {
            // Same rules as setBeginConnector: the point is stored by reference, the pending
            // control-point change is cleared, and the degree is reset to 0.
            if(point == null) throw new IllegalArgumentException("point can not be null.");

            endConnector = point;
            endShapeRect = connectedShapeRect;
            endShapeDegree = connectedShapeDegree;
            changedControlPointIndex = -1;
            degree = 0;
        }

        /**
         * Sets a control point of a line.
         *
         * @param index Index of a control point to set<br>Index of a control point
         * @param point Coordinates to set<br>Coordinates
         */
        public void setControlPoint(int index, PointF point) {
            // The bound is controlPointCount from this Properties object, not the live line's
            // count.
            if(index < 0|| index >= controlPointCount) throw new IndexOutOfBoundsException("index("+ index +") is out of range. (control point count = "+ controlPointCount +")");
            if(point == null) throw new IllegalArgumentException("point can not be null.");

            // Only one pending change is kept. A later call replaces the earlier index and point.
            changedControlPointIndex = index;
            changedControlPoint = point;
        }

        /**
         * Resizes the RectF of an object, and applies it to a line.
         *
         * @param rect RectF to apply a line
         */
        public void setRect(RectF rect) {
            // The passed rect is changed in place: an extent under 1 is widened by one unit, as in
            // getProperties.
            if(rect == null) throw new IllegalArgumentException("rect can not be.");

            if(Math.abs(rect.left - rect.right) < 1) {
                ++rect.right;
            }
            if(Math.abs(rect.top - rect.bottom) < 1) {
                ++rect.bottom;
            }

            float scaleX;
            float scaleY;

            // Scale is the ratio of the new extent to the mapped extent. Example: a lineRect 10
            // wide and a rect 20 wide give scaleX 2, so a point 5 from lineRect.left lands 10 from
            // rect.left. A zero extent gives scale 0, and every point collapses onto rect.left or
            // rect.top.
            if(lineRect.right - lineRect.left != 0)
                scaleX = (rect.right - rect.left)/(lineRect.right - lineRect.left);
            else
                scaleX = 0;
            if (lineRect.bottom - lineRect.top != 0)
                scaleY = (rect.bottom - rect.top)/(lineRect.bottom - lineRect.top);
            else
                scaleY = 0;

            // Positions are taken from the mapped line* fields, not from the current connectors.
            // Repeated calls therefore scale from the same base instead of compounding.
            beginConnector.x = rect.left + ((lineBeginPos.x - lineRect.left) * scaleX);
            beginConnector.y = rect.top + ((lineBeginPos.y - lineRect.top) * scaleY);
            endConnector.x = rect.left + ((lineEndPos.x - lineRect.left) * scaleX);
            endConnector.y = rect.top + ((lineEndPos.y - lineRect.top) * scaleY);
            // This loop requires controlPoints and lineControlPoints to hold at least
            // controlPointCount entries. Points are written into the existing controlPoints
            // objects.
            for(int i = 0; i < controlPointCount; i++) {
                controlPoints[i].x = rect.left + ((lineControlPoints[i].x - lineRect.left) * scaleX);
                controlPoints[i].y = rect.top + ((lineControlPoints[i].y - lineRect.top) * scaleY);
            }

            // Marks control point 0 as the one that changed, so a later path build picks up the
            // resized points.
            changedControlPointIndex = 0;

            if(controlPoints != null)
                changedControlPoint = controlPoints[0];
        }
    }
}
