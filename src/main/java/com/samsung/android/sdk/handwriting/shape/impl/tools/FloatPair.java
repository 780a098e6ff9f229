/*
 * Wraps a pair of floats behind a handle, with a getter and setter for each half forwarded to
 * RecognitionEngineJNI. LineF.getDistanceFromSegment returns one of these as an owned result.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class FloatPair {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected FloatPair(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(FloatPair obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        // Once delete has zeroed the handle, the getters and setters pass zero to the native
        // calls.
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_FloatPair(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public FloatPair() {
        this(RecognitionEngineJNI.new_FloatPair__SWIG_0(), true);
    }

    public FloatPair(float first, float second) {
        this(RecognitionEngineJNI.new_FloatPair__SWIG_1(first, second), true);
    }

    public FloatPair(FloatPair p) {
        this(RecognitionEngineJNI.new_FloatPair__SWIG_2(getCPtr(p), p), true);
    }

    public void setFirst(float value) {
        // Each setter writes straight through the handle, so the change is visible in every
        // wrapper that shares that handle.
        RecognitionEngineJNI.FloatPair_first_set(this.swigCPtr, this, value);
    }

    public float getFirst() {
        return RecognitionEngineJNI.FloatPair_first_get(this.swigCPtr, this);
    }

    public void setSecond(float value) {
        RecognitionEngineJNI.FloatPair_second_set(this.swigCPtr, this, value);
    }

    public float getSecond() {
        return RecognitionEngineJNI.FloatPair_second_get(this.swigCPtr, this);
    }
}
