/*
 * Wraps a native recognised-shape scene object for Java, keeping the shape's own address here
 * while SceneObject holds the upcast one. delete frees it only when owned, then resets the base.
 * getShapeInfo exposes the shape description.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectShape extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectShape(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectShape_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectShape obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    @Override
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneObjectShape(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    public ShapeInfo getShapeInfo() {
        // The ShapeInfo is not owned, so calling delete on it leaves the native description
        // intact.
        return new ShapeInfo(RecognitionEngineJNI.SceneObjectShape_getShapeInfo(this.swigCPtr, this), false);
    }
}
