/*
 * Represents one path step as a native record with a type code and three coordinate pairs (x/y,
 * x1/y1, x2/y2). Each field is read and written through its own RecognitionEngineJNI getter or
 * setter and is not cached in Java. The type codes are fetched from the native side when the class
 * loads. Objects made with the public constructors own their native record and release it once
 * through delete or finalize; objects built with ownership false only forget their address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PathSegment {
  /**
   * Each TYPE_ value is fetched from RecognitionEngineJNI during static initialization, so none is
   * a compile-time constant: other classes read it at run time, and it cannot serve as a case
   * label in a switch statement.
   */
  public static final int TYPE_MOVETO = RecognitionEngineJNI.PathSegment_TYPE_MOVETO_get();
  public static final int TYPE_LINETO = RecognitionEngineJNI.PathSegment_TYPE_LINETO_get();
  public static final int TYPE_QUADTO = RecognitionEngineJNI.PathSegment_TYPE_QUADTO_get();
  public static final int TYPE_CUBICTO = RecognitionEngineJNI.PathSegment_TYPE_CUBICTO_get();
  public static final int TYPE_ARCTO = RecognitionEngineJNI.PathSegment_TYPE_ARCTO_get();
  public static final int TYPE_CLOSE = RecognitionEngineJNI.PathSegment_TYPE_CLOSE_get();
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathSegment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathSegment obj) {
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
        RecognitionEngineJNI.delete_PathSegment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathSegment() {
    this(RecognitionEngineJNI.new_PathSegment__SWIG_0(), true);
  }

  public PathSegment(PathSegment s) {
    // A null segment is sent to the copy call as address zero, because getCPtr maps null to 0.
    this(RecognitionEngineJNI.new_PathSegment__SWIG_1(PathSegment.getCPtr(s), s), true);
  }

  public boolean compare(PathSegment s) {
    return RecognitionEngineJNI.PathSegment_compare(swigCPtr, this, PathSegment.getCPtr(s), s);
  }

  public void setType(int value) {
    // The int is not checked against the TYPE_ constants here; any value goes straight to the
    // native setter.
    RecognitionEngineJNI.PathSegment_type_set(swigCPtr, this, value);
  }

  public int getType() {
    return RecognitionEngineJNI.PathSegment_type_get(swigCPtr, this);
  }

  public void setX(float value) {
    RecognitionEngineJNI.PathSegment_x_set(swigCPtr, this, value);
  }

  public float getX() {
    return RecognitionEngineJNI.PathSegment_x_get(swigCPtr, this);
  }

  public void setY(float value) {
    RecognitionEngineJNI.PathSegment_y_set(swigCPtr, this, value);
  }

  public float getY() {
    return RecognitionEngineJNI.PathSegment_y_get(swigCPtr, this);
  }

  public void setX1(float value) {
    RecognitionEngineJNI.PathSegment_x1_set(swigCPtr, this, value);
  }

  public float getX1() {
    return RecognitionEngineJNI.PathSegment_x1_get(swigCPtr, this);
  }

  public void setY1(float value) {
    RecognitionEngineJNI.PathSegment_y1_set(swigCPtr, this, value);
  }

  public float getY1() {
    return RecognitionEngineJNI.PathSegment_y1_get(swigCPtr, this);
  }

  public void setX2(float value) {
    RecognitionEngineJNI.PathSegment_x2_set(swigCPtr, this, value);
  }

  public float getX2() {
    return RecognitionEngineJNI.PathSegment_x2_get(swigCPtr, this);
  }

  public void setY2(float value) {
    RecognitionEngineJNI.PathSegment_y2_set(swigCPtr, this, value);
  }

  public float getY2() {
    return RecognitionEngineJNI.PathSegment_y2_get(swigCPtr, this);
  }

}
