/*
 * Holds a native recognition setup built from a ppi value and, optionally, a ShapeTypeVector and a
 * RecognitionMode, and answers queries about it through RecognitionEngineJNI. Enums cross the
 * boundary as ordinals in both directions, so the declaration order of RecognitionMode and
 * ShapeType decides which int each constant stands for.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class RecognitionContext {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecognitionContext(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecognitionContext obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RecognitionEngineJNI.delete_RecognitionContext(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RecognitionContext(float ppi) {
    this(RecognitionEngineJNI.new_RecognitionContext__SWIG_0(ppi), true);
  }

  public RecognitionContext(float ppi, ShapeTypeVector shapes, RecognitionMode recognitionMode) {
    // recognitionMode.ordinal() throws NullPointerException for a null mode before any native
    // object is created; a null shapes is sent as address zero.
    this(RecognitionEngineJNI.new_RecognitionContext__SWIG_1(ppi, ShapeTypeVector.getCPtr(shapes), shapes, recognitionMode.ordinal()), true);
  }

  public RecognitionContext(float ppi, ShapeTypeVector shapes) {
    this(RecognitionEngineJNI.new_RecognitionContext__SWIG_2(ppi, ShapeTypeVector.getCPtr(shapes), shapes), true);
  }

  public RecognitionContext(RecognitionContext other) {
    this(RecognitionEngineJNI.new_RecognitionContext__SWIG_3(RecognitionContext.getCPtr(other), other), true);
  }

  public float getPPI() {
    return RecognitionEngineJNI.RecognitionContext_getPPI(swigCPtr, this);
  }

  public RecognitionMode getRecognitionMode() {
    // The returned int indexes the enum's constants directly: 0 gives RecognitionMode_SingleShape,
    // 1 gives RecognitionMode_Batch, and any other value throws ArrayIndexOutOfBoundsException.
    return RecognitionMode.class.getEnumConstants()[RecognitionEngineJNI.RecognitionContext_getRecognitionMode(swigCPtr, this)];
  }

  public boolean isShapeAvailable(ShapeType shapeType) {
    return RecognitionEngineJNI.RecognitionContext_isShapeAvailable(swigCPtr, this, shapeType.ordinal());
  }

  public boolean shouldRecognize(ShapeType shapeType) {
    return RecognitionEngineJNI.RecognitionContext_shouldRecognize(swigCPtr, this, shapeType.ordinal());
  }

  public enum RecognitionMode {
    RecognitionMode_SingleShape,
    RecognitionMode_Batch
  }

}
