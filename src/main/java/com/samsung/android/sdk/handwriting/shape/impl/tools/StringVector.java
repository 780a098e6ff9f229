/*
 * Wraps a native vector of strings. Java String values are handed to and returned from
 * RecognitionEngineJNI directly instead of through element wrappers, so get yields a plain String
 * with no native lifetime to manage. The vector itself is freed by delete, or by finalize, only
 * when this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class StringVector {
    /**
     * Reset to false by delete before the native free, so this wrapper never frees the vector
     * twice.
     */
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected StringVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(StringVector obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_StringVector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public StringVector() {
        this(RecognitionEngineJNI.new_StringVector__SWIG_0(), true);
    }

    public StringVector(long n) {
        this(RecognitionEngineJNI.new_StringVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.StringVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.StringVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.StringVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.StringVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.StringVector_clear(this.swigCPtr, this);
    }

    public void add(String x) {
        RecognitionEngineJNI.StringVector_add(this.swigCPtr, this, x);
    }

    /**
     * Java strings are immutable, so later changes to the vector do not alter a String already
     * returned.
     */
    public String get(int i) {
        return RecognitionEngineJNI.StringVector_get(this.swigCPtr, this, i);
    }

    public void set(int i, String val) {
        RecognitionEngineJNI.StringVector_set(this.swigCPtr, this, i, val);
    }
}
