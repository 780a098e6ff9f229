/*
 * Wraps a native polyline scene object for Java, keeping the polyline's own address here while
 * SceneObject holds the upcast one. delete frees the polyline only when this wrapper owns it and
 * then lets the base clear its handle. getPoints returns a non-owning view of the points.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectPolyline extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectPolyline(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectPolyline_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectPolyline obj) {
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
                RecognitionEngineJNI.delete_SceneObjectPolyline(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    public PointFVector getPoints() {
        // Wrapped with ownership false, so deleting the returned vector never frees the polyline's
        // points.
        return new PointFVector(RecognitionEngineJNI.SceneObjectPolyline_getPoints(this.swigCPtr, this), false);
    }
}
