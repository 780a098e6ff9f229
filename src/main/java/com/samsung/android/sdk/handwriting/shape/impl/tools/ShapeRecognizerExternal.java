/*
 * Holds a native shape recognizer that takes a VectorPointFVectors of point vectors and returns
 * the recognized ShapePath objects in an owning ShapePathVector. A ShapePath from that result can
 * then be passed to getIndexesOfStrokesForShapePath, which returns an owning SizeTVector of
 * indexes. setPPI stores the PPI value on the native object, and getPPI reads it back.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ShapeRecognizerExternal {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ShapeRecognizerExternal(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ShapeRecognizerExternal obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Frees the native recognizer only if this wrapper owns it, then zeroes the pointer so later
     * calls do nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ShapeRecognizerExternal(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public ShapeRecognizerExternal() {
        this(RecognitionEngineJNI.new_ShapeRecognizerExternal(), true);
    }

    public void setPPI(float ppi) {
        RecognitionEngineJNI.ShapeRecognizerExternal_setPPI(this.swigCPtr, this, ppi);
    }

    public float getPPI() {
        return RecognitionEngineJNI.ShapeRecognizerExternal_getPPI(this.swigCPtr, this);
    }

    /**
     * The result wrapper owns its native vector, so the caller must delete it or leave it to
     * finalization.
     */
    public ShapePathVector recognize(VectorPointFVectors points) {
        return new ShapePathVector(RecognitionEngineJNI.ShapeRecognizerExternal_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(points), points), true);
    }

    public SizeTVector getIndexesOfStrokesForShapePath(ShapePath shapePath) {
        return new SizeTVector(RecognitionEngineJNI.ShapeRecognizerExternal_getIndexesOfStrokesForShapePath(this.swigCPtr, this, ShapePath.getCPtr(shapePath), shapePath), true);
    }
}
