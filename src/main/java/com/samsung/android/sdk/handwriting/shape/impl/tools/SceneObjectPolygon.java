/*
 * Wraps a native polygon scene object for Java, keeping the polygon's own address here while
 * SceneObject holds the upcast one. delete frees the polygon only when this wrapper owns it and
 * then lets the base clear its handle. getPoints returns a non-owning view of the vertices.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectPolygon extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectPolygon(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectPolygon_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectPolygon obj) {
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
                RecognitionEngineJNI.delete_SceneObjectPolygon(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    public PointFVector getPoints() {
        // Wrapped with ownership false, so deleting the returned vector never frees the polygon's
        // points.
        return new PointFVector(RecognitionEngineJNI.SceneObjectPolygon_getPoints(this.swigCPtr, this), false);
    }
}
