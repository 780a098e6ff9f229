/*
 * Java proxy for a native visitor over scene objects, with one visit overload for each of the four
 * kinds: shape, polyline, polygon and connector. Each visit passes both the native address and the
 * Java object of the visitor and of the visited object. The public constructor creates a native
 * visitor and connects it back to this Java instance, so native calls can reach Java overrides.
 * Ownership moves between the Java and native sides through swigReleaseOwnership and
 * swigTakeOwnership.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectVisitor {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneObjectVisitor(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectVisitor obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneObjectVisitor(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * Ownership is dropped before delete, so delete skips the native free and only zeroes the Java
     * handle.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * After this call, delete and finalize no longer free the native visitor, and the native side
     * is told of the change.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        RecognitionEngineJNI.SceneObjectVisitor_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        RecognitionEngineJNI.SceneObjectVisitor_change_ownership(this, this.swigCPtr, true);
    }

    public void visit(SceneObjectShape object) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_0(this.swigCPtr, this, SceneObjectShape.getCPtr(object), object);
    }

    public void visit(SceneObjectPolyline object) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_1(this.swigCPtr, this, SceneObjectPolyline.getCPtr(object), object);
    }

    public void visit(SceneObjectPolygon object) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_2(this.swigCPtr, this, SceneObjectPolygon.getCPtr(object), object);
    }

    public void visit(SceneObjectConnector object) {
        RecognitionEngineJNI.SceneObjectVisitor_visit__SWIG_3(this.swigCPtr, this, SceneObjectConnector.getCPtr(object), object);
    }

    public SceneObjectVisitor() {
        // The native object is created owned by Java, and that ownership flag, true here, is
        // passed when the Java instance is connected.
        this(RecognitionEngineJNI.new_SceneObjectVisitor(), true);
        RecognitionEngineJNI.SceneObjectVisitor_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }
}
