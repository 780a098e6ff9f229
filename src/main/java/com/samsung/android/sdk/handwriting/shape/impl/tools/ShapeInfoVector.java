/*
 * Wraps a native vector of ShapeInfo elements behind a Java handle, and each call forwards the
 * stored pointer to RecognitionEngineJNI. A wrapper built by a public constructor owns its native
 * vector, while get hands out non-owning element wrappers whose pointers come from this vector.
 * delete, called directly or from finalize, frees the native memory only when it is owned and then
 * zeroes the pointer.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeInfoVector {
    /**
     * True while this wrapper must free the native vector; it is cleared before the free so a
     * later delete does not free it twice.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeInfoVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeInfoVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * After the first call the pointer is 0, so repeated calls, such as finalize after an explicit
     * delete, do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeInfoVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapeInfoVector() {
        this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_0(), true);
    }

    public ShapeInfoVector(long n) {
        this(RecognitionEngineJNI.new_ShapeInfoVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.ShapeInfoVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapeInfoVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ShapeInfoVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapeInfoVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ShapeInfoVector_clear(this.swigCPtr, this);
    }

    public void add(ShapeInfo x) {
        RecognitionEngineJNI.ShapeInfoVector_add(this.swigCPtr, this, ShapeInfo.getCPtr(x), x);
    }

    public ShapeInfo get(int i) {
        return new ShapeInfo(RecognitionEngineJNI.ShapeInfoVector_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, ShapeInfo val) {
        RecognitionEngineJNI.ShapeInfoVector_set(this.swigCPtr, this, i, ShapeInfo.getCPtr(val), val);
    }
}
