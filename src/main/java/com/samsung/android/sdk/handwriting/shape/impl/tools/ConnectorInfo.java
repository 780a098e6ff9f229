/*
 * Wraps a connector description held behind a native handle: its connector type, begin and end
 * points, an arrow type at each end, and a list of bend points. Every public constructor asks
 * RecognitionEngineJNI for a new object and takes ownership of it. Every getter and setter
 * forwards the stored handle and this object to a matching static call. Enums cross the boundary
 * as ordinals, so the Java constant order must match the numbering on the other side. The handle
 * stays usable until delete runs, either directly or from finalize; after that it is zero.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorInfo {
    /**
     * Handle of the wrapped object. Zero means none, either because zero was passed at
     * construction or because delete has run.
     */
    private transient long swigCPtr;
    /**
     * Tells delete whether to free the handle. It is false for wrappers that only view an object
     * owned elsewhere.
     */
    protected transient boolean swigCMemOwn;

    protected ConnectorInfo(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorInfo obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Frees the object at most once. Ownership is cleared before the free call, and the handle is
     * zeroed even when not owned, so repeated calls and the later finalize do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorInfo(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public ConnectorInfo() {
        this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_0(), true);
    }

    public ConnectorInfo(PointF beginPoint, PointF endPoint) {
        this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_1(PointF.getCPtr(beginPoint), beginPoint, PointF.getCPtr(endPoint), endPoint), true);
    }

    public ConnectorInfo(PointF beginPoint, PointF endPoint, ConnectorInfo.ArrowType beginPointArrowType, ConnectorInfo.ArrowType endPointArrowType) {
        // Arrow types are sent as ordinals, so a null type throws NullPointerException before any
        // native call is made.
        this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_2(PointF.getCPtr(beginPoint), beginPoint, PointF.getCPtr(endPoint), endPoint, beginPointArrowType.ordinal(), endPointArrowType.ordinal()), true);
    }

    public ConnectorInfo(ConnectorInfo.ConnectorType connectorType, PointF beginPoint, PointF endPoint, ConnectorInfo.ArrowType beginPointArrowType, ConnectorInfo.ArrowType endPointArrowType, PointFVector bendPoints) {
        this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_3(connectorType.ordinal(), PointF.getCPtr(beginPoint), beginPoint, PointF.getCPtr(endPoint), endPoint, beginPointArrowType.ordinal(), endPointArrowType.ordinal(), PointFVector.getCPtr(bendPoints), bendPoints), true);
    }

    public ConnectorInfo(ConnectorInfo arg0) {
        this(RecognitionEngineJNI.new_ConnectorInfo__SWIG_4(getCPtr(arg0), arg0), true);
    }

    public ConnectorInfo.ConnectorType getConnectorType() {
        // Maps the returned number to a constant by position. For example, 3 gives
        // ConnectorType_Curved and 4 gives ConnectorType_TypesCount; any value outside 0 to 4
        // throws ArrayIndexOutOfBoundsException.
        return ConnectorInfo.ConnectorType.class.getEnumConstants()[RecognitionEngineJNI.ConnectorInfo_getConnectorType(this.swigCPtr, this)];
    }

    public PointF getBeginPoint() {
        // Wrapped with ownership, so the returned PointF's delete or finalize frees the object it
        // received.
        return new PointF(RecognitionEngineJNI.ConnectorInfo_getBeginPoint(this.swigCPtr, this), true);
    }

    public void setBeginPoint(PointF point) {
        RecognitionEngineJNI.ConnectorInfo_setBeginPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public PointF getEndPoint() {
        return new PointF(RecognitionEngineJNI.ConnectorInfo_getEndPoint(this.swigCPtr, this), true);
    }

    public void setEndPoint(PointF point) {
        RecognitionEngineJNI.ConnectorInfo_setEndPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public ConnectorInfo.ArrowType getBeginPointType() {
        return ConnectorInfo.ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ConnectorInfo_getBeginPointType(this.swigCPtr, this)];
    }

    public void setBeginPointType(ConnectorInfo.ArrowType type) {
        RecognitionEngineJNI.ConnectorInfo_setBeginPointType(this.swigCPtr, this, type.ordinal());
    }

    public ConnectorInfo.ArrowType getEndPointType() {
        return ConnectorInfo.ArrowType.class.getEnumConstants()[RecognitionEngineJNI.ConnectorInfo_getEndPointType(this.swigCPtr, this)];
    }

    public void setEndPointType(ConnectorInfo.ArrowType type) {
        RecognitionEngineJNI.ConnectorInfo_setEndPointType(this.swigCPtr, this, type.ordinal());
    }

    public PointFVector getBendPoints() {
        return new PointFVector(RecognitionEngineJNI.ConnectorInfo_getBendPoints(this.swigCPtr, this), true);
    }

    public void setBendPoints(PointFVector bendPoints) {
        RecognitionEngineJNI.ConnectorInfo_setBendPoints(this.swigCPtr, this, PointFVector.getCPtr(bendPoints), bendPoints);
    }

    public void removeBendPoint(long index) {
        RecognitionEngineJNI.ConnectorInfo_removeBendPoint(this.swigCPtr, this, index);
    }

    public static enum ConnectorType {
        ConnectorType_None,
        ConnectorType_Straight,
        ConnectorType_RightAngled,
        ConnectorType_Curved,
        ConnectorType_TypesCount;

        private ConnectorType() {
        }
    }


    public static enum ArrowType {
        ArrowType_None,
        ArrowType_Angle,
        ArrowType_Triangle,
        ArrowType_TypesCount;

        private ArrowType() {
        }
    }

}
