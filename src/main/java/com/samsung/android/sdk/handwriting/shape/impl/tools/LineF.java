/*
 * Wraps a two-point line or segment behind a handle and provides geometry on it: distances to
 * points and segments, crossing and projection points, perpendicular, parallel and extended lines,
 * reflections, a bounding box and the cosine between two lines. Each method forwards its handle,
 * this object and the handles of any PointF, LineF or PointFVector arguments to
 * RecognitionEngineJNI. Most new objects come back owned by the caller, while getStartPoint and
 * getEndPoint return non-owning views. No method here calls isValid before running a query.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class LineF {
    private transient long swigCPtr;
    /**
     * Set for constructed lines and for every LineF returned by the methods below, so each one is
     * freed independently by delete or finalize.
     */
    protected transient boolean swigCMemOwn;

    protected LineF(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(LineF obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        // A free happens only on the first call for an owned line. Later calls, and the finalizer,
        // find a zero handle and return.
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_LineF(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public LineF() {
        this(RecognitionEngineJNI.new_LineF__SWIG_0(), true);
    }

    public LineF(PointF leftPoint, PointF rightPoint) {
        this(RecognitionEngineJNI.new_LineF__SWIG_1(PointF.getCPtr(leftPoint), leftPoint, PointF.getCPtr(rightPoint), rightPoint), true);
    }

    public float getModuleAB() {
        return RecognitionEngineJNI.LineF_getModuleAB(this.swigCPtr, this);
    }

    public float squareDistanceToLine(PointF point) {
        return RecognitionEngineJNI.LineF_squareDistanceToLine(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public float getSignedDistanceToPoint(PointF point) {
        return RecognitionEngineJNI.LineF_getSignedDistanceToPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public FloatPair getDistanceFromSegment(LineF segment) {
        // Returns two floats in an owned FloatPair. Read them with getFirst and getSecond, and
        // free the pair with delete.
        return new FloatPair(RecognitionEngineJNI.LineF_getDistanceFromSegment(this.swigCPtr, this, getCPtr(segment), segment), true);
    }

    public float getSquareDistanceToSegment(PointF p) {
        return RecognitionEngineJNI.LineF_getSquareDistanceToSegment(this.swigCPtr, this, PointF.getCPtr(p), p);
    }

    public float getDistanceToSegment(PointF p) {
        return RecognitionEngineJNI.LineF_getDistanceToSegment(this.swigCPtr, this, PointF.getCPtr(p), p);
    }

    public PointF getCrossPoint(LineF line) {
        // The crossing point comes back as a new owned PointF. hasIntersection is a separate call
        // and is not consulted here.
        return new PointF(RecognitionEngineJNI.LineF_getCrossPoint(this.swigCPtr, this, getCPtr(line), line), true);
    }

    public LineF getPerpendicularLine(PointF point) {
        return new LineF(RecognitionEngineJNI.LineF_getPerpendicularLine(this.swigCPtr, this, PointF.getCPtr(point), point), true);
    }

    public LineF getParallelLine(PointF point) {
        return new LineF(RecognitionEngineJNI.LineF_getParallelLine(this.swigCPtr, this, PointF.getCPtr(point), point), true);
    }

    public PointF getPointProjection(PointF point) {
        return new PointF(RecognitionEngineJNI.LineF_getPointProjection(this.swigCPtr, this, PointF.getCPtr(point), point), true);
    }

    public boolean hasIntersection(LineF line) {
        return RecognitionEngineJNI.LineF_hasIntersection(this.swigCPtr, this, getCPtr(line), line);
    }

    public boolean containsPoint(PointF point) {
        return RecognitionEngineJNI.LineF_containsPoint(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public void revert() {
        // revert returns nothing and acts through this line's own handle. getRevertLine, by
        // contrast, returns a new owned LineF.
        RecognitionEngineJNI.LineF_revert(this.swigCPtr, this);
    }

    public LineF getRevertLine() {
        return new LineF(RecognitionEngineJNI.LineF_getRevertLine(this.swigCPtr, this), true);
    }

    public LineF directLineFromPoint(PointF point) {
        return new LineF(RecognitionEngineJNI.LineF_directLineFromPoint(this.swigCPtr, this, PointF.getCPtr(point), point), true);
    }

    public LineF extendLine(float squashCoef, LineEnds ends) {
        // LineEnds is sent as its ordinal, so a null ends argument throws NullPointerException.
        // The one-argument overload below passes no ends value and uses a separate native entry
        // point.
        return new LineF(RecognitionEngineJNI.LineF_extendLine__SWIG_0(this.swigCPtr, this, squashCoef, ends.ordinal()), true);
    }

    public LineF extendLine(float squashCoef) {
        return new LineF(RecognitionEngineJNI.LineF_extendLine__SWIG_1(this.swigCPtr, this, squashCoef), true);
    }

    public boolean isPointOnEnd(PointF point, float distance) {
        return RecognitionEngineJNI.LineF_isPointOnEnd(this.swigCPtr, this, PointF.getCPtr(point), point, distance);
    }

    public boolean isLineContinueLine(LineF line, float distance) {
        return RecognitionEngineJNI.LineF_isLineContinueLine(this.swigCPtr, this, getCPtr(line), line, distance);
    }

    public boolean isPointLocalToLine(PointF p, float distance) {
        return RecognitionEngineJNI.LineF_isPointLocalToLine(this.swigCPtr, this, PointF.getCPtr(p), p, distance);
    }

    public boolean isPointLocalToSegment(PointF p, float distance) {
        return RecognitionEngineJNI.LineF_isPointLocalToSegment(this.swigCPtr, this, PointF.getCPtr(p), p, distance);
    }

    public float getLength() {
        return RecognitionEngineJNI.LineF_getLength(this.swigCPtr, this);
    }

    public float getSquareLength() {
        return RecognitionEngineJNI.LineF_getSquareLength(this.swigCPtr, this);
    }

    public PointF getStartPoint() {
        // Wrapped without ownership, so deleting the returned PointF never frees anything.
        // getMiddlePoint differs: its result is owned.
        return new PointF(RecognitionEngineJNI.LineF_getStartPoint(this.swigCPtr, this), false);
    }

    public PointF getEndPoint() {
        return new PointF(RecognitionEngineJNI.LineF_getEndPoint(this.swigCPtr, this), false);
    }

    public PointF getMiddlePoint() {
        return new PointF(RecognitionEngineJNI.LineF_getMiddlePoint(this.swigCPtr, this), true);
    }

    public boolean compare(LineF line) {
        return RecognitionEngineJNI.LineF_compare(this.swigCPtr, this, getCPtr(line), line);
    }

    public boolean isValid() {
        return RecognitionEngineJNI.LineF_isValid(this.swigCPtr, this);
    }

    public int getHalfPlaneIndex(PointF point) {
        // Returns the int straight from the native call, with no mapping to an enum.
        return RecognitionEngineJNI.LineF_getHalfPlaneIndex(this.swigCPtr, this, PointF.getCPtr(point), point);
    }

    public static LineF getOverlappedLineSegment(LineF firstLine, LineF secondLine) {
        // Static. Both inputs are passed with their handles, so a null line sends handle 0.
        return new LineF(RecognitionEngineJNI.LineF_getOverlappedLineSegment(getCPtr(firstLine), firstLine, getCPtr(secondLine), secondLine), true);
    }

    public float getA() {
        return RecognitionEngineJNI.LineF_getA(this.swigCPtr, this);
    }

    public float getB() {
        return RecognitionEngineJNI.LineF_getB(this.swigCPtr, this);
    }

    public float getC() {
        return RecognitionEngineJNI.LineF_getC(this.swigCPtr, this);
    }

    public PointF getPointRelfection(PointF point) {
        return new PointF(RecognitionEngineJNI.LineF_getPointRelfection(this.swigCPtr, this, PointF.getCPtr(point), point), true);
    }

    public PointFVector getPointsRelfection(PointFVector points) {
        // The result is a new owned PointFVector wrapper. The points argument is passed by handle
        // alongside its Java object.
        return new PointFVector(RecognitionEngineJNI.LineF_getPointsRelfection(this.swigCPtr, this, PointFVector.getCPtr(points), points), true);
    }

    public long getFarthestPointIndex(PointFVector points, long segmentStart, long segmentEnd) {
        // segmentStart and segmentEnd are passed as longs exactly as given. Nothing on this side
        // checks them against the size of points.
        return RecognitionEngineJNI.LineF_getFarthestPointIndex(this.swigCPtr, this, PointFVector.getCPtr(points), points, segmentStart, segmentEnd);
    }

    public RectF getBoundingBox() {
        // Returns an owned RectF, freed by its own delete or finalize.
        return new RectF(RecognitionEngineJNI.LineF_getBoundingBox(this.swigCPtr, this), true);
    }

    public static float cos(LineF line1, LineF line2) {
        // Static, so it needs no instance of its own. For example, LineF.cos(a, b) sends both
        // handles and returns the float unchanged.
        return RecognitionEngineJNI.LineF_cos(getCPtr(line1), line1, getCPtr(line2), line2);
    }
}
