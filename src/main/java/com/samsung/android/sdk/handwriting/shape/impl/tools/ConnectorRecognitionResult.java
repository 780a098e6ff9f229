/*
 * Wraps a recognition result made of a ConnectorInfo and a SizeTVector of gesture indexes, stored
 * behind a handle. Constructors own what they create, while the two getters return non-owning
 * wrappers over the parts.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognitionResult {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognitionResult(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognitionResult obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorRecognitionResult(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public ConnectorRecognitionResult() {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_0(), true);
    }

    /**
     * Both parts are passed together with their Java objects, so they stay reachable, and cannot
     * be finalized, while the native call uses their handles.
     */
    public ConnectorRecognitionResult(ConnectorInfo connectorInfo, SizeTVector indexesOfGestures) {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_1(ConnectorInfo.getCPtr(connectorInfo), connectorInfo, SizeTVector.getCPtr(indexesOfGestures), indexesOfGestures), true);
    }

    public ConnectorRecognitionResult(ConnectorRecognitionResult arg0) {
        this(RecognitionEngineJNI.new_ConnectorRecognitionResult__SWIG_2(getCPtr(arg0), arg0), true);
    }

    public ConnectorInfo getConnectorInfo() {
        // Not owned, so deleting the returned ConnectorInfo frees nothing. This differs from
        // ConnectorInfo.getBeginPoint, which returns an owned PointF.
        return new ConnectorInfo(RecognitionEngineJNI.ConnectorRecognitionResult_getConnectorInfo__SWIG_0(this.swigCPtr, this), false);
    }

    public SizeTVector getIndexesOfGestures() {
        return new SizeTVector(RecognitionEngineJNI.ConnectorRecognitionResult_getIndexesOfGestures__SWIG_0(this.swigCPtr, this), false);
    }
}
