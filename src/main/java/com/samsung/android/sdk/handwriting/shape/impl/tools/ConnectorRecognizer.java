/*
 * Wraps a connector recognizer behind a handle. Its recognize method takes a list of gesture point
 * lists plus a ppi value and returns an owned list of ConnectorRecognitionResult entries.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class ConnectorRecognizer {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectorRecognizer(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConnectorRecognizer obj) {
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize() {
        this.delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_ConnectorRecognizer(this.swigCPtr);
            }

            this.swigCPtr = 0L;
        }

    }

    public ConnectorRecognizer() {
        this(RecognitionEngineJNI.new_ConnectorRecognizer(), true);
    }

    public ConnectorRecognitionResultVector recognize(VectorPointFVectors gestures, float ppi) {
        // The returned list is owned, so the caller's delete or the finalizer frees it. The
        // gestures object is passed alongside its handle so it stays reachable for the duration of
        // the call.
        return new ConnectorRecognitionResultVector(RecognitionEngineJNI.ConnectorRecognizer_recognize(this.swigCPtr, this, VectorPointFVectors.getCPtr(gestures), gestures, ppi), true);
    }
}
