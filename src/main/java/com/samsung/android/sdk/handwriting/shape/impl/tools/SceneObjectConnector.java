/*
 * Wraps a native connector scene object for Java. The constructor passes the upcast native address
 * to SceneObject and keeps the connector's own address here. delete frees the native connector
 * only when this wrapper owns it, and getConnectorInfo returns a view that owns nothing.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneObjectConnector extends SceneObject {
    private transient long swigCPtr;

    protected SceneObjectConnector(long cPtr, boolean cMemoryOwn) {
        super(RecognitionEngineJNI.SceneObjectConnector_SWIGUpcast(cPtr), cMemoryOwn);
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneObjectConnector obj) {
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
                RecognitionEngineJNI.delete_SceneObjectConnector(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
        super.delete();
    }

    public ConnectorInfo getConnectorInfo() {
        // The ConnectorInfo is built with ownership false, so deleting it never frees native data.
        return new ConnectorInfo(RecognitionEngineJNI.SceneObjectConnector_getConnectorInfo(this.swigCPtr, this), false);
    }
}
