/*
 * Wraps a native result that pairs a ShapeInfoVector with a SizeTVector of indexes. Both getters
 * wrap the returned addresses with ownership false, while results from the public constructors own
 * their native object.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class RecognitionResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecognitionResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionResult obj) {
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
        RecognitionEngineJNI.delete_RecognitionResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RecognitionResult() {
    this(RecognitionEngineJNI.new_RecognitionResult__SWIG_0(), true);
  }

  public RecognitionResult(ShapeInfoVector shapeInfoVector, SizeTVector indexesOfGestures) {
    // Both vectors are passed by address together with their Java objects; a null vector is sent
    // as zero.
    this(RecognitionEngineJNI.new_RecognitionResult__SWIG_1(ShapeInfoVector.getCPtr(shapeInfoVector), shapeInfoVector, SizeTVector.getCPtr(indexesOfGestures), indexesOfGestures), true);
  }

  public RecognitionResult(RecognitionResult other) {
    this(RecognitionEngineJNI.new_RecognitionResult__SWIG_2(RecognitionResult.getCPtr(other), other), true);
  }

  public ShapeInfoVector getShapeInfos() {
    // Because the wrapper is not an owner, deleting or finalizing the returned ShapeInfoVector
    // only clears its address and leaves the native vector in place.
    return new ShapeInfoVector(RecognitionEngineJNI.RecognitionResult_getShapeInfos__SWIG_0(swigCPtr, this), false);
  }

  public SizeTVector getIndexesOfGestures() {
    return new SizeTVector(RecognitionEngineJNI.RecognitionResult_getIndexesOfGestures(swigCPtr, this), false);
  }

}
