/*
 * Wraps a native two-float point, reading and writing x and y through RecognitionEngineJNI instead
 * of Java fields. It forwards comparison, validity, proximity and farthest-point queries along
 * with its native address. Instances from the public constructors and from infinitePoint own their
 * native point.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PointF {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PointF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointF obj) {
    // A null point becomes address zero, which is what compare, isPointClose or the vector methods
    // receive when they are given null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_PointF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static PointF infinitePoint() {
    return new PointF(RecognitionEngineJNI.PointF_infinitePoint(), true);
  }

  public PointF() {
    this(RecognitionEngineJNI.new_PointF__SWIG_0(), true);
  }

  public PointF(float x, float y) {
    this(RecognitionEngineJNI.new_PointF__SWIG_1(x, y), true);
  }

  public float getX() {
    return RecognitionEngineJNI.PointF_getX(swigCPtr, this);
  }

  public float getY() {
    return RecognitionEngineJNI.PointF_getY(swigCPtr, this);
  }

  public void setX(float x) {
    RecognitionEngineJNI.PointF_setX(swigCPtr, this, x);
  }

  public void setY(float y) {
    RecognitionEngineJNI.PointF_setY(swigCPtr, this, y);
  }

  public boolean compare(PointF pt) {
    return RecognitionEngineJNI.PointF_compare(swigCPtr, this, PointF.getCPtr(pt), pt);
  }

  public boolean isValid() {
    return RecognitionEngineJNI.PointF_isValid(swigCPtr, this);
  }

  public boolean isPointClose(PointF point, float distance) {
    // The distance threshold is forwarded unchanged; the Java side does no sign or range check.
    return RecognitionEngineJNI.PointF_isPointClose(swigCPtr, this, PointF.getCPtr(point), point, distance);
  }

  public long getFarthestPointIndex(PointFVector points, long segmentStart, long segmentEnd) {
    // segmentStart and segmentEnd are passed as longs, the same type PointFVector.size returns,
    // and the index comes back as a long too.
    return RecognitionEngineJNI.PointF_getFarthestPointIndex(swigCPtr, this, PointFVector.getCPtr(points), points, segmentStart, segmentEnd);
  }

}
