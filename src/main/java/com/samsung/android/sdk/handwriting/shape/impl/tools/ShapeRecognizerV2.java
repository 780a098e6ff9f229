/*
 * Holds a native recognizer that takes point vectors in a VectorPointFVectors plus a
 * RecognitionContext and returns an owning RecognitionResultVector. The recognizer pointer is
 * freed by delete or finalize only when this wrapper owns it.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeRecognizerV2 {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeRecognizerV2(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeRecognizerV2 obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeRecognizerV2(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapeRecognizerV2() {
        this(RecognitionEngineJNI.new_ShapeRecognizerV2(), true);
    }

    /**
     * A null context is sent as pointer 0; the returned vector owns its native memory and is freed
     * by its own delete.
     */
    public RecognitionResultVector recognize(VectorPointFVectors vecOfPointsArr, RecognitionContext context) {
        return new RecognitionResultVector(RecognitionEngineJNI.ShapeRecognizerV2_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(vecOfPointsArr), vecOfPointsArr, RecognitionContext.getCPtr(context), context), true);
    }
}
