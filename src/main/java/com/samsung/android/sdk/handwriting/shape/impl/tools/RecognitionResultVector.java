/*
 * Wraps a native list of RecognitionResult entries, forwarding add, get, set and the size queries
 * with its native address to RecognitionEngineJNI. Lists made by the public constructors are owned
 * here and released once by delete or finalize, and get returns borrowed RecognitionResult
 * wrappers.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class RecognitionResultVector {
  private transient long swigCPtr;
  /**
   * Decides whether delete calls delete_RecognitionResultVector; wrappers created with false only
   * forget the address.
   */
  protected transient boolean swigCMemOwn;

  protected RecognitionResultVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionResultVector obj) {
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
        RecognitionEngineJNI.delete_RecognitionResultVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RecognitionResultVector() {
    this(RecognitionEngineJNI.new_RecognitionResultVector__SWIG_0(), true);
  }

  public RecognitionResultVector(long n) {
    this(RecognitionEngineJNI.new_RecognitionResultVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.RecognitionResultVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.RecognitionResultVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.RecognitionResultVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.RecognitionResultVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.RecognitionResultVector_clear(swigCPtr, this);
  }

  public void add(RecognitionResult x) {
    RecognitionEngineJNI.RecognitionResultVector_add(swigCPtr, this, RecognitionResult.getCPtr(x), x);
  }

  public RecognitionResult get(int i) {
    // The returned RecognitionResult is not an owner, and the views from its getShapeInfos and
    // getIndexesOfGestures are not owners either, so none of them releases anything through
    // delete.
    return new RecognitionResult(RecognitionEngineJNI.RecognitionResultVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, RecognitionResult val) {
    // A null val is sent as address zero; the Java object is passed too, so it stays reachable
    // during the call.
    RecognitionEngineJNI.RecognitionResultVector_set(swigCPtr, this, i, RecognitionResult.getCPtr(val), val);
  }

}
