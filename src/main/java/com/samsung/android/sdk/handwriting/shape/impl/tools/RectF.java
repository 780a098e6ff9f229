/*
 * Wraps a native float rectangle described by left-top and right-bottom corners. It forwards size,
 * containment, validity, comparison, overlap and bound-building queries to RecognitionEngineJNI.
 * Methods that produce a new rectangle or corner point wrap the result as an owner, unlike the
 * views that the list wrappers return, so each such result is released by delete or left to
 * finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class RectF {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RectF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RectF obj) {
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
        RecognitionEngineJNI.delete_RectF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static RectF makeRect(PointF leftTop, PointF rightBottom) {
    // makeRect and the matching constructors take the same arguments but call different native
    // entry points, and each returns an owned RectF.
    return new RectF(RecognitionEngineJNI.RectF_makeRect__SWIG_0(PointF.getCPtr(leftTop), leftTop, PointF.getCPtr(rightBottom), rightBottom), true);
  }

  public static RectF makeRect(float left, float top, float right, float bottom) {
    return new RectF(RecognitionEngineJNI.RectF_makeRect__SWIG_1(left, top, right, bottom), true);
  }

  public RectF() {
    this(RecognitionEngineJNI.new_RectF__SWIG_0(), true);
  }

  public RectF(PointF leftTop, PointF rightBottom) {
    this(RecognitionEngineJNI.new_RectF__SWIG_1(PointF.getCPtr(leftTop), leftTop, PointF.getCPtr(rightBottom), rightBottom), true);
  }

  public RectF(float left, float top, float right, float bottom) {
    this(RecognitionEngineJNI.new_RectF__SWIG_2(left, top, right, bottom), true);
  }

  public float getWidth() {
    return RecognitionEngineJNI.RectF_getWidth(swigCPtr, this);
  }

  public float getHeight() {
    return RecognitionEngineJNI.RectF_getHeight(swigCPtr, this);
  }

  public PointF getLeftTop() {
    // The corner comes back as an owned PointF, so its delete or finalize releases the native
    // point it wraps.
    return new PointF(RecognitionEngineJNI.RectF_getLeftTop(swigCPtr, this), true);
  }

  public PointF getRightBottom() {
    return new PointF(RecognitionEngineJNI.RectF_getRightBottom(swigCPtr, this), true);
  }

  public boolean containsPoint(PointF point) {
    return RecognitionEngineJNI.RectF_containsPoint(swigCPtr, this, PointF.getCPtr(point), point);
  }

  public boolean isValid() {
    return RecognitionEngineJNI.RectF_isValid(swigCPtr, this);
  }

  public boolean compare(RectF rt) {
    return RecognitionEngineJNI.RectF_compare(swigCPtr, this, RectF.getCPtr(rt), rt);
  }

  public RectF extendBounds(float extendSize) {
    // extendSize is forwarded as given; the result is a separate owned RectF wrapper, so this
    // object keeps its own address whatever the native side returns.
    return new RectF(RecognitionEngineJNI.RectF_extendBounds(swigCPtr, this, extendSize), true);
  }

  public RectF mergeBounds(RectF other) {
    return new RectF(RecognitionEngineJNI.RectF_mergeBounds(swigCPtr, this, RectF.getCPtr(other), other), true);
  }

  public boolean areOverlap(RectF second) {
    return RecognitionEngineJNI.RectF_areOverlap(swigCPtr, this, RectF.getCPtr(second), second);
  }

}
