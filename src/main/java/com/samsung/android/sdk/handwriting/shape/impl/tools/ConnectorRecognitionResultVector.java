/*
 * Wraps a list of ConnectorRecognitionResult entries behind a handle.
 * ConnectorRecognizer.recognize returns one of these, owned by the caller. Every list operation
 * forwards the handle and this object to RecognitionEngineJNI.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognitionResultVector {
    private transient long swigCPtr;
    /**
     * Set true by both public constructors and by recognize, so the list is freed on delete or
     * finalize.
     */
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognitionResultVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognitionResultVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    /**
     * Zeroes the handle on every call, so later method calls pass zero instead of a freed handle.
     * Only the first call on an owned list frees it.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorRecognitionResultVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public ConnectorRecognitionResultVector() {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResultVector__SWIG_0(), true);
    }

    public ConnectorRecognitionResultVector(long n) {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResultVector__SWIG_1(n), true);
    }

    public long size() {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ConnectorRecognitionResultVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_clear(this.swigCPtr, this);
    }

    public void add(ConnectorRecognitionResult x) {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_add(this.swigCPtr, this, ConnectorRecognitionResult.getCPtr(x), x);
    }

    public ConnectorRecognitionResult get(int i) {
        // Returns a non-owning view, so deleting it does nothing to the element. For example,
        // get(0) on an empty list goes straight to the native call without any check here.
        return new ConnectorRecognitionResult(RecognitionEngineJNI.ConnectorRecognitionResultVector_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, ConnectorRecognitionResult val) {
        RecognitionEngineJNI.ConnectorRecognitionResultVector_set(this.swigCPtr, this, i, ConnectorRecognitionResult.getCPtr(val), val);
    }
}
