/*
 * Wraps a native vector of ShapeType values stored as integers: add and set send each constant's
 * ordinal, and get maps the returned integer back through the ShapeType constants array. The Java
 * enum order therefore has to match the native numbering. Ownership follows the same rule as the
 * other wrappers, so delete frees only an owned vector, and only once.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeTypeVector {
    /**
     * Cleared in delete before the native free, so the vector is not freed a second time.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeTypeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeTypeVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeTypeVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapeTypeVector() {
        this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_0(), true);
    }

    public ShapeTypeVector(long n) {
        this(RecognitionEngineJNI.new_ShapeTypeVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.ShapeTypeVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ShapeTypeVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ShapeTypeVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ShapeTypeVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ShapeTypeVector_clear(this.swigCPtr, this);
    }

    /**
     * A null value throws NullPointerException at ordinal() before anything reaches native code.
     */
    public void add(ShapeType x) {
        RecognitionEngineJNI.ShapeTypeVector_add(this.swigCPtr, this, x.ordinal());
    }

    public ShapeType get(int i) {
        // An integer beyond the last ShapeType ordinal throws ArrayIndexOutOfBoundsException.
        return ShapeType.class.getEnumConstants()[RecognitionEngineJNI.ShapeTypeVector_get(this.swigCPtr, this, i)];
    }

    public void set(int i, ShapeType val) {
        RecognitionEngineJNI.ShapeTypeVector_set(this.swigCPtr, this, i, val.ordinal());
    }
}
