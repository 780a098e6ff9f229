/*
 * Wraps a native vector whose elements are PointFVector point lists; ShapeRecognizerExternal and
 * ShapeRecognizerV2 both take their input in this form. Elements go in through add or set as
 * pointers, with 0 for null, and come out through get as non-owning PointFVector wrappers. delete
 * frees the native vector once, and only when this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class VectorPointFVectors {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    /**
     * Adopts an existing native pointer, and cMemoryOwn decides whether delete will free it.
     */
    protected VectorPointFVectors(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(VectorPointFVectors obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_VectorPointFVectors(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public VectorPointFVectors() {
        this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_0(), true);
    }

    public VectorPointFVectors(long n) {
        this(RecognitionEngineJNI.new_VectorPointFVectors__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.VectorPointFVectors_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.VectorPointFVectors_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.VectorPointFVectors_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.VectorPointFVectors_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.VectorPointFVectors_clear(this.swigCPtr, this);
    }

    public void add(PointFVector x) {
        RecognitionEngineJNI.VectorPointFVectors_add(this.swigCPtr, this, PointFVector.getCPtr(x), x);
    }

    /**
     * The returned wrapper's ownership flag is false, so deleting it makes no native free call and
     * leaves this vector's element in place.
     */
    public PointFVector get(int i) {
        return new PointFVector(RecognitionEngineJNI.VectorPointFVectors_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, PointFVector val) {
        RecognitionEngineJNI.VectorPointFVectors_set(this.swigCPtr, this, i, PointFVector.getCPtr(val), val);
    }
}
