/*
 * Exposes two static native computations on a PointFVector: smoothPolyline yields a
 * ShapeInfoVector, and linearize yields a LinesFVector from three float tuning values passed
 * unchanged. Neither method needs an instance of this class.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PolylineSmoother {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PolylineSmoother(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PolylineSmoother obj) {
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
        RecognitionEngineJNI.delete_PolylineSmoother(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static ShapeInfoVector smoothPolyline(PointFVector points) {
    // The result is wrapped with ownership true, so the caller's vector releases its native list
    // once delete runs or the vector is finalized.
    return new ShapeInfoVector(RecognitionEngineJNI.PolylineSmoother_smoothPolyline(PointFVector.getCPtr(points), points), true);
  }

  public static LinesFVector linearize(PointFVector points, float angle, float minRecoDistance, float smallLineCoeff) {
    return new LinesFVector(RecognitionEngineJNI.PolylineSmoother_linearize(PointFVector.getCPtr(points), points, angle, minRecoDistance, smallLineCoeff), true);
  }

  public PolylineSmoother() {
    this(RecognitionEngineJNI.new_PolylineSmoother(), true);
  }

}
