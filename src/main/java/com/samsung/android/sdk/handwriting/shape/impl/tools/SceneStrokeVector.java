/*
 * Java face of a native list of SceneStroke objects, used as the gesture input to
 * SceneRecognizer.recognize. Size, capacity, reserve, clear and element access all run on the
 * native list. Indexes are int while sizes and counts are long. Elements are read back as
 * non-owning wrappers, and adding a stroke passes its native address.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStrokeVector {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneStrokeVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStrokeVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Frees the native list only while owned; the flag is cleared first and the address
        // zeroed, so a later finalize is harmless.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneStrokeVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public SceneStrokeVector() {
        this(RecognitionEngineJNI.new_SceneStrokeVector__SWIG_0(), true);
    }

    public SceneStrokeVector(long n) {
        this(RecognitionEngineJNI.new_SceneStrokeVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.SceneStrokeVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.SceneStrokeVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.SceneStrokeVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.SceneStrokeVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.SceneStrokeVector_clear(this.swigCPtr, this);
    }

    public void add(SceneStroke x) {
        // x is passed by native address, and a null x sends address 0.
        RecognitionEngineJNI.SceneStrokeVector_add(this.swigCPtr, this, SceneStroke.getCPtr(x), x);
    }

    public SceneStroke get(int i) {
        // The element wrapper has ownership false, so deleting it neither frees the stroke nor
        // changes this vector.
        return new SceneStroke(RecognitionEngineJNI.SceneStrokeVector_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, SceneStroke val) {
        RecognitionEngineJNI.SceneStrokeVector_set(this.swigCPtr, this, i, SceneStroke.getCPtr(val), val);
    }
}
