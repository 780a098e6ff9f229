/*
 * Wraps a native vector of ShapePath.Type values held as integers. add and set send each
 * constant's ordinal, and get turns the stored integer back into a constant by indexing
 * ShapePath.Type's declared order, so that enum must stay in native order for these values to be
 * correct. delete frees the native vector once, and only when this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class TypeVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected TypeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(TypeVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_TypeVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public TypeVector() {
        this(RecognitionEngineJNI.new_TypeVector__SWIG_0(), true);
    }

    public TypeVector(long n) {
        this(RecognitionEngineJNI.new_TypeVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.TypeVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.TypeVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.TypeVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.TypeVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.TypeVector_clear(this.swigCPtr, this);
    }

    /**
     * A null constant throws NullPointerException at ordinal().
     */
    public void add(ShapePath.Type x) {
        RecognitionEngineJNI.TypeVector_add(this.swigCPtr, this, x.ordinal());
    }

    public ShapePath.Type get(int i) {
        // For example, a stored 16 returns Type_Ellipse, and any value above 44 throws
        // ArrayIndexOutOfBoundsException.
        return ShapePath.Type.class.getEnumConstants()[RecognitionEngineJNI.TypeVector_get(this.swigCPtr, this, i)];
    }

    public void set(int i, ShapePath.Type val) {
        RecognitionEngineJNI.TypeVector_set(this.swigCPtr, this, i, val.ordinal());
    }
}
