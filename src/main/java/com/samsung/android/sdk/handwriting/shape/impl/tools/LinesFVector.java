/*
 * Wraps a native list of LineF values. Every size, capacity, add, get and set call forwards the
 * native address in swigCPtr to the matching RecognitionEngineJNI method. The public constructors
 * obtain a fresh list that this wrapper owns, and delete, called directly or by finalize, releases
 * it once and then zeroes the address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class LinesFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LinesFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LinesFVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the release call, so a repeated delete or a later finalize
        // finds swigCMemOwn false and cannot release the list twice.
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_LinesFVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LinesFVector() {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_0(), true);
  }

  public LinesFVector(long n) {
    this(RecognitionEngineJNI.new_LinesFVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.LinesFVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.LinesFVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.LinesFVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.LinesFVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.LinesFVector_clear(swigCPtr, this);
  }

  public void add(LineF x) {
    RecognitionEngineJNI.LinesFVector_add(swigCPtr, this, LineF.getCPtr(x), x);
  }

  public LineF get(int i) {
    // The element is wrapped with ownership false, so delete or finalize on the returned LineF
    // only clears its address and never releases the element.
    return new LineF(RecognitionEngineJNI.LinesFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, LineF val) {
    RecognitionEngineJNI.LinesFVector_set(swigCPtr, this, i, LineF.getCPtr(val), val);
  }
}
