/*
 * Native stroke style with width, colour and pen values, each read and written directly on the
 * native object through JNI. The no-argument constructor makes a new owned style and the other
 * constructor copies an existing one. SceneStroke receives styles from here at construction or
 * through setStyle.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class SceneStrokeStyle {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected SceneStrokeStyle(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(SceneStrokeStyle obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // Frees the native style only while this wrapper owns it; zeroing the address makes later
        // calls do nothing.
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                RecognitionEngineJNI.delete_SceneStrokeStyle(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public SceneStrokeStyle() {
        this(RecognitionEngineJNI.new_SceneStrokeStyle__SWIG_0(), true);
    }

    public SceneStrokeStyle(SceneStrokeStyle other) {
        // getCPtr maps a null other to address 0, and that 0 is what reaches the native copy.
        this(RecognitionEngineJNI.new_SceneStrokeStyle__SWIG_1(getCPtr(other), other), true);
    }

    public void setWidth(float value) {
        RecognitionEngineJNI.SceneStrokeStyle_setWidth(this.swigCPtr, this, value);
    }

    public float getWidth() {
        return RecognitionEngineJNI.SceneStrokeStyle_getWidth(this.swigCPtr, this);
    }

    public void setColor(int value) {
        RecognitionEngineJNI.SceneStrokeStyle_setColor(this.swigCPtr, this, value);
    }

    public int getColor() {
        return RecognitionEngineJNI.SceneStrokeStyle_getColor(this.swigCPtr, this);
    }

    public void setPen(int value) {
        RecognitionEngineJNI.SceneStrokeStyle_setPen(this.swigCPtr, this, value);
    }

    public int getPen() {
        return RecognitionEngineJNI.SceneStrokeStyle_getPen(this.swigCPtr, this);
    }
}
