/*
 * Wraps a native vector of index values carried in Java as long; getIndexesOfStrokesForShapePath
 * returns its results in this type. Elements are plain numbers, so get returns a value rather than
 * a wrapper, and there is no element lifetime to manage. delete frees the native vector once, and
 * only when this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SizeTVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SizeTVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SizeTVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Zeroing the pointer makes repeat calls, such as finalize after an explicit delete, do
     * nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SizeTVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public SizeTVector() {
        this(RecognitionEngineJNI.new_SizeTVector__SWIG_0(), true);
    }

    public SizeTVector(long n) {
        this(RecognitionEngineJNI.new_SizeTVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.SizeTVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.SizeTVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.SizeTVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.SizeTVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.SizeTVector_clear(this.swigCPtr, this);
    }

    public void add(long x) {
        RecognitionEngineJNI.SizeTVector_add(this.swigCPtr, this, x);
    }

    /**
     * The index is an int while size reports a long, so indexes above Integer.MAX_VALUE cannot be
     * passed.
     */
    public long get(int i) {
        return RecognitionEngineJNI.SizeTVector_get(this.swigCPtr, this, i);
    }

    public void set(int i, long val) {
        RecognitionEngineJNI.SizeTVector_set(this.swigCPtr, this, i, val);
    }
}
