/*
 * Holds one pen stroke as a native object: a point vector plus a style. Every public constructor
 * creates and owns the native stroke. Setters pass the given wrapper's native address, and getters
 * return wrappers with ownership false, so deleting them never frees the stroke's data.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStroke {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneStroke(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStroke obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Frees the native stroke only while owned, clearing the flag first and then zeroing the
        // address, so finalize after an explicit delete does nothing.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneStroke(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public SceneStroke() {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_0(), true);
    }

    public SceneStroke(PointFVector aPoints) {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_1(PointFVector.getCPtr(aPoints), aPoints), true);
    }

    public SceneStroke(PointFVector aPoints, SceneStrokeStyle aStyle) {
        this(RecognitionEngineJNI.new_SceneStroke__SWIG_2(PointFVector.getCPtr(aPoints), aPoints, SceneStrokeStyle.getCPtr(aStyle), aStyle), true);
    }

    public void setPoints(PointFVector value) {
        RecognitionEngineJNI.SceneStroke_points_set(this.swigCPtr, this, PointFVector.getCPtr(value), value);
    }

    public PointFVector getPoints() {
        // A native address of 0 yields null instead of a wrapper around nothing; the same holds
        // for getStyle.
        long cPtr = RecognitionEngineJNI.SceneStroke_points_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new PointFVector(cPtr, false);
    }

    public void setStyle(SceneStrokeStyle value) {
        RecognitionEngineJNI.SceneStroke_style_set(this.swigCPtr, this, SceneStrokeStyle.getCPtr(value), value);
    }

    public SceneStrokeStyle getStyle() {
        long cPtr = RecognitionEngineJNI.SceneStroke_style_get(this.swigCPtr, this);
        return cPtr == 0 ? null : new SceneStrokeStyle(cPtr, false);
    }
}
