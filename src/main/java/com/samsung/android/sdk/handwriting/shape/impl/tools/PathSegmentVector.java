/*
 * Wraps a native list of PathSegment records, forwarding each list operation and its native
 * address to RecognitionEngineJNI. Callers fill it with add and set, and get hands back borrowed
 * PathSegment views into it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class PathSegmentVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PathSegmentVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PathSegmentVector obj) {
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
        RecognitionEngineJNI.delete_PathSegmentVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PathSegmentVector() {
    this(RecognitionEngineJNI.new_PathSegmentVector__SWIG_0(), true);
  }

  public PathSegmentVector(long n) {
    this(RecognitionEngineJNI.new_PathSegmentVector__SWIG_1(n), true);
  }

  public long size() {
    return RecognitionEngineJNI.PathSegmentVector_size(swigCPtr, this);
  }

  public long capacity() {
    return RecognitionEngineJNI.PathSegmentVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    RecognitionEngineJNI.PathSegmentVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return RecognitionEngineJNI.PathSegmentVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    RecognitionEngineJNI.PathSegmentVector_clear(swigCPtr, this);
  }

  public void add(PathSegment x) {
    // Both the handle and the PathSegment object are passed, which keeps x reachable until the
    // native call returns, so its finalizer cannot release the record mid-call.
    RecognitionEngineJNI.PathSegmentVector_add(swigCPtr, this, PathSegment.getCPtr(x), x);
  }

  public PathSegment get(int i) {
    // The view is built with ownership false, so its delete only clears its own address and never
    // releases the element held by this list.
    return new PathSegment(RecognitionEngineJNI.PathSegmentVector_get(swigCPtr, this, i), false);
  }

  public void set(int i, PathSegment val) {
    RecognitionEngineJNI.PathSegmentVector_set(swigCPtr, this, i, PathSegment.getCPtr(val), val);
  }

}
