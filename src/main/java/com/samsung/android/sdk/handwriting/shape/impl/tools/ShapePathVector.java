/*
 * Wraps a native vector of ShapePath elements; recognize in ShapeRecognizerExternal returns its
 * results in this form. Each method forwards the stored pointer and this object to
 * RecognitionEngineJNI, and add and set pass an element's pointer, with 0 for null. The wrapper
 * frees the native vector through delete only when it owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapePathVector {
    /**
     * Set to false by delete before the native free, so the memory is released at most once.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapePathVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapePathVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapePathVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapePathVector() {
        this(RecognitionEngineJNI.new_ShapePathVector__SWIG_0(), true);
    }

    public ShapePathVector(long n) {
        this(RecognitionEngineJNI.new_ShapePathVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.ShapePathVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapePathVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ShapePathVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapePathVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ShapePathVector_clear(this.swigCPtr, this);
    }

    public void add(ShapePath x) {
        RecognitionEngineJNI.ShapePathVector_add(this.swigCPtr, this, ShapePath.getCPtr(x), x);
    }

    /**
     * The element wrapper is built with ownership false, so deleting it never frees the element;
     * the index is an int although size reports a long.
     */
    public ShapePath get(int i) {
        return new ShapePath(RecognitionEngineJNI.ShapePathVector_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, ShapePath val) {
        RecognitionEngineJNI.ShapePathVector_set(this.swigCPtr, this, i, ShapePath.getCPtr(val), val);
    }
}
