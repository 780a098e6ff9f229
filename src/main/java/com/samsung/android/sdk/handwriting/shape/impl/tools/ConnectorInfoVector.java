/*
 * Wraps a growable list of ConnectorInfo entries behind a handle. Size, capacity, reserve, clear,
 * add and indexed get and set are all forwarded to RecognitionEngineJNI. Both public constructors
 * own the list they create and free it through delete or finalize.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorInfoVector {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorInfoVector(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorInfoVector obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorInfoVector(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public ConnectorInfoVector() {
        this(RecognitionEngineJNI.new_ConnectorInfoVector__SWIG_0(), true);
    }

    public ConnectorInfoVector(long n) {
        this(RecognitionEngineJNI.new_ConnectorInfoVector__SWIG_1(n), true);
    }

    /**
     * Counts come back as long, while get and set take an int index, so positions above
     * Integer.MAX_VALUE cannot be passed to them.
     */
    public long size() {
        return RecognitionEngineJNI.ConnectorInfoVector_size(this.swigCPtr, this);
    }

    public long capacity() {
        return RecognitionEngineJNI.ConnectorInfoVector_capacity(this.swigCPtr, this);
    }

    public void reserve(long n) {
        RecognitionEngineJNI.ConnectorInfoVector_reserve(this.swigCPtr, this, n);
    }

    public boolean isEmpty() {
        return RecognitionEngineJNI.ConnectorInfoVector_isEmpty(this.swigCPtr, this);
    }

    public void clear() {
        RecognitionEngineJNI.ConnectorInfoVector_clear(this.swigCPtr, this);
    }

    public void add(ConnectorInfo x) {
        RecognitionEngineJNI.ConnectorInfoVector_add(this.swigCPtr, this, ConnectorInfo.getCPtr(x), x);
    }

    public ConnectorInfo get(int i) {
        // The element wrapper is made without ownership, so deleting or finalizing it never frees
        // the handle it holds.
        return new ConnectorInfo(RecognitionEngineJNI.ConnectorInfoVector_get(this.swigCPtr, this, i), false);
    }

    public void set(int i, ConnectorInfo val) {
        RecognitionEngineJNI.ConnectorInfoVector_set(this.swigCPtr, this, i, ConnectorInfo.getCPtr(val), val);
    }
}
