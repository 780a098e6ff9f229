/*
 * Wraps a native list of PointF values, with each operation forwarding its native address to
 * RecognitionEngineJNI. PolylineSmoother and PointF.getFarthestPointIndex take such a list as
 * input, and get returns non-owning PointF views into it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PointFVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PointFVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PointFVector obj) {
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
        RecognitionEngineJNI.delete_PointFVector(swigCPtr);
      }
      // The address is cleared even when this wrapper never owned the list, so any later call
      // passes zero instead of a stale address.
      swigCPtr = 0;
    }
  }

  public PointFVector() {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_0(), true);
  }

  public PointFVector(long n) {
    this(RecognitionEngineJNI.new_PointFVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.PointFVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.PointFVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PointFVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.PointFVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.PointFVector_clear(swigCPtr, this);
  }

  public void add(PointF x) {
    RecognitionEngineJNI.PointFVector_add(swigCPtr, this, PointF.getCPtr(x), x);
  }

  public PointF get(int i) {
    // The index is an int while size reports a long, so positions beyond Integer.MAX_VALUE cannot
    // be reached through get or set.
    return new PointF(RecognitionEngineJNI.PointFVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PointF val) {
    RecognitionEngineJNI.PointFVector_set(swigCPtr, this, i, PointF.getCPtr(val), val);
  }

}
